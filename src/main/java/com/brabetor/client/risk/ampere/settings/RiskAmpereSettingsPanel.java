/*
 * Shows a Swing panel for editing, per portfolio and configuration, which composite index each
 * held fund instrument refers to over each benchmark period. The user picks a portfolio and a
 * configuration, then View loads benchmark definitions and stored settings and builds
 * benchmark-period rows. Picking a period filters the definition table and the settings table by
 * its begin date, and adds candidate settings for held instruments that have none. All tables,
 * filters and actions share one MoSet and one MoSelectionHandler, and listeners on that handler
 * drive every update. Commit runs the setting check and blocks on errors before saving.
 */
package com.brabetor.client.risk.ampere.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.riskampere.SettingCheck;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.index.ViewIndexAction;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.risk.ampere.launcher.RiskAmpereCalculationOptionInfoDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoComparable;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.framebuttons.NavigationFrameButtonHelper;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.RiskFundInFundReferenceSettingType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class RiskAmpereSettingsPanel extends AbstractJMoPanel {
	/**
	 * Source of queries, cached typologies, new ids and the final save of moSet.
	 */
	private final MoAccess moAccess;
	/**
	 * Only passed to readOnlyEditorFactory, which builds the view-benchmark button.
	 */
	private final boolean isRightReadOnly;
	/**
	 * Single in-memory store read by every table, filter, action and the status handler. loadData
	 * fills it once, and later calls to reset replace only the object types they name.
	 */
	private MoSet moSet;

	private final MoSelectionHandler selectionHandler;
	private JMoEditorFactory readOnlyEditorFactory;
	private final MoDescriptionHandler descriptionHandler;
	private JMoComboBox configCombo;
	private JMoTable bmkDefTable;
	private JButton benchmarkButton;
	private JPanel bmkDefPanel;
	/**
	 * Copies of the current selections kept by the listeners in addListeners, so filters, titles
	 * and actions can read them without asking the selection handler.
	 */
	private ManagedObject selectedPortfMo;
	private ManagedObject selectedTPortfConfigMo;
	private ManagedObject selectedBenchmarkMo;
	private ManagedObject selectedBmkSettingMo;
	private JMoTable benchSettingsTable;
	private JMoTable settingsTable;
	private ModifyAllIndicesAction assignIndexAction;
	private final MoSetStatusHandler statusProvider;
	/**
	 * Keys of settings reported by the last checkSettings run; the settings renderer paints these
	 * rows red and bold.
	 */
	private List<Key> invalidSettingKeys;
	private JMoButton viewInfoBtn;
	private CustomAbstractAction openInstrumentAction;
	private ViewIndexAction viewIndexFromSettingAction;
	private JMoEditorFactory editorFactory;

	/**
	 * Order matters: moSet must exist before the layout builds its tables, the status handler
	 * needs moSet, and the listeners come last because they touch components created by
	 * createLayout.
	 */
	public RiskAmpereSettingsPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		moAccess.useFiltering(PortfolioType.INSTANCE);
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();
		loadData();
		createLayout();
		// Checks only reference-setting objects of moSet, using SettingCheck; checkSettings and
		// commit read its report messages.
		statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{RiskFundInFundReferenceSettingType.INSTANCE}, descriptionHandler);
		statusProvider.addCheck(new SettingCheck());
		addListeners();
	}

	/**
	 * Registers one listener per selected type; together they keep the selected* fields, button
	 * states and dependent tables in step with the user's choices.
	 */
	private void addListeners() {
		selectionHandler.addListener(TPortfConfigType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject tConfigMo)
			{
				// A new configuration reloads its calculation option values so the info dialog has
				// them.
				selectedTPortfConfigMo = tConfigMo;
				loadCalcOptionValueMos(tConfigMo);
			}
		});

		selectionHandler.addListener(BmkSettingType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject bmkSettingMo)
			{
				selectedBmkSettingMo = bmkSettingMo;
				// Refreshed before the null check because the definition filter reads the last
				// selected period, so deselecting a period must empty that table too.
				bmkDefTable.refresh();
				if (bmkSettingMo == null) {
					reset();
					return;
				}
				// The period's benchmark is looked up in moSet so the definition panel title and
				// the view-benchmark button can use it.
				Integer benchId = bmkSettingMo.get(BmkSettingType.BENCH_ID);
				selectedBenchmarkMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchId));
				// Candidate settings are created before settingsTable.refresh so new rows for this
				// begin date appear at once.
				loadOrCreateRiskSettingMos();
				refreshBenchDefinitionPanelTitle();
				setEnableViewBenchmarkButton(benchId);
				settingsTable.refresh();
			}
		});

		selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfMo)
			{
				selectedPortfMo = portfMo;
				// Without a portfolio no configuration applies, so the combo selection is cleared.
				// With one, the info button needs a configuration as well. The final combo refresh
				// re-runs the config filter, which depends on selectedPortfMo.
				if (portfMo == null) {
					configCombo.clearSelection();
					viewInfoBtn.setEnabled(false);
				} else {
					if (selectedTPortfConfigMo != null) {
						viewInfoBtn.setEnabled(true);
					}
				}

				configCombo.refresh();
			}
		});

		// Handles single and multiple selection of settings. A single setting enables
		// open-instrument when it has an instrument and view-index when it has an index. Bulk
		// index assignment is only offered for more than one row.
		selectionHandler.addListener(RiskFundInFundReferenceSettingType.INSTANCE, new MoSelectionListener() {
			public void moSelected(ManagedObject settingMo)
			{
				assignIndexAction.setEnabled(false);
				if (settingMo == null) {
					openInstrumentAction.setEnabled(false);
					viewIndexFromSettingAction.setEnabled(false);
					return;
				}
				Integer instrId = settingMo.get(RiskFundInFundReferenceSettingType.INSTR_ID);
				openInstrumentAction.setEnabled(instrId != null);
				viewIndexFromSettingAction.setEnabled(settingMo.get(RiskFundInFundReferenceSettingType.INDEX_ID) != null);
			}

			public void mosSelected(ManagedObject[] mos)
			{
				// Several rows: bulk assign for two or more. Open-instrument and view-index need
				// exactly one row, and view-index also needs that row's index.
				assignIndexAction.setEnabled(mos.length > 1);
				openInstrumentAction.setEnabled(mos.length == 1);
				viewIndexFromSettingAction.setEnabled(mos.length == 1 && mos[0].get(RiskFundInFundReferenceSettingType.INDEX_ID) != null);
			}
		});

		// Picking an index, for example in the index cell editor, can change which settings the
		// check reports, so checks and the settings table are refreshed.
		selectionHandler.addListener(CompositeIndexType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject indexMo) {
				refresh();
			}
		});
	}

	/**
	 * Runs only when the selected period's benchmark has matching definitions. Stored settings are
	 * matched on begin date alone, because after view the settings in moSet belong to the current
	 * portfolio and configuration.
	 */
	private void loadOrCreateRiskSettingMos() {
		MoList benchDefMos = moSet.getAll(BenchmarkDefinitionType.INSTANCE, createBenchDefinitionFilter());

		if (!benchDefMos.isEmpty()) {
			ManagedObject lastSelectedBmkSettingMo = selectionHandler.getLastSelectedMo(BmkSettingType.INSTANCE);
			Date beginDate = lastSelectedBmkSettingMo.get(BmkSettingType.BEGIN_DATE);
			Date endDate = lastSelectedBmkSettingMo.get(BmkSettingType.END_DATE);

			MoList existingRiskSettingMos = moSet.getAll(RiskFundInFundReferenceSettingType.INSTANCE, new MoFieldFilter(RiskFundInFundReferenceSettingType.BEGIN_DATE, beginDate));

			// take into account only mutual funds
			Set<ManagedObject> holdingMos = loadHoldingForMutualFund(beginDate, endDate);

			// Adds a new setting for each held instrument that has none at this begin date.
			createCandidateRiskSettingMos(existingRiskSettingMos, holdingMos, beginDate);

			// Holding instrument ids are looked up among the instruments loaded in loadData. When
			// none are found, the user is warned.
			MoList currentMutualFundMos = moSet.getAll(InstrumentType.INSTANCE, new InMoFilter(InstrumentType.ID, MoUtils.getValues(holdingMos, ATTRHoldingType.INSTR_ID)));
			if (currentMutualFundMos.isEmpty()) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("risk.ampere.settings.no.mutual.fund"), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
			}
		}
	}

	/**
	 * Replaces only the CalcOptionValue objects in moSet with those tied, through the link's
	 * CALC_SETTING_ID, to the selected portfolio and the given configuration. Does nothing without
	 * a portfolio.
	 */
	private void loadCalcOptionValueMos(ManagedObject tPortfConfigMo)
	{
		ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		if (portfMo == null) {
			return;
		}

		List<ManagedObject> calcOptionValueMos = moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID), Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfMo.get(PortfolioType.ID)), Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigMo.get(TPortfConfigType.ID)))).selectAll().execute();
		moSet.reset(new ObjectType[]{CalcOptionValueType.INSTANCE}, calcOptionValueMos);
	}

	private void refreshBenchDefinitionPanelTitle()
	{
		// The title comes from getTitle, which is empty when no benchmark is selected.
		bmkDefPanel.setBorder(BorderFactory.createTitledBorder(getTitle()));
	}

	private void setEnableViewBenchmarkButton(Integer benchId)
	{
		// Disabled for no benchmark and for the ALL_BENCHMARKS_ID entry, which has no single
		// benchmark to open.
		if (benchId == null || BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
			benchmarkButton.setEnabled(false);
		} else {
			benchmarkButton.setEnabled(true);
		}
	}

	/**
	 * Called when no period is selected: clears the definition and setting selections and the
	 * cached benchmark, so the panel title becomes empty.
	 */
	private void reset() {
		benchmarkButton.setEnabled(false);
		selectionHandler.clearSelection(BenchmarkDefinitionType.INSTANCE);
		selectionHandler.clearSelection(RiskFundInFundReferenceSettingType.INSTANCE);
		selectedBenchmarkMo = null;
		selectedBmkSettingMo = null;
		refreshBenchDefinitionPanelTitle();
	}

	/**
	 * Each new setting gets a fresh id from moAccess and takes the selected portfolio,
	 * configuration and begin date plus the holding's instrument. Its index is left for the user
	 * to pick. Adding each id to instrIds stops duplicates when several holdings share an
	 * instrument. Example: stored instruments [5] and holdings for 5, 7, 7 give one new setting,
	 * for 7.
	 */
	private void createCandidateRiskSettingMos(MoList riskSettingMosFromDb, Set<ManagedObject> holdingMos, Date beginDate) {
		List<Integer> instrIds = MoUtils.getValues(riskSettingMosFromDb, RiskFundInFundReferenceSettingType.INSTR_ID);

		for (ManagedObject holdingMo : holdingMos) {
			Integer instrId = holdingMo.get(ATTRHoldingType.INSTR_ID);
			if (instrIds.contains(instrId)) {
				continue;
			}

			Key key = KeyBuilder.createSingle(RiskFundInFundReferenceSettingType.INSTANCE, moAccess.getNextId(RiskFundInFundReferenceSettingType.INSTANCE));
			moSet.create(key);
			moSet.update(key, RiskFundInFundReferenceSettingType.PORTF_ID, selectedPortfMo.get(PortfolioType.ID));
			moSet.update(key, RiskFundInFundReferenceSettingType.PORTF_CONFIG_ID, selectedTPortfConfigMo.get(TPortfConfigType.ID));
			moSet.update(key, RiskFundInFundReferenceSettingType.BEGIN_DATE, beginDate);

			moSet.update(key, RiskFundInFundReferenceSettingType.INSTR_ID, instrId);
			moSet.update(key, RiskFundInFundReferenceSettingType.INSTR_ID, instrId);
			instrIds.add(instrId);
		}
	}

	// load holdings not only on beginDate but also between beginDate and endDate
	private Set<ManagedObject> loadHoldingForMutualFund(Date beginDate, Date endDate)
	{
		// Joins holding to instrument and instrument type, keeping only system instrument type ids
		// 15 or 22. The instrument query in loadData uses the same condition.
		Constraint instrTypeConstraint = Constraints.and(Constraints.equal(ATTRHoldingType.INSTR_ID, InstrumentType.ID), Constraints.equal(InstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.ID), Constraints.or(Constraints.equal(TInstrumentTypeType.SYS_INSTR_TYPE_ID, Integer.valueOf(15)), Constraints.equal(TInstrumentTypeType.SYS_INSTR_TYPE_ID, Integer.valueOf(22))));

		// Stays as no upper bound when the period has no end date.
		Constraint endDateConstraint = Constraint.NULL_CONSTRAINT;
		Integer selectedPortfId = selectedPortfMo.get(PortfolioType.ID);

		if (endDate != null) {
			endDateConstraint = Constraints.lesserThan(ATTRHoldingType.DATE, endDate);
		}
		// For an aggregated portfolio, holdings come from its child portfolios. Each holding date
		// must fall inside the composition's begin and end, and an open end is allowed. Only
		// instrument ids are selected, since only they are used.
		if (TPortfolioTypeType.isAggregated(selectedPortfMo)) {
			return new HashSet<ManagedObject>(moAccess.startQuery(ATTRHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, PortfolioCompositionType.CHILD_PTF_ID), Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, selectedPortfId), Constraints.greaterThan(ATTRHoldingType.DATE, PortfolioCompositionType.BEGIN_DATE), Constraints.or(Constraints.isNull(PortfolioCompositionType.END_DATE), Constraints.lesserThan(ATTRHoldingType.DATE, PortfolioCompositionType.END_DATE)), Constraints.greaterThan(ATTRHoldingType.DATE, beginDate), endDateConstraint, instrTypeConstraint)).select(ATTRHoldingType.INSTR_ID).execute());
		} else {
			return new HashSet<ManagedObject>(moAccess.startQuery(ATTRHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, selectedPortfId), Constraints.greaterThan(ATTRHoldingType.DATE, beginDate), endDateConstraint, instrTypeConstraint)).select(ATTRHoldingType.INSTR_ID).execute());
		}
	}

	@Override
	protected void loadData() {
		Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_RISK_RECONCILIATION, Boolean.TRUE);
		moSet = MoSetBuilder.init()
			.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
			.addAll(moAccess.runQueries(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, flagConstraint).selectAll(),
				moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).select(BenchmarkType.BENCH_NAME),
				moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint()).select(PortfolioType.NAME).select(PortfolioType.CODE),
				moAccess.startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME),
				moAccess.startQuery(InstrumentType.INSTANCE, Constraints.and(
						Constraints.equal(InstrumentType.INSTR_TYPE_ID, TInstrumentTypeType.ID),
						Constraints.or(Constraints.equal(TInstrumentTypeType.SYS_INSTR_TYPE_ID, Integer.valueOf(15)),
						Constraints.equal(TInstrumentTypeType.SYS_INSTR_TYPE_ID, Integer.valueOf(22)))
						)).select(InstrumentType.NAME)))
			.getMoSet();
	}

	/**
	 * Two editor factories: readOnlyEditorFactory follows isRightReadOnly, while editorFactory is
	 * always editable and builds the portfolio and configuration selectors. The centre splits
	 * benchmark periods and definitions on the left from reference settings on the right.
	 */
	protected void createLayout() {
		setLayout(new BorderLayout());
		readOnlyEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		add(createSelectionPanel(), BorderLayout.NORTH);
		add(GUISplitPanelBuilder.initHorizontal().setLeft(createBenchSettingsPanel()).setDividerLocation(400).setRight(createSettingsPanel()).getSplitPane(), BorderLayout.CENTER);
	}

	private JPanel createSelectionPanel()
	{
		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		configCombo = createConfigCombo();
		JMoFrameButton viewConfigBtn = createConfigurationButton();
		viewConfigBtn.setName("viewConfigBtn");
		final JPanel selectionPanel = GUIGridPanelBuilder.init()
			.add(new JLabel(descriptionHandler.getName(PortfolioType.INSTANCE)))
			.add(portfolioPanel, new Insets(0, 5, 0, 5))
			.add(new JLabel(ATRResource.getString("configuration")))
			.add(configCombo, new Insets(0, 5, 0, 5))
			.add(createInfoConfigButton(), new Insets(5, 5, 5, 5))
			.add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
			.getFilledPanel();

		// viewInfoBtn is assigned inside createInfoConfigButton, which runs during the builder
		// chain above, so it is set by this point.
		viewInfoBtn.setPreferredSize(new Dimension(22, 22));

		selectionPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection")));

		return selectionPanel;
	}

	private JMoFrameButton createConfigurationButton()
	{
		return new JMoFrameButton(new PortfolioConfigurationsAction(moAccess, this, true), PortfolioType.INSTANCE, selectionHandler);
	}

	private JButton createInfoConfigButton()
	{
		// Opens the option info dialog for the chosen configuration; it does nothing unless both a
		// configuration and a portfolio are selected.
		MoFunctor moFunctor = new MoFunctor() {
			@Override
			public void accept(ManagedObject tPortfConfigMo) {
				if (tPortfConfigMo == null) return;
				if (selectedPortfMo == null) return;

				List<ManagedObject> calcOptionValueMos = getCalcOptionValueMos(tPortfConfigMo);

				RiskAmpereCalculationOptionInfoDialog optionInfoDialog = new RiskAmpereCalculationOptionInfoDialog(calcOptionValueMos, selectionHandler, moAccess);
				optionInfoDialog.show(SwingUtilities.getRoot(RiskAmpereSettingsPanel.this));
			}
		};

		viewInfoBtn = new JMoButton("", IconsResource.getImageIcon("help.icon"), new ObjectType[]{TPortfConfigType.INSTANCE}, selectionHandler, moFunctor, new JMoButton.Functor() {
			@Override
			public boolean shouldEnabled(ManagedObject tPortfConfigMo)
			{
				// The button is only enabled when both a configuration and a portfolio are
				// selected.
				return tPortfConfigMo != null && selectedPortfMo != null;
			}
		});
		viewInfoBtn.setEnabled(false);
		viewInfoBtn.setName("viewInfoBtn");
		viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));

		return viewInfoBtn;
	}

	/**
	 * Takes the first link for the selected portfolio and this configuration, and uses its
	 * CALC_SETTING_ID to find option values in moSet, which loadCalcOptionValueMos filled. Returns
	 * an empty list when either selection is missing or no link exists.
	 */
	private List<ManagedObject> getCalcOptionValueMos(ManagedObject tPortfConfigMo)
	{
		if (selectedPortfMo != null && tPortfConfigMo != null) {
			List<ManagedObject> portfConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigMo.get(TPortfConfigType.ID)), new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID))));
			if (portfConfigMos.isEmpty()) {
				return Collections.emptyList();
			}

			ManagedObject currentPortfConfigMo = portfConfigMos.get(0);
			Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
			return moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
		}

		return Collections.emptyList();
	}

	private JMoComboBox createConfigCombo()
	{
		// A configuration is listed only when some loaded link ties it to the selected portfolio;
		// with no portfolio the combo is empty.
		MoFilter configFilter = new MoFilter() {
			public boolean accept(ManagedObject tConfigMo)
			{
				if (selectedPortfMo == null) {
					return false;
				}

				MoList allConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedPortfMo.get(PortfolioType.ID)));
				return MoUtils.getValues(allConfigMos, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).contains(tConfigMo.get(TPortfConfigType.ID));
			}
		};
		return editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configFilter, false, new SelectionChange.Default(ATTRLinkAttrPtfBenchType.INSTANCE, selectionHandler));
	}

	/**
	 * Top part holds benchmark periods with a view-benchmark toolbar, bottom part the definitions
	 * of the selected period's benchmark, split at 250 pixels.
	 */
	private JSplitPane createBenchSettingsPanel()
	{
		final JPanel bmkSettingPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.add(createViewBenchmarkButton());
		bmkSettingPanel.add(toolBar, BorderLayout.NORTH);
		bmkSettingPanel.add(createBenchSettingsTable(), BorderLayout.CENTER);

		JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
			.setTop(bmkSettingPanel)
			.setBottom(createBenchDefinitionPanel())
			.setDividerLocation(250)
			.getSplitPane();
		splitPane.setBorder(BorderFactory.createTitledBorder("Benchmark"));

		return splitPane;
	}

	private JPanel createBenchSettingsTable()
	{
		// The begin-date column sorts through BenchSettingComparableProvider, so ordering follows
		// the dates.
		benchSettingsTable = JMoTableBuilder.init(BmkSettingType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
			.addColumn(BmkSettingType.BEGIN_DATE, 4)
			.setCurrentColumnComparableProvider(new BenchSettingComparableProvider())
			.addColumn(BmkSettingType.END_DATE, 4)
			.addColumn(BmkSettingType.BENCH_ID)
			.getTable();

		TableUtils.resizeColumn(benchSettingsTable, 0, 50);
		TableUtils.resizeColumn(benchSettingsTable, 1, 50);
		createPopupMenu(benchSettingsTable);
		benchSettingsTable.setName("benchSettingsTable");

		final JPanel benchSettingsPanel = new JPanel(new BorderLayout());
		benchSettingsPanel.add(new JScrollPane(benchSettingsTable), BorderLayout.CENTER);

		return benchSettingsPanel;
	}

	/**
	 * Builds the definition panel title from the selected benchmark's name; returns an empty
	 * string when none is selected.
	 */
	private String getTitle()
	{
		if (selectedBenchmarkMo == null) {
			return "";
		}
		return ATRResource.getMessage("risk.ampere.settings.bmk.composition", selectedBenchmarkMo.get(BenchmarkType.BENCH_NAME));
	}

	private JPanel createSettingsPanel() {
		// Paints rows whose key is in invalidSettingKeys red and bold; all other rows keep the
		// default style.
		RendererParameters rendererParameter = new RendererParameters() {
			public Style getStyle(ManagedObject settingMo) {
				if (settingMo == null) {
					return Style.NULL;
				}

				if (invalidSettingKeys.contains(settingMo.getKey())) {
					return new Style() {
						@Override
						public Color getForegroundColor(boolean selected)
						{
							return Color.RED;
						}

						@Override
						public Color getBackgroundColor()
						{
							return null;
						}

						@Override
						public int getFontStyle()
						{
							return Font.BOLD;
						}

						@Override
						public Color getSelectedBackgroundColor()
						{
							return null;
						}

						@Override
						public Border getCellSelectionBorder()
						{
							return null;
						}

						@Override
						public boolean isFullyFilled()
						{
							return true;
						}
					};
				} else {
					return Style.NULL;
				}
			}
		};
		// Rows are shown only when their begin date equals the selected period's begin date, so
		// without a period the table is empty. Multiple selection feeds the bulk index action.
		settingsTable = JMoTableBuilder.init(RiskFundInFundReferenceSettingType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
			.setFilter(new MoFilter() {
				@Override
				public boolean accept(ManagedObject riskSettingMo)
				{
					if (riskSettingMo == null || selectedBmkSettingMo == null) {
						return false;
					}
					return DateUtils.equals(selectedBmkSettingMo.get(BmkSettingType.BEGIN_DATE), riskSettingMo.get(RiskFundInFundReferenceSettingType.BEGIN_DATE));
				}
			})
				.addColorColumn(RiskFundInFundReferenceSettingType.INSTR_ID, rendererParameter)
				.setDefaultSorted()
				.addEditableColumn(RiskFundInFundReferenceSettingType.INDEX_ID, new IndexCellEditorProvider(selectionHandler, createIndexFilter()), rendererParameter)
				.setSelectionMultiple(true)
				.getTable();
		settingsTable.setName("settingsTable");

		final JPanel settingsPanel = new JPanel(new BorderLayout());
		settingsPanel.add(createRiskSettingsToolBar(), BorderLayout.NORTH);
		settingsPanel.add(new JScrollPane(settingsTable), BorderLayout.CENTER);
		settingsPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(RiskFundInFundReferenceSettingType.INSTANCE)));

		return settingsPanel;
	}

	private JToolBar createRiskSettingsToolBar()
	{
		// All three actions start disabled; the settings selection listener enables them.
		JToolBar toolBar = new JToolBar();

		assignIndexAction = new ModifyAllIndicesAction();
		toolBar.add(assignIndexAction).setName("assignIndexBtn");
		assignIndexAction.setEnabled(false);

		toolBar.addSeparator();

		openInstrumentAction = createOpenInstrumentAction();
		toolBar.add(openInstrumentAction).setName("openInstrumentAction");
		openInstrumentAction.setEnabled(false);

		viewIndexFromSettingAction = createViewIndexFromSettingAction();
		toolBar.add(viewIndexFromSettingAction).setName("viewIndex");
		viewIndexFromSettingAction.setEnabled(false);

		return toolBar;
	}

	/**
	 * The index editor offers only indices that are entries of the selected period's definitions,
	 * as chosen by createBenchDefinitionFilter. Null is accepted so a cell can be cleared. The
	 * definition list is rebuilt on every call, so it follows the current period.
	 */
	private MoFilter createIndexFilter() {
		return new MoFilter() {
			@Override
			public boolean accept(ManagedObject indexMo)
			{
				MoList allBenchDefMosForSelectedBmk = moSet.getAll(BenchmarkDefinitionType.INSTANCE, createBenchDefinitionFilter());

				List<Integer> indexIds = MoUtils.getValues(allBenchDefMosForSelectedBmk, BenchmarkDefinitionType.ENTITY_ID);
				return (indexMo == null) || indexIds.contains(indexMo.get(CompositeIndexType.ID));
			}
		};
	}

	/**
	 * Follows the last selected setting's INDEX_ID link to the composite index in moSet.
	 */
	private ViewIndexAction createViewIndexFromSettingAction() {
		ViewIndexAction indexAction = new ViewIndexAction(moAccess, this, new ViewIndexAction.Functor() {
			public ManagedObject getIndexMo() {
				ManagedObject settingMo = selectionHandler.getLastSelectedMo(RiskFundInFundReferenceSettingType.INSTANCE);
				return MoLinkUtils.findTargetMo(settingMo, RiskFundInFundReferenceSettingType.INDEX_ID, moSet);
			}
		});

		indexAction.putValue(AbstractAction.SHORT_DESCRIPTION, ATRResource.getString("frame.consultation.Indice") + "...");
		return indexAction;
	}

	private CustomAbstractAction createOpenInstrumentAction()
	{
		// Opens the instrument of the last selected setting, or nothing when no setting is
		// selected.
		return new OpenInstrumentAction(moAccess, new OpenInstrumentAction.InstrumentPropertiesProvider()
		{
			@Override
			public Integer getInstrId()
			{
				ManagedObject selectedMo = selectionHandler.getLastSelectedMo(RiskFundInFundReferenceSettingType.INSTANCE);
				if (selectedMo == null) {
					return null;
				}
				return selectedMo.get(RiskFundInFundReferenceSettingType.INSTR_ID);
			}
		});
	}

	private JComponent createBenchDefinitionPanel()
	{
		// Uses the same filter as the index editor and candidate creation, so all three agree on
		// which definitions are current.
		bmkDefTable = JMoTableBuilder.init(BenchmarkDefinitionType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
			.setFilter(createBenchDefinitionFilter())
			.addColumn(BenchmarkDefinitionType.ENTITY_ID)
			.addColumn(BenchmarkDefinitionType.INDEX_WEIGHTING)
			.getTable();
		bmkDefTable.setName("bmkDefTable");

		bmkDefPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.add(createViewIndexFromBenchDefButton());

		bmkDefPanel.add(toolBar, BorderLayout.NORTH);
		bmkDefPanel.add(new JScrollPane(bmkDefTable), BorderLayout.CENTER);
		// Sets the initial title, which is empty because no benchmark is selected yet.
		refreshBenchDefinitionPanelTitle();

		return bmkDefPanel;
	}

	private MoFilter createBenchDefinitionFilter() {
		// Keeps definitions with ENTITY_TYPE_ID 4 that belong to the selected period's benchmark
		// and are in force on the period's begin date. A definition counts when it begins that
		// day, or begins earlier and is open-ended or ends later. Example: for period day 10,
		// definitions 5–20 and 10–12 are kept, while 5–8 and one from day 12 are dropped.
		return new MoFilter() {
			@Override
			public boolean accept(ManagedObject bmkDefMo)
			{
				ManagedObject bmkSettingMo = selectionHandler.getLastSelectedMo(BmkSettingType.INSTANCE);
				if (bmkSettingMo == null) {
					return false;
				}
				if (!IntegerUtils.equals(Integer.valueOf(4), bmkDefMo.get(BenchmarkDefinitionType.ENTITY_TYPE_ID))) {
					return false;
				}

				if (!IntegerUtils.equals(bmkDefMo.get(BenchmarkDefinitionType.BENCHMARK_ID), bmkSettingMo.get(BmkSettingType.BENCH_ID))) {
					return false;
				}

				Date settingDate = bmkSettingMo.get(BmkSettingType.BEGIN_DATE);
				Date bmkDefBeginDate = bmkDefMo.get(BenchmarkDefinitionType.BEGIN_DATE);
				Date bmkDefEndDate = bmkDefMo.get(BenchmarkDefinitionType.END_DATE);

				if (DateUtils.equals(settingDate, bmkDefBeginDate)) {
					return true;
				}

				if (bmkDefEndDate == null) {
					if (DateUtils.isBefore(bmkDefBeginDate, settingDate)) {
						return true;
					}
				} else {
					if (DateUtils.isBefore(bmkDefBeginDate, settingDate)) {
						if (DateUtils.isAfter(bmkDefEndDate, settingDate)) {
							return true;
						}
					}
				}

				if (DateUtils.isAfter(bmkDefBeginDate, settingDate)) {
					return false;
				}

				return false;
			}
		};
	}

	private JButton createViewIndexFromBenchDefButton() {
		// Treats the selected definition's ENTITY_ID as a composite index key, which matches the
		// type filter in createBenchDefinitionFilter.
		ViewIndexAction viewIndexAction = new ViewIndexAction(moAccess, this, new ViewIndexAction.Functor() {
			public ManagedObject getIndexMo() {
				ManagedObject benchDefMo = selectionHandler.getLastSelectedMo(BenchmarkDefinitionType.INSTANCE);
				if (benchDefMo == null) {
					return null;
				}
				return moSet.getMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, benchDefMo.get(BenchmarkDefinitionType.ENTITY_ID)));
			}
		});

		JMoFrameButton viewIndexCharacteristicsButton = NavigationFrameButtonHelper.createFrameButton(viewIndexAction, "frame.consultation.Indice", MoGuiUtils.getFieldFullName(BenchmarkDefinitionType.INDEX_ID), BenchmarkDefinitionType.INSTANCE, this.selectionHandler);
		viewIndexCharacteristicsButton.setName("viewIndexCharacteristicsButton");

		return viewIndexCharacteristicsButton;
	}

	private JButton createViewBenchmarkButton() {
		// Resolves the benchmark from the last selected period's BENCH_ID. The button is enabled
		// only by setEnableViewBenchmarkButton, which requires a real benchmark id.
		EntityProvider entityProvider = new EntityProvider() {
			public ManagedObject getEntityMo() {
				ManagedObject benchmarkMo = selectionHandler.getLastSelectedMo(BmkSettingType.INSTANCE);
				return moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, benchmarkMo.get(BmkSettingType.BENCH_ID)));
			}

			public ObjectType getObjectType()
			{
				return BenchmarkType.INSTANCE;
			}
		};

		MoOpenFrameAction openBenchmarkFrameAction = OpenFrameActionCreatorRepository.getOpenFrameAction(entityProvider, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);
		this.benchmarkButton = readOnlyEditorFactory.getJButton(JButtonBuilder.init().withName("viewBenchmarkBtn").withAbstractAction(openBenchmarkFrameAction));
		benchmarkButton.setEnabled(false);

		return benchmarkButton;
	}

	private void createPopupMenu(JMoTable benchSettingsTable) {
		JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(benchSettingsTable);
		benchSettingsTable.setPopupMenu(popupMenu);
	}

	private JButton createViewButton()
	{
		// Bound to configuration selection; clicking it runs view for the selected configuration.
		final JMoButton viewButton = JMoButtonBuilder.initWithObjectType(TPortfConfigType.INSTANCE)
			.withLabel(ATRResource.getString("button.View"))
			.withIcon(IconsResource.getImageIcon("preview.icon"))
			.withTooltip(ATRResource.getString("button.View"))
			.withSelectionHandler(selectionHandler)
			.withActionFunctor(new MoFunctor() {
				@Override
				public void accept(ManagedObject tPortfConfigMo)
				{
					view(tPortfConfigMo);
				}
			})
			.build();
		viewButton.setEnabled(false);

		return viewButton;
	}

	/**
	 * Rebuilds the period, definition and setting data for the selected portfolio and
	 * configuration. Pending changes are offered for saving first, and if that save fails nothing
	 * is reloaded.
	 */
	private void view(ManagedObject tPortfConfigMo) {
		if (tPortfConfigMo == null || selectedPortfMo == null) {
			return;
		}

		if (!askForCommitSucceeded()) {
			return;
		}

		Integer portfId = selectedPortfMo.get(PortfolioType.ID);
		Integer tPortfConfigId = tPortfConfigMo.get(TPortfConfigType.ID);

		MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigId), new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)));
		// Benchmark ids of all links for this portfolio and configuration; their definitions and
		// the stored settings are then read from the database.
		List<Integer> benchIds = MoUtils.getValues(configMos, ATTRLinkAttrPtfBenchType.BENCH_ID);

		MoList allBenchDefMos = moAccess.startQuery(BenchmarkDefinitionType.INSTANCE, Constraints.in(BenchmarkDefinitionType.BENCHMARK_ID, benchIds)).selectAll().execute();
		MoList allRiskSettingMos = moAccess.startQuery(RiskFundInFundReferenceSettingType.INSTANCE, Constraints.and(Constraints.equal(RiskFundInFundReferenceSettingType.PORTF_ID, portfId), Constraints.equal(RiskFundInFundReferenceSettingType.PORTF_CONFIG_ID, tPortfConfigId))).selectAll().execute();

		List<ManagedObject> bmkSettingMos = createBmkSettingMos(portfId, tPortfConfigId, allBenchDefMos);

		List<ManagedObject> mosToAdd = new ArrayList<ManagedObject>();
		mosToAdd.addAll(bmkSettingMos);
		mosToAdd.addAll(allBenchDefMos);
		mosToAdd.addAll(allRiskSettingMos);

		// Only these three types are replaced; portfolios, benchmarks, indices and instruments
		// loaded in loadData stay.
		moSet.reset(new ObjectType[]{RiskFundInFundReferenceSettingType.INSTANCE, BmkSettingType.INSTANCE, BenchmarkDefinitionType.INSTANCE}, mosToAdd);

		// Runs before the tables refresh so the renderer has current invalid keys.
		checkSettings();
		// With rows present, the previous period is selected again, then the first row is
		// selected. That selection triggers the period listener, which loads definitions and
		// creates candidate settings.
		if (benchSettingsTable.getRowCount() > 0) {
			if (selectedBmkSettingMo != null) {
				selectionHandler.forceSelect(selectedBmkSettingMo);
			}
			benchSettingsTable.getSelectionModel().setSelectionInterval(0, 0);
		}
		settingsTable.refresh();
	}

	/**
	 * Re-runs SettingCheck on all settings and collects the key of every report message. Returns
	 * true only when there are none.
	 */
	private boolean checkSettings()
	{
		statusProvider.refresh(true);

		List<ReportMessage> reportMessages = statusProvider.getReportMessages();

		invalidSettingKeys = new ArrayList<>();
		for (ReportMessage reportMessage : reportMessages) {
			invalidSettingKeys.add(reportMessage.getMoKey());
		}

		return invalidSettingKeys.isEmpty();
	}

	/**
	 * Links are sorted by begin date, and each one yields one period per overlapping definition,
	 * clipped to the link's dates. Example: a link from day 10 to day 30 with definitions from day
	 * 1 to day 15 and from day 15 open gives periods 10–15 and 15–30.
	 */
	private List<ManagedObject> createBmkSettingMos(Integer portfId, Integer tPortfConfigId, MoList allBenchDefMos) {
		MoList attrLnConfigMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId), new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, tPortfConfigId)));
		Collections.sort(attrLnConfigMos, new MoFieldComparator(ATTRLinkAttrPtfBenchType.BEGIN_DATE));

		List<ManagedObject> bmkSettingMos = new ArrayList<ManagedObject>();

		for (ManagedObject attrLnConfigMo : attrLnConfigMos) {
			Date configBeginDate = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
			Date configEndDate = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.END_DATE);
			Integer benchId = attrLnConfigMo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);

			List<ManagedObject> benchDefMos = getBenchDefMos(benchId, configBeginDate, configEndDate, allBenchDefMos);

			for (ManagedObject benchDefMo : benchDefMos) {
				bmkSettingMos.add(createBmkSettingMo(configBeginDate, configEndDate, benchId, benchDefMo));
			}
		}
		return bmkSettingMos;
	}

	/**
	 * The period takes the definition's dates, then its begin is raised to the link begin when the
	 * definition starts earlier, and its end is lowered to the link end when the link ends
	 * earlier.
	 */
	private ManagedObject createBmkSettingMo(Date configBeginDate, Date configEndDate, Integer benchId, ManagedObject benchDefMo) {
		Date settingBeginDate = benchDefMo.get(BenchmarkDefinitionType.BEGIN_DATE);
		Date settingEndDate = benchDefMo.get(BenchmarkDefinitionType.END_DATE);

		if (DateUtils.isBefore(benchDefMo.get(BenchmarkDefinitionType.BEGIN_DATE), configBeginDate)) {
			settingBeginDate = configBeginDate;
		}

		if (configEndDate != null && DateUtils.isBefore(configEndDate, benchDefMo.get(BenchmarkDefinitionType.END_DATE))) {
			settingEndDate = configEndDate;
		}

		return ManagedObjectBuilder.init(BmkSettingType.INSTANCE)
			.set(BmkSettingType.BENCH_ID, benchId)
			.set(BmkSettingType.BEGIN_DATE, settingBeginDate)
			.set(BmkSettingType.END_DATE, settingEndDate)
			.getMo();
	}

	/**
	 * Keeps the benchmark's definitions that overlap the link, sorted by begin date. With an
	 * open-ended link only the overlap at the link start is tested.
	 */
	private List<ManagedObject> getBenchDefMos(Integer benchId, Date configBeginDate, Date configEndDate, MoList allBenchDefMos) {
		MoList benchDefMos = MoUtils.filter(allBenchDefMos, BenchmarkDefinitionType.BENCHMARK_ID, benchId);

		// Keeps definitions starting at or after the link start, plus earlier ones that are still
		// open or end after the link start.
		MoFilter fromDateFilter = new OrFilter(new GreaterThanFilter(BenchmarkDefinitionType.BEGIN_DATE, configBeginDate), new AndFilter(new LesserThanFilter(BenchmarkDefinitionType.BEGIN_DATE, configBeginDate),
			new OrFilter(new IsNullFilter(BenchmarkDefinitionType.END_DATE), new StrictlyGreaterThanFilter(BenchmarkDefinitionType.END_DATE, configBeginDate))));

		MoFilter toDateFilter = MoFilter.ALL;
		if (configEndDate != null) {
			// With a link end, a definition must start before that end to overlap.
			toDateFilter = new StrictlyLesserThanFilter(BenchmarkDefinitionType.BEGIN_DATE, configEndDate);
		}

		AndFilter filter = new AndFilter(fromDateFilter, toDateFilter);

		MoList filteredBenchDefMos = MoUtils.filter(benchDefMos, filter);
		Collections.sort(filteredBenchDefMos, new MoFieldComparator(BenchmarkDefinitionType.BEGIN_DATE));

		return filteredBenchDefMos;
	}

	/**
	 * True whenever moSet holds unsaved edits, including candidate settings created by period
	 * selection.
	 */
	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * Returns true when nothing changed or the user declines saving; on yes it returns whether the
	 * commit succeeded.
	 */
	private boolean askForCommitSucceeded()
	{
		if (isModified()) {
			final int choice = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"), ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (choice == JOptionPane.YES_OPTION) {
				return commit();
			}
		}
		return true;
	}

	/**
	 * Only error-level reports block the save, and they are shown in a status dialog; other
	 * reports let it proceed. Returns the result of applyChanges, or true when nothing changed.
	 */
	public boolean commit() {
		boolean settingsAreConsistent = checkSettings();
		if (!settingsAreConsistent && statusProvider.hasErrors()) {
			JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), moAccess.getDescriptionHandler(), this).get().showDialog();
			return false;
		}
		if (isModified()) {
			return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, BmkSettingType.INSTANCE);
		}
		return true;
	}

	/**
	 * Re-runs the checks so red highlighting follows index edits.
	 */
	public void refresh() {
		checkSettings();
		settingsTable.refresh();
	}

	/**
	 * Orders periods by begin date, for the sortable begin-date column.
	 */
	private static class BenchSettingComparableProvider implements MoComparableProvider
	{
		@Override
		public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler moDescriptionHandler)
		{
			return new MoComparable(mo, new Comparator<ManagedObject>()
			{
				@Override
				public int compare(ManagedObject o1, ManagedObject o2)
				{
					return DateUtils.compare(o1.get(BmkSettingType.BEGIN_DATE), o2.get(BmkSettingType.BEGIN_DATE));
				}
			});
		}
	}

	/**
	 * Opens the bulk index dialog for every selected setting of the current period; the settings
	 * listener enables it only for more than one row.
	 */
	private class ModifyAllIndicesAction extends AbstractAction
	{
		private ModifyAllIndicesAction() {
			super(ATRResource.getString("risk.ampere.settings.modify.indices"), IconsResource.getImageIcon("button-edit"));
			putValue(SHORT_DESCRIPTION, ATRResource.getString("risk.ampere.settings.modify.indices"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			GUIUtils.busyOn(RiskAmpereSettingsPanel.this);
			// busyOff sits in finally so the busy cursor is cleared even if building or showing
			// the dialog throws.
			try {
				ManagedObject[] selectedSettingMos = selectionHandler.getLastSelectedMos(RiskFundInFundReferenceSettingType.INSTANCE);
				EditIndexRiskSettingDialog dialog = new EditIndexRiskSettingDialog(moSet, selectedBmkSettingMo, selectedSettingMos, moAccess, RiskAmpereSettingsPanel.this);
				dialog.setVisible(true);
			} finally {
				GUIUtils.busyOff(RiskAmpereSettingsPanel.this);
			}
		}
	}
}
