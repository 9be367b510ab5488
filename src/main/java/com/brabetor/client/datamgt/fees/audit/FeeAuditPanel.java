/*
 * Builds a tabbed audit history view for a fee, or for a fee version when feeIdField belongs to
 * another type. The constructor reads the fee id from the entity. loadData then gathers audit
 * rows, versions, scales, typology values and optional audit comments into one local MoSet, and
 * only after that does createLayout read the set. Each has...Audit method filters the loaded audit
 * rows by entity type and parent fee id, and a tab is added only when its filter matches a row.
 * For a version entity, the version and scale checks narrow further to that version.
 */
package com.brabetor.client.datamgt.fees.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FeeAuditPanel extends JPanel {

   /**
    * Tab titles, resolved from the resource bundle once when the class loads.
    */
   public static final String TAB_FEE_HISTORY = ATRResource.getString("fees.audit.label");
   public static final String TAB_FEE_VERSION_HISTORY = ATRResource.getString("fees.version.audit.label");
   public static final String TAB_FEE_SCALE_HISTORY = ATRResource.getString("fees.scale.audit.label");
   public static final String TAB_FEE_RATIO_HISTORY = ATRResource.getString("fees.ratio.audit.label");
   public static final String TAB_FEE_ASSOC_HISTORY = ATRResource.getString("fees.assoc.audit.label");
   private final MoAccess moAccess;
   /**
    * Fee or fee version the panel was opened on; isFeeEntity decides which, from the type that
    * owns feeIdField.
    */
   private final ManagedObject entityMo;
   private final Field feeIdField;
   /**
    * Read once from entityMo through feeIdField, and used as the parent id in every audit query
    * and filter of this class.
    */
   private final Integer feeId;
   /**
    * Assigned by loadData and read by createLayout, the four audit checks and
    * getFeeScalesOrRatioLabel, so it must be filled before the layout is built.
    */
   private MoSet localMoSet;

   public FeeAuditPanel(MoAccess moAccess, ManagedObject entityMo, Field feeIdField, MoSet externalMoSet) {
      this.moAccess = moAccess;
      this.entityMo = entityMo;
      this.feeIdField = feeIdField;
      // Must precede loadData, which builds its constraints from feeId; the cast requires the
      // field to hold an Integer.
      feeId = (Integer) entityMo.get(feeIdField);
      loadData(moAccess, externalMoSet);
      // Runs after loadData because every tab check and table reads localMoSet.
      createLayout();
   }

   private void loadData(MoAccess moAccess, MoSet externalMoSet) {

      // Selects audit rows whose parent is this fee; the same constraint is reused to restrict
      // audit comments in getAuditCommentQueries.
      Constraint constraint = Constraints.and(Constraints.equal(AuditLinkedType.PARENT_ID, feeId),
                                              Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.FEE));

      List<ManagedObject> mos = moAccess.startQuery(AuditLinkedType.INSTANCE, constraint).selectAll().execute();

      // Complément d'historique pour les libellés des versions d'une fee
      List<ManagedObject> descriptionMos =
            moAccess.startQuery(AuditLinkedType.INSTANCE,
                                Constraints.and(Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION),
                                                Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION),
                                                Constraints.equal(AuditLinkedType.ENTITY_ID, feeId))).execute();

      // Collects the typology types linked to scales, versions, fees and audit rows, so that their
      // cached values join the local set.
      LinkedTypesProvider typesProvider =
            LinkedTypesProvider.initialise(new ObjectType[] { FeeScaleType.INSTANCE,
                                                              FeeVersionType.INSTANCE,
                                                              FeeType.INSTANCE,
                                                              AuditLinkedType.INSTANCE }).process(BrabetorTypesRepository.get());

      // Users, fees and fee associations come from the caller's set, while versions and scales are
      // queried here for this fee; both audit row lists are merged in.
      MoSetBuilder builder = MoSetBuilder.init(this.moAccess.getLocale());
      builder.addAll(externalMoSet.getAll(TechUserType.INSTANCE))
             .addAll(this.moAccess.getFromCache(typesProvider.getTypoTypes()))
             .addAll(moAccess.startQuery(FeeVersionType.INSTANCE, Constraints.equal(FeeVersionType.FEE_ID, feeId)).selectAll().execute())
             .addAll(moAccess.startQuery(FeeScaleType.INSTANCE, Constraints.equal(FeeScaleType.FEE_ID, feeId)).selectAll().execute())
             .addAll(externalMoSet.getAll(FeeAssocType.INSTANCE))
             .addAll(externalMoSet.getAll(FeeType.INSTANCE))
             .addAll(mos)
             .addAll(descriptionMos);

      // Comment queries run only when the access has audit comments enabled; otherwise the set
      // holds no comment objects.
      if (this.moAccess.isWithAuditComment()) {
         // Charger les commentaires associés aux audits
         builder.addAll(this.moAccess.runQueries(getAuditCommentQueries(constraint)));
      }

      this.localMoSet = builder.getMoSet();
   }

   /**
    * Builds two queries that share the fee audit id and type from AuditUtils and the caller's
    * parent-fee constraint: one for the comment associations, and one for the comments whose
    * COMMENT_ID equals the association's COMMENT_ID.
    */
   private MoQuery[] getAuditCommentQueries(Constraint constraint) {
      // Selection commentaires
      AuditInfo auditInfo = AuditUtils.getAuditInfo(FeeType.INSTANCE);

      MoQuery auditCommentAssocMoQuery =
            moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                                Constraints.and(Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                                constraint,
                                                Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId()))).selectAll();

      MoQuery auditCommentMoQuery =
            moAccess.startQuery(AuditCommentType.INSTANCE,
                                Constraints.and(Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                                Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                                constraint,
                                                Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId()))).selectAll();
      return new MoQuery[] { auditCommentAssocMoQuery, auditCommentMoQuery };
   }

   /**
    * True when at least one loaded audit row is on the fee entity itself under this fee.
    */
   private boolean hasFeeAudit() {
      return !localMoSet.getAll(AuditLinkedType.INSTANCE,
                                new AndFilter(new MoFilter[] { new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.FEE),
                                                               new MoFieldFilter(AuditLinkedType.PARENT_ID, feeId) })).isEmpty();
   }

   private boolean hasFeeVersionAudit() {
      // The base filter keeps version audit rows under this fee. For a version entity it is
      // narrowed to rows whose entity id is that version's id, so only that version's own history
      // counts.
      MoFilter filter = new AndFilter(new MoFilter[] { new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.FEE_VERSION),
                                                       new MoFieldFilter(AuditLinkedType.PARENT_ID, feeId) });
      // Cas ou le ndanum n'est pas une fee
      if (!isFeeEntity()) {
         // On filtre sur la feeVersion
         filter = new AndFilter(new MoFilter[] { filter, new MoFieldFilter(AuditLinkedType.ENTITY_ID, entityMo.get(FeeVersionType.ID)) });
      }
      return !localMoSet.getAll(AuditLinkedType.INSTANCE, filter).isEmpty();
   }

   private boolean hasFeeScaleAudit() {
      MoFilter filter = new AndFilter(new MoFilter[] { new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.FEE_SCALE),
                                                       new MoFieldFilter(AuditLinkedType.PARENT_ID, feeId) });
      // Cas ou le ndanum n'est pas une fee
      if (!isFeeEntity()) {
         // On filtre sur les scales de la version
         Integer feeVersionId = entityMo.get(FeeVersionType.ID);
         // Scale ids of the current version; for example, scales 5 and 8 with FEE_VERSION_ID 3
         // give [5, 8], and only audit rows on those scales then match.
         MoList feeScaleMos = localMoSet.find(FeeScaleType.INSTANCE, FeeScaleType.FEE_VERSION_ID, feeVersionId);
         List<Integer> feeScaleIds = MoUtils.getValues(feeScaleMos, FeeScaleType.ID);
         filter = new AndFilter(new MoFilter[] { filter, new InMoFilter(AuditLinkedType.ENTITY_ID, feeScaleIds) });
      }
      return !localMoSet.getAll(AuditLinkedType.INSTANCE, filter).isEmpty();
   }

   private boolean hasFeeAssocAudit() {
      return !localMoSet.getAll(AuditLinkedType.INSTANCE,
                                new AndFilter(new MoFilter[] { new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID, TEntityTypeType.FEE_ASSOCIATION),
                                                               new MoFieldFilter(AuditLinkedType.PARENT_ID, feeId) })).isEmpty();
   }

   /**
    * The entity counts as a fee when feeIdField belongs to FeeType; any other owner is handled as
    * a fee version and read through FeeVersionType.ID.
    */
   private boolean isFeeEntity() {
      return feeIdField.getObjectType().equals(FeeType.INSTANCE);
   }

   private void createLayout() {
      // Tabs are added in a fixed order of fee, version, scale or ratio, then association, each
      // only when its check finds rows.
      GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

      if (hasFeeAudit()) {
         builder.add(TAB_FEE_HISTORY, IconsResource.getImageIcon("audit.blue.16"),
                     AuditTablePanel.init(moAccess, localMoSet, 69).complete());
      }
      if (hasFeeVersionAudit()) {
         // Version rows are labelled with the version name through FeeVersionStringifier instead
         // of the raw entity id.
         builder.add(TAB_FEE_VERSION_HISTORY, IconsResource.getImageIcon("audit.green.16"),
                     AuditTablePanel.initWithEntityStringifier(moAccess, localMoSet, 70, new FeeVersionStringifier()).complete());
      }
      if (hasFeeScaleAudit()) {
         builder.add(getFeeScalesOrRatioLabel(), IconsResource.getImageIcon("audit.red.16"),
                     AuditTablePanel.init(moAccess, localMoSet, 71).complete());
      }
      if (hasFeeAssocAudit()) {
         builder.add(TAB_FEE_ASSOC_HISTORY, IconsResource.getImageIcon("audit.red.16"),
                     AuditTablePanel.init(moAccess, localMoSet, 72).complete());
      }
      JTabbedPane tabbedPane = builder.getPanel();
      tabbedPane.setName("tabbedPane");
      setLayout(new BorderLayout());
      add(tabbedPane, BorderLayout.CENTER);
   }

   /**
    * Picks the scale or ratio title from the fee's typology, finding the fee in the local set by
    * its key.
    */
   private String getFeeScalesOrRatioLabel() {
      ManagedObject feeMo = localMoSet.findMo(KeyBuilder.createSingle(FeeType.INSTANCE, feeId));
      if (TFeeTypeType.isFeeScale(feeMo)) {
         return TAB_FEE_SCALE_HISTORY;
      } else {
         return TAB_FEE_RATIO_HISTORY;
      }
   }

   /**
    * Renders a version audit row as the name of the version found by key in the set. When no
    * version with that id is loaded, for example entity id 12 with no version 12, it falls back to
    * "12".
    */
   private static class FeeVersionStringifier implements MoStringifier {

      @Override
      public String toString(ManagedObject feeAuditMo, ReadOnlyMoSet moSet) {
         Integer entityId = feeAuditMo.get(AuditLinkedType.ENTITY_ID);
         ManagedObject feeVersionMo = moSet.findMo(KeyBuilder.createSingle(FeeVersionType.INSTANCE, entityId));
         return feeVersionMo != null ? feeVersionMo.get(FeeVersionType.NAME) : entityId.toString();
      }

   }

}
