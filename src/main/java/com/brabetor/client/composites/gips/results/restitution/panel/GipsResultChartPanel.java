/*
 * Builds a Swing panel with a tree of composite results on the left, a vertical bar chart of one
 * indicator on the right, a filter strip above (indicator, period and, in single-date mode, an
 * analysis axis) and an approval-date warning below. One MoSelectionHandler ties the parts
 * together. Choosing a period rebuilds the tree and reloads results, and choosing a composite
 * result reloads results and rebuilds the chart. Results are copied into a private local MoSet
 * that the chart reads. refresh supplies the end date, the allowed period ids and the tree root,
 * and until it runs the period list is empty and the end date null. The atOneDate flag switches
 * between a per-portfolio snapshot chart and a time series ordered by theoretical end date.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.composite.CompositeCodeNameStringifier;
import com.brabetor.client.composites.gips.results.restitution.AnalysisAxis;
import com.brabetor.client.composites.gips.results.restitution.GipsResultFunctionalKey;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsHierarchyManagerHandler;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsProvider;
import com.brabetor.client.composites.gips.results.restitution.IndicatorComboBox;
import com.brabetor.client.composites.gips.results.restitution.PeriodMoFilter;
import com.brabetor.client.composites.gips.results.restitution.ResultsFilter;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultItemRenderer;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultRenderer;
import com.brabetor.client.composites.gips.utils.GipsActionUtils;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoEqualFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.chart.JMoBarChart;
import com.brabetor.gui.mo.chart.JMoBarChartBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.FunctionalKeyBuilder;
import com.brabetor.gui.mo.jtree.FunctionalTreeKeyManager;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.TreeProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.JComboUtils;
import com.brabetor.gui.model.FieldComboItem;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.tablemodel.restitution.gips.GipsCompositeResultsTableType;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Acts as the EndDateProvider for every PeriodMoFilter created here, so those filters read the end
 * date passed to the latest refresh.
 */
public class GipsResultChartPanel extends JPanel implements PeriodMoFilter.EndDateProvider {

	private final MoSet mainMoSet;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final Access accessToConstituentsResults;
	/**
	 * True selects snapshot mode: portfolio names as categories, portfolio results loaded and an
	 * axis combo shown. False selects time-series mode, with categories taken from the theoretical
	 * end date.
	 */
	private final boolean atOneDate;

	/**
	 * The same set instance is handed to the tree renderer in getRenderer, so refresh clears and
	 * refills it in place rather than replacing the field.
	 */
	private final SortedSet<Long> createdGipsResultIds = new TreeSet<>();

	/**
	 * Shared by the tree, the period combo, the period filters and both listeners; the last
	 * selected composite result and period are read from here.
	 */
	private final MoSelectionHandler moSelectionHandler;
	private GipsResultsHierarchyManagerHandler gipsResultsHierarchyManagerHandler;
	private JMoTreePanel treePanel;
	private JPanel chartPanel;
	/**
	 * The only data source of the chart: portfolios and composites copied once at construction,
	 * plus results and the selected period replaced by each loadResults.
	 */
	private MoSet localMoSet;
	/**
	 * Most recently built chart, refreshed by the reset listener from createLocalMoSet; null until
	 * createChart first runs.
	 */
	private JMoBarChart currentChart;
	private Date endDateUsed;

	private ChartFilterPanel chartFilterPanel;

	private final AlertLabel approvalDateLabel = new AlertLabel();
	/**
	 * In time-series mode, tick labels are hidden when the selected composite has more results
	 * than this in the local set; for example 37 results hide them and 36 keep them.
	 */
	public static final int MAX_GRAPH_POINTS = 36;

	/**
	 * Order matters: createLocalMoSet must run before createLayout, because the indicator combo
	 * and the chart take localMoSet. initSelectionHandler runs last because its listeners use the
	 * tree and filter panel that the layout creates.
	 */
	public GipsResultChartPanel(String title, MoSet mainMoSet, MoDescriptionHandler descriptionHandler,
 MoAccess moAccess,
								Access accessToConstituentsResults, boolean atOneDate) {
		this.mainMoSet = mainMoSet;
		this.descriptionHandler = descriptionHandler;
		this.moAccess = moAccess;
		this.accessToConstituentsResults = accessToConstituentsResults;
		this.atOneDate = atOneDate;
		this.moSelectionHandler = new MoSelectionHandler();

		createLocalMoSet();
		createLayout(title);
		initSelectionHandler();
	}

	public void refresh(int entityTypeId, Integer entityId, List<Integer> periodIds, Set<Long> createdGipsResultIds,
						Date endDateUsed) {
		// Stored first so that tree filters, which read it through getEndDate, see the new date
		// during the hierarchy reset below.
		this.endDateUsed = endDateUsed;
		chartFilterPanel.refreshPeriodCombo(periodIds);

		// tree reset
		this.createdGipsResultIds.clear();
		this.createdGipsResultIds.addAll(createdGipsResultIds);
		// Root associations must be in place before reset, so that the rebuilt hierarchy starts
		// from the new entity.
		gipsResultsHierarchyManagerHandler.createRootAssociations(entityTypeId, entityId);
		gipsResultsHierarchyManagerHandler.reset();
		// Opens the first level below the hidden root so that its children are visible straight
		// away.
		treePanel.getTree().expandAtLevel(1);
	}


	/**
	 * Returns null until refresh has supplied a date.
	 */
	@Override
	public Date getEndDate() {
		return endDateUsed;
	}

	public AnalysisAxis getSelectedAnalysisAxis() {
		return chartFilterPanel.getSelectedAnalysisAxis();
	}

	public ManagedObject getSelectedPeriod() {
		return chartFilterPanel.getSelectedPeriod();

	}

	public ManagedObject getSelectedCompositeMo() {
		return moSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
	}

	public FieldComboItem getSelectedIndicatorItem() {
		return chartFilterPanel.getSelectedIndicatorItem();
	}

	public void selectIndicator(FieldComboItem indicatorItem) {
		chartFilterPanel.selectIndicator(indicatorItem);
	}


	public void selectPeriod(Integer periodId) {
		chartFilterPanel.selectPeriod(periodId);
	}


	public void selectAnalysisAxis(AnalysisAxis axis) {
		chartFilterPanel.selectAnalysisAxis(axis);
	}


	/**
	 * Searches only localMoSet, which holds composite results once loadResults has run. The first
	 * result of that composite passing the period filter is taken; with no match nothing is
	 * selected.
	 */
	public void selectCompositeById(Integer currentCompositeId) {
		AndFilter andFilter = new AndFilter(
				new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, currentCompositeId),
				new PeriodMoFilter(moSelectionHandler, -40, this)
		);
		List<ManagedObject> mos = localMoSet.getAll(GipsCompositeResultType.INSTANCE, andFilter);
		if(mos.isEmpty()) {
			return;
		}
		ManagedObject currentCompositeNodeMo = mos.get(0);
		this.selectCompositeByMo(currentCompositeNodeMo);
	}

	/**
	 * Maps the node to the result of the same composite for the period shown in the combo, then
	 * updates the shared handler and the tree. When no such result exists, nothing changes.
	 */
	public void selectCompositeByMo(ManagedObject currentCompositeNodeMo) {
		// select the right composite result mo in respect to current period
		ManagedObject compositeNodeMoToSelect = getCorrectCompositeResultMoAccordingToPeriodId(currentCompositeNodeMo,
				chartFilterPanel.getSelectedPeriod());
		if(compositeNodeMoToSelect == null) {
			return;
		}
		moSelectionHandler.forceSelect(compositeNodeMoToSelect);
		treePanel.expandAndSelectNode(compositeNodeMoToSelect);
	}


	private void initSelectionHandler() {
		moSelectionHandler.addListener(GipsCompositeResultType.INSTANCE, (MoSingleSelectionListener) resultMo -> {
			// approval date
			updateApprovalLabel(resultMo, mainMoSet);

			if (resultMo != null) {
				ManagedObject periodMo = moSelectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
				// Results must be in the local set before createChart, because the builder reads
				// localMoSet. Revalidate is needed because createChart replaces the chart panel's
				// content.
				loadResults(resultMo, periodMo);
				createChart();

				// force re-layout
				GipsResultChartPanel.this.revalidate();
			}

		});
		moSelectionHandler.addListener(TFrequencyType.INSTANCE, (MoSingleSelectionListener) periodMo -> {
			if(periodMo == null) {
				return;
			}
			// The tree is rebuilt because its period filter depends on the newly selected period.
			refreshTree();
			// reload results
			ManagedObject resultMo = moSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
			if(resultMo == null) {
				return;
			}
			// No createChart here: loadResults resets composite results in localMoSet, and the
			// reset listener refreshes the existing chart.
			loadResults(resultMo, periodMo);
		});
	}

	/**
	 * Clears the label, then finds the composite of the result in moSet. The label warns only when
	 * the composite has an approval date and DateUtils.isAfter reports the end date after it. With
	 * no approval date, or an end date not after it, the label stays empty.
	 */
	private void updateApprovalLabel(ManagedObject resultMo, MoSet moSet) {
		approvalDateLabel.clear();
		if (resultMo == null) {
			return;
		}

		ManagedObject compositeMo = moSet.findMo(
				KeyBuilder.createSingle(GipsCompositeType.INSTANCE, resultMo.get(GipsCompositeResultType.COMPOSITE_ID)));
		if (compositeMo == null) {
			return;
		}
		Date approvalDate = compositeMo.get(GipsCompositeType.APPROVAL_DATE);

		Date endDate;
		// In snapshot mode each result carries its own end date; in time-series mode the date from
		// the last refresh is used.
		if (atOneDate) {
			endDate = resultMo.get(GipsCompositeResultType.END_DATE);
		} else {
			endDate = endDateUsed;
		}

		if (approvalDate != null && DateUtils.isAfter(endDate, approvalDate)) {
			approvalDateLabel.warning(
					Message.warning("msg.gips.aproval.dates").set("DATE", DateUtils.format(approvalDate)).toString());
		}
	}

	private void refreshTree() {
		// Expansion and selection state is captured before the reset and applied afterwards, so
		// the open nodes survive the rebuild; without it the reset would lose them.
		JMoTreeState state = this.treePanel.getTree().getCurrentState(getFunctionalTreeKeyManager());

		gipsResultsHierarchyManagerHandler.reset();
		treePanel.updateUI();

		state.apply(treePanel.getTree());
	}

	/**
	 * Tree state is matched through these keys rather than through node objects, which the reset
	 * replaces. The hidden root maps to a key with a null result, and every other node to a key
	 * from its result and the mode.
	 */
	private FunctionalTreeKeyManager getFunctionalTreeKeyManager() {
		TreeProvider treeProvider = () -> treePanel.getTree();

		FunctionalKeyBuilder functionalKeyBuilder = (gipsCompositeResultMo) -> {
			if(HierarchyRootType.INSTANCE.equals(gipsCompositeResultMo.getObjectType())) {
				return new GipsResultFunctionalKey(null, atOneDate);
			}
			return new GipsResultFunctionalKey(gipsCompositeResultMo, atOneDate) ;
		};
		return new FunctionalTreeKeyManager(treeProvider, mainMoSet, functionalKeyBuilder);
	}

	/**
	 * Builds the full result list, then swaps it into localMoSet in one reset. Composite results
	 * are only the composite-level rows, where COMPOSITE_ID equals PORTFOLIO_ID, across all
	 * periods. Firm results are always added. In snapshot mode the portfolio results of the
	 * composite for the chosen period come first.
	 */
	private void loadResults(ManagedObject resultMo, ManagedObject periodMo) {
		List<ManagedObject> resultMos = new ArrayList<>();
		if (atOneDate) {
			// Results for all portfolios for the selected period
			// Needed for chart on entities constituents only
			resultMos.addAll(GipsResultsProvider.loadPortfolioResultsForComposite(resultMo,
					periodMo.get(TFrequencyType.ID), moAccess));
		}

		// composite results
		List<ManagedObject> gipsOnlyCompositeResultMos = mainMoSet.getAll(GipsCompositeResultType.INSTANCE,
				new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID)
		);
		resultMos.addAll(gipsOnlyCompositeResultMos);

		// firm results
		resultMos.addAll(mainMoSet.getAll(GipsFirmResultType.INSTANCE));

		// force fill in the local mo set
		localMoSet.reset(new ObjectType[]{GipsCompositeResultType.INSTANCE, GipsFirmResultType.INSTANCE}, resultMos);
		// Leaves exactly one period in the local set, the one the results were loaded for.
		localMoSet.reset(TFrequencyType.INSTANCE, Collections.singletonList(periodMo));
	}

	/**
	 * Portfolios and composites are copied only here, so the portfolio names shown in snapshot
	 * mode come from this initial copy.
	 */
	private void createLocalMoSet() {
		localMoSet = MoSetBuilder
				.init(mainMoSet.getCurrentLocale())
				.addAll(mainMoSet.getAll(PortfolioType.INSTANCE))
				.addAll(mainMoSet.getAll(GipsCompositeType.INSTANCE))
				.getMoSet();
		localMoSet.addResetChangeListener(GipsCompositeResultType.INSTANCE, modifiedType -> {
			// Copied into a local variable and skipped while no chart exists yet.
			JMoBarChart chart = currentChart;
			if (chart == null) {
				return;
			}
			if(!atOneDate) {
				// The result count may have changed with the reset, so tick-label visibility is
				// recomputed against MAX_GRAPH_POINTS.
				hideDatesIfTooMany(chart);
			}
			chart.refresh();
		});
	}

	private void createLayout(String title) {
		this.setLayout(new BorderLayout());

		JSplitPane chartSplitPane = createMainPanel();

		add(createFilterPanel(), BorderLayout.NORTH);
		add(chartSplitPane, BorderLayout.CENTER);

		add(approvalDateLabel, BorderLayout.SOUTH);
		setName(title);
	}

	/**
	 * Axis or indicator changes rebuild the chart completely, because the series fields and the
	 * results filter are fixed when the chart is built. Period changes are not wired here; they
	 * reach the outer panel through the selection handler.
	 */
	private JPanel createFilterPanel() {
		// panel
		chartFilterPanel = new ChartFilterPanel(
				atOneDate,
				accessToConstituentsResults,
				mainMoSet, localMoSet, moSelectionHandler, descriptionHandler
		);

		// event
		ActionListener actionListener = e -> {
			GipsResultChartPanel.this.createChart();
			GipsResultChartPanel.this.revalidate();
		};
		chartFilterPanel.onAnalysisAxisComboChange(actionListener);
		chartFilterPanel.onIndicatorComboChange(actionListener);

		return chartFilterPanel;
	}


	/**
	 * The tree goes on the left and the chart on the right, with the divider 250 pixels from the
	 * left.
	 */
	private JSplitPane createMainPanel() {
		return GUISplitPanelBuilder
				.initHorizontal()
				.setLeft(createTreePanel())
				.setRight(createChartPanel())
				.setDividerLocation(250).getSplitPane();
	}

	/**
	 * The period filter limits the tree to results of the current period. The same filter,
	 * narrowed to composite-level rows, restricts the popup-menu actions. Composite result nodes
	 * are labelled with their composite's code and name.
	 */
	private JPanel createTreePanel() {
		PeriodMoFilter periodMoFilter = new PeriodMoFilter(moSelectionHandler, -40, this);
		gipsResultsHierarchyManagerHandler = new GipsResultsHierarchyManagerHandler(GipsCompositeResultType.INSTANCE,
				GipsCompositeResultType.ID, GipsCompositeResultType.PORTFOLIO_ID, periodMoFilter,
				descriptionHandler, mainMoSet, -40);

		treePanel = JMoTreeBuilder
				.init(new DefaultMoTreeModel(gipsResultsHierarchyManagerHandler.getHierarchyManager()), mainMoSet,
						moSelectionHandler, descriptionHandler, true)
				.setRootAsNotVisible().setSpecificLabelStringifier(GipsCompositeResultType.INSTANCE,
						new MoLinkStringifier(GipsCompositeResultType.COMPOSITE_ID, CompositeCodeNameStringifier.initWithPortfolio()))
				.useObjectTypeRenderer(GipsCompositeResultType.INSTANCE, getRenderer()).getTreePanel();
		GipsActionUtils.addCompositePtfActionsToPopupMenu(treePanel, GipsCompositeResultType.COMPOSITE_ID, null,
				new AndFilter(periodMoFilter,
						new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID)),
				moSelectionHandler, moAccess, this, gipsResultsHierarchyManagerHandler);
		// Names the third toolbar component by position, so this depends on the toolbar's
		// component order.
		treePanel.getTreeToolBar().getComponentAtIndex(2).setName("chartSearchButton");
		treePanel.getTree().setName("gipsResultChartPanelTreePanel");
		return treePanel;
	}

	/**
	 * Both renderers receive createdGipsResultIds, the set refresh refills.
	 */
	private JMoTreeBuilder.ItemRenderer getRenderer() {
		if(atOneDate) {
			return new GipsResultRenderer(createdGipsResultIds, GipsCompositeResultType.ID);
		}
		return new GipsResultItemRenderer(mainMoSet, createdGipsResultIds, false);
	}

	private JPanel createChartPanel() {
		chartPanel = new JPanel(new BorderLayout());
		return chartPanel;
	}

	/**
	 * Discards the previous chart and builds a new one from localMoSet. Series are the indicator
	 * field plus the benchmark field when there is one. In snapshot mode bars are ordered by
	 * portfolio name; otherwise by theoretical end date.
	 */
	private void createChart() {
		// Returns early while the chart panel does not yet exist.
		if (chartPanel == null) {
			return;
		}

		// reset content
		chartPanel.removeAll();

		MoStringifier categoryStringifier = createCategoryStringifier();
		JMoBarChartBuilder builder = JMoBarChartBuilder.init(GipsCompositeResultType.INSTANCE, categoryStringifier,
				localMoSet, descriptionHandler);

		// serie fields
		addSerieField(builder, chartFilterPanel.getIndicatorField());
		Field benchmarkRelatedField = chartFilterPanel.getBmkIndicatorField();
		if (benchmarkRelatedField != null) {
			addSerieField(builder, benchmarkRelatedField);
		}

		// comparable
		if (atOneDate) {
			// The category label itself is the sort key, so portfolios appear in the order of
			// their name strings.
			builder.setComparableProvider((mo, moSet, handler) -> categoryStringifier.toString(mo, moSet), true);
		} else {
			builder.setComparableField(GipsCompositeResultType.THEORETICAL_END_DATE, true);
			// Sets the initial tick state; later result resets adjust it through
			// hideDatesIfTooMany.
			if(maxGraphPointsExceeded()) {
				builder.hideTickLabels();
			}
		}

		builder.setName("chartGfx");
		builder.useOperations();

		// create chart
		JMoBarChart chart = builder.setMoFilter(createFilter()).setVertical().getChart();

		// The reset listener registered once in createLocalMoSet refreshes only the most recently
		// built chart when composite results are reset by loadResults.
		currentChart = chart;

		chartPanel.add(chart, BorderLayout.CENTER);
	}

	private void hideDatesIfTooMany(JMoBarChart chart) {
		chart.setTickLabelsVisible(!maxGraphPointsExceeded());
	}

	/**
	 * Counts the results in localMoSet of the selected composite across every period loaded; with
	 * no selection it returns false.
	 */
	private boolean maxGraphPointsExceeded() {
		ManagedObject selectedResultMo = moSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
		if(selectedResultMo != null) {
			Integer compositeId = selectedResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
			return localMoSet.getAll(GipsCompositeResultType.INSTANCE, new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, compositeId)).size() > MAX_GRAPH_POINTS;
		}
		return false;
	}

	private MoStringifier createCategoryStringifier() {
		if(atOneDate) {
			return new PtfNameStringifier();
		}
		return new MoFieldStringifier(GipsCompositeResultType.THEORETICAL_END_DATE);
	}

	/**
	 * In snapshot mode the constituents flag is read once, when the filter is built. This is why
	 * an axis change has to rebuild the chart rather than refresh it.
	 */
	private MoFilter createFilter() {
		if (atOneDate) {
			return new AndFilter(
					new PeriodMoFilter(moSelectionHandler, -40, this),
					new ResultsFilter(AnalysisAxis.CONSTITUENTS == chartFilterPanel.getSelectedAnalysisAxis(),
							localMoSet, moSelectionHandler)
			);
		}
		// In time-series mode the chart keeps only results of the same composite as the selected
		// tree node; with no selection it keeps nothing. The lambda reads that selection each time
		// the filter runs.
		return mo -> {
			ManagedObject parentMo = moSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
			return parentMo != null && Utils.equals(parentMo.get(GipsCompositeResultType.COMPOSITE_ID),
					mo.get(GipsCompositeResultType.COMPOSITE_ID));
		};
	}

	/**
	 * Fields of any other type are skipped without notice, so such an indicator yields a chart
	 * with no series for it.
	 */
	private void addSerieField(JMoBarChartBuilder builder, Field field) {
		// only integer and double fields are added as series
		field.safeVisitField(new FieldVisitor() {

			@Override
			public void visitDate(DateField field) throws Exception {
			}

			@Override
			public void visitBoolean(BooleanField field) throws Exception {
			}

			@Override
			public void visitInteger(IntegerField field) throws Exception {
				builder.addSerieField(field);
			}

			@Override
			public void visitShort(ShortField field) throws Exception {
			}

			@Override
			public void visitString(StringField field) throws Exception {
			}

			@Override
			public void visitFloat(FloatField field) throws Exception {
			}

			@Override
			public void visitDouble(DoubleField field) throws Exception {
				builder.addSerieField(field);
			}

			@Override
			public void visitLink(LinkField field) throws Exception {
			}

			@Override
			public void visitLong(LongField field) throws Exception {
			}

			@Override
			public void visitLongLink(LongLinkField field) throws Exception {
			}
		});
	}

	/**
	 * periodMo must not be null. A node already in the selected period is returned as is.
	 * Otherwise the composite-level row of the same composite for that period is looked up, for
	 * example FREQUENCY_ID 5 with COMPOSITE_ID and PORTFOLIO_ID both 12. The first match is
	 * returned, or null when none exists.
	 */
	private ManagedObject getCorrectCompositeResultMoAccordingToPeriodId(ManagedObject compositeResultNodeMo, ManagedObject periodMo) {
		if(compositeResultNodeMo == null) {
			return null;
		}
		Integer selectedPeriodId = periodMo.get(TFrequencyType.ID);
		if(IntegerUtils.equals(compositeResultNodeMo.get(GipsCompositeResultType.FREQUENCY_ID), selectedPeriodId)) {
			return compositeResultNodeMo;
		}

		// composite-level result (portfolio id equal to composite id) of the same composite for the selected period
		List<ManagedObject> compositeResultMos = mainMoSet.getAll(GipsCompositeResultType.INSTANCE,

				new AndFilter(
				new MoFieldFilter(GipsCompositeResultType.FREQUENCY_ID, selectedPeriodId),
						new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, compositeResultNodeMo.get(GipsCompositeResultType.COMPOSITE_ID)),
						new MoFieldFilter(GipsCompositeResultType.PORTFOLIO_ID, compositeResultNodeMo.get(GipsCompositeResultType.COMPOSITE_ID))
				)
		);
		if(compositeResultMos.isEmpty()) {
			return null;
		}
		return compositeResultMos.get(0);
	}


	/**
	 * Labels each result with the name of its portfolio, found by PORTFOLIO_ID in the set passed
	 * in.
	 */
	private static class PtfNameStringifier implements MoStringifier {
		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			ManagedObject portfMo = moSet
					.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, mo.get(GipsCompositeResultType.PORTFOLIO_ID)));
			return portfMo.get(PortfolioType.NAME);
		}
	}


	/**
	 * Holds the indicator, period and optional axis combos. It exposes their selections to the
	 * outer panel and pushes period choices into the shared selection handler.
	 */
	private static class ChartFilterPanel extends JPanel {


		private final boolean atOneDate;
		private final Access accessToConstituentsResults;
		/**
		 * Read by the period combo's filter each time the combo evaluates it, so replacing this
		 * list and refreshing the combo changes the choices offered.
		 */
		private List<Integer> periodIds = new ArrayList<>();

		private final MoSet mainMoSet;
		private final MoSet localMoSet;
		private final MoSelectionHandler moSelectionHandler;
		private final MoDescriptionHandler descriptionHandler;

		private IndicatorComboBox indicatorComboBox;
		private JComboBox analysisAxisComboBox;
		private JMoComboBox periodCombo;


		private ChartFilterPanel(boolean atOneDate, Access accessToConstituentsResults, MoSet mainMoSet, MoSet localMoSet,
								 MoSelectionHandler moSelectionHandler, MoDescriptionHandler descriptionHandler) {
			this.atOneDate = atOneDate;
			this.accessToConstituentsResults = accessToConstituentsResults;
			this.mainMoSet = mainMoSet;
			this.localMoSet = localMoSet;
			this.moSelectionHandler = moSelectionHandler;
			this.descriptionHandler = descriptionHandler;
			createLayout();
		}

		private void createLayout() {
			GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
					.add(new JLabel(ATRResource.getString("indicator"))).add(createIndicatorComboBox())
					.add(new JLabel(descriptionHandler.getName(TFrequencyType.IS_PERIOD))).add(createPeriodCombo());
			// The axis row exists only in snapshot mode; otherwise analysisAxisComboBox stays
			// null.
			if (atOneDate) {
				builder.add(new JLabel(ATRResource.getString("gips.analysisAxis"))).add(createAxisCombo());
			}
			JPanel filterPanel = builder.getFilledPanel();
			filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("gips.analysisCriteria")));
			filterPanel.setName("chartFilterPanel");

			JComboUtils.resize(indicatorComboBox);
			if (atOneDate) {
				JComboUtils.resize(analysisAxisComboBox);
				// The default axis is set before the outer panel attaches its listener, so it does
				// not trigger a chart build.
				analysisAxisComboBox.setSelectedItem(AnalysisAxis.CONSTITUENTS);
			}

			this.setLayout(new BorderLayout());
			this.add(filterPanel, BorderLayout.NORTH);
		}


		/**
		 * The SelectionChange passes a period picked in the combo to the shared handler, which
		 * runs the outer panel's period listener.
		 */
		private JMoComboBox createPeriodCombo() {
			// period combo setup
			JMoEditorFactory editorFactory = new JMoEditorFactory(mainMoSet, moSelectionHandler, descriptionHandler,
					!atOneDate);

			MoFilter periodComboFilter = periodMo ->
					periodMo != null && periodIds.contains(periodMo.get(TFrequencyType.ID));
			this.periodCombo = editorFactory.getSelectionComboBox(TFrequencyType.ID, periodComboFilter, false,
					new SelectionChange.Default(TFrequencyType.INSTANCE, moSelectionHandler));
			this.periodCombo.setName("chartPeriodCombo");
			return this.periodCombo;
		}

		private IndicatorComboBox createIndicatorComboBox() {
			indicatorComboBox = new IndicatorComboBox(localMoSet, descriptionHandler, "chartIndicatorCombo", true);
			return indicatorComboBox;
		}

		private JComboBox createAxisCombo() {
			analysisAxisComboBox = new JComboBox<>(new Object[]{AnalysisAxis.SUB_COMPOSITE, AnalysisAxis.CONSTITUENTS});
			analysisAxisComboBox.setName("chartAxisCombo");

			// Without access the combo is disabled, and the tooltip shows the reason returned by
			// the access check.
			if (!accessToConstituentsResults.isAllowed()) {
				analysisAxisComboBox.setEnabled(false);
				analysisAxisComboBox.setToolTipText(accessToConstituentsResults.getFailedMessageAsString());
			}

			return analysisAxisComboBox;
		}


		/**
		 * Stores the new ids, refreshes the combo and selects the first period. An empty list
		 * leaves the selection unchanged.
		 */
		private void refreshPeriodCombo(List<Integer> periodIds) {
			this.periodIds = periodIds;
			this.periodCombo.refresh();

			if (this.periodIds.isEmpty()) {
				return;
			}
			Integer firstPeriodId = this.periodIds.get(0);
			ManagedObject periodMo = mainMoSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, firstPeriodId));
			this.periodCombo.setSelectedItem(periodMo);
		}

		FieldComboItem getSelectedIndicatorItem() {
			return (FieldComboItem) indicatorComboBox.getSelectedItem();
		}

		Field getIndicatorField() {
			return indicatorComboBox.getIndicatorField();
		}

		Field getBmkIndicatorField() {
			return indicatorComboBox.getBmkIndicatorField();
		}


		/**
		 * Returns null in time-series mode, where the axis combo is never created.
		 */
		AnalysisAxis getSelectedAnalysisAxis() {
			if (this.analysisAxisComboBox == null) {
				return null;
			}
			return (AnalysisAxis) this.analysisAxisComboBox.getSelectedItem();
		}

		ManagedObject getSelectedPeriod() {
			return (ManagedObject) this.periodCombo.getSelectedItem();
		}


		/**
		 * A null item falls back to the portfolio return column.
		 */
		void selectIndicator(FieldComboItem indicatorItem) {
			if(indicatorItem == null) {
				indicatorComboBox.selectValue(GipsCompositeResultsTableType.PTF_RETURN);
				return;
			}
			indicatorComboBox.selectValue(indicatorItem.getTableModelField());
		}


		/**
		 * Expects snapshot mode, where the axis combo exists; null falls back to CONSTITUENTS.
		 */
		void selectAnalysisAxis(AnalysisAxis axis) {
			if(axis == null) {
				this.analysisAxisComboBox.setSelectedItem(AnalysisAxis.CONSTITUENTS);
				return;
			}
			this.analysisAxisComboBox.setSelectedItem(axis);
		}


		/**
		 * A null id falls back to the first allowed period. The period is set in the combo and
		 * also force-selected in the shared handler, whose period listener rebuilds the tree and
		 * reloads results.
		 */
		void selectPeriod(Integer periodId) {
			if (periodId == null && !this.periodIds.isEmpty()) {
				periodId = this.periodIds.get(0);
			}
			ManagedObject periodMo = mainMoSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
			this.periodCombo.setSelectedItem(periodMo);
			moSelectionHandler.forceSelect(periodMo);
		}

		/**
		 * Attaches nothing in time-series mode, where the axis combo does not exist.
		 */
		void onAnalysisAxisComboChange(ActionListener actionListener) {
			if(this.analysisAxisComboBox != null) {
				this.analysisAxisComboBox.addActionListener(actionListener);
			}
		}

		void onIndicatorComboChange(ActionListener actionListener) {
			this.indicatorComboBox.addActionListener(actionListener);
		}
	}

}
