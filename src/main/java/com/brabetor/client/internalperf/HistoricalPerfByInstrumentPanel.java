/*
 * Shows historical internal performance rows, per instrument, for either a portfolio or a
 * benchmark over a chosen date range. showPortfolio or showBenchmark picks the subject and flips a
 * card layout between two tables; the View button validates dates, then loadHistoricalPerf queries
 * rows and resets them with their instruments into a local MoSet the tables read. One selection
 * handler is shared by the tables, the edit action and the open-instrument actions, and a listener
 * on it warns when the selected portfolio row is locked. Choosing another table model rebuilds
 * that table in place.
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
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.DefaultParentProvider;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.perf.BenchmarkInternalPerfType;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.internalperformances.BmkInternalPerfTableType;
import com.brabetor.tablemodel.restitution.internalperformances.PortfInternalPerfTableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class HistoricalPerfByInstrumentPanel extends JPanel {

	private static final String PORTFOLIO_TABLE = "PORTFOLIO_TABLE";
	private static final String BENCHMARK_TABLE = "BENCHMARK_TABLE";
	private final MoAccess moAccess;
	private final MoSet localMoSet;
	private final ReadOnlyMoSet instrumentMoSet;
	private final PortfolioDataLockingManager lockDateManager;
	private final MoSelectionHandler selectionHandler;
	private final boolean isRightReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	private final TechWrapper techWrapper;
	/**
	 * Model id of each table's layout; starts at the type's default and is replaced when that
	 * table's listener reports a new model, after which the table is rebuilt.
	 */
	private Integer currentPortfModelId;
	private Integer currentBenchModelId;
	/**
	 * Shows one table card at a time, keyed by PORTFOLIO_TABLE or BENCHMARK_TABLE.
	 */
	private final CardLayout cardLayout = new CardLayout();
	private JPanel cardLayoutPanel;
	private JPanel portfTabelPanel;
	private JPanel benchTabelPanel;
	private GUIDateComboBox beginDateCombo;
	private GUIDateComboBox endDateCombo;
	private JMoFilterableCombo instrumentCombo;
	/**
	 * At most one of these is non-null after showPortfolio or showBenchmark; loadHistoricalPerf
	 * tries the portfolio first.
	 */
	private ManagedObject currentPortfMo;
	private ManagedObject currentBenchMo;
	/**
	 * A single label kept across rebuilds; initPortfolioTable re-adds it under each new portfolio
	 * table.
	 */
	private final AlertLabel lockingDateLabel = new AlertLabel();
	private JMoTablePanel benchmarkTablePanel;
	private JMoTablePanel portfolioTablePanel;
	/**
	 * Instruments listed by the combo; reset only when a load returns more instruments than the
	 * combo holds.
	 */
	private MoSet instrumentComboMoSet;

	HistoricalPerfByInstrumentPanel(MoAccess moAccess, MoSet moSet, TechWrapper techWrapper,
									PortfolioDataLockingManager lockDateManager,
									boolean isRightReadOnly) {
		this.moAccess = moAccess;
		// localMoSet is the set that the tables, the edit action and every load work on; its
		// pending changes are checked before each reload.
		this.localMoSet = MoSetBuilder.init(moSet).getMoSet();
		this.selectionHandler = new MoSelectionHandler();
		this.lockDateManager = lockDateManager;
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.techWrapper = techWrapper;
		// Each table starts with its type's default model.
		currentPortfModelId = techWrapper
				.getDefaultTableModelInstance(PortfInternalPerfTableType.INSTANCE);
		currentBenchModelId = techWrapper
				.getDefaultTableModelInstance(BmkInternalPerfTableType.INSTANCE);
		this.instrumentMoSet = moAccess.getCachedMoSet(InstrumentType.INSTANCE);
		// Must run after the fields above are set: the combo reads instrumentMoSet and the tables
		// read techWrapper and the model ids.
		createLayout();
		selectionHandler.addListener(PortfolioInternalPerfType.INSTANCE,
				new MoSingleSelectionListener() {
					@Override
					public void moSelected(ManagedObject portfInternalPerfTableMo) {
						// No selection clears any earlier warning.
						if (portfInternalPerfTableMo == null) {
							lockingDateLabel.clear();
							return;
						}
						// Warns when the selected row's begin date is locked for its portfolio,
						// showing that portfolio's locking date; otherwise the label is cleared.
						if (lockDateManager.isLockedDate(portfInternalPerfTableMo.get(PortfolioInternalPerfType.PORTF_ID),portfInternalPerfTableMo.get(PortfolioInternalPerfType.BEGIN_DATE))) {
							Date lockingDate = lockDateManager
									.getLockingDate(portfInternalPerfTableMo.get(PortfolioInternalPerfType.PORTF_ID));
							lockingDateLabel.warning(
									ATRResource.getString("perf.before.portfolio.locking.date") + " " //$NON-NLS-1$//$NON-NLS-2$
											+ DateUtils.formatLocalised(lockingDate),
									IconsResource.getImageIcon("closed"));
						} else {
							lockingDateLabel.clear();
						}
					}
				});
	}

	private void createLayout() {
		// The two card panels are created before createTablePanel, which fills them and registers
		// them as cards.
		setLayout(new BorderLayout());
		portfTabelPanel = new JPanel(new BorderLayout());
		benchTabelPanel = new JPanel(new BorderLayout());
		add(createSelectionPanel(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
	}

	private JPanel createSelectionPanel() {
		// The combo draws from its own set, filled with all cached instruments; its editor factory
		// is never read-only.
		instrumentComboMoSet = MoSetBuilder
				.createFromList(instrumentMoSet.getAll(InstrumentType.INSTANCE));
		final JMoEditorFactory editorFactory = new JMoEditorFactory(instrumentComboMoSet,
				selectionHandler, descriptionHandler, false);
		beginDateCombo = new GUIDateComboBox();
		endDateCombo = new GUIDateComboBox();
		beginDateCombo.setName("beginDateCombo");
		endDateCombo.setName("endDateCombo");
		// allowNull lets the user pick no instrument, in which case the queries get no instrument
		// filter.
		instrumentCombo = editorFactory.getFilterableComboBox(JMoFilterableComboBuilder
				.initWith(InstrumentType.NAME).withName("instrCombo")
				.withRenderOptimization(
						JMoFilterableComboModel.RenderOptimization.DONT_SORT_AND_APPLY_MAX_SIZE)
				.allowNull());
		JPanel selectionPanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("Portfolio.from.date"), beginDateCombo)
				.add(ATRResource.getString("Portfolio.to.date"), endDateCombo).newRow()
				.add(descriptionHandler.getName(ATTRInstrumentType.INSTANCE), instrumentCombo, 3)
				.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
				.getFilledPanel();
		selectionPanel
				.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
		return selectionPanel;
	}

	private JButton createViewButton() {
		JButton viewButton = new JButton(ATRResource.getString("view.button"),
				IconsResource.getImageIcon("preview.icon")); //$NON-NLS-1$
		viewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Loads only when checkDates passes; checkDates may have filled in the end date,
				// so the dates are read again here.
				if (checkDates()) {
					loadHistoricalPerf(beginDateCombo.getDate(), endDateCombo.getDate());
				}
			}
		});
		viewButton.setName("viewPerfByInstrButton");
		return viewButton;
	}

	private JPanel createTablePanel() {
		cardLayoutPanel = new JPanel(cardLayout);
		// Both tables are built once here; afterwards each is rebuilt only by its own listener.
		initPortfolioTable(createPortfolioTableModelChangesListener());
		initBenchmarkTable(createBenchmarkTableModelChangesListener());
		cardLayoutPanel.add(portfTabelPanel, PORTFOLIO_TABLE);
		cardLayoutPanel.add(benchTabelPanel, BENCHMARK_TABLE);
		cardLayoutPanel.setName("historicalPerByInstrPanel");
		return cardLayoutPanel;
	}

	private TableModelChangesListener createBenchmarkTableModelChangesListener() {
		return new TableModelChangesListener() {
			@Override
			public Integer getCurrentModelId() {
				return currentBenchModelId;
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer modelId) {
				// The id is stored before rebuilding because initBenchmarkTable reads
				// currentBenchModelId; revalidate lays out the replaced component.
				currentBenchModelId = modelId;
				initBenchmarkTable(this);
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
				// Same order as the benchmark listener: store the id, rebuild from it, then
				// revalidate.
				currentPortfModelId = modelId;
				initPortfolioTable(this);
				revalidate();
			}
		};
	}

	private void initPortfolioTable(TableModelChangesListener listener) {
		// Clearing the card first makes a rebuild replace the old table rather than stack a second
		// one.
		portfTabelPanel.removeAll();
		portfolioTablePanel = TableModelBuilderFactory
				.initTable(PortfInternalPerfTableType.INSTANCE, techWrapper, currentPortfModelId,
						listener, selectionHandler, localMoSet, moAccess)
				.useExcelFunctionalities(true, true,
						ATRFormat.getInstance().getExcelDecimalSeparator())
				.enableMultiSelection().getJMoTablePanelWithFilter(DefaultParentProvider.INSTANCE);
		// A fresh edit action is made per build; double-click calls edit() on it directly rather
		// than going through the action.
		final EditionAction editionAction = new EditionAction(selectionHandler,
				moAccess.getDescriptionHandler(), localMoSet, lockDateManager, isRightReadOnly, this);
		portfolioTablePanel.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editionAction.edit();
				}
			}
		});
		portfolioTablePanel.getToolBar().add(editionAction).setName("editionActionByInstr");
		portfolioTablePanel.getToolBar().addSeparator();
		portfolioTablePanel.getToolBar().add(createOpenInstrumentAction(PerfInfoProvider.PORTFOLIO))
				.setName("openInstrumentByInstrPortf");
		portfolioTablePanel.setName("portfHistoricalPerfByInstrPanel");
		portfolioTablePanel.getTable().setName("portfHistoricalPerfByInstrTable");
		portfTabelPanel.add(portfolioTablePanel, BorderLayout.CENTER);
		portfTabelPanel.add(lockingDateLabel, BorderLayout.SOUTH);
	}

	private void initBenchmarkTable(TableModelChangesListener listener) {
		benchTabelPanel.removeAll();
		// Built like the portfolio table but without an edit action or lock label.
		benchmarkTablePanel = TableModelBuilderFactory
				.initTable(BmkInternalPerfTableType.INSTANCE, techWrapper, currentBenchModelId,
						listener, selectionHandler, localMoSet, moAccess)
				.useExcelFunctionalities(true, true,
						ATRFormat.getInstance().getExcelDecimalSeparator())
				.enableMultiSelection().getJMoTablePanelWithFilter(DefaultParentProvider.INSTANCE);
		benchmarkTablePanel.setName("benchHistoricalPerfByInstrPanel");
		benchmarkTablePanel.getTable().setName("benchHistoricalPerfByInstrTable");
		benchmarkTablePanel.getToolBar().addSeparator();
		benchmarkTablePanel.getToolBar().add(createOpenInstrumentAction(PerfInfoProvider.BENCHMARK))
				.setName("openInstrumentByInstrBench");
		benchTabelPanel.add(benchmarkTablePanel, BorderLayout.CENTER);
	}

	/**
	 * Examples: begin set and end empty gives end equal to begin, a one-day range that passes;
	 * begin after end shows a message, focuses the end combo and returns false; no begin shows a
	 * message and returns false.
	 */
	private boolean checkDates() {
		Date beginDate = beginDateCombo.getDate();
		Date endDate = endDateCombo.getDate();
		if (beginDate == null) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnknownBeginDate"), //$NON-NLS-1$
					ATRResource.getString("Message"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			beginDateCombo.requestFocus();
			return false;
		} else if (endDate == null) {
			endDate = beginDate;
			endDateCombo.setDate(beginDate);
		}
		// Equal dates pass; only an end strictly before the begin is rejected.
		if (DateUtils.isStrictlyLesserThan(endDate, beginDate)) {
			JOptionPane.showMessageDialog(this,
					ATRResource.getString("Message.InvalidBeginOrEndDate"), //$NON-NLS-1$
					ATRResource.getString("Message"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
			endDateCombo.requestFocus();
			return false;
		}
		return true;
	}

	private void loadHistoricalPerf(Date beginDate, Date endDate) {
		// Check if it contains changes
		if (localMoSet.containsChanges()) {
			// Ask if we should apply changes or not
			int choice = JOptionPane.showConfirmDialog(this,
					ATRResource.getString("answer.message.doYouWantToSaveModif"), //$NON-NLS-1$
					ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, //$NON-NLS-1$
					JOptionPane.WARNING_MESSAGE);
			// Only Yes saves the pending changes; on No the rows below are reset anyway.
			if (choice == JOptionPane.YES_OPTION) {
				moAccess.applyChanges(localMoSet, AuditCommentFunctor.DEFAULT);
			}
		}
		// Listeners stay paused across both resets, so they are not notified between the
		// instrument reset and the performance reset.
		localMoSet.pauseListeners();		
		MoList instrumentMolist = null;
		List<ManagedObject> mos = new ArrayList<>();

		// Portfolio takes precedence; with neither subject chosen nothing is queried, mos stays
		// empty and the no-data message is shown.
		if (currentPortfMo != null) {
			mos = loadPortfolioHistoricalPerf(beginDate, endDate);
			// Instruments are narrowed to the ids found in the loaded rows and reset before the
			// rows that refer to them.
			instrumentMolist = instrumentMoSet.getAll(InstrumentType.INSTANCE,
					new InMoFilter(InstrumentType.ID, MoUtils.getValues(mos, PortfolioInternalPerfType.INSTR_ID)));
			localMoSet.reset(InstrumentType.INSTANCE, instrumentMolist);
			localMoSet.reset(PortfolioInternalPerfType.INSTANCE, mos);
			portfolioTablePanel.refresh();
		} else if (currentBenchMo != null) {
			mos = loadBenchmarkHistoricalPerf(beginDate, endDate);
			instrumentMolist = instrumentMoSet.getAll(InstrumentType.INSTANCE,
					new InMoFilter(InstrumentType.ID, MoUtils.getValues(mos, BenchmarkInternalPerfType.INSTR_ID)));
			localMoSet.reset(InstrumentType.INSTANCE, instrumentMolist);
			localMoSet.reset(BenchmarkInternalPerfType.INSTANCE, mos);
			benchmarkTablePanel.refresh();
		}
		
		localMoSet.resumeListeners();
		// Skipped when neither a portfolio nor a benchmark is shown. The "- 1" allows for the null
		// entry in the combo; the list is widened only when a load returns more instruments than
		// it holds.
		if(instrumentMolist != null && instrumentMolist.size() > instrumentCombo.getModel().getSize() - 1) {
			// Example: a combo of 10 entries, one of them null, lists 9 instruments; a load with
			// 12 instruments replaces its list, one with 5 does not, so the list never shrinks.
			instrumentComboMoSet.reset(InstrumentType.INSTANCE, instrumentMolist);
			instrumentCombo.getModel().updateModel();
		}
		
		// Shown both for an empty query result and when no subject is selected.
		if (mos.isEmpty()) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("NoDataAtThisDate"), //$NON-NLS-1$
					ATRResource.getString("NoDataAtThisDate"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
		}
	}

	private List<ManagedObject> loadPortfolioHistoricalPerf(Date beginDate, Date endDate) {
		// An approval-to date strictly before the end date skips the query; a null approval date
		// never skips it.
		if (currentPortfMo.get(PortfolioType.APPROVAL_TO_DATE) != null && DateUtils
				.isStrictlyLesserThan(currentPortfMo.get(PortfolioType.APPROVAL_TO_DATE),
						endDate)) { // If the portfolio isn't approved at the end date don't do anything
			return Collections.emptyList();
		}
		ManagedObject instrMo = instrumentCombo.getSelectedItem();
		Constraint instrConstraint = Constraint.NULL_CONSTRAINT;
		if (instrMo != null) {
			instrConstraint = Constraints.equal(PortfolioInternalPerfType.INSTR_ID,
					instrMo.get(InstrumentType.ID));
		}
		// Overlap query with strict bounds: a row matches when it begins before endDate and ends
		// after beginDate. Example: for days 10 to 20, a row from day 5 to day 12 matches, one
		// ending on day 10 does not.
		return moAccess.startQuery(PortfolioInternalPerfType.INSTANCE, Constraints
				.and(Constraints.equal(PortfolioInternalPerfType.PORTF_ID,
						currentPortfMo.get(PortfolioType.ID)),
						instrConstraint,
						Constraints.strictlyLesserThan(PortfolioInternalPerfType.BEGIN_DATE,
								endDate),
						Constraints.strictlyGreaterThan(PortfolioInternalPerfType.END_DATE,
								beginDate)))
				.selectAll().execute();
	}

	private List<ManagedObject> loadBenchmarkHistoricalPerf(Date beginDate, Date endDate) {
		ManagedObject instrMo = instrumentCombo.getSelectedItem();
		Constraint instrConstraint = Constraint.NULL_CONSTRAINT;
		if (instrMo != null) {
			instrConstraint = Constraints.equal(BenchmarkInternalPerfType.INSTR_ID,
					instrMo.get(InstrumentType.ID));
		}
		// Same overlap rule and optional instrument filter as the portfolio query, keyed on the
		// benchmark's BENCH_ID, with no approval check.
		return moAccess.startQuery(BenchmarkInternalPerfType.INSTANCE, Constraints
				.and(Constraints.equal(BenchmarkInternalPerfType.BENCH_ID,
						currentBenchMo.get(BenchmarkType.BENCH_ID)),
						instrConstraint,
						Constraints.strictlyLesserThan(BenchmarkInternalPerfType.BEGIN_DATE,
								endDate),
						Constraints.strictlyGreaterThan(BenchmarkInternalPerfType.END_DATE,
								beginDate)))
				.selectAll().execute();
	}

	private OpenInstrumentFrameAction createOpenInstrumentAction(
			PerfInfoProvider perfInfoProvider) {
		// Each call makes a new action on the shared selection handler, so each table rebuild gets
		// its own.
		return new OpenInstrumentFrameAction(selectionHandler, moAccess, perfInfoProvider);
	}

	public void showPortfolio(ManagedObject portfMo) {
		// Records the subject and switches the card only; the data loads when the View button is
		// pressed.
		this.currentPortfMo = portfMo;
		this.currentBenchMo = null;
		cardLayoutPanel.setBorder(
				BorderFactory.createTitledBorder(ATRResource.getString("portfolio.perf")));
		cardLayout.show(cardLayoutPanel, PORTFOLIO_TABLE);
	}

	public void showBenchmark(ManagedObject benchMo) {
		this.currentBenchMo = benchMo;
		this.currentPortfMo = null;
		cardLayoutPanel.setBorder(
				BorderFactory.createTitledBorder(ATRResource.getString("benchmark.perf")));
		cardLayout.show(cardLayoutPanel, BENCHMARK_TABLE);
	}

	/**
	 * Selects the portfolio in the shared handler and fills the range, with calculDate as the end
	 * date.
	 */
	public void showResults(ManagedObject portfolioMo, Date calculDate, Date beginDate) {
		selectionHandler.select(portfolioMo);
		beginDateCombo.setDate(beginDate);
		endDateCombo.setDate(calculDate);
	}

	/**
	 * Returns the field itself, the same set the tables and edits use.
	 */
	public MoSet getMoSet() {
		return localMoSet;
	}
}
