/*
 * Builds a Swing panel of three audit tabs for one firm: changes to the firm itself, to its
 * portfolio associations and to its period associations. The constructor first loads everything in
 * one batch into a local MoSet: cached typology rows, user names, the firm's AuditType rows with
 * their AuditLgType rows and comments, the linked audits whose parent is the firm with their
 * comments, and the association, portfolio and period association rows those audits point to.
 * Linked audits that describe the firm itself are then copied in as firm audit rows. The three
 * AuditTablePanel instances share that one set, and each gets a stringifier that turns an audit
 * row into a label by resolving links inside the set.
 */
package com.brabetor.client.composites.gips.firm.characteristics;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;

import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLgType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmPeriodAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * To display all modification that has been made on a firm
 */
public class FirmAuditPanel extends JPanel
{
    /**
     * Serves every data access here: the locale of the builder, the cache, the batched queries,
     * the description handler that gives the tab titles, and each AuditTablePanel, which receives
     * it as well.
     */
    private final MoAccess moAccess;
    /**
     * Supplies the firm ID used in every constraint and is itself the first object added to the
     * local set; the firm tab reads its NAME each time a row is labelled, not a copy taken at load
     * time.
     */
    private final ManagedObject firmMo;
    // Local MoSet that is used to stringify the entities
    private MoSet localMoSet;

    /**
     * @param moAccess to load data
     * @param firmMo to display audit on
     */
    public FirmAuditPanel(MoAccess moAccess,
                          ManagedObject firmMo)
    {
        super();
        // Both fields must be set before loadData runs, since it reads the firm ID from firmMo and
        // sends every query and cache lookup through moAccess.
        this.moAccess = moAccess;
        this.firmMo = firmMo;
        // Data must be loaded before the layout, since the audit tables read localMoSet.
        this.loadData();
        this.createLayout();
    }

    /**
     * Returns the set that all three tabs display, including the synthetic firm audit rows made
     * from description audits; it is built once in the constructor and this getter never reloads
     * it.
     */
    public MoSet getLocalMoSet()
    {
        // The same instance handed to the tables, so objects a caller adds to or reads from it are
        // the ones the tabs see.
        return this.localMoSet;
    }

    /**
     * Gathers the objects in one MoSetBuilder: the firm, typology rows from the cache, initial
     * inner-type objects, then the results of a single runQueries call with eleven queries, and
     * finally the copied description audits. Field equalities across two types inside a
     * constraint, such as AuditType.ID with AuditLgType.ID, act as joins, so each dependent query
     * returns only rows tied to this firm's audits.
     */
    private void loadData()
    {
        // Every constraint below compares against this value, so audits, comments and associations
        // of other firms are left out of the set.
        Integer firmId = firmMo.get(GipsFirmType.ID);

        // The provider is set up with the five types queried below and run against the type
        // repository; its typo types are fetched from the cache and its inner-type initial objects
        // are added to the set, so those rows sit beside the audit rows for the stringifiers that
        // read the set.
        LinkedTypesProvider typesProvider = LinkedTypesProvider
                .initialise(GipsFirmType.INSTANCE, GipsFirmAssocType.INSTANCE, GipsFirmPeriodAssocType.INSTANCE, AuditType.INSTANCE, AuditLinkedType.INSTANCE)
                .process(BrabetorTypesRepository.get());

        // 58 is the entity type id used for firm audit rows here; the same id appears on linked
        // audits and in the first table.
        Constraint firmConstraints = and(equal(AuditType.ENTITY_TYPE_ID,
                                               Integer.valueOf(TEntityTypeType.FIRM)),
                                         equal(AuditType.ENTITY_ID,
                                               firmId));
        // Linked audits are those whose parent is this firm, covering associations and
        // descriptions.
        Constraint firmLinksConstraints = and(equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID,
                                                    Integer.valueOf(TEntityTypeType.FIRM)),
                                              equal(AuditLinkedType.PARENT_ID,
                                                    firmId));

        // The builder is created with the caller's locale and seeded with the firm object. In the
        // batch, comment queries tell the two audit sources apart by AUDIT_TYPE_ID, using the
        // literal 6 with firm audit rows and 10 with linked audit rows. The user query and the
        // portfolio query select only NAME, which is the one field the association tab reads from
        // a portfolio. The period association query is filtered by firm ID alone, so every period
        // association of the firm is loaded, whether or not it has been audited.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(this.moAccess.getLocale())
                                                .add(this.firmMo);
        // All queries run together and their results feed one local set used later to stringify
        // audit rows.
        moSetBuilder.addAll(this.moAccess.getFromCache(typesProvider.getTypoTypes()))
                    .addAll(typesProvider.getInnerTypeInitialMos())
                    .addAll(this.moAccess.runQueries(this.moAccess.startQuery(TechUserType.INSTANCE)
                                                                  .select(TechUserType.NAME),
                                                     // Query the audit of the firm
                                                     this.moAccess.startQuery(AuditType.INSTANCE,
                                                                              firmConstraints)
                                                                  .selectAll(),
                                                     // Query audit lg for firm
                                                     this.moAccess.startQuery(AuditLgType.INSTANCE,
                                                                              and(equal(AuditType.ID,
                                                                                        AuditLgType.ID),
                                                                                  firmConstraints))
                                                                  .selectAll(),
                                                     // Query the comments of the audit on firm
                                                     this.moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                                                                              and(equal(AuditCommentAssocType.AUDIT_ID,
                                                                                        AuditType.ID),
                                                                                  firmConstraints,
                                                                                  equal(AuditCommentAssocType.AUDIT_TYPE_ID,
                                                                                        Integer.valueOf(6))))
                                                                  .selectAll(),
                                                     // Query the comments on audit firm
                                                     this.moAccess.startQuery(AuditCommentType.INSTANCE,
                                                                              and(equal(AuditCommentType.COMMENT_ID,
                                                                                        AuditCommentAssocType.COMMENT_ID),
                                                                                  equal(AuditCommentAssocType.AUDIT_ID,
                                                                                        AuditType.ID),
                                                                                  firmConstraints,
                                                                                  equal(AuditCommentAssocType.AUDIT_TYPE_ID,
                                                                                        Integer.valueOf(6))))
                                                                  .selectAll(),
                                                     // Query Firm links audit entity
                                                     this.moAccess.startQuery(AuditLinkedType.INSTANCE,
                                                                              firmLinksConstraints)
                                                                  .selectAll(),
                                                     // Query the comments of the audit on firm assoc
                                                     this.moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                                                                              and(equal(AuditCommentAssocType.AUDIT_ID,
                                                                                        AuditLinkedType.ID),
                                                                                  firmLinksConstraints,
                                                                                  equal(AuditCommentAssocType.AUDIT_TYPE_ID,
                                                                                        Integer.valueOf(10))))
                                                                  .selectAll(),
                                                     // Query the comments on audit firm assoc
                                                     this.moAccess.startQuery(AuditCommentType.INSTANCE,
                                                                              and(equal(AuditCommentType.COMMENT_ID,
                                                                                        AuditCommentAssocType.COMMENT_ID),
                                                                                  equal(AuditCommentAssocType.AUDIT_ID,
                                                                                        AuditLinkedType.ID),
                                                                                  firmLinksConstraints,
                                                                                  equal(AuditCommentAssocType.AUDIT_TYPE_ID,
                                                                                        Integer.valueOf(10))))
                                                                  .selectAll(),
                                                     // Get firm links involved
                                                     this.moAccess.startQuery(GipsFirmAssocType.INSTANCE,
                                                                              and(equal(GipsFirmAssocType.FIRM_ID,
                                                                                        firmId),
                                                                                  // Link
                                                                                  equal(AuditLinkedType.ENTITY_ID,
                                                                                        GipsFirmAssocType.ID),
                                                                                  equal(AuditLinkedType.ENTITY_TYPE_ID,
                                                                                        Integer.valueOf(TEntityTypeType.FIRM_PORTF_ASSOC)),
                                                                                  firmLinksConstraints))
                                                                  .selectAll(),
                                                     this.moAccess.startQuery(PortfolioType.INSTANCE,
                                                                              and(equal(GipsFirmAssocType.PORTFOLIO_ID,
                                                                                        PortfolioType.ID),
                                                                                  equal(GipsFirmAssocType.FIRM_ID,
                                                                                        firmId),
                                                                                  // Link
                                                                                  equal(AuditLinkedType.ENTITY_ID,
                                                                                        GipsFirmAssocType.ID),
                                                                                  equal(AuditLinkedType.ENTITY_TYPE_ID,
                                                                                        Integer.valueOf(TEntityTypeType.FIRM_PORTF_ASSOC)),
                                                                                  firmLinksConstraints))
                                                                  .select(PortfolioType.NAME),

                                                     // Get period links
                                                     this.moAccess.startQuery(GipsFirmPeriodAssocType.INSTANCE,
                                                                              equal(GipsFirmPeriodAssocType.FIRM_ID,
                                                                                    firmId))
                                                                  .selectAll()
    ));

        // Add the firm description audit stored as linked audit
        this.loadFirmDescriptionAudit(firmId,
                                      moSetBuilder);

        // Set only after the description audits are added, so the firm tab includes them.
        this.localMoSet = moSetBuilder.getMoSet();
    }

    /**
     * @param firmId firm Id to get the merged audit from
     * @param moSetBuilder to fill with firm descriptions audit
     */
    private void loadFirmDescriptionAudit(Integer firmId,
                                          MoSetBuilder moSetBuilder)
    {
        // Synthetic audit ids start after the highest loaded firm audit id to avoid key clashes;
        // with no firm audit rows they start from 1.
        ManagedObject auditMo = moSetBuilder.getMoSet()
                                            .getAll(AuditType.INSTANCE)
                                            .sort(MoSorter.initWithField(AuditType.ID))
                                            .getLastOrNull();
        {
            // A one-element array because the lambda below cannot reassign a local; e.g. a last id
            // of 120 gives the copies ids 121, 122 and so on.
            int[] id = {auditMo == null ? 0 : auditMo.get(AuditType.ID)};
            // Description audits are stored as linked audits whose parent and entity are both the
            // firm (type 58); each is copied in as a plain firm audit row.
            this.moAccess.startQuery(AuditLinkedType.INSTANCE,
                                     and(equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID,
                                               Integer.valueOf(TEntityTypeType.FIRM)),
                                         equal(AuditLinkedType.ENTITY_TYPE_ID,
                                               Integer.valueOf(TEntityTypeType.FIRM)),
                                         equal(AuditLinkedType.ENTITY_ID,
                                               firmId)))
                         .selectAll()
                         .execute()
                         .forEachMoRun(auditLinkedMo ->
                                               moSetBuilder.add(ManagedObjectBuilder.init(AuditType.INSTANCE)
                                                                                    .set(AuditType.ID,
                                                                                         ++id[0])
                                                                                    .set(AuditType.OLD_VALUE,
                                                                                         auditLinkedMo.get(AuditLinkedType.OLD_VALUE))
                                                                                    .set(AuditType.NEW_VALUE,
                                                                                         auditLinkedMo.get(AuditLinkedType.NEW_VALUE))
                                                                                    .set(AuditType.FIELD_NAME,
                                                                                         auditLinkedMo.get(AuditLinkedType.FIELD_NAME))
                                                                                    .set(AuditType.TECH_USER_ID,
                                                                                         auditLinkedMo.get(AuditLinkedType.TECH_USER_ID))
                                                                                    .set(AuditType.MODIF_DATE,
                                                                                         auditLinkedMo.get(AuditLinkedType.MODIF_DATE))
                                                                                    .set(AuditType.ENTITY_TYPE_ID,
                                                                                         TEntityTypeType.FIRM)
                                                                                    .set(AuditType.ENTITY_ID,
                                                                                         auditLinkedMo.get(AuditLinkedType.ENTITY_ID))
                                                                                    .getMo())
                         );
        }
    }

    /**
     * Adds three tabs in turn, all with the same icon, each titled by the description handler's
     * name for the matching type. Each AuditTablePanel gets the shared local set, an integer value
     * and a stringifier for labelling rows, and complete() returns the component placed in the
     * tab. The order of the add calls sets the order of the tabs.
     */
    private void createLayout()
    {
        // A horizontal builder; the tabs are only gathered here, and the pane itself is taken from
        // getPanel once all three have been added.
        GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();
        // The firm tab labels every row with the current firm name, whatever the row.
        builder.add(this.moAccess.getDescriptionHandler().getName(GipsFirmType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"),
                    AuditTablePanel.initWithEntityStringifier(this.moAccess,
                                                              this.localMoSet,
                                                              58,
                                                              // The firmMo is the current edited ManagedObject (even after a commit)
                                                              (moSelected, moSet) -> this.firmMo.get(GipsFirmType.NAME))
                                   .complete());

        // Association audits (type 80) are labelled with the portfolio name; a missing association
        // or portfolio gives an empty string.
        builder.add(this.moAccess.getDescriptionHandler().getName(GipsFirmAssocType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"),
                    AuditTablePanel.initWithEntityStringifier(this.moAccess,
                                                              this.localMoSet,
                                                              80,
                                                              (auditLinkedMo, moSet) -> {
                                                                  // The key is built from the audit row's ENTITY_ID,
                                                                  // so the association can only be found if the
                                                                  // association query loaded it, meaning it belongs to
                                                                  // this firm and has a linked audit of the portfolio
                                                                  // association entity type.
                                                                  ManagedObject assocMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmAssocType.INSTANCE,
                                                                                                                               auditLinkedMo.get(AuditLinkedType.ENTITY_ID)));
                                                                  // A row whose association was deleted, or was never
                                                                  // loaded, has no match in the set and lands here.
                                                                  if (assocMo == null)
                                                                  {
                                                                      // An empty label rather than null, so the column
                                                                      // shows a blank cell for rows that cannot be
                                                                      // resolved.
                                                                      return "";
                                                                  }
                                                                  // Follows the association's PORTFOLIO_ID to the
                                                                  // portfolio in the same set; the portfolio query
                                                                  // loads only those reached through audited
                                                                  // associations of this firm, matching the rows this
                                                                  // tab shows.
                                                                  ManagedObject portfMo = MoLinkUtils.findTargetMo(assocMo,
                                                                                                                   GipsFirmAssocType.PORTFOLIO_ID,
                                                                                                                   moSet);
                                                                  // The association can be present while its portfolio
                                                                  // is not, for example if the portfolio query
                                                                  // returned no row for that ID.
                                                                  if (portfMo == null)
                                                                  {
                                                                      // The same empty label as for a missing association,
                                                                      // so both failure cases look alike in the table.
                                                                      return "";
                                                                  }
                                                                  // For example, an audit row with ENTITY_ID 7 finds
                                                                  // association 7, which points to a portfolio whose
                                                                  // NAME becomes the row label; NAME is the field the
                                                                  // portfolio query selected.
                                                                  return portfMo.get(PortfolioType.NAME);
                                                              })
                                   .complete());

        // Period association audits (type 81) are labelled with the period's frequency text, or
        // empty when the link cannot be resolved.
        builder.add(this.moAccess.getDescriptionHandler().getName(GipsFirmPeriodAssocType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"),
                    AuditTablePanel.initWithEntityStringifier(this.moAccess,
                                                              this.localMoSet,
                                                              81,
                                                              new MoStringifier()
                                                              {
                                                                  // Follows the same pattern as the association tab,
                                                                  // but resolves a period association and then its
                                                                  // period, and renders the result with the frequency
                                                                  // type's stringifier.
                                                                  @Override
                                                                  public String toString(ManagedObject auditLinkedMo,
                                                                                         ReadOnlyMoSet moSet)
                                                                  {
                                                                      // The lookup key is the period association type plus
                                                                      // the audit row's ENTITY_ID; since all of the firm's
                                                                      // period associations were loaded, a miss means the
                                                                      // row refers to one not in that result.
                                                                      ManagedObject periodAssocMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmPeriodAssocType.INSTANCE, auditLinkedMo.get(AuditLinkedType.ENTITY_ID)));
                                                                      // Rows whose period association is gone, or that
                                                                      // belong to another firm, fall through to an empty
                                                                      // label.
                                                                      if (periodAssocMo == null)
                                                                      {
                                                                          // An empty label rather than null, as in the
                                                                          // association tab.
                                                                          return "";
                                                                      }

                                                                      // Follows PERIOD_ID to its target inside moSet; the
                                                                      // lookup works only when the target row is present
                                                                      // in the set, as no query here fetches periods by
                                                                      // ID.
                                                                      ManagedObject periodMo = MoLinkUtils.findTargetMo(periodAssocMo,
                                                                                                                        GipsFirmPeriodAssocType.PERIOD_ID,
                                                                                                                        moSet);
                                                                      // A period association whose target is not in the
                                                                      // set is labelled blank rather than failing.
                                                                      if (periodMo == null)
                                                                      {
                                                                          // The same empty label as for a missing period
                                                                          // association.
                                                                          return "";
                                                                      }
                                                                      // Text comes from the stringifier registered for
                                                                      // TFrequencyType, given the period object and the
                                                                      // whole set so it can resolve any further links it
                                                                      // needs.
                                                                      return TypeStringifiers.getStringifier(TFrequencyType.INSTANCE)
                                                                                             .toString(periodMo,
                                                                                                       moSet);
                                                                  }
                                                              })
                                   .complete());

        // Taken from the builder only after all three tabs have been added.
        JTabbedPane tabbedPane = builder.getPanel();
        // The name lets the tabbed pane be found by name inside the component tree.
        tabbedPane.setName("tabbedPane");
        // BorderLayout replaces JPanel's default layout, and placing the pane at CENTER lets it
        // take all of the panel's space when resized.
        this.setLayout(new BorderLayout());
        this.add(tabbedPane,
                 BorderLayout.CENTER);
    }
}
