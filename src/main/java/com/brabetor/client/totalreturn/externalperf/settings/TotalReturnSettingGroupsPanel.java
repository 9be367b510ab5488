/*
 * Runs a Swing editor for setting groups: a table of groups on the left and, on the right, tabs
 * for the selected group's share settings, benchmark/index settings and its periods and
 * statistics. Every table, tree, checker and action works on one shared MoSet. Selecting a group
 * in the left table runs the listener from initListeners, which offers to save or discard pending
 * edits, reloads that group's compositions and linked entities into the MoSet, and then refreshes
 * the tree, the period panel and the tabs. Static groups show tables filtered by group membership,
 * while dynamic groups show filter panels built from the group's XML filter fields. commit writes
 * all pending MoSet changes through MoAccess.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.settings.ViewSettingAction;
import com.brabetor.client.components.indicators.IndicatorTreePanel;
import com.brabetor.client.components.indicators.IndicatorTreePanelBuilder;
import com.brabetor.client.components.periods.PeriodCheckPanel;
import com.brabetor.client.components.periods.PeriodCheckPanelBuilder;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction.Builder;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.client.totalreturn.externalperf.settings.action.AddSettingsToGroupAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DeleteSettingGroupAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.DeleteSettingsFromGroupAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.NewSettingGroupAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.OpenEntityValueAction;
import com.brabetor.client.totalreturn.externalperf.settings.action.RenameSettingGroupAction;
import com.brabetor.client.totalreturn.externalperf.settings.filter.DynamicSettingGroupFilterPanel;
import com.brabetor.client.totalreturn.externalperf.settings.panels.benchmarkindex.BenchmarkIndexSettingsTableBuilder;
import com.brabetor.client.totalreturn.externalperf.settings.panels.share.ShareSettingsTableBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.SettingPeriodCompoType;
import com.brabetor.metamodel.portfolio.SettingStatisticCompoType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFeesTypeLgType;
import com.brabetor.metamodel.typology.TFeesTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorCategoryLgType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryLgType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagLgType;
import com.brabetor.metamodel.typology.TTotalReturnSettingTagType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPerfSettingValuationTypeType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Main panel to manage setting groups
 */
public class TotalReturnSettingGroupsPanel extends AbstractJMoPanel {

	/**
	 * Card names for the two CardLayouts. The share panel uses STATIC and DYNAMIC, and the
	 * benchmark/index panel uses the other two; the names passed to add and show must match.
	 */
	private static final String STATIC = "static";
	private static final String DYNAMIC = "dynamic";
	private static final String BENCHMARK_INDEX_STATIC = "benchmarkIndexStatic";
	private static final String BENCHMARK_INDEX_DYNAMIC = "benchmarkIndexDynamic";

	/**
	 * Source of every cache read and query in this panel, and the target of applyChanges in
	 * commit.
	 */
	private final MoAccess moAccess;
	/**
	 * Passed unchanged to every table builder, filter panel and toolbar action created here.
	 */
	private final boolean isRightReadOnly;

	/**
	 * Holds the selection of the left group table. The last selected SettingGroup mo is read by
	 * the static row filter, both indicator checkers, the tab refresh and the group actions, so
	 * they all follow the same group.
	 */
	private final MoSelectionHandler leftPanelSelectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Shared working set. loadData assigns it once, and reloadData then resets only the per-group
	 * types. Builders and actions receive this reference when created, so reassigning the field
	 * after createLayout would leave them on the old set.
	 */
	private MoSet moSet;

	private IndicatorTreePanel indicatorTreePanel;
	private PeriodCheckPanel periodPanel;

	private JMoTable groupTable;
	/**
	 * While true, the group selection listener returns at once: there is no save prompt, no reload
	 * and no refresh. Only setGroupCreationMode changes it.
	 */
	private boolean isGroupCreationMode = false;

	/**
	 * Switches the benchmark/index tab between its static and dynamic cards.
	 */
	private final CardLayout benchmarkIndexSettingGroupCardLayout = new CardLayout();
	/**
	 * Switches the share tab between its static and dynamic cards.
	 */
	private final CardLayout shareSettingGroupCardLayout = new CardLayout();
	private JPanel benchmarkIndexSettingGroupPanel;
	private DynamicSettingGroupFilterPanel benchmarkIndexDynamicFilterPanel;
	private TotalReturnSettingsTablePanel benchmarkIndexDynamicSettingsTablePanel;
	private TotalReturnSettingsTablePanel staticBenchmarkIndexSettingTablePanel;
	private JPanel shareSettingGroupPanel;
	private DynamicSettingGroupFilterPanel shareDynamicFilterPanel;
	private TotalReturnSettingsTablePanel shareDynamicSettingsTablePanel;
	private TotalReturnSettingsTablePanel staticShareSettingTablePanel;
	private JTabbedPane settingGroupTabbedPane;

	/**
	 * Starts true, so closed benchmarks and indexes are hidden by default. Both benchmark/index
	 * checkboxes write it, and the static row filter and isHideClosedSettings read it.
	 */
	private boolean hideClosedSettings = true;
	/**
	 * Holds the static and dynamic benchmark/index checkboxes, so each listener can set the other
	 * to the same state.
	 */
	private final List<JCheckBox> hideClosedCheckBoxes = new ArrayList<>();
	/**
	 * Filled once in the constructor by loadDataForEntities and handed to both dynamic filter
	 * panels. reloadData does not refresh it.
	 */
	private List<ManagedObject> entityMos;

	/**
	 * @param moAccess        information
	 * @param isRightReadOnly to check rights
	 */
	public TotalReturnSettingGroupsPanel(final MoAccess moAccess, final boolean isRightReadOnly) {
		this.moAccess = moAccess;
		// Runs before loadData, which reads currencies and valuation points from the cache.
		this.moAccess.loadCurrenciesWithValuationPoint();

		this.descriptionHandler = this.moAccess.getDescriptionHandler();
		this.isRightReadOnly = isRightReadOnly;

		leftPanelSelectionHandler = new MoSelectionHandler();

		// Both loads must come before createLayout: the table builders and dynamic filter panels
		// take moSet and entityMos when they are built, and would otherwise receive null.
		loadData();
		loadDataForEntities();

		createLayout();
		// Registered last because the listener uses indicatorTreePanel, periodPanel and the table
		// panels, which only exist after createLayout.
		initListeners();
	}

	@Override
	protected void loadData() {
		// Fills the shared set with cached typologies and their language tables, the built-in
		// valuation and static/dynamic types, indicator categories other than id -1, every setting
		// group and the generic typologies. Settings and their compositions are not loaded here;
		// reloadData fetches them per selected group.
		this.moSet = MoSetBuilder.init().addAll(moAccess.getFromCache(TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE, TNavPriceAssocType.INSTANCE, TNavPriceAssocLgType.INSTANCE,
				TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE, TNavTypeType.INSTANCE, TNavTypeLgType.INSTANCE, TFeesTypeType.INSTANCE, TFeesTypeLgType.INSTANCE,
				TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TValuationPointType.INSTANCE, TCurrencyType.INSTANCE,
				TCurrencyLgType.INSTANCE, TPerfSettingCategoryType.INSTANCE, TPerfSettingCategoryLgType.INSTANCE, TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE, TechUserType.INSTANCE,
				TTotalReturnSettingTagType.INSTANCE, TTotalReturnSettingTagLgType.INSTANCE)) //
				.addAll(TPerfSettingValuationTypeType.INSTANCE.getInitialMos()) //
				.addAll(moAccess.runQueries( //
						moAccess.startQuery(TIndicatorCategoryType.INSTANCE, Constraints.notEqual(TIndicatorCategoryType.ID, -1)).selectAll(),
						moAccess.startQuery(TIndicatorCategoryLgType.INSTANCE, Constraints.notEqual(TIndicatorCategoryType.LG_INSTANCE.getIdField(), -1)).selectAll())) //
				.addAll(moAccess.runQueries( //
						moAccess.startQuery(SettingGroupType.INSTANCE).selectAll(), //
						moAccess.startQuery(TTypogenTypeType.INSTANCE).selectAll(), //
						moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll())) //
				.addAll(TStaticDynamicTypeType.INSTANCE.getInitialMos()) //
				.getMoSet();
	}

	@Override
	protected void createLayout() {
		// Group table on the left, tabs on the right, with the divider 250 pixels from the left
		// edge.
		final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal() //
				.setLeft(createGroupTablePanel()) //
				.setRight(createRightPanel()) //
				.setDividerLocation(250) //
				.getSplitPane();
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);
	}

	@Override
	public boolean commit() {
		// With no pending change nothing is sent and false is returned. The selection listener
		// treats false as a failed save, but it only calls commit after isModified has returned
		// true.
		if (this.isModified()) {
			return this.moAccess.applyChanges(this.moSet, AuditCommentFunctor.DEFAULT);
		}
		return false;
	}

	@Override
	public boolean isModified() {
		// Counts any pending change in the whole set, including typology mos, not only the
		// selected group's compositions.
		return this.moSet.containsChanges();
	}

	public boolean isHideClosedSettings() {
		return hideClosedSettings;
	}

	/**
	 * Runs six joined queries through TotalReturnSetting: share classes and their portfolios for
	 * settings whose entity is a portfolio share, benchmarks used as reference (benchmark or
	 * benchmark-in-share reference type) or as entity, and composite indexes used as reference or
	 * as entity. Only the selected columns are fetched. The rows are kept in entityMos for the
	 * dynamic filter panels and are not added to moSet.
	 */
	private void loadDataForEntities() {
		entityMos = moAccess.runQueries(//
				// portfolio share
				moAccess.startQuery(PortfolioShareClassType.INSTANCE, and( //
						equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID), //
						equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE) //
				)).select(PortfolioShareClassType.PORTF_ID).select(PortfolioShareClassType.IS_ALIVE).select(PortfolioShareClassType.NAME).select(PortfolioShareClassType.PSH_CODE), //
				moAccess.startQuery(PortfolioType.INSTANCE, and( //
						equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), //
						equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID), //
						equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE) //
				)).select(PortfolioType.IS_ALIVE).select(PortfolioType.NAME).select(PortfolioType.CODE), //
				// benchmark as reference
				moAccess.startQuery(BenchmarkType.INSTANCE, and( //
						equal(BenchmarkType.BENCH_ID, TotalReturnSettingType.REF_ID), //
						in(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK, TEntityTypeType.BENCHMARK_IN_PORTF_SHARE) //
				)).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.CLOSING_DATE).select(BenchmarkType.BENCH_CODE), //
				// benchmark as entity
				moAccess.startQuery(BenchmarkType.INSTANCE, and( //
						equal(BenchmarkType.BENCH_ID, TotalReturnSettingType.ENTITY_ID), //
						equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK) //
				)).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.CLOSING_DATE).select(BenchmarkType.BENCH_CODE), //
				// composite index as reference
				moAccess.startQuery(CompositeIndexType.INSTANCE, and( //
						equal(CompositeIndexType.ID, TotalReturnSettingType.REF_ID), //
						equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.INDEX) //
				)).select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.CLOSE_DATE).select(CompositeIndexType.INDEX_CODE), //
				// composite index as entity
				moAccess.startQuery(CompositeIndexType.INSTANCE, and( //
						equal(CompositeIndexType.ID, TotalReturnSettingType.ENTITY_ID), //
						equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.INDEX) //
				)).select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.CLOSE_DATE).select(CompositeIndexType.INDEX_CODE) //

		);
	}

	/**
	 * Builds each card panel with its static card first, then the tab pane. The tab order is
	 * shares at index 0, benchmark/index at 1 and periods/statistics at 2, which is the index
	 * expected by initialiseSelection.
	 */
	private JTabbedPane createRightPanel() {
		shareSettingGroupPanel = new JPanel(shareSettingGroupCardLayout);
		shareSettingGroupPanel.add(createStaticShareSettingPanel(), STATIC);
		shareSettingGroupPanel.add(createDynamicShareSettingPanel(), DYNAMIC);

		benchmarkIndexSettingGroupPanel = new JPanel(benchmarkIndexSettingGroupCardLayout);
		benchmarkIndexSettingGroupPanel.add(createStaticBenchmarkIndexSettingPanel(), BENCHMARK_INDEX_STATIC);
		benchmarkIndexSettingGroupPanel.add(createDynamicBenchmarkIndexSettingPanel(), BENCHMARK_INDEX_DYNAMIC);

		settingGroupTabbedPane = new JTabbedPane();
		settingGroupTabbedPane.add(ATRResource.getString("share.settings"), shareSettingGroupPanel);
		settingGroupTabbedPane.add(ATRResource.getString("benchmark.index.settings"), benchmarkIndexSettingGroupPanel);
		settingGroupTabbedPane.add(ATRResource.getString("calculPeriods.statistics"), createStatAndPeriodPanel());
		settingGroupTabbedPane.setName("settingGroupTabbedPane");

		// Every tab switch re-applies the card choice and refreshes the tables for the currently
		// selected group.
		settingGroupTabbedPane.addChangeListener(e -> {
			final ManagedObject settingGroupMo = leftPanelSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
			refreshTabbedPane(settingGroupMo);
		});

		return settingGroupTabbedPane;
	}

	/**
	 * Picks the cards from the group's SETTING_GROUP_TYPE_ID. Only a value equal to the dynamic
	 * type's id shows the dynamic cards; a null group or any other value shows the static cards.
	 * For example, deselecting all groups passes null and falls to the static branch.
	 */
	private void refreshTabbedPane(final ManagedObject settingGroupMo) {
		if (settingGroupMo != null && TStaticDynamicTypeType.MO_DYNAMIC.getId().equals(settingGroupMo.get(SettingGroupType.SETTING_GROUP_TYPE_ID))) {
			// Clears old warnings before the filters are re-read for the newly selected group.
			shareDynamicSettingsTablePanel.setWarningMessage(null);
			benchmarkIndexDynamicSettingsTablePanel.setWarningMessage(null);
			shareSettingGroupCardLayout.show(shareSettingGroupPanel, DYNAMIC);

			// Loads the share filter from the share XML field and the benchmark/index filter from
			// the other XML field. The refreshes below come after this, so the tables filter with
			// the new group's criteria.
			shareDynamicFilterPanel.initFilter(settingGroupMo.get(SettingGroupType.DYNAMIC_FILTER_XML_SHARE));
			benchmarkIndexDynamicFilterPanel.initFilter(settingGroupMo.get(SettingGroupType.DYNAMIC_FILTER_XML_OTHER));

			shareDynamicSettingsTablePanel.refresh();
			benchmarkIndexDynamicSettingsTablePanel.refresh();
			benchmarkIndexSettingGroupCardLayout.show(benchmarkIndexSettingGroupPanel, BENCHMARK_INDEX_DYNAMIC);
		} else {
			// Static branch: both static tables are refreshed so their membership filter
			// re-evaluates against the current group.
			shareSettingGroupCardLayout.show(shareSettingGroupPanel, STATIC);
			staticShareSettingTablePanel.refresh();
			staticBenchmarkIndexSettingTablePanel.refresh();
			benchmarkIndexSettingGroupCardLayout.show(benchmarkIndexSettingGroupPanel, BENCHMARK_INDEX_STATIC);
		}
	}

	private JPanel createStaticShareSettingPanel() {
		// This handler tracks selection in the static share table only. It drives the delete, open
		// and portfolio actions of that table's toolbar, separately from the left group selection.
		final MoSelectionHandler selectionHandler = new MoSelectionHandler();
		final JMoTableBuilder tableBuilder = new ShareSettingsTableBuilder(
				moSet, //
				selectionHandler, //
				descriptionHandler, //
				MoStatusProvider.NULL, //
				isRightReadOnly).get();
		// createStaticSettingTable installs the membership filter; the toolbar below then receives
		// the resulting panel.
		staticShareSettingTablePanel = createStaticSettingTable(TotalReturnSettings.SHARES, tableBuilder);
		return createStaticSettingPanel(TotalReturnSettings.SHARES, staticShareSettingTablePanel, selectionHandler);
	}

	/**
	 * Same construction as the static share panel, but with the benchmark/index table builder and
	 * settings type.
	 */
	private JPanel createStaticBenchmarkIndexSettingPanel() {
		final MoSelectionHandler selectionHandler = new MoSelectionHandler();
		final JMoTableBuilder tableBuilder = new BenchmarkIndexSettingsTableBuilder(
				moSet, //
				selectionHandler, //
				descriptionHandler, //
				MoStatusProvider.NULL, //
				isRightReadOnly).get();
		staticBenchmarkIndexSettingTablePanel = createStaticSettingTable(TotalReturnSettings.BENCHMARK_INDEX, tableBuilder);
		return createStaticSettingPanel(TotalReturnSettings.BENCHMARK_INDEX, staticBenchmarkIndexSettingTablePanel, selectionHandler);
	}

	/**
	 * Toolbar at the top and table in the centre. Only the BENCHMARK_INDEX variant gets the
	 * hide-closed checkbox at the bottom, which is registered in hideClosedCheckBoxes so it can be
	 * kept in sync with the dynamic one.
	 */
	private JPanel createStaticSettingPanel(final TotalReturnSettings settingsType, final TotalReturnSettingsTablePanel staticSettingTablePanel, final MoSelectionHandler settingSelectionHandler) {
		final JPanel staticPanel = new JPanel(new BorderLayout());
		staticPanel.add(createStaticSettingToolBar(settingsType, staticSettingTablePanel, settingSelectionHandler), BorderLayout.NORTH);
		staticPanel.add(staticSettingTablePanel, BorderLayout.CENTER);
		staticPanel.setBorder(BorderFactory.createTitledBorder(""));

		if (TotalReturnSettings.BENCHMARK_INDEX == settingsType) {
			final JCheckBox hideSettingsCheckBox = new JCheckBox(ATRResource.getString("settingsPanel.hideClosingDate"), hideClosedSettings);
			hideSettingsCheckBox.setName("hideBenchmarkIndexClosedSettings");
			hideClosedCheckBoxes.add(hideSettingsCheckBox);
			// This checkbox and the one in the dynamic benchmark preview write the same
			// hideClosedSettings field. Each one refreshes its own table and sets the other
			// checkbox to the same state, which then refreshes its table too.
			hideSettingsCheckBox.addItemListener(e -> {
				// Records the new state before refreshing, because the filter reads
				// hideClosedSettings.
				hideClosedSettings = (e.getStateChange() == ItemEvent.SELECTED);
				staticSettingTablePanel.refresh();
				hideClosedCheckBoxes.forEach(checkBox -> checkBox.setSelected(hideClosedSettings));

			});
			staticPanel.add(hideSettingsCheckBox, BorderLayout.SOUTH);
		}
		return staticPanel;
	}

	/**
	 * A row is shown only when every test passes: the setting is non-null; SHARES keeps only
	 * entity type 11 and BENCHMARK_INDEX keeps all other types; when hiding is on, the
	 * closing-date check passes; and a SettingGroupCompo keyed by the selected group and the
	 * setting exists in moSet. For example, with group 5 selected, setting 42 appears only if
	 * compo (5, 42) is in the set.
	 */
	private TotalReturnSettingsTablePanel createStaticSettingTable(final TotalReturnSettings settingsType, final JMoTableBuilder tableBuilder) {
		final TotalReturnSettingsTablePanel staticSettingTablePanel = new TotalReturnSettingsTablePanel(moSet, settingsType, tableBuilder);
		staticSettingTablePanel.setFilter(settingMo -> {
			if (settingMo == null) {
				return false;
			}
			// entity type 11 is the portfolio share class
			if (TotalReturnSettings.SHARES == settingsType && 11 != settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID)) {
				return false;
			}
			if (TotalReturnSettings.BENCHMARK_INDEX == settingsType && 11 == settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID)) {
				return false;
			}
			// The closing-date test runs only while hideClosedSettings is true; when it is false,
			// closed entities stay visible.
			if (hideClosedSettings && !TotalReturnSettingsUtils.filterClosingDateForBenchmarkIndex(moSet, settingMo, settingsType)) {
				return false;
			}
			// Read on every filter call, so after a new selection, refreshing the table is enough
			// to follow the group.
			final ManagedObject groupMo = leftPanelSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
			final Key compoKey = KeyBuilder.init(SettingGroupCompoType.INSTANCE) //
					.set(SettingGroupCompoType.SETTING_GROUP_ID, groupMo.get(SettingGroupType.ID)) //
					.set(SettingGroupCompoType.PERF_SETTING_ID, settingMo.get(TotalReturnSettingType.ID)) //
					.getKey();
			return moSet.contains(compoKey);
		});

		// Installed with no items added here.
		final JMoPopupMenu popupMenu = new JMoPopupMenu();
		staticSettingTablePanel.setPopupMenu(popupMenu);
		return staticSettingTablePanel;
	}

	/**
	 * Both settings types get add and delete buttons, an open-entity button and an open-reference
	 * button. BENCHMARK_INDEX also gets an entity-value button, and SHARES gets a view-portfolio
	 * button. Button names are prefixed with the settings type's string form, so the two toolbars
	 * get distinct names.
	 */
	private JToolBar createStaticSettingToolBar(final TotalReturnSettings settingsType, final TotalReturnSettingsTablePanel staticSettingTablePanel, final MoSelectionHandler settingSelectionHandler) {
		final JToolBar staticSettingsToolBar = new JToolBar();

		// Adding acts on the left-selected group; it receives this panel and the static table
		// panel.
		staticSettingsToolBar.add( //
				new AddSettingsToGroupAction(moAccess, leftPanelSelectionHandler, moSet, isRightReadOnly, settingsType, staticSettingTablePanel, this) //
		).setName(settingsType + "addSettingsButton");

		// Removal needs both selections: the group from the left handler and the settings from
		// this table's handler.
		staticSettingsToolBar.add( //
				new DeleteSettingsFromGroupAction(leftPanelSelectionHandler, settingSelectionHandler, moSet, isRightReadOnly, staticSettingTablePanel) //
		).setName(settingsType + "deleteSettingsButton");

		staticSettingsToolBar.addSeparator();

		// The false flag and the ENTITY_ID/ENTITY_TYPE_ID fields make this action open the
		// setting's entity; the reference action below passes REF_ID/REF_ENTITY_TYPE_ID and true.
		final OpenEntityAction openEntityAction = new OpenEntityAction(this, TotalReturnSettingType.ENTITY_ID, TotalReturnSettingType.ENTITY_TYPE_ID, moSet, settingSelectionHandler, moAccess,
				settingsType, false);
		final JButton openEntityButton = staticSettingsToolBar.add(openEntityAction);
		openEntityButton.setName(settingsType + "viewSettingEntityButton");
		// Only the benchmark/index variant hands its button to the action.
		if (settingsType == TotalReturnSettings.BENCHMARK_INDEX) {
			openEntityAction.setButton(openEntityButton);
		}

		if (settingsType == TotalReturnSettings.BENCHMARK_INDEX) {
			final OpenEntityValueAction entityValueAction = new OpenEntityValueAction(settingSelectionHandler, moSet, moAccess);
			final JButton entityValueButton = staticSettingsToolBar.add(entityValueAction);
			entityValueButton.setName("viewSettingEntityValueButton");
			entityValueAction.setButton(entityValueButton);
			staticSettingsToolBar.addSeparator();
		}

		if (settingsType == TotalReturnSettings.SHARES) {
			staticSettingsToolBar.add( //
					createViewPortfolioAction(settingSelectionHandler)) //
					.setName("viewSettingPortfolioButton");
		}

		final OpenEntityAction openRefAction = new OpenEntityAction(this, TotalReturnSettingType.REF_ID, TotalReturnSettingType.REF_ENTITY_TYPE_ID, moSet, settingSelectionHandler, moAccess,
				settingsType, true);
		final JButton viewRefButton = staticSettingsToolBar.add(openRefAction);
		viewRefButton.setName(settingsType + "viewSettingReferenceButton");
		openRefAction.setButton(viewRefButton);

		return staticSettingsToolBar;
	}

	/**
	 * Filter at the top and preview at the bottom, with the divider 300 pixels down. setTop is
	 * evaluated first and creates shareDynamicSettingsTablePanel, which the preview panel in
	 * setBottom then places; reversing the two calls would add a null table.
	 */
	private JSplitPane createDynamicShareSettingPanel() {
		final MoSelectionHandler selectionHandler = new MoSelectionHandler();

		return GUISplitPanelBuilder.initVertical() //
				.setTop(createFilterPanelForShare(selectionHandler)) //
				.setBottom(createPreviewSettingPanelForShare(selectionHandler)) //
				.setDividerLocation(300) //
				.getSplitPane();

	}

	private JPanel createFilterPanelForShare(final MoSelectionHandler selectionHandler) {
		// Sets both shareDynamicSettingsTablePanel and shareDynamicFilterPanel; the filter panel
		// is used on the next line.
		createDynamicSettingsTablePanelForShare(selectionHandler);

		final JPanel filterPanel = new JPanel(new BorderLayout());
		filterPanel.add(shareDynamicFilterPanel);
		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("expert.filter")));

		return filterPanel;
	}

	/**
	 * Creates the dynamic share table with its own selection handler and an Excel-enabled popup
	 * menu. It then creates the filter panel, which gets the table and a callback that refreshes
	 * it, and finally makes that filter panel the table's row filter. The table must exist before
	 * the filter panel, which takes it as an argument.
	 */
	private void createDynamicSettingsTablePanelForShare(final MoSelectionHandler selectionHandler) {

		final TotalReturnSettings settingsType = TotalReturnSettings.SHARES;

		shareDynamicSettingsTablePanel = new TotalReturnSettingsTablePanel( //
				moSet, //
				settingsType, //
				new ShareSettingsTableBuilder( //
						moSet, //
						selectionHandler, //
						descriptionHandler, //
						MoStatusProvider.NULL, //
						isRightReadOnly //
				).get());

		shareDynamicSettingsTablePanel.getSettingsTable().setName(settingsType + "dynamicSettingsTable");

		final JMoPopupMenu menu = new JMoPopupMenu();
		ExcelSupportBuilder.addExcelSupportToJMo(shareDynamicSettingsTablePanel.getSettingsTable(), menu, moSet);
		shareDynamicSettingsTablePanel.getSettingsTable().setPopupMenu(menu);

		shareDynamicFilterPanel = new DynamicSettingGroupFilterPanel( //
				this, //
				moAccess, //
				leftPanelSelectionHandler, //
				shareDynamicSettingsTablePanel, //
				() -> shareDynamicSettingsTablePanel.refresh(), //
				moSet, //
				settingsType, //
				isRightReadOnly, //
				entityMos //
		);

		shareDynamicFilterPanel.setName(settingsType + "dynamicFilterPanel");

		// The filter panel object itself decides which rows are shown, so changing its criteria
		// and calling the refresh callback updates the preview.
		shareDynamicSettingsTablePanel.setFilter(shareDynamicFilterPanel);
	}

	/**
	 * Same layout as the dynamic share panel. setTop must again run first, because it creates the
	 * table that the preview places.
	 */
	private JSplitPane createDynamicBenchmarkIndexSettingPanel() {
		final MoSelectionHandler selectionHandler = new MoSelectionHandler();

		return GUISplitPanelBuilder.initVertical() //
				.setTop(createFilterPanelForBenchmark(selectionHandler)) //
				.setBottom(createPreviewSettingPanelForBenchmark(selectionHandler)) //
				.setDividerLocation(300) //
				.getSplitPane();

	}

	private JPanel createFilterPanelForBenchmark(final MoSelectionHandler benchmarkIndexDynamicSelectionHandler) {
		createDynamicSettingsTablePanelForBenchmarkIndex(benchmarkIndexDynamicSelectionHandler);

		final JPanel filterPanel = new JPanel(new BorderLayout());
		filterPanel.add(benchmarkIndexDynamicFilterPanel);

		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("expert.filter")));

		return filterPanel;
	}

	/**
	 * Mirror of the share version, using the benchmark/index table builder and settings type, and
	 * storing the results in the benchmark/index fields.
	 */
	private void createDynamicSettingsTablePanelForBenchmarkIndex(final MoSelectionHandler benchmarkIndexDynamicSelectionHandler) {

		final TotalReturnSettings settingsType = TotalReturnSettings.BENCHMARK_INDEX;

		benchmarkIndexDynamicSettingsTablePanel = new TotalReturnSettingsTablePanel(
				moSet, //
				settingsType, //
				new BenchmarkIndexSettingsTableBuilder( //
						moSet, //
						benchmarkIndexDynamicSelectionHandler, //
						descriptionHandler, //
						MoStatusProvider.NULL, //
						isRightReadOnly //
				).get());

		benchmarkIndexDynamicSettingsTablePanel.getSettingsTable().setName(settingsType + "dynamicSettingsTable");

		final JMoPopupMenu menu = new JMoPopupMenu();
		ExcelSupportBuilder.addExcelSupportToJMo(benchmarkIndexDynamicSettingsTablePanel.getSettingsTable(), menu, moSet);
		benchmarkIndexDynamicSettingsTablePanel.getSettingsTable().setPopupMenu(menu);

		benchmarkIndexDynamicFilterPanel = new DynamicSettingGroupFilterPanel( //
				this, //
				moAccess, //
				leftPanelSelectionHandler, //
				benchmarkIndexDynamicSettingsTablePanel, //
				() -> benchmarkIndexDynamicSettingsTablePanel.refresh(), //
				moSet, //
				settingsType, //
				isRightReadOnly, //
				entityMos //
		);

		benchmarkIndexDynamicFilterPanel.setName(settingsType + "dynamicFilterPanel");

		benchmarkIndexDynamicSettingsTablePanel.setFilter(benchmarkIndexDynamicFilterPanel);
	}

	/**
	 * Puts the toolbar above the dynamic share table that createFilterPanelForShare already built;
	 * calling this earlier would add null.
	 */
	private JPanel createPreviewSettingPanelForShare(final MoSelectionHandler selectionHandler) {
		final JPanel previewSettingPanel = new JPanel(new BorderLayout());
		final JToolBar previewSettingToolBar = createToolBarMenuForShare(selectionHandler);
		previewSettingPanel.add(previewSettingToolBar, BorderLayout.NORTH);
		previewSettingPanel.add(shareDynamicSettingsTablePanel, BorderLayout.CENTER);
		previewSettingPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("settings")));
		return previewSettingPanel;
	}

	private JPanel createPreviewSettingPanelForBenchmark(final MoSelectionHandler benchmarkIndexDynamicSelectionHandler) {
		final JPanel previewSettingPanel = new JPanel(new BorderLayout());
		final JToolBar previewSettingToolBar = createToolBarMenuForBenchmarkIndex(benchmarkIndexDynamicSelectionHandler);
		previewSettingPanel.add(previewSettingToolBar, BorderLayout.NORTH);
		previewSettingPanel.add(benchmarkIndexDynamicSettingsTablePanel, BorderLayout.CENTER);
		previewSettingPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("settings")));

		// This checkbox shares hideClosedSettings with the static benchmark/index panel. It
		// refreshes the dynamic preview table and keeps the static checkbox in the same state.
		final JCheckBox hideSettingsCheckBox = new JCheckBox(ATRResource.getString("settingsPanel.hideClosingDate"), hideClosedSettings);
		hideClosedCheckBoxes.add(hideSettingsCheckBox);
		hideSettingsCheckBox.addItemListener(e -> {
			hideClosedSettings = (e.getStateChange() == ItemEvent.SELECTED);
			benchmarkIndexDynamicSettingsTablePanel.refresh();
			hideClosedCheckBoxes.forEach(checkBox -> checkBox.setSelected(hideClosedSettings));

		});
		previewSettingPanel.add(hideSettingsCheckBox, BorderLayout.SOUTH);

		return previewSettingPanel;
	}

	/**
	 * Builds open-entity, entity-value and open-reference buttons, each bound to the dynamic
	 * preview's selection and each given its button, followed by an action that views the dynamic
	 * setting.
	 */
	private JToolBar createToolBarMenuForBenchmarkIndex(final MoSelectionHandler benchmarkIndexDynamicSelectionHandler) {
		final TotalReturnSettings settingsType = TotalReturnSettings.BENCHMARK_INDEX;
		final JToolBar previewSettingToolBar = new JToolBar();

		final OpenEntityAction openEntityAction = new OpenEntityAction(this, TotalReturnSettingType.ENTITY_ID, TotalReturnSettingType.ENTITY_TYPE_ID, moSet, benchmarkIndexDynamicSelectionHandler,
				moAccess, settingsType, false);
		final JButton openEntityButton = previewSettingToolBar.add(openEntityAction);
		openEntityButton.setName(TotalReturnSettings.BENCHMARK_INDEX + "openEntityButton");
		openEntityAction.setButton(openEntityButton);

		final OpenEntityValueAction openEntityValueAction = new OpenEntityValueAction(benchmarkIndexDynamicSelectionHandler, moSet, moAccess);
		final JButton openEntityValueButton = previewSettingToolBar.add(openEntityValueAction);
		openEntityValueButton.setName(TotalReturnSettings.BENCHMARK_INDEX + "openEntityValueButton");
		openEntityValueAction.setButton(openEntityValueButton);
		previewSettingToolBar.addSeparator();

		final OpenEntityAction openReferenceAction = new OpenEntityAction(this, TotalReturnSettingType.REF_ID, TotalReturnSettingType.REF_ENTITY_TYPE_ID, moSet, benchmarkIndexDynamicSelectionHandler,
				moAccess, settingsType, true);
		final JButton openReferenceButton = previewSettingToolBar.add(openReferenceAction);
		openReferenceButton.setName(TotalReturnSettings.BENCHMARK_INDEX + "openReferenceButton");
		openReferenceAction.setButton(openReferenceButton);
		previewSettingToolBar.addSeparator();

		// The supplier reads the filter panel's current change when the action asks for it, not
		// when the toolbar is built.
		previewSettingToolBar.add(new ViewSettingAction(moAccess, () -> benchmarkIndexDynamicFilterPanel.getFilterChange(), TotalReturnSettings.BENCHMARK_INDEX))
				.setName(TotalReturnSettings.BENCHMARK_INDEX + "viewDynamicSettingButton");

		return previewSettingToolBar;
	}

	/**
	 * Share counterpart: open-entity, view-portfolio and open-reference buttons, then the
	 * dynamic-setting view action fed from the share filter panel.
	 */
	private JToolBar createToolBarMenuForShare(final MoSelectionHandler selectionHandler) {
		final TotalReturnSettings settingsType = TotalReturnSettings.SHARES;
		final JToolBar previewSettingToolBar = new JToolBar();
		previewSettingToolBar.add( //
				new OpenEntityAction(this, TotalReturnSettingType.ENTITY_ID, TotalReturnSettingType.ENTITY_TYPE_ID, moSet, selectionHandler, moAccess, settingsType, false) //
		).setName(TotalReturnSettings.SHARES + "viewSettingShareButton");

		previewSettingToolBar.add( //
				createViewPortfolioAction(selectionHandler)) //
				.setName(TotalReturnSettings.SHARES + "viewSettingPortfolioButton");

		final OpenEntityAction refEntityAction = new OpenEntityAction(this, TotalReturnSettingType.REF_ID, TotalReturnSettingType.REF_ENTITY_TYPE_ID, moSet, selectionHandler, moAccess,
				settingsType, true);
		final JButton refEntityButton = previewSettingToolBar.add(refEntityAction);
		refEntityButton.setName(TotalReturnSettings.SHARES + "viewSettingReferenceButton");
		refEntityAction.setButton(refEntityButton);
		previewSettingToolBar.addSeparator();

		// Like the benchmark/index version, this supplies the share filter's current change
		// lazily.
		previewSettingToolBar.add(new ViewSettingAction(moAccess, () -> shareDynamicFilterPanel.getFilterChange(), TotalReturnSettings.SHARES))
				.setName(TotalReturnSettings.SHARES + "viewDynamicSettingButton");

		return previewSettingToolBar;
	}

	/**
	 * Both panels read the left group selection and are refreshed by the selection listener. The
	 * category checker handles all indicators of a category at once, and the indicator checker
	 * handles one indicator.
	 */
	private JSplitPane createStatAndPeriodPanel() {
		indicatorTreePanel = IndicatorTreePanelBuilder.init(moSet, moAccess, leftPanelSelectionHandler, new MoIndicatorCategoryChecker(), new MoIndicatorChecker(), isRightReadOnly).get();
		periodPanel = PeriodCheckPanelBuilder.initForSettingGroups(moSet, descriptionHandler, leftPanelSelectionHandler, isRightReadOnly).get();

		return GUISplitPanelBuilder.initHorizontal() //
				.setLeft(periodPanel) //
				.setRight(indicatorTreePanel) //
				.getSplitPane();
	}

	/**
	 * Group table with a type column and a name column sorted by default. The new, delete and
	 * rename actions act on the left selection and the shared set; new and delete also use
	 * moAccess, and all three receive this panel.
	 */
	private JPanel createGroupTablePanel() {
		groupTable = JMoTableBuilder.init(SettingGroupType.INSTANCE, moSet, leftPanelSelectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly) //
				.addColumn(ATRResource.getString("type"), SettingGroupType.SETTING_GROUP_TYPE_ID) //
				.addColumn(SettingGroupType.NAME).setDefaultSorted() //
				.getTable();

		// Column 0 is the type column because it is added first. Equal min and max widths fix it
		// at 60 pixels.
		groupTable.getColumnModel().getColumn(0).setMinWidth(60);
		groupTable.getColumnModel().getColumn(0).setMaxWidth(60);
		groupTable.setName("groupTable");

		final JToolBar groupToolBar = new JToolBar();
		groupToolBar.add(new NewSettingGroupAction(leftPanelSelectionHandler, moAccess, moSet, isRightReadOnly, this)).setName("newSettingGroupButton");
		groupToolBar.add(new DeleteSettingGroupAction(leftPanelSelectionHandler, moAccess, moSet, isRightReadOnly, this)).setName("deleteSettingGroupButton");
		groupToolBar.add(new RenameSettingGroupAction(leftPanelSelectionHandler, moSet, isRightReadOnly, this)).setName("renameSettingGroupButton");

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(groupTable), BorderLayout.CENTER);
		panel.add(groupToolBar, BorderLayout.NORTH);
		panel.setBorder(BorderFactory.createTitledBorder(descriptionHandler.getName(SettingGroupType.INSTANCE)));
		return panel;
	}

	private void initListeners() {

		leftPanelSelectionHandler.addListener(SettingGroupType.INSTANCE, (MoSingleSelectionListener) settingGroupMo -> {
			if (isGroupCreationMode) {
				return;
			}

			// With pending edits, Yes saves them and No discards every change in the set through
			// cancelAllChanges, including indicator and period ticks. Without pending edits the
			// code goes straight to reloading.
			if (isModified()) {
				final int ret = JOptionPane.showConfirmDialog(this, ATRResource.getString("answer.message.doYouWantToSaveModif"), ATRResource.getString("answer.message.title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (ret == JOptionPane.YES_OPTION) {
					// If applying the changes fails, the reload is skipped so the pending edits
					// are kept.
					if (!commit()) {
						return;
					}
				} else {
					moSet.cancelAllChanges();
				}
			}
			// The reload must come first, because the tree, the period panel and the tables all
			// read from moSet.
			reloadData(settingGroupMo);
			indicatorTreePanel.refresh();
			periodPanel.refresh();
			refreshTabbedPane(settingGroupMo);
		});
	}

	/**
	 * With a null group the list stays empty. Otherwise the method queries the group's setting,
	 * statistic and period compositions, the group's settings joined through SettingGroupCompo,
	 * and the share classes, portfolios, benchmarks and composite indexes linked to those settings
	 * as entity or reference. The eight object types listed are passed with these mos to
	 * moSet.reset; typologies and setting groups from loadData are not among them.
	 */
	private void reloadData(final ManagedObject settingGroupMo) {
		List<ManagedObject> mos = new ArrayList<>();
		if (settingGroupMo != null) {
			final Integer groupId = settingGroupMo.get(SettingGroupType.ID);

			mos = moAccess.runQueries( //
					moAccess.startQuery(SettingGroupCompoType.INSTANCE, equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId)).selectAll(), //
					moAccess.startQuery(SettingStatisticCompoType.INSTANCE, equal(SettingStatisticCompoType.SETTING_GROUP_ID, groupId)).selectAll(), //
					moAccess.startQuery(SettingPeriodCompoType.INSTANCE, equal(SettingPeriodCompoType.SETTING_GROUP_ID, groupId)).selectAll(), //
					// settings of the group
					moAccess.startQuery(TotalReturnSettingType.INSTANCE, and( //
							equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID), //
							equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId) //
					)).selectAll(), //
					moAccess.startQuery(PortfolioShareClassType.INSTANCE, and( //
							equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID), //
							equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE), //
							equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID), //
							equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId) //
					)).select(PortfolioShareClassType.PORTF_ID).select(PortfolioShareClassType.IS_ALIVE).select(PortfolioShareClassType.NAME).select(PortfolioShareClassType.PSH_CODE), //
					moAccess.startQuery(PortfolioType.INSTANCE, and( //
							equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID), //
							equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID), //
							equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE), //
							equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID), //
							equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId) //
					)).select(PortfolioType.IS_ALIVE).select(PortfolioType.NAME).select(PortfolioType.CODE), //
					// benchmarks and composite indexes, as reference or as entity
					moAccess.startQuery(BenchmarkType.INSTANCE, or( //
							and( //
									equal(BenchmarkType.BENCH_ID, TotalReturnSettingType.REF_ID), //
									equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID), //
									equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId), //
									or( //
											equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK), //
											equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK_IN_PORTF_SHARE) //
									)), //
							and( //
									equal(BenchmarkType.BENCH_ID, TotalReturnSettingType.ENTITY_ID), //
									equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK), //
									equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID), //
									equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId) //
							))).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.CLOSING_DATE).select(BenchmarkType.BENCH_CODE), //
					moAccess.startQuery(CompositeIndexType.INSTANCE, or( //
							and( //
									equal(CompositeIndexType.ID, TotalReturnSettingType.REF_ID), //
									equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID), //
									equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId), //
									equal(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.INDEX) //
							), //
							and( //
									equal(CompositeIndexType.ID, TotalReturnSettingType.ENTITY_ID), //
									equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.INDEX), //
									equal(TotalReturnSettingType.ID, SettingGroupCompoType.PERF_SETTING_ID), //
									equal(SettingGroupCompoType.SETTING_GROUP_ID, groupId) //
							) //

					)).select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.CLOSE_DATE).select(CompositeIndexType.INDEX_CODE) //
			);
		}
		moSet.reset(new ObjectType[] { TotalReturnSettingType.INSTANCE, SettingGroupCompoType.INSTANCE, SettingStatisticCompoType.INSTANCE, SettingPeriodCompoType.INSTANCE, //
				PortfolioType.INSTANCE, PortfolioShareClassType.INSTANCE, BenchmarkType.INSTANCE, CompositeIndexType.INSTANCE } //
				, mos //
		);
	}

	private PortfolioCharacteristicsAction createViewPortfolioAction(final MoSelectionHandler settingSelectionHandler) {
		// The portfolio is resolved from the selected setting only when the action runs.
		final PortfolioCharacteristicsFunctor functor = () -> TotalReturnSettingsUtils.getPortfolioFromSelectedSettingMo(settingSelectionHandler, moSet);
		final PortfolioCharacteristicsAction portfolioCharacteristicsAction = Builder.initialise(moAccess).withFunctor(functor).getAction();
		// Starts disabled. It is enabled only while a TotalReturnSetting is selected in the given
		// handler, and disabled again when the selection becomes null.
		portfolioCharacteristicsAction.setEnabled(false);
		settingSelectionHandler.addListener(TotalReturnSettingType.INSTANCE, (MoSingleSelectionListener) mo -> portfolioCharacteristicsAction.setEnabled(mo != null));
		return portfolioCharacteristicsAction;
	}

	/**
	 * Looks up the group by id in moSet and selects it through the left handler, which runs the
	 * selection listener (save prompt, reload, refresh). A null tabedIndex leaves the current tab;
	 * otherwise the index follows the tab order 0 shares, 1 benchmark/index, 2 periods/statistics.
	 */
	public void initialiseSelection(final Integer settingGroupId, final Integer tabedIndex) {
		final ManagedObject settingGroupMo = moSet.findMo(KeyBuilder.createSingle(SettingGroupType.INSTANCE, settingGroupId));
		leftPanelSelectionHandler.select(settingGroupMo);
		if (tabedIndex != null) {
			settingGroupTabbedPane.setSelectedIndex(tabedIndex);
		}
	}

	public void clearGroupTableSelection() {
		groupTable.clearSelection();
	}

	/**
	 * The selection listener checks this flag before it does anything.
	 */
	public void setGroupCreationMode(final boolean isGroupCreationMode) {
		this.isGroupCreationMode = isGroupCreationMode;
	}

	public void refreshGroupTable() {
		groupTable.refresh();
	}

	/**
	 * Package-level access to the share filter panel created in createLayout; the field is null
	 * before that.
	 */
	DynamicSettingGroupFilterPanel getShareDynamicFilterPanel() {
		return shareDynamicFilterPanel;
	}

	DynamicSettingGroupFilterPanel getBenchmarkIndexDynamicFilterPanel() {
		return benchmarkIndexDynamicFilterPanel;
	}

	/**
	 * A category is checked when the number of the group's statistic compositions under the
	 * category equals the number of indicators in it. For example, 4 indicators and 4 compositions
	 * give checked, while 4 and 3 give unchecked. A category with no indicators and no
	 * compositions compares 0 with 0 and shows as checked.
	 */
	private class MoIndicatorCategoryChecker implements MoCheckFunctor {

		@Override
		public boolean isChecked(final ManagedObject indicatorCategoryMo) {
			final ManagedObject shareGroupMo = leftPanelSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
			if (shareGroupMo == null) {
				return false;
			}
			final Integer categoryId = indicatorCategoryMo.get(TIndicatorCategoryType.ID);

			final MoList associatedIndicatorMos = getAssociatedIndicators(categoryId);
			// Counts every indicator of the category loaded in moSet, whether or not it belongs to
			// the group.
			final MoList allIndicatorMos = moSet.find(TIndicatorType.INSTANCE, TIndicatorType.CATEGORY_TYPE_ID, categoryId);

			return allIndicatorMos.size() == associatedIndicatorMos.size();
		}

		@Override
		public boolean isEnable(final ManagedObject managedObject) {
			return true;
		}

		/**
		 * With no selected group this does nothing. Checking creates a composition for each
		 * indicator in the category that does not have one yet, so existing ones are not
		 * duplicated. Unchecking deletes each composition that getAssociatedIndicators finds for
		 * the category.
		 */
		@Override
		public void setChecked(final ManagedObject indicatorCategoryMo, final boolean isChecked) {
			final ManagedObject shareGroupMo = leftPanelSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
			if (shareGroupMo == null) {
				return;
			}

			final Integer shareGroupId = shareGroupMo.get(SettingGroupType.ID);
			final Integer categoryId = indicatorCategoryMo.get(TIndicatorCategoryType.ID);

			final List<ManagedObject> allIndicators = moSet.find(TIndicatorType.INSTANCE, TIndicatorType.CATEGORY_TYPE_ID, categoryId);
			final List<ManagedObject> associatedCompoMos = getAssociatedIndicators(categoryId);

			if (isChecked) {
				for (final ManagedObject indicatorMo : allIndicators) {
					final Key compoKey = KeyBuilder.init(SettingStatisticCompoType.INSTANCE) //
							.set(SettingStatisticCompoType.SETTING_GROUP_ID, shareGroupId) //
							.set(SettingStatisticCompoType.STATISTIC_ID, indicatorMo.get(TIndicatorType.ID)) //
							.getKey();

					if (!moSet.contains(compoKey)) {
						moSet.create(compoKey);
					}
				}
			} else {
				for (final ManagedObject compoMo : associatedCompoMos) {
					moSet.delete(compoMo.getKey());
				}
			}
		}

		@Override
		public CustomRenderer getCustomRenderer() {
			return CustomRenderer.NULL;
		}

		/**
		 * Returns SettingStatisticCompo mos, not indicators: those whose linked indicator has the
		 * given category. It does not filter by group id. It depends on moSet holding only the
		 * selected group's compositions, as loaded by reloadData, plus those created here with
		 * that group's id.
		 */
		private MoList getAssociatedIndicators(final Integer categoryId) {
			return moSet.getAll(SettingStatisticCompoType.INSTANCE, compoMo -> {
				final ManagedObject indicatorMo = MoLinkUtils.findTargetMo(compoMo, SettingStatisticCompoType.STATISTIC_ID, moSet);
				return indicatorMo.get(TIndicatorType.CATEGORY_TYPE_ID).equals(categoryId);
			});
		}

	}

	/**
	 * Handles a single indicator: it is checked when a composition keyed by the selected group and
	 * the indicator exists in moSet.
	 */
	private class MoIndicatorChecker implements MoCheckFunctor {

		@Override
		public boolean isChecked(final ManagedObject indicatorMo) {
			final ManagedObject shareGroupMo = leftPanelSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
			if (shareGroupMo == null) {
				return false;
			}
			final Key key = KeyBuilder.init(SettingStatisticCompoType.INSTANCE) //
					.set(SettingStatisticCompoType.SETTING_GROUP_ID, shareGroupMo.get(SettingGroupType.ID)) //
					.set(SettingStatisticCompoType.STATISTIC_ID, indicatorMo.get(TIndicatorType.ID)) //
					.getKey();
			return moSet.contains(key);
		}

		@Override
		public boolean isEnable(final ManagedObject managedObject) {
			return true;
		}

		@Override
		public void setChecked(final ManagedObject indicatorMo, final boolean isChecked) {
			// With no selected group the tick is ignored.
			final ManagedObject shareGroupMo = leftPanelSelectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
			if (shareGroupMo == null) {
				return;
			}
			final Key compoKey = KeyBuilder.init(SettingStatisticCompoType.INSTANCE) //
					.set(SettingStatisticCompoType.SETTING_GROUP_ID, shareGroupMo.get(SettingGroupType.ID)) //
					.set(SettingStatisticCompoType.STATISTIC_ID, indicatorMo.get(TIndicatorType.ID)) //
					.getKey();

			// Checking creates the composition only if it is missing; unchecking deletes it by
			// key.
			if (isChecked) {
				if (!moSet.contains(compoKey)) {
					moSet.create(compoKey);
				}
			} else {
				moSet.delete(compoKey);
			}
		}

		@Override
		public CustomRenderer getCustomRenderer() {
			return CustomRenderer.NULL;
		}

	}
}
