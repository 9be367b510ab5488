/*
 * Swing panel that lets the user choose a result-value criterion, a maximum number of results,
 * subclass-specific criteria and an include/exclude element list, and shows the best and worst
 * result rows side by side. The constructor takes the model set, access, description handler and
 * selection handler from the panel context. It reads the period dates from the root result and
 * works out whether the portfolio is aggregated. It then resets the model set with criteria and
 * category objects and builds the layout. Each criteria widget registers with a
 * CriteriaProviderBuilder, whose provider goes to the view button listener. The builder creates an
 * instrument or bucket variant and replays a saved State only after construction, because
 * restoreState needs widgets that exist only once createLayout has run.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.precision.LessPrecisionAction;
import com.brabetor.client.utils.precision.MorePrecisionAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.JMoSelectedElementList;
import com.brabetor.gui.mo.JMoSelectedElementListBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.LinkPortfolioBenchmark;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.table.TableColumn;

/**
 * Panel to display best and worst results for a result.
 */
public abstract class RestitutionTopXPanel extends AbstractJMoPanel implements TopXPanel {

	final MoSet moSet;
	final MoDescriptionHandler descriptionHandler;
	private final boolean simulation;
	private final Constraint resultConstraint;
	private final Date beginDate;
	private final Date endDate;
	final AttrResult attrResult;
	final MoAccess moAccess;
	private final MoFilter additionalFilter;
	private final MoSelectionHandler selectionHandler;
	/**
	 * True only when the portfolio key resolves to an object and that object is aggregated. An
	 * unknown portfId therefore gives false.
	 */
	final boolean isAggregatedPtf;
	final ResultValueCriteriaProvider resultValueCriteriaProvider;

	private JMoCategoryComboBox criteriaCombo;
	private GUINumericField maxResultsTextBox;
	JMoSelectedElementList jMoSelectedElementList;
	private JPanel tablesPanel;
	private JMoTable worstTable;
	private JMoTable bestTable;
	/**
	 * References to the four value columns are kept so updateTopWorstTables can rename them, and
	 * can detach and re-attach the benchmark columns, without searching the column model.
	 */
	private TableColumn bestBmkColumn;
	private TableColumn worstBmkColumn;
	private TableColumn worstPtfColumn;
	private TableColumn bestPtfColumn;
	/**
	 * Created in createPrecisionToolbar. It must exist before createExportButton runs, because the
	 * export manager receives it. createBestWorstPanel keeps that order.
	 */
	PrecisionFromPropertiesManager precisionFromPropertiesManager;

	/**
	 * Static entry point that wraps the arguments in a builder. Callers then pick options and
	 * finish with getByInstrument or getByBucket.
	 */
	public static RestitutionTopXPanelBuilder init(MoSet moSet, Integer portfId, MoDescriptionHandler moDescriptionHandler,
	                                               Constraint resultConstraint, ManagedObject rootResultMo,
	                                               AttrResult attrResult, MoAccess moAccess, HierarchyManager hierarchyManager,
	                                               boolean simulation) {
		return new RestitutionTopXPanelBuilder(moSet, portfId, moDescriptionHandler, resultConstraint, rootResultMo,
				attrResult, moAccess, hierarchyManager, simulation);
	}

	/**
	 * The order matters. selectionHandler must be set before the criteria provider is created from
	 * it. loadData must reset moSet before createLayout builds the criteria combo over that set.
	 * addSpecificCriteria runs from this constructor, before any subclass constructor body.
	 */
	RestitutionTopXPanel(Integer portfId, AttrResult attrResult, Constraint resultConstraint,
	                     ManagedObject rootResult, MoFilter additionalFilter, boolean simulation, MoPanelContext moPanelContext) {
		super();
		this.attrResult = attrResult;
		this.resultConstraint = resultConstraint;
		this.additionalFilter = additionalFilter;
		this.moSet = moPanelContext.getMoSet();
		this.moAccess = moPanelContext.getMoAccess();
		this.descriptionHandler = moPanelContext.getDescriptionHandler();
		this.simulation = simulation;
		this.selectionHandler = moPanelContext.getSelectionHandler();

		// The begin and end dates are read through the result type's own date fields and are later
		// passed to the criteria provider builder.
		beginDate = rootResult.get(attrResult.getBeginDateField());
		endDate = rootResult.get(attrResult.getEndDateField());

		resultValueCriteriaProvider = new ResultValueCriteriaProviderImpl(selectionHandler);

		ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
		isAggregatedPtf = (portfMo != null) && TPortfolioTypeType.isAggregated(portfMo);

		loadData();

		createLayout();
	}

	/**
	 * Subclasses append their own rows to the grid and register those widgets with the builder, so
	 * the resulting provider sees them. It is called from createCriteriaPanel during construction.
	 */
	abstract void addSpecificCriteria(GUIGridPanelBuilder criteriaPanel, CriteriaProviderBuilder criteriaProviderBuilder);

	/**
	 * The criteria panel is built before the tables panel, so tablesPanel is still null during
	 * criteria setup. This is why updateBorderOfBestWorstResultsTables checks it.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		jSplitPane.add(createCriteriaPanel(), JSplitPane.TOP);
		jSplitPane.add(createBestWorstPanel(), JSplitPane.BOTTOM);
		jSplitPane.setOneTouchExpandable(true);
		jSplitPane.setContinuousLayout(true);
		add(jSplitPane, BorderLayout.CENTER);
	}

	@Override
	protected void loadData() {
		// Only criteria whose object type name equals this result's type name are kept, for
		// example only those tagged with the attribution result's type. All objects of both
		// category types are added in full.
		List<ManagedObject> mos = new ArrayList<>();
		mos.addAll(ResultValueCriteriaType.INSTANCE.getInitialMos().filter(ResultValueCriteriaType.OBJECT_TYPE_NAME,
				attrResult.getObjectType().getName()));
		mos.addAll(ResultValueCategoryLgType.INSTANCE.getInitialMos());
		mos.addAll(ResultValueCategoryType.INSTANCE.getInitialMos());

		// reset replaces the contents of exactly these three object types with the collected list.
		moSet.reset(new ObjectType[]{ResultValueCriteriaType.INSTANCE, ResultValueCategoryLgType.INSTANCE,
				ResultValueCategoryType.INSTANCE}, mos);
	}

	public boolean isModified() {
		// This panel is filters only, always report no modifications
		return false;
	}

	public boolean commit() {
		return false;
	}

	/**
	 * When criteriaMo is set, selecting it through the shared handler comes first, so that
	 * initSelectedCriteria reads the new selection and the border title shows it. The builder
	 * calls this right after construction, so addMos adds to a freshly built list.
	 */
	private void restoreState(State currentTopXPanelState) {
		if (currentTopXPanelState.criteriaMo == null) {
			criteriaCombo.clearSelection();
		} else {
			selectionHandler.forceSelect(currentTopXPanelState.criteriaMo);
			resultValueCriteriaProvider.initSelectedCriteria();
			updateBorderOfBestWorstResultsTables();
		}
		maxResultsTextBox.setValue(currentTopXPanelState.maxNumberOfResults);
		jMoSelectedElementList.addMos(currentTopXPanelState.selectedElementMos);
		jMoSelectedElementList.getExcludeRadioButton().setSelected(currentTopXPanelState.isExcluded);
		jMoSelectedElementList.getIncludeRadioButton().setSelected(currentTopXPanelState.isIncluded);
	}

	/**
	 * Snapshot of the current filters. The criterion is null when nothing is selected, and the
	 * numeric value is truncated to int, so 30.0 becomes 30.
	 */
	public State getCurrentState() {
		return new State((ManagedObject) criteriaCombo.getList().getSelectedValue(),
				new Double(maxResultsTextBox.getValue()).intValue(), jMoSelectedElementList);
	}

	/**
	 * The title is the BestWorstResult resource text, followed by " - " and the stringified
	 * criterion when one is selected. Before the tables panel exists, nothing is changed.
	 */
	void updateBorderOfBestWorstResultsTables() {
		ManagedObject mo = resultValueCriteriaProvider.getSelectedCriteria();
		MoStringifier stringifier = descriptionHandler.getStringifier(ResultValueCriteriaType.INSTANCE);
		String title = ATRResource.getString("BestWorstResult");
		if (mo != null) {
			title += " - " + stringifier.toString(mo, moSet);
		}
		if (tablesPanel != null) {
			tablesPanel.setBorder(BorderFactory.createTitledBorder(title));
		}
	}

	/**
	 * Both portfolio columns take the selected field's name. The benchmark columns are always
	 * removed first, so they are never added twice. They are re-added, with the linked benchmark
	 * field's name, only when the field has one. addColumn appends, so each benchmark column ends
	 * up last again.
	 */
	void updateTopWorstTables(CriteriaProvider criteriaProvider) {
		DoubleField selectedField = criteriaProvider.getField();
		boolean isUniqueField = LinkPortfolioBenchmark.getLinkedBmkField(selectedField) == null;
		bestPtfColumn.setHeaderValue(descriptionHandler.getName(selectedField));
		worstPtfColumn.setHeaderValue(descriptionHandler.getName(selectedField));
		if (isUniqueField) {
			bestTable.removeColumn(bestBmkColumn);
			worstTable.removeColumn(worstBmkColumn);
		} else {
			bestTable.removeColumn(bestBmkColumn);
			worstTable.removeColumn(worstBmkColumn);
			bestBmkColumn.setHeaderValue(
					descriptionHandler.getName(LinkPortfolioBenchmark.getLinkedBmkField(selectedField)));
			worstBmkColumn.setHeaderValue(
					descriptionHandler.getName(LinkPortfolioBenchmark.getLinkedBmkField(selectedField)));
			bestTable.addColumn(bestBmkColumn);
			worstTable.addColumn(worstBmkColumn);
		}
		// Repaints the panel so the changed headers and columns show.
		updateUI();
	}

	private MoFilter getIncludeExcludeFilter() {
		// Method reference used by the element list to limit which objects it offers.
		return this::acceptMoToIncludeExclude;
	}

	/*
	 * Fills criteria panel with criteria, max number of results, specific criteria, include/exclude list and view button
	 */
	private JPanel createCriteriaPanel() {

		// The builder collects every criteria widget. The provider is only fetched further down,
		// after the max-results box, the subclass criteria and the element list have all been
		// registered.
		CriteriaProviderBuilder criteriaProviderBuilder = CriteriaProviderBuilder.initialise(selectionHandler,
				resultConstraint, beginDate, endDate, attrResult, simulation);

		// The combo shares selectionHandler with resultValueCriteriaProvider, so a choice made
		// here is what the provider reads as the selected criterion.
		criteriaCombo = JMoCategoryComboBoxBuilder.init(ResultValueCriteriaType.RESULT_VALUE_CATEGORY, moSet,
				selectionHandler, descriptionHandler, false, false).get();
		criteriaCombo.resize();

		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(ResultValueCriteriaType.FIELD_NAME), criteriaCombo).newRow()
				.add(ATRResource.getString("topx.maxResults"),
						createMaxResultsTextBox(criteriaProviderBuilder)).newRow();
		addSpecificCriteria(guiGridPanelBuilder, criteriaProviderBuilder);

		JPanel filtersPanel = GUIGridPanelBuilder.init()
				.add(guiGridPanelBuilder.getFilledPanel())
				.add(createIncludeExcludePanel(criteriaProviderBuilder))
				.getPanel();

		// The glue fills the space, so the view button sits at the bottom-right corner.
		JPanel criteriaPanel = GUIGridPanelBuilder.init(GridBagConstraints.SOUTHEAST, true)
				.add(filtersPanel)
				.add((JComponent) Box.createGlue())
				.add(createViewButton(criteriaProviderBuilder.getCriteriaProvider()), 1, new Insets(5, 5, 5, 5),
						GridBagConstraints.SOUTHEAST, 1.0)
				.getFilledPanel();

		criteriaCombo.setName("criteriaPanel");
		criteriaPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));
		return criteriaPanel;
	}

	private JPanel createBestWorstPanel() {
		tablesPanel = new JPanel(new BorderLayout());
		JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		tablesPanel.add(createPrecisionToolbar(), BorderLayout.NORTH);
		jSplitPane.add(createBestTable(), JSplitPane.LEFT);
		jSplitPane.add(createWorstTable(), JSplitPane.RIGHT);
		jSplitPane.setOneTouchExpandable(true);
		jSplitPane.setContinuousLayout(true);
		jSplitPane.setResizeWeight(0.5);
		tablesPanel.add(jSplitPane, BorderLayout.CENTER);
		tablesPanel.add(createExportButton(), BorderLayout.SOUTH);
		tablesPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("BestWorstResult")));
		return tablesPanel;
	}

	/*
	 * Constructs the include/exclude list once and hands it to the criteria provider builder
	 */
	private JComponent createIncludeExcludePanel(CriteriaProviderBuilder criteriaProviderBuilder) {
		// The list is built only once. On a later call the existing instance is reused and
		// registered again with the new builder.
		if (jMoSelectedElementList == null) {
			Field fieldToIncludeExcludeOn = getFieldToIncludeExcludeOn();
			jMoSelectedElementList = JMoSelectedElementListBuilder.init(fieldToIncludeExcludeOn, descriptionHandler, moSet)
					.withIncludeExcludeRadioButtons()
					.withMoFilter(getIncludeExcludeFilter())
					.setNumberOfColumns(4)
					.getJMoSelectedElementList();
		}
		// The builder keeps a reference to the list so the provider can read the current
		// include/exclude selection.
		criteriaProviderBuilder.setSelectedElementList(jMoSelectedElementList);
		return jMoSelectedElementList;
	}

	/*
	 * Creates a text box, named and initialized with its contents
	 */
	private GUINumericField createMaxResultsTextBox(CriteriaProviderBuilder criteriaProviderBuilder) {
		maxResultsTextBox = new GUINumericField();
		maxResultsTextBox.setName("maxResultsTextBox");
		maxResultsTextBox.setType(2);
		// The default is 30, and the allowed range is 1 to 100 inclusive.
		maxResultsTextBox.setValue(30);
		maxResultsTextBox.setMinValue(1);
		maxResultsTextBox.setMaxValue(100);
		// Registering the box lets the provider read the user's current limit when a view is
		// requested.
		criteriaProviderBuilder.set(maxResultsTextBox);
		return maxResultsTextBox;
	}

	/*
	 * Creates view button, with its listener
	 */
	private JButton createViewButton(CriteriaProvider criteriaProvider) {
		JButton viewBtn = new JButton(ATRResource.getString("view.button"), IconsResource.getImageIcon("preview.icon"));
		viewBtn.setName("viewBtn");

		// The listener gets this panel as well as both providers, so it can act back on the panel
		// after applying the criteria.
		viewBtn.addActionListener(new ViewButtonActionListener(moSet, criteriaProvider, resultValueCriteriaProvider,
				descriptionHandler, attrResult, this, additionalFilter));
		return viewBtn;
	}

	private JToolBar createPrecisionToolbar() {
		// The callback reads bestTable and worstTable only when it runs. Creating it before the
		// tables exist works as long as precision is changed after createBestWorstPanel finishes.
		precisionFromPropertiesManager = new PrecisionFromPropertiesManager(() -> {
			bestTable.refresh();
			worstTable.refresh();
		});

		MorePrecisionAction morePrecisionAction = new MorePrecisionAction(precisionFromPropertiesManager);
		LessPrecisionAction lessPrecisionAction = new LessPrecisionAction(precisionFromPropertiesManager);

		JToolBar toolbar = new JToolBar();
		// The less-precision button is added before the more-precision button, and both are named.
		JButton button = toolbar.add(lessPrecisionAction);
		button.setName("lessPrecButton");
		button = toolbar.add(morePrecisionAction);
		button.setName("morePrecButton");

		return toolbar;
	}

	private Component createExportButton() {
		// Export button with its action listener
		JButton exportButton = new JButton(ATRResource.getString("export"), IconsResource.getImageIcon("export"));
		exportButton.setName("exportButton");
		// precisionFromPropertiesManager is passed here, so it must already be set by
		// createPrecisionToolbar. With it, the export can use the same precision as the tables.
		ExportBestWorstTablesManager exportManager =	ExportBestWorstTablesManager.initialise(moSet,
				resultValueCriteriaProvider, descriptionHandler, isAggregatedPtf, attrResult, precisionFromPropertiesManager,
				this);
		exportButton.addActionListener(new ExportBestWorstTablesAction(exportManager, this));
		// The export button is wrapped in a right-anchored panel rather than returned directly.
		return GUIGridPanelBuilder.initAnchorRight().add(exportButton).getFilledPanel();
	}

	/*
	 * Takes care on filter and scroller
	 */
	private JComponent createWorstTable() {
		// The worst table shows only rows whose is-best field is false. In the table's column
		// model, the last column is taken as the benchmark value and the one before it as the
		// portfolio value.
		worstTable = createResultTable(new MoFieldFilter(getIsBestField(), Boolean.FALSE));
		worstTable.setName("worstTable");
		JScrollPane worstPane = new JScrollPane(worstTable);
		worstPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("worst")));
		worstBmkColumn = worstTable.getColumnModel().getColumn(worstTable.getColumnModel().getColumnCount() - 1);
		worstPtfColumn = worstTable.getColumnModel().getColumn(worstTable.getColumnModel().getColumnCount() - 2);
		return worstPane;
	}

	private JComponent createBestTable() {
		// The mirror of the worst table: only rows whose is-best field is true, with the same last
		// and second-to-last column positions.
		bestTable = createResultTable(new MoFieldFilter(getIsBestField(), Boolean.TRUE));
		bestTable.setName("bestTable");
		JScrollPane bestPane = new JScrollPane(bestTable);
		bestPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("best")));
		bestBmkColumn = bestTable.getColumnModel().getColumn(bestTable.getColumnModel().getColumnCount() - 1);
		bestPtfColumn = bestTable.getColumnModel().getColumn(bestTable.getColumnModel().getColumnCount() - 2);
		return bestPane;
	}

	/**
	 * Immutable capture of the filter choices, used by the builder to rebuild a panel with the
	 * same criterion, limit, radio buttons and selected elements.
	 */
	public static class State {
		private final ManagedObject criteriaMo;
		private final int maxNumberOfResults;
		private final boolean isExcluded;
		private final boolean isIncluded;
		private final List<ManagedObject> selectedElementMos;

		public State(ManagedObject criteriaMo, int maxNumberOfResults,
		             JMoSelectedElementList jMoSelectedElementList) {
			this.criteriaMo = criteriaMo;
			this.maxNumberOfResults = maxNumberOfResults;
			isExcluded = jMoSelectedElementList.getExcludeRadioButton().isSelected();
			isIncluded = jMoSelectedElementList.getIncludeRadioButton().isSelected();
			// The list returned by the element list is stored as it is.
			selectedElementMos = jMoSelectedElementList.getUnderlyingSelectedMos();
		}
	}

	/**
	 * additionalFilter defaults to MoFilter.ALL. Each builder creates its own MoSelectionHandler,
	 * so two panels from one builder would share a selection.
	 */
	public static class RestitutionTopXPanelBuilder {
		private final Integer portfId;
		private final Constraint resultConstraint;
		private final ManagedObject rootResult;
		private final AttrResult attrResult;
		private final HierarchyManager hierarchyManager;
		private final boolean simulation;

		private SegmentableResultHierarchy equityHierarchyFunctor;
		private MoFilter additionalFilter;
		private State state;
		private final MoPanelContext moPanelContext;

		private RestitutionTopXPanelBuilder(MoSet moSet, Integer portfId,
		                                    MoDescriptionHandler moDescriptionHandler, Constraint resultConstraint,
		                                    ManagedObject rootResult, AttrResult attrResult, MoAccess moAccess,
		                                    HierarchyManager hierarchyManager,
		                                    boolean simulation) {
			additionalFilter = MoFilter.ALL;
			this.portfId = portfId;
			this.resultConstraint = resultConstraint;
			this.rootResult = rootResult;
			this.attrResult = attrResult;
			this.hierarchyManager = hierarchyManager;
			this.simulation = simulation;
			this.moPanelContext = MoPanelContextBuilder.createFullPanelContext(moAccess, moSet, new MoSelectionHandler(),
					moDescriptionHandler, false);
		}

		public RestitutionTopXPanelBuilder withEquityResultHierarchy(
				SegmentableResultHierarchy equityHierarchyFunctor) {
			this.equityHierarchyFunctor = equityHierarchyFunctor;
			return this;
		}

		public RestitutionTopXPanelBuilder withAdditionalFilter(MoFilter additionalFilter) {
			this.additionalFilter = additionalFilter;
			return this;
		}

		public RestitutionTopXPanelBuilder withState(State state) {
			this.state = state;
			return this;
		}

		/**
		 * The instrument variant receives additionalFilter. restoreState only runs after
		 * construction because it needs the built widgets.
		 */
		public RestitutionTopXPanel getByInstrument() {
			RestitutionTopXPanel topXPanel = new TopXPanelByInstrument(portfId, attrResult, resultConstraint, rootResult,
					additionalFilter, simulation, moPanelContext);
			if (state != null) {
				topXPanel.restoreState(state);
			}
			return topXPanel;
		}

		/**
		 * The bucket variant receives the hierarchy manager and the equity hierarchy in place of
		 * the additional filter. The equity hierarchy is null unless withEquityResultHierarchy was
		 * called.
		 */
		public RestitutionTopXPanel getByBucket() {
			RestitutionTopXPanel topXPanel = new TopXPanelByBucket(portfId, attrResult, resultConstraint, rootResult,
					hierarchyManager, equityHierarchyFunctor, simulation, moPanelContext);
			if (state != null) {
				topXPanel.restoreState(state);
			}
			return topXPanel;
		}
	}
}
