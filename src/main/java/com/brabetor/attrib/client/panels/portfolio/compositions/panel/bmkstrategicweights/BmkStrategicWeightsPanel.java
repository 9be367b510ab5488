/*
 * Provides a Swing panel for defining, per aggregated portfolio, the benchmark weight given to
 * each child portfolio over successive date periods, plus the portfolio's rebalancing settings.
 * The constructor loads the aggregated portfolios and frequency typology, builds the layout and
 * registers listeners; choosing a portfolio and pressing View runs view(), which reloads
 * compositions, benchmark history, settings and weight definitions into one shared MoSet. view()
 * also rebuilds panel-local period rows (PortfolioCompoDateType) from the composition and
 * definition dates. Selecting a period filters the weight table, the sum label and the colouring
 * to that period's begin date. Two maps, keyed by child portfolio id and period begin date, cache
 * the benchmark id and a flag for benchmark changes inside the period; they are rebuilt whenever
 * period rows are created or updated.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.benchmark.OpenBenchmarkFrameAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.stringifier.DoubleStringifier;
import com.brabetor.gui.ComponentTitledBorder;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoCheckBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.portfolio.AggregatedPortfolioBmkDefinitionType;
import com.brabetor.metamodel.portfolio.AggregatedPortfolioSettingType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class BmkStrategicWeightsPanel extends AbstractJMoPanel {
	/**
	 * Background colour the date renderer gives a period row when the composition helper reports
	 * no composition at that date; the selected row uses a darker shade of it.
	 */
	final static Color HAS_COMPO_COLOR = new Color(190, 215, 246);
	
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Single selection handler shared by the combo, both tables, the setting editors and the
	 * actions, so a selection in one part drives the filters and enablement of the others.
	 */
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
	/**
	 * Kept as a field so view() can retitle its border with the chosen portfolio's name.
	 */
	private final JPanel compoDatePanel = new JPanel(new BorderLayout());
	private final MoAccess moAccess;
	private final boolean rightReadOnly; // holds information if user is readOnly on this panel
	/**
	 * Benchmark id valid for each (child portfolio id, period begin date) pair; shared by
	 * reference with the benchmark column stringifier and the benchmark entity provider, so they
	 * always read the latest rebuild.
	 */
	private final Map<KeyPair<Integer, Date>, Integer> benchIdByPtfIdAndBeginDate = new HashMap<>();
	/**
	 * Pairs (child portfolio id, period begin date) whose benchmark history has an entry ending
	 * inside the period; read by the warning icon column.
	 */
	private final Set<KeyPair<Integer, Date>> ptfIdAndBeginDateWithReleaseChanges = new HashSet<>();
	/**
	 * Working set for everything edited here: frequency typology, compositions, portfolios,
	 * benchmarks, benchmark history, settings, weight definitions and the generated period rows.
	 */
	private MoSet moSet;
	/**
	 * Holds only the aggregated portfolios offered in the combo; setSelectedPtfMo looks portfolios
	 * up here, so a portfolio outside this set is ignored.
	 */
	private MoSet portfAggregatedMoSet;
	private JMoFilterableCombo portfCombo;
	/**
	 * Set by askForCommit; true only when the user agreed to save and commit() returned false,
	 * which makes view() stop before reloading.
	 */
	private boolean commitFailed;

	public BmkStrategicWeightsPanel(final MoAccess moAccess, boolean rightReadOnly) {
		this.moAccess = moAccess;
		this.rightReadOnly = rightReadOnly;
		descriptionHandler = moAccess.getDescriptionHandler();
		// Data must be loaded first because the tables and editors built in createLayout are bound
		// to moSet and portfAggregatedMoSet.
		loadData();
		createLayout();
		registerListeners();
	}

	/**
	 * Rebuilds both benchmark maps whenever a period row is created or updated, using the row's
	 * master portfolio id. Creation fires during view() as each period row is added, so the maps
	 * are rebuilt several times while loading; a null object is ignored.
	 */
	private void registerListeners() {
		moSet.addCreationChangeListener(PortfolioCompoDateType.INSTANCE, mo -> {
			if (mo == null) {
				return;
			}
			Integer portfId = mo.get(PortfolioCompoDateType.MASTER_PORTF_ID);
			synchroniseBenchmarkStringification(portfId);
		});

		moSet.addUpdateChangeListener(PortfolioCompoDateType.INSTANCE, (mo, field, value) -> {
			if (mo == null) {
				return;
			}
			Integer portfId = mo.get(PortfolioCompoDateType.MASTER_PORTF_ID);
			synchroniseBenchmarkStringification(portfId);
		});
	}

	@Override
	protected void loadData() {
		// Seeds moSet with the cached frequency types and their language rows, which the
		// rebalancing frequency editor lists.
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE)).getMoSet();
		// Loads only portfolios matching the aggregated-portfolio constraint, with name, code and
		// benchmark id, as the combo's choices.
		portfAggregatedMoSet =
				MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(moAccess.startQuery(PortfolioType.INSTANCE,
						PortfolioConstraints.getAttribAggregatedConstraint())
						.select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.BENCH_ID)))
						.getMoSet();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		add(createFilterPanel(), BorderLayout.NORTH);
		add(
				GUISplitPanelBuilder.initHorizontal().setLeft(createCompoDatePanel()).setDividerLocation(320).setRight(createWeightDefinitionPanel()).getSplitPane(),
				BorderLayout.CENTER);
	}

	private JPanel createFilterPanel() {
		// The combo's editor factory works on the aggregated portfolio set but shares the panel's
		// selection handler, so choosing a portfolio makes it the selection the View button acts
		// on.
		JMoEditorFactory editorFactory = new JMoEditorFactory(portfAggregatedMoSet, selectionHandler, descriptionHandler, false);
		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).withoutIconProvider().get(moAccess, selectionHandler);
		portfCombo = portfolioPanel.getCombo();
		JPanel filterPanel = GUIGridPanelBuilder
				.init()
				.add(new JLabel(ATRResource.getString("portfolio")))
				.add(portfolioPanel)
				.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
				.getFilledPanel();
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));
		JComponentUtils.resizeComponent(portfCombo, new Dimension(250, 20));
		return filterPanel;
	}

	/**
	 * Builds the View button bound to the portfolio selection; it starts disabled and, when
	 * triggered, passes the selected portfolio to view().
	 */
	private JButton createViewButton() {
		JMoButton viewButton = JMoButtonBuilder.initWithObjectType(PortfolioType.INSTANCE)
				.withLabel(ATRResource.getString("button.View"))
				.withIcon(IconsResource.getImageIcon("preview.icon"))
				.withTooltip(ATRResource.getString("button.View"))
				.withSelectionHandler(selectionHandler)
				.withActionFunctor(mo -> view(mo))
				.build();
		viewButton.setEnabled(false);
		return viewButton;
	}

	/**
	 * Reloads all data for the given aggregated portfolio. Pending edits are offered for saving
	 * first, and a failed save aborts so they are not overwritten. One batch of queries loads the
	 * child compositions, the child portfolios with their current benchmark, the parent's name,
	 * the current and historic benchmark names, the benchmark history rows, the portfolio setting
	 * and the weight definitions. Period rows are then regenerated, the setting is selected
	 * (created if absent) and the period and definition selections are cleared, which empties the
	 * weight table until a period is picked.
	 */
	private void view(ManagedObject portfMo) {
		askForCommit();
		if (commitFailed) {
			return;
		}
		Integer parentPtfId = portfMo.get(PortfolioType.ID);
		List<ManagedObject> mos = moAccess.runQueries(
				moAccess
						.startQuery(PortfolioCompositionType.INSTANCE,
								Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId))
						.selectAll(),
				moAccess
						.startQuery(
								PortfolioType.INSTANCE,
								Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioCompositionType.CHILD_PTF_ID), Constraints.equal(
										PortfolioCompositionType.PARENT_PTF_ID, parentPtfId))).select(PortfolioType.NAME).select(PortfolioType.BENCH_ID),
				moAccess.startQuery(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, parentPtfId)).select(PortfolioType.NAME),
				moAccess
						.startQuery(
								BenchmarkType.INSTANCE,
								Constraints.and(Constraints.equal(BenchmarkType.BENCH_ID, PortfolioType.BENCH_ID), Constraints.equal(PortfolioType.ID,
										PortfolioCompositionType.CHILD_PTF_ID), Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, parentPtfId)))
						.select(BenchmarkType.BENCH_NAME),
				moAccess
						.startQuery(
								BenchmarkType.INSTANCE,
								Constraints.and(Constraints.equal(BenchmarkType.BENCH_ID, GipsHistoricCharacType.INT_VALUE), Constraints.equal(
										GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_PTF_BENCHMARK.getId()),
										Constraints.equal(GipsHistoricCharacType.ENTITY_ID, PortfolioCompositionType.CHILD_PTF_ID), Constraints.equal(
												PortfolioCompositionType.PARENT_PTF_ID, parentPtfId))).select(BenchmarkType.BENCH_NAME),
				moAccess
						.startQuery(
								GipsHistoricCharacType.INSTANCE,
								Constraints.and(Constraints.equal(GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_PTF_BENCHMARK.getId()),
										Constraints.equal(GipsHistoricCharacType.ENTITY_ID, PortfolioCompositionType.CHILD_PTF_ID), Constraints.equal(
												PortfolioCompositionType.PARENT_PTF_ID, parentPtfId))).selectAll(),
				moAccess.startQuery(AggregatedPortfolioSettingType.INSTANCE,
						Constraints.equal(AggregatedPortfolioSettingType.PORTF_ID, parentPtfId)).selectAll(),
				moAccess.startQuery(AggregatedPortfolioBmkDefinitionType.INSTANCE,
						Constraints.equal(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID, parentPtfId)).selectAll());

		// Replaces these five types with the fresh query results; weight definitions are replaced
		// separately below, after the period rows exist.
		moSet.reset(new ObjectType[] { PortfolioCompositionType.INSTANCE, AggregatedPortfolioSettingType.INSTANCE,
				PortfolioType.INSTANCE, BenchmarkType.INSTANCE, GipsHistoricCharacType.INSTANCE }, mos);
		List<ManagedObject> compoMos = MoUtils.filter(mos, PortfolioCompositionType.INSTANCE);
		// Old period rows, possibly from another portfolio, are removed before new ones are
		// generated; their key includes the master portfolio id, so leftovers would otherwise
		// remain.
		deletePtfDateCompoMos();
		// Period boundaries come from the composition begin and end dates and the stored
		// definition begin dates, so a definition date that no longer matches a composition date
		// still gets its own period row.
		createPortfolioCompoDateMosFromPortfCompoAndBmkDefMos(portfMo, compoMos, MoUtils.filter(mos, AggregatedPortfolioBmkDefinitionType.INSTANCE));
		moSet.reset(new ObjectType[] { AggregatedPortfolioBmkDefinitionType.INSTANCE }, mos);
		PtfCompoAndPtfBmkDefUtils.synchronize(moSet, portfMo);
		// Final rebuild of the maps once definitions and history are in place, because the
		// rebuilds fired while period rows were being created ran before the definitions were
		// reset.
		createBenchIdByPtfAndDate(portfMo);
		selectAggregatedPtfSettingMo(portfMo);
		selectionHandler.clearSelection(PortfolioCompoDateType.INSTANCE);
		selectionHandler.clearSelection(AggregatedPortfolioBmkDefinitionType.INSTANCE);
		compoDatePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("bmkWeight.def") + " : " + portfMo.get(PortfolioType.NAME)));
	}

	/**
	 * Rebuilds the benchmark maps for the given portfolio's id.
	 */
	private void createBenchIdByPtfAndDate(final ManagedObject portfMo) {
		synchroniseBenchmarkStringification(portfMo.get(PortfolioType.ID));
	}
	
	/**
	 * Clears both maps and refills them from every weight definition in moSet. A definition is
	 * skipped when no period row has its begin date for portfId, or when no benchmark id is found
	 * for its child. The benchmark id is the one valid at the period's end date (today for an open
	 * period). A pair is flagged when a benchmark history entry of that child ends after the
	 * period's begin and before its end, meaning the child's benchmark changed within the period.
	 */
	private void synchroniseBenchmarkStringification(Integer portfId) {
		MoList weightDefMos = moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE);
		benchIdByPtfIdAndBeginDate.clear();
		ptfIdAndBeginDateWithReleaseChanges.clear();
		for (ManagedObject weightDefMo : weightDefMos) {
			ManagedObject portfCompoDateMo =
					moSet.findMo(KeyBuilder.init(PortfolioCompoDateType.INSTANCE)
							.set(PortfolioCompoDateType.BEGIN_DATE, weightDefMo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE))
							.set(PortfolioCompoDateType.MASTER_PORTF_ID, portfId).getKey());
			if (portfCompoDateMo == null) {
				continue;
			}
			Date endDate = portfCompoDateMo.get(PortfolioCompoDateType.END_DATE);
			Date beginDate = portfCompoDateMo.get(PortfolioCompoDateType.BEGIN_DATE);
			Integer childPortfId = weightDefMo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID);
			KeyPair<Integer, Date> keyPair = new KeyPair<>(childPortfId, beginDate);
			Integer validBenchId = getValidBenchId(endDate, childPortfId);
			if (validBenchId == null) { // no benchmark known for this child portfolio
				continue;
			}

			benchIdByPtfIdAndBeginDate.put(keyPair, validBenchId);
			MoList bmkVersionChangesMo =
					moSet.getAll(
							GipsHistoricCharacType.INSTANCE,
							new AndFilter(
									new MoFilter[] { new GreaterThanFilter(GipsHistoricCharacType.END_DATE, beginDate),
											new LesserThanFilter(GipsHistoricCharacType.END_DATE, endDate),
											new MoFieldFilter(GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_PTF_BENCHMARK.getId()),
											new MoFieldFilter(GipsHistoricCharacType.ENTITY_ID, childPortfId),

											new MoFieldFilter(GipsHistoricCharacType.ENTITY_TYPE_ID, Integer.valueOf(1)) }));
			if (bmkVersionChangesMo.isNotEmpty()) {
				ptfIdAndBeginDateWithReleaseChanges.add(keyPair);
			}
		}
	}

	/**
	 * Finds the setting row keyed by the portfolio id, or creates it with rebalancing off, the
	 * date flag off and a frequency of -1, then force-selects it so the settings editors and the
	 * border check box bind to it.
	 */
	private void selectAggregatedPtfSettingMo(ManagedObject portfMo) {
		Key moKey = KeyBuilder.createSingle(AggregatedPortfolioSettingType.INSTANCE, portfMo.get(PortfolioType.ID));
		ManagedObject selectedAggregatedPortfolioSettingMo = moSet.findMo(moKey);
		if (selectedAggregatedPortfolioSettingMo == null) {
			moSet.create(moKey);
			moSet.update(moKey, AggregatedPortfolioSettingType.BMK_REBALANCING, false);
			moSet.update(moKey, AggregatedPortfolioSettingType.REBALANCING_FREQUENCY, -1);
			moSet.update(moKey, AggregatedPortfolioSettingType.REBALANCING_DATE_USED, false);
			selectedAggregatedPortfolioSettingMo = moSet.findMo(moKey);
		}
		// findMo is repeated after creation and checked for null before selecting, so a failed
		// create leaves no setting selected and the listener disables the settings panel.
		if (selectedAggregatedPortfolioSettingMo != null) {
			selectionHandler.forceSelect(selectedAggregatedPortfolioSettingMo);
		}
	}

	/**
	 * Deletes every period row in moSet, whichever portfolio it belongs to.
	 */
	private void deletePtfDateCompoMos() {
		List<ManagedObject> portfolioDateCompoMos = moSet.getAll(PortfolioCompoDateType.INSTANCE);
		for (ManagedObject portfolioDateCompoMo : portfolioDateCompoMos) {
			moSet.delete(portfolioDateCompoMo.getKey());
		}
	}

	private void createPortfolioCompoDateMosFromPortfCompoAndBmkDefMos(ManagedObject portfMo, List<ManagedObject> compoMos, List<ManagedObject> bmkDefMos) {
		createPortfolioCompoDateMos(portfMo, getDatesFromCompoMos(compoMos, bmkDefMos));
	}

	/**
	 * Turns the sorted dates into consecutive periods, each ending where the next begins. With
	 * dates Jan, Apr and Jul the rows are Jan to Apr and Apr to Jul; a final Jul to open row is
	 * added only if some loaded composition has no end date. No dates gives no rows, and a single
	 * date gives a row only in that open case.
	 */
	private void createPortfolioCompoDateMos(ManagedObject portfMo, List<Date> compoDatesList) {
		Date beginDate = null;
		for (Date date : compoDatesList) {
			if (beginDate == null) {
				beginDate = date;
				continue;
			}
			createPortfolioCompoDateMo(portfMo, beginDate, date);
			beginDate = date;
		}
		if (beginDate != null && moSet.hasObjects(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.END_DATE, null)) {
			createPortfolioCompoDateMo(portfMo, beginDate, null);
		}
	}

	/**
	 * Creates a period row keyed by the portfolio id and begin date; the end date is set only when
	 * given, so an open period keeps a null end.
	 */
	private void createPortfolioCompoDateMo(final ManagedObject portfMo, final Date beginDate, final Date endDate) {
		ManagedObject mo = ManagedObjectBuilder.init(PortfolioCompoDateType.INSTANCE).set(PortfolioCompoDateType.MASTER_PORTF_ID, portfMo.get(PortfolioType.ID))
				.set(PortfolioCompoDateType.BEGIN_DATE, beginDate).getMo();
		moSet.create(mo.getKey());
		if (endDate != null) {
			moSet.update(mo.getKey(), PortfolioCompoDateType.END_DATE, endDate);
		}
	}

	/**
	 * Collects composition begin dates, non-null composition end dates and definition begin dates
	 * into a set, so a date shared by several objects yields one boundary, then returns them in
	 * ascending order.
	 */
	private List<Date> getDatesFromCompoMos(final List<ManagedObject> compoMos, final List<ManagedObject> bmkDefMos) {
		Set<Date> compoDates = new HashSet<Date>();
		for (ManagedObject compoMo : compoMos) {
			compoDates.add(compoMo.get(PortfolioCompositionType.BEGIN_DATE));
			Date date = compoMo.get(PortfolioCompositionType.END_DATE);
			if (date == null) {
				continue;
			}
			compoDates.add(date);
		}
		for (ManagedObject bmkDefMo : bmkDefMos) {
			compoDates.add(bmkDefMo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE));
		}

		List<Date> compoDatesList = new ArrayList<Date>(compoDates);
		Collections.sort(compoDatesList);
		return compoDatesList;
	}

	/**
	 * Resets commitFailed on every call. Read-only users are never prompted, and answering No
	 * leaves the flag false, so the caller carries on and reloads without saving.
	 */
	private void askForCommit() {
		commitFailed = false;
		if (rightReadOnly) {
			return; // to prevent from commit exception if user's right is read only on this panel
		}
		if (isModified()) {
			int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"),
					ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice == JOptionPane.YES_OPTION) {
				commitFailed = !commit();
			}
		}
	}

	/**
	 * Reports changes only when compositions are loaded; before any view, or for a portfolio
	 * without compositions, it returns false. Only changes to settings or weight definitions
	 * count, so period rows added or deleted on their own do not trigger a save prompt.
	 */
	public boolean isModified() {
		if (moSet.getAll(PortfolioCompositionType.INSTANCE).isEmpty()) {
			return false;
		}
		ObjectType[] types = moSet.getChangedTypes();
		for (ObjectType type : types) {
			if (type.equals(AggregatedPortfolioSettingType.INSTANCE)) {
				return true;
			} else if (type.equals(AggregatedPortfolioBmkDefinitionType.INSTANCE)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Returns true without calling the server when nothing relevant changed; otherwise returns the
     * result of applyChanges on the whole set, with the period row type passed as the last
     * argument.
     */
    public boolean commit() {
		if (isModified()) {
			return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, PortfolioCompoDateType.INSTANCE);
		}
		return true;
	}

	private JComponent createWeightDefinitionPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(createCompoCharacPanel(), BorderLayout.NORTH);
		panel.add(createWeightCompoPanel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Builds the weight table for definitions whose begin date equals the selected period's begin
	 * date; with no period selected the filter rejects every row. Columns are child portfolio,
	 * benchmark name from the shared map, a warning icon for benchmark changes inside the period
	 * and the editable weight; rightReadOnly is passed to the builder.
	 */
	private JPanel createWeightCompoPanel() {
		final JMoTable weightCompoTable =
				JMoTableBuilder
						.init(AggregatedPortfolioBmkDefinitionType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
						.addColumn(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID)
						.addColumn(ATRResource.getString("Benchmark"), new ChildBenchmarkMoStringifier(descriptionHandler, benchIdByPtfIdAndBeginDate))
						.addIconColumn("", new BmkChangesIconConverter())
						.addEditableColumn(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT)
						.setFilter(
								mo -> {
									ManagedObject compoDateMo = selectionHandler.getLastSelectedMo(PortfolioCompoDateType.INSTANCE);
									return compoDateMo != null
											&& DateUtils.equals(compoDateMo.get(PortfolioCompoDateType.BEGIN_DATE),
													mo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE));
								}).getTable();

		// Index 2 is the icon column, the third column added above.
		TableUtils.resizeIconColumn(weightCompoTable, 2);

		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(weightCompoTable);
		ExcelSupportBuilder.addExcelSupportToJMo(weightCompoTable, popupMenu, moSet);
		popupMenu.addSeparator();
		// The popup and the toolbar each get their own action instances, created by separate
		// calls.
		popupMenu.addAction(createPortfAction());
		popupMenu.addAction(createBenchmarkAction());

		JToolBar jToolBar = new JToolBar();
		jToolBar.add(createPortfAction()).setName("viewPtfAction");
		jToolBar.add(createBenchmarkAction()).setName("viewBmkAction");

		AlertLabel blendOfBlendsInfoLabel = new AlertLabel();
		blendOfBlendsInfoLabel.setName("infoBlendOfBlends");
		blendOfBlendsInfoLabel.info(ATRResource.getString("bmk.strategy.blendOfBlends"));
		jToolBar.add(blendOfBlendsInfoLabel).setName("infoBlendOfBlends");

		weightCompoTable.setPopupMenu(popupMenu);
		
		JPanel weightCompoPanel = new JPanel(new BorderLayout());
		weightCompoPanel.add(jToolBar, BorderLayout.NORTH);
		weightCompoPanel.add(new JScrollPane(weightCompoTable), BorderLayout.CENTER);
		weightCompoPanel.add(createWeightSumLabel(), BorderLayout.SOUTH);
		weightCompoPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("bmkWeight.compo")));

		// The table filter reads the selected period, so it must be refreshed whenever that
		// selection changes.
		selectionHandler.addListener(PortfolioCompoDateType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				weightCompoTable.refresh();
			}
		});

		weightCompoTable.setName("weightCompoTable");
		
		addSettingModifListener();

		return weightCompoPanel;
	}

	/**
	 * Auto-completes weights: when a definition changes and the weights sharing its begin date do
	 * not sum to 1, and exactly one of them has no weight, that one receives the remainder. If the
	 * others sum to 0.8, the empty weight is set to 0.2. A period with a single definition is
	 * never adjusted. The update made here fires this listener again, which then returns because
	 * the sum is 1 or no empty weight is left.
	 */
	private void addSettingModifListener() {
		moSet.addUpdateChangeListener(AggregatedPortfolioBmkDefinitionType.INSTANCE, (mo, field, value) -> {
			MoList bmkDefMos = moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE,
			new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, mo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE)));
			
			if (bmkDefMos.size() == 1) {
				return;
			}
			
			double sumWeight = bmkDefMos.sumValues(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT);
			if (DoubleUtils.equals(sumWeight, 1D)) {
				return;
			}

			MoList weightDefMos = bmkDefMos.filter(new IsNullFilter(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT));
			if (weightDefMos.size() == 1) {
				ManagedObject weightDefMo = weightDefMos.get(0);
				// DoubleUtils.substract is used for the remainder rather than plain subtraction.
				moSet.update(weightDefMo.getKey(), AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT, DoubleUtils.substract(1D, sumWeight));
			}
		});
	}

	/**
	 * Opens the selected definition's child portfolio as a standard portfolio; starts disabled.
	 */
	private CustomAbstractAction createPortfAction() {
		OpenPortfolioFrameAction openPtfAction =
				(OpenPortfolioFrameAction) OpenFrameActionCreatorRepository.getOpenFrameAction(
						AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
		OpenPortfolioFrameAction.initForStandardPortfolio(openPtfAction, moAccess);
		openPtfAction.setEnabled(false);
		return openPtfAction;
	}

	/**
	 * Opens the benchmark found in the shared map for the selected definition. The listener
	 * enables it only when a definition is selected and the map holds a benchmark id for its child
	 * and begin date; it starts disabled until then.
	 */
	private CustomAbstractAction createBenchmarkAction() {
		final MoOpenFrameAction action =
				OpenBenchmarkFrameAction.getOpenFrameProvider().createOpenFrameAction(new BenchmarkEntityProvider(selectionHandler, benchIdByPtfIdAndBeginDate, moSet),
						selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
		action.putValue(Action.NAME, ATRResource.getStringWithEllipse("view.benchmark"));
		selectionHandler.addListener(AggregatedPortfolioBmkDefinitionType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				if (mo == null) {
					action.setEnabled(false);
					return;
				}
				Integer benchId =
						benchIdByPtfIdAndBeginDate.get(new KeyPair<>(mo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID), mo
								.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE)));
				if (benchId == null) {
					action.setEnabled(false);
					return;
				}
				action.setEnabled(true);
			}
		});
		action.setEnabled(false);
		return action;
	}

	/**
	 * The label shows the weight sum of the selected period; after a weight edit it shows the sum
	 * for the edited definition's begin date. Clearing the period selection resets it to the bare
	 * caption in black.
	 */
	private JLabel createWeightSumLabel() {
		JLabel weightSumLabel = new JLabel(ATRResource.getString("weightSum"));
		weightSumLabel.setName("weightSum");
		selectionHandler.addListener(PortfolioCompoDateType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfCompoDateMo) {
				if (portfCompoDateMo != null) {
					MoList porfBmkDefMos =
							moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE,
									new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, portfCompoDateMo
											.get(PortfolioCompoDateType.BEGIN_DATE)));
					setWeightToLabel(porfBmkDefMos, weightSumLabel);
				} else {
					weightSumLabel.setText(ATRResource.getString("weightSum"));
					weightSumLabel.setForeground(Color.BLACK);
				}
			}
		});
		moSet.addUpdateChangeListener(AggregatedPortfolioBmkDefinitionType.INSTANCE, (portfBmkDefMo, field, value) -> {
			MoList porfBmkDefMos = moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE,
					new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, portfBmkDefMo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE)));
			setWeightToLabel(porfBmkDefMos, weightSumLabel);
		});
		return weightSumLabel;
	}

	/**
	 * Formats the sum with the weight field's own stringifier and turns the label red when
	 * definitions exist and the sum is not 1, compared with DoubleUtils.equals; an empty group
	 * stays black.
	 */
	private void setWeightToLabel(MoList portfBmkDefMos, JLabel weightSumLabel) {
		double weight = portfBmkDefMos.sumValues(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT);
		DoubleStringifier doubleStringifier = new DoubleStringifier(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT);
		weightSumLabel.setText(ATRResource.getString("weightSum") + " : " + doubleStringifier.toString(weight));
		if (!DoubleUtils.equals(weight, 1D) && portfBmkDefMos.isNotEmpty()) {
			weightSumLabel.setForeground(Color.RED);
		} else {
			weightSumLabel.setForeground(Color.BLACK);
		}
	}

	/**
	 * Builds the rebalancing settings box bound to the selected setting. Its titled border embeds
	 * a check box for the rebalancing flag that enables or disables everything inside. The
	 * frequency editor rejects a null choice, accepts a frequency for which
	 * TFrequencyUtils.isFrequencySet is false, and otherwise lets the setting type's rebalancing
	 * frequency visitor decide. The date editor is enabled only while both rebalancing and its
	 * use-date box are on.
	 */
	private JPanel createCompoCharacPanel() {
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		JMoCheckBox useDateCheckBox = factory.getJMoCheckBox(AggregatedPortfolioSettingType.REBALANCING_DATE_USED);
		useDateCheckBox.setText(descriptionHandler.getName(AggregatedPortfolioSettingType.REBALANCING_DATE));
		JComponent rebalDateComponent = factory.getEditor(AggregatedPortfolioSettingType.REBALANCING_DATE);
		JLabel rebalancingFreqLabel = factory.getLabel(AggregatedPortfolioSettingType.REBALANCING_FREQUENCY);
		rebalancingFreqLabel.setEnabled(false);
		JComponent frequencyEditor = factory.getEditor(AggregatedPortfolioSettingType.REBALANCING_FREQUENCY, false, (mo) -> {
			if (mo == null) {
				return false;
			}
			Integer frequencyId = mo.get(TFrequencyType.ID);
			if (!TFrequencyUtils.isFrequencySet(frequencyId)) {
				return true;
			} else {
				AggregatedPortfolioSettingType.RebalancingFrequencyVisitor rebalancingFrequencyVisitor = new AggregatedPortfolioSettingType.RebalancingFrequencyVisitor();
				TFrequencyType.visit(frequencyId, rebalancingFrequencyVisitor);
				return rebalancingFrequencyVisitor.isAccepted();
			}
		});
		final JPanel compoCharacPanel = GUIGridPanelBuilder.init().add(rebalancingFreqLabel).add(frequencyEditor).newRow().add(useDateCheckBox)
				.add(rebalDateComponent).getFilledPanel();
		final JCheckBox panelCheckBox = factory.getJCheckBox(descriptionHandler.getName(AggregatedPortfolioSettingType.BMK_REBALANCING));
		// The border check box and the date editor start disabled; the setting selection listener
		// enables them once a setting is selected.
		panelCheckBox.setEnabled(false);
		rebalDateComponent.setEnabled(false);
		listenSettingSelection(compoCharacPanel, panelCheckBox, rebalDateComponent);
		listenActionOnCheckBox(panelCheckBox, compoCharacPanel, useDateCheckBox, rebalDateComponent);
		listenActionOnUseDateCheckBox(useDateCheckBox, rebalDateComponent);
		compoCharacPanel.setName("compoCharacPanel");
		compoCharacPanel.setBorder(new ComponentTitledBorder(panelCheckBox, compoCharacPanel, BorderFactory.createTitledBorder("")));
		return GUIGridPanelBuilder.init().add(compoCharacPanel, new Insets(5, 2, 5, 2)).getFilledPanel();
	}

	/**
	 * Keeps the rebalancing date editor enabled only while the use-date box is checked.
	 */
	private void listenActionOnUseDateCheckBox(JMoCheckBox useDateCheckBox, final JComponent rebalDateComponent) {
		useDateCheckBox.addItemListener(e -> {
			if (ItemEvent.DESELECTED == e.getStateChange()) {
				rebalDateComponent.setEnabled(false);
			} else {
				rebalDateComponent.setEnabled(true);
			}
		});
	}

	/**
	 * Writes the border check box state into the selected setting's rebalancing flag and enables
	 * or disables the box's contents. On enabling, the date editor follows the use-date box rather
	 * than staying enabled. With no setting selected, the contents are disabled and nothing is
	 * written.
	 */
	private void listenActionOnCheckBox(final JCheckBox panelCheckBox, final JPanel compoCharacPanel, final JMoCheckBox useDateCheckBox,
			final JComponent rebalDateComponent) {
		panelCheckBox.addItemListener(e -> {
			ManagedObject portfSettingMo = selectionHandler.getLastSelectedMo(AggregatedPortfolioSettingType.INSTANCE);
			if (portfSettingMo == null) {
				JComponentUtils.enableAllComponents(false, compoCharacPanel);
				return;
			}
			boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
			if (isSelected) {
				moSet.update(portfSettingMo.getKey(), AggregatedPortfolioSettingType.BMK_REBALANCING, true);
				JComponentUtils.enableAllComponents(true, compoCharacPanel);
				rebalDateComponent.setEnabled(useDateCheckBox.isSelected());
			} else {
				moSet.update(portfSettingMo.getKey(), AggregatedPortfolioSettingType.BMK_REBALANCING, false);
				JComponentUtils.enableAllComponents(false, compoCharacPanel);
			}
		});
	}

	/**
	 * Copies the selected setting into the border check box and the enabled state of the box's
	 * contents; a null rebalancing flag counts as off. setSelected fires the item listener when
	 * the state changes, which writes the same flag value back to the setting.
	 */
	private void listenSettingSelection(final JPanel compoCharacPanel, final JCheckBox panelCheckBox, final JComponent rebalDateComponent) {
		selectionHandler.addListener(AggregatedPortfolioSettingType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				if (mo == null) {
					panelCheckBox.setEnabled(false);
					panelCheckBox.setSelected(false);
					JComponentUtils.enableAllComponents(false, compoCharacPanel);
					compoCharacPanel.updateUI();
					return;
				}
				panelCheckBox.setEnabled(true);
				Boolean bmkRebalancing = mo.get(AggregatedPortfolioSettingType.BMK_REBALANCING);
				panelCheckBox.setSelected(Boolean.TRUE.equals(bmkRebalancing));
				JComponentUtils.enableAllComponents(Boolean.TRUE.equals(bmkRebalancing), compoCharacPanel);
				if (Boolean.TRUE.equals(bmkRebalancing)) {
					rebalDateComponent.setEnabled(Boolean.TRUE.equals(mo.get(AggregatedPortfolioSettingType.REBALANCING_DATE_USED)));
				}
				compoCharacPanel.updateUI();
			}

		});
	}

	/**
	 * Lists period rows with both date columns coloured by PortfCompoDateRenderer, and sorting by
	 * begin date. The colour depends on the weight sum at that date, so the table is refreshed
	 * after every weight definition update.
	 */
	private JScrollPane createCompoDateTable() {
		final JMoTable compoMoTable = JMoTableBuilder.init(PortfolioCompoDateType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addColorColumn(PortfolioCompoDateType.BEGIN_DATE, new PortfCompoDateRenderer(moSet))
				.setCurrentColumnComparableProvider(new PortfolioCompoDateComparableProvider())
				.addColorColumn(PortfolioCompoDateType.END_DATE, new PortfCompoDateRenderer(moSet))
				.getTable();
		createPopupMenu(compoMoTable);
		moSet.addUpdateChangeListener(AggregatedPortfolioBmkDefinitionType.INSTANCE, (mo, field, value) -> compoMoTable.refresh());
		compoMoTable.setName("compoDateTable");
		return new JScrollPane(compoMoTable);
	}

	private void createPopupMenu(JMoTable compoMoTable) {
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(compoMoTable);
		// The popup's add action gets the table itself, while the toolbar's add action gets the
		// panel.
		popupMenu.addAction(new AddVersionAction(moSet, selectionHandler, compoMoTable, rightReadOnly));
		popupMenu.addAction(new DeleteVersionAction(moSet, selectionHandler));
		compoMoTable.setPopupMenu(popupMenu);
	}

	/**
	 * Chooses the child's benchmark valid at the given date, or today when the date is null.
	 * History rows are sorted by end date, and the value of the first row ending after that date
	 * is returned. For rows ending in January and June and a March date, the January row is passed
	 * over and the June row's value is returned. If no row ends after the date, it falls back to
	 * the child portfolio's current benchmark id, or null when the portfolio is not in moSet.
	 */
	private Integer getValidBenchId(final Date date, final Integer ptfId) {
		List<ManagedObject> histoCharacMos = getHistoCharacMos(ptfId);
		Collections.sort(histoCharacMos, new MoFieldComparator(GipsHistoricCharacType.END_DATE));
		Date modDate = date;
		if (modDate == null) {
			modDate = new Date();
		}
		Date beginDate = null;
		for (ManagedObject histoCharacMo : histoCharacMos) {
			Date endDate = histoCharacMo.get(GipsHistoricCharacType.END_DATE);
			if (DateUtils.isAfterOrEquals(modDate, endDate)) {
				beginDate = endDate;
			} else {
				if (beginDate != null) {
					if (DateUtils.isBefore(modDate, beginDate)) {
						beginDate = endDate;
					} else {
						return histoCharacMo.get(GipsHistoricCharacType.INT_VALUE);
					}
				} else {
					return histoCharacMo.get(GipsHistoricCharacType.INT_VALUE);
				}
			}
		}
		ManagedObject childPortfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
		if (childPortfMo == null) {
			return null;
		}
		return childPortfMo.get(PortfolioType.BENCH_ID);
	}

	/**
	 * Returns the benchmark characteristic history rows in moSet for the given portfolio id.
	 */
	private List<ManagedObject> getHistoCharacMos(final Integer ptfId) {
		return moSet.getAll(
				GipsHistoricCharacType.INSTANCE,
				new AndFilter(new MoFilter[] { new MoFieldFilter(GipsHistoricCharacType.ENTITY_ID, ptfId),
						new MoFieldFilter(GipsHistoricCharacType.CHARAC_ID, TGipsHistoricCharacTypeType.MO_PTF_BENCHMARK.getId()) }));
	}

	/**
	 * Fills the field panel once; view() only changes its border title later.
	 */
	private JComponent createCompoDatePanel() {
		compoDatePanel.add(createToolbar(), BorderLayout.NORTH);
		compoDatePanel.add(createCompoDateTable(), BorderLayout.CENTER);
		compoDatePanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("bmkWeight.def")));
		return compoDatePanel;
	}

	private JToolBar createToolbar() {
		JToolBar toolBar = new JToolBar();
		toolBar.add(new AddVersionAction(moSet, selectionHandler, this, rightReadOnly)).setName("addBtn");
		toolBar.add(new DeleteVersionAction(moSet, selectionHandler)).setName("deleteBtn");
		return toolBar;
	}

	/**
	 * Selects a portfolio from outside the panel. Null or non-aggregated portfolios are ignored;
	 * otherwise the combo is set and the data loaded, including the save prompt.
	 */
	public void setSelectedPtfMo(ManagedObject ptfMo) {
		if (ptfMo == null) {
			return;
		}
		ManagedObject portfMo = portfAggregatedMoSet.findMo(ptfMo.getKey());
		if (portfMo == null) {
			return;
		}
		portfCombo.setSelectedItem(portfMo);
		view(portfMo);
	}

	/**
	 * Type for the period rows generated in view(): one row per master portfolio and begin date,
	 * which together form the key, with an optional end date.
	 */
	static class PortfolioCompoDateType {

		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioCompoDate").setTableName("PORTFOLIO_COMPO_DATE");
		public static final ObjectType INSTANCE = builder.getObjectType();
		public static final LinkField MASTER_PORTF_ID = FieldFactory.init(builder, "masterPortfId", "MASTER_PORTF_ID").asLink(PortfolioType.INSTANCE);
		public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
		public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

		static {
			builder.addKey(MASTER_PORTF_ID);
			builder.addKey(BEGIN_DATE);
			builder.createIndexFromPk();
		}

	}

	/**
	 * Sorts period rows by begin date using DateUtils.compare.
	 */
	private static class PortfolioCompoDateComparableProvider implements MoComparableProvider {
		@Override
		public Comparable get(final ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler handler) {
			return new MoComparable(mo, new Comparator<ManagedObject>() {
				@Override
				public int compare(final ManagedObject o1, final ManagedObject o2) {
					return DateUtils.compare(o1.get(PortfolioCompoDateType.BEGIN_DATE), o2.get(PortfolioCompoDateType.BEGIN_DATE));
				}
			});
		}
	}

	/**
	 * Renders the benchmark column by looking up the shared map with the definition's child
	 * portfolio id and begin date. It returns an empty string when no id is mapped or the
	 * benchmark is not in the set, and otherwise uses the benchmark type's standard stringifier.
	 */
	private static class ChildBenchmarkMoStringifier implements MoStringifier {

		private final MoStringifier benchStringifier;
		private final Map<KeyPair<Integer, Date>, Integer> benchIdByPtfIdAndBeginDate;

		private ChildBenchmarkMoStringifier(MoDescriptionHandler descriptionHandler, Map<KeyPair<Integer, Date>, Integer> benchIdByPtfIdAndBeginDate) {
			this.benchIdByPtfIdAndBeginDate = benchIdByPtfIdAndBeginDate;
			this.benchStringifier = descriptionHandler.getStringifier(BenchmarkType.INSTANCE);
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			Integer childPortfId = mo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID);
			Date beginDate = mo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE);
			KeyPair<Integer, Date> keyPair = new KeyPair<>(childPortfId, beginDate);
			Integer benchId = benchIdByPtfIdAndBeginDate.get(keyPair);
			if (benchId == null) {
				return "";
			}
			ManagedObject benchMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
			if (benchMo == null) {
				return "";
			}
			return benchStringifier.toString(benchMo, moSet);
		}

	}

	/**
	 * Supplies the benchmark to open for the selected definition through the same map lookup, or
	 * null when nothing is selected, no id is mapped or the benchmark is not loaded.
	 */
	private static class BenchmarkEntityProvider implements EntityProvider {

		private final MoSelectionHandler selectionHandler;
		private final Map<KeyPair<Integer, Date>, Integer> benchIdByPtfIdAndBeginDate;
		private final MoSet moSet;

		private BenchmarkEntityProvider(MoSelectionHandler selectionHandler, Map<KeyPair<Integer, Date>, Integer> benchIdByPtfIdAndBeginDate, MoSet moSet) {
			this.selectionHandler = selectionHandler;
			this.benchIdByPtfIdAndBeginDate = benchIdByPtfIdAndBeginDate;
			this.moSet = moSet;
		}

		@Override
		public ManagedObject getEntityMo() {
			ManagedObject bmkDefMo = selectionHandler.getLastSelectedMo(AggregatedPortfolioBmkDefinitionType.INSTANCE);
			if (bmkDefMo == null) {
				return null;
			}
			Integer benchId =
					benchIdByPtfIdAndBeginDate.get(new KeyPair<>(bmkDefMo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID), bmkDefMo
							.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE)));
			if (benchId == null) {
				return null;
			}
			return moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
		}

		public ObjectType getObjectType() {
			return null;
		}

	}

	/**
	 * Styles a period row in bold red when its definitions' weights do not sum to 1. A row without
	 * definitions keeps the default style. Every result is wrapped so that rows without a
	 * composition at that date also get the special background.
	 */
	private static class PortfCompoDateRenderer implements RendererParameters {

		private final MoSet moSet;

		private PortfCompoDateRenderer(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public Style getStyle(ManagedObject mo) {
			if (mo == null) {
				return Style.NULL;
			} else {
				MoList ptfBmkDefMos =
						moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE,
								new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, mo.get(PortfolioCompoDateType.BEGIN_DATE)));
				boolean hasCompo = PtfCompoAndPtfBmkDefUtils.hasAPortfolioCompoAtThisDate(mo, moSet);
				if (ptfBmkDefMos.isEmpty()) {
					return new HasCompoStyleDecorator(hasCompo, Style.NULL);
				}
				// The weight sum is compared with DoubleUtils.equals rather than ==, as elsewhere
				// in the panel.
				double weight = ptfBmkDefMos.sumValues(AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT);
				if (!DoubleUtils.equals(weight, 1D)) {
					return new HasCompoStyleDecorator(hasCompo, new Style() {
						@Override
						public Color getForegroundColor(boolean selected) {
							return Color.RED;
						}

						@Override
						public Color getBackgroundColor() {
							return null;
						}

						@Override
						public int getFontStyle() {
							return Font.BOLD;
						}

						@Override
						public boolean isFullyFilled() {
							return true;
						}

						@Override
						public Color getSelectedBackgroundColor() {
							return null;
						}

						@Override
						public Border getCellSelectionBorder() {
							return null;
						}

					});
				}
				return new HasCompoStyleDecorator(hasCompo, Style.NULL);
			}
		}

		/**
		 * Passes every style property to the wrapped style except the normal and selected
		 * backgrounds, which it replaces with HAS_COMPO_COLOR and its darker shade when hasCompo
		 * is false.
		 */
		private static class HasCompoStyleDecorator implements Style {

			private final boolean hasCompo;
			private final Style style;

			private HasCompoStyleDecorator(boolean hasCompo, Style style) {
				this.hasCompo = hasCompo;
				this.style = style;
			}

			@Override
			public Color getForegroundColor(boolean selected) {
				return style.getForegroundColor(selected);
			}

			@Override
			public Color getBackgroundColor() {
				if (!hasCompo) {
					return BmkStrategicWeightsPanel.HAS_COMPO_COLOR;
				}
				return style.getBackgroundColor();
			}

			@Override
			public int getFontStyle() {
				return style.getFontStyle();
			}

			@Override
			public Color getSelectedBackgroundColor() {
				if (!hasCompo) {
					return BmkStrategicWeightsPanel.HAS_COMPO_COLOR.darker();
				}
				return style.getSelectedBackgroundColor();
			}

			@Override
			public Border getCellSelectionBorder() {
				return style.getCellSelectionBorder();
			}

			@Override
			public boolean isFullyFilled() {
				return style.isFullyFilled();
			}

		}

	}

	/**
	 * Inner, not static, class so it can read the panel's change set. It shows a warning icon, and
	 * a matching text for the stringified cell, when the definition's child and begin date are
	 * flagged as having a benchmark change inside the period. Otherwise it returns no icon and an
	 * empty string.
	 */
	private class BmkChangesIconConverter implements IconConverter {

		public ImageIcon toIcon(ManagedObject mo) {
			if (mo != null) {
				Integer childPortfId = mo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID);
				Date beginDate = mo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE);
				if (ptfIdAndBeginDateWithReleaseChanges.contains(new KeyPair<>(childPortfId, beginDate))) {
					return IconsResource.getImageIcon("warning.icon");
				}
			}
			return null;
		}

		public MoStringifier getStringifier() {
			return new MoStringifier() {
				@Override
				public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
					if (mo != null) {
						Integer childPortfId = mo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID);
						Date beginDate = mo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE);
						if (ptfIdAndBeginDateWithReleaseChanges.contains(new KeyPair<>(childPortfId, beginDate))) {
							return ATRResource.getString("stratWeight.bmkReleaseModification");
						}
					}
					return "";
				}
			};
		}
	}
}
