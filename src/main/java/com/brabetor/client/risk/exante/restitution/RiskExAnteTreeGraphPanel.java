/*
 * Shows ex-ante risk results as a bucket tree beside up to four bar charts that compare the
 * selected bucket's direct children. refreshResultsFromTopSelection must run first: it reads the
 * portfolio, config and date from the chosen result, builds the hierarchy manager and sorter, and
 * lays out the tree and graph sides. A tag combo picks the result category that feeds the charts
 * and reloads the indicator MOs into localMoSet. The indicator list's add and remove listeners,
 * and each tree selection, rebuild the charts held in barChartsByIndicatorField. The instrument
 * ids chosen in the criteria dialog live in IntrumentFilterSet, which is handed to the hierarchy
 * manager.
 */
package com.brabetor.client.risk.exante.restitution;

import static com.brabetor.client.risk.exante.restitution.RiskExAnteIndicatorType.CATEGORY_ID;
import static com.brabetor.client.risk.exante.restitution.RiskExAnteIndicatorType.ID;
import static com.brabetor.client.risk.exante.restitution.RiskExAnteIndicatorType.NAME;
import static com.brabetor.core.mo.utils.TableModels.getAccessor;
import static com.brabetor.core.mo.utils.TableModels.getTags;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType.CALCUL_DATE;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType.PORTF_CONFIG_ID;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType.PORTF_ID;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.BENCH_WEIGHT;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.BENCH_WEIGHT_DIFF;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.INSTANCE;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.INSTR_ID;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.PORTF_BENCH_WEIGHT_DIFF;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.PORTF_WEIGHT;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.PORTF_WEIGHT_DIFF;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.UD_SEGMENT_ID;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.USER_DEFINED_GROUP_ID;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.WI_BENCH_WEIGHT;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.WI_PORTF_BENCH_WEIGHT_DIFF;
import static com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType.WI_PORTF_WEIGHT;
import static com.brabetor.tablemodel.restitution.risk.exante.TRiskExAnteIndicatorCategoryType.MO_WEIGHT_INDICATORS;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.classification.UnassignedGroupItemRenderer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManager.Node;
import com.brabetor.core.mo.hierarchy.HierarchyManager.TreePath;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.core.util.Functor;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoSelectedCategoryElementList;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder.AddElementListener;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder.RemoveElementListener;
import com.brabetor.gui.mo.chart.JMoBarChart;
import com.brabetor.gui.mo.chart.JMoBarChartBuilder;
import com.brabetor.gui.mo.chart.JMoBarChartBuilder.LegendProvider;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.apache.commons.collections.OrderedMap;
import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Its state lives in fields that refreshResultsFromTopSelection replaces on each call. The inner
 * listeners and actions read these fields when an event fires, not when they are created.
 */
class RiskExAnteTreeGraphPanel extends JPanel {

	private static final Log log = LogFactory.getLog(RiskExAnteTreeGraphPanel.class);
	
	/**
	 * Colour of the portfolio series in the weight chart. BENCH_COLOR marks the benchmark series
	 * there and is also the last colour handed out in indicator charts.
	 */
	private static final Color PTF_COLOR = new Color(0x99, 0x53, 0xc4);
	private static final Color BENCH_COLOR = new Color(0x99, 0x99, 0xff);
	private static final Color COLOR_PINK = new Color(0x99, 0x33, 0x66).brighter();
	private static final Color COLOR_BROWN = new Color(0x99, 0x33, 0x66).darker();
	
	static final String NAME_WEIGHT_CHART = "weightChart";	
	/**
	 * A null Tag that stands for every category. The combo's first entry carries it, and isShowAll
	 * compares resultTypeTag to it by reference.
	 */
	static final Tag SHOW_ALL = null; //pseudo tag
	/**
	 * Caps the selected indicator list, and switches the graph grid to two columns when exactly
	 * this many charts are shown.
	 */
	private static final int MAX_NB_OF_GRAPH = 4;
	private static final String NAME_CHART = "chart";
	/**
	 * Used only in the four-chart layout; the one-column layout puts each chart on its own row.
	 */
	private static final int NB_OF_COLUMNS = 2; //Number of columns for graphs	

	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private Integer portfId;
	private Integer portfConfigId;
	private Date calculDate;
	private final MoSelectionHandler localSelectionHandler;
	private final RiskExAnteTreeNodeStringifier specificLabelStringifier;
	/**
	 * Maps a table-model field to its chart. LinkedMap keeps insertion order, which is the order
	 * the charts appear in the grid, and a second put with the same field replaces the chart
	 * without moving it.
	 */
	private final OrderedMap barChartsByIndicatorField = new LinkedMap();
	private MoSet localMoSet;
	private HierarchyManager hierarchyManager;
	private ClassificationSorter sorter;
	private JPanel graphsPanel;	
	/**
	 * Holds the direct children keys and the label of the last selected bucket. Chart filters and
	 * titles read it, so charts can only be built after a bucket has been selected.
	 */
	private BucketInfo bucketInfo;
	private JMoSelectedCategoryElementList selectedIndicators;
	/**
	 * Category chosen in the tag combo; null means show-all.
	 */
	private Tag resultTypeTag;
	private IndicatorTypeHelper indicatorTypeHelper;
	private final IntrumentFilterSet instrumentsIdFiltered;
	private ManagedObject rootBucketMo;
	private JMoTreePanel treePanel;
	private Integer scenarioId;
	private JComboBox tagComboBox;
	private JPanel selectedIndicatorsPanel;	
	
	RiskExAnteTreeGraphPanel(MoDescriptionHandler descriptionHandler, MoAccess moAccess) {
		this.descriptionHandler = descriptionHandler;
		this.moAccess = moAccess;
		this.specificLabelStringifier = new RiskExAnteTreeNodeStringifier(descriptionHandler, INSTR_ID, USER_DEFINED_GROUP_ID);
		
		this.localSelectionHandler = new MoSelectionHandler();
		// Reacts only to INSTANCE selections. A null selection is ignored, so the charts keep
		// showing the last bucket.
		this.localSelectionHandler.addListener(INSTANCE, new MoSingleSelectionListener(){

			@Override
			public void moSelected(ManagedObject selectedBucketMo) {
				if(selectedBucketMo != null){
					updateGraphsPanelOnSelection(selectedBucketMo);
				}
			}
		});
		
		setName("RiskExAnteTreeGraphPanel");
		
		// The hierarchy manager built in refreshResultsFromTopSelection receives this same
		// instance on every refresh.
		this.instrumentsIdFiltered = new IntrumentFilterSet();
	}

	/**
	 * Rebuilds the whole panel for a newly chosen result. The fields are set first, then the old
	 * components and the instrument filter are dropped, then the hierarchy and sorter are built
	 * before the layout that uses them.
	 */
	public void refreshResultsFromTopSelection(RiskExAnteResultsManager resultsManager, ManagedObject selectedResultMo) {
		init(resultsManager, selectedResultMo);
		clear();
		
		final ManagedObject rootBucketMo = resultsManager.getRootResultMoForGraphs();
			
		// Throws a RuntimeException when the helper returns null, leaving the panel emptied by
		// clear().
		createAndCheckHierarchyManager(rootBucketMo);
		
		// Supplies the order of the bars in every chart, through IndicatorChartComparableProvider.
		sorter = new ClassificationSorter(USER_DEFINED_GROUP_ID, INSTR_ID, localMoSet);
		createLayout(rootBucketMo);
	}

	private void init(RiskExAnteResultsManager resultsManager, ManagedObject selectedResultMo) {
		this.portfId =  selectedResultMo.get(PORTF_ID);	
		this.portfConfigId =  selectedResultMo.get(PORTF_CONFIG_ID);	
		this.calculDate = selectedResultMo.get(CALCUL_DATE);

		this.localMoSet = resultsManager.createMoSetForMergedResultMos();
		this.scenarioId = resultsManager.getScenarioId();
		
		// Starts at RESULTS. The tag combo built later in createLayout replaces this value and
		// indicatorTypeHelper when its default selection is applied.
		this.resultTypeTag = Tag.RESULTS;
		this.indicatorTypeHelper = IndicatorTypeHelper.initFor(this.resultTypeTag);  
	}

	private void createAndCheckHierarchyManager(ManagedObject rootBucketMo) {
		this.hierarchyManager = RiskExAnteHelper.createHierarchyManagerForGraphs(rootBucketMo, this.localMoSet, this.instrumentsIdFiltered);
		if(this.hierarchyManager == null){
			throw new RuntimeException("HierarchyManager must not be null");
		}
	}

	private void clear() {
		// Clearing the filter also runs its clear functor, which disables the previous
		// reset-criteria action if one was wired.
		this.instrumentsIdFiltered.clear();
		removeAll();
	}

	private void createLayout(ManagedObject rootBucketMo) {
		// The graph side is built before the tree, so the indicator list and graphsPanel already
		// exist when createTreePanel selects the root bucket.
		JPanel graphMainPanel = createGraphMainPanel();
		
		// Cleared after the header is built, because setting the combo's default tag runs its
		// listener, which may put a weight chart here.
		this.barChartsByIndicatorField.clear();
		
		JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
		.setLeft(createTreePanel(rootBucketMo))
		.setRight(graphMainPanel)
		.setDividerLocation(160)
		.getSplitPane();
		
		setLayout(new BorderLayout());
		add(splitPane);
		
		// Components were swapped on a panel that may already be shown, so the layout must be
		// recomputed.
		revalidate();
	}
	
	private JPanel createGraphsPanel(){
		this.graphsPanel = new JPanel(new BorderLayout());
		this.graphsPanel.setName("graphsPanel");
		
		return this.graphsPanel;
	}

	private JPanel createGraphMainPanel(){
		JPanel graphMainPanel = new JPanel(new BorderLayout());
		graphMainPanel.setName("graphMainPanel");
		
		graphMainPanel.add(createHeaderGraphPanel(), BorderLayout.NORTH);
		graphMainPanel.add(createGraphsPanel(), BorderLayout.CENTER);
		
		return graphMainPanel;
	}

	private JPanel createHeaderGraphPanel(){
		//Selected indicators panel		
        this.selectedIndicatorsPanel = new JPanel(new BorderLayout());
		// The indicator list is created before the tag combo. The combo's listener, fired when its
		// default is set, empties this panel and swaps in a fresh list.
		this.selectedIndicatorsPanel.add(createSelectedIndicatorsElementList(), BorderLayout.CENTER);
		
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		builder.add(createResultTagCombo()).add(this.selectedIndicatorsPanel);
		
		return builder.getPanel();
	}

	private JMoSelectedCategoryElementList createSelectedIndicatorsElementList(){
		// Lists the indicator MOs of localMoSet grouped by CATEGORY_ID, with at most
		// MAX_NB_OF_GRAPH selectable. Each add or remove goes to the listeners that keep
		// barChartsByIndicatorField in step, and each call replaces the selectedIndicators field.
		this.selectedIndicators = JMoSelectedElementListBuilder.init(RiskExAnteIndicatorType.CATEGORY_ID, this.descriptionHandler, this.localMoSet)
		.setMaxElements(MAX_NB_OF_GRAPH)
		.setNumberOfColumns(MAX_NB_OF_GRAPH)
		.withoutAllItem()
		.withoutBorder()
		.addOnAddListenerElement(new OnAddElementListener())
		.addOnRemoveListenerElement(new OnRemoveElementListener())
		.getJMoSelectedCategoryElementList();
		this.selectedIndicators.setName("selectedIndicators");
		
		return this.selectedIndicators;
	}

	private JComboBox createResultTagCombo() {
		DefaultComboBoxModel tagsModel = new DefaultComboBoxModel();
		// The first entry has a null tag, the show-all choice. DefaultComboBoxModel selects the
		// first element added, so it stays the selection until the default is set below.
		tagsModel.addElement(new RiskExAnteFieldCategoryFilter(null, false));
		
		RiskExAnteFieldCategoryFilter defaultCategoryFilter = null;
		for(Tag tag : getResultTags()){
			// CONTRIB and REL tags are never offered.
			if(Tag.CONTRIB.equals(tag) == false && Tag.REL.equals(tag) == false){
				RiskExAnteFieldCategoryFilter fieldCategoryFilter = new RiskExAnteFieldCategoryFilter(tag, false);
				tagsModel.addElement(fieldCategoryFilter);
				if(Tag.RESULTS.equals(tag)){
					defaultCategoryFilter = fieldCategoryFilter;
				}
			}
		}
		
		this.tagComboBox = new JComboBox(tagsModel);	
		this.tagComboBox.setName("tagCombo");
		// The listener is attached before the default is set because JComboBox.setSelectedItem
		// fires an action event. That event makes the listener load the indicator MOs for RESULTS.
		addTagComboListener();
		this.tagComboBox.setSelectedItem(defaultCategoryFilter);
		return this.tagComboBox;
	}

	@SuppressWarnings("unchecked")
	private List<Tag> getResultTags() {
		// Sorts by each tag key's localized label, so the combo order follows the display
		// language.
		List<Tag> tags = Arrays.asList(getTags(INSTANCE));
		Collections.sort(tags, new Comparator<Tag>(){
			public int compare(Tag tag1, Tag tag2) {
				return ATRResource.getString(tag1.getKey()).compareTo(ATRResource.getString(tag2.getKey()));
			}
		});
		return tags;
	}

	private void addTagComboListener() {
		this.tagComboBox.addActionListener( new  ActionListener (){
			public void actionPerformed(ActionEvent e) {
				RiskExAnteFieldCategoryFilter filter = (RiskExAnteFieldCategoryFilter)tagComboBox.getModel().getSelectedItem();
				// The null tag of the first entry switches to show-all mode.
				resultTypeTag = filter.getTag();
				indicatorTypeHelper = IndicatorTypeHelper.initFor(resultTypeTag);  
				
				// Must run before the list is rebuilt, since the new list reads its indicator MOs
				// from localMoSet.
				loadIndicatorMosInMoSet();
				
				// Both panels are null-checked because the first call, made from
				// createResultTagCombo, can come before graphsPanel has been created.
				removeAllPanels();
				
				selectedIndicatorsPanel.add(createSelectedIndicatorsElementList(), BorderLayout.CENTER);
				
				//Refresh only if a bucket is selected
				ManagedObject lastSelectedMo = localSelectionHandler.getLastSelectedMo(INSTANCE);
				// With a bucket selected, only the weight chart is shown, since the new list
				// starts with nothing selected.
				if(lastSelectedMo != null){
					displayPtfAndBenchWeightChart();
				}
				
				updateUI();
			}
		});
	}

	/**
	 * This method is used to refresh graphs 
	 * when user changes the result type tag AND 
	 * a bucket is selected
	 */
	private void displayPtfAndBenchWeightChart() {
		this.barChartsByIndicatorField.clear();
		this.barChartsByIndicatorField.put(IndicatorTypeHelper.getWeightField(), createOnlyPtfAndBenchWeightChart());
		this.graphsPanel.add(createGraphsPanelFromBarChartList(), BorderLayout.CENTER);
	}

	private JPanel createTreePanel(ManagedObject rootBucketMo){
		this.treePanel = JMoTreeBuilder
		.init(new DefaultMoTreeModel(hierarchyManager), this.localMoSet, this.localSelectionHandler, this.descriptionHandler, false)
		.setSpecificLabelStringifier(INSTANCE, this.specificLabelStringifier)
		.useObjectTypeRenderer(
				INSTANCE,
				new UnassignedGroupItemRenderer(this.localMoSet, INSTR_ID, UD_SEGMENT_ID, USER_DEFINED_GROUP_ID))
		.getTreePanel();
		
		this.treePanel.getTree().setName("graphTree");
		
		// Stored for the criteria actions, which reselect it after resetting the hierarchy.
		this.rootBucketMo = rootBucketMo;
		
		this.treePanel.selectNode(this.rootBucketMo);
		
		JToolBar treeToolBar = this.treePanel.getTreeToolBar();
		treeToolBar.addSeparator();
		treeToolBar.add(createUserInstrumentCriteriaBtn());
		treeToolBar.add(createUserInstrumentDeleteCriteriaBtn());
		
		return this.treePanel;
	}

	private JButton createUserInstrumentDeleteCriteriaBtn() {
		final UserInstrumentDeleteCriteriaAction userInstrumentDeleteCriteriaAction = new UserInstrumentDeleteCriteriaAction();
		JButton userInstrumentDeleteCriteriaBtn = new JButton(userInstrumentDeleteCriteriaAction);
		userInstrumentDeleteCriteriaBtn.setName("userInstrumentDeleteCriteriaBtn");
		// Wires the filter set to this button's action: adding a non-empty id set enables it and
		// clearing disables it. The action itself starts disabled.
		this.instrumentsIdFiltered.setOnAddListener(new Functor () {
			public void run() throws Exception {
				userInstrumentDeleteCriteriaAction.setEnabled(true);
			}

		}
		).setOnClearFunctor(new Functor () {
			public void run() throws Exception {
				userInstrumentDeleteCriteriaAction.setEnabled(false);
			}

		}
		);
		return userInstrumentDeleteCriteriaBtn;
	}

	private JButton createUserInstrumentCriteriaBtn() {
		JButton userInstrumentCriteriaBtn = new JButton(new UserInstrumentCriteriaAction());
		userInstrumentCriteriaBtn.setName("userInstrumentCriteriaBtn");
		return userInstrumentCriteriaBtn;
	}

	private void updateGraphsPanelOnSelection(ManagedObject selectedBucketMo){
		if(selectedBucketMo == null){
			return;
		}
		
		if(this.hierarchyManager == null){
			return;
		}
		
		// Snapshot of the bucket's direct children and label. IndicatorChartMoFilter and
		// formatGraphTitle read it while the charts below are built.
		this.bucketInfo = new BucketInfo(selectedBucketMo);
		
		List<ManagedObject> indicatorSelectedMos =  this.selectedIndicators.getSelectedMos();
				
		//Fill in the map with the selected Indicators
		createBarChartsFromIndicatorsSelected(indicatorSelectedMos);
		
		//Re-create the graphs
		graphsPanel.removeAll();
		graphsPanel.add(createGraphsPanelFromBarChartList(), BorderLayout.CENTER);
		
		revalidate();
	}
	private void createBarChartsFromIndicatorsSelected(List<ManagedObject> indicatorSelectedMos) {
		this.barChartsByIndicatorField.clear();
		
		// With no indicator selected, the weight chart alone is shown.
		if(indicatorSelectedMos.isEmpty()){
			this.barChartsByIndicatorField.put(IndicatorTypeHelper.getWeightField(), createOnlyPtfAndBenchWeightChart());
		}else{
			for (ManagedObject indicatorSelectedMo : indicatorSelectedMos) {			
				// Keyed by the table-model field, so two indicators that map to the same field
				// leave one chart, the later one.
				this.barChartsByIndicatorField.put(
						IndicatorTypeHelper.getTableModelFieldFromIndicatorName(indicatorSelectedMo.get(NAME)), 
						createChartFromIndicatorsMo(indicatorSelectedMo));
			}
		}
	}

	/**
	 * Called by the list listeners. Unlike updateGraphsPanelOnSelection, it does not call
	 * revalidate.
	 */
	private void rebuildGraphsPanel(){
		this.graphsPanel.removeAll();
		graphsPanel.add(createGraphsPanelFromBarChartList(), BorderLayout.CENTER);
	}

	private void removeAllPanels() {
		if(this.selectedIndicatorsPanel != null){
			this.selectedIndicatorsPanel.removeAll();
		}
		if(this.graphsPanel != null){
			this.graphsPanel.removeAll();
		}
	}

	private JPanel createGraphsPanelFromBarChartList() {
		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init().newRow();
		// Example: four charts make two rows of two, while three charts make three rows of one.
		if( hasReachedTheMax() ){
			addBarChartsOnTwoColumns(guiGridPanelBuilder);
		}else{			
			addBarChartsOnOneColumn(guiGridPanelBuilder);
		}
		// This local panel shadows the graphsPanel field; it is added inside that field's panel.
		JPanel graphsPanel =  new JPanel();
		graphsPanel.setLayout(new BorderLayout());
		graphsPanel.add(guiGridPanelBuilder.getPanel());
		
		graphsPanel.setName("graphsPanel");
		
		return graphsPanel;
	}	

	private void addBarChartsOnTwoColumns(GUIGridPanelBuilder guiGridPanelBuilder) {
		// counter starts at 1, so a new row follows the 2nd and 4th chart.
		int counter = 1;
		Collection<JMoBarChart> barCharts = barChartsByIndicatorField.values();
		for (JMoBarChart barChart : barCharts) {
			guiGridPanelBuilder.add(barChart, true);
			if(needNewRow(counter)){
				guiGridPanelBuilder.newRow();
			}
			counter++;
		}
	}
	
	private void addBarChartsOnOneColumn(GUIGridPanelBuilder guiGridPanelBuilder) {
		@SuppressWarnings("unchecked")
		Collection<JMoBarChart> barCharts = barChartsByIndicatorField.values();
		for (JMoBarChart barChart : barCharts) {
			guiGridPanelBuilder
			.add(barChart, true)
			.newRow();
		}
	}
	
	private boolean hasReachedTheMax(){
		// Only exactly four charts give the two-column grid; any other count uses one column.
		return this.barChartsByIndicatorField.size() == MAX_NB_OF_GRAPH;
	}

	private boolean needNewRow(int counter) {
		return (counter % NB_OF_COLUMNS == 0) ? true : false;
	}
	
	/**
	 * Create the indicators MOs in the LocalMoSet
	 */
	@SuppressWarnings("unchecked")
	private void loadIndicatorMosInMoSet() {
		//by default, graphs panel shows only results from the result tab
		List<Field> indicatorFields;
		// Show-all lists the RESULTS fields, and the legend then tells the categories apart.
		if(isShowAll()){
			indicatorFields = TableModels.getFieldsMatchingTag(INSTANCE, Tag.RESULTS);
		}else{
			indicatorFields = TableModels.getFieldsMatchingTag(INSTANCE, this.resultTypeTag);
		}
		List<ManagedObject> indicatorMos = createIndicatorMos(indicatorFields);
		// Replaces every indicator MO in localMoSet with the new indicator list.
		this.localMoSet.reset(new ObjectType[]{RiskExAnteIndicatorType.INSTANCE}, indicatorMos);
	}	

	/**
	 * Creates the weight indicator MO first, followed by the MOs of all
	 * other indicators (portfolio and bench weight fields excluded)
	 */
	private List<ManagedObject> createIndicatorMos(List<Field> indicatorFields) {
		// The weight indicator gets ID 1 and the others are numbered from 2 in field order,
		// skipping portfolio and bench weight fields. Example: fields A, PORTF_WEIGHT, B give A=2
		// and B=3.
		final int index = 1;
		List<ManagedObject> indicatorMos = new ArrayList<ManagedObject>();
		
		indicatorMos.add(createWeightIndicatorMo(index));
		int momId = index+1;
		createIndicatorMosExceptWeight(indicatorFields, indicatorMos, momId);
				
		return indicatorMos;
	}

	private ManagedObject createWeightIndicatorMo(final int index) {
		return ManagedObjectBuilder
		.init(RiskExAnteIndicatorType.INSTANCE)
		.set(ID, index)
		.set(NAME, this.indicatorTypeHelper.getWeightIndicatorFieldName())
		.set(CATEGORY_ID, MO_WEIGHT_INDICATORS.getId())
		.getMo();
	}

	private void createIndicatorMosExceptWeight(List<Field> indicatorFields, List<ManagedObject> indicatorMos, int idx) {
		ManagedObject indicatorMo;
		
		for (Field indicatorField : indicatorFields) {
			if(IndicatorTypeHelper.isPortfOrBenchWeightIndicator(indicatorField)){
				continue;
			}
			indicatorMo = ManagedObjectBuilder
			.init(RiskExAnteIndicatorType.INSTANCE)
			.set(ID, idx++)
			.set(NAME, indicatorField.getName())
			.set(CATEGORY_ID, RiskExAnteTableType.getCategoryId(indicatorField))
			.getMo();
			indicatorMos.add(indicatorMo);
		}
	}
	
	private List<Key> getChildrenKeysFromTree(ManagedObject selectedBucketMo){
		List<Key> childrenKeys = new ArrayList<Key>();
		// Only the direct children of the bucket's node are collected. A leaf yields an empty
		// list, so its charts accept no MO.
		TreePath path = hierarchyManager.findPath(selectedBucketMo.getKey());
		Node selectedNode = path.getLastPathComponent();
		Node childNode;
		for(int i=0; i<selectedNode.getChildrenCount(); i++){
			childNode = selectedNode.getChild(i);
			childrenKeys.add(childNode.getKey());
		}
		return childrenKeys;
	}
	
	private JMoBarChart createChartFromIndicatorsMo(ManagedObject indicatorAddedMo) {
		String indicatorName = indicatorAddedMo.get(NAME);
		// Portfolio or bench weight indicators get the fixed two-series weight chart instead.
		if(IndicatorTypeHelper.isPortfOrBenchWeightIndicator(indicatorName)){
			return createOnlyPtfAndBenchWeightChart();
		}
		return createIndicatorChartExceptWeight(indicatorName);
	}

	private JMoBarChart createIndicatorChartExceptWeight(String indicatorName) {
		// Stack.pop returns the last colour added first, so series get COLOR_BROWN, COLOR_PINK,
		// then BENCH_COLOR. At most three fields can be charted before pop throws
		// EmptyStackException.
		Stack<Color> colors = new Stack<Color>(){{
			add(BENCH_COLOR);
			add(COLOR_PINK);
			add(COLOR_BROWN);
		}};		

		// Every field is cast to AbstractDecimalField, and fields[0] gives the title, component
		// name and percent format, so the array must be non-empty.
		Field[] fields = this.indicatorTypeHelper.getModelFieldsForGraphExceptWeight(indicatorName);
		JMoBarChartBuilder builder = JMoBarChartBuilder.init(RiskExAnteTableType.INSTANCE, this.specificLabelStringifier, this.localMoSet, this.descriptionHandler);
		for (Field field : fields) {
			builder.addSerieField((AbstractDecimalField)field, colors.pop());
		}
		
		builder.setMoFilter(new IndicatorChartMoFilter())
		.setComparableProvider(new IndicatorChartComparableProvider(), true)
		.setVertical()
		.setTitle(formatGraphTitle(fields[0]))
		.setLegendProvider(new RiskExAnteLegendProvider())
		.setName(formatChartName(fields[0]))
		.setPercentFormat(isPercentGraph(fields))
		;
		
		// The legend is shown only in show-all mode, where the series differ by category.
		if( this.resultTypeTag != SHOW_ALL ){
			builder.setShowLegend(false);
		}
		
		JMoBarChart barChart = builder.getChart();
		barChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		return barChart;
	}

	private class RiskExAnteLegendProvider implements LegendProvider{
		
		@Override
		public String getLegend(Field field, MoDescriptionHandler descriptionHandler, MoSet moSet) {
			// In show-all mode a non-weight series is labelled by its category: DIFF is checked
			// first, then WHAT_IF_RESULTS, else results. Otherwise the column's display name is
			// used.
			if(isShowAll() && IndicatorTypeHelper.isPortfOrBenchWeightIndicator(field) == false){
				if(TableModels.isMatchingTag(field, Tag.DIFF)){
					return ATRResource.getString("risk.restitution.resulType.diff");
				}
				if(TableModels.isMatchingTag(field, Tag.WHAT_IF_RESULTS)){
					return ATRResource.getString("risk.restitution.resulType.whatIf");
				}
				return ATRResource.getString("risk.restitution.resulType.results");
			}
			return TableModelsColumnsHelper.getName(getAccessor(field), descriptionHandler, null);
		}
	}

	private JMoBarChart createOnlyPtfAndBenchWeightChart(){
		JMoBarChartBuilder builder = JMoBarChartBuilder.init(RiskExAnteTableType.INSTANCE, this.specificLabelStringifier, this.localMoSet, this.descriptionHandler);
		// Picks the pair of weight fields for the current tag. Any tag other than null, RESULTS or
		// DIFF falls to the what-if pair.
		if(isShowAll()){
			builder.addSerieField(PORTF_BENCH_WEIGHT_DIFF, PTF_COLOR)
			.addSerieField(WI_PORTF_BENCH_WEIGHT_DIFF, BENCH_COLOR);
		}else if(isShowResults()){
			builder.addSerieField(PORTF_WEIGHT, PTF_COLOR)
			.addSerieField(BENCH_WEIGHT, BENCH_COLOR);
		}else if(isShowDiff()){
			builder.addSerieField(PORTF_WEIGHT_DIFF, PTF_COLOR)
			.addSerieField(BENCH_WEIGHT_DIFF, BENCH_COLOR);
		}else{
			builder.addSerieField(WI_PORTF_WEIGHT, PTF_COLOR)
			.addSerieField(WI_BENCH_WEIGHT, BENCH_COLOR);
		}
			
			// The weight chart always uses percent format and takes its name and title from
			// PORTF_WEIGHT.
			builder.setMoFilter(new IndicatorChartMoFilter())
			.setComparableProvider(new IndicatorChartComparableProvider(), true)
			.setVertical()
			.setLegendProvider(new RiskExAnteLegendProvider())
			.setPercentFormat(true)
			.setTitle(formatGraphTitle(RiskExAnteTableType.PORTF_WEIGHT))
			.setName(formatChartName(RiskExAnteTableType.PORTF_WEIGHT));
		
		JMoBarChart weightChart = builder.getChart();
		weightChart.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		
		return weightChart;
	}

	private boolean isPercentGraph(Field[] fields) {
		// Only the first field's format decides percent display for the whole chart.
		DoubleFormat format = ( (AbstractDecimalField) fields[0] ).getDoubleDisplayFormat();
		return format.isPercent();
	}

	/**
	 * Weight fields map to NAME_WEIGHT_CHART, others to "chart" plus the field name; for example,
	 * a field named var gives chartvar.
	 */
	String formatChartName(Field indicatorField) {
		if(IndicatorTypeHelper.isPortfOrBenchWeightIndicator(indicatorField)){
			return NAME_WEIGHT_CHART;
		}
		return NAME_CHART + indicatorField.getName();
	}
	
	/**
	 * Reads bucketInfo.bucketName, so a bucket must be selected first. Weight titles vary by tag;
	 * other titles join the field's one-line column name, a translated suffix and the bucket
	 * label.
	 */
	String formatGraphTitle(Field field) {
		if(IndicatorTypeHelper.isPortfOrBenchWeightIndicator(field)){
			
			if(isShowAll()){
				return ATRResource.getString("risk.restitution.graphs.diff.weight.title") + " " + this.bucketInfo.bucketName; 
			}else if(isShowResults()){
				return ATRResource.getString("restitution.graphs.weight") + " " + this.bucketInfo.bucketName; 
			}else if(isShowDiff()){
				return ATRResource.getString("risk.restitution.graphs.diff.weight.title") + " " + this.bucketInfo.bucketName;
			}else{
				return ATRResource.getString("risk.restitution.graphs.whatIf.weight.title") + " " + this.bucketInfo.bucketName;
			}
		}
		
		String translatedName = TableModelsColumnsHelper.getNameOnOneLine(getAccessor(field), this.descriptionHandler, null);
		return translatedName + " " + 
		ATRResource.getString("risk.restitution.graphs.title") + " " + 
		this.bucketInfo.bucketName;
	}
	
	
	/**
	 * Holds the instrument ids picked in the criteria dialog. Both functors default to
	 * Functor.NULL, and any exception they throw is logged, not propagated.
	 */
	class IntrumentFilterSet {
		private final Set<Integer> instrumentsIdToDisplayed;
		private Functor onAddFunctor = Functor.NULL;
		private Functor onClearFunctor = Functor.NULL;
		
		public IntrumentFilterSet() {
			this.instrumentsIdToDisplayed = new HashSet<Integer>();
		}

		public void clear() {
			this.instrumentsIdToDisplayed.clear();
			
			try {
				onClearFunctor.run();
			} catch (Exception e) {
				log.error("onClearFunctor error", e); 
			}
		}
		
		public boolean isEmpty() {
			return this.instrumentsIdToDisplayed.isEmpty();
		}
		
		/**
		 * The add functor runs whenever the argument is non-empty, even if all its ids were
		 * already present.
		 */
		public void addAll(Set<Integer> selectedInstrIds) {
			this.instrumentsIdToDisplayed.addAll(selectedInstrIds);
			
			try {
				if (!selectedInstrIds.isEmpty()) {
					onAddFunctor.run();
				}
			} catch (Exception e) {
				log.error("onAddFunctor error", e);
			}
			
		}

		public boolean contains(Integer instrId) {
			return this.instrumentsIdToDisplayed.contains(instrId);
		}
		
		/**
		 * Returns this so that setOnClearFunctor can be chained.
		 */
		public IntrumentFilterSet setOnAddListener(Functor onAddFunctor) {
			this.onAddFunctor = onAddFunctor;
			return this;
		}

		public void setOnClearFunctor(Functor onClearFunctor) {
			this.onClearFunctor = onClearFunctor;
		}
	}
	
	private class BucketInfo{
		private final List<Key> childrenKeys;
		private final String bucketName;
		
		private BucketInfo(ManagedObject selectedBucketMo){
			this.childrenKeys = getChildrenKeysFromTree(selectedBucketMo);
			this.bucketName = specificLabelStringifier.toString(selectedBucketMo, localMoSet);
		}
	}
	
	private class IndicatorChartMoFilter implements MoFilter{
		@Override
		public boolean accept(ManagedObject mo) {
			// Keeps only rows that are direct children of the bucket held in bucketInfo, read each
			// time a row is tested.
			return bucketInfo.childrenKeys.contains(mo.getKey());
		}
	}
	
	private class IndicatorChartComparableProvider implements MoComparableProvider {
		@Override
		@SuppressWarnings("unchecked")
		public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
			// Bars follow the ClassificationSorter order built for the current localMoSet.
			return sorter.getResultComparable(mo);
		}
	}
	
	private class OnRemoveElementListener implements RemoveElementListener {
		
		@Override
		public void runOnRemove(ManagedObject removedMo) {
			removeBarChart(removedMo);
			rebuildGraphsPanel();
		}

		/**
		 * Removes the chart keyed by the indicator's table-model field; a key not in the map
		 * leaves it unchanged.
		 */
		private void removeBarChart(ManagedObject removedMo) {
			String indicatorName = removedMo.get(NAME);
			Field indicatorField = IndicatorTypeHelper.getTableModelFieldFromIndicatorName(indicatorName);
			if(IndicatorTypeHelper.isPortfOrBenchWeightIndicator(indicatorField)){
				barChartsByIndicatorField.remove(indicatorField);
			}else{
				barChartsByIndicatorField.remove(indicatorField);
			}
		}
	}
	
	private class OnAddElementListener implements AddElementListener{
		
		@Override
		@SuppressWarnings("unchecked")
		public void runOnAdd(ManagedObject addedMo) {
			// When the map does not hold exactly one chart per earlier selection, it is emptied
			// first. Example: as the first indicator is added the map holds only the default
			// weight chart (size 1, expected 0), so that chart is dropped.
			if(barChartsByIndicatorField.size() != selectedIndicators.getSelectedMos().size() - 1){
				barChartsByIndicatorField.clear();
			}
			barChartsByIndicatorField.put(
					IndicatorTypeHelper.getTableModelFieldFromIndicatorName(addedMo.get(NAME)), 
					createChartFromIndicatorsMo(addedMo));
			rebuildGraphsPanel();
		}
	}
	
	/**
	 * Compares by reference with the null SHOW_ALL.
	 */
	boolean isShowAll() {
		return this.resultTypeTag == SHOW_ALL;
	}
	
	private boolean isShowResults(){
		return Tag.RESULTS.equals(this.resultTypeTag);
	}
	
	private boolean isShowDiff(){
		return Tag.DIFF.equals(this.resultTypeTag);
	}
	
	private class UserInstrumentCriteriaAction extends CustomAbstractAction{
		private RiskExAnteInstrumentCriteriaDialog dialog;

		private UserInstrumentCriteriaAction() {
		    String title = ATRResource.getString("criteria");
		    putValue(AbstractAction.SHORT_DESCRIPTION, title);
		    putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("find.icon"));
		}

		public void actionPerformed() {
			// The dialog receives the selected result's portfolio, config, date and scenario, plus
			// the tree panel.
			this.dialog = new RiskExAnteInstrumentCriteriaDialog( portfId, portfConfigId, calculDate, scenarioId, moAccess, treePanel);
			this.dialog.display();
			// Tree state is captured before the hierarchy reset so it can be reapplied afterwards.
			// The filter is cleared first, so the dialog's ids replace the previous ones instead
			// of adding to them.
			JMoTreeState currentState = treePanel.getTree().getCurrentState();
			instrumentsIdFiltered.clear();
			instrumentsIdFiltered.addAll(dialog.getSelectedInstrIds());
			// The hierarchy manager was built with this filter set, so it is reset after the ids
			// change. The root is reselected before the saved state is applied.
			hierarchyManager.reset();
			treePanel.selectNode(rootBucketMo);
			currentState.apply(treePanel.getTree());
			updateUI();
		}
	}
	
	private class UserInstrumentDeleteCriteriaAction extends CustomAbstractAction{
		private UserInstrumentDeleteCriteriaAction() {
		    String title = ATRResource.getString("criteria.reset");
		    putValue(AbstractAction.SHORT_DESCRIPTION, title);
		    putValue(AbstractAction.SMALL_ICON, IconsResource.getImageIcon("find.reset"));
		    // Stays disabled until the filter set's add functor enables it.
		    setEnabled(false);
		}

		public void actionPerformed() {
			// Same sequence as the criteria action but with no ids added; the clear functor
			// disables this action again.
			JMoTreeState currentState = treePanel.getTree().getCurrentState();
			instrumentsIdFiltered.clear();
			hierarchyManager.reset();
			treePanel.selectNode(rootBucketMo);
			currentState.apply(treePanel.getTree());
			updateUI();
		}
	}
}
