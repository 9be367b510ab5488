/*
 * Shows multi-factor risk results for one portfolio, configuration and calculation date as a tree
 * built from the groups of one user-defined segment, with a chart tab and toolbar actions. The
 * constructor loads reference and typology objects once into a shared MoSet. Each refresh call
 * stores the segment id, reloads the result, instrument and segment-hierarchy objects into that
 * same set, and rebuilds the tree tabbed pane from scratch. Floor and precision changes only
 * repaint the panel, while picking another table model rebuilds the pane from the data already
 * held. One selection handler is shared by the tree, the chart and the toolbar actions, which read
 * the last selected result.
 */
package com.brabetor.client.risk.multifactor.restitution.byclassif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.classif.OpenClassificationGroupFrameAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskExAnteMultiFactorAuditLauncherFrameType;
import com.brabetor.client.risk.multifactor.restitution.FloorManager;
import com.brabetor.client.risk.multifactor.restitution.NegatifRenderer;
import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorGraphPanel;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.classification.UnassignedGroupItemRenderer;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetabbed.TreeTabbedPane;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.results.riskmultifactor.RiskMultiFactorResultByClassificationStringifier;
import com.brabetor.metamodel.results.riskmultifactor.RiskMultiFactorResultsByClassificationUtils;
import com.brabetor.metamodel.risk.RiskFactorType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEmbeddedOptionLgType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryLgType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeLgType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TMarketLocationLgType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TQuoteTypeLgType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TRiskFactorTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadManagementType;
import com.brabetor.metamodel.typology.internaltypology.TSpecificSpreadSegmentType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.multifactor.RiskMultiFactorByClassificationTableType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
 * Swing panel that stays empty until refresh is called with a non-null segment id, and is then
 * rebuilt on every refresh or table-model change.
 */
public class ByClassifPanel extends JPanel {
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Owns the floor text box and apply action; its callback is refreshTable, and
     * rebuildResultPanel reads its floor once for each build.
     */
    private final FloorManager floorManager;

    /**
     * Single object store for the panel's lifetime: reference data from loadData stays in it,
     * while the result-related types are replaced on each loadResults and the calc option values
     * on each loadCalcOptions.
     */
    private final MoSet moSet;
    private final PrecisionManager precisionManager;
    private final TechWrapper techWrapper;
    private TableModelChangesListener tableModelChangesListener;
    /**
     * Id of the table model used to build the tree; it starts as the tech wrapper's default for
     * the by-classification table type and is replaced when the user selects another model.
     */
    private Integer modelId;
    /**
     * Null until the first rebuild, and that null is what makes createOpenInstrAction register its
     * selection listener exactly once.
     */
    private OpenInstrumentAction currentOpenInstrAction;

    /**
     * Segment whose groups form the tree; it is read by the result queries, the hierarchy and
     * association helpers and the classification action, so it must be set before any of them run.
     */
    private Integer segmentId;

    /**
     * Only loads reference data and prepares helpers; no results are loaded and nothing is shown
     * until refresh is called.
     */
    public ByClassifPanel(MoAccess moAccess, TechWrapper techWrapper) {
        this.techWrapper = techWrapper;
        setLayout(new BorderLayout());
        setName("byClassiPanel");
        this.moAccess = moAccess;
        this.selectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();

        // Floor and precision changes call refreshTable, which repaints without reloading data or
        // rebuilding the tree.
        floorManager = new FloorManager(this::refreshTable);

        this.precisionManager = new PrecisionManager(this::refreshTable);

        // Needs moAccess and descriptionHandler to be assigned first, because loadData reads the
        // locale and cache through moAccess.
        moSet = loadData();

        // The listener is created last; it is only read in rebuildResultPanel, which cannot run
        // before refresh.
        modelId = techWrapper.getDefaultTableModelInstance(RiskMultiFactorByClassificationTableType.INSTANCE);

        createTableModelChangesListener();
    }

    /**
     * The tree builder receives this listener: it reports the current model id and, on a new
     * selection, stores the id and rebuilds the whole panel from the objects already in moSet,
     * without running queries.
     */
    private void createTableModelChangesListener() {
        tableModelChangesListener = new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return modelId;
            }

            @Override
            public void newModelSelected(ObjectType tableType, Integer newModelId) {
                modelId = newModelId;
                refreshPanel();
            }
        };
    }

    /**
     * The segment id is stored before loadResults because the segment, group and hierarchy queries
     * and createAssociationForSpecificResults all read the field.
     */
    public void refresh(Integer portfId, Integer configId, Date nearestCalculDate, Integer segmentId) {
        this.segmentId = segmentId;
        loadResults(portfId, configId, nearestCalculDate);
        refreshPanel();
    }

    /**
     * Drops the previous tree pane; with a null segment id the panel is left empty, and revalidate
     * and repaint then show the cleared state.
     */
    private void refreshPanel() {
        removeAll();

        if( segmentId != null) {
            rebuildResultPanel();
        }
        revalidate();
        repaint();
    }

    /**
     * Runs once from the constructor: it takes the typology types from getDistantFieldsToLoad out
     * of the cache, adds the initial objects of three internal typology types, and batches queries
     * for risk factors, parameters, third-party names only, and the generic typology types and
     * values of the instrument entity type with their Lg rows. The Lg and value queries express
     * the join by equating fields of two types and then filter on the instrument entity type.
     */
    private MoSet loadData() {
        Set<ObjectType> typosToLoad = getDistantFieldsToLoad();

        return MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(typosToLoad.toArray(new ObjectType[typosToLoad.size()])))
                .addAll(TRiskFactorTypeType.INSTANCE.getInitialMos())
                .addAll(TSpecificSpreadSegmentType.INSTANCE.getInitialMos())
                .addAll(TypologyDescriptionType.INSTANCE.getInitialMos())

                .addAll(moAccess.runQueries(
                        moAccess.startQuery(RiskFactorType.INSTANCE).selectAll(),
                        moAccess.startQuery(ATTRParamType.INSTANCE).selectAll(),
                        moAccess.startQuery(ThirdPartyType.INSTANCE).select(ThirdPartyType.NAME),

                        moAccess.startQuery(TTypogenTypeType.INSTANCE,
                                Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)).selectAll(),

                        moAccess.startQuery(TTypogenTypeLgType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(TTypogenTypeType.LG_INSTANCE.getIdField(), TTypogenTypeType.ID),
                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)
                                )).selectAll(),

                        moAccess.startQuery(TTypogenValueType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                        ).selectAll(),

                        moAccess.startQuery(TTypogenValueLgType.INSTANCE,
                                Constraints.and(
                                        Constraints.equal(TTypogenValueLgType.TYPOGEN_VALUE_ID, TTypogenValueType.ID),
                                        Constraints.equal(TTypogenValueLgType.TYPOGEN_TYPE_ID, TTypogenValueType.TYPOGEN_TYPE_ID),
                                        Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, TTypogenTypeType.ID),
                                        Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                        ).selectAll())
                ).getMoSet();
    }

    /**
     * Collects typology types to take from the cache. For each specific spread segment it adds the
     * target type of that segment's instrument field, but only when the field is a link, plus the
     * matching Lg type when TypeStringifiers knows one. A fixed list of instrument typologies and
     * the tech user type is then added, and the HashSet drops overlaps between the two sources.
     */
    private Set<ObjectType> getDistantFieldsToLoad() {
        Set<ObjectType> typosToLoad = new HashSet<>();
        for (ManagedObject mo : TSpecificSpreadSegmentType.INSTANCE.getInitialMos()) {
            Field field = TSpecificSpreadSegmentType.getInstrumentSegmentField(mo);

            if(field != null && field instanceof LinkField) {
                ObjectType typoType = ((LinkField)field).getTargetType();
                typosToLoad.add(typoType);
                ObjectType typoLgType = TypeStringifiers.getLgType(typoType);
                if( typoLgType != null) {
                    typosToLoad.add(typoLgType);
                }
            }
        }
        typosToLoad.add(TInstrCategoryTypeType.INSTANCE);
        typosToLoad.add(TInstrCategoryTypeLgType.INSTANCE);
        typosToLoad.add(TInstrumentTypeType.INSTANCE);
        typosToLoad.add(TInstrumentTypeLgType.INSTANCE);
        typosToLoad.add(TFixedIncomeCategoryType.INSTANCE);
        typosToLoad.add(TFixedIncomeCategoryLgType.INSTANCE);
        typosToLoad.add(TQuoteTypeType.INSTANCE);
        typosToLoad.add(TQuoteTypeLgType.INSTANCE);
        typosToLoad.add(TEmbeddedOptionType.INSTANCE);
        typosToLoad.add(TEmbeddedOptionLgType.INSTANCE);
        typosToLoad.add(TMarketLocationType.INSTANCE);
        typosToLoad.add(TMarketLocationLgType.INSTANCE);
        typosToLoad.add(TechUserType.INSTANCE);
        return typosToLoad;
    }

    /**
     * With no calculation date the list stays empty, so the reset below clears the previous
     * portfolio's results, instruments and hierarchy instead of leaving stale rows in the tree.
     */
    private void loadResults(Integer portfId, Integer configId, Date nearestCalculDate) {

        List<ManagedObject> resultMos = new ArrayList<>();
        if( nearestCalculDate != null) {
            resultMos = loadResultMos(portfId, configId, nearestCalculDate);
        }

        // Only these result and hierarchy types are passed in, so the typology and reference
        // objects from loadData and the calc option values stay in the set.
        moSet.reset(
                new ObjectType[]{RiskMultiFactorResultType.INSTANCE, ATTRInstrumentType.INSTANCE,
                UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE,
                UdGroupType.INSTANCE, UdGroupLgType.INSTANCE,
                UdHierarchyType.INSTANCE,
                HierarchyAssocType.ASSOCIATION_TYPE}
                , resultMos
        );
        // Runs after the reset so that it works on the newly loaded results and the current
        // segment.
        RiskMultiFactorResultsByClassificationUtils.createAssociationForSpecificResults(moSet, segmentId);
    }

    /**
     * Gathers every result-side query into one runQueries batch. The one exception is the calc
     * option lookup, which must run first and on its own because its answer decides which queries
     * join the batch.
     */
    private List<ManagedObject> loadResultMos(Integer portfId, Integer configId, Date nearestCalculDate) {
        loadCalcOptions(portfId, configId);

        List<MoQuery> queries = new ArrayList<>();
        queries.add(getQueryForClassifiedResults(portfId, configId, nearestCalculDate));

        MoList calcOptionValueMos = moSet.getAll(CalcOptionValueType.INSTANCE);
        // The three extra result queries, covering specific spread nodes and the specific spread
        // and systematic roots, are only added when the calc options say specific spread is
        // managed by segment or at total level; otherwise those rows are never loaded.
        if(TSpecificSpreadManagementType.isBySegment(calcOptionValueMos)
                || TSpecificSpreadManagementType.isTotalLevel(calcOptionValueMos)) {
            queries.add(getQueryForSpecificSpreadNodes(portfId, configId, nearestCalculDate));
            queries.add(getQueryForSpecificSpreadRoot(portfId, configId, nearestCalculDate));
            queries.add(getQueryForSystematicRoot(portfId, configId, nearestCalculDate));
        }

        // Instruments are limited to those referenced by the classified results, through the
        // shared result constraint.
        queries.add(getQueryForInstruments(portfId, configId, nearestCalculDate));

        // The segment, its Lg rows, its groups and the groups' Lg rows are all filtered on the
        // current segmentId, which must already be set by refresh.
        queries.add(moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId)).selectAll());
        queries.add(moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId)).selectAll());
        queries.add(moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll());
        queries.add(moAccess.startQuery(UdGroupLgType.INSTANCE,
                Constraints.and(
                        Constraints.equal(UdGroupType.ID, UdGroupLgType.UD_GROUP_ID),
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                )
        ).selectAll());
        // Loads hierarchy rows whose GROUP_ID is one of the segment's groups.
        queries.add(moAccess.startQuery(UdHierarchyType.INSTANCE,
                Constraints.and(
                        Constraints.equal(UdGroupType.ID, UdHierarchyType.GROUP_ID),
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                )
        ).selectAll());
        // The second hierarchy query matches on ANCESTOR_ID instead, so rows linking the segment's
        // groups from either end are loaded.
        queries.add(moAccess.startQuery(UdHierarchyType.INSTANCE,
                Constraints.and(
                        Constraints.equal(UdGroupType.ID, UdHierarchyType.ANCESTOR_ID),
                        Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)
                )
        ).selectAll());

        return moAccess.runQueries(queries.toArray(new MoQuery[queries.size()]));
    }

    /**
     * Refreshes the look of the existing components only: the data, the hierarchy and the tree
     * pane are kept as they are.
     */
    private void refreshTable() {
        updateUI();
        revalidate();
        repaint();
    }

    /**
     * Builds the tree from moSet for the current segment. The same stringifier instance names the
     * tree nodes and the chart's nodes, so both use the same labels. Floor and precision are read
     * once here. The chart tab and the three left actions are created anew on every rebuild, and
     * the chart receives the same selection handler as the tree.
     */
    private void rebuildResultPanel() {
        HierarchyManager hierarchyManager = RiskMultiFactorResultsByClassificationUtils.createHierarchyManager(moSet, segmentId);
        RiskMultiFactorResultByClassificationStringifier riskMultiFactorResultByClassificationStringifier =
                new RiskMultiFactorResultByClassificationStringifier();

        final TreeTabbedPane treeTabbedPane;
        // The two NegatifRenderer instances apply only to the contribution-to-TE and
        // risk-structure columns; the item renderer is given moSet and the result type's
        // additional data for AttrResult.ID.
        treeTabbedPane = TableModelBuilderFactory.initTree(RiskMultiFactorByClassificationTableType.INSTANCE, techWrapper, modelId, moSet,
                hierarchyManager, selectionHandler, tableModelChangesListener, moAccess)
                .overrideFirstColumnName(ATRResource.getString("sector.security"))
                .setNodeNameField(riskMultiFactorResultByClassificationStringifier)
                .setItemRenderer(new UnassignedGroupItemRenderer(moSet,
                        RiskMultiFactorResultType.INSTANCE.getAdditionalData(AttrResult.ID)))
                .setFloor(floorManager.getFloor())
                .setPrecision(precisionManager.getPrecision())
                .setColumnRenderer(RiskMultiFactorByClassificationTableType.CONTRIB_TE,
                        new NegatifRenderer(RiskMultiFactorResultType.CONTRIB_TE))
                .setColumnRenderer(RiskMultiFactorByClassificationTableType.RISK_STRUCTURE,
                        new NegatifRenderer(RiskMultiFactorResultType.RISK_STRUCTURE))
                .asFixedTree()
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .getTreeTabbedPaneBuilder()
                .addTab(createGraphPanel(hierarchyManager, riskMultiFactorResultByClassificationStringifier)

                        , ATRResource.getString("charts"), ATRResource.getString("view.charts"), IconsResource.getImageIcon("charts"))
                .addLeftActions(createOpenClassifAction())
                .addLeftActions(createOpenInstrAction())
                .addLeftActions(createOpenAuditAction())
                .get();

        final JMoTreeTable leftTable = treeTabbedPane.getLeftTable();
        JMoTreeTable rightTable = treeTabbedPane.getRightTable();
        // With more than 15 data columns, for example 16, both tables stop auto-resizing so the
        // right table can scroll horizontally, and column 0 of the left table gets a fixed size.
        // With 15 or fewer, both tables stretch every column to fit the width.
        if (rightTable.getColumnCount() > 15) {
            leftTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            TableUtils.fixSizeColumn(leftTable, 0, 1500);
            rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            leftTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            rightTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }

        // The floor controls come first in the right table toolbar, and the glue pushes the two
        // precision actions to its far end.
        JToolBar tableToolbar = treeTabbedPane.getRightTableToolbar();
        tableToolbar.add(new JLabel(ATRResource.getString("stringifier.floor")));

        tableToolbar.addSeparator();
        tableToolbar.add(floorManager.getFloorTextBox());
        tableToolbar.addSeparator();
        tableToolbar.add(floorManager.getApplyFloorAction()).setName("applyFloor");

        tableToolbar.add(Box.createGlue());
        tableToolbar.add(precisionManager.getMorePrecisionAction()).setName("morePrecision");
        tableToolbar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecision");

        // After each rebuild the left table selects the root result of the segment, looked up by
        // its key in moSet.
        treeTabbedPane.getLeftTable().select(
                RiskMultiFactorResultsByClassificationUtils.getRootResultMo(moSet, segmentId).getKey());

        add(treeTabbedPane, BorderLayout.CENTER);
    }

    /**
     * Takes the same hierarchy manager and stringifier as the tree, so the chart works on the same
     * grouping; the filter combo provider is built on that hierarchy too.
     */
    private RiskMultiFactorGraphPanel createGraphPanel(HierarchyManager hierarchyManager,
                                                       RiskMultiFactorResultByClassificationStringifier riskMultiFactorResultByClassificationStringifier) {
        return new RiskMultiFactorGraphPanel(selectionHandler, descriptionHandler, moSet, hierarchyManager,
                riskMultiFactorResultByClassificationStringifier,
                new ByClassifFilterComboModelProvider(hierarchyManager, descriptionHandler),
                moAccess.getLocale()
        );
    }

    /**
     * Classified results share getResultConstraint with the instrument query, so the instruments
     * loaded always match the result rows loaded.
     */
    private MoQuery getQueryForClassifiedResults(Integer portfId, Integer configId, Date calculDate) {
        return moAccess.startQuery(RiskMultiFactorResultType.INSTANCE, getResultConstraint(portfId, configId, calculDate)).selectAll();
    }

    /**
     * Selects result rows with no instrument for the portfolio, configuration and date, with a
     * fixed risk factor type id, whose specific segment id is set and is not -1, and whose
     * specific segment value id is set.
     */
    private MoQuery getQueryForSpecificSpreadNodes(Integer portfId, Integer configId, Date calculDate) {
        return moAccess.startQuery(RiskMultiFactorResultType.INSTANCE,
                Constraints.and(
                        Constraints.isNull(RiskMultiFactorResultType.INSTR_ID),
                        Constraints.equal(RiskMultiFactorResultType.PORTF_ID, portfId),
                        Constraints.equal(RiskMultiFactorResultType.PORTF_CONFIG_ID, configId),
                        Constraints.equal(RiskMultiFactorResultType.CALCUL_DATE, calculDate),

                        Constraints.equal(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID, 5),

                        Constraints.notEqual(RiskMultiFactorResultType.SPECIFIC_SEGMENT_ID, -1),
                        Constraints.isNotNull(RiskMultiFactorResultType.SPECIFIC_SEGMENT_ID),
                        Constraints.isNotNull(RiskMultiFactorResultType.SPECIFIC_SEGMENT_VALUE_ID)
                )).selectAll();
    }

    /**
     * Joins instruments to result rows by instrument id and applies the instrument-enabled
     * constraint. Only the listed columns are fetched, several of them links to the typology types
     * that getDistantFieldsToLoad preloads.
     */
    private MoQuery getQueryForInstruments(Integer portfId, Integer configId, Date calculDate) {
        return moAccess.startQuery(ATTRInstrumentType.INSTANCE,
                Constraints.and(
                        Constraints.equal(ATTRInstrumentType.ID, RiskMultiFactorResultType.INSTR_ID),
                        ATTRInstrumentType.getInstrumentEnabledConstraint(),
                        getResultConstraint(portfId, configId, calculDate)
                )
        )
                .select(ATTRInstrumentType.CODE)
                .select(ATTRInstrumentType.NAME)
                .select(ATTRInstrumentType.INSTR_TYPE_ID)
                .select(ATTRInstrumentType.INSTR_CATEGORY_TYPE_ID)
                .select(ATTRInstrumentType.CURRENCY_ID)
                .select(ATTRInstrumentType.RELEASE_NUMBER)
                .select(ATTRInstrumentType.COUNTRY_ID)
                .select(ATTRInstrumentType.QUOTE_TYPE_ID)
                .select(ATTRInstrumentType.MARKET_ID)
                .select(ATTRInstrumentType.THIRD_PARTY_ID)
                .select(ATTRInstrumentType.FIRST_EFFECT_DATE)
                .select(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID)
                .select(ATTRInstrumentType.EMBEDDED_OPTION_ID)
                ;
    }

    /**
     * Filters results by portfolio, configuration and calculation date, plus a fixed
     * RISK_FACTOR_ID value that both the result query and the instrument query depend on.
     */
    private Constraint getResultConstraint(Integer portfId, Integer configId, Date calculDate) {
        return Constraints.and(
                Constraints.equal(RiskMultiFactorResultType.PORTF_ID, portfId),
                Constraints.equal(RiskMultiFactorResultType.PORTF_CONFIG_ID, configId),
                Constraints.equal(RiskMultiFactorResultType.CALCUL_DATE, calculDate),

                Constraints.equal(RiskMultiFactorResultType.RISK_FACTOR_ID, -1000)
        );
    }

    /**
     * Picks rows with no instrument and one fixed pair of risk factor id and risk factor type id;
     * it is only added when specific spread is managed by segment or at total level.
     */
    private MoQuery getQueryForSystematicRoot(Integer portfId, Integer configId, Date calculDate) {
        return  moAccess.startQuery(RiskMultiFactorResultType.INSTANCE,
                Constraints.and(
                    Constraints.isNull(RiskMultiFactorResultType.INSTR_ID),
                    Constraints.equal(RiskMultiFactorResultType.PORTF_ID, portfId),
                    Constraints.equal(RiskMultiFactorResultType.PORTF_CONFIG_ID, configId),
                    Constraints.equal(RiskMultiFactorResultType.CALCUL_DATE, calculDate),
                    Constraints.equal(RiskMultiFactorResultType.RISK_FACTOR_ID, 0),
                    Constraints.equal(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID, -2)
                )).selectAll();
    }

    /**
     * Same shape as the systematic root query, with a different fixed pair of risk factor id and
     * type id.
     */
    private MoQuery getQueryForSpecificSpreadRoot(Integer portfId, Integer configId, Date calculDate) {
        return  moAccess.startQuery(RiskMultiFactorResultType.INSTANCE,
                Constraints.and(
                    Constraints.isNull(RiskMultiFactorResultType.INSTR_ID),
                    Constraints.equal(RiskMultiFactorResultType.PORTF_ID, portfId),
                    Constraints.equal(RiskMultiFactorResultType.PORTF_CONFIG_ID, configId),
                    Constraints.equal(RiskMultiFactorResultType.CALCUL_DATE, calculDate),
                    Constraints.equal(RiskMultiFactorResultType.RISK_FACTOR_ID, -6),
                    Constraints.equal(RiskMultiFactorResultType.RISK_FACTOR_TYPE_ID, 5)
                )).selectAll();
    }

    /**
     * Joins calc option values to the portfolio/benchmark link through CALC_SETTING_ID, filtered
     * by configuration and portfolio. It executes at once rather than in the batch, because
     * loadResultMos reads these values from moSet right afterwards.
     */
    private void loadCalcOptions(Integer portfId, Integer configId) {
        MoList calcOptionMos= moAccess.startQuery(CalcOptionValueType.INSTANCE,
                Constraints.and(
                        Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)
                )).selectAll().execute();

        // Replaces only the calc option values, so a portfolio without options leaves none behind
        // and both specific spread checks see an empty list.
        moSet.reset(new ObjectType[]{CalcOptionValueType.INSTANCE}, calcOptionMos);
    }

    /**
     * The classification frame receives the panel's current segment id and the user-defined group
     * of the last selected result, or a null group id when no result has been selected.
     */
    private MoOpenFrameAction createOpenClassifAction() {
        return new OpenClassificationGroupFrameAction(moAccess, new OpenClassificationGroupFrameAction.GroupProvider() {
            @Override
            public Integer getClassifId() {
                return segmentId;
            }

            @Override
            public Integer getUdGroupId() {
                ManagedObject resultMo = selectionHandler.getLastSelectedMo(RiskMultiFactorResultType.INSTANCE);
                if( resultMo == null ) {
                    return null;
                }
                return resultMo.get(RiskMultiFactorResultType.USER_DEFINED_GROUP_ID);
            }
        });
    }

    /**
     * Returns a fresh audit action on each rebuild; its right check is set in the constructor of
     * OpenAuditAction.
     */
    private  MoOpenFrameAction createOpenAuditAction() {
        return new OpenAuditAction();
    }

    /**
     * The supplier reads the instrument id from the last selected result at the moment of the
     * click, and returns null when nothing is selected.
     */
    private OpenInstrumentAction createOpenInstrAction() {
        OpenInstrumentAction openInstrAction = new OpenInstrumentAction(moAccess, () -> {
            ManagedObject resultMo = selectionHandler.getLastSelectedMo(RiskMultiFactorResultType.INSTANCE);
            if( resultMo == null ) {
                return null;
            }
            return resultMo.get(RiskMultiFactorResultType.INSTR_ID);
        });

        // Starts disabled so a new tree does not offer the action before a result carrying an
        // instrument id is selected.
        openInstrAction.setEnabled(false);
        // The selection listener is registered once and always updates the action of the latest
        // rebuild.
        boolean firstAction = currentOpenInstrAction == null;
        currentOpenInstrAction = openInstrAction;
        if (firstAction) {
            selectionHandler.addListener(RiskMultiFactorResultType.INSTANCE, (MoSingleSelectionListener) resultMo -> {
                currentOpenInstrAction.setEnabled(resultMo != null && resultMo.get(RiskMultiFactorResultType.INSTR_ID) != null);
            });
        }
        return openInstrAction;
    }

    /**
     * Opens the audit launcher frame for the selected result. It is only accessible to users with
     * the launch right for ex-ante multi-factor risk.
     */
    private class OpenAuditAction extends MoOpenFrameAction {
        private OpenAuditAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("audit.exante.multifactor.risk"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("RiskTreatmentFrame.risk.multiFactorExAnte.audit"));
            putValue(LONG_DESCRIPTION, ATRResource.getString("RiskTreatmentFrame.risk.multiFactorExAnte.audit"));
            changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                    .accessible(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR));
        }

        @Override
        public void actionPerformed() {
            // When nothing is selected, the first result in moSet supplies portfolio,
            // configuration and dates, and the instrument id stays null, so the audit is opened
            // without an instrument.
            Integer instrId = null;
            ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskMultiFactorResultType.INSTANCE);
            if (selectedResultMo == null) {
                selectedResultMo = moSet.getAll(RiskMultiFactorResultType.INSTANCE).getFirstOrNull();
            } else {
                instrId = selectedResultMo.get(RiskMultiFactorResultType.INSTR_ID);
            }
            // With no selection and no loaded results at all, the click does nothing.
            if (selectedResultMo == null) {
                return;
            }
            // Begin and calculation dates come from the chosen result row rather than from refresh
            // arguments, so the audit uses the dates stored with the result.
            Integer portfId = selectedResultMo.get(RiskMultiFactorResultType.PORTF_ID);
            Integer configId = selectedResultMo.get(RiskMultiFactorResultType.PORTF_CONFIG_ID);
            Date calculDate = selectedResultMo.get(RiskMultiFactorResultType.CALCUL_DATE);
            Date beginDate = selectedResultMo.get(RiskMultiFactorResultType.BEGIN_DATE);
            FrameManager.open(RiskExAnteMultiFactorAuditLauncherFrameType.frameMo(portfId, configId, instrId, calculDate, beginDate));
        }
    }
}
