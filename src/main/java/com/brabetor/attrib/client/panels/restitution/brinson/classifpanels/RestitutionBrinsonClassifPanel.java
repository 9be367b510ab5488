/*
 * Shows Brinson performance attribution results for one portfolio, calculation date, frequency and
 * classification segment, as a header, a floor (threshold) box and a set of tabs. One of two
 * constructors fixes the mode: live mode computes results through a third-currency conversion
 * operation, and simulation mode is handed ready-made results. Each constructor then calls
 * loadDataAndCreateLayout, which fills the shared moSet in loadData, adjusts the configuration
 * rows, finds the root result, builds the header and tabs, and finally drives the selection
 * handler. The composition and asset-breakdown views, the currency, graph, drill-down and top-X
 * panels all read the same moSet, selectionHandler and floor. Aggregation toggles, floor changes
 * and table-model changes rebuild or refresh those views in place.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.OpenBrinsonMultiPeriodFrameAction;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.tabpanels.RestitutionBrinsonCurrencyPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.tabpanels.RestitutionBrinsonDrillDownPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.tabpanels.RestitutionBrinsonGraphMainPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.topx.RestitutionTopXPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.utils.EquityResultNodeStringifier;
import com.brabetor.attrib.client.panels.restitution.brinson.utils.RestitutionBrinsonUtils;
import com.brabetor.attrib.client.panels.restitution.brinson.view.AssetBreakDownView;
import com.brabetor.attrib.client.panels.restitution.brinson.view.CompositionView;
import com.brabetor.attrib.client.panels.restitution.brinson.view.View;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.classif.OpenClassificationGroupFrameAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.eqafia.restitution.AbstractRestitutionPeriodPanel;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TreeTableModelBuilder;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.FunctionalTreeKeyManager;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.actions.CollapseAllMoAction;
import com.brabetor.gui.mo.jtree.actions.ExpandAllMoAction;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.eqafia.operations.equity.AggregationForSimulationOpeContext;
import com.brabetor.interfaces.eqafia.operations.equity.ThirdCurrencyConversionOpeContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrPerfEffectsAnnualisedType;
import com.brabetor.metamodel.results.AttrPerfEffectsType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.EQABrinsonResultData;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TInstrumentTypeLgType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSysInstrTypeLgType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;
import com.brabetor.metamodel.typology.TTransactionCategoryLgType;
import com.brabetor.metamodel.typology.TTransactionCategoryType;
import com.brabetor.metamodel.typology.TTransactionTypeLgType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPortfolioMethodologyType;
import com.brabetor.metamodel.typology.internaltypology.TInstrHedgedAssetStatusType;
import com.brabetor.metamodel.typology.internaltypology.TIsAggregatedType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleLgType;
import com.brabetor.metamodel.typology.internaltypology.TTransactionWeightingRuleType;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class RestitutionBrinsonClassifPanel extends AbstractJMoPanel {

    /**
     * Calculation option codes used to pick the matching CalcOptionValueType rows: when loading
     * live results, when building the border title (fund-in-fund), and in the nested benchmark
     * label (aggregated portfolio methodology).
     */
    private static final String BRINSON_INTERACTION_EFFECT = CalcOptionType.BRINSON_INTERACTION_EFFECT.getColumnName();
    private static final String BRINSON_METHOD = CalcOptionType.BRINSON_METHOD.getColumnName();
    private static final String FUND_IN_FUND_OPTION = CalcOptionType.BRINSON_FUND_IN_FUND.getColumnName();
    private static final String BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY = CalcOptionType.BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY.getColumnName();
    /**
     * portfId, calculDate, frequencyId and configId are the keys that loadData combines into
     * resultConstraint to select the result rows.
     */
    private final Integer portfId;
    private final Date calculDate;
    private final Integer frequencyId;
    private final Integer configId;
    private final AttributionParameters parameters;
    private final TableModelInstanceProvider modelInstanceProvider;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * One floor instance is shared by every tree table, the currency panel and the drill-down
     * panel, so a new value set in applyFloorValue reaches all of them without passing it again.
     */
    private final OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();
    private final GUINumericField floorTextBox = new GUINumericField();
    private final AttrResult attrResult;
    private final ObjectType resultObjectType;
    /**
     * True only through the simulation constructor; it selects the loading path in loadData, hides
     * the group and multi-period menu items and the mouse listener, and chooses the aggregation
     * route in applyAggregatedResults.
     */
    private final boolean simulation;
    /**
     * In simulation mode these three lists come from the caller; in live mode resultMos is filled
     * in loadData from the conversion operation's results, and the other two stay unset.
     */
    private List<ManagedObject> calcOptionValueMos;
    private MoList resultMos;
    private MoList annualisedResultMos;
    private MessageParamStringifier messageParamStringifier;
    private ManagedObject rootResultMo;
    private ManagedObject classifMo;
    /**
     * Holds every object the panel displays: results, reference data, segmentation, configuration
     * rows and calculation options. It is replaced wholesale by loadData, and its result rows are
     * swapped in place by the aggregation methods.
     */
    private MoSet moSet;
    private SegmentableResultHierarchy equityHierarchyFunctor;
    private HierarchyManager hierarchyManager;
    private ClassificationSorter sorter;
    private View compositionView;
    private View assetBreakdownView;
    private JPanel filterCombo;
    private JComboBox tagComboBox;
    /**
     * Starts as NULL_CONSTRAINT and is replaced in loadData before any panel is built; the top-X
     * panels receive whatever value it holds when they are constructed.
     */
    private Constraint resultConstraint = Constraint.NULL_CONSTRAINT;

    /**
     * Live-mode constructor: portfolio and configuration ids are passed explicitly, and the result
     * rows are fetched later in loadData by running the conversion operation.
     */
    public RestitutionBrinsonClassifPanel(Integer portfId,
        Integer configId,
        AttributionParameters parameters,
        Date calculDate,
        Integer frequencyId,
        TableModelInstanceProvider modelInstanceProvider,
        MoAccess moAccess) {
        this.simulation = false;
        this.portfId = portfId;
        this.calculDate = calculDate;
        this.frequencyId = frequencyId;
        this.configId = configId;
        this.parameters = parameters;
        this.modelInstanceProvider = modelInstanceProvider;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.resultObjectType = AttrPerfEffectsType.INSTANCE;
        this.attrResult = resultObjectType.getAdditionalData(AttrResult.ID);
        // Everything that depends on loaded data happens here, so the final fields above must all
        // be assigned first.
        loadDataAndCreateLayout(calculDate, frequencyId, parameters, moAccess);
    }

    /**
     * Simulation-mode constructor: results and calculation options are supplied by the caller, and
     * the portfolio and configuration ids are taken from the parameters.
     */
    public RestitutionBrinsonClassifPanel(AttributionParameters parameters,
        Date calculDate,
        Integer frequencyId,
        TableModelInstanceProvider modelInstanceProvider,
        MoAccess moAccess,
        MoSet resultsMoSet,
        List<ManagedObject> calcOptionValueMos) {

        this.simulation = true;
        // resultMos must be set before loadDataAndCreateLayout, because in simulation mode
        // loadData reads it directly instead of running the conversion operation.
        this.resultMos = resultsMoSet.getAll(AttrPerfEffectsType.INSTANCE);
        this.annualisedResultMos = resultsMoSet.getAll(AttrPerfEffectsAnnualisedType.INSTANCE);
        this.calcOptionValueMos = calcOptionValueMos;
        this.portfId = parameters.getPortfolioId();
        this.calculDate = calculDate;
        this.frequencyId = frequencyId;
        this.configId = parameters.getConfigId();
        this.parameters = parameters;
        this.modelInstanceProvider = modelInstanceProvider;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        this.resultObjectType = AttrPerfEffectsType.INSTANCE;
        this.attrResult = resultObjectType.getAdditionalData(AttrResult.ID);
        loadDataAndCreateLayout(calculDate, frequencyId, parameters, moAccess);
    }

    /**
     * The order matters: moSet must exist before the configuration rows are patched and the root
     * result is looked up, the layout must exist before the selection listener is added, and the
     * listener must be in place before the first select so that the views receive the root result.
     */
    private void loadDataAndCreateLayout(Date calculDate, Integer frequencyId, AttributionParameters parameters, MoAccess moAccess) {
        loadData();
        // Overwrites each portfolio/benchmark link row with the requested third currency, so that
        // anything reading the currency from these rows (for example the border title fallback)
        // sees the converted one.
        List<ManagedObject> configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
        for (ManagedObject configMo : configMos) {
            if (parameters.getThirdCurrencyId() != null) {
                moSet.update(configMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_ID, parameters.getThirdCurrencyId());
            }
            // With a third conversion the valuation point of the link rows is cleared, so the
            // currency is no longer shown against a specific valuation point.
            if (parameters.hasThirdConversion()) {
                moSet.update(configMo.getKey(), ATTRLinkAttrPtfBenchType.CURRENCY_VALUATION_POINT_ID, null);
            }
        }
        // Built only after loadData because it formats against the loaded moSet; during loadData
        // this field is still null.
        this.messageParamStringifier = ClientSideMessageParamStringifier.get(moSet, descriptionHandler, BrabetorObjectTypeProvider.get(), moAccess.getLocale());
        // The root result for this frequency, segment and date anchors the hierarchy, feeds both
        // views, and provides the begin and end dates for the border title.
        this.rootResultMo = RestitutionBrinsonUtils.getRootResultMoWithCalculDate(attrResult, moSet, frequencyId, parameters.getSegmentId(), calculDate);
        this.classifMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, parameters.getSegmentId()));
        createLayout();
        // Added after createLayout because the listener writes into compositionView and
        // assetBreakdownView, which createTabbedPanel creates.
        selectionHandler.addListener(resultObjectType, new ResultSelectionListener());
        selectionHandler.select(rootResultMo);
        // The classification row exists only if segmentation data for the segment id was loaded;
        // selecting it lets labels bound to UdSegmentType fields show its name.
        if (classifMo != null) {
            selectionHandler.select(classifMo);
        }
    }

    /**
     * The header sits in row 0 with no vertical weight, and the tabs take row 1 with full weight,
     * so only the tabs grow when the panel is resized.
     */
    protected void createLayout() {
        add(createHeaderPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(createTabbedPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * The hierarchy manager is built first because createViewPanel returns null without it, and
     * getHierarchyManager also sets equityHierarchyFunctor and sorter, which the graph and bucket
     * top-X tabs use.
     */
    private JTabbedPane createTabbedPanel() {
        hierarchyManager = getHierarchyManager();
        // The composition view filters its columns with SelectedTagFilter, which reads
        // tagComboBox; createFilterCombo creates that combo just below, before any view panel asks
        // the filter.
        compositionView = new CompositionView(moSet, rootResultMo, attrResult, new SelectedTagFilter());
        this.assetBreakdownView = new AssetBreakDownView(moSet, selectionHandler, moAccess, hierarchyManager, rootResultMo, attrResult, this, ColumnFilter.ALL);
        this.filterCombo = createFilterCombo();

        GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder
            .initHorizontal()
            .add(ATRResource.getString("brinson.restitution.composition"), createViewPanel(compositionView))
            .add(ATRResource.getString("brinson.restitution.asset.breakdown"), createViewPanel(assetBreakdownView));
        // The currency tab exists only for the Singer and Karnosky method, so the tab indexes
        // after it shift depending on the parameters.
        if (parameters.isSingerAndKarnosky()) {
            tabbedPanelBuilder.add(ATRResource.getString("columnName.Currency"), createCurrencyPanel());
        }
        tabbedPanelBuilder
            .add(ATRResource.getString("charts"), createGraphPanel())
            .add(ATRResource.getString("Restitution.bySector"), createDrillDownPanel())
            .add(ATRResource.getString("Restitution.topx.by.security"), createTopXPanelByInstrument())
            .add(ATRResource.getString("Restitution.topx.by.bucket"), createTopXPanelByBucket());
        JTabbedPane tabbedPanel = tabbedPanelBuilder.getPanel();
        tabbedPanel.setBorder(new TitledBorder(createBorderTitle()));
        tabbedPanel.setName("MAIN_TAB");
        return tabbedPanel;
    }

    private RestitutionBrinsonCurrencyPanel createCurrencyPanel() {
        // The currency and graph panels get the EQABrinsonResultData extra data of the result
        // type, not the AttrResult used elsewhere.
        EQABrinsonResultData equityAttrResult = resultObjectType.getAdditionalData(EQABrinsonResultData.ID);
        return new RestitutionBrinsonCurrencyPanel(moAccess, moSet, equityAttrResult, floor, parameters);
    }

    private RestitutionBrinsonDrillDownPanel createDrillDownPanel() {
        // The drill-down panel starts with the default table model for the composition view's
        // table type, whatever model the composition view currently shows.
        Integer defaultTableModelInstance = modelInstanceProvider.getDefaultTableModelInstance(compositionView.getTableModelType());
        return new RestitutionBrinsonDrillDownPanel(floor, attrResult, frequencyId, parameters, moSet, moAccess, defaultTableModelInstance, modelInstanceProvider, simulation);
    }

    private RestitutionTopXPanel createTopXPanelByInstrument() {
        // Each top-X tab starts its own builder from the same arguments; the bucket variant also
        // receives the segment hierarchy functor to group instruments into buckets.
        return RestitutionTopXPanel.init(moSet, portfId, descriptionHandler, resultConstraint, rootResultMo, attrResult, moAccess, hierarchyManager, simulation).getByInstrument();
    }

    private RestitutionTopXPanel createTopXPanelByBucket() {
        return RestitutionTopXPanel
            .init(moSet, portfId, descriptionHandler, resultConstraint, rootResultMo, attrResult, moAccess, hierarchyManager, simulation)
            .withEquityResultHierarchy(equityHierarchyFunctor)
            .getByBucket();
    }

    private JPanel createGraphPanel() {
        EQABrinsonResultData equityResultData = resultObjectType.getAdditionalData(EQABrinsonResultData.ID);
        return new RestitutionBrinsonGraphMainPanel(parameters.getSegmentId(), parameters.isInteractionEffectEnabled(), equityResultData, hierarchyManager, equityHierarchyFunctor, sorter,
            descriptionHandler, moSet);
    }

    /**
     * Builds a view's tree table and puts it into the view's container: it picks a model if none
     * is set, wires the renderer, stringifier, floor, column filter and Excel options, adds the
     * menu actions and toolbar, and hands the result to the view. It is also the rebuild step used
     * by redrawTable.
     */
    private JPanel createViewPanel(View view) {
        // Without a hierarchy manager no tree can be built, and the tab receives a null component.
        if (hierarchyManager == null) {
            return null;
        }
        // The model id is defaulted only the first time; after that it keeps whatever
        // ViewModelChangesListener stored, so a redraw reuses the user's choice.
        if (view.getModelId() == null) {
            Integer defaultTableModelInstance = modelInstanceProvider.getDefaultTableModelInstance(view.getTableModelType());
            view.setModelId(defaultTableModelInstance);
        }
        ColumnFilter columnFilter = view.getColumnFilter();
        HierarchyManager viewHierarchyManager = view.getHierarchyManager();
        RestitutionBrinsonClassifItemRenderer classifItemRenderer =
            new RestitutionBrinsonClassifItemRenderer(attrResult, parameters.getSegmentId(), moSet, view.getHierarchyBasedFunctor(), false);
        EquityResultNodeStringifier moStringifier = new EquityResultNodeStringifier(attrResult, descriptionHandler, view.getHierarchyBasedFunctor());
        TreeTableModelBuilder builder = TableModelBuilderFactory
            .initTree(view.getTableModelType(), modelInstanceProvider, view.getModelId(), view.getComponentMoSet(), viewHierarchyManager, selectionHandler,
                new ViewModelChangesListener(view), moAccess)
            .setExpandPopupMenu()
            .setFloor(floor)
            .setColumnFiltering(columnFilter)
            .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
            .asFixedTree()
            .overrideFirstColumnName(descriptionHandler.getName(attrResult.getUserDefinedGroupField()))
            .setNodeNameField(moStringifier)
            .setItemRenderer(classifItemRenderer);
        // addActions returns the multi-period action so that, in live mode only, it can also react
        // to mouse events on the right-hand table.
        OpenBrinsonMultiPeriodFrameAction openBrinsonMultiPeriodFrameAction = addActions(view, builder, simulation);
        JTreeTableScrollPane moTreeTable = builder.getJMoTreeTable();
        if (!simulation) {
            moTreeTable.getRightTable().addMouseListener(openBrinsonMultiPeriodFrameAction.createMouseListener());
        }
        // The third-conversion flag is passed on so the view can adapt its display when results
        // were converted into another currency.
        view.setTreeTable(moTreeTable, createTreeToolbar(columnFilter, moTreeTable, viewHierarchyManager, moStringifier), parameters.hasThirdConversion());
        return view.getContainer();
    }

    /**
     * Fixes the tree column width at 220, then adds collapse, expand and search actions; the
     * search matches nodes through the same stringifier used for node names.
     */
    private JToolBar createTreeToolbar(ColumnFilter columnFilter, JTreeTableScrollPane moTreeTable, HierarchyManager viewHierarchyManager, MoStringifier stringifier) {
        TableUtils.resizeColumn(moTreeTable.getLeftTable(), 0, 220);
        JMoTree tree = moTreeTable.getLeftTable().getTree();
        JToolBar treeToolBar = new JToolBar();
        treeToolBar.setName("treeToolBar");
        treeToolBar.add(new CollapseAllMoAction(tree));
        treeToolBar.add(new ExpandAllMoAction(tree));
        treeToolBar.addSeparator();
        SearchMoAction searchMoAction =
            new SearchMoAction(new SearchMoAction.Context(tree, viewHierarchyManager, moSet, descriptionHandler), attrResult.getObjectType(), this);
        searchMoAction.setNodeStringifiers(new MoStringifier[]{stringifier});
        treeToolBar.add(searchMoAction);
        // Only a view whose column filter is not ColumnFilter.ALL gets the tag combo; here that is
        // the composition view, since the asset-breakdown view is created with ALL, so the single
        // filterCombo component sits in just one toolbar.
        if (!ColumnFilter.ALL.equals(columnFilter)) {
            treeToolBar.addSeparator();
            JPanel filterComboPanel = GUIGridPanelBuilder.init().add(filterCombo).getPanel();
            treeToolBar.add(filterComboPanel);
            JComponentUtils.resizeComponent(filterComboPanel, filterCombo.getPreferredSize());
        }
        return treeToolBar;
    }

    /**
     * Adds the context-menu actions of a tree table. The instrument action is always added, the
     * classification-group and multi-period actions only in live mode, and the child-portfolio
     * action only when the result type has such a field.
     */
    private OpenBrinsonMultiPeriodFrameAction addActions(View view, TreeTableModelBuilder builder, boolean simulation) {
        OpenInstrumentAction openInstrumentAction = new OpenInstrumentAction(moAccess, new RestitutionBrinsonInstrumentPropertiesProvider(attrResult, selectionHandler));
        builder.addMenuItem(openInstrumentAction);
        OpenClassificationGroupFrameAction openGroupAction =
            new OpenClassificationGroupFrameAction(moAccess, new OpenClassificationGroupFrameAction.GroupProvider() {

                // Returns null when nothing is selected or the result type has no user-defined
                // segment field; otherwise it returns the segment id stored on the last selected
                // result.
                public Integer getClassifId() {
                    ManagedObject selectedMo = selectionHandler.getLastSelectedMo(resultObjectType);
                    if (selectedMo == null) {
                        return null;
                    } else if (attrResult.getUdSegmentField() != null) {
                        return selectedMo.get(attrResult.getUdSegmentField());
                    }
                    return null;
                }

                // Reads the group id of the last selected result, or returns null when no result
                // is selected.
                public Integer getUdGroupId() {
                    ManagedObject selectedMo = selectionHandler.getLastSelectedMo(resultObjectType);
                    if (selectedMo == null) {
                        return null;
                    }
                    return selectedMo.get(attrResult.getUserDefinedGroupField());
                }
            });
        if (!simulation) {
            builder.addMenuItem(openGroupAction);
        }
        OpenBrinsonMultiPeriodFrameAction openBrinsonMultiPeriodFrameAction = new OpenBrinsonMultiPeriodFrameAction(resultObjectType, parameters, selectionHandler);
        if (!simulation) {
            builder.addMenuItem(openBrinsonMultiPeriodFrameAction);
        }
        // The display name is overridden only when the repository returned an action, but the item
        // is added either way.
        if (attrResult.getChildPortfolioField() != null) {
            MoOpenFrameAction openFrameAction = OpenFrameActionCreatorRepository.getOpenFrameAction(attrResult.getChildPortfolioField(), selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
            if (openFrameAction != null) {
                openFrameAction.putValue(Action.NAME, ATRResource.getStringWithEllipse("viewChildPortfolio"));
            }
            builder.addMenuItem(openFrameAction);
        }
        // The instrument action starts disabled and is handed to the view, which owns it from then
        // on.
        openInstrumentAction.setEnabled(false);
        view.setOpenInstrumentAction(openInstrumentAction);
        return openBrinsonMultiPeriodFrameAction;
    }

    /**
     * The combo's first entry is a filter with a null tag, labelled Show all, followed by one
     * entry for each tag of the composition table model. Any selection change rebuilds the
     * composition view and keeps its tree expansion state.
     */
    private JPanel createFilterCombo() {
        ObjectType tableModelType = compositionView.getTableModelType();
        Tag[] tags = TableModels.getTags(tableModelType);
        DefaultComboBoxModel tagsModel = new DefaultComboBoxModel();
        tagsModel.addElement(new FieldCategoryFilter(null));
        for (Tag tag : tags) {
            tagsModel.addElement(new FieldCategoryFilter(tag));
        }
        this.tagComboBox = new JComboBox(tagsModel);
        tagComboBox.addActionListener(e -> redrawTable(compositionView, true));
        tagComboBox.setName("tagCombo");
        return GUIGridPanelBuilder.init().add(tagComboBox).getFilledPanel();
    }

    /**
     * Declares the segment-based parent/child rule for results, sorts them by group and then
     * instrument, and roots the hierarchy at rootResultMo. The functor and sorter are also kept in
     * fields for the graph and top-X panels.
     */
    private HierarchyManager getHierarchyManager() {
        HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(moSet);
        this.equityHierarchyFunctor = new SegmentableResultHierarchy(attrResult);
        this.sorter = new ClassificationSorter(attrResult.getUserDefinedGroupField(), attrResult.getInstrumentField(), moSet);
        return builder.declare(resultObjectType, equityHierarchyFunctor).registerSorter(resultObjectType, sorter).get(rootResultMo);
    }

    /**
     * Fills moSet in three stages: it obtains the result rows, then adds the shared reference
     * data, segmentation and configuration rows, and finally adds mode-specific lookups. Live mode
     * joins those lookups to the results through resultConstraint, while simulation mode uses the
     * id sets found in the supplied results.
     */
    @Override
    protected void loadData() {
        // For example, portfolio 12, a date, configuration 3 and frequency 2 give one AND over
        // these four result fields; the configuration term becomes NULL_CONSTRAINT when the result
        // type has no configuration field.
        resultConstraint = Constraints
            .and(Constraints.equal(attrResult.getPortfolioField(), portfId), Constraints.equal(attrResult.getCalculDateField(), calculDate), getConfigConstraints(),
                Constraints.equal(attrResult.getFrequencyField(), frequencyId));
        if (!simulation) {
            // The live results come from a server operation that converts them to the third
            // currency and aggregates securities according to shouldAggregateSecurities; its
            // output replaces resultMos.
            ThirdCurrencyConversionOpeContext currencyConversionOpeContext =
                ThirdCurrencyConversionOpeContext.init(parameters.getThirdCurrencyId(), resultObjectType, shouldAggregateSecurities(parameters), parameters.isGeometric(),
                    parameters.isOfficialNumberEnabled())
                    .addConstraint(resultConstraint)
                    .withOperationErrorFunctor(new GuiOperationErrorFunctor(RestitutionBrinsonClassifPanel.this, messageParamStringifier))
                    .get();
            moAccess.runOperation(currencyConversionOpeContext);
            this.resultMos = new MoList(currencyConversionOpeContext.getResults());
        }
        // With no results the panel gets an empty moSet and skips every other query, so nothing
        // but the locale is set for the rest of the build.
        if (resultMos.isEmpty()) {
            this.moSet = MoSetBuilder.init(moAccess.getLocale()).getMoSet();
            return;
        }
        // Currencies with valuation points are loaded before the cached typologies are read,
        // because the cache request below includes valuation points alongside currencies.
        moAccess.loadCurrenciesWithValuationPoint();
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale())
            .addAll(resultMos)
            .addAll(moAccess.getFromCache(TFrequencyType.INSTANCE,
                TFrequencyLgType.INSTANCE,
                TPortfConfigType.INSTANCE,
                TPortfConfigLgType.INSTANCE,
                TCurrencyLgType.INSTANCE,
                TCurrencyType.INSTANCE,
                TTransactionTypeType.INSTANCE,
                TTransactionTypeLgType.INSTANCE,
                TTransactionCategoryType.INSTANCE,
                TTransactionCategoryLgType.INSTANCE,
                TSysInstrTypeType.INSTANCE,
                TSysInstrTypeLgType.INSTANCE,
                TInstrumentTypeType.INSTANCE,
                TInstrumentTypeLgType.INSTANCE,
                TechUserType.INSTANCE,
                TExternalCodeTypeType.INSTANCE,
                TExternalCodeTypeLgType.INSTANCE,
                TSysInstrTypeType.INSTANCE,
                TSysInstrTypeLgType.INSTANCE,
                TValuationPointType.INSTANCE))
            .addAll(TTransactionWeightingRuleType.INSTANCE.getInitialMos())
            .addAll(TTransactionWeightingRuleLgType.INSTANCE.getInitialMos())
            .addAll(TXtremCaseType.INSTANCE.getInitialMos())
            .addAll(TInstrHedgedAssetStatusType.INSTANCE.getInitialMos())
            .addAll(TIsAggregatedType.INSTANCE.getInitialMos())
            .addAll(loadSegmentationData(parameters.getSegmentId()))
            .addAll(moAccess.runQueries(
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
                    Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                        configId == null ? Constraint.NULL_CONSTRAINT : Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId)))
                    .selectAll(),
                ExternalCodesRequest.getFavoriteExternalCodesParamQuery(moAccess),
                moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId))
                    .select(PortfolioType.NAME)
                    .select(PortfolioType.PORTFOLIO_TYPE)
                    .select(PortfolioType.APPROVAL_TO_DATE)));
        // In live mode each lookup query carries resultConstraint and compares a reference key to
        // a result field, so only benchmarks, instruments, child portfolios, annualised rows and
        // calculation options tied to the selected results are fetched.
        if (!simulation) {
            this.moSet = moSetBuilder.addAll(moAccess.runQueries(
                moAccess
                    .startQuery(BenchmarkType.INSTANCE, Constraints.and(
                        Constraints.equal(BenchmarkType.BENCH_ID, attrResult.getBenchmarkField()), Constraints.isNotNull(attrResult.getBenchmarkField()), resultConstraint))
                    .select(BenchmarkType.BENCH_NAME),
                moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.and(
                    Constraints.equal(ATTRInstrRefType.ID, attrResult.getInstrumentField()), Constraints.isNotNull(attrResult.getInstrumentField()), resultConstraint))
                    .select(ATTRInstrRefType.NAME)
                    .select(ATTRInstrRefType.CODE)
                    .select(ATTRInstrRefType.EXTERNAL_CODE_1)
                    .select(ATTRInstrRefType.EXTERNAL_CODE_2)
                    .select(ATTRInstrRefType.EXTERNAL_CODE_3),
                moAccess.startQuery(ATTRInstrumentType.INSTANCE, Constraints.and(
                    Constraints.equal(ATTRInstrumentType.ID, attrResult.getInstrumentField()), ATTRInstrumentType.getInstrumentEnabledConstraint(),
                    Constraints.isNotNull(attrResult.getInstrumentField()), resultConstraint))
                    .select(ATTRInstrumentType.CURRENCY_ID)
                    .select(ATTRInstrumentType.INSTR_TYPE_ID),
                getChildPortfolioQuery(resultConstraint),
                getAnnualisedResultQuery(),
                moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
                    Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
                    Constraints.or(
                        Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, BRINSON_INTERACTION_EFFECT),
                        Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, BRINSON_METHOD),
                        Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, FUND_IN_FUND_OPTION),
                        Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY)),
                    Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, attrResult.getPortfolioField()), resultConstraint))
                    .selectAll()))
                .getMoSet();
        } else {
            // In simulation mode the results already exist locally, so the lookups use the
            // distinct benchmark, instrument and child portfolio ids collected from them with IN
            // constraints.
            Set<Integer> benchIds = resultMos.getUniqueValues(AttrPerfEffectsType.BENCH_ID);
            Set<Integer> instrIds = resultMos.getUniqueValues(AttrPerfEffectsType.INSTRUMENT_ID);
            Set<Integer> childPortfIds = resultMos.getUniqueValues(AttrPerfEffectsType.CHILD_PORTF_ID);
            List<ManagedObject> mos = moAccess.runQueries(
                moAccess
                    .startQuery(BenchmarkType.INSTANCE, Constraints.in(BenchmarkType.BENCH_ID, benchIds))
                    .select(BenchmarkType.BENCH_NAME),
                moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.in(ATTRInstrRefType.ID, instrIds))
                    .select(ATTRInstrRefType.NAME)
                    .select(ATTRInstrRefType.CODE)
                    .select(ATTRInstrRefType.EXTERNAL_CODE_1)
                    .select(ATTRInstrRefType.EXTERNAL_CODE_2)
                    .select(ATTRInstrRefType.EXTERNAL_CODE_3),
                moAccess.startQuery(PortfolioType.INSTANCE, Constraints.in(PortfolioType.ID, childPortfIds))
                    .select(PortfolioType.NAME));

            this.moSet = moSetBuilder.addAll(mos)
                .addAll(annualisedResultMos)
                .addAll(getInstrumentMos(instrIds))
                .addAll(calcOptionValueMos)
                .getMoSet();
            // Simulation results are aggregated here, once moSet exists, because
            // aggregateSecuritiesForSimulation writes its output into moSet.
            aggregateSecuritiesForSimulation(shouldAggregateSecurities(parameters));
        }
    }

    /**
     * Securities are aggregated only in mixed mode without annualisation; for example, mixed mode
     * with annualised results gives false. This matches the initial state of the aggregation check
     * box.
     */
    private boolean shouldAggregateSecurities(AttributionParameters parameters) {
        return !parameters.annualiseResults() && parameters.isMixedMode();
    }

    /**
     * Fetches the currency and instrument type of the given instruments, keeping only instruments
     * that pass the enabled constraint.
     */
    private MoList getInstrumentMos(Set<Integer> instrIds) {
        return moAccess
            .startQuery(ATTRInstrumentType.INSTANCE,
                Constraints.and(Constraints.in(ATTRInstrumentType.ID, instrIds), ATTRInstrumentType.getInstrumentEnabledConstraint()))
            .select(ATTRInstrumentType.CURRENCY_ID)
            .select(ATTRInstrumentType.INSTR_TYPE_ID)
            .execute();
    }

    /**
     * The annualised rows are matched to the plain results through their shared id and are
     * filtered by the same result constraint.
     */
    private MoQuery getAnnualisedResultQuery() {
        return moAccess.startQuery(AttrPerfEffectsAnnualisedType.INSTANCE, Constraints.and(Constraints.equal(AttrPerfEffectsAnnualisedType.ID, attrResult.getId()), resultConstraint)).selectAll();
    }

    /**
     * Result types without a child portfolio field yield MoQuery.NULL, so that no child portfolio
     * names are requested in the batch.
     */
    private MoQuery getChildPortfolioQuery(Constraint resultConstraint) {
        if (attrResult.getChildPortfolioField() == null) {
            return MoQuery.NULL;
        }
        return moAccess.startQuery(PortfolioType.INSTANCE, Constraints.and(Constraints.equal(PortfolioType.ID, attrResult.getChildPortfolioField()), resultConstraint))
            .select(PortfolioType.NAME);
    }

    /**
     * Returns NULL_CONSTRAINT when the result type has no configuration field, so the
     * configuration id is then ignored.
     */
    private Constraint getConfigConstraints() {
        if (attrResult.getConfigurationField() == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        return Constraints.equal(attrResult.getConfigurationField(), configId);
    }

    /**
     * Loads the segment, its label in the user's language, its groups, their labels and its group
     * hierarchy. The last three queries stay within the segment by joining on UdGroupType.
     */
    private List<ManagedObject> loadSegmentationData(Integer segmentId) {
        return moAccess.runQueries(
            moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId)).selectAll(),
            moAccess
                .startQuery(UdSegmentLgType.INSTANCE, Constraints
                    .and(Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()), Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId)))
                .selectAll(),
            moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(),
            moAccess
                .startQuery(UdGroupLgType.INSTANCE,
                    Constraints
                        .and(Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID), Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
                            Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())))
                .selectAll(),
            moAccess
                .startQuery(UdHierarchyType.INSTANCE, Constraints.and(Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
                    Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)))
                .selectAll());
    }

    /**
     * The panel is read-only: it never reports changes, and commit does nothing and returns false.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    /**
     * The header labels are bound to a local selection handler, which is given the root result and
     * the classification only after every label has been created. The shared handler, by contrast,
     * receives only the portfolio row, via selectPortfolio.
     */
    private JPanel createHeaderPanel() {
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, false);
        JMoLabel portfolioLabel = editorFactory.getJMoLabel(attrResult.getPortfolioField());
        selectPortfolio();
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init().add(descriptionHandler.getName(attrResult.getPortfolioField()), portfolioLabel);
        JMoLabel configurationLabel = addConfigurationLabel(editorFactory, guiGridPanelBuilder);
        // addConfigurationLabel ends its own row, so the row is started here only when no
        // configuration label was added, keeping the benchmark label on a second row in both
        // cases.
        if (configurationLabel == null) {
            guiGridPanelBuilder.newRow();
        }
        JTextField benchmarkLabel = createBenchmarkLabel(editorFactory, guiGridPanelBuilder);
        JMoLabel classificationLabel = addAndGetClassifLabel(editorFactory, guiGridPanelBuilder);
        localSelectionHandler.select(rootResultMo);
        if (classifMo != null) {
            localSelectionHandler.select(classifMo);
        }
        JPanel entityPanel = guiGridPanelBuilder.getFilledPanel();
        // Minimum and preferred widths are pinned after getFilledPanel, on the components already
        // placed in the grid.
        if (classificationLabel != null) {
            setMinimumPrefferedSize(classificationLabel, 180);
        }
        setMinimumPrefferedSize(benchmarkLabel, 215);
        if (configurationLabel != null) {
            setMinimumPrefferedSize(configurationLabel, 180);
        }
        entityPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("infoType")));
        entityPanel.setName("informationPanel");

        JPanel headerPanel = new JPanel(new GridBagLayout());
        // The information panel and the floor panel keep their natural width, and the glue in
        // column 2 absorbs all extra horizontal space.
        headerPanel.add(entityPanel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 5, 5), 0, 0));
        headerPanel.add(createRefreshPanel(), new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 5, 5), 0, 0));
        headerPanel.add(Box.createGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        headerPanel.setName("headerPanel");

        JComponentUtils.resizeComponent(portfolioLabel, new Dimension(350, 20));
        JComponentUtils.resizeComponent(benchmarkLabel, new Dimension(350, 20));
        return headerPanel;
    }

    /**
     * With a simulation portfolio name, the benchmark slot becomes a read-only grey text field
     * showing that name, labelled with the benchmark field name plus a portfolio suffix. Otherwise
     * it is a label whose text comes from NestedBenchmarkMoStringifier.
     */
    private JTextField createBenchmarkLabel(JMoEditorFactory editorFactory, GUIGridPanelBuilder guiGridPanelBuilder) {
        String benchFieldName = descriptionHandler.getName(attrResult.getBenchmarkField());
        JComponent component;
        if (parameters.getPortfolioNameForSimulation() != null) {
            component = new JTextField();
            ((JTextField) component).setText(parameters.getPortfolioNameForSimulation());
            ((JTextField) component).setEditable(false);
            ((JTextField) component).setBackground(Color.LIGHT_GRAY);
            guiGridPanelBuilder.add(benchFieldName + " (" + ATRResource.getString("SimulationPanel.Label.Portfolio") + ")", component);
        } else {
            MoStringifier benchmarkStringifier = descriptionHandler.getStringifier(attrResult.getBenchmarkField());
            component = editorFactory.getJMoLabel(attrResult.getBenchmarkField(), new NestedBenchmarkMoStringifier(benchmarkStringifier));
            guiGridPanelBuilder.add(benchFieldName, component);
        }
        component.setName("benchmarkName");
        return (JTextField) component;
    }

    /**
     * Selects the portfolio row on the shared selection handler, so that components bound to
     * portfolio fields through that handler can show it.
     */
    private void selectPortfolio() {
        ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
        selectionHandler.select(portfMo);
    }

    /**
     * Pressing Enter in the floor box and clicking the refresh button both go through
     * applyFloorValue. The aggregation check box row is added only in mixed mode, spanning three
     * columns.
     */
    private JPanel createRefreshPanel() {
        floorTextBox.setName("floorTextBox");
        floorTextBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    applyFloorValue();
                }
            }
        });
        floorTextBox.setPreferredSize(new Dimension(80, 20));
        floorTextBox.setMinimumSize(new Dimension(80, 20));
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
            .add(floorTextBox, 2)
            .add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 0, 5, 5))
            .add(createRefreshButton());
        if (parameters.isMixedMode()) {
            builder.newRow().add(createAggregatePanel(), 3);
        }
        JPanel floorPanel = builder.getFilledPanel();
        floorPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("stringifier.floor")));
        floorPanel.setName("thresholdPanel");
        return floorPanel;
    }

    /**
     * With annualised results the box is disabled and cleared, because aggregation is then not
     * applied. Otherwise it starts checked, which matches the aggregation applied on first load.
     */
    private JPanel createAggregatePanel() {
        JCheckBox aggregateSecuritiesCheckBox = new JCheckBox();
        if (parameters.annualiseResults()) {
            aggregateSecuritiesCheckBox.setToolTipText(ATRResource.getString("incompatible.with.annualise.results"));
            aggregateSecuritiesCheckBox.setEnabled(false);
            aggregateSecuritiesCheckBox.setSelected(false);
        } else {
            aggregateSecuritiesCheckBox.setSelected(true);
        }
        // Every state change re-runs aggregation, with true when checked and false when unchecked.
        aggregateSecuritiesCheckBox.addItemListener(e -> {
            boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
            applyAggregatedResults(isSelected);
        });
        aggregateSecuritiesCheckBox.setName("aggregateChckBox");
        return GUIGridPanelBuilder.init().add(aggregateSecuritiesCheckBox, new Insets(5, 5, 5, 0)).add(new JLabel(ATRResource.getString("security.aggregation")), new Insets(5, 5, 5, 5)).getFilledPanel();
    }

    /**
     * Returns null, and adds nothing to the grid, when the result type has no configuration field.
     */
    private JMoLabel addConfigurationLabel(JMoEditorFactory editorFactory, GUIGridPanelBuilder guiGridPanelBuilder) {
        if (attrResult.getConfigurationField() == null) {
            return null;
        }
        JMoLabel configurationLabel = editorFactory.getJMoLabel(attrResult.getConfigurationField());
        guiGridPanelBuilder.add(descriptionHandler.getName(attrResult.getConfigurationField()), configurationLabel).newRow();
        return configurationLabel;
    }

    /**
     * The label shows the external name of the classification segment, taken from the
     * classification row selected on the local handler.
     */
    private JMoLabel addAndGetClassifLabel(JMoEditorFactory editorFactory, GUIGridPanelBuilder guiGridPanelBuilder) {
        JMoLabel classificationLabel = editorFactory.getJMoLabel(UdSegmentType.EXT_NAME);
        guiGridPanelBuilder.add(descriptionHandler.getName(UdSegmentType.EXT_NAME), classificationLabel);
        return classificationLabel;
    }

    /**
     * Fixes both the minimum and the preferred size at the given width and a height of 20 pixels.
     */
    private void setMinimumPrefferedSize(JComponent component, int size) {
        Dimension fixedDimension = new Dimension(size, 20);
        component.setMinimumSize(fixedDimension);
        component.setPreferredSize(fixedDimension);
    }

    private JButton createRefreshButton() {
        JButton floorRefreshButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
        floorRefreshButton.setName("Refresh");
        floorRefreshButton.addActionListener(e -> applyFloorValue());
        return floorRefreshButton;
    }

    /**
     * Reads the floor box, stores it in the shared floor and then makes every view re-render with
     * it.
     */
    private void applyFloorValue() {
        floorTextBox.validateInput();
        double doubleValue = floorTextBox.getValue();
        // the entered floor is in basis points
        floor.setValue(doubleValue, 0.0001);
        // Re-selecting the current result with forceSelect fires the listeners even though the
        // selection is unchanged, so the views refresh with the new floor.
        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(resultObjectType);
        selectionHandler.forceSelect(selectedMo);
        updateUI();
        revalidate();
        repaint();
    }

    /**
     * Recomputes the result rows with or without security aggregation, swaps only the result
     * type's objects in moSet, and rebuilds both views from scratch without restoring their
     * expansion state.
     */
    private void applyAggregatedResults(boolean aggregateResult) {
        if (simulation) {
            aggregateSecuritiesForSimulation(aggregateResult);
        } else {
            // Live mode runs the same conversion operation as loadData with the same constraint;
            // only the aggregation flag differs.
            ThirdCurrencyConversionOpeContext context =
                ThirdCurrencyConversionOpeContext.init(parameters.getThirdCurrencyId(), resultObjectType, aggregateResult, parameters.isGeometric(), parameters.isOfficialNumberEnabled())
                    .addConstraint(resultConstraint)
                    .withOperationErrorFunctor(new GuiOperationErrorFunctor(this, messageParamStringifier))
                    .get();
            moAccess.runOperation(context);
            moSet.reset(new ObjectType[]{resultObjectType}, context.getResults());
        }
        redrawTable(compositionView, false);
        redrawTable(assetBreakdownView, false);
    }

    /**
     * Always starts from the caller's original resultMos rather than from what is currently in
     * moSet, so switching aggregation on and off repeatedly does not compound.
     */
    private void aggregateSecuritiesForSimulation(boolean aggregateResult) {
        AggregationForSimulationOpeContext context =
            AggregationForSimulationOpeContext.init(resultMos, resultObjectType, aggregateResult, parameters.isGeometric(), parameters.isOfficialNumberEnabled())
                .withOperationErrorFunctor(new GuiOperationErrorFunctor(this, messageParamStringifier))
                .get();
        moAccess.runOperation(context);
        moSet.reset(new ObjectType[]{resultObjectType}, context.getResults());
    }

    /**
     * Builds the tab border title as the from/to period, then a currency code, then a fund-in-fund
     * marker, for example "from A to B - EUR ( fif )". Without link rows, only the period is
     * shown.
     */
    private String createBorderTitle() {
        String title = Message.info("msg.restitution.fromTo")
            .set("FROM", rootResultMo.get(attrResult.getBeginDateField()))
            .set("TO", rootResultMo.get(attrResult.getEndDateField()))
            .format(messageParamStringifier);
        List configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
        if (configMos.isEmpty()) {
            return title;
        }
        // A third currency takes priority. If the parameters also give a simulation currency with
        // a valuation point, that currency is shown instead, with its valuation point.
        Integer currencyId = parameters != null ? parameters.getThirdCurrencyId() : null;
        String currencyIsoCode;
        if (currencyId != null) {
            boolean showDefaultValuationPoint = false;
            Integer currencyWithValuationPointForEquitySimu = parameters.getCurrencyWithValuationPointForEquitySimu();
            if (currencyWithValuationPointForEquitySimu != null) {
                currencyId = currencyWithValuationPointForEquitySimu;
                showDefaultValuationPoint = true;
            }
            ManagedObject currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
            currencyIsoCode = new CurrencyStringifier(showDefaultValuationPoint).toString(currencyMo, moSet);
        } else {
            // Without a third currency, the code comes from the first link row, which
            // loadDataAndCreateLayout may already have patched.
            currencyIsoCode = AbstractRestitutionPeriodPanel.getCurrencyIsoCode((ManagedObject) configMos.get(0), moSet);
        }
        if (currencyIsoCode != null) {
            title = title + " - " + currencyIsoCode;
        }
        // Only the first link row's calculation setting is consulted for the fund-in-fund option.
        Integer settingId = ((ManagedObject) configMos.get(0)).get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
        List<ManagedObject> fifCalcOptionMos = moSet.getAll(CalcOptionValueType.INSTANCE,
            new AndFilter(new MoFilter[]{new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId),
                new MoFieldFilter(CalcOptionValueType.CALC_OPTION_CODE, FUND_IN_FUND_OPTION)}));

        if (!fifCalcOptionMos.isEmpty()) {
            ManagedObject fifCalcOptionMo = fifCalcOptionMos.get(0);
            String isFundInFundEnable = fifCalcOptionMo.get(CalcOptionValueType.VALUE);
            // The option value is a string; the marker is appended only when BooleanUtils reads it
            // as TRUE, so a missing or unparsable value adds nothing.
            if (Boolean.TRUE.equals(BooleanUtils.getBooleanValue(isFundInFundEnable))) {
                title = title + " ( " + ATRResource.getString("fif.enable") + " )";
            }
        }
        return title;
    }

    /**
     * Rebuilds a view's tree table in place. With keepState, the expansion state is captured first
     * through functional keys built from the result rows and is reapplied to the new tree, so
     * nodes stay open even though the tree objects are new.
     */
    private void redrawTable(View view, boolean keepState) {
        // Guards against calls made before loadData has created moSet.
        if (moSet == null) {
            return;
        }
        JMoTreeState currentState = null;
        if (keepState && view.getTreeTable() != null) {
            currentState = view.getTreeTable().getRightTable().getTree().getCurrentState(new FunctionalTreeKeyManager(() -> view.getTreeTable().getRightTable().getTree(), moSet,
                new EquityResultFunctionalKeyBuilder(attrResult)));
        }
        view.getContainer().removeAll();
        // createViewPanel stores the new tree table in the view, which is why the state is
        // reapplied through view.getTreeTable() afterwards.
        createViewPanel(view);
        if (currentState != null) {
            currentState.apply(view.getTreeTable().getRightTable().getTree());
        }
        revalidate();
    }

    /**
     * One entry in the tag combo: toString supplies the shown text, and accept keeps the columns
     * that carry the tag. The null tag is labelled Show all and is passed to the tag matcher as
     * is.
     */
    private static class FieldCategoryFilter implements ColumnFilter {

        private final Tag tag;

        private FieldCategoryFilter(Tag tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            if (tag == null) {
                return ATRResource.getString("ShowAll");
            }
            return ATRResource.getString(tag.getKey());
        }

        @Override
        public boolean accept(Field tableColumnField) {
            return TableModels.isMatchingTag(tableColumnField, tag);
        }
    }

    /**
     * Connects a tree table's model selector to its view: it reports the view's current model and,
     * when another is picked, stores it and rebuilds the table, keeping its expansion state.
     */
    private class ViewModelChangesListener implements TableModelChangesListener {
        private final View view;

        private ViewModelChangesListener(View view) {
            this.view = view;
        }

        @Override
        public Integer getCurrentModelId() {
            return view.getModelId();
        }

        public void newModelSelected(ObjectType tableType, Integer modelId) {
            view.setModelId(modelId);
            redrawTable(view, true);
        }
    }

    /**
     * Pushes each newly selected result into both views and empties the transaction objects in
     * moSet, so that transactions shown for a previous selection do not linger.
     */
    private class ResultSelectionListener implements MoSingleSelectionListener {
        @Override
        public void moSelected(ManagedObject mo) {
            compositionView.setSelectedResult(mo);
            assetBreakdownView.setSelectedResult(mo);
            moSet.reset(new ObjectType[]{TransactionType.INSTANCE}, Collections.emptyList());
        }
    }

    /**
     * Reads the combo at every call rather than caching the choice, so a rebuild after a combo
     * change filters the composition columns by the new tag.
     */
    private class SelectedTagFilter implements ColumnFilter {

        @Override
        public boolean accept(Field tableColumnField) {
            FieldCategoryFilter selectedFilter = (FieldCategoryFilter) tagComboBox.getSelectedItem();
            return selectedFilter.accept(tableColumnField);
        }
    }

    /**
     * Shows a nested-benchmark label instead of the benchmark name when the aggregated-portfolio
     * methodology option selects one of the two sub-portfolio benchmark methods; in every other
     * case it defers to the normal benchmark stringifier.
     */
    private class NestedBenchmarkMoStringifier implements MoStringifier {
        private final MoStringifier benchmarkStringifier;

        private NestedBenchmarkMoStringifier(MoStringifier benchmarkStringifier) {
            this.benchmarkStringifier = benchmarkStringifier;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            String nestedBmkName = getNestedBmkOptionStringification();
            // An empty or null result from the option lookup falls back to the normal benchmark
            // text.
            if (StringUtils.isEmptyString(nestedBmkName)) {
                return benchmarkStringifier.toString(mo, moSet);
            }
            return nestedBmkName;
        }

        /**
         * moSet here is the panel's field, not the parameter of toString. The lookup uses the
         * first link row's calculation setting and returns null when there is no link row or no
         * matching option.
         */
        private String getNestedBmkOptionStringification() {
            List configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE);
            if (configMos.isEmpty()) {
                return null;
            }
            Integer settingId = ((ManagedObject) configMos.get(0)).get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
            List<ManagedObject> localCalcOptionValueMos =
                moSet.getAll(CalcOptionValueType.INSTANCE, new AndFilter(new MoFilter[]{new MoFieldFilter(CalcOptionValueType.CALC_SETTING_ID, settingId),
                    new MoFieldFilter(CalcOptionValueType.CALC_OPTION_CODE, BRINSON_AGGREGATED_PORTFOLIO_METHODOLOGY)}));
            if (localCalcOptionValueMos.isEmpty()) {
                return null;
            }
            // The option value is stored as text and parsed as an integer typology id; text that
            // is not a number makes parseInt throw NumberFormatException.
            return getNestedBmkStringification(Integer.parseInt(localCalcOptionValueMos.get(0).get(CalcOptionValueType.VALUE)));
        }

        /**
         * Returns the strategic-weights nested-benchmark label for the two sub-portfolio benchmark
         * methodologies and null for any other id, including null.
         */
        private String getNestedBmkStringification(Integer typoId) {
            if (TAggregatedPortfolioMethodologyType.MO_SUB_PTF_BMKS_STRATEGIC_WEIGHTS.getId().equals(typoId) || TAggregatedPortfolioMethodologyType.MO_SUB_PTF_BMKS_SUB_PTF_WEIGHTS.getId()
                .equals(typoId)) {
                return ATRResource.getString("stratWeight.nestedBmk");
            } else {
                return null;
            }
        }
    }


}
