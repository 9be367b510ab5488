/*
 * Swing panel that shows stored internal performance rows for either one portfolio or one
 * benchmark, with one table per kind held in a card layout. A date combo, previous/next buttons
 * and a view button drive loading. Previous/next step the combo to the nearest stored end date via
 * max/min aggregate queries, and every load resets the loaded rows and the instruments they
 * reference into a local MoSet shared by both tables and the edition action. showPortfolio or
 * showBenchmark must be called first, because loading and date stepping branch on whichever of
 * currentPortfMo and currentBenchMo is non-null. Unsaved edits trigger a save prompt before each
 * reload.
 */
package com.brabetor.client.internalperf;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.datalocking.PortfolioDataLockingManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQuery;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.interfaces.tech.operations.maxdates.MaxDateOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.perf.BenchmarkInternalPerfType;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.internalperformances.BmkInternalPerfTableType;
import com.brabetor.tablemodel.restitution.internalperformances.PortfInternalPerfTableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class HistoricalPerfPanel extends JPanel {

	/**
	 * Card names; the same constants are used when adding the cards in createTablePanel and when
	 * switching cards in showPortfolio and showBenchmark.
	 */
	private static final String PORTFOLIO_TABLE = "PORTFOLIO_TABLE";
	private static final String BENCHMARK_TABLE = "BENCHMARK_TABLE";

	private final MoAccess moAccess;
	/**
	 * Working set built from the constructor's MoSet; each load replaces its instrument and perf
	 * contents, and the save prompt applies its changes through moAccess.
	 */
	private final MoSet localMoSet;
	/**
	 * Cached instruments, filtered on each load down to those whose ID appears in the loaded rows'
	 * INSTR_ID values.
	 */
	private final ReadOnlyMoSet InstrumentMoSet;
	private final PortfolioDataLockingManager lockDateManager;
	private final MoSelectionHandler selectionHandler;
	private final TechWrapper techWrapper;
	private final boolean isRightReadOnly;
	/**
	 * Table model ids, initialised to the tech wrapper's defaults; the model-change listeners
	 * overwrite them and rebuild the matching table.
	 */
	private Integer currentPortfModelId;
	private Integer currentBenchModelId;
	private final CardLayout cardLayout = new CardLayout();
	private JPanel cardLayoutPanel;
	private JPanel portfolioTablePanel;
	private JPanel benchmarkTabelPanel;
	private GUIDateComboBox dateCombo;
	/**
	 * Only one of these two is non-null after a show call, since each show method sets one and
	 * nulls the other; both are null until the first show call.
	 */
	private ManagedObject currentPortfMo;
	private ManagedObject currentBenchMo;
	/**
	 * Single label instance, re-added to the portfolio card's south area each time the portfolio
	 * table is rebuilt.
	 */
	private final AlertLabel lockingDateLabel = new AlertLabel();
	private JMoTablePanel portfolioPanelTable;
	private JMoTablePanel benchmarkPanelTable;

	/**
	 * This panel contains data for {@link PortfolioType} and {@link BenchmarkType}'s Historical perf view. It
	 * display a date selection tool and above a {@link JMoTablePanel} depending on the data.
	 * 
	 * @param moAccess The {@link MoAccess} to use
	 * @param moSet The {@link MoSet} the local {@link MoSet} is built from
	 * @param techWrapper The {@link TechWrapper} to use
	 * @param lockDateManager The {@link PortfolioDataLockingManager} to use
	 * @param isRightReadOnly Whether the panel is read only
	 */
	HistoricalPerfPanel(MoAccess moAccess, MoSet moSet, TechWrapper techWrapper, PortfolioDataLockingManager lockDateManager,
			boolean isRightReadOnly) {
		super();
		this.moAccess = moAccess;
		this.localMoSet = MoSetBuilder.init(moSet).getMoSet();
		this.selectionHandler = new MoSelectionHandler();
		this.techWrapper = techWrapper;
		this.lockDateManager = lockDateManager;
		this.isRightReadOnly = isRightReadOnly;
		this.currentPortfModelId = techWrapper.getDefaultTableModelInstance(PortfInternalPerfTableType.INSTANCE);
		this.currentBenchModelId = techWrapper.getDefaultTableModelInstance(BmkInternalPerfTableType.INSTANCE);
		this.InstrumentMoSet = moAccess.getCachedMoSet(InstrumentType.INSTANCE);

		// Runs after every field the table builders read (model ids, selection handler, local set)
		// has been assigned.
		createLayout();

		// Reacts to selection of a portfolio perf row. A null selection clears the label; a row
		// whose portfolio and begin date fall under a lock shows a warning with that portfolio's
		// locking date; otherwise the label is cleared.
		selectionHandler.addListener(PortfolioInternalPerfType.INSTANCE, new MoSingleSelectionListener() {

			@Override
			public void moSelected(ManagedObject portfInternalPerfTableMo) {
				if (portfInternalPerfTableMo == null) {
					lockingDateLabel.clear();
					return;
				}
				if (lockDateManager.isLockedDate(portfInternalPerfTableMo.get(PortfolioInternalPerfType.PORTF_ID),
					portfInternalPerfTableMo.get(PortfolioInternalPerfType.BEGIN_DATE))) {

					Date lockingDate = lockDateManager
							.getLockingDate(portfInternalPerfTableMo.get(PortfolioInternalPerfType.PORTF_ID));
					lockingDateLabel.warning(
							ATRResource.getString("perf.before.portfolio.locking.date") + " " + DateUtils.formatLocalised(lockingDate),
							IconsResource.getImageIcon("closed"));

				} else {
					lockingDateLabel.clear();
				}
			}

		});

	}

	private void createLayout() {
		setLayout(new BorderLayout());
		// These two containers must exist before createTablePanel, because the table init methods
		// start by calling removeAll on them.
		this.portfolioTablePanel = new JPanel(new BorderLayout());
		this.benchmarkTabelPanel = new JPanel(new BorderLayout());
		add(createSelectionPanel(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
	}

	private JPanel createSelectionPanel() {

		this.dateCombo = new GUIDateComboBox();
		dateCombo.setName("dateCombo");
		// The combo starts on the current date until a load or step moves it.
		this.dateCombo.setDate(new Date());

		JPanel selectionPanel = GUIGridPanelBuilder.init().add(ATRResource.getString("EndingDate"), dateCombo)
				.add(createPreviousDateButton()).add(createNextDateButton())
				.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel()).getFilledPanel();
		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
		return selectionPanel;

	}

	private JButton createPreviousDateButton() {
		ImageIcon imageIcon = IconsResource.getImageIcon("step.back.icon");
		JButton button = new JButton(imageIcon);
		resizeDateButton(button);
		// Steps the combo, then reloads; if no earlier end date exists, the combo is unchanged and
		// the load repeats for the same date.
		button.addActionListener(e -> {
			findNewDateForDateCombo(createQueryForPreviousDate());
			loadHistoricalPerf();
		});
		button.setName("previousDate");
		return button;
	}

	private JButton createNextDateButton() {
		ImageIcon imageIcon = IconsResource.getImageIcon("step.forward.icon");
		JButton button = new JButton(imageIcon);
		resizeDateButton(button);
		button.addActionListener(e -> {
			findNewDateForDateCombo(createQueryForNextDate());
			loadHistoricalPerf();
		});
		button.setName("nextDate");
		return button;
	}

	private void resizeDateButton(JButton button) {
		// Minimum, preferred and maximum sizes are all fixed at 40x20, so the grid layout cannot
		// stretch the icon buttons.
		int width = 40;
		int height = 20;
		button.setMinimumSize(new Dimension(width, height));
		button.setPreferredSize(new Dimension(width, height));
		button.setMaximumSize(new Dimension(width, height));
	}

	/**
	 * Applies the query to the combo's date and takes the first aggregate value. A null date, a
	 * null or empty result, or a null value leaves the combo as it is.
	 */
	private void findNewDateForDateCombo(Function<Date, AggregateQuery.AggregateValue<Date>[]> query) {
		Date currentDate = dateCombo.getDate();
		if (currentDate == null)
			return;

		AggregateQuery.AggregateValue<Date>[] dates = query.apply(currentDate);

		if (dates == null || dates.length == 0 || dates[0] == null || dates[0].getValue() == null)
			return;

		dateCombo.setDate(dates[0].getValue());

	}

	/**
	 * Built at click time, so it uses whichever portfolio or benchmark is current. For example,
	 * with stored end dates d1 < d2 < d3 and the combo between d2 and d3, the max end date
	 * strictly below it is d2. With the combo exactly on d2, the result is d1.
	 */
	private Function<Date, AggregateQuery.AggregateValue<Date>[]> createQueryForPreviousDate() {

		if (currentPortfMo != null) {
			return date -> moAccess.getMax(PortfolioInternalPerfType.END_DATE,
					Constraints.and(Constraints.strictlyLesserThan(PortfolioInternalPerfType.END_DATE, date),
							Constraints.equal(PortfolioInternalPerfType.PORTF_ID, currentPortfMo.get(PortfolioType.ID))));
		} else if (currentBenchMo != null) {
			return date -> moAccess.getMax(BenchmarkInternalPerfType.END_DATE,
					Constraints.and(Constraints.strictlyLesserThan(BenchmarkInternalPerfType.END_DATE, date),
							Constraints.equal(BenchmarkInternalPerfType.BENCH_ID, currentBenchMo.get(BenchmarkType.BENCH_ID))));
		} else {
			// With nothing shown, the query yields null and findNewDateForDateCombo leaves the
			// date unchanged.
			return date -> null;
		}

	}

	/**
	 * Mirror of the previous-date query using the min end date strictly above the combo date. In
	 * the d1 < d2 < d3 example with the combo on d2, this gives d3.
	 */
	private Function<Date, AggregateQuery.AggregateValue<Date>[]> createQueryForNextDate() {

		if (currentPortfMo != null) {
			return date -> moAccess.getMin(PortfolioInternalPerfType.END_DATE,
					Constraints.and(Constraints.strictlyGreaterThan(PortfolioInternalPerfType.END_DATE, date),
							Constraints.equal(PortfolioInternalPerfType.PORTF_ID, currentPortfMo.get(PortfolioType.ID))));
		} else if (currentBenchMo != null) {
			return date -> moAccess.getMin(BenchmarkInternalPerfType.END_DATE,
					Constraints.and(Constraints.strictlyGreaterThan(BenchmarkInternalPerfType.END_DATE, date),
							Constraints.equal(BenchmarkInternalPerfType.BENCH_ID, currentBenchMo.get(BenchmarkType.BENCH_ID))));
		} else {
			return date -> null;
		}

	}

	private JButton createViewButton() {
		JButton viewButton = new JButton(ATRResource.getString("view.button"), IconsResource.getImageIcon("preview.icon"));
		viewButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				loadHistoricalPerf();
			}
		});
		viewButton.setName("viewPerfButton");
		return viewButton;
	}

	/**
	 * Both tables are built once here, and both cards stay in the panel; only the card shown
	 * changes.
	 */
	private JPanel createTablePanel() {
		this.cardLayoutPanel = new JPanel(cardLayout);

		initPortfolioTable(createPortfolioTableModelChangesListener());
		initBenchmarkTable(createBenchmarkTableModelChangesListener());

		cardLayoutPanel.add(portfolioTablePanel, PORTFOLIO_TABLE);
		cardLayoutPanel.add(benchmarkTabelPanel, BENCHMARK_TABLE);

		cardLayoutPanel.setName("historicalPerPanel");

		return cardLayoutPanel;
	}

	/**
	 * On a model change, the benchmark table is rebuilt with this same listener, so later model
	 * changes keep being handled.
	 */
	private TableModelChangesListener createBenchmarkTableModelChangesListener() {
		return new TableModelChangesListener() {

			@Override
			public Integer getCurrentModelId() {
				return currentBenchModelId;
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer modelId) {
				currentBenchModelId = modelId;
				initBenchmarkTable(this);
				// The panel's components were replaced, so revalidate makes the layout pick up the
				// new table.
				revalidate();

			}
		};

	}

	private TableModelChangesListener createPortfolioTableModelChangesListener() {

		return new TableModelChangesListener() {

			@Override
			public Integer getCurrentModelId() {
				return currentPortfModelId;
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer modelId) {
				currentPortfModelId = modelId;
				initPortfolioTable(this);
				revalidate();

			}
		};

	}

	/**
	 * Rebuilds the portfolio card from scratch, including a new EditionAction tied to the shared
	 * selection handler and local set. The shared locking label is added back at the end because
	 * removeAll dropped it.
	 */
	private void initPortfolioTable(TableModelChangesListener listener) {
		portfolioTablePanel.removeAll();

		EditionAction editionAction = new EditionAction(selectionHandler, moAccess.getDescriptionHandler(), localMoSet, lockDateManager,
				isRightReadOnly, this);

		portfolioPanelTable = TableModelBuilderFactory
				.initTable(PortfInternalPerfTableType.INSTANCE, techWrapper, currentPortfModelId, listener, selectionHandler,
						localMoSet, moAccess)
				.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator()).enableMultiSelection()
				.addMenuItem(editionAction).getJMoTablePanelWithFilter(DefaultParentProvider.INSTANCE);

		portfolioPanelTable.setName("portfHistoricalPerfPanel");

		// A double click on the table runs the same edit as the menu and toolbar entry.
		portfolioPanelTable.getTable().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editionAction.edit();
				}
			}

		});

		portfolioPanelTable.getTable().setName("portfHistoricalPerfTable");

		// The toolbar gets the edition action, a separator, then the instrument-opening action for
		// portfolio rows.
		portfolioPanelTable.getToolBar().add(editionAction).setName("editionAction");
		portfolioPanelTable.getToolBar().addSeparator();
		portfolioPanelTable.getToolBar().add(createOpenInstrumentAction(PerfInfoProvider.PORTFOLIO)).setName("openInstrumentPortf");

		portfolioTablePanel.add(portfolioPanelTable, BorderLayout.CENTER);
		portfolioTablePanel.add(lockingDateLabel, BorderLayout.SOUTH);
	}

	/**
	 * Same rebuild as the portfolio table but with no edition action, no double-click edit and no
	 * locking label; the toolbar only gains the instrument-opening action.
	 */
	private void initBenchmarkTable(TableModelChangesListener listener) {
		benchmarkTabelPanel.removeAll();

		benchmarkPanelTable = TableModelBuilderFactory.initTable(BmkInternalPerfTableType.INSTANCE, techWrapper, currentBenchModelId,
				listener, selectionHandler, localMoSet, moAccess)
				.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator()).enableMultiSelection()
				.getJMoTablePanelWithFilter(DefaultParentProvider.INSTANCE);

		benchmarkPanelTable.setName("benchHistoricalPerfPanel");

		benchmarkPanelTable.getTable().setName("benchHistoricalPerfTable");

		benchmarkPanelTable.getToolBar().addSeparator();
		benchmarkPanelTable.getToolBar().add(createOpenInstrumentAction(PerfInfoProvider.BENCHMARK)).setName("openInstrumentBench");

		benchmarkTabelPanel.add(benchmarkPanelTable, BorderLayout.CENTER);
	}

	/**
	 * Prompts to save pending edits, loads rows for the shown portfolio or benchmark at the combo
	 * date, resets them into the local set, then refreshes the visible table. If neither is shown,
	 * nothing is loaded and the no-data message appears.
	 */
	private void loadHistoricalPerf() {
		Date date = this.dateCombo.getDate();
		List<ManagedObject> mos=new ArrayList<>(); 
		if (localMoSet.containsChanges()) {
			int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"),
					ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Answering no skips applyChanges, so nothing is saved before the resets below run.
			if (choice == JOptionPane.YES_OPTION) {
				moAccess.applyChanges(localMoSet, AuditCommentFunctor.DEFAULT);
			}
		}

		// Listeners are held from here until both resets and the table refresh are done, so they
		// are not notified in between.
		localMoSet.pauseListeners();
	
		// modifying localMoset depending on whether portfolio or bench is displayed

		if (currentPortfMo != null) {
			mos = loadPortfolioHistoricalPerf(date);

			// create portfolioInstrument list:
			MoList instrumentMolist = InstrumentMoSet.getAll(InstrumentType.INSTANCE, new InMoFilter(InstrumentType.ID, MoUtils.getValues(mos, PortfolioInternalPerfType.INSTR_ID)));
			
			// then reset localSet with last set of load perf
			localMoSet.reset(InstrumentType.INSTANCE, instrumentMolist);
			localMoSet.reset(PortfolioInternalPerfType.INSTANCE, mos);
			portfolioPanelTable.refresh();

		} else if (currentBenchMo != null) {
			mos = loadBenchmarkHistoricalPerf(date);
			
			// create benchmarkInstrument list
			MoList instrumentMolist = InstrumentMoSet.getAll(InstrumentType.INSTANCE, new InMoFilter(InstrumentType.ID, MoUtils.getValues(mos, BenchmarkInternalPerfType.INSTR_ID)));
			
			// then reset localSet with last set of load perf
			localMoSet.reset(InstrumentType.INSTANCE, instrumentMolist);
			localMoSet.reset(BenchmarkInternalPerfType.INSTANCE, mos);
			benchmarkPanelTable.refresh();
		}

		localMoSet.resumeListeners();

		// Empty when nothing is shown, when no max date is found, when the portfolio's approval
		// date is before the chosen date, or when the query returns no rows.
		if (mos.isEmpty())
			JOptionPane.showMessageDialog(this, ATRResource.getString("NoDataAtThisDate"), ATRResource.getString("NoDataAtThisDate"),
					JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * Returns nothing if the portfolio has an APPROVAL_TO_DATE strictly before the chosen date.
	 * Otherwise an operation computes a max end date for this portfolio and date, the combo is
	 * moved to that date, and every row at that exact end date is queried.
	 */
	private List<ManagedObject> loadPortfolioHistoricalPerf(Date date) {
		if (currentPortfMo.get(PortfolioType.APPROVAL_TO_DATE) != null
				&& DateUtils.isStrictlyLesserThan(currentPortfMo.get(PortfolioType.APPROVAL_TO_DATE), date))
			return Collections.emptyList();

		Integer portfId = currentPortfMo.get(PortfolioType.ID);
		MaxDateOperationContext context = new MaxDateOperationContext(portfId, date, PortfolioInternalPerfType.INSTANCE,
				PortfolioInternalPerfType.END_DATE, PortfolioInternalPerfType.PORTF_ID, new MoOperationErrorCallbackDialog(this));
		// Errors from the operation go to a dialog parented on this panel; a null max date then
		// yields an empty list.
		moAccess.runOperation(context);

		Date maxDate = context.getMaxDate();

		if (maxDate == null)
			return Collections.emptyList();

		dateCombo.setDate(maxDate);

		return moAccess.startQuery(PortfolioInternalPerfType.INSTANCE,
				Constraints.and(Constraints.equal(PortfolioInternalPerfType.PORTF_ID, portfId),
						Constraints.equal(PortfolioInternalPerfType.END_DATE, maxDate)))
				.selectAll().execute();

	}

	/**
	 * Same max-date lookup for the benchmark, but with no approval-date check, and the combo is
	 * left on the chosen date rather than moved to the max date found.
	 */
	private List<ManagedObject> loadBenchmarkHistoricalPerf(Date date) {

		Integer benchId = currentBenchMo.get(BenchmarkType.BENCH_ID);

		MaxDateOperationContext context = new MaxDateOperationContext(benchId, date, BenchmarkInternalPerfType.INSTANCE,
				BenchmarkInternalPerfType.END_DATE, BenchmarkInternalPerfType.BENCH_ID, new MoOperationErrorCallbackDialog(this));
		moAccess.runOperation(context);

		Date maxDate = context.getMaxDate();

		if (maxDate == null)
			return Collections.emptyList();

		return moAccess.startQuery(BenchmarkInternalPerfType.INSTANCE,
				Constraints.and(Constraints.equal(BenchmarkInternalPerfType.BENCH_ID, benchId),
						Constraints.equal(BenchmarkInternalPerfType.END_DATE, maxDate)))
				.selectAll().execute();
	}

	/**
	 * Each call creates a new action sharing this panel's selection handler, so the action works
	 * on the current table selection of the given kind.
	 */
	private OpenInstrumentFrameAction createOpenInstrumentAction(PerfInfoProvider perfInfoProvider) {
		return new OpenInstrumentFrameAction(selectionHandler, moAccess, perfInfoProvider);
	}

	/**
	 * Display the portfolio given performances
	 * 
	 * @param portfMo The portfolio which perf is to display
	 */
	public void showPortfolio(ManagedObject portfMo) {
		// Only switches the card and the border title; rows are loaded on the next view, step or
		// showResults call.
		this.currentPortfMo = portfMo;
		this.currentBenchMo = null;
		cardLayoutPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio.perf")));

		cardLayout.show(cardLayoutPanel, PORTFOLIO_TABLE);
	}

	/**
	 * Display the benchmark given performances
	 * 
	 * @param benchMo The benchmark which perf is to display
	 */
	public void showBenchmark(ManagedObject benchMo) {
		// Like showPortfolio, this loads nothing by itself.
		this.currentBenchMo = benchMo;
		this.currentPortfMo = null;
		cardLayoutPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("benchmark.perf")));

		cardLayout.show(cardLayoutPanel, BENCHMARK_TABLE);
	}

	/**
	 * The order matters: the date is set and the portfolio made current before loading, since
	 * loadHistoricalPerf reads both.
	 */
	void showResults(ManagedObject portfolioMo, Date calculDate) {
		dateCombo.setDate(calculDate);
		showPortfolio(portfolioMo);
		loadHistoricalPerf();
	}

	/**
	 * @return The {@link HistoricalPerfPanel} local {@link MoSet}.
	 */
	public MoSet getMoSet() {
		// Returns the panel's working set itself, which the next load resets.
		return localMoSet;
	}

}
