/*
 * Shows a portfolio's holdings, grouped by a chosen classification, as a tree table for one date,
 * with filter controls for portfolio, classification, configuration, date and analysis options.
 * The constructor builds the shared moSet, lays out the filters, applies the starting selections
 * and starts a first load. Each load runs on a background thread. In it, classifyHoldings runs a
 * server operation and resets the holding objects in moSet, the reset listener rebuilds the tree,
 * and stopGlassPaneAndDisplayResult puts the tree into bottomPanel. The controls talk through
 * selectionHandler, whose per-type listeners pick the default classification, configuration and
 * benchmark and enable the navigation actions.
 */
package com.brabetor.client.datamgt.portfolio.holding.classif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.GuiOperationErrorFunctor;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.portfolio.PortfolioNavAction;
import com.brabetor.client.actions.portfolio.PortfolioTransactionsAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.DistantFieldProviderCreateListener;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.utils.params.ExternalCodesRequest;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.jtree.FunctionalTreeKeyManager;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings.LoadAggregatedHoldingsOperationContext;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;
import com.brabetor.metamodel.portfolio.ClassifiedAggregatIndicatorType;
import com.brabetor.metamodel.portfolio.HoldingDoubleFieldSorter;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.data.instruments.DelegateAttrInstrumentTypogenTypeMoSet;
import com.brabetor.tablemodel.data.portfolio.AggregatedHoldingTableType;
import com.brabetor.tablemodel.data.portfolio.LoadDistantFieldUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;

/**
 * Read-only panel: isModified and commit both return false. Most fields are created once during
 * construction, while jMoTreeTable, hierarchyManager and treeTablePanel are replaced on each tree
 * rebuild.
 */
public class HoldingClassifPanel extends AbstractJMoPanel {
    private static final Log LOG = LogFactory.getLog(HoldingClassifPanel.class);
    /**
     * Holds the date of the holdings last requested. It is set from displayPreviousDate in the
     * constructor and from dateCombo in the load thread. The NAV and transaction functors read it
     * when their action runs, not when they are created.
     */
    private Date date;
    /**
     * Id of the table model used to build the tree. newModelSelected stores the user's new choice
     * here before rebuilding, so later rebuilds keep using it.
     */
    private Integer currentModelId;
    private final MoAccess moAccess;
    /**
     * Built once by loadData. It holds the reference data and, after each load, the
     * AggregatedHolding and ClassifiedAggregatIndicator results that classifyHoldings puts in with
     * reset.
     */
    private MoSet moSet;
    /**
     * Shared selection state for the combos, the tree and the actions. Listeners are registered
     * per object type, and getLastSelectedMo is how every method here reads the current portfolio,
     * configuration, classification and holding.
     */
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * loadData makes moSet delegate ATTRInstrumentType and AttrInstrumentTypogenType to this set.
     * classifyHoldings and resetData reset it with each load's results, so both sets stay in step.
     */
    private final DelegateAttrInstrumentTypogenTypeMoSet
            delegateAttrInstrumentTypogenTypeMoSet;
    private final GUIDateComboBox dateCombo = new GUIDateComboBox();
    /**
     * Look-through option. It, aggregationCheckBox and headStockAnalysisCheckBox each start a new
     * load when clicked. All three are placed in the tree toolbar, so they have no parent and are
     * not shown until a tree has been built.
     */
    private final JCheckBox fundInFundCheckBox = new JCheckBox(
            ATRResource.getString("fundInFund.allow"));
    private final JCheckBox aggregationCheckBox = new JCheckBox(
            ATRResource.getString("security.aggregation"), false);
    private final JCheckBox headStockAnalysisCheckBox = new JCheckBox(
            ATRResource.getString("headStockAnalysis"), false);
    private final TableModelInstanceProvider tableModelInstanceProvider;
    private final MessageParamStringifier messageParamStringifier;
    private final AlertLabel alertLabel = new AlertLabel();
    /**
     * Replaced by each reloadAggregatedHoldings that finds a root holding, and null until then.
     * viewHoldings and newModelSelected check for null before reading tree state.
     */
    private JTreeTableScrollPane jMoTreeTable;
    private JMoFilterableCombo ptfComboBox;
    /**
     * Set to null by resetTreeTablePanel when a load has no root holding. The deferred state
     * restore in viewHoldings is skipped while it is null.
     */
    private HierarchyManager hierarchyManager;
    private JCheckBox bmkInstrChk;
    private JMoFilterableCombo configCombo;
    private InfiniteProgressPanel glassPane;
    /**
     * False while a load runs and true once stopGlassPaneAndDisplayResult has shown its result.
     * Both writes happen under the panel's monitor, and the second calls notifyAll, so any thread
     * waiting on the panel is woken.
     */
    protected boolean tableShown = false;
    private JPanel bottomPanel;
    /**
     * Holds the toolbar and the tree. reloadAggregatedHoldings builds it, but only
     * stopGlassPaneAndDisplayResult or newModelSelected add it to bottomPanel.
     */
    private JPanel treeTablePanel;
    private JMoFilterableCombo segmentationFilteredComboBox;
    private JMoLabel benchmarkNameMoLabel;
    /**
     * Received through createListener when a tree is built. Its cache is cleared after each
     * holding reset, so text cached for replaced objects is not reused.
     */
    private TableModels.FieldStringifierProvider stringifierProvider;
    private DistantFieldProviderCreateListener createListener;

    /**
     * The order of steps matters. loadData must fill moSet before createLayout, since
     * createFilterPanel hands moSet to JMoEditorFactory and the later steps look objects up in it.
     * initialiseFromDataProvider runs after initSelection, so the provider's ids replace any
     * defaults chosen for the portfolio. initListeners assigns createListener and the reset
     * listener before viewHoldings can lead to the first tree build.
     */
    HoldingClassifPanel(Integer portfId,
                        HoldingClassifFrameType.DataProvider dataProvider,
                        Integer currentModelId, MoAccess moAccess,
                        TableModelInstanceProvider tableModelInstanceProvider) {
        Chronometer.init();
        this.moAccess = moAccess;
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moAccess.getDescriptionHandler();
        this.currentModelId = currentModelId;
        this.tableModelInstanceProvider = tableModelInstanceProvider;
        messageParamStringifier = ClientSideMessageParamStringifier.get(moSet,
                moAccess.getDescriptionHandler(),
                BrabetorObjectTypeProvider.get(), moAccess.getLocale());
        delegateAttrInstrumentTypogenTypeMoSet =
                new DelegateAttrInstrumentTypogenTypeMoSet(
                        AggregatedHoldingType.INSTANCE, moAccess);

        loadData();
        // Returns the date the panel settles on for this portfolio, which can differ from the
        // provider's date. It becomes the date field, and initSelection puts it in dateCombo.
        date = HoldingClassifUtils.displayPreviousDate(portfId,
                dataProvider.getDate(), dateCombo, moAccess, this,
                messageParamStringifier);
        createLayout();
        // findMo gives null when portfId is not among the loaded portfolios. In that case
        // initSelection only sets the date.
        initSelection(moSet.findMo(KeyBuilder
                .createSingle(PortfolioType.INSTANCE, portfId)));
        initialiseFromDataProvider(dataProvider);
        initListeners();
        // Starts the first load on a background thread, so the constructor returns before any
        // results are shown.
        viewHoldings();

    }

    /**
     * Each id that is present is looked up in moSet, and an id that was not loaded passes null to
     * setSelectedItem. Null ids leave the current selection as it is.
     */
    private void initialiseFromDataProvider(
            HoldingClassifFrameType.DataProvider dataProvider) {
        Integer classificationId = dataProvider.getClassificationId();
        if (classificationId != null) {
            segmentationFilteredComboBox.setSelectedItem(moSet.findMo(
                    KeyBuilder.createSingle(UdSegmentType.INSTANCE,
                            classificationId)));
        }

        Integer configurationId = dataProvider.getConfigurationId();
        if (configurationId != null) {
            configCombo.setSelectedItem(moSet.findMo(
                    KeyBuilder.createSingle(TPortfConfigType.INSTANCE,
                            configurationId)));
        }

        // setSelected fires no ActionListener, and the box listeners are only added later in
        // initListeners, so these calls start no load.
        fundInFundCheckBox.setSelected(dataProvider.isLookThroughEnabled());
        fundInFundCheckBox.setName("fundInFundCheckBox");
        headStockAnalysisCheckBox
                .setSelected(dataProvider.isHeadStockAnalysis());
        headStockAnalysisCheckBox.setName("headStockAnalysisCheckBox");
        bmkInstrChk.setSelected(dataProvider.isWithBenchmarkInstrument());
    }

    private void initListeners() {
        // The tree builder hands its stringifier provider to this listener. The listener must
        // exist before reloadAggregatedHoldings first runs, because that method passes it to the
        // builder.
        createListener =
                stringifierProvider -> this.stringifierProvider = stringifierProvider;
        // Fires when the AggregatedHolding objects in moSet are reset, as classifyHoldings and
        // resetData do, so each load rebuilds the tree without an explicit call. The stringifier
        // cache is cleared afterwards so values are computed again from the new objects.
        moSet.addResetChangeListener(AggregatedHoldingType.INSTANCE,
                modifiedType -> {
                    reloadAggregatedHoldings();
                    stringifierProvider.clearCache();
                });

        // Each option change reruns the whole classification, with the flags read again from the
        // boxes.
        fundInFundCheckBox.addActionListener(e -> viewHoldingsWithBusy());
        aggregationCheckBox.addActionListener(e -> viewHoldingsWithBusy());
        headStockAnalysisCheckBox
                .addActionListener(e -> viewHoldingsWithBusy());
    }

    /**
     * Checks the aggregation box for aggregated portfolios and shows it when the portfolio is
     * aggregated or allows fund-in-fund analysis. For example, a non-aggregated portfolio with
     * that flag true gives an unchecked but visible box.
     */
    private void initSelection(ManagedObject portfMo) {
        if (portfMo != null) {
            ptfComboBox.setSelectedItem(portfMo);
            aggregationCheckBox
                    .setSelected(TPortfolioTypeType.isAggregated(portfMo));
            aggregationCheckBox
                    .setVisible(isAggregatedOrIsLookThroughActivated(portfMo));
        }

        dateCombo.setDate(date);
    }

    /**
     * A null or false ALLOW_FUND_IN_FUND_ANALYSIS counts as not allowed, since only Boolean.TRUE
     * passes equals.
     */
    private boolean isAggregatedOrIsLookThroughActivated(
            ManagedObject portfMo) {
        if (portfMo == null) {
            return false;
        }

        return TPortfolioTypeType.isAggregated(portfMo)
                || Boolean.TRUE.equals(portfMo
                .get(PortfolioType.ALLOW_FUND_IN_FUND_ANALYSIS));
    }

    /**
     * Picks the classification through getDefaultClassifMo. For portfolio 12 whose default link
     * has SEGMENT_ID 5, classification 5 is selected. With no default link, or no portfolio at
     * all, UdSegmentType.DEFAULT_CLASSIF_ID is used. A segment that is not in moSet leaves null
     * selected.
     */
    private void selectDefaultClassif() {
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

        if (portfMo == null) {
            ManagedObject defaultClassifMo =
                    moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, UdSegmentType.DEFAULT_CLASSIF_ID));
            segmentationFilteredComboBox.setSelectedItem(defaultClassifMo);
            return;
        }

        segmentationFilteredComboBox
                .setSelectedItem(getDefaultClassifMo(portfMo
                        .get(PortfolioType.ID)));
    }

    private ManagedObject getDefaultClassifMo(Integer portfId) {
        Integer defaultClassifId = getDefaultClassifId(portfId);
        return moSet.findMo(KeyBuilder
                .createSingle(UdSegmentType.INSTANCE, defaultClassifId));
    }

    /**
     * Falls back to the default classification id only when there is no default link. A default
     * link whose SEGMENT_ID is null returns null.
     */
    private Integer getDefaultClassifId(Integer portfId) {
        ManagedObject defaultATTRLinkAttrPtfBenchMo =
                getDefaultATTRLinkAttrPtfBenchMo(portfId);
        if(defaultATTRLinkAttrPtfBenchMo==null){
            return UdSegmentType.DEFAULT_CLASSIF_ID;
        }
        return defaultATTRLinkAttrPtfBenchMo
                .get(ATTRLinkAttrPtfBenchType.SEGMENT_ID);
    }

    /**
     * Returns the first link for the portfolio flagged IS_DEFAULT, whatever its dates, or null
     * when there is none. With several default links, the first in moSet's order wins.
     */
    private ManagedObject getDefaultATTRLinkAttrPtfBenchMo(Integer portfId) {
        return moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID,
                                portfId),
                        new MoFieldFilter(ATTRLinkAttrPtfBenchType.IS_DEFAULT,
                                true)))
                .getFirstOrNull();
    }

    /**
     * bottomPanel sits under the filter panel and is the slot whose content is swapped between
     * glass pane, tree and no-result label. alertLabel shows load warnings at the bottom.
     */
    protected void createLayout() {
        bottomPanel = new JPanel();
        bottomPanel.setName("bottomPanel");
        glassPane = new InfiniteProgressPanel();
        setLayout(new BorderLayout());
        add(GUIGridPanelBuilder.init().add(createFilterPanel()).newRow()
                .add(bottomPanel, true).getPanel());
        add(alertLabel, BorderLayout.SOUTH);
    }

    /**
     * Runs only as a reaction to holding resets and model changes. It clears bottomPanel, then
     * builds the tree from the first holding with a null PARENT_ID; any further roots are not
     * shown.
     */
    private void reloadAggregatedHoldings() {
        bottomPanel.removeAll();
        List<ManagedObject> rootAggregatedHoldingMos = moSet.getAll(
                AggregatedHoldingType.INSTANCE,
                new IsNullFilter(AggregatedHoldingType.PARENT_ID));
        // With no root, the old tree and treeTablePanel fields are kept.
        // stopGlassPaneAndDisplayResult still checks moSet for holdings and shows the no-result
        // label instead.
        if (rootAggregatedHoldingMos.isEmpty()) {
            resetTreeTablePanel();
            return;
        }

        ManagedObject rootAggregatedHoldingMo =
                rootAggregatedHoldingMos.get(0);
        // Children are found by matching PARENT_ID to ID, and siblings are ordered by
        // HoldingDoubleFieldSorter.
        hierarchyManager = HierarchyManagerBuilder.init(moSet)
                .declare(AggregatedHoldingType.ID,
                        AggregatedHoldingType.PARENT_ID)
                .registerSorter(AggregatedHoldingType.INSTANCE,
                        new HoldingDoubleFieldSorter())
                .get(rootAggregatedHoldingMo);

        JMoButton.Functor
                nullToUseActionEnableFunctor = null;

        // The actions are made anew on every rebuild, and each create method adds its own listener
        // to selectionHandler for AggregatedHolding selection.
        MoOpenFrameAction openNavAction = createOpenNavAction();

        MoOpenFrameAction openTransactionsAction =
                createOpenTransactionsAction();

        MoOpenFrameAction openInstrumentAction =
                createOpenInstrumentAction();

        // The tree uses currentModelId and the model-change listener so the user can switch table
        // models. It shows NodeStringifier names in the tree column, offers the three actions in
        // its context menu, styles rows with AggregatedHoldingItemRenderer and reports its
        // stringifier provider through createListener.
        jMoTreeTable =
                TableModelBuilderFactory
                        .initTree(AggregatedHoldingTableType.INSTANCE,
                                tableModelInstanceProvider, currentModelId,
                                moSet, hierarchyManager, selectionHandler,
                                createModelChangesListener(), moAccess)
                        .setExpandPopupMenu()
                        .useExcelFunctionalities(true, true,
                                ATRFormat.getInstance()
                                        .getExcelDecimalSeparator())
                        .setNodeNameField(new NodeStringifier())
                        .asFixedTree()
                        .addMenuItem(openInstrumentAction)
                        .addMenuItem(openNavAction)
                        .addMenuItem(openTransactionsAction)
                        .setItemRenderer(new AggregatedHoldingItemRenderer())
                        .setDistantFieldProviderCreateListener(createListener)
                        .getJMoTreeTable();

        //Opening buttons
        JMoFrameButton navButton = NavigationFrameButtonHelper
                .createFrameButton(openNavAction,
                        AggregatedHoldingType.INSTANCE,
                        selectionHandler,
                        nullToUseActionEnableFunctor);

        JMoFrameButton instrumentButton = NavigationFrameButtonHelper
                .createFrameButton(openInstrumentAction,
                        AggregatedHoldingType.INSTANCE,
                        selectionHandler,
                        nullToUseActionEnableFunctor);

        JMoFrameButton transactionButton = NavigationFrameButtonHelper
                .createFrameButton(openTransactionsAction,
                        AggregatedHoldingType.INSTANCE,
                        selectionHandler,
                        nullToUseActionEnableFunctor);

        // Building a toolbar with the buttons
        JToolBar toolBar = jMoTreeTable.getDefaultTreeToolBar();
        // Adding the three option boxes to the new toolbar moves them out of the previous one,
        // since a Swing component has only one parent.
        toolBar.addSeparator();
        toolBar.add(instrumentButton);
        toolBar.add(navButton);
        toolBar.add(transactionButton);
        toolBar.addSeparator();
        toolBar.add(fundInFundCheckBox);
        toolBar.add(aggregationCheckBox);
        toolBar.add(headStockAnalysisCheckBox);

        // Widens the first column of the left table, the one whose tree viewHoldings reads, to 220
        // pixels.
        TableUtils.resizeColumn(jMoTreeTable.getLeftTable(), 0, 220);
        jMoTreeTable.setName("holdingsTreeTable");

        treeTablePanel = new JPanel(new BorderLayout());
        treeTablePanel.setName("treeTablePanel");
        //adding the result grid
        treeTablePanel.add(BorderLayout.NORTH, toolBar);
        treeTablePanel.add(BorderLayout.CENTER, jMoTreeTable);

        treeTablePanel.revalidate();
    }

    /**
     * Called when a load has no root holding. The look-through and head-stock boxes are unchecked
     * without starting a new load, because setSelected fires no ActionListener. Setting
     * hierarchyManager to null stops viewHoldings from reapplying the old tree state.
     */
    private void resetTreeTablePanel() {
        bottomPanel.repaint();
        fundInFundCheckBox.setSelected(false);
        headStockAnalysisCheckBox.setSelected(false);
        hierarchyManager = null;
    }

    /**
     * The supplier gives the instrument id of the holding selected when the action runs, or null
     * when nothing is selected.
     */
    private OpenInstrumentAction createOpenInstrumentAction() {
        OpenInstrumentAction action =
                new OpenInstrumentAction(moAccess, () -> {
                    ManagedObject selectedMo =
                            selectionHandler.getLastSelectedMo(AggregatedHoldingType.INSTANCE);
                    if (selectedMo == null) {
                        return null;
                    }
                    return selectedMo
                            .get(AggregatedHoldingType.INSTR_ID);
                });

        // Enabled only for a selected holding with an INSTR_ID, so rows without an instrument
        // leave it disabled. Unlike the other two actions, this one is not explicitly disabled at
        // creation.
        selectionHandler.addListener(AggregatedHoldingType.INSTANCE,
                (MoSingleSelectionListener) aggregatedHoldingMo -> {
                    if (aggregatedHoldingMo == null) {
                        action.setEnabled(false);
                        return;
                    }
                    Integer instrId =
                            aggregatedHoldingMo.get(AggregatedHoldingType.INSTR_ID);
                    action.setEnabled(instrId != null);
                });
        return action;
    }

    private MoOpenFrameAction createOpenNavAction() {
        // Opens the NAV view for the selected holding's PTF_ID, which is read from the holding row
        // rather than from the portfolio combo.
        PortfolioNavAction.Functor portfolioNavFunctor =
                new PortfolioNavAction.Functor() {
                    @Override
                    public Integer getPortfolioId() {
                        ManagedObject selectedMo =
                                selectionHandler.getLastSelectedMo(AggregatedHoldingType.INSTANCE);
                        if (selectedMo == null) {
                            return null;
                        }
                        return selectedMo
                                .get(AggregatedHoldingType.PTF_ID);
                    }

                    // Begin and end are both the date field, giving a one-day range.
                    @Override
                    public Date getBeginDate() {
                        return date;
                    }

                    @Override
                    public Date getEndDate() {
                        return date;
                    }

                    @Override
                    public Integer getShareId() {
                        return null;
                    }
                };

        PortfolioNavAction viewPortfolioNavAction = PortfolioNavAction
                .create(moAccess, portfolioNavFunctor);

        // Enabled for any selected holding, even one whose PTF_ID is null. The action starts
        // disabled until a holding is selected.
        MoSingleSelectionListener portfolioNavEnableListener =
                aggregatedHoldingMo -> viewPortfolioNavAction
                        .setEnabled(aggregatedHoldingMo != null);
        selectionHandler.addListener(AggregatedHoldingType.INSTANCE,
                portfolioNavEnableListener);

        viewPortfolioNavAction.setEnabled(false);
        return viewPortfolioNavAction;
    }

    private PortfolioTransactionsAction createOpenTransactionsAction() {
        PortfolioTransactionsAction.Functor portfolioTransactionFunctor =
                new PortfolioTransactionsAction.Functor() {
                    @Override
                    public Integer getInstrumentId() {
                        ManagedObject selectedMo =
                                selectionHandler.getLastSelectedMo(AggregatedHoldingType.INSTANCE);
                        if (selectedMo == null) {
                            return null;
                        }
                        return selectedMo
                                .get(AggregatedHoldingType.INSTR_ID);
                    }

                    @Override
                    public Integer getPortfolioId() {
                        ManagedObject selectedMo =
                                selectionHandler.getLastSelectedMo(AggregatedHoldingType.INSTANCE);
                        if (selectedMo == null) {
                            return null;
                        }
                        return selectedMo
                                .get(AggregatedHoldingType.PTF_ID);
                    }

                    @Override
                    public Date getStartDate() {
                        // The transaction window runs from the day before the date field up to it:
                        // for date D, the start is D minus one day and the end is D.
                        return DateUtils.removeDaysFromDate(date, 1);
                    }

                    @Override
                    public Date getEndDate() {
                        return date;
                    }
                };

        PortfolioTransactionsAction viewPortfolioTransactionsAction =
                PortfolioTransactionsAction.create(moAccess,
                        portfolioTransactionFunctor);

        // Like the NAV action, this one is enabled for any selected holding and is disabled at
        // first.
        selectionHandler.addListener(AggregatedHoldingType.INSTANCE,
                (MoSingleSelectionListener) aggregatedHoldingMo -> viewPortfolioTransactionsAction
                        .setEnabled(aggregatedHoldingMo != null));
        viewPortfolioTransactionsAction.setEnabled(false);
        return viewPortfolioTransactionsAction;
    }

    /**
     * Lets the tree switch table models. newModelSelected keeps the new id in currentModelId, then
     * rebuilds the tree.
     */
    private TableModelChangesListener createModelChangesListener() {
        return new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            @Override
            public void newModelSelected(ObjectType tableType,
                                         Integer modelId) {
                currentModelId = modelId;
                JMoTreeTableState oldStateForRightTable = null;
                JMoTreeTableState oldStateForLeftTable = null;

                // The states are taken from the current tables before reloadAggregatedHoldings
                // replaces jMoTreeTable. They are then applied to the new tables, so the view
                // state carried by JMoTreeTableState survives the switch.
                if (jMoTreeTable != null) {
                    oldStateForRightTable =
                            jMoTreeTable.getRightTable().getCurrentState();
                    oldStateForLeftTable =
                            jMoTreeTable.getLeftTable().getCurrentState();
                }

                reloadAggregatedHoldings();
                // The rebuild does not place the tree, so it is put into bottomPanel here instead
                // of waiting for a load.
                bottomPanel.setLayout(new BorderLayout());
                bottomPanel.add(treeTablePanel, BorderLayout.CENTER);

                if (oldStateForRightTable != null) {
                    oldStateForRightTable
                            .applyOn(jMoTreeTable.getRightTable());
                }

                if (oldStateForLeftTable != null) {
                    oldStateForLeftTable.applyOn(jMoTreeTable.getLeftTable());
                }

                bottomPanel.revalidate();
            }
        };
    }

    /**
     * All combos come from one JMoEditorFactory tied to moSet and selectionHandler. Choosing an
     * item reaches the type-based selection listeners this way.
     */
    private JPanel createFilterPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet,
                selectionHandler, descriptionHandler, false);

        segmentationFilteredComboBox = editorFactory.getFilterableComboBox(
                JMoFilterableComboBuilder.initWith(UdSegmentType.EXT_NAME));

        JPanel datePanel = GUIGridPanelBuilder.init(GridBagConstraints.WEST)
                .add(getDateCombo(), new Insets(0, 0, 0, 0))
                .add(createPreviousDateButton())
                .add(createNextDateButton())
                .getFilledPanel();

        // Row one holds the portfolio picker and its id label, and row two holds the
        // classification combo and the date controls. createConfigComponents then adds two rows,
        // and the view button spans the last row on the right.
        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
        builder.add(new JLabel(ATRResource.getString("portfolio.Name")))
                .add(createPortfolioPanel(editorFactory), 1, new Insets(0, 0, 0, 0))
                .insertBlank()
                .add(ATRResource.getString("portfolio.Id"), editorFactory.getJMoLabel(PortfolioType.ID))
                .newRow()
                .add(descriptionHandler.getName(UdSegmentType.INSTANCE), segmentationFilteredComboBox)
                .insertBlank()
                .add(ATRResource.getString("Date"), datePanel, 2)
                .newRow();

        createConfigComponents(builder, editorFactory);

        JPanel filterPanel = builder
                .add(GUIGridPanelBuilder.initAnchorRight()
                        .add(createViewButton()).getFilledPanel(), 7)
                .getFilledPanel();

        filterPanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));

        // The fixed 300 by 20 sizes are applied only now, because configCombo and
        // benchmarkNameMoLabel are created inside createConfigComponents.
        JComponentUtils.resizeComponent(segmentationFilteredComboBox,
                new Dimension(300, 20));
        JComponentUtils.resizeComponent(configCombo, new Dimension(300, 20));
        JComponentUtils.resizeComponent(ptfComboBox, new Dimension(300, 20));
        JComponentUtils.resizeComponent(benchmarkNameMoLabel,
                new Dimension(300, 20));
        return filterPanel;
    }

    private PortfolioPanel createPortfolioPanel(
            JMoEditorFactory editorFactory) {
        PortfolioPanel portfolioPanel =
                PortfolioComboBoxBuilder.init(editorFactory).withoutConfiguration()
                        .get(moAccess, selectionHandler);

        // Kept so initSelection can select the starting portfolio.
        ptfComboBox = portfolioPanel.getCombo();
        return portfolioPanel;
    }

    /**
     * The portfolio listener's order matters. The config combo is refreshed before
     * selectDefaultConfigMo, because its filter depends on the selected portfolio and
     * getFirstConfigMo reads the refreshed list. The benchmark is picked last, once the
     * configuration is set.
     */
    private void createConfigComponents(GUIGridPanelBuilder builder,
                                        JMoEditorFactory editorFactory) {
        configCombo = createConfigCombo(editorFactory);
        createBmkInstrCheckBox();
        selectionHandler.addListener(PortfolioType.INSTANCE,
                (MoSingleSelectionListener) portfMo -> {
                    selectDefaultClassif();
                    configCombo.refresh();
                    configCombo.resize();
                    configCombo.updateUI();
                    selectDefaultConfigMo(portfMo);
                    aggregationCheckBox.setSelected(
                            TPortfolioTypeType.isAggregated(portfMo));
                    aggregationCheckBox.setVisible(
                            isAggregatedOrIsLookThroughActivated(portfMo));
                    changeBenchmarkMo();
                });

        // Shows the name of the benchmark that changeBenchmarkMo selects.
        benchmarkNameMoLabel = editorFactory.getJMoLabel(BenchmarkType.BENCH_NAME, true);

        builder.add(new JLabel(ATRResource.getString("configuration")))
                .add(configCombo)
                .newRow()
                .add(bmkInstrChk)
                .add(benchmarkNameMoLabel)
                .newRow();
    }

    /**
     * Uses the PORTF_CONFIG_ID of the portfolio's default link. Without a default link it takes
     * the first entry of the already filtered combo, or null when the combo is empty.
     */
    private void selectDefaultConfigMo(ManagedObject portfMo) {
        if (portfMo == null) {
            return;
        }
        ManagedObject defaultATTRLinkAttrPtfBenchMo =
                getDefaultATTRLinkAttrPtfBenchMo(portfMo
                        .get(PortfolioType.ID));

        if (defaultATTRLinkAttrPtfBenchMo != null) {
            ManagedObject defaultConfigMo =
                    moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, defaultATTRLinkAttrPtfBenchMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)));
            configCombo.setSelectedItem(defaultConfigMo);
        } else {
            configCombo.setSelectedItem(getFirstConfigMo());
        }
    }

    private ManagedObject getFirstConfigMo() {
        ListModel configComboModel = configCombo.getModel();
        if (configComboModel.getSize() <= 0) {
            return null;
        }
        return (ManagedObject) configComboModel.getElementAt(0);
    }

    private void createBmkInstrCheckBox() {
        bmkInstrChk = new JCheckBox(ATRResource.getString("benchmark.instruments"));
        bmkInstrChk.setName("bmkInstrChk");
    }

    /**
     * Lists only configurations linked to the selected portfolio. If portfolio 12 has links with
     * configurations 3 and 7, the combo shows 3 and 7. Configuration -1 is always excluded, and
     * with no portfolio the list is empty. Link dates and the default flag play no part here.
     */
    private JMoFilterableCombo createConfigCombo(
            JMoEditorFactory editorFactory) {
        MoFilter configFilter = (MoFilter) configMo -> {
            if (configMo.get(TPortfConfigType.ID).equals(-1)) {
                return false;
            }

            ManagedObject selectedPtfMo =
                    selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            if (selectedPtfMo == null) {
                return false;
            }

            List<ManagedObject> configMos =
                    moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                            new AndFilter(
                                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID,
                                            selectedPtfMo.get(PortfolioType.ID)),
                                    new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
                                            configMo.get(TPortfConfigType.ID))));

            return !configMos.isEmpty();
        };

        JMoFilterableComboBuilder filteredComboBuilder =
                JMoFilterableComboBuilder.initWith(TPortfConfigType.EXT_NAME)
                        .withMoFilter(configFilter);
        JMoFilterableCombo localConfigCombo =
                editorFactory.getFilterableComboBox(filteredComboBuilder);
        localConfigCombo.setName("configCombo");
        // A cleared configuration clears the benchmark selection, so the benchmark label empties.
        // Any other choice recomputes the benchmark.
        selectionHandler.addListener(TPortfConfigType.INSTANCE,
                (MoSingleSelectionListener) configMo -> {
                    if (configMo == null) {
                        selectionHandler
                                .clearSelection(BenchmarkType.INSTANCE);
                        return;
                    }
                    changeBenchmarkMo();
                });
        return localConfigCombo;
    }

    private JComponent createViewButton() {

        JButton viewButton =
                new JButton(ATRResource.getString("button.View"),
                        IconsResource.getImageIcon("preview.icon"));
        viewButton
                .addActionListener(e -> viewHoldingsWithBusy());
        viewButton
                .setToolTipText(ATRResource.getString("button.View"));
        return viewButton;
    }

    /**
     * Builds the single moSet the panel uses from cached holding and typology types, the default
     * queries, typology descriptions, instrument information from DrimHandler and favorite
     * external codes. Lookups for the two instrument types are answered by
     * delegateAttrInstrumentTypogenTypeMoSet, which each load refills.
     */
    @Override
    protected void loadData() {
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(LoadDistantFieldUtils.getTypesForHolding()))
                .addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE, TExternalCodeTypeType.INSTANCE, TExternalCodeTypeLgType.INSTANCE))
                .addAll(moAccess.runQueries(getDefaultQueries()))
                .addAll(TypologyDescriptionType.INSTANCE.getInitialMos())
                .addAll(DrimHandler.loadDrimInformations(moAccess,
                        ATTRInstrumentType.INSTANCE))
                .addAll(DrimHandler.loadDrimInformations(moAccess,
                        AttrInstrumentTypogenType.INSTANCE))
                .addAll(ExternalCodesRequest.getFavoriteExternalCodesParam(moAccess))
                .useDelegate(ATTRInstrumentType.INSTANCE,
                        delegateAttrInstrumentTypogenTypeMoSet)
                .useDelegate(AttrInstrumentTypogenType.INSTANCE,
                        delegateAttrInstrumentTypogenTypeMoSet)
                .getMoSet();
    }

    /**
     * Loads portfolios under the GIPS constraint, defined share classes by name and code, and
     * non-external instrument classifications with their language rows. It also loads third-party
     * ids and names, all params, portfolio-configuration-benchmark links with only the listed
     * columns, and benchmark names filtered by BenchmarkConstraints.
     */
    private MoQuery[] getDefaultQueries() {
        return new MoQuery[]{
                moAccess.startQuery(PortfolioType.INSTANCE,
                        PortfolioConstraints
                                .getWithoutGipsConstraint()).selectAll(),
                moAccess.startQuery(PortfolioShareClassType.INSTANCE,
                        ShareConstraints.getDefinedPortfolioShares())
                        .select(PortfolioShareClassType.NAME)
                        .select(PortfolioShareClassType.PSH_CODE),
                moAccess.startQuery(UdSegmentType.INSTANCE, and(UdSegmentType
                        .getIsNotExternalConstraint(), equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID))).selectAll(),
                moAccess.startQuery(ThirdPartyType.INSTANCE)
                        .select(ThirdPartyType.ID)
                        .select(ThirdPartyType.NAME),
                moAccess.startQuery(UdSegmentLgType.INSTANCE, and(equal
                        (UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID), UdSegmentType.getIsNotExternalConstraint(), equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID))
                )
                        .selectAll(), moAccess.startQuery(ATTRParamType.INSTANCE)
                .selectAll(),
                moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE)
                        .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                        .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                        .select(ATTRLinkAttrPtfBenchType.SEGMENT_ID)
                        .select(ATTRLinkAttrPtfBenchType.BENCH_ID)
                        .select(ATTRLinkAttrPtfBenchType.IS_DEFAULT)
                        .select(ATTRLinkAttrPtfBenchType.END_DATE),
                moAccess.startQuery(BenchmarkType.INSTANCE,
                        BenchmarkConstraints.getWithoutEQABlankBenchmark())
                        .select(BenchmarkType.BENCH_NAME)
        };
    }

    /**
     * The panel edits nothing, so it never reports changes, and commit saves nothing.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Buttons for date selection :
     */
    private JButton createPreviousDateButton() {
        ImageIcon imageIcon = IconsResource.getImageIcon("step.back.icon");
        JButton button = new JButton(imageIcon);
        resizeDateButton(button);

        // Steps back one day from dateCombo. displayPreviousDate receives D minus one, the
        // selected portfolio id (or null without one) and dateCombo. Its return value is not used
        // here, so the load started afterwards reads its date from dateCombo. A blank combo does
        // nothing.
        button.addActionListener(e -> {
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            Date currentDate = dateCombo.getDate();
            if (currentDate == null) {
                return;
            }

            HoldingClassifUtils.displayPreviousDate(
                    portfMo == null ? null : (Integer) portfMo.get(PortfolioType.ID),
                    DateUtils.addDays(currentDate, -1), dateCombo, moAccess, HoldingClassifPanel.this,
                    messageParamStringifier);
            changeBenchmarkMo();
            viewHoldingsWithBusy();
        });
        button.setName("previousDate");
        return button;
    }

    private JButton createNextDateButton() {
        ImageIcon imageIcon =
                IconsResource.getImageIcon("step.forward.icon");
        JButton button = new JButton(imageIcon);
        resizeDateButton(button);

        // Moves forward from D: displayNextDate searches stored dates under a greaterThan bound of
        // D plus one and puts the earliest into dateCombo. When there is none, the combo keeps D
        // and the load reruns on D.
        button.addActionListener(e -> {
            Date currentDate = this.dateCombo.getDate();
            if (currentDate == null) {
                return;
            }

            displayNextDate(DateUtils.addDays(currentDate, 1));
            changeBenchmarkMo();
            viewHoldingsWithBusy();
        });
        button.setName("nextDate");
        return button;
    }

    private void displayNextDate(Date date) {
        ManagedObject portfMo =
                selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

        if (portfMo == null) {
            return;
        }

        // Aggregated portfolios are dated by their share net values and others by their holdings.
        // getMin returns the smallest matching date for this portfolio.
        AggregateQuery.AggregateValue<Date>[] values;
        if (TPortfolioTypeType.isAggregated(portfMo)) {
            values =
                    moAccess.getMin(ShareNetValueType.DATE,
                            and(greaterThan(ShareNetValueType.DATE, date),
                                    equal(ShareNetValueType.PORTF_ID,
                                            portfMo.get(PortfolioType.ID))));
        } else {
            values =
                    moAccess.getMin(ATTRHoldingType.DATE,
                            and(greaterThan(ATTRHoldingType.DATE, date),
                                    equal(ATTRHoldingType.PORTFOLIO_ID,
                                            portfMo.get(PortfolioType.ID))));
        }

        // No result, or a null minimum, leaves dateCombo unchanged.
        if (values.length == 0 || values[0] == null
                || values[0].getValue() == null) {
            return;
        }

        dateCombo.setDate(values[0].getValue());
    }

    /**
     * The same size is used for minimum, preferred and maximum, so the layout cannot stretch or
     * shrink the arrow buttons.
     */
    private void resizeDateButton(JButton button) {
        int width = 40;
        int height = 20;
        button.setMinimumSize(new Dimension(width, height));
        button.setPreferredSize(new Dimension(width, height));
        button.setMaximumSize(new Dimension(width, height));
    }

    /**
     * Called once, from createFilterPanel; each call would add another listener. Picking a date
     * recomputes the benchmark but starts no load.
     */
    private GUIDateComboBox getDateCombo() {
        dateCombo.setName("dateCombo");
        dateCombo
                .addActionListener(e -> changeBenchmarkMo());
        return dateCombo;
    }

    /**
     * Selects the benchmark of the link that matches the portfolio and configuration and is in
     * force on the combo's date. A missing portfolio, configuration or date returns early and
     * leaves the previous benchmark selected.
     */
    private void changeBenchmarkMo() {
        ManagedObject selectedPtfMo =
                selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        if (selectedPtfMo == null) {
            return;
        }

        ManagedObject configMo =
                selectionHandler.getLastSelectedMo(TPortfConfigType.INSTANCE);
        if (configMo == null) {
            return;
        }

        Date holdingDate = dateCombo.getDate();
        if (holdingDate == null) {
            return;
        }

        // In force means BEGIN_DATE passes LesserThanFilter against the date and END_DATE is null
        // or strictly after it. A link ending on D is therefore excluded at D, while one ending on
        // D plus one is kept. When several links match, the first wins.
        ManagedObject attrLinkAttrPtfBenchMo = moSet
                .getAll(ATTRLinkAttrPtfBenchType.INSTANCE,
                        new AndFilter(
                                new LesserThanFilter(
                                        ATTRLinkAttrPtfBenchType.BEGIN_DATE,
                                        holdingDate),
                                new OrFilter(
                                        new IsNullFilter(
                                                ATTRLinkAttrPtfBenchType
                                                        .END_DATE),
                                        new StrictlyGreaterThanFilter(
                                                ATTRLinkAttrPtfBenchType.END_DATE,
                                                holdingDate)),
                                new MoFieldFilter(
                                        ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
                                        configMo.get(TPortfConfigType.ID)),
                                new MoFieldFilter(
                                        ATTRLinkAttrPtfBenchType.ATPTF_ID,
                                        selectedPtfMo
                                                .get(PortfolioType.ID))))
                .getFirstOrNull();

        ManagedObject benchMo =
                MoLinkUtils.findTargetMo(attrLinkAttrPtfBenchMo,
                        ATTRLinkAttrPtfBenchType.BENCH_ID, moSet);

        // Forcing the selection updates benchmarkNameMoLabel, and having no linked benchmark
        // clears it.
        if (benchMo != null) {
            selectionHandler.forceSelect(benchMo);
        } else {
            selectionHandler.clearSelection(BenchmarkType.INSTANCE);
        }
    }

    /**
     * The busy cursor covers only the thread start, since viewHoldings returns at once; the worker
     * sets its own busy state.
     */
    private void viewHoldingsWithBusy() {
        GUIUtils.busyOn(this);
        try {
            viewHoldings();
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Runs on the caller's thread up to the thread start. In that part it clears old warnings,
     * refuses benchmark instruments without a configuration and captures the tree state;
     * everything else runs in the worker.
     */
    private void viewHoldings() {
        alertLabel.clear();
        if (bmkInstrChk.isSelected()
                && configCombo.getSelectedItem() == null) {
            MessageDialog.showMessageErrorDialog(this, ATRResource.getString("error"),
                    ATRResource.getString("NoConfigurationSelected"));
            return;
        }

        // Marks the table as not shown before the worker starts, under the same monitor that
        // stopGlassPaneAndDisplayResult uses.
        synchronized (this) {
            tableShown = false;
        }

        JMoTreeState currentState = null;
        if (jMoTreeTable != null) {
            // The state is keyed through FunctionalTreeKeyManager with
            // HoldingFunctionalKeyBuilder, so it can be reapplied to the tree built from the new
            // holding objects. The supplier reads jMoTreeTable each time it is called and returns
            // null once the table is gone.
            currentState =
                    jMoTreeTable
                            .getLeftTable()
                            .getTree()
                            .getCurrentState(new FunctionalTreeKeyManager(() -> {
                                if (jMoTreeTable == null) {
                                    return null;
                                }
                                return jMoTreeTable.getLeftTable().getTree();
                            }, moSet, new HoldingFunctionalKeyBuilder()));

        }

        // Copied to a final local because currentState is reassigned above, and the worker lambda
        // can capture only effectively final variables.
        final JMoTreeState finalCurrentState = currentState;
        Thread thread = new Thread(() -> {
            try {
                startGlassPane();
                revalidate();
                ManagedObject portfMo =
                        selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
                Integer portfId = null;
                if (portfMo != null) {
                    portfId = portfMo
                            .get(PortfolioType.ID);
                }

                // date keeps the requested day, while currentDate is the day displayPreviousDate
                // settles on. The load uses currentDate, and the title compares the two.
                date = dateCombo.getDate();
                Date currentDate = HoldingClassifUtils
                        .displayPreviousDate(portfId, date, dateCombo, moAccess,
                                HoldingClassifPanel.this,
                                messageParamStringifier);
                GUIUtils.busyOn(HoldingClassifPanel.this);
                ManagedObject configMo = selectionHandler
                        .getLastSelectedMo(TPortfConfigType.INSTANCE);

                // The classification runs synchronously in this worker. Its holding reset rebuilds
                // the tree through the reset listener before the result is displayed in the
                // finally block.
                List<Message> messages = classifyHoldings(currentDate,
                        configMo, bmkInstrChk.isSelected(),
                        fundInFundCheckBox.isSelected(),
                        aggregationCheckBox.isSelected(),
                        headStockAnalysisCheckBox.isSelected());

                if (messages != null) {
                    // Warnings with key msg.simulated.holding.used are dropped, and only the first
                    // remaining message is shown: for messages [simulated, A, B], the label shows
                    // A.
                    List<Message> messageWithoutWarningOnSimulatedHoldings = messages.stream().filter(message -> !"msg.simulated.holding.used".equals(message.getKey())).collect(Collectors.toList());
                    if (!messageWithoutWarningOnSimulatedHoldings.isEmpty()) {
                        alertLabel.warning(
                                messageWithoutWarningOnSimulatedHoldings.get(0).format(messageParamStringifier));
                    }
                }

                updateTitleBorder(date, currentDate);
            } catch (Exception e) {
                // Failures are logged, and the finally block still restores the cursor and
                // bottomPanel, so a failed load still ends with the glass pane removed.
                e.printStackTrace();
                LOG.error(e);
            } finally {
                GUIUtils.busyOff(HoldingClassifPanel.this);
                // Tree state is reapplied later on the event thread, and only when a tree exists
                // and the last load built a hierarchy. After an empty load hierarchyManager is
                // null, so the old state is dropped.
                SwingUtilities.invokeLater(() -> {
                    if (jMoTreeTable != null && finalCurrentState != null
                            && hierarchyManager != null) {
                        finalCurrentState.apply(jMoTreeTable.getLeftTable().getTree());
                    }
                });
                stopGlassPaneAndDisplayResult();
            }
        });
        thread.start();
    }

    /**
     * Returns the operation's messages, or null when nothing could be requested: no date, no
     * portfolio, or no classification even after falling back to DEFAULT_CLASSIF_ID. In those
     * cases the old results are cleared first.
     */
    private List<Message> classifyHoldings(
            Date date, ManagedObject configMo,
            boolean isWithBenchmarkInstruments, boolean isFundInFundSelected,
            boolean isAggregated, boolean isHeadStockAnalysis) {

        ManagedObject portfMo =
                selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);

        if (date == null || portfMo == null) {
            resetData(moSet);
            return null;
        }

        ManagedObject classifMo =
                selectionHandler.getLastSelectedMo(UdSegmentType.INSTANCE);
        if (classifMo == null) {
            classifMo = moSet
                    .findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE, UdSegmentType.DEFAULT_CLASSIF_ID));
            if (classifMo == null) {
                resetData(moSet);
                return null;
            }
        }

        Integer ptfId = portfMo.get(PortfolioType.ID);

        Integer segmentationId = classifMo.get(UdSegmentType.ID);

        String language = moAccess.getLocale().getLanguage();

        LoadAggregatedHoldingsOperationContext.Builder contextBuilder =
                LoadAggregatedHoldingsOperationContext.Builder
                        .init(ptfId, segmentationId, date, isFundInFundSelected,
                                isAggregated, isHeadStockAnalysis, language,
                                new GuiOperationErrorFunctor(this,
                                        messageParamStringifier))
                        .withBenchmarkInstruments(isWithBenchmarkInstruments);

        // The configuration is optional; without one, the context carries none.
        if (configMo != null) {
            contextBuilder.withConfig(
                    configMo.get(TPortfConfigType.ID));
        }

        LoadAggregatedHoldingsOperationContext aggregatedHoldingsOperationContext =
                contextBuilder.get();

        moAccess.runOperation(aggregatedHoldingsOperationContext);

        // The types replaced are AggregatedHolding and ClassifiedAggregatIndicator, plus the
        // extended holding type when ExtendedModel defines one.
        ObjectType extendedType =
                ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
        ObjectType[] objectTypes =
                new ObjectType[]{AggregatedHoldingType.INSTANCE,
                        ClassifiedAggregatIndicatorType.INSTANCE};

        if (extendedType != null) {
            objectTypes = new ObjectType[]{AggregatedHoldingType.INSTANCE,
                    ClassifiedAggregatIndicatorType.INSTANCE, extendedType};
        }

        // A non-empty result replaces those types in moSet, which fires the reset listener and
        // rebuilds the tree, and refills the instrument delegate from the same objects. An empty
        // result clears both.
        if (aggregatedHoldingsOperationContext.getResultMos().isNotEmpty()) {
            moSet.reset(objectTypes,
                    aggregatedHoldingsOperationContext.getResultMos());

            delegateAttrInstrumentTypogenTypeMoSet.resetAll(
                    aggregatedHoldingsOperationContext.getResultMos());

        } else {
            resetData(moSet);
        }

        return aggregatedHoldingsOperationContext.getMessages();
    }

    /**
     * Each type is reset only when it has objects, so an already empty type is left alone; the
     * delegate is always emptied.
     */
    private void resetData(MoSet moSet) {
        if (moSet.hasObjects(AggregatedHoldingType.INSTANCE)) {
            moSet.reset(new ObjectType[]{AggregatedHoldingType.INSTANCE},
                    Collections.emptyList());
        }
        if (moSet.hasObjects(ClassifiedAggregatIndicatorType.INSTANCE)) {
            moSet.reset(ClassifiedAggregatIndicatorType.INSTANCE,
                    Collections.emptyList());
        }

        delegateAttrInstrumentTypogenTypeMoSet.resetAll(MoList.empty());
    }

    /**
     * Titles the result with the effective date and colours it red when that date differs from the
     * requested one. For example, a request for D answered with holdings of D minus two gives a
     * red title showing D minus two.
     */
    private void updateTitleBorder(Date initialDate, Date date) {
        TitledBorder border = BorderFactory
                .createTitledBorder(ATRResource.getString("portfolio.PtfPositionPanel.Title.at")
                        + " " + DateUtils.formatLocalised(date));

        if (DateUtils.compare(initialDate, date) != 0) {
            border.setTitleColor(Color.RED);
        }

        bottomPanel.setBorder(border);
    }

    /**
     * The glass pane takes bottomPanel's current size, so the progress display fills the same
     * area, and then replaces bottomPanel's content.
     */
    private void startGlassPane() {
        Dimension size = bottomPanel.getSize();
        glassPane.setSize(size);
        glassPane.setPreferredSize(size);
        glassPane.start();

        bottomPanel.removeAll();
        bottomPanel.add(glassPane);
    }

    /**
     * Shows the tree only when one was built and moSet holds holdings. Otherwise it shows a
     * no-results label under a title without a date, which replaces the dated title set by
     * updateTitleBorder.
     */
    private void stopGlassPaneAndDisplayResult() {
        glassPane.stop();

        bottomPanel.removeAll();
        bottomPanel.setLayout(new BorderLayout());
        if (treeTablePanel != null
                && !moSet.getAll(AggregatedHoldingType.INSTANCE).isEmpty()) {
            bottomPanel.add(treeTablePanel, BorderLayout.CENTER);
        } else {
            bottomPanel.setBorder(BorderFactory
                    .createTitledBorder(ATRResource.getString("portfolio.PtfPositionPanel.Title")));
            bottomPanel.add(new JLabel(ATRResource.getString("noResultsFound")), BorderLayout.NORTH);
        }

        // Tell the thread that the query is over and that the table is shown
        synchronized (this) {
            // Table has been displayed so we can release the thread
            tableShown = true;
            notifyAll();
        }

        bottomPanel.revalidate();
    }

    /**
     * Renders head-stock holdings bold and blue and other holdings plain and black; selected rows
     * of either kind use white text. No icons are drawn.
     */
    private static class AggregatedHoldingItemRenderer
            implements JMoTreeBuilder.ItemRenderer {

        @Override
        public ImageIcon getIcon(ManagedObject managedObject,
                                 boolean selected,
                                 boolean expanded, boolean leaf) {
            return null;
        }

        @Override
        public Font getFont(Font defaultFont,
                            ManagedObject aggregatedHoldingMo,
                            boolean selected, boolean expanded,
                            boolean leaf) {
            // A null IS_HEAD_STOCK counts as false, since only Boolean.TRUE passes equals.
            if (Boolean.TRUE.equals(aggregatedHoldingMo
                    .get(AggregatedHoldingType.IS_HEAD_STOCK))) {
                return defaultFont.deriveFont(Font.BOLD);
            }
            return defaultFont.deriveFont(Font.PLAIN);
        }

        @Override
        public Color getTextColor(ManagedObject aggregatedHoldingMo,
                                  boolean selected, boolean expanded,
                                  boolean leaf) {
            if (Boolean.TRUE.equals(aggregatedHoldingMo
                    .get(AggregatedHoldingType.IS_HEAD_STOCK))) {
                if (selected) {
                    return Color.WHITE;
                } else {
                    return Color.BLUE;
                }
            }

            if (selected) {
                return Color.WHITE;
            } else {
                return Color.BLACK;
            }
        }
    }
}
