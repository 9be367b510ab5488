/*
 * Builds a Swing panel that shows the audit history of one portfolio as tabs. The constructor
 * records the portfolio key and audit metadata, and also the composite key when the portfolio is a
 * GIPS composite. It then calls loadData and createLayout in that order. loadData runs batched
 * queries and cache lookups into a single MoSet, then follows link ids found in audit old/new
 * values to fetch the rows those ids point to. createLayout reads that shared MoSet to decide
 * which tabs exist and hands it to every table panel. A callback passed to the portfolio tables
 * lets a click jump to the versioned-history tab.
 */
package com.brabetor.attrib.client.panels.portfolio.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.AuditTablePanel;
import com.brabetor.client.composites.gips.referenceassociation.BenchMoStringifierForReferenceAssoc;
import com.brabetor.client.composites.gips.referenceassociation.ReferenceAssociationUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsHistoricCharacAuditType;
import com.brabetor.metamodel.gips.GipsHistoricalDefinition;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.gips.GipsThresholdCheckType;
import com.brabetor.metamodel.gips.TCompositeReturnManagementType;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.portfolio.audit.PortfolioTypogenAuditType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TDiscretionaryType;
import com.brabetor.metamodel.typology.internaltypology.TFeePayingType;
import com.brabetor.metamodel.typology.internaltypology.TFeesMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.internaltypology.TManagementFeesType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.internaltypology.TRestructuringType;
import com.brabetor.metamodel.typology.internaltypology.TReturnsTypeType;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Portfolio audit panel.
 */
public class PortfolioAuditPanel extends JPanel {

    /**
     * Used only to log exceptions swallowed while collecting link ids from audit rows.
     */
    private static final Log LOG = LogFactory.getLog(PortfolioAuditPanel.class);

    /**
     * Supplies queries, cache lookups, the locale, the audit-comment switch and description
     * stringifiers.
     */
    private final MoAccess moAccess;
    /**
     * Not used here directly; passed to every child audit table panel.
     */
    private final MoSelectionHandler selectionHandler;

    /**
     * The portfolio whose ID value restricts almost every query in initMoSetBuilder.
     */
    private final ManagedObject portfMo;
    private final Key portfKey;

    //data
    private MoSet moSet;

    //portfolio audit info
    private final AuditInfo portfAuditInfo;
    //portfolio characs audit type
    private final ObjectType ptfCharacsAuditType;


    //GIPS
    private VersionAuditTablePanel versionAuditTablePanel;
    /**
     * Assigned only at the end of createLayout. The version-tab callback reads it when a user acts
     * on a table, by which time it is set.
     */
    private JTabbedPane tabbedPane;

    /**
     * Tab titles come from the resource bundle when the class loads.
     */
    static final String PTF_HISTORY_TITLE = ATRResource.getString("ptf.auditTable.label");
    static final String VERSION_HISTORY_TITLE = ATRResource.getString("portfolio.charac.versioned.history");
    static final String FREE_TYPO_HISTORY_TITLE = ATRResource.getString("typogen.title");
    static final String COMPOSITE_BMK_ASSOC_HISTORY_TITLE = ATRResource.getString("gips.bmk.assoc.title");
    static final String COMPOSITE_CONTROL_THRESHOLD_TITLE = ATRResource.getString("gips.control.threshold.title");

    //portfolio is known as gips composite
    private final boolean isGipsComposite;
    //gips key if gips composite
    private Key gipsKey;
    //gips characs audit info if gips composite
    private AuditInfo gipsAuditInfo;
    //gips characs audit type if gips composite
    private ObjectType gipsCharacsAuditType;

    /**
     * Constructor of PortfolioAuditPanel.
     *
     * @param moAccess         main access.
     * @param selectionHandler selection info controller
     * @param portfMo          managed object.
     */
    public PortfolioAuditPanel(MoAccess moAccess,
                               MoSelectionHandler selectionHandler,
                               ManagedObject portfMo) {
        //moAccess
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;

        //portfolio
        this.portfMo = portfMo;
        this.portfKey = portfMo.getKey();
        this.portfAuditInfo = AuditUtils.getAuditInfo(PortfolioType.INSTANCE);
        this.ptfCharacsAuditType = portfAuditInfo.getAuditId().getObjectType();

        // This flag decides whether composite rows, composite audit rows, thresholds and the
        // threshold tab are loaded at all.
        this.isGipsComposite = TPortfolioTypeType.isGipsComposite(portfMo);
        // For a composite, the GIPS key reuses the portfolio's ID value. If the portfolio is not a
        // composite, gipsKey, gipsAuditInfo and gipsCharacsAuditType stay null, so every later use
        // checks isGipsComposite first.
        if (isGipsComposite) {
            //portfolio is known as gips composite
            this.gipsKey = KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfMo.get(PortfolioType.ID));
            this.gipsAuditInfo = AuditUtils.getAuditInfo(GipsCompositeType.INSTANCE);
            this.gipsCharacsAuditType = gipsAuditInfo.getAuditId().getObjectType();
        }

        // Must come before createLayout, because the has* checks and all tab panels read moSet.
        loadData();
        createLayout();
    }

    /**
     * True when the loaded set holds at least one free-typology audit row for this portfolio; the
     * free-typology tab is added only then.
     */
    private boolean hasFreeTypo() {
        return moSet.getAll(PortfolioTypogenAuditType.INSTANCE).isNotEmpty();
    }

    /**
     * True when historic-characteristic audit rows were loaded. It gates both the version tab and
     * the callback that jumps to it.
     */
    private boolean hasVersions() {
        return moSet.getAll(GipsHistoricCharacAuditType.INSTANCE).isNotEmpty();
    }

    /**
     * Counts only linked-audit rows whose entity type id is 74. This matches the filter in the
     * AuditLinkedType query in initMoSetBuilder and the value given to the benchmark association
     * table.
     */
    private boolean hasCompositeBmkAssocs() {
        return moSet.getAll(AuditLinkedType.INSTANCE,
                new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID,
                        74))
                .isNotEmpty();
    }

    /**
     * Looks for entity type id 93, which only the composite branch of initMoSetBuilder queries. It
     * is therefore false for a portfolio that is not a composite.
     */
    private boolean hasThreshold() {
        return moSet.getAll(AuditLinkedType.INSTANCE,
                new MoFieldFilter(AuditLinkedType.ENTITY_TYPE_ID,
                        93))
                .isNotEmpty();
    }

    /**
     * ANDs one equality per key-mapping field of the audit info, each taking its value from the
     * key through auditInfo. For example, a mapping with a single ID field gives the one condition
     * "audit row's ID field equals the key's ID".
     */
    private Constraint getMappingConstraint(AuditInfo auditInfo, Key key) {
        List<Constraint> constraints = new ArrayList<>();

        for (Field field : auditInfo.getKeyMapping()) {
            constraints.add(
                    Constraints.equal(field,
                            auditInfo.getValue(key, field)));
        }
        return Constraints.and(constraints);
    }


    /**
     * Resolves which linked types matter, builds the mapping constraints, fills the builder, then
     * fetches the rows that audit values point to.
     */
    private void loadData() {
        // The type list decides which link targets count as other types. Composites also register
        // the composite type and its audit type.
        LinkedTypesProvider provider;
        if (isGipsComposite) {
            provider = LinkedTypesProvider.initialise(
                    PortfolioType.INSTANCE,
                    ptfCharacsAuditType,
                    GipsCompositeType.INSTANCE,
                    gipsCharacsAuditType,
                    GipsReferenceAssocType.INSTANCE);
        } else {
            provider = LinkedTypesProvider.initialise(
                    PortfolioType.INSTANCE,
                    ptfCharacsAuditType,
                    GipsReferenceAssocType.INSTANCE);
        }
        // Resolves the declared types against the global type repository. getOtherTypes and
        // getTypoTypes are read from the result.
        LinkedTypesProvider typesProvider = provider.process(BrabetorTypesRepository.get());

        Constraint ptfConstraint = getMappingConstraint(portfAuditInfo, portfKey);
        // This stays null for a portfolio that is not a composite. initMoSetBuilder only uses it
        // inside an isGipsComposite guard.
        Constraint gipsConstraint = null;
        if (isGipsComposite) {
            gipsConstraint = getMappingConstraint(gipsAuditInfo, gipsKey);
        }

        MoSetBuilder moSetBuilder = initMoSetBuilder(ptfConstraint, gipsConstraint, typesProvider);

        // Tech users and alive flags are removed because initMoSetBuilder already loads all of
        // them. Leaving them in would add one query per id for rows already present.
        Set<ObjectType> otherTypes = typesProvider.getOtherTypes();
        otherTypes.remove(TechUserType.INSTANCE);
        otherTypes.remove(TAliveType.INSTANCE);

        moSet = buildMoSet(otherTypes, moSetBuilder);
    }


    /**
     * Fills the builder with reference lists, cached typologies and one batched set of queries for
     * this portfolio's audit data. Composite data and comment queries are added only when their
     * conditions hold.
     */
    private MoSetBuilder initMoSetBuilder(Constraint ptfConstraint,
                                          Constraint gipsConstraint,
                                          LinkedTypesProvider typesProvider) {
        // The builder takes the access locale.
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());

        // Keeps every historic-characteristic type except MO_UNKNOWN, so the unknown entry never
        // reaches the tables.
        List<ManagedObject> filteredTGipsCharacMos = MoUtils.filter(TGipsHistoricCharacTypeType.INSTANCE.getInitialMos(),
                new NotFilter(new MoFieldFilter(TGipsHistoricCharacTypeType.ID, TGipsHistoricCharacTypeType.MO_UNKNOWN.getId())));

        // Portfolio audit rows must pass a greater-than comparison between the value 0 and the
        // audit id field and also match the portfolio key mapping. The same constraint is reused
        // for their comments.
        Constraint portfAuditConstraint = Constraints.and(
                Constraints.greaterThan(
                        new ValueOperand(0, portfAuditInfo.getAuditId())),
                ptfConstraint);
        // Free-typology audit rows are matched directly on the portfolio ID rather than through a
        // key mapping.
        Constraint portfTypogenAuditConstraint = Constraints.equal(PortfolioTypogenAuditType.PORTF_ID, portfMo.get(PortfolioType.ID));

        // The typogen type, type-language, value and value-language queries are joined back to
        // TTypogenTypeType through ID columns. Each is limited to entity type ids 1, 55 and 60, so
        // all four lists cover the same typology types. The final AuditLinkedType query supplies
        // the rows hasCompositeBmkAssocs counts.
        moSetBuilder
                .addAll(filteredTGipsCharacMos)
                .addAll(TAliveType.INSTANCE.getInitialMos())
                .addAll(TCompositeReturnManagementType.INSTANCE.getInitialMos())
                .addAll(TMasRefDateType.INSTANCE.getInitialMos())
                .addAll(TTotalReturnNetOrGrossShareValueType.INSTANCE.getInitialMos())
                .addAll(TReturnsTypeType.INSTANCE.getInitialMos())
                .addAll(TFeesMethodologyType.INSTANCE.getInitialMos())
                .addAll(TManagementFeesType.INSTANCE.getInitialMos())
                .addAll(TFeePayingType.INSTANCE.getInitialMos())
                .addAll(TRestructuringType.INSTANCE.getInitialMos())
                .addAll(TDiscretionaryType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE))
                .addAll(moAccess.getFromCache(typesProvider.getTypoTypes()))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(ptfCharacsAuditType, portfAuditConstraint).selectAll(),
                        moAccess.startQuery(PortfolioTypogenAuditType.INSTANCE, portfTypogenAuditConstraint).selectAll(),
                        moAccess.startQuery(GipsHistoricCharacAuditType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(GipsHistoricCharacAuditType.ENTITY_TYPE_ID, 1),
                                        Constraints.equal(GipsHistoricCharacAuditType.ENTITY_ID, portfMo.get(PortfolioType.ID))))
                                .selectAll(),
                        moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                        moAccess.startQuery(TTypogenTypeType.INSTANCE,
                                Constraints.in(
                                        TTypogenTypeType.ENTITY_TYPE_ID,
                                        Arrays.asList(1, 55, 60)))
                                .selectAll(),
                        moAccess.startQuery(TTypogenTypeLgType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(
                                                TTypogenTypeLgType.ID,
                                                TTypogenTypeType.ID),
                                        Constraints.in(
                                                TTypogenTypeType.ENTITY_TYPE_ID,
                                                Arrays.asList(1, 55, 60))))
                                .selectAll(),
                        moAccess.startQuery(TTypogenValueType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(
                                                TTypogenValueType.TYPOGEN_TYPE_ID,
                                                TTypogenTypeType.ID),
                                        Constraints.in(
                                                TTypogenTypeType.ENTITY_TYPE_ID,
                                                Arrays.asList(1, 55, 60))))
                                .selectAll(),
                        moAccess.startQuery(TTypogenValueLgType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(
                                                TTypogenValueLgType.TYPOGEN_VALUE_ID,
                                                TTypogenValueType.ID),
                                        Constraints.equal(
                                                TTypogenValueLgType.TYPOGEN_TYPE_ID,
                                                TTypogenValueType.TYPOGEN_TYPE_ID),
                                        Constraints.equal(
                                                TTypogenValueType.TYPOGEN_TYPE_ID,
                                                TTypogenTypeType.ID),
                                        Constraints.in(
                                                TTypogenTypeType.ENTITY_TYPE_ID,
                                                Arrays.asList(1, 55, 60))))
                                .selectAll(),
                        moAccess.startQuery(GipsReferenceAssocType.INSTANCE,
                                Constraints.equal(GipsReferenceAssocType.COMPOSITE_ID, portfMo.get(PortfolioType.ID)))
                                .selectAll(),
                        moAccess.startQuery(AuditLinkedType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, 1),
                                        Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, 74),
                                        Constraints.equal(AuditLinkedType.PARENT_ID, portfMo.get(PortfolioType.ID))))
                                .selectAll()));

        // Comment data is loaded only when audit comments are enabled on the access. The first
        // pair of queries targets historic-characteristic audit rows of this portfolio with audit
        // type id 17.
        if (moAccess.isWithAuditComment()) {
            MoQuery auditCommentAssocQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(AuditCommentAssocType.AUDIT_ID, GipsHistoricCharacAuditType.ID),
                            Constraints.equal(GipsHistoricCharacAuditType.ENTITY_TYPE_ID, 1),
                            Constraints.equal(GipsHistoricCharacAuditType.ENTITY_ID, portfMo.get(PortfolioType.ID)),
                            Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, 17)))
                    .selectAll();
            // Joins comments to their associations on COMMENT_ID, under the same conditions as the
            // association query above.
            MoQuery auditCommentQuery = moAccess.startQuery(AuditCommentType.INSTANCE,
                    Constraints.and(
                            Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                            Constraints.equal(AuditCommentAssocType.AUDIT_ID, GipsHistoricCharacAuditType.ID),
                            Constraints.equal(GipsHistoricCharacAuditType.ENTITY_TYPE_ID, 1),
                            Constraints.equal(GipsHistoricCharacAuditType.ENTITY_ID, portfMo.get(PortfolioType.ID)),
                            Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, 17)))
                    .selectAll();
            moSetBuilder.addAll(
                    moAccess.runQueries(
                            auditCommentAssocQuery,
                            auditCommentQuery));

            // Portfolio characteristic comments reuse the audit-row constraint, so only comments
            // on rows that were loaded come back.
            moSetBuilder.addAll(
                    moAccess.runQueries(
                            getAuditCommentQueries(portfAuditInfo, portfAuditConstraint)));

            // Free-typology comments use the free-typology audit info with the portfolio-ID
            // constraint built above.
            moSetBuilder.addAll(
                    moAccess.runQueries(
                            getAuditCommentQueries(AuditUtils.getAuditInfo(PortfolioTypogenType.INSTANCE), portfTypogenAuditConstraint)));
        }

        // Loads the portfolio row itself by its key.
        if (portfKey != null) {
            moSetBuilder.addAll(moAccess.runQueries(
                    moAccess.startQuery(PortfolioType.INSTANCE, Constraints.getConstraintFromKey(portfKey)).selectAll()));

        }

        // Loads the composite row and its audit rows, which pass the same greater-than comparison
        // against 0. It also loads the linked-audit rows with parent entity type 60 and entity
        // type 93 that hasThreshold looks for.
        if (isGipsComposite && gipsKey != null) {
            Constraint gipsAuditConstraint = Constraints.and(
                    Constraints.greaterThan(
                            new ValueOperand(0, gipsAuditInfo.getAuditId())),
                    gipsConstraint);
            moSetBuilder.addAll(
                    moAccess.runQueries(
                            moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.getConstraintFromKey(gipsKey)).selectAll(),
                            moAccess.startQuery(gipsCharacsAuditType, gipsAuditConstraint).selectAll(),
                            moAccess.startQuery(AuditLinkedType.INSTANCE, Constraints.and(
                                    Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, 60),
                                    Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, 93),
                                    Constraints.equal(AuditLinkedType.PARENT_ID, portfMo.get(PortfolioType.ID))))
                                    .selectAll()));

            if (moAccess.isWithAuditComment()) {
                moSetBuilder.addAll(
                        moAccess.runQueries(
                                getAuditCommentQueries(gipsAuditInfo, gipsAuditConstraint)));
            }
        }

        // Frequencies, treatment definitions and threshold checks are loaded only for composites.
        // The threshold tab's stringifier looks them up in moSet to describe each audited
        // threshold.
        if (isGipsComposite) {
            moSetBuilder
                    .addAll(moAccess.getFromCache(
                                    TFrequencyType.INSTANCE,
                                    TFrequencyLgType.INSTANCE,
                                    TreatmentDefinitionType.INSTANCE,
                                    TreatmentDefinitionLgType.INSTANCE)
                    )
                    .addAll(moAccess.runQueries(
                            moAccess.startQuery(GipsThresholdCheckType.INSTANCE,
                                    Constraints.equal(GipsThresholdCheckType.COMPOSITE_ID, portfMo.get(PortfolioType.ID)))
                                    .selectAll()));
        }

        return moSetBuilder;
    }

    /**
     * Returns two queries for runQueries: the comment associations of the given audit type whose
     * audit id matches the audit info and the extra constraint, and the comments joined to those
     * associations by COMMENT_ID.
     */
    private MoQuery[] getAuditCommentQueries(AuditInfo auditInfo,
                                             Constraint constraint) {
        MoQuery auditCommentAssocMoQuery =
                moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                constraint,
                                Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                        .selectAll();
        MoQuery auditCommentMoQuery = moAccess
                .startQuery(AuditCommentType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                constraint,
                                Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                .selectAll();

        return new MoQuery[]{auditCommentAssocMoQuery, auditCommentMoQuery};
    }

    /**
     * Collects the ids held in audit old/new values of link fields, then fetches the target rows
     * so the tables can show descriptions instead of raw ids. For example, audit rows on a link
     * field to type T with old value "12" and new value "15" lead to two queries on T's id field,
     * for 12 and 15.
     */
    private MoSet buildMoSet(Set<ObjectType> otherTypes,
                             MoSetBuilder moSetBuilder) {
        // Link ids are read from the set as the builder holds it here, before comment, Drim and
        // composite-description rows are added below.
        MoSet localMoSet = moSetBuilder.getMoSet();
        // Maps each target type to the distinct id strings found for it.
        MultiValuesHashMap<ObjectType, String> valuesByType = new MultiValuesHashMap();

        getLinkIdsFromAuditMos(otherTypes,
                localMoSet,
                valuesByType,
                PortfolioType.INSTANCE,
                ptfCharacsAuditType,
                portfAuditInfo);

        // Composite link fields are scanned from composite audit rows. The description audit rows
        // are then merged into the builder as extra composite audit rows.
        if (isGipsComposite) {
            getLinkIdsFromAuditMos(otherTypes,
                    localMoSet,
                    valuesByType,
                    GipsCompositeType.INSTANCE,
                    gipsCharacsAuditType,
                    gipsAuditInfo);
            //used to display composite description audit
            loadCompositeDescriptionAudit(moSetBuilder);
        }

        // Reference-association audit rows are stored as AuditLinkedType rows, so that type is
        // scanned for their link fields.
        AuditInfo gipsRefAssocAuditInfo = AuditUtils.getAuditInfo(GipsReferenceAssocType.INSTANCE);
        if (gipsRefAssocAuditInfo != null) {
            getLinkIdsFromAuditMos(otherTypes,
                    localMoSet,
                    valuesByType,
                    GipsReferenceAssocType.INSTANCE,
                    AuditLinkedType.INSTANCE,
                    gipsRefAssocAuditInfo);

            // The comment queries for reference associations receive Constraint.NULL_CONSTRAINT in
            // place of a row constraint.
            if (moAccess.isWithAuditComment()) {
                moSetBuilder.addAll(
                        moAccess.runQueries(
                                getAuditCommentQueries(gipsRefAssocAuditInfo, Constraint.NULL_CONSTRAINT)));

            }
        }

        // Adds the Drim information for the portfolio type, whether or not any link ids were
        // found.
        moSetBuilder.addAll(DrimHandler.loadDrimInformations(moAccess, PortfolioType.INSTANCE));

        //nothing more to load
        if (valuesByType.isEmpty()) {
            // No link values were found, so the set is returned without further queries.
            return moSetBuilder.getMoSet();
        }

        // Builds one query per distinct id and runs them all in one batch below.
        List<MoQuery> queries = new ArrayList<>();
        for (Map.Entry<ObjectType, List<String>> entry : valuesByType.entries()) {
            ObjectType targetType = entry.getKey();
            Field keyField = targetType.getIdField();

            List<String> values = entry.getValue();
            for (String value : values) {
                // Audit values are held as strings and parsed to integers to compare with the id
                // field.
                queries.add(moAccess.startQuery(targetType,
                                Constraints.equal(keyField, Integer.parseInt(value)))
                        .selectAll()
                );
            }
        }
        moSetBuilder.addAll(moAccess.runQueries(queries.toArray(new MoQuery[0])));

        return moSetBuilder.getMoSet();
    }

    /**
     * Turns linked-audit rows with parent and entity type 60 for this portfolio into synthetic
     * composite audit rows, so they appear in the composite history. It returns without adding
     * anything when no composite audit row exists yet.
     */
    private void loadCompositeDescriptionAudit(MoSetBuilder moSetBuilder) {
        // Sorting by audit id and taking the last row gives the highest existing audit id.
        ManagedObject auditMo = moSetBuilder.getMoSet().getAll(gipsCharacsAuditType)
                .sort(MoSorter.initWithField(gipsAuditInfo.getAuditId()))
                .getLastOrNull();
        if (null == auditMo) {
            //no audit
            return;
        }

        //in order display it after other audit
        //min: existing auditId
        int[] id = new int[]{auditMo.get(gipsAuditInfo.getAuditId())};

        // The one-element array declared above is a counter that the lambda can increment, because
        // captured locals must be effectively final. Each synthetic row gets the next id above the
        // maximum, so it sorts after real audit rows: with a maximum of 40, two linked rows get
        // ids 41 and 42.
        moAccess.startQuery(AuditLinkedType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(AuditLinkedType.PARENT_ENTITY_TYPE_ID, 60),
                                Constraints.equal(AuditLinkedType.ENTITY_TYPE_ID, 60),
                                Constraints.equal(AuditLinkedType.ENTITY_ID, portfMo.get(PortfolioType.ID))))
                .selectAll()
                .execute()
                .forEachMoRun(linkedObject -> {
                    ManagedObject auditLinkedMo = linkedObject;
                    // Copies the old value, new value, field name, user and date from the linked
                    // row. It fixes the entity type id to 1 and copies the entity id from the
                    // linked row.
                    moSetBuilder.add(ManagedObjectBuilder
                            .init(gipsCharacsAuditType)
                            .set(gipsAuditInfo.getAuditId(), ++id[0])
                            .set(gipsAuditInfo.getOldValue(), auditLinkedMo.get(AuditLinkedType.OLD_VALUE))
                            .set(gipsAuditInfo.getNewValue(), auditLinkedMo.get(AuditLinkedType.NEW_VALUE))
                            .set(gipsAuditInfo.getFieldName(), auditLinkedMo.get(AuditLinkedType.FIELD_NAME))
                            .set(gipsAuditInfo.getTechUserId(), auditLinkedMo.get(AuditLinkedType.TECH_USER_ID))
                            .set(gipsAuditInfo.getModifDate(), auditLinkedMo.get(AuditLinkedType.MODIF_DATE))
                            .set(gipsAuditInfo.getEntityTypeIdField(), 1)
                            .set(gipsAuditInfo.getEntityIdField(), auditLinkedMo.get(AuditLinkedType.ENTITY_ID))
                            .getMo()
                    );
                });
    }

    /**
     * For each link field of the audited type whose target is one of the other types, finds the
     * audit rows whose field-name column equals that field's column name. Each row's old and new
     * values are then recorded under the target type.
     */
    private void getLinkIdsFromAuditMos(Set<ObjectType> otherTypes,
                                        MoSet localMoSet,
                                        MultiValuesHashMap<ObjectType, String> valuesByType,
                                        ObjectType auditedObjectType,
                                        ObjectType auditType,
                                        AuditInfo auditInfo) {

        for (Field field : auditedObjectType.getFields()) {
            if (field instanceof LinkField) {
                ObjectType targetType = ((LinkField) field).getTargetType();
                if (otherTypes.contains(targetType)) {
                    MoList auditMos = localMoSet.find(auditType,
                            auditInfo.getFieldName(), field.getColumnName());
                    for (ManagedObject auditMo : auditMos) {
                        loadValuesByTypeForAuditMo(valuesByType, auditInfo, targetType, auditMo);
                    }
                }
            }
        }
    }

    /**
     * Records the old and new value of one audit row under the target type, skipping empty strings
     * and values already listed. Any exception is logged and swallowed, so one bad row does not
     * stop the panel from loading.
     */
    private void loadValuesByTypeForAuditMo(MultiValuesHashMap<ObjectType, String> valuesByType,
                                            AuditInfo auditInfo,
                                            ObjectType targetType,
                                            ManagedObject auditMo) {
        try {
            // The list read here is the one used to check whether a value is already recorded.
            List<String> values = valuesByType.get(targetType);

            String oldValue = auditMo.get(auditInfo.getOldValue());
            if (!StringUtils.isEmptyString(oldValue) && !values.contains(oldValue)) {
                valuesByType.add(targetType, oldValue);
            }

            String newValue = auditMo.get(auditInfo.getNewValue());
            if (!StringUtils.isEmptyString(newValue) && !values.contains(newValue)) {
                valuesByType.add(targetType, newValue);
            }
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * Adds tabs in a fixed order: portfolio history, free typology, versions, benchmark
     * associations, then thresholds. Only the first is unconditional; each other tab depends on
     * matching rows in moSet.
     */
    private void createLayout() {
        // The portfolio tables call this with a historic-characteristic row and an audit row. It
        // switches to the version tab and preselects that characteristic.
        TabbedPaneFunctor tabbedPaneFunctor = (historicalCharacMo, auditMo) -> {
            // No version tab exists without version rows, so the call does nothing.
            if (!hasVersions()) {
                return;
            }
            Integer characId = historicalCharacMo.get(TGipsHistoricCharacTypeType.ID);
            Integer typogenTypeId = null;
            // For unlimited characteristics, the typogen type id from the audit row is passed as
            // well. Otherwise it stays null.
            if (GipsHistoricalDefinition.isIllimitedCharac(characId)) {
                typogenTypeId = auditMo.get(PortfolioTypogenAuditType.TYPOGEN_TYPE_ID);
            }

            tabbedPane.setSelectedComponent(versionAuditTablePanel);
            versionAuditTablePanel.setVisible(true);
            if (versionAuditTablePanel != null) {
                versionAuditTablePanel.initialiseSelection(characId, typogenTypeId);
            }
        };

        GuiTabbedPanelBuilder builder = GuiTabbedPanelBuilder.initHorizontal();
        // The portfolio history tab is always present and shares moSet and the callback with the
        // free-typology tab.
        builder.add(PTF_HISTORY_TITLE,
                IconsResource.getImageIcon("audit.blue.16"),
                new PtfAuditTablePanel(PortfolioType.INSTANCE, selectionHandler, moSet, moAccess, tabbedPaneFunctor));

        if (hasFreeTypo()) {
            builder.add(FREE_TYPO_HISTORY_TITLE,
                    IconsResource.getImageIcon("audit.green.16"),
                    new PtfAuditTablePanel(PortfolioTypogenType.INSTANCE, selectionHandler, moSet, moAccess, tabbedPaneFunctor));

        }
        // Kept in a field so the callback can select it and initialise its selection.
        if (hasVersions()) {
            versionAuditTablePanel = new VersionAuditTablePanel(selectionHandler, moSet, moAccess);
            builder.add(VERSION_HISTORY_TITLE,
                    IconsResource.getImageIcon("audit.red.16"),
                    versionAuditTablePanel);
        }

        // The entity stringifier describes each audited reference association. The old/new value
        // stringifiers render the audited field values and use the benchmark-specific rendering
        // for benchmark links.
        if (hasCompositeBmkAssocs()) {
            AuditTablePanel compositeBmkAuditPanel = AuditTablePanel.initWithEntityStringifier(
                            moAccess, moSet, 74, new RefBenchAssocAuditStringifier())
                    .withStringifier(AuditLinkedType.OLD_VALUE,
                            new AuditGipsBmkAssocFieldValueStringifier(AuditLinkedType.OLD_VALUE))
                    .withStringifier(AuditLinkedType.NEW_VALUE,
                            new AuditGipsBmkAssocFieldValueStringifier(AuditLinkedType.NEW_VALUE))
                    .complete();
            // Component names identify these panels within the Swing hierarchy.
            compositeBmkAuditPanel.setName("compositeBmkAuditTable");
            builder.add(COMPOSITE_BMK_ASSOC_HISTORY_TITLE,
                    IconsResource.getImageIcon("audit.orange.16"),
                    compositeBmkAuditPanel);
        }

        // Both conditions are needed: threshold rows and the lookups used below are loaded only
        // for composites.
        if (isGipsComposite && hasThreshold()) {
            // Describes an audited threshold as "treatment definition - period": with descriptions
            // X and Y the label is "X - Y". If the threshold, its treatment definition or its
            // period is missing from moSet, the label falls back to the threshold id.
            AuditTablePanel thresholdAuditPanel = AuditTablePanel.initWithEntityStringifier(
                            moAccess, moSet, 93, (auditMo, moSet) -> {
                        Integer thresholdId = auditMo.get(AuditLinkedType.ENTITY_ID);
                        ManagedObject thresholdMo = moSet.findMo(
                                KeyBuilder.createSingle(GipsThresholdCheckType.INSTANCE,
                                        thresholdId));
                        if (thresholdMo == null) {
                            return "" + thresholdId;
                        }

                        Integer treatmentDefId = thresholdMo.get(GipsThresholdCheckType.TREATMENT_DEF_ID);
                        ManagedObject treatmentDefMo = moSet.findMo(
                                KeyBuilder.createSingle(TreatmentDefinitionType.INSTANCE,
                                        treatmentDefId));

                        if (treatmentDefMo == null) {
                            return "" + thresholdId;
                        }

                        Integer periodId = thresholdMo.get(GipsThresholdCheckType.PERIOD_ID);
                        ManagedObject periodMo = moSet.findMo(
                                KeyBuilder.createSingle(TFrequencyType.INSTANCE,
                                        periodId));

                        if (periodMo == null) {
                            return "" + thresholdId;
                        }

                        // The description handler supplies the stringifiers for treatment
                        // definitions and frequencies.
                        MoDescriptionHandler descriptionHandler = moAccess.getDescriptionHandler();
                        String treatmentDef = descriptionHandler.getStringifier(
                                TreatmentDefinitionType.INSTANCE).toString(treatmentDefMo, moSet);

                        String period = descriptionHandler.getStringifier(
                                TFrequencyType.INSTANCE).toString(periodMo, moSet);

                        return treatmentDef + " - " + period;
                    })
                    .complete();
            thresholdAuditPanel.setName("thresholdAuitPanel");
            builder.add(COMPOSITE_CONTROL_THRESHOLD_TITLE,
                    IconsResource.getImageIcon("audit.orange.16"),
                    thresholdAuditPanel);
        }

        // Assigning the field here makes the tabbed pane available to the callback. The pane fills
        // the panel's centre.
        tabbedPane = builder.getPanel();
        tabbedPane.setName("tabbedPane");

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * The callback that lets an audit table ask the enclosing panel to open the version tab for a
     * given characteristic.
     */
    interface TabbedPaneFunctor {
        void process(ManagedObject historicalCharacMo, ManagedObject auditMo);
    }

    /**
     * Renders the old/new values of linked-audit rows. The audited field and its link type are
     * resolved through FIELD_NAME and ENTITY_TYPE_ID.
     */
    private static class AuditGipsBmkAssocFieldValueStringifier extends AuditUtils.FieldValueStringifier {

        private AuditGipsBmkAssocFieldValueStringifier(StringField valueField) {
            super(valueField, AuditLinkedType.FIELD_NAME, AuditLinkedType.ENTITY_TYPE_ID);
        }

        @Override
        protected MoStringifier getLinkStringifier(ReadOnlyMoSet moSet, ObjectType auditedFieldTypeLinkObjectType) {
            // Benchmark links are shown by benchmark name through the reference-association
            // stringifier. Other link types keep the default rendering.
            if (BenchmarkType.INSTANCE.equals(auditedFieldTypeLinkObjectType)) {
                return new BenchMoStringifierForReferenceAssoc(BenchmarkType.BENCH_NAME);
            }
            return super.getLinkStringifier(moSet, auditedFieldTypeLinkObjectType);
        }
    }

    /**
     * Labels a reference-association audit row as "reference slot - benchmark name". If the
     * association row is not in the set, the label falls back to the association id.
     */
    private static class RefBenchAssocAuditStringifier implements MoStringifier {

        @Override
        public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
            Integer refAssocId = auditMo.get(AuditLinkedType.ENTITY_ID);
            ManagedObject refAssocMo = moSet.findMo(
                    KeyBuilder.createSingle(GipsReferenceAssocType.INSTANCE,
                            refAssocId));
            if (refAssocMo == null) {
                return "" + refAssocId;
            }
            // benchMo stays null when the association has no benchmark id. That null is passed on
            // to getBenchName.
            Integer benchId = refAssocMo.get(GipsReferenceAssocType.BENCH_ID);
            ManagedObject benchMo = null;
            if (benchId != null) {
                benchMo = moSet.findMo(
                        KeyBuilder.createSingle(BenchmarkType.INSTANCE,
                                refAssocMo.get(GipsReferenceAssocType.BENCH_ID)));
            }
            // The slot row is found by the association's reference id and rendered with the type's
            // default stringifier.
            ManagedObject slotMo = moSet.findMo(
                    KeyBuilder.createSingle(TConfigReferenceTypeType.INSTANCE,
                            refAssocMo.get(GipsReferenceAssocType.REFERENCE_ID)));

            MoStringifier slotStringifier = TypeStringifiers.getStringifier(TConfigReferenceTypeType.INSTANCE);
            return slotStringifier.toString(slotMo, moSet) + " - "
                    + ReferenceAssociationUtils.getBenchName(benchMo, null, moSet);
        }
    }
}
