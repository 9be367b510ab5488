/*
 * Loads portfolios, benchmarks and the initial Xtrem case mos into one MoSet, and hands it to two
 * tabs: overall performance and performance by instrument. A criteria panel holds radio buttons
 * that switch between a portfolio combo and a benchmark combo, both tied to one shared
 * MoSelectionHandler. Selection listeners and radio callbacks pass each chosen portfolio or
 * benchmark to both tabs together. The modification check and commit look only at each tab's own
 * MoSet. The constructor order matters: loadData fills moSet before createLayout uses it.
 */
package com.brabetor.client.internalperf;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TXtremCaseType;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel for historical performance visualisation
 */
class HistoricalPerfMainPanel extends AbstractJMoPanel {

	/**
	 * Data available for the current client
	 */
	private final MoAccess moAccess;

	/* Technical mos */
	private final TechWrapper techWrapper;

	/**
	 * Passed unchanged to both tabs.
	 */
	private final boolean isRightReadOnly;

	/**
	 * Filled by loadData and shared by both tabs and the editor factory; it is null until loadData
	 * has run.
	 */
	private MoSet moSet;

	private final MoSelectionHandler selectionHandler;

	private HistoricalPerfPanel historicalPerfPanel;

	private HistoricalPerfByInstrumentPanel historicalPerfByInstrumentPanel;

	private final MoDescriptionHandler descriptionHandler;

	private final PortfolioDataLockingManager lockDateManager;

	/**
	 * Panel constructor
	 *
	 * @param moAccess
	 *            the data access
	 * @param techWrapper
	 *            the technical elements
	 * @param isRightReadOnly
	 *            is the right to the frame read-only
	 */
    HistoricalPerfMainPanel(MoAccess moAccess, TechWrapper techWrapper, boolean isRightReadOnly) {
		super();
		this.moAccess = moAccess;
		this.techWrapper = techWrapper;
		this.isRightReadOnly = isRightReadOnly;
		// Filtering for portfolios is turned on before loadData runs the portfolio query.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		this.lockDateManager = new PortfolioDataLockingManager(moAccess);

		// loadData must come first because createLayout builds the tabs and the editor factory
		// from moSet.
		loadData();
		createLayout();
		registerListeners();
	}

	/**
	 * Build the layout of this panel
	 */
	@Override
	protected void createLayout() {
		setLayout(new BorderLayout());

		// Both tabs must exist before the next step, because selectPortfolio calls into each of
		// them.
		historicalPerfPanel = new HistoricalPerfPanel(moAccess, moSet, techWrapper, lockDateManager, isRightReadOnly);
		historicalPerfByInstrumentPanel = new HistoricalPerfByInstrumentPanel(moAccess, moSet, techWrapper, lockDateManager, isRightReadOnly);

		// Initialize with the last selected portfolio
		selectPortfolio(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));

		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(historicalPerfPanel, ATRResource.getString("PerfFollowUpPanel.Tab.Performance"));
		tabbedPane.add(historicalPerfByInstrumentPanel, ATRResource.getString("PerfFollowUpPanel.Tab.PerformanceInstr"));

		setLayout(new BorderLayout());
		add(createCriteriaPanel(), BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}

	private JPanel createCriteriaPanel() {
		// Tying the factory to selectionHandler routes combo choices through the handler, which
		// fires the listeners added in registerListeners.
		final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		final PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		final BenchmarkPanel benchmarkPanel = BenchmarkComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);

		// Both combos are passed in one call so they are sized together.
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioPanel.getCombo(), benchmarkPanel.getCombo()});

		final GUIGridRadioButtonPanelBuilder guiGridRadioButtonPanelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {

					@Override
					public void select(final boolean isSelected) {
						// Deselection does nothing. Choosing this radio re-applies the last
						// selected portfolio, so both tabs switch back from the benchmark view.
						if (isSelected) {
							selectPortfolio(selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE));
						}
					}
				}).newRow()
				.addRadioButton(descriptionHandler.getName(BenchmarkType.INSTANCE), benchmarkPanel, new GUIGridRadioButtonPanelBuilder.RadioSelection() {

					@Override
					public void select(final boolean isSelected) {
						// Same as the portfolio radio: on selection, the last chosen benchmark is
						// sent to both tabs.
						if (isSelected) {
							selectBenchmark(selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE));
						}
					}
				});

		final JPanel criteriaPanel = guiGridRadioButtonPanelBuilder.insertGlue().getPanel();
		criteriaPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString(("Selection.Criteria"))));

		return criteriaPanel;
	}

	private void registerListeners() {

		// Every portfolio picked through the handler goes to both tabs. The benchmark listener
		// below does the same for benchmarks.
		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(final ManagedObject mo) {
				selectPortfolio(mo);
			}
		});

		selectionHandler.addListener(BenchmarkType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(final ManagedObject mo) {
				selectBenchmark(mo);
			}
		});
	}

	/**
	 * Loads all data required for this panel
	 */
	@Override
	protected void loadData() {
		final MoSetBuilder msb = MoSetBuilder.init(moAccess.getLocale());

		// A single runQueries call sends both queries: standard-constrained portfolios with code
		// and name, and constrained benchmarks with code and name.
		msb.addAll(moAccess.runQueries(moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint()).select(PortfolioType.CODE)
				.select(PortfolioType.NAME), moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get()).select(BenchmarkType.BENCH_CODE)
				.select(BenchmarkType.BENCH_NAME)));

		// Load MO sets for Xtrems
		msb.addAll(TXtremCaseType.INSTANCE.getInitialMos());

		this.moSet = msb.getMoSet();
	}

	@Override
	public boolean isModified() {
		// Only the tabs' MoSets are checked. Changes in this panel's own moSet are not counted.
		return historicalPerfPanel.getMoSet().containsChanges() || historicalPerfByInstrumentPanel.getMoSet().containsChanges();
	}

	@Override
	public boolean commit() {
		boolean doChangesHistoricalPerf = false;
		boolean doChangesHistoricalByIntrPerf = false;

		// Each tab is saved in its own applyChanges call, and only when it holds changes. A tab
		// with no changes leaves its flag false.
		if (historicalPerfPanel.getMoSet().containsChanges()) {
			doChangesHistoricalPerf = moAccess.applyChanges(historicalPerfPanel.getMoSet(), AuditCommentFunctor.DEFAULT);
		}
		if (historicalPerfByInstrumentPanel.getMoSet().containsChanges()) {
			doChangesHistoricalByIntrPerf = moAccess.applyChanges(historicalPerfByInstrumentPanel.getMoSet(), AuditCommentFunctor.DEFAULT);
		}

		// Returns true if either applyChanges call returned true.
		return doChangesHistoricalPerf || doChangesHistoricalByIntrPerf;
	}

	private void selectPortfolio(final ManagedObject portfMo) {
		historicalPerfPanel.showPortfolio(portfMo);
		historicalPerfByInstrumentPanel.showPortfolio(portfMo);
	}

	private void selectBenchmark(final ManagedObject benchMo) {
		historicalPerfPanel.showBenchmark(benchMo);
		historicalPerfByInstrumentPanel.showBenchmark(benchMo);
	}

	public void initialiseSelection(int entityId, Date calculDate, Date beginDate) {
		// If no portfolio has this id, portfolioMo is null and is passed on as null.
		final ManagedObject portfolioMo = moSet.find(PortfolioType.INSTANCE, PortfolioType.ID, entityId).getFirstOrNull();
		selectionHandler.select(portfolioMo);
		// The tabs receive the calculation date, and the by-instrument tab also receives the begin
		// date.
		historicalPerfPanel.showResults(portfolioMo, calculDate);
		historicalPerfByInstrumentPanel.showResults(portfolioMo, calculDate, beginDate);
	}
}
