/*
 * Displays a split view of Brinson attribution results: a tree of result hierarchy nodes on the
 * left, and bar charts on the right for the direct children of the node selected in the tree.
 * Selecting a result object in the tree notifies the shared selection handler, whose listener
 * calls addGraphPanel. addGraphPanel reads the two combos (absolute, relative or hierarchical
 * fields, and which charts to show), collects the child keys from the hierarchy manager, and
 * rebuilds up to three charts filtered to those children. Changing either combo redraws the charts
 * for the last selected object. Resetting the result type in the MoSet clears cached names in the
 * hierarchy functor and resets the hierarchy manager.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.tabpanels;

import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.RestitutionBrinsonClassifItemRenderer;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.chart.JMoBarChart;
import com.brabetor.gui.mo.chart.JMoBarChartBuilder;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.results.EQABrinsonResultData;
import com.brabetor.metamodel.results.EquityResultNodeStringifier;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.ClassificationSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Brinson restitution graph panel.
 */
public class RestitutionBrinsonGraphMainPanel extends AbstractJMoPanel {

    /**
     * Display labels that also act as mode keys: addGraphPanel compares the selected combo item to
     * them with StringUtils.equals to pick which result fields feed the charts.
     */
    public static final String ABSOLUTE = ATRResource.getString("brinson.restitution.abs");
    public static final String RELATIVE = ATRResource.getString("brinson.restitution.rel");
    public static final String HIERARCHICAL = ATRResource.getString("brinson.restitution.hie");

    /**
     * Assigned with setName to the three charts, so each chart can be found by component name.
     */
    public static final String NAME_EFFECTS_CHART = "effectsChart";
    public static final String NAME_CONTRIB_CHART = "contribChart";
    public static final String NAME_WEIGHT_CHART = "weightChart";

    /**
     * Weight and contribution charts draw the portfolio series in ptfColor and the benchmark
     * series in refColor.
     */
    private static final Color ptfColor = new Color(153, 83, 196);
    private static final Color refColor = new Color(153, 153, 255);
    /**
     * In order, these colour the currency, asset allocation, selection, interaction and excess
     * return series of the effects chart. They are derived from the two base colours with darker
     * and brighter.
     */
    private static final Color effectColor1 = ptfColor;
    private static final Color effectColor2 = effectColor1.darker();
    private static final Color effectColor3 = refColor.darker();
    private static final Color effectColor4 = ptfColor.brighter();
    private static final Color effectColor5 = refColor.brighter();

    /**
     * Component names given to the two combos in the constructor.
     */
    private static final String NAME_SELECTION_COMBO = "selectionCombo";
    private static final String NAME_CHART_CHOICE_COMBO = "chartChoiceCombo";

    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final ClassificationSorter sorter;
    private final MoSet moSet;
    private final EQABrinsonResultData equityResultData;
    private final SegmentableResultHierarchy equityHierarchyFunctor;
    private final HierarchyManager hierarchyManager;

    /**
     * segmentId is only passed to the tree item renderer. When displayInteraction is false, the
     * interaction series is left out of the effects chart.
     */
    private final Integer segmentId;
    private final boolean displayInteraction;

    /**
     * The mode combo holds the three label strings, and addGraphPanel casts its selection back to
     * String. The chart combo holds ChartChoice constants, whose toString supplies the displayed
     * text.
     */
    final private JComboBox selectionCombo = new JComboBox(new String[] { ABSOLUTE, RELATIVE, HIERARCHICAL });
    final private JComboBox chartChoiceCombo = new JComboBox(new ChartChoice[] { ChartChoice.ALL, ChartChoice.CONTRIB,
            ChartChoice.WEIGHT, ChartChoice.EFFECTS });

    /**
     * Created in createGraph and emptied and refilled on every addGraphPanel call; it stays null
     * until createLayout has run.
     */
    private JPanel graphPanel;
    /**
     * Built first in createLayout and shared by the tree labels, the search action, the chart
     * labels and the bucket name in each chart title.
     */
    private EquityResultNodeStringifier specificLabelStringifier;


    /**
     * Creates the panel.
     * 
     * @param segmentId
     *            the segment id
     * @param displayInteraction
     *            the display interaction
     * @param equityResultData
     *            the equity result data
     * @param hierarchyManager
     *            the hierarchy manager
     * @param equityHierarchyFunctor
     *            the equity hierarchy functor
     * @param sorter
     *            the sorter
     * @param descriptionHandler
     *            the description handler
     * @param moSet
     *            the moSet
     */
    public RestitutionBrinsonGraphMainPanel(Integer segmentId, boolean displayInteraction,
            EQABrinsonResultData equityResultData, HierarchyManager hierarchyManager,
            SegmentableResultHierarchy equityHierarchyFunctor, ClassificationSorter sorter,
            MoDescriptionHandler descriptionHandler, final MoSet moSet) {
        this.segmentId = segmentId;
        this.equityResultData = equityResultData;
        this.equityHierarchyFunctor = equityHierarchyFunctor;
        this.descriptionHandler = descriptionHandler;
        this.sorter = sorter;
        this.displayInteraction = displayInteraction;
        // The handler is created before createLayout because createTree hands it to the tree
        // builder; tree selections flow through this same instance.
        this.selectionHandler = new MoSelectionHandler();
        this.moSet = moSet;
        this.hierarchyManager = hierarchyManager;

        // Layout must come before the listener registration, since addGraphPanel relies on
        // graphPanel and specificLabelStringifier, which only exist after createLayout.
        this.createLayout();
        // Only selections of the result object type trigger a redraw, and each selection rebuilds
        // the charts for that bucket.
        this.selectionHandler.addListener(this.equityResultData.getObjectType(), new MoSingleSelectionListener() {
            public void moSelected(ManagedObject resultMo) {
                addGraphPanel(resultMo);
            }
        });

        // Sets the starting state to absolute fields and all charts; the action listeners are
        // already attached at this point by createLayout.
        this.selectionCombo.setSelectedItem(ABSOLUTE);
        this.selectionCombo.setName(NAME_SELECTION_COMBO);

        this.chartChoiceCombo.setSelectedItem(ChartChoice.ALL);
        this.chartChoiceCombo.setName(NAME_CHART_CHOICE_COMBO);

        // When objects of the result type are reset, cached names in the functor are cleared and
        // the hierarchy manager is reset. Both objects are shared with the tree model, the
        // stringifier and getChildrenKeys.
        this.moSet.addResetChangeListener(this.equityResultData.getObjectType(), modifiedType -> {
            RestitutionBrinsonGraphMainPanel.this.equityHierarchyFunctor.clearNames();
            RestitutionBrinsonGraphMainPanel.this.hierarchyManager.reset();
        });
    }


    /**
     * Builds the stringifier before the tree and the charts because both use it. The tree goes on
     * the left of the split pane and the chart area on the right.
     */
    protected void createLayout() {
        this.specificLabelStringifier = new EquityResultNodeStringifier(this.equityResultData.getAttrResult(),
                this.descriptionHandler, this.equityHierarchyFunctor);

        this.setLayout(new BorderLayout());

        final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(this.createTree())
                .setRight(this.createGraph()).getSplitPane();
        this.add(splitPane);

        createChartTypeCombo();
    }


    /**
     * Adds the listener that redraws charts when the chart choice changes, using the last selected
     * result object rather than a new selection.
     */
    private void createChartTypeCombo() {
        // chart panel
        this.chartChoiceCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addGraphPanel(RestitutionBrinsonGraphMainPanel.this.selectionHandler
                        .getLastSelectedMo(RestitutionBrinsonGraphMainPanel.this.equityResultData.getObjectType()));
            }
        });
    }


    /**
     * Clearing comes before the null check, so with no selection the chart area is left empty.
     * Example: mode RELATIVE with chart choice CONTRIB means the weight and effects builders
     * return null, and only the relative contribution chart is shown.
     */
    private void addGraphPanel(ManagedObject selectedBucketMo) {
        this.graphPanel.removeAll();
        if (selectedBucketMo == null) {
            return;
        }
        final String effect = (String) this.selectionCombo.getSelectedItem();
        final ChartChoice chartChoice = (ChartChoice) this.chartChoiceCombo.getSelectedItem();
        // Only direct children of the selected node are charted; the same key list is used as the
        // filter for every chart.
        final ArrayList<Key> childrenKeys = getChildrenKeys(selectedBucketMo);
        final String bucketName = this.specificLabelStringifier.toString(selectedBucketMo, this.moSet);

        JMoBarChart weightChart;
        JMoBarChart contribChart;
        JMoBarChart effectsChart;

        // RELATIVE uses the relative weighting, contribution and effect fields. HIERARCHICAL and
        // the fallback branch share the plain weighting and contribution fields and differ only in
        // the effect fields.
        if (StringUtils.equals(effect, RELATIVE)) {
            weightChart = createWeightChart(bucketName, childrenKeys,
                    this.equityResultData.getPortfRelWeightingField(),
                    this.equityResultData.getBenchRelWeightingField(), chartChoice);
            contribChart = createContribChart(bucketName, childrenKeys, this.equityResultData.getPortfRelContribField(),
                    this.equityResultData.getBenchRelContribField(), chartChoice);
            effectsChart = createEffectsChart(bucketName, childrenKeys,
                    this.equityResultData.getCurrencyEffectRelField(),
                    this.equityResultData.getAssetAllocationRelField(), this.equityResultData.getSelectionRelField(),
                    this.equityResultData.getInteractionRelField(), this.equityResultData.getExcessReturnRelField(),
                    chartChoice);
        } else if (StringUtils.equals(effect, HIERARCHICAL)) {
            weightChart = createWeightChart(bucketName, childrenKeys, this.equityResultData.getPortfWeightingField(),
                    this.equityResultData.getBenchWeightingField(), chartChoice);
            contribChart = createContribChart(bucketName, childrenKeys, this.equityResultData.getPortfContribField(),
                    this.equityResultData.getBenchContribField(), chartChoice);
            // In hierarchical mode no excess return field is given to the effects chart, so only
            // four effect fields are offered.
            effectsChart = createEffectsChart(bucketName, childrenKeys,
                    this.equityResultData.getCurrencyEffectHieraField(),
                    this.equityResultData.getAssetAllocationHieraField(), this.equityResultData.getSelectionHieraField(),
                    this.equityResultData.getInteractionHieraField(), null, chartChoice);
        } else {
            weightChart = createWeightChart(bucketName, childrenKeys, this.equityResultData.getPortfWeightingField(),
                    this.equityResultData.getBenchWeightingField(), chartChoice);
            contribChart = createContribChart(bucketName, childrenKeys, this.equityResultData.getPortfContribField(),
                    this.equityResultData.getBenchContribField(), chartChoice);
            effectsChart = createEffectsChart(bucketName, childrenKeys,
                    this.equityResultData.getCurrencyEffectAbsField(),
                    this.equityResultData.getAssetAllocationAbsField(), this.equityResultData.getSelectionAbsField(),
                    this.equityResultData.getInteractionAbsField(), this.equityResultData.getExcessReturnAbsField(),
                    chartChoice);
        }

        // revalidate on the whole panel makes Swing lay out the replaced chart content again.
        this.graphPanel.add(createGraphPanel(weightChart, contribChart, effectsChart), BorderLayout.CENTER);
        this.revalidate();
    }


    /**
     * Create Graph Panel from different bar charts and chart choice.
     * 
     * @param weightChart
     *            the weight chart
     * @param contribChart
     *            the contribution chart
     * @param effectsChart
     *            the effect chart
     * 
     * @return Graph Panel
     */
    private JPanel createGraphPanel(JMoBarChart weightChart, JMoBarChart contribChart, JMoBarChart effectsChart) {
        // Each chart that was built gets its own row, stacked as weight, contribution, then
        // effects. Charts that were not selected (null) leave no gap.
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();

        if (weightChart != null) {
            guiGridPanelBuilder.add(weightChart, true).newRow();
        }

        if (contribChart != null) {
            guiGridPanelBuilder.add(contribChart, true).newRow();
        }

        if (effectsChart != null) {
            guiGridPanelBuilder.add(effectsChart, true).newRow();
        }

        // chart choice panel
        final JPanel chartChoicePanel = GUIGridPanelBuilder.init()
                .add(new JLabel(ATRResource.getString("charts")), new Insets(7, 5, 5, 5))
                .add(this.chartChoiceCombo, new Insets(7, 5, 5, 5)).getFilledPanel();

        // main chart panel
        final JPanel mainChartPanel = new JPanel(new BorderLayout());
        mainChartPanel.add(chartChoicePanel, BorderLayout.NORTH);
        mainChartPanel.add(guiGridPanelBuilder.getPanel(), BorderLayout.CENTER);

        // Fixes the chart choice combo at 250 by 20 pixels.
        JComponentUtils.resizeComponent(this.chartChoiceCombo, new Dimension(250, 20));

        return mainChartPanel;
    }


    /**
     * Returns null unless the choice is ALL or EFFECTS. ChartChoice constants are compared with
     * Object equality, that is, by instance.
     */
    private JMoBarChart createEffectsChart(String bucketName, final ArrayList<Key> childrenKeys,
            DoubleField currencyEffect, DoubleField assetAllocation, DoubleField selection, DoubleField interaction,
            DoubleField excessReturn, ChartChoice chartChoice) {
        if (!chartChoice.equals(ChartChoice.ALL) && !chartChoice.equals(ChartChoice.EFFECTS)) {
            return null;
        }

        // Dropping the field here keeps the interaction series out of the chart when the panel was
        // built with displayInteraction false.
        if (!this.displayInteraction) {
            interaction = null;
        }

        // The filter keeps only result objects whose key is in childrenKeys, using a linear
        // ArrayList lookup per object. Bars are ordered by the classification sorter's comparable
        // and shown as percentages. The title is the chart choice label, a space, then the bucket
        // name, for example label L and bucket B give "L B".
        final JMoBarChart effectsChart = JMoBarChartBuilder
                .init(this.equityResultData.getObjectType(), this.specificLabelStringifier, this.moSet,
                        this.descriptionHandler)
                .addSerieField(currencyEffect, effectColor1).addSerieField(assetAllocation, effectColor2)
                .addSerieField(selection, effectColor3).addSerieField(interaction, effectColor4)
                .addSerieField(excessReturn, effectColor5)
                .setMoFilter(mo -> childrenKeys.contains(mo.getKey()))
                .setComparableProvider((mo, theMoSet, theDescriptionHandler) -> RestitutionBrinsonGraphMainPanel.this.sorter
                        .getResultComparable(mo), true).setVertical().setPercentFormat(true)
                .setTitle(ChartChoice.EFFECTS + " " + bucketName).setName(NAME_EFFECTS_CHART).getChart();
        effectsChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return effectsChart;
    }


    /**
     * Same build pattern as the effects chart, with one portfolio series and one benchmark series;
     * it returns null unless the choice is ALL or CONTRIB.
     */
    private JMoBarChart createContribChart(String bucketName, final ArrayList<Key> childrenKeys, DoubleField portfContrib,
            DoubleField benchContrib, ChartChoice chartChoice) {
        if (!chartChoice.equals(ChartChoice.ALL) && !chartChoice.equals(ChartChoice.CONTRIB)) {
            return null;
        }

        final JMoBarChart contribChart = JMoBarChartBuilder
                .init(this.equityResultData.getObjectType(), this.specificLabelStringifier, this.moSet,
                        this.descriptionHandler)
                .addSerieField(portfContrib, ptfColor).addSerieField(benchContrib, refColor)
                .setMoFilter(mo -> childrenKeys.contains(mo.getKey()))
                .setComparableProvider((mo, theMoSet, theDescriptionHandler) -> RestitutionBrinsonGraphMainPanel.this.sorter
                        .getResultComparable(mo), true).setVertical().setPercentFormat(true)
                .setTitle(ChartChoice.CONTRIB + " " + bucketName).setName(NAME_CONTRIB_CHART).getChart();
        contribChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return contribChart;
    }


    /**
     * Returns null unless the choice is ALL or WEIGHT. Otherwise it builds the
     * portfolio-versus-benchmark weight chart with the same child filter, ordering and percent
     * format as the other charts.
     */
    private JMoBarChart createWeightChart(String bucketName, final ArrayList<Key> childrenKeys, DoubleField portfWeighting,
            DoubleField benchWeighting, ChartChoice chartChoice) {
        if (!chartChoice.equals(ChartChoice.ALL) && !chartChoice.equals(ChartChoice.WEIGHT)) {
            return null;
        }

        final JMoBarChart weightChart = JMoBarChartBuilder
                .init(this.equityResultData.getObjectType(), this.specificLabelStringifier, this.moSet,
                        this.descriptionHandler)
                .addSerieField(portfWeighting, ptfColor).addSerieField(benchWeighting, refColor)
                .setMoFilter(mo -> childrenKeys.contains(mo.getKey()))
                .setComparableProvider((mo, theMoSet, theDescriptionHandler) -> RestitutionBrinsonGraphMainPanel.this.sorter
                        .getResultComparable(mo), true).setVertical().setPercentFormat(true)
                .setTitle(ChartChoice.WEIGHT + " " + bucketName)
                .setName(NAME_WEIGHT_CHART).getChart();
        weightChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        return weightChart;
    }


    /**
     * Retrieves the children keys.
     * 
     * @param selectedBucketMo
     *            Selected Bucket Managed Object
     * 
     * @return the children keys
     */
    private ArrayList<Key> getChildrenKeys(ManagedObject selectedBucketMo) {
        // Finds the tree path to the selected key and takes its last node, then copies the keys of
        // that node's direct children in child order. Grandchildren are not included. A node with
        // no children gives an empty list, so every chart filter matches nothing.
        final ArrayList<Key> childrenKeys = new ArrayList<>();
        final HierarchyManager.TreePath path = this.hierarchyManager.findPath(selectedBucketMo.getKey());

        final HierarchyManager.Node selectedNode = path.getLastPathComponent();
        for (int i = 0; i < selectedNode.getChildrenCount(); i++) {
            final HierarchyManager.Node childNode = selectedNode.getChild(i);
            childrenKeys.add(childNode.getKey());
        }

        return childrenKeys;
    }


    /**
     * Creates the graph.
     * 
     * @return the j panel
     */
    private JPanel createGraph() {
        // The inner graphPanel is the part replaced on each redraw, while the outer wrapper is
        // what sits in the split pane.
        this.graphPanel = new JPanel(new BorderLayout());

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(this.graphPanel, BorderLayout.CENTER);

        return panel;
    }


    /**
     * The mode combo listener also redraws for the last selected object. This method is called
     * from createTree, so the listener is attached during createLayout.
     */
    private JPanel createSelectionPanel() {
        this.selectionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addGraphPanel(RestitutionBrinsonGraphMainPanel.this.selectionHandler
                        .getLastSelectedMo(RestitutionBrinsonGraphMainPanel.this.equityResultData.getObjectType()));
            }
        });

        return GUIGridPanelBuilder.init().add(this.selectionCombo).getFilledPanel();
    }


    /**
     * Creates the tree.
     * 
     * @return the j mo tree panel
     */
    private JPanel createTree() {
        // The renderer draws tree items of the result type using the attribution result, segment
        // id and hierarchy functor.
        final RestitutionBrinsonClassifItemRenderer itemRenderer = new RestitutionBrinsonClassifItemRenderer(
                this.equityResultData.getAttrResult(), this.segmentId, this.moSet, this.equityHierarchyFunctor, false);
        // The tree model wraps the shared hierarchy manager, and the selection handler passed here
        // is the one whose listener drives addGraphPanel.
        JMoTreePanel treePanel = JMoTreeBuilder
                .init(new DefaultMoTreeModel(this.hierarchyManager), this.moSet, this.selectionHandler,
                        this.descriptionHandler, false)
                .setSpecificLabelStringifier(this.equityResultData.getObjectType(), this.specificLabelStringifier)
                .useObjectTypeRenderer(this.equityResultData.getObjectType(), itemRenderer).getTreePanel();

        // Right-click menu with the expand actions for this tree.
        final JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreePopupMenu(treePanel.getTree());

        treePanel.getTree().setPopupMenu(popupMenu);

        final JToolBar treeToolBar = treePanel.getTreeToolBar();
        treeToolBar.addSeparator();
        // The search walks the same hierarchy manager as the tree. It is given the same
        // stringifier so that matching uses the labels the tree shows.
        final SearchMoAction searchMoAction = new SearchMoAction(new SearchMoAction.Context(treePanel.getTree(),
                this.hierarchyManager, this.moSet, this.descriptionHandler), this.equityResultData.getObjectType(),
                this);
        searchMoAction.setNodeStringifiers(new MoStringifier[] { this.specificLabelStringifier });
        treeToolBar.add(searchMoAction);
        treeToolBar.addSeparator();
        // The mode combo sits in the tree toolbar, while the chart choice combo is placed above
        // the charts by createGraphPanel.
        treeToolBar.add(createSelectionPanel());

        return treePanel;
    }


    /**
     * All data comes in through the constructor arguments, so there is nothing to load here.
     */
    @Override
    protected void loadData() {
        // nothing to do
    }


    /**
     * The panel only displays results and holds no user edits, so it never reports changes.
     */
    public boolean isModified() {
        return false;
    }


    /**
     * There is nothing to persist; false is returned for every call.
     */
    public boolean commit() {
        return false;
    }

    /**
     * Allows to choose the type of chart to display.
     * 
     */
    public static interface ChartChoice {

        /**
         * Each constant is an anonymous instance whose toString returns a resource text. That text
         * is shown in the combo and used as the chart title prefix. Equality checks against these
         * constants rely on Object identity.
         */
        ChartChoice ALL = new ChartChoice() {
            @Override
            public String toString() {
                return ATRResource.getString("brinson.restitution.graphs.all");
            }
        };

        ChartChoice EFFECTS = new ChartChoice() {
            @Override
            public String toString() {
                return ATRResource.getString("brinson.restitution.graphs.effect");
            }
        };

        ChartChoice WEIGHT = new ChartChoice() {
            @Override
            public String toString() {
                return ATRResource.getString("restitution.graphs.weight");
            }
        };

        ChartChoice CONTRIB = new ChartChoice() {
            @Override
            public String toString() {
                return ATRResource.getString("brinson.restitution.graphs.contrib");
            }
        };

    }

}
