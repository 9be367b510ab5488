/*
 * Runs a Swing panel where the user picks one portfolio, index, benchmark or currency (singly or
 * as a lot), ticks checks and a date range, and launches those checks as one treatment sequence.
 * The constructor loads every needed managed object into moSet in one batch, builds the date
 * panel, the selector groups and one check box panel per entity kind, disables parts the user has
 * no right for, and registers selection listeners. All radio buttons share one ButtonGroup; each
 * button's callback records a flag and calls updateCheckBox, which enables only the checks
 * matching the active kind. Ticking a check box adds its treatment type to selectedTreatments and
 * selects its parameter object in the shared MoSelectionHandler. commit validates the dates, the
 * selection and the parameters, then createAndLaunchSequence builds a root treatment plus parallel
 * check treatments and sends their XML to ProcessWrapperImpl.
 */
package com.brabetor.attrib.client.panels.check;

import com.brabetor.attrib.client.panels.portfolio.PortfolioUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.checks.excludedsecurities.ViewExcludedSecuritiesAction;
import com.brabetor.client.components.AbstractEntityPanel;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.benchmark.BenchmarkComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkGroupComboBoxBuilder;
import com.brabetor.client.components.benchmark.BenchmarkGroupPanel;
import com.brabetor.client.components.benchmark.BenchmarkPanel;
import com.brabetor.client.components.currencies.CurrencyComboBuilder;
import com.brabetor.client.components.currencies.CurrencyGroupComboBoxBuilder;
import com.brabetor.client.components.currencies.CurrencyGroupPanel;
import com.brabetor.client.components.index.IndexComboBoxBuilder;
import com.brabetor.client.components.index.IndexGroupComboBoxBuilder;
import com.brabetor.client.components.index.IndexGroupPanel;
import com.brabetor.client.components.index.IndexPanel;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioGroupPanel;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType;
import com.brabetor.client.utils.dates.DateChecker;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.ExcludeMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.calendar.DateComponent;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.CalendarType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TCalendarTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TInspectionStatusLgType;
import com.brabetor.metamodel.typology.TInspectionStatusType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.TreatmentFunctor;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.checks.benchmark.CheckDataBenchmarkValorizationTreatmentType;
import com.brabetor.treatments.repository.checks.currency.MissingCurrencyFxRatesTreatmentType;
import com.brabetor.treatments.repository.checks.index.IndexCheckTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.MissingHoldingsTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.PortfolioCheckTreatmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class LaunchCheckMoPanel extends AbstractJMoPanel {

	/**
	 * Name prefix for treatment panels that hold no check box; the entity type id is appended, and
	 * isNotEmptyPanelName tests only this prefix.
	 */
	private static final String EMPTY_PANEL_NAME = "emptyPanel";

	/**
	 * Decides which selector groups createLayout builds, which checks TreatmentsUtils.isCheck
	 * lists, and which branch setEnable takes.
	 */
	private final ControlPhase phase;

	/**
	 * Supplies the tab index shown when the panel opens.
	 */
	private final LaunchCheckFrameType.GraphicalInformation graphicalInformation;

	private final MoAccess moAccess;

	private final MoDescriptionHandler descriptionHandler;

	private final MoSelectionHandler selectionHandler;

	/**
	 * Filled once by loadData and read by the editor factory, combos and check box labels;
	 * addParamIfNeeded later replaces the objects of each treatment type that has extra parameters
	 * with one defaults object.
	 */
	private MoSet moSet;

	/**
	 * Treatment types whose check box is ticked, kept in step by the listener from
	 * createListenerForCheckBox; checkDataReady and createAndLaunchSequence read it.
	 */
	private final Set<ObjectType> selectedTreatments = new HashSet<>();

	/**
	 * One check box per treatment type across every tab, filled by createCheckBox; the selection
	 * listeners and updateCheckBox walk all of it, not only the visible tab.
	 */
	private final Map<ObjectType, JCheckBox> checkBoxByTreatment = new HashMap<>();

	private JPanel datePanel;

	private DateComponent fromDateCombo;

	private DateComponent toDateCombo;

	private JPanel ptfTreatmentPanel;

	private JPanel indexTreatmentPanel;

	private JPanel benchmarkTreatmentPanel;

	private JPanel currencyTreatmentPanel;

	private JPanel classifTreatmentPanel;

	/**
	 * Shared by the lot and single-entity buttons of every selector group, so turning one button
	 * on turns off whichever button of any tab was on before.
	 */
	private final ButtonGroup radioButtonGroup = new ButtonGroup();

	private JPanel ptfRadioPanelGroup;

	private JPanel indexRadioPanelGroup;

	private JPanel benchmarkRadioPanelGroup;

	private JPanel currencyRadioPanelGroup;

	private JRadioButton portfRadioBtn;

	private JRadioButton indexRadioBtn;

	private JRadioButton benchmarkRadioBtn;

	private JRadioButton currencyRadioBtn;

	/**
	 * The eight selection flags mirror the radio buttons through their EntityRadioSelection
	 * callbacks; getSelectedEntityId, getRoot and the id getters read them.
	 */
	private boolean lotPortfoliosSelected;

	private boolean lotIndexSelected;

	private boolean lotBenchmarkSelected;

	private boolean lotCurrencySelected;

	private boolean portfolioSelected;

	private boolean indexSelected;

	private boolean benchmarkSelected;

	private boolean currencySelected;

	/**
	 * The four launch rights are read once here; the default-selection methods ask moAccess again
	 * instead of using these fields.
	 */
	private final boolean hasPtfRight;

	private final boolean hasBenchmarkRight;

	private final boolean hasIndexRight;

	private final boolean hasCurrencyRight;

	/**
	 * Kept so initialseSelection can set an index or benchmark directly; they stay null in phases
	 * that build no index or benchmark selector.
	 */
	private JMoFilterableCombo indexCombo;

	private JMoFilterableCombo benchmarkCombo;

	private JMoEditorFactory editorFactory;

	private JTabbedPane tabbedPane;

	public LaunchCheckMoPanel(ControlPhase phase, LaunchCheckFrameType.GraphicalInformation graphicalInformation,
			MoAccess moAccess) {
		// The phase, the access object and the graphical information are all stored before
		// loadData and createLayout, which read them.
		this.phase = phase;
		this.graphicalInformation = graphicalInformation;
		this.moAccess = moAccess;
		// Filtering is switched on for portfolios before loadData so the portfolio query already
		// applies it.
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// One selection handler is shared by every combo, check box and parameter editor, so a
		// selection made in one place reaches listeners registered anywhere in the panel.
		this.selectionHandler = new MoSelectionHandler();

		this.hasPtfRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_PTF_CHECK);
		this.hasIndexRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_INDEX_CHECK);
		this.hasBenchmarkRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_BENCHMARK_CHECK);
		this.hasCurrencyRight = moAccess.isAccessible(TechUnitRightType.LAUNCH_CURRENCY_CHECK);

		// The order matters: createLayout needs moSet for the editor factory and the check labels,
		// setEnable disables panels that createLayout builds, and registerListener adds selection
		// listeners once the layout exists.
		loadData();
		createLayout();
		setEnable();
		registerListener();
	}

	/**
	 * The calendar query keeps calendars whose type has HOLIDAYS_DAYS false, its first constraint
	 * matching the calendar's type id to the calendar type's id; valuation points are taken from
	 * the moAccess cache rather than queried.
	 */
	@Override
	protected void loadData() {
		// Everything the combos, check labels and parameter editors need is loaded in one batch;
		// composite index id -1 is left out.
		this.moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllAlivePortfolioConstraint())
								.select(PortfolioType.NAME)
								.select(PortfolioType.CODE)
								.select(PortfolioType.GIPS_USED)
								.select(PortfolioType.PORTFOLIO_TYPE),
						moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
						moAccess.startQuery(TInspectionStatusType.INSTANCE).selectAll(),
						moAccess.startQuery(TInspectionStatusLgType.INSTANCE).selectAll(),
						moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll(),
						moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE).selectAll(),
						moAccess.startQuery(CompositeIndexType.INSTANCE, Constraints.notEqual(CompositeIndexType.ID, -1))
								.select(CompositeIndexType.INDEX_CODE)
								.select(CompositeIndexType.INDEX_NAME),
						moAccess.startQuery(IndexLotType.INSTANCE).select(IndexLotType.NAME),
						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark())
								.select(BenchmarkType.BENCH_CODE)
								.select(BenchmarkType.BENCH_NAME),
						moAccess.startQuery(BenchmarkLotType.INSTANCE).select(BenchmarkLotType.NAME),
						moAccess.startQuery(TCurrencyType.INSTANCE).selectAll(),
						moAccess.startQuery(TCalendarTypeType.INSTANCE).selectAll(),
						moAccess.startQuery(CalendarType.INSTANCE, Constraints.and(
								Constraints.equal(CalendarType.CALENDAR_TYPE_ID, TCalendarTypeType.CALENDAR_TYPE_ID),
								Constraints.equal(TCalendarTypeType.HOLIDAYS_DAYS, Boolean.FALSE)))
								.select(CalendarType.CALENDAR_NAME),
						moAccess.startQuery(CurrencyLotType.INSTANCE).select(CurrencyLotType.NAME)))
				.addAll(moAccess.getFromCache(TValuationPointType.INSTANCE)).getMoSet();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());

		// The editor factory must exist before the treatment panels and selector groups are built,
		// since both create their check boxes, combos and editors through it.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		// The date panel is built first; createTabbedPane later adds it to the north of this
		// panel.
		datePanel = createDatePanel();

		// The ids passed here must match those in getTitle, or the panel gets an empty title.
		this.ptfTreatmentPanel = createTreatmentPanel(1);
		this.indexTreatmentPanel = createTreatmentPanel(4);
		this.benchmarkTreatmentPanel = createTreatmentPanel(2);
		// The classification panel has no tab of its own; createTabbedPane places it under the
		// portfolio checks in the portfolio tab.
		this.classifTreatmentPanel = createTreatmentPanel(42);
		this.currencyTreatmentPanel = createTreatmentPanel(19);

		// Portfolios whose PORTFOLIO_TYPE equals 2 are left out of the single portfolio combo.
		MoFilter portfolioFilter = new NotFilter(new MoFieldFilter(PortfolioType.PORTFOLIO_TYPE, 2));
		// The filter reaches only the single portfolio combo; the lot combo built in
		// getPtfRadioPanelGroup gets no filter.
		this.ptfRadioPanelGroup = getPtfRadioPanelGroup(portfolioFilter);

		GUIGridPanelBuilder indexPanelBuilder = GUIGridPanelBuilder.init();
		GUIGridPanelBuilder benchmarkPanelBuilder = GUIGridPanelBuilder.init();
		GUIGridPanelBuilder portfolioPanelBuilder = GUIGridPanelBuilder.init();
		GUIGridPanelBuilder currencyPanelBuilder = GUIGridPanelBuilder.init();
		// The selector group always heads the portfolio tab, in every phase.
		portfolioPanelBuilder.add(ptfRadioPanelGroup).newRow();

		// Index and benchmark selectors exist only in these two phases and the currency selector
		// only in data availability; in other phases these fields stay null, so code that uses
		// them must be limited to those phases.
		if (ControlPhase.DATA_AVAILABILITY == phase) {
			this.indexRadioPanelGroup = getIndexRadioPanelGroup();
			indexPanelBuilder.add(indexRadioPanelGroup).newRow();

			this.benchmarkRadioPanelGroup = getBenchmarkRadioPanelGroup();
			benchmarkPanelBuilder.add(benchmarkRadioPanelGroup).newRow();

			this.currencyRadioPanelGroup = getCurrencyRadioPanelGroup();
			currencyPanelBuilder.add(currencyRadioPanelGroup).newRow();
		} else if (ControlPhase.DATA_CONSISTENCY == phase) {
			this.indexRadioPanelGroup = getIndexRadioPanelGroup();
			indexPanelBuilder.add(indexRadioPanelGroup).newRow();

			this.benchmarkRadioPanelGroup = getBenchmarkRadioPanelGroup();
			benchmarkPanelBuilder.add(benchmarkRadioPanelGroup).newRow();
		}

		// The builders passed on already hold their selector rows; createTabbedPane appends the
		// treatment panels beneath them.
		createTabbedPane(indexPanelBuilder, benchmarkPanelBuilder, portfolioPanelBuilder, currencyPanelBuilder);
		this.add(tabbedPane, BorderLayout.CENTER);
		// Selecting the portfolio button last fires its selection callback, so the check boxes are
		// enabled for portfolio checks from the start.
		portfRadioBtn.setSelected(true);
	}

	/**
	 * Adds a tab only for an entity kind whose treatment panel holds at least one check box, so
	 * the index, benchmark and currency tabs appear only when the phase lists checks for them. The
	 * classification panel is shown only when the portfolio panel is not empty, since it lives
	 * inside the portfolio tab.
	 */
	private void createTabbedPane(GUIGridPanelBuilder indexPanelBuilder, GUIGridPanelBuilder benchmarkPanelBuilder,
								  GUIGridPanelBuilder portfolioPanelBuilder, GUIGridPanelBuilder currencyPanelBuilder) {
		GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal();

		if (this.isNotEmptyPanelName(this.ptfTreatmentPanel)) {
			portfolioPanelBuilder.add(ptfTreatmentPanel).newRow();
			if (this.isNotEmptyPanelName(this.classifTreatmentPanel)) {
				portfolioPanelBuilder.add(this.classifTreatmentPanel);
			}
			tabbedPanelBuilder.add(this.descriptionHandler.getName(PortfolioType.INSTANCE), portfolioPanelBuilder.getFilledPanel());
		}
		if (this.isNotEmptyPanelName(this.indexTreatmentPanel)) {
			tabbedPanelBuilder.add(this.descriptionHandler.getName(CompositeIndexType.INSTANCE), indexPanelBuilder.add(indexTreatmentPanel).getFilledPanel());
		}
		if (this.isNotEmptyPanelName(this.benchmarkTreatmentPanel)) {
			tabbedPanelBuilder.add(this.descriptionHandler.getName(BenchmarkType.INSTANCE), benchmarkPanelBuilder.add(benchmarkTreatmentPanel).getFilledPanel());
		}
		if (this.isNotEmptyPanelName(this.currencyTreatmentPanel)) {
			tabbedPanelBuilder.add(this.descriptionHandler.getName(TCurrencyType.INSTANCE), currencyPanelBuilder.add(currencyTreatmentPanel).getFilledPanel());
		}

		this.add(datePanel, BorderLayout.NORTH);
		tabbedPane = tabbedPanelBuilder.getPanel();
		// The stored tab index is applied before the change listener below is registered, so
		// opening on a given tab does not switch the radio button.
		tabbedPane.setSelectedIndex(graphicalInformation.getTabIndex());

		// Switching tabs moves the shared radio selection to that tab's single-entity button,
		// which fires its callback and re-runs updateCheckBox; without the matching right the
		// radio state is left as it was.
		tabbedPane.addChangeListener(e -> {
			int selectedIndex = this.tabbedPane.getSelectedIndex();
			// Tab indices are assumed to be 0 portfolio, 1 index, 2 benchmark, 3 currency; a tab
			// with no checks is not added, which shifts the later indices.
			if (selectedIndex == 0 && this.hasPtfRight) {
				this.portfRadioBtn.setSelected(true);
			}
			if (selectedIndex == 1 && this.hasIndexRight) {
				this.indexRadioBtn.setSelected(true);
			}
			if (selectedIndex == 2 && this.hasBenchmarkRight) {
				this.benchmarkRadioBtn.setSelected(true);
			}
			if (selectedIndex == 3 && this.hasCurrencyRight) {
				this.currencyRadioBtn.setSelected(true);
			}
		});
	}

	/**
	 * Example: an empty index panel is named with the prefix plus 4, so this returns false for it
	 * and its tab is not added.
	 */
	private boolean isNotEmptyPanelName(JPanel panel) {
		// Panels with no checks are named with this prefix plus the entity type id, so the prefix
		// match recognizes every empty panel; a null name counts as non-empty.
		return panel.getName() == null || !panel.getName().startsWith(EMPTY_PANEL_NAME);
	}

	private JPanel createDatePanel() {
		// Both date combos use the locale of the loaded set; checkDates and
		// createAndLaunchSequence read their dates.
		Locale locale = moSet.getCurrentLocale();
		fromDateCombo = new GUIDateComboBox(locale);
		Locale locale1 = moSet.getCurrentLocale();
		toDateCombo = new GUIDateComboBox(locale1);

		fromDateCombo.setName("beginDate");
		toDateCombo.setName("endDate");
		JPanel localDatePanel = GUIGridPanelBuilder.init()
				.add(ATRResource.getString("From"), fromDateCombo)
				.add(ATRResource.getString("To"), toDateCombo)
				.getFilledPanel();
		localDatePanel.setBorder(BorderFactory.createTitledBorder("Date"));
		return localDatePanel;
	}

	/**
	 * Builds two rows, the index lot selector as radio button 0 and the single index selector as
	 * button 1, and adds both buttons to the shared group. Each callback runs on selection and on
	 * deselection: it records its flag, lets updateCheckBox reset the check boxes for the new
	 * state, and then selects again the last object chosen for that type, so a listener such as
	 * updateIndexCheckbox can act on the remembered index or lot.
	 */
	private JPanel getIndexRadioPanelGroup() {
		IndexPanel indexComboPanel = IndexComboBoxBuilder.init(editorFactory).get(moAccess, this.selectionHandler);
		indexCombo = indexComboPanel.getCombo();

		IndexGroupPanel indexGroupPanel = IndexGroupComboBoxBuilder.init(editorFactory).get(moAccess, this.selectionHandler);
		JMoFilterableCombo indexLotCombo = indexGroupPanel.getCombo();
		GUIGridRadioButtonPanelBuilder panelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(
						this.descriptionHandler.getName(IndexLotType.INSTANCE),
						indexGroupPanel,
						new EntityRadioSelection(indexGroupPanel, isSelected -> {
							lotIndexSelected = isSelected;
							updateCheckBox();
							ManagedObject indexGroupMo = this.selectionHandler.getLastSelectedMo(IndexLotType.INSTANCE);
							if (indexGroupMo != null) {
								this.selectionHandler.forceSelect(indexGroupMo);
							}
						}))
				.newRow()
				.addRadioButton(
						ATRResource.getString("SelectedIndex"),
						indexComboPanel,
						new EntityRadioSelection(indexComboPanel, isSelected -> {
							indexSelected = isSelected;
							updateCheckBox();
							ManagedObject indexMo = this.selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
							if (indexMo != null) {
								this.selectionHandler.forceSelect(indexMo);
							}
						}));
		// Button 0 is the lot button; it joins the group without being kept in a field, while
		// button 1 is kept for tab switching and preselection.
		radioButtonGroup.add(panelBuilder.getRadioButton(0));
		this.indexRadioBtn = panelBuilder.getRadioButton(1);
		radioButtonGroup.add(indexRadioBtn);

		// defaultIndexSelection gives this group a default only when the user lacks the portfolio
		// right and holds the index right.
		JPanel indexPanel = defaultIndexSelection(panelBuilder);
		indexPanel.setBorder(BorderFactory.createTitledBorder(this.descriptionHandler.getName(CompositeIndexType.INSTANCE)));
		// Both combos are sized together so the lot and single rows line up.
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{indexLotCombo, indexCombo});
		return indexPanel;
	}

	/**
	 * Follows the same layout and callbacks as the index group, with benchmark lots as button 0
	 * and single benchmarks as button 1; unlike indexes, no selection listener is registered for
	 * benchmark types, so only updateCheckBox shapes the check boxes for them.
	 */
	private JPanel getBenchmarkRadioPanelGroup() {
		BenchmarkPanel benchmarkComboPanel = BenchmarkComboBoxBuilder.init(editorFactory).get(moAccess, this.selectionHandler);
		benchmarkCombo = benchmarkComboPanel.getCombo();

		BenchmarkGroupPanel benchmarkGroupPanel = BenchmarkGroupComboBoxBuilder.init(editorFactory).get(moAccess, this.selectionHandler);
		JMoFilterableCombo benchmarkLotCombo = benchmarkGroupPanel.getCombo();
		GUIGridRadioButtonPanelBuilder panelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(
						this.descriptionHandler.getName(BenchmarkLotType.INSTANCE),
						benchmarkGroupPanel,
						new EntityRadioSelection(benchmarkGroupPanel, isSelected -> {
							lotBenchmarkSelected = isSelected;
							updateCheckBox();
							ManagedObject benchmarkGroupMo = this.selectionHandler.getLastSelectedMo(BenchmarkLotType.INSTANCE);
							if (benchmarkGroupMo != null) {
								this.selectionHandler.forceSelect(benchmarkGroupMo);
							}
						}))
				.newRow()
				.addRadioButton(
						ATRResource.getString("SelectedBenchmark"),
						benchmarkComboPanel,
						new EntityRadioSelection(benchmarkComboPanel, isSelected -> {
							benchmarkSelected = isSelected;
							updateCheckBox();
							ManagedObject benchmarkMo = this.selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
							if (benchmarkMo != null) {
								this.selectionHandler.forceSelect(benchmarkMo);
							}
						}));
		radioButtonGroup.add(panelBuilder.getRadioButton(0));
		this.benchmarkRadioBtn = panelBuilder.getRadioButton(1);
		radioButtonGroup.add(benchmarkRadioBtn);

		JPanel benchmarkPanel = defaultBenchmarkSelection(panelBuilder);
		benchmarkPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(BenchmarkType.INSTANCE)));
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{benchmarkLotCombo, benchmarkCombo});
		return benchmarkPanel;
	}

	/**
	 * Follows the index group pattern for currencies; the single currency combo is built through
	 * getPanel with a filter that leaves out the TCurrencyType.UNDEFINED_MO object, while the
	 * currency lot combo has no filter.
	 */
	private JPanel getCurrencyRadioPanelGroup() {
		AbstractEntityPanel currencyComboPanel = CurrencyComboBuilder.init(editorFactory)
				.getPanel(new ExcludeMoFilter(TCurrencyType.UNDEFINED_MO), moAccess);
		JMoFilterableCombo currencyCombo = currencyComboPanel.getCombo();

		CurrencyGroupPanel currencyGroupPanel = CurrencyGroupComboBoxBuilder.init(editorFactory)
				.get(moAccess, this.selectionHandler);
		JMoFilterableCombo currencyLotCombo = currencyGroupPanel.getCombo();

		GUIGridRadioButtonPanelBuilder panelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory)
				.addRadioButton(
						this.descriptionHandler.getName(CurrencyLotType.INSTANCE),
						currencyGroupPanel,
						new EntityRadioSelection(currencyGroupPanel, isSelected -> {
							lotCurrencySelected = isSelected;
							updateCheckBox();
							ManagedObject currencyGroupMo = this.selectionHandler.getLastSelectedMo(CurrencyLotType.INSTANCE);
							if (currencyGroupMo != null) {
								this.selectionHandler.forceSelect(currencyGroupMo);
							}
						}))
				.newRow()
				.addRadioButton(
						ATRResource.getString("SelectedCurrency"),
						currencyComboPanel,
						new EntityRadioSelection(currencyComboPanel, isSelected -> {
							currencySelected = isSelected;
							updateCheckBox();
							ManagedObject currencyMo = this.selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
							if (currencyMo != null) {
								this.selectionHandler.forceSelect(currencyMo);
							}
						}));
		radioButtonGroup.add(panelBuilder.getRadioButton(0));
		this.currencyRadioBtn = panelBuilder.getRadioButton(1);
		radioButtonGroup.add(currencyRadioBtn);

		JPanel currencyPanel = defaultCurrencySelection(panelBuilder);
		currencyPanel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(TCurrencyType.INSTANCE)));
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{currencyLotCombo, currencyCombo});

		return currencyPanel;
	}

	/**
	 * With the portfolio right, getPanel(1) preselects the single portfolio button; without it the
	 * group opens with no button selected.
	 */
	private JPanel defaultPtfSelection(GUIGridRadioButtonPanelBuilder panelBuilder) {
		final boolean ptfAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_PTF_CHECK);
		if (ptfAccessible) {
			// getPanel(1) preselects the single portfolio button when the user may launch
			// portfolio checks.
			return panelBuilder.getPanel(1);
		} else {
			return panelBuilder.getPanelWithoutSelection();
		}
	}

	/**
	 * Only the first selector the user has a right for, in the order portfolio, index, benchmark,
	 * currency, gets a default selection, so only one button of the shared group is preselected.
	 */
	private JPanel defaultIndexSelection(GUIGridRadioButtonPanelBuilder panelBuilder) {
		final boolean ptfAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_PTF_CHECK);
		final boolean indexAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_INDEX_CHECK);
		if (ptfAccessible) {
			return panelBuilder.getPanelWithoutSelection();
		} else if (indexAccessible) {
			return panelBuilder.getPanel(1);
		} else {
			return panelBuilder.getPanelWithoutSelection();
		}
	}

	/**
	 * Example: a user with the benchmark and currency rights only gets the single benchmark button
	 * preselected here, and defaultCurrencySelection then preselects nothing.
	 */
	private JPanel defaultBenchmarkSelection(GUIGridRadioButtonPanelBuilder panelBuilder) {
		final boolean ptfAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_PTF_CHECK);
		final boolean indexAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_INDEX_CHECK);
		final boolean benchmarkAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_BENCHMARK_CHECK);
		if (ptfAccessible) {
			return panelBuilder.getPanelWithoutSelection();
		} else if (indexAccessible) {
			return panelBuilder.getPanelWithoutSelection();
		} else if (benchmarkAccessible) {
			return panelBuilder.getPanel(1);
		} else {
			return panelBuilder.getPanelWithoutSelection();
		}
	}

	/**
	 * The currency button is preselected only when currency is the sole right among the four; any
	 * of the other three rights leaves this group unselected.
	 */
	private JPanel defaultCurrencySelection(GUIGridRadioButtonPanelBuilder panelBuilder) {
		final boolean ptfAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_PTF_CHECK);
		final boolean indexAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_INDEX_CHECK);
		final boolean benchmarkAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_BENCHMARK_CHECK);
		final boolean currencyAccessible = this.moAccess.isAccessible(TechUnitRightType.LAUNCH_CURRENCY_CHECK);
		if (ptfAccessible || indexAccessible || benchmarkAccessible) {
			return panelBuilder.getPanelWithoutSelection();
		} else if (currencyAccessible) {
			return panelBuilder.getPanel(1);
		} else {
			return panelBuilder.getPanelWithoutSelection();
		}
	}

	/**
	 * Builds the portfolio selector: the lot row becomes radio button 0 and the single portfolio
	 * row button 1, and both join the shared group. The callbacks follow the index pattern, so
	 * after updateCheckBox the last chosen portfolio or lot is selected again and the portfolio
	 * listeners from registerListener can adjust the check boxes for it.
	 */
	private JPanel getPtfRadioPanelGroup(MoFilter portfolioFilter) {
		PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory)
				.withMoFilter(portfolioFilter).get(moAccess, this.selectionHandler);
		JMoFilterableCombo portfolioCombo = portfolioPanel.getCombo();
		EntityRadioSelection portfRadioSelection = new EntityRadioSelection(portfolioPanel, isSelected -> {
			portfolioSelected = isSelected;
			updateCheckBox();
			ManagedObject portfMo = this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo != null) {
				this.selectionHandler.forceSelect(portfMo);
			}
		});

		// The lot combo shares the selection handler, so choosing a lot reaches the listener from
		// createPortfolioLotListener.
		PortfolioGroupPanel portfolioGroupPanel = PortfolioGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
		JMoFilterableCombo portfolioLotCombo = portfolioGroupPanel.getCombo();
		EntityRadioSelection ptfLotRadioSelection = new EntityRadioSelection(portfolioGroupPanel, isSelected -> {
			lotPortfoliosSelected = isSelected;
			updateCheckBox();
			ManagedObject portfGroupMo = this.selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfGroupMo != null) {
				this.selectionHandler.forceSelect(portfGroupMo);
			}
		});

		GUIGridRadioButtonPanelBuilder panelBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
		panelBuilder.addRadioButton(ATRResource.getString("LotPortfolios"), portfolioGroupPanel, ptfLotRadioSelection).newRow()
				.addRadioButton(ATRResource.getString("SelectedPortfolio"), portfolioPanel, portfRadioSelection);
		int buttonIndex = 0;
		// The lot button is index 0 and the single portfolio button index 1, matching the order
		// they were added.
		radioButtonGroup.add(panelBuilder.getRadioButton(buttonIndex++));
		this.portfRadioBtn = panelBuilder.getRadioButton(buttonIndex);
		radioButtonGroup.add(portfRadioBtn);

		// The panel is taken from the builder only after both buttons are in the shared group, so
		// preselecting button 1 deselects any earlier button.
		JPanel panelPtf = defaultPtfSelection(panelBuilder);
		MoGuiUtils.autoAdjustComboBoxSize(new JComponent[]{portfolioCombo, portfolioLotCombo});
		panelPtf.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("portfolio")));
		return panelPtf;
	}

	/**
	 * Only portfolio, portfolio lot, index and index lot selections get listeners here; benchmark
	 * and currency choices change check boxes only through the radio callbacks.
	 */
	private void registerListener() {
		this.selectionHandler.addListener(PortfolioType.INSTANCE, createPortfolioListener());
		this.selectionHandler.addListener(PortfolioLotType.INSTANCE, createPortfolioLotListener());

		MoSingleSelectionListener indexListener = new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				updateIndexCheckbox(mo);
			}
		};

		// One listener instance serves both single indexes and index lots, since
		// updateIndexCheckbox treats them alike.
		this.selectionHandler.addListener(CompositeIndexType.INSTANCE, indexListener);
		this.selectionHandler.addListener(IndexLotType.INSTANCE, indexListener);
	}

	/**
	 * Adjusts every check box to the kind of portfolio chosen. Example for an aggregated
	 * portfolio: a portfolio check limited to standard portfolios is disabled and unticked, a
	 * classification check stays enabled, and an index check is disabled but keeps its tick. For a
	 * non-aggregated portfolio any portfolio check is enabled again. A null selection leaves
	 * everything unchanged.
	 */
	private MoSingleSelectionListener createPortfolioListener() {
		return new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfMo) {
				if (portfMo == null) {
					return;
				}

				// checkBoxByTreatment holds the check boxes of every tab, so this runs over index,
				// benchmark and currency checks as well.
				for (ObjectType treatmentObjectType : checkBoxByTreatment.keySet()) {
					JCheckBox checkBox = checkBoxByTreatment.get(treatmentObjectType);

					final boolean isPortfolioCheck = TreatmentsUtils.isPortfolioCheck(treatmentObjectType);
					// The literal 1 passed here is the same value createLayout uses for the
					// portfolio treatment panel.
					final boolean isOnlyForPortfolioStandard = TreatmentsUtils.isOnlyForPortfolioStandard(1, treatmentObjectType);
					final boolean isClassificationCheck = TreatmentsUtils.isClassificationCheck(treatmentObjectType);

					// Aggregated portfolios keep classification checks and checks not limited to
					// standard portfolios; portfolio checks limited to standard portfolios are
					// also unticked.
					if (TPortfolioTypeType.isAggregated(portfMo)) {
						checkBox.setEnabled(isClassificationCheck || (isPortfolioCheck && !isOnlyForPortfolioStandard));
						if (isPortfolioCheck && isOnlyForPortfolioStandard) {
							checkBox.setSelected(false);
						}
					} else {
						// For a non-aggregated portfolio only portfolio and classification checks
						// stay enabled; the others are disabled but keep their ticked state.
						checkBox.setEnabled(isPortfolioCheck || isClassificationCheck);
					}
				}
				// Only the portfolio treatment panel is revalidated, although check boxes in other
				// panels may also have changed.
				ptfTreatmentPanel.revalidate();
			}
		};
	}

	/**
	 * Unlike the single portfolio listener, the portfolio type is not consulted here; portfolio
	 * and classification checks are enabled and every other check box only loses its tick, with
	 * its enabled state untouched.
	 */
	private MoSingleSelectionListener createPortfolioLotListener() {
		return new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject ptfGroupMo) {
				if (ptfGroupMo == null) {
					return;
				}

				for (ObjectType treatmentObjectType : checkBoxByTreatment.keySet()) {
					JCheckBox checkBox = checkBoxByTreatment.get(treatmentObjectType);

					final boolean isPortfolioCheck = TreatmentsUtils.isPortfolioCheck(treatmentObjectType);
					final boolean isClassificationCheck = TreatmentsUtils.isClassificationCheck(treatmentObjectType);

					// For a lot, checks of other kinds are unticked but left enabled.
					if (isPortfolioCheck || isClassificationCheck) {
						checkBox.setEnabled(true);
					} else {
						checkBox.setSelected(false);
					}
				}
			}
		};
	}

	/**
	 * A null selection returns at once, so clearing the index or lot choice leaves the check boxes
	 * as they were.
	 */
	private void updateIndexCheckbox(ManagedObject mo) {
		if (mo == null) {
			return;
		}

		for (ObjectType treatmentObjectType : checkBoxByTreatment.keySet()) {
			JCheckBox checkBox = checkBoxByTreatment.get(treatmentObjectType);
			boolean isIndexCheck = TreatmentsUtils.isIndexCheck(treatmentObjectType);
			// Selecting an index or an index lot leaves only index checks usable and unticks every
			// other check.
			checkBox.setEnabled(isIndexCheck);
			if (!isIndexCheck) {
				checkBox.setSelected(false);
			}
		}
	}

	/**
	 * Called from every radio callback. Example with the single index button on: the portfolio,
	 * benchmark and currency calls do nothing because their flags are false, while the index call
	 * enables index checks when the user holds the index right and disables, unticks and clears
	 * every other check.
	 */
	private void updateCheckBox() {
		for (ObjectType treatmentObjectType : checkBoxByTreatment.keySet()) {
			JCheckBox checkBox = checkBoxByTreatment.get(treatmentObjectType);

			final boolean isPortfolioCheck = TreatmentsUtils.isPortfolioCheck(treatmentObjectType);
			final boolean isClassificationCheck = TreatmentsUtils.isClassificationCheck(treatmentObjectType);
			final boolean isIndexCheck = TreatmentsUtils.isIndexCheck(treatmentObjectType);
			final boolean isBenchmarkCheck = TreatmentsUtils.isBenchmarkCheck(treatmentObjectType);
			final boolean isCurrencyCheck = TreatmentsUtils.isCurrencyCheck(treatmentObjectType);

			// The portfolio call passes false for the lot flag because isPortfolioSelected already
			// covers both the single portfolio and the lot.
			updateCheckBoxEnable(this.isPortfolioSelected(), false, isPortfolioCheck || isClassificationCheck, hasPtfRight, checkBox, treatmentObjectType);
			updateCheckBoxEnable(indexSelected, lotIndexSelected, isIndexCheck, hasIndexRight, checkBox, treatmentObjectType);
			updateCheckBoxEnable(benchmarkSelected, lotBenchmarkSelected, isBenchmarkCheck, hasBenchmarkRight, checkBox, treatmentObjectType);
			updateCheckBoxEnable(currencySelected, lotCurrencySelected, isCurrencyCheck, hasCurrencyRight, checkBox, treatmentObjectType);
		}
	}

	/**
	 * The else branch also disables checks of the matching kind when the user lacks the right for
	 * it, so without the index right no check stays usable while an index is selected.
	 */
	private void updateCheckBoxEnable(
            boolean entitySelected, boolean entityLotSelected,
            boolean isCheck, boolean hasRight,
            JCheckBox checkBox, ObjectType treatmentObjectType) {
		// Nothing changes unless this entity or its lot is the active selection, so of the four
		// calls in updateCheckBox only the one for the active radio button acts.
		if (entitySelected || entityLotSelected) {
			if (isCheck && hasRight) {
				checkBox.setEnabled(true);
			} else {
				disableCheckBox(checkBox);
				// Clearing the selection of the treatment type fires its listeners with null,
				// which disables the parameter labels and the calendar button.
				this.selectionHandler.clearSelection(treatmentObjectType);
			}
		}
	}

	/**
	 * setSelected(false) fires the listener from createListenerForCheckBox, which removes the
	 * treatment from selectedTreatments and clears its selection, so a disabled check cannot stay
	 * in the launch set.
	 */
	private void disableCheckBox(JCheckBox checkBox) {
		checkBox.setEnabled(false);
		checkBox.setSelected(false);
	}

	/**
	 * Lists every treatment type from the repository that TreatmentsUtils.isCheck accepts for this
	 * entity id and the current phase, labels each check box with the stringified treatment
	 * definition, sorts them, and lays out one row per check: the check box, an optional
	 * excluded-securities button and an optional block of parameter editors. Each check box is
	 * also registered in checkBoxByTreatment as a side effect.
	 */
	private JPanel createTreatmentPanel(int entityTypeId) {
		GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init();
		List<JCheckBox> checkBoxs = new ArrayList<>();
		MoStringifier stringifier = this.descriptionHandler.getStringifier(TreatmentDefinitionType.INSTANCE);

		ObjectTypesRepository treatmentTypeRepository = BrabetorTreatmentsTypeRepository.get();
		// Keeps each check box's treatment type, because sorting the list breaks the link to the
		// repository order.
		Map<JCheckBox, ObjectType> typeByCheck = new HashMap<>();
		for (ObjectType objectType : treatmentTypeRepository) {
			if (TreatmentsUtils.isCheck(entityTypeId, objectType, this.phase)) {
				TreatmentFunctor functor = TreatmentsUtils.getFunctor(objectType);
				TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef = functor.getTreatmentDef();
				createCheckBox(editorFactory, checkBoxs, stringifier, typeByCheck, objectType, treatmentDef);
			}
		}

		sortCheckBoxes(checkBoxs);

		for (JCheckBox jCheckBox : checkBoxs) {
			guiGridPanelBuilder.add(jCheckBox);
			ObjectType objectType = typeByCheck.get(jCheckBox);
			// The missing holdings check gets a button next to it to view excluded securities.
			if (MissingHoldingsTreatmentType.INSTANCE.equals(objectType)) {
				guiGridPanelBuilder.add(createExcludedSecuritiesButton()).insertGlue();
			}
			// Extra parameters are laid out right under their check box, before the row is closed.
			Field[] params = TreatmentsUtils.getAdditionalParams(objectType);
			addParamIfNeeded(editorFactory, guiGridPanelBuilder, objectType, params);
			guiGridPanelBuilder.newRow();
		}

		// An empty panel is returned unbordered and named so createTabbedPane can leave out its
		// tab.
		if (checkBoxs.isEmpty()) {
			JPanel emptyPanel = new JPanel();
			emptyPanel.setName(EMPTY_PANEL_NAME + entityTypeId);
			return emptyPanel;
		}
		JPanel treatmentPanel = guiGridPanelBuilder.getFilledPanel();
		treatmentPanel.setBorder(BorderFactory.createTitledBorder(getTitle(entityTypeId)));
		return treatmentPanel;
	}

	/**
	 * Does nothing for a treatment with no extra parameters. Boolean parameters get a bare editor;
	 * other parameters get a label plus an editor that accepts null when the field allows it, and
	 * their label is enabled only while the treatment's parameter object is selected. The defaults
	 * object built at the end is the one that the check box listener selects and that
	 * checkDataReady and createAndLaunchSequence read back.
	 */
	private void addParamIfNeeded(JMoEditorFactory editorFactory, GUIGridPanelBuilder guiGridPanelBuilder, ObjectType objectType, Field[] params) {
		if (params.length != 0) {
			GUIGridPanelBuilder paramPanelBuilder = GUIGridPanelBuilder.init();
			for (Field param : params) {
				if (param instanceof BooleanField) {
					paramPanelBuilder.add(editorFactory.getEditor(param));
				} else {
					JLabel jLabel = editorFactory.getLabel(param);
					JComponent editor = editorFactory.getEditor(param, param.isNullAllowed());
					paramPanelBuilder.add(jLabel).add(editor);
					// The label follows whether the treatment parameter object is selected, which
					// is when its check box is ticked.
					this.selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
						@Override
						public void moSelected(ManagedObject mo) {
							jLabel.setEnabled(mo != null);
						}
					});
				}
				// The calendar button goes on the parameter rows of the missing currency FX rates
				// treatment only.
				if (MissingCurrencyFxRatesTreatmentType.INSTANCE.equals(objectType)) {
					paramPanelBuilder.add(createCalendarButton()).insertGlue();
				}
				paramPanelBuilder.newRow();
			}
			JPanel paramPanel = paramPanelBuilder.getFilledPanel();
			// The parameter block is indented 20 pixels from the left so it reads as belonging to
			// the check above.
			guiGridPanelBuilder.add(paramPanel, new Insets(0, 20, 0, 0)).newRow();

			// Every parameter starts at its field's default value; a null default is what
			// checkDataReady later reports as a missing parameter.
			ManagedObjectBuilder defaultsBuilder = ManagedObjectBuilder.init(objectType);
			for (Field param : params) {
				defaultsBuilder.set(param, param.getDefaultValue());
			}
			ManagedObject mo = defaultsBuilder.getMo();
			// Each treatment with extra parameters gets one managed object holding the parameter
			// defaults, replacing any earlier one of that type; the check box listener
			// force-selects it and commit reads the first one back.
			this.moSet.reset(new ObjectType[]{objectType}, Collections.singletonList(mo));
		}
	}

	private void sortCheckBoxes(List<JCheckBox> checkBoxs) {
		// Check boxes are ordered by their displayed label so each panel lists checks
		// alphabetically.
		checkBoxs.sort((chk1, chk2) -> StringUtils.compare(chk1.getText(), chk2.getText()));
	}

	private void createCheckBox(JMoEditorFactory editorFactory, List<JCheckBox> checkBoxs, MoStringifier stringifier, Map<JCheckBox, ObjectType> typeByCheck, ObjectType objectType, TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef) {
		// The label comes from the treatment definition's stringifier, so the sort in
		// sortCheckBoxes uses the same text the user sees.
		JCheckBox jCheckBox = editorFactory.getJCheckBox(stringifier.toString(treatmentDef, moSet));
		typeByCheck.put(jCheckBox, objectType);
		// The component name is the treatment type's name, which tells check boxes apart
		// independently of their translated label.
		jCheckBox.setName(objectType.getName());
		checkBoxs.add(jCheckBox);
		checkBoxByTreatment.put(objectType, jCheckBox);
		createListenerForCheckBox(objectType, jCheckBox);
	}

	/**
	 * A ChangeListener on a JCheckBox also fires on rollover, press and arm changes, so this body
	 * can run several times per click; the set add and remove keep selectedTreatments free of
	 * duplicates, while forceSelect or clearSelection simply run again.
	 */
	private void createListenerForCheckBox(ObjectType objectType, JCheckBox jCheckBox) {
		// Ticking a check adds it to the launch set and force-selects its parameter object;
		// unticking removes it and clears that selection.
		jCheckBox.addChangeListener(e -> {
			if (jCheckBox.isSelected()) {
				selectedTreatments.add(objectType);
				// For a treatment with extra parameters this holds the single defaults object from
				// addParamIfNeeded; for the others it is normally empty and nothing is selected.
				List<ManagedObject> mos = moSet.getAll(objectType);
				for (ManagedObject mo : mos) {
					selectionHandler.forceSelect(mo);
				}
			} else {
				selectedTreatments.remove(objectType);
				selectionHandler.clearSelection(objectType);
			}
		});
	}

	/**
	 * Maps the five ids used in createLayout to resource titles, e.g. 42 gives the classification
	 * title; any other id gives an empty title.
	 */
	private String getTitle(int entityTypeId) {
		if (1 == entityTypeId) {
			return ATRResource.getString("check.portfolio");
		} else if (4 == entityTypeId) {
			return ATRResource.getString("check.index");
		} else if (2 == entityTypeId) {
			return ATRResource.getString("check.benchmark");
		} else if (42 == entityTypeId) {
			return ATRResource.getString("check.classif");
		} else if (19 == entityTypeId) {
			return ATRResource.getString("check.currency");
		}
		return "";
	}

	/**
	 * A false result makes checkDataReady stop before any other validation.
	 */
	private boolean checkDates() {
		return DateChecker.checkFromToDates(fromDateCombo, toDateCombo, this);
	}

	/**
	 * Reports no unsaved changes whatever the user has ticked or chosen.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Validates in a fixed order: dates, then an entity or lot id, then at least one ticked check,
	 * then every extra parameter of each ticked check. Example: index lot button on but no lot
	 * picked gives a null id, one index message and false, without reaching the treatment tests.
	 */
	private boolean checkDataReady() {
		if (!checkDates()) {
			return false;
		}

		// A null id means no entity or lot has been chosen under the active button; one message is
		// shown per active selection kind, and none for benchmark.
		Integer selectedEntityId = getSelectedEntityId();
		if (selectedEntityId == null) {
			// The portfolio and index messages use the combined single-or-lot flags, while
			// currencies have separate messages for the single and lot cases.
			if (isPortfolioSelected()) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("Message.UnselectedPtf"));
			}

			if (isIndexSelected()) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("panel.integration.indexCoef.message.index_empty"));
			}

			if (currencySelected) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("NoCurrencySelected"));
			}

			if (lotCurrencySelected) {
				JOptionPane.showMessageDialog(this, ATRResource.getString("NoCurrencyLotSelected"));
			}

			return false;
		}

		if (selectedTreatments.isEmpty()) {
			JOptionPane.showMessageDialog(this, ATRResource.getString("message.empty.function"));
			return false;
		}

		// Each ticked treatment is looked up in moSet for its parameter defaults object, as set up
		// by addParamIfNeeded.
		for (ObjectType selectedTreatment : selectedTreatments) {
			Field[] additionalParams = TreatmentsUtils.getAdditionalParams(selectedTreatment);
			ManagedObject selectedTreatmentMo = this.moSet.getAll(selectedTreatment).getFirstOrNull();

			for (Field additionalParam : additionalParams) {
				// A parameter left null blocks the launch with a message naming the first missing
				// parameter; a treatment with no parameter object in the set is not checked.
				if (selectedTreatmentMo != null && selectedTreatmentMo.get(additionalParam) == null) {
					JOptionPane.showMessageDialog(this,
							ATRResource.getMessage("check.NoParamSelected", this.descriptionHandler.getName(additionalParam)));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The four helpers below combine the single and lot flags of one entity kind;
	 * getSelectedEntityId and getRoot rely on them to pick the kind.
	 */
	private boolean isPortfolioSelected() {
		return portfolioSelected || lotPortfoliosSelected;
	}

	private boolean isIndexSelected() {
		return indexSelected || lotIndexSelected;
	}

	private boolean isBenchmarkSelected() {
		return benchmarkSelected || lotBenchmarkSelected;
	}

	private boolean isCurrencySelected() {
		return currencySelected || lotCurrencySelected;
	}

	/**
	 * The only public path to a launch: false means nothing was sent, either because validation
	 * failed or because building or launching threw.
	 */
	public boolean commit() {
		if (this.checkDataReady()) {
			try {
				// The sequence XML is built completely before the launch call, so a failure while
				// building sends nothing.
				String sequenceXML = createAndLaunchSequence();
				// Any failure building or launching the sequence is shown in a dialog and reported
				// as not committed.
				ProcessWrapperImpl.getInstance().launchTreatments(sequenceXML, this.moAccess.getUserId());
				return true;
			} catch (Exception e) {
				ExceptionDialog.showException(e);
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Builds one sequence named "launch checks" whose root is the entity-level treatment from
	 * getRoot, followed by one parallel group holding a treatment per ticked check. Example: index
	 * lot id 7 with ticked checks whose definition ids are 12 and 5 gives treatments added in the
	 * order 5 then 12, each built with id 7, the chosen dates and the lot flag true, then merged
	 * with its parameter objects.
	 */
	String createAndLaunchSequence() throws Exception {
		// A null id gives an empty string instead of a sequence; commit checks readiness first so
		// this is not reached in that flow.
		Integer id = getSelectedEntityId();

		if (id == null) {
			return "";
		}

		// The dates are read once for all check treatments; getRoot reads the combos again for the
		// root treatment.
		Date fromDate = fromDateCombo.getDate();
		Date toDate = toDateCombo.getDate();

		ManagedObject rootMo = getRoot();
		ArrayList<ObjectType> orderedTreatments = getOrderedSelectedTreatments();

		SequencialTreatments sequencialTreatments = SequenceBuilder.init("launch checks", rootMo);
		ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();

		for (ObjectType treatmentType : orderedTreatments) {
			// The lot flag is true when any lot radio button is on, not only the lot of the entity
			// whose id was resolved; because only one radio button in the shared group is selected
			// at a time, it matches that entity in practice.
			boolean isLot = lotIndexSelected || lotPortfoliosSelected || lotBenchmarkSelected || lotCurrencySelected;
			ManagedObject treatmentMo = TreatmentsUtils.createCheckTreatmentMo(treatmentType, id, fromDate, toDate, isLot);

			List<ManagedObject> paramMos = this.moSet.getAll(treatmentType);
			// The parameter objects edited in the panel are merged into the new treatment object
			// here, so edits made after ticking are included.
			treatmentMo = TreatmentsUtils.updateTreatmentMoWithParams(treatmentType, treatmentMo, paramMos);

			parallelTreatments.addTreatment(treatmentMo);
		}

		// Closing the parallel group returns to the sequence builder; the finished sequence is
		// then serialized to the XML string that commit sends.
		Sequence sequence = parallelTreatments.endParallel().get();
		return SequenceXmlWriter.writeXML(sequence);
	}

	/**
	 * Tries portfolio, index, benchmark, then currency; the first kind whose single or lot flag is
	 * set decides, and when that kind has nothing chosen the result is null without trying the
	 * later kinds.
	 */
	private Integer getSelectedEntityId() {
		if (isPortfolioSelected()) {
			return getSelectedPortfId();
		} else if (isIndexSelected()) {
			return getSelectedIndexId();
		} else if (isBenchmarkSelected()) {
			return getSelectedBenchmarkId();
		} else if (isCurrencySelected()) {
			return getSelectedCurrencyId();
		}
		return null;
	}

	/**
	 * Uses the same kind precedence as getSelectedEntityId and passes that kind's own lot flag; a
	 * kind with no chosen id yields a null root through the Optional.
	 */
	private ManagedObject getRoot() {
		if (isPortfolioSelected()) {
			return Optional.ofNullable(getSelectedPortfId())
					.map(id -> PortfolioCheckTreatmentType.createTreatmentMo(id, fromDateCombo.getDate(), toDateCombo.getDate(), lotPortfoliosSelected))
					.orElse(null);
		} else if (isIndexSelected()) {
			return Optional.ofNullable(getSelectedIndexId())
					.map(id -> IndexCheckTreatmentType.createTreatmentMo(id, fromDateCombo.getDate(), toDateCombo.getDate(), lotIndexSelected))
					.orElse(null);
		} else if (isBenchmarkSelected()) {
			return Optional.ofNullable(getSelectedBenchmarkId())
					.map(id -> CheckDataBenchmarkValorizationTreatmentType.createTreatmentMo(id, fromDateCombo.getDate(), toDateCombo.getDate(), lotBenchmarkSelected))
					.orElse(null);
		} else {
			// Currency selections have no root treatment, so the sequence root is null for them.
			return null;
		}
	}

	private Integer getSelectedPortfId() {
		// The single entity wins over the lot when both flags are set; the lot id is used only
		// when no single entity is selected.
		if (portfolioSelected) {
			ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (portfMo != null) {
				return portfMo.get(PortfolioType.ID);
			}
		}
		if (lotPortfoliosSelected) {
			ManagedObject portfGroupMo = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (portfGroupMo != null) {
				return portfGroupMo.get(PortfolioLotType.ID);
			}
		}
		return null;
	}

	/**
	 * Same precedence as getSelectedPortfId: the single index wins, and the lot id is used only
	 * when no single index is chosen.
	 */
	private Integer getSelectedIndexId() {
		if (indexSelected) {
			ManagedObject indexMo = selectionHandler.getLastSelectedMo(CompositeIndexType.INSTANCE);
			if (indexMo != null) {
				return indexMo.get(CompositeIndexType.ID);
			}
		}
		if (lotIndexSelected) {
			ManagedObject indexGroupMo = selectionHandler.getLastSelectedMo(IndexLotType.INSTANCE);
			if (indexGroupMo != null) {
				return indexGroupMo.get(IndexLotType.ID);
			}
		}

		return null;
	}

	/**
	 * Benchmarks read their id from BENCH_ID and benchmark lots from BENCH_LOT_ID, with the same
	 * single-before-lot precedence as the other getters.
	 */
	private Integer getSelectedBenchmarkId() {
		if (benchmarkSelected) {
			ManagedObject benchmarkMo = selectionHandler.getLastSelectedMo(BenchmarkType.INSTANCE);
			if (benchmarkMo != null) {
				return benchmarkMo.get(BenchmarkType.BENCH_ID);
			}
		}
		if (lotBenchmarkSelected) {
			ManagedObject benchmarkGroupMo = selectionHandler.getLastSelectedMo(BenchmarkLotType.INSTANCE);
			if (benchmarkGroupMo != null) {
				return benchmarkGroupMo.get(BenchmarkLotType.BENCH_LOT_ID);
			}
		}

		return null;
	}

	/**
	 * Same precedence for currencies; the single currency combo cannot offer the undefined
	 * currency object, since getCurrencyRadioPanelGroup filters it out.
	 */
	private Integer getSelectedCurrencyId() {
		if (currencySelected) {
			ManagedObject currencyMo = selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
			if (currencyMo != null) {
				return currencyMo.get(TCurrencyType.ID);
			}
		}
		if (lotCurrencySelected) {
			ManagedObject currencyGroupMo = selectionHandler.getLastSelectedMo(CurrencyLotType.INSTANCE);
			if (currencyGroupMo != null) {
				return currencyGroupMo.get(CurrencyLotType.ID);
			}
		}

		return null;
	}

	private ArrayList<ObjectType> getOrderedSelectedTreatments() {
		// The set is copied into a list because a HashSet has no order to sort.
		ArrayList<ObjectType> orderedTreatments = new ArrayList<>(selectedTreatments);
		// Treatments run in parallel but are added in ascending treatment definition id so the
		// generated XML has a stable order; a treatment definition without an id would throw a
		// NullPointerException here.
		orderedTreatments.sort((objectType1, objectType2) -> {
			TreatmentFunctor functor1 = TreatmentsUtils.getFunctor(objectType1);
			TreatmentFunctor functor2 = TreatmentsUtils.getFunctor(objectType2);
			Integer treatmentDef1 = functor1.getTreatmentDef().get(TreatmentDefinitionType.ID);
			Integer treatmentDef2 = functor2.getTreatmentDef().get(TreatmentDefinitionType.ID);
			return treatmentDef1.compareTo(treatmentDef2);
		});
		return orderedTreatments;
	}

	/**
	 * Rights only ever disable components here, nothing is enabled. Results reconciliation builds
	 * no index, benchmark or currency selector, so only the portfolio parts and the date panel are
	 * touched there. In data consistency the currency selector group is not built, so the currency
	 * branch stays inside the data availability case.
	 */
	private void setEnable() {
		switch (phase) {
			case DATA_AVAILABILITY:
				if (!hasCurrencyRight) {
					JComponentUtils.enableAllComponents(false, currencyRadioPanelGroup);
					JComponentUtils.enableAllComponents(false, currencyTreatmentPanel);
				}
				// falls through: data availability also applies the data consistency rules

			case DATA_CONSISTENCY:
				enableComponentsForDataConsistency();
				break;

			case RESULTS_RECONCILIATION:
				if (!hasPtfRight) {
					JComponentUtils.enableAllComponents(false, ptfRadioPanelGroup);
					JComponentUtils.enableAllComponents(false, ptfTreatmentPanel);
					JComponentUtils.enableAllComponents(false, classifTreatmentPanel);
					JComponentUtils.enableAllComponents(false, datePanel);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Example in data consistency for a user holding the index right only: the portfolio and
	 * benchmark groups and their panels are disabled, the date panel stays enabled, and the single
	 * index button is selected so its callback enables the index checks.
	 */
	private void enableComponentsForDataConsistency() {
		if (!hasIndexRight) {
			JComponentUtils.enableAllComponents(false, indexRadioPanelGroup);
			JComponentUtils.enableAllComponents(false, indexTreatmentPanel);
		}

		if (!hasBenchmarkRight) {
			JComponentUtils.enableAllComponents(false, benchmarkRadioPanelGroup);
			JComponentUtils.enableAllComponents(false, benchmarkTreatmentPanel);
		}

		if (!hasPtfRight) {
			JComponentUtils.enableAllComponents(false, ptfRadioPanelGroup);
			JComponentUtils.enableAllComponents(false, ptfTreatmentPanel);
			JComponentUtils.enableAllComponents(false, classifTreatmentPanel);
		}

		// The date range is disabled only when no launch right at all is held.
		if (!hasPtfRight && !hasIndexRight && !hasBenchmarkRight && !hasCurrencyRight) {
			JComponentUtils.enableAllComponents(false, datePanel);
		}

		// With a right for one entity kind only, its single-entity button is selected so the user
		// starts on the only usable selector.
		if (hasIndexRight && !hasPtfRight && !hasBenchmarkRight && !hasCurrencyRight) {
			indexRadioBtn.setSelected(true);
		}

		if (hasBenchmarkRight && !hasIndexRight && !hasPtfRight && !hasCurrencyRight) {
			benchmarkRadioBtn.setSelected(true);
		}

		// The null test is needed because in data consistency no currency selector is built and
		// this button stays null.
		if (hasCurrencyRight && !hasIndexRight && !hasPtfRight && !hasBenchmarkRight && currencyRadioBtn != null) {
			currencyRadioBtn.setSelected(true);
		}
	}

	/**
	 * The action given to the button does the work; the button only carries a tooltip, the shared
	 * preferred button size and a name.
	 */
	private JButton createExcludedSecuritiesButton() {
		JButton excludedSecurityBtn = new JButton(new ViewExcludedSecuritiesAction(moAccess));
		excludedSecurityBtn.setToolTipText(ATRResource.getString("instrument.excluded.title"));
		excludedSecurityBtn.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		excludedSecurityBtn.setName("viewExcludedSecuritiesBtn");
		return excludedSecurityBtn;
	}

	/**
	 * Built by PortfolioUtils from the shared selection handler and the calendar id field; the two
	 * listeners below only manage whether it is enabled.
	 */
	private JButton createCalendarButton() {
		final JButton viewCalendarBtn = PortfolioUtils.createViewCalendarButton(this.selectionHandler, "viewCalendarBtn", (AbstractField) CalendarType.ID);
		this.selectionHandler.addListener(CalendarType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				// A calendar choice alone enables the button even while the treatment's parameters
				// are not selected.
				viewCalendarBtn.setEnabled(mo != null);
			}
		});
		this.selectionHandler.addListener(MissingCurrencyFxRatesTreatmentType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				if (mo == null) {
					viewCalendarBtn.setEnabled(false);
				} else {
					// The calendar button needs both the treatment parameters selected and a
					// calendar chosen; either listener can fire first, so each looks at the other
					// state.
					viewCalendarBtn.setEnabled(LaunchCheckMoPanel.this.selectionHandler.getLastSelectedMo(CalendarType.INSTANCE) != null);
				}
			}
		});
		// Starts disabled until the treatment check box is ticked and a calendar is picked.
		viewCalendarBtn.setEnabled(false);
		return viewCalendarBtn;
	}

	/**
	 * Preselects an index (type 4) or benchmark (type 2) and its tab; benchmarks are only handled
	 * in data availability, as only index selectors are set for both phases. An id not in the
	 * loaded set leaves the combo unchanged.
	 */
	public void initialseSelection(ControlPhase phase, Integer entityTypeId, Integer entityId) {
		if (ControlPhase.DATA_AVAILABILITY == phase) {
			// entityTypeId must not be null, since each comparison with an int literal unboxes it.
			// Example: type 4 with id 15 turns on the single index button, shows tab 1 and sets
			// the index combo to index 15 if that index was loaded.
			if (4 == entityTypeId) {
				indexRadioBtn.setSelected(true);
				// Tab 1 is the index tab only when the portfolio tab was added first; the tab
				// change listener then also selects the index button when the user holds the index
				// right.
				tabbedPane.setSelectedIndex(1);
				ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityId));
				if (indexMo != null) {
					// The combo is set last, while indexSelected is already true, so the index
					// selection listener runs against the index state.
					indexCombo.setSelectedItem(indexMo);
				}
			}

			if (2 == entityTypeId) {
				benchmarkRadioBtn.setSelected(true);
				// Tab 2 is the benchmark tab only when the portfolio and index tabs were both
				// added before it.
				tabbedPane.setSelectedIndex(2);
				ManagedObject benchmarkMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, entityId));
				if (benchmarkMo != null) {
					benchmarkCombo.setSelectedItem(benchmarkMo);
				}
			}
		}

		if (ControlPhase.DATA_CONSISTENCY == phase) {
			if (4 == entityTypeId) {
				// Same steps as the index case in data availability; a benchmark type id is
				// ignored in this phase.
				indexRadioBtn.setSelected(true);
				tabbedPane.setSelectedIndex(1);
				ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, entityId));
				if (indexMo != null) {
					indexCombo.setSelectedItem(indexMo);
				}
			}
		}
	}
}
