/*
 * Builds a tabbed audit view for one composite index. The constructor takes the index ID, works
 * out the typology types linked to index, weightings and quote objects, loads every needed object
 * into one local set, and only then builds the layout. The set holds cached typologies and users,
 * audit rows for this index, audit field names, weighting and quotation audits, the index itself,
 * calculation setting names, the names of instruments referenced by weighting audits, and audit
 * comments when comments are enabled. The layout adds a tab only for each kind of audit data that
 * is present, and every tab reads the same shared set.
 */
package com.brabetor.client.datamgt.index.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.index.AttrAuditQuotationType;
import com.brabetor.metamodel.index.AttrAuditWeightingsType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.index.TAttrFieldType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class IndexAuditPanel extends JPanel {

    private final MoAccess moAccess;

    /**
     * Assigned once at the end of loadData. The has* checks and every tab panel read this same
     * set, so it must be loaded before createLayout runs.
     */
    private MoSet localMoSet;
    private final MoDescriptionHandler descriptionHandler;
    private final Integer indexId;

    public IndexAuditPanel(MoAccess moAccess, ManagedObject indexMo) {
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();

        // Only the ID is taken from the given object; the index itself is loaded again by query in
        // loadData.
        indexId = indexMo.get(CompositeIndexType.ID);

        LinkedTypesProvider typesProvider = LinkedTypesProvider
                .initialise(new ObjectType[] {
                        CompositeIndexType.INSTANCE,
                        IndexWeightingsType.INSTANCE,
                        IndexQuoteType.INSTANCE})
                .process(BrabetorTypesRepository.get());

        // The data must be loaded first, because createLayout decides which tabs exist by
        // inspecting the loaded set.
        loadData(typesProvider);

        createLayout();
    }

    private void loadData(LinkedTypesProvider typesProvider) {
        MoSetBuilder builder = MoSetBuilder.init(moAccess.getLocale());

        // Selects the audit rows for this index. The same constraint is reused to filter the
        // index-level audit comments.
        Constraint constraint = Constraints.and(
                Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
                Constraints.equal(AuditType.ENTITY_ID, indexId)
        );

        // The six queries are passed to one runQueries call, and their results go into the builder
        // together with the cached typology and user objects.
        builder.addAll(moAccess.getFromCache(typesProvider.getTypoTypes()))
               .addAll(moAccess.getFromCache(new ObjectType[]{TechUserType.INSTANCE}))
               .addAll(moAccess.runQueries(
                       // audit
                       moAccess.startQuery(AuditType.INSTANCE, constraint)
                               .selectAll(),
                       // audit fields names
                       moAccess.startQuery(TAttrFieldType.INSTANCE)
                               .selectAll(),
                       // weightings audit
                       moAccess.startQuery(AttrAuditWeightingsType.INSTANCE, Constraints.equal(AttrAuditWeightingsType.INDEX_ID, indexId))
                               .selectAll(),
                       // quotations audit
                       moAccess.startQuery(AttrAuditQuotationType.INSTANCE, Constraints.equal(AttrAuditQuotationType.INDEX_ID, indexId))
                               .selectAll(),
                       // the audited index
                       moAccess.startQuery(CompositeIndexType.INSTANCE, Constraints.equal(CompositeIndexType.ID, indexId))
                               .selectAll(),
                       // calculation settings names
                       moAccess.startQuery(CalcSettingType.INSTANCE)
                               .select(CalcSettingType.NAME)
               ));

        // This step needs the weighting audits already in the builder, so it comes after the first
        // batch. For example, weighting audit rows on instruments 5, 5 and 9 give the set {5, 9},
        // and only those instrument names are fetched.
        Set<Integer> instrumentIds = MoUtils.getDistinctValues(
                builder.getMoSet().getAll(AttrAuditWeightingsType.INSTANCE),
                AttrAuditWeightingsType.INSTR_ID);

        // AttrAudit weightings labels
        builder.addAll(
                moAccess.startQuery(InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID, instrumentIds))
                        .select(InstrumentType.NAME)
                        .execute());

        // Comments are fetched only when the access object has audit comments enabled; otherwise
        // the set holds no comment objects.
        if (moAccess.isWithAuditComment()) {
            builder.addAll(moAccess.runQueries(
                    //Index Audit Comments
                    getAuditCommentForIndexQueries(constraint)));

            builder.addAll(moAccess.runQueries(
                    //Index_weighting Audit Comments
                    getAuditCommentForIndexWeightingsQueries(indexId)));

            builder.addAll(moAccess.runQueries(
                    //Index_quotations Audit Comments
                    getAuditCommentForIndexQuoteQueries(indexId)));
        }

        localMoSet = builder.getMoSet();
    }

    /**
     * Returns two queries for index-level audit comments. The first fetches association rows
     * matching the index's audit ID, audit type ID and the audit entity constraint. The second
     * fetches comment rows whose comment ID equals the association's comment ID under the same
     * filters, so only comments linked to those associations come back.
     */
    private MoQuery[] getAuditCommentForIndexQueries(Constraint constraint) {
        AuditInfo auditInfo = AuditUtils.getAuditInfo(CompositeIndexType.INSTANCE);

        MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )
        ).selectAll();

        MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )
        ).selectAll();

        return new MoQuery[] {auditCommentAssocMoQuery, auditCommentMoQuery};
    }

    /**
     * Same two-query pattern as for the index, but it uses the audit info for weightings and
     * filters on the weightings audit's index ID. The parameter carries the same value as the
     * field of the same name.
     */
    private MoQuery[] getAuditCommentForIndexWeightingsQueries(Integer indexId) {
        Constraint constraint = Constraints.equal(AttrAuditWeightingsType.INDEX_ID, indexId);

        AuditInfo auditInfo = AuditUtils.getAuditInfo(IndexWeightingsType.INSTANCE);

        MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )
        ).selectAll();

        MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )
        ).selectAll();

        return new MoQuery[] {auditCommentAssocMoQuery, auditCommentMoQuery};
    }

    /**
     * Same two-query pattern, using the audit info for quotes and filtering on the quotation
     * audit's index ID.
     */
    private MoQuery[] getAuditCommentForIndexQuoteQueries(Integer indexId) {
        Constraint constraint = Constraints.equal(AttrAuditQuotationType.INDEX_ID, indexId);

        AuditInfo auditInfo = AuditUtils.getAuditInfo(IndexQuoteType.INSTANCE);

        MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )
        ).selectAll();

        MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE,
                Constraints.and(
                        Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                        constraint,
                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())
                )
        ).selectAll();

        return new MoQuery[] {auditCommentAssocMoQuery, auditCommentMoQuery};
    }

    private void createLayout() {
        GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();

        // The characteristics tab is added only when audit rows with entity type ID 4 were loaded.
        // The same value is passed to the table panel, so the table shows exactly those rows.
        if (hasAudit(4)) {
            builder.add(
                    ATRResource.getString("characteristics.label"),
                    IconsResource.getImageIcon("audit.blue.16"),
                    AuditTablePanel.initWithEntityStringifier(moAccess, localMoSet, 4,
                            (auditMo, moSet) -> {
                                // The stringifier returns an empty string for a null audit row, or
                                // for an entity ID that matches no index in the set. Because the
                                // set holds only the queried index, any other ID also gives an
                                // empty string.
                                if (auditMo == null) {
                                    return "";
                                }

                                Integer auditEntityId = auditMo.get(AuditType.ENTITY_ID);

                                ManagedObject indexMo = moSet.findMo(
                                        KeyBuilder.createSingle(CompositeIndexType.INSTANCE, auditEntityId));

                                if (indexMo == null) {
                                    return "";
                                }

                                return indexMo.get(CompositeIndexType.INDEX_NAME);
                            }).complete());
        }

        // The tab is added only if quotation audit rows exist; all of them were loaded for this
        // index ID only.
        if (hasIndexQuoteAudit()) {
            builder.add(
                    descriptionHandler.getName(IndexQuoteType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"),
                    new IndexQuoteAuditPanel(moAccess, localMoSet));
        }

        // The weightings tab follows the same presence rule, based on weighting audit rows.
        if (hasIndexWeightingsAudit()) {
            builder.add(
                    descriptionHandler.getName(IndexWeightingsType.INSTANCE),
                    IconsResource.getImageIcon("audit.blue.16"),
                    new IndexWeightingsAuditPanel(moAccess, localMoSet));
        }

        JTabbedPane tabbedPane = builder.getPanel();
        tabbedPane.setName("tabbedPane");

        // mise en page
        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    private boolean hasIndexQuoteAudit() {
        return localMoSet.hasObjects(AttrAuditQuotationType.INSTANCE);
    }

    private boolean hasIndexWeightingsAudit() {
        return localMoSet.hasObjects(AttrAuditWeightingsType.INSTANCE);
    }

    private boolean hasAudit(Integer entityTypeId) {
        // True only for audit rows whose entity type ID field equals the given value, not for any
        // audit row in the set.
        return localMoSet.hasObjects(AuditType.INSTANCE, AuditType.ENTITY_TYPE_ID, entityTypeId);
    }
}
