/*
 * Shows returns-consistency check results as a read-only tree table, with filter combos, a toolbar
 * and a popup menu of shortcuts to related portfolio, reference and settings frames. The
 * constructor turns the raw results into a graphical tree: synthetic nodes group results by
 * portfolio, then currency, calculation date and frequency, linked through ID and FATHER_ID.
 * graphicalResultsMoSet keeps that full tree. displayedMoSet holds the rows that pass the filters,
 * plus the lookup data the labels need. Selecting a row sets which shortcuts are enabled and
 * visible, and a checkbox hides reference columns whose displayed values do not vary.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.entities.OpenEntityActionBuilder;
import com.brabetor.client.actions.entities.OpenEntityValuationAction;
import com.brabetor.client.actions.portfolio.OpenHoldingMoOpenFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.actions.portfolio.PortfolioNavAction;
import com.brabetor.client.actions.portfolio.PortfolioTransactionsAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.column.AbstractColumn;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckGraphicalType;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocLgType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeLgType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;

/**
 * Panel state is split between two MoSets. graphicalResultsMoSet is built once and only read
 * afterwards. displayedMoSet is reset in place by refreshResults and createRootAssociations.
 * isModified and commit both return false, so the panel never reports changes to save.
 */
public class ReturnsConsistencyCheckResultsPanel extends AbstractJMoPanel {

	/**
	 * Full graphical tree built once by createGraphicalMoSet. refreshResults filters from it and
	 * addMissingParentMos looks ancestors up in it, so it must keep every node, including the
	 * synthetic ones.
	 */
	private final MoSet graphicalResultsMoSet;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Receives the filter combo selections. refreshResults reads portfolio, currency and frequency
	 * from here. Table row selection goes to selectionHandler instead, which the shortcut actions
	 * and listeners read.
	 */
	private final MoSelectionHandler filterSelectionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * What the table renders: typology and entity lookups from loadData plus the graphical rows
	 * that currently pass the filters. It is reset in place rather than replaced, so the hierarchy
	 * manager, sorters and actions that were given this reference at build time see each refresh.
	 */
	private MoSet displayedMoSet;
	private JMoComboBox portfolioFilterComboBox;
	private JMoComboBox currencyFilterComboBox;
	private JMoComboBox periodfilterComboBox;
	private JComboBox calculationDateFilterComboBox;
	private DefaultHierarchyManager hierarchyManager;
	private JTreeTableScrollPane treeTablePanel;
	private JCheckBox hideColumnCheckBox;
	/**
	 * Column name mapped to the TableColumn removed from the right table's column model. Keeping
	 * the object is what lets show add the same column back. hideColumnsForExport also reads the
	 * keys to mark those columns as not exportable.
	 */
	private final Map<String, TableColumn> hiddenColumns = new HashMap<>();
	/**
	 * Display name mapped to field for each column the hide checkbox manages. The names must match
	 * the column identifiers in the right table, because hide looks columns up by them. Insertion
	 * order fixes the order in which unhidden columns are appended back.
	 */
	private Map<String, Field> hidableColumns;
	private OpenResultAction viewResultAction;
	private PortfolioCharacteristicsAction viewPortfolioCharacAction;
	private OpenHoldingMoOpenFrameAction viewPortfolioHoldingAction;
	private PortfolioNavAction viewPortfolioNavAction;
	private PortfolioTransactionsAction viewPortfolioTransactionsAction;
	private PrecisionManager precisionManager;
	private JMoPopupMenu popupMenu;
	private PortfolioConfigurationsAction viewPortfolioConfigurationAction;
	private JButton viewPortfolioConfigurationButton;
	private JMenuItem viewPortfolioConfigurationMenuItem;
	private JButton viewReferenceButton;
	private MoOpenFrameAction viewReferenceAction;
	private JMenuItem viewReferenceMenuItem;
	private OpenEntityValuationAction viewReferenceValuationAction;
	private JButton viewReferenceValuationButton;
	private JMenuItem viewReferenceValuationMenuItem;
	/**
	 * Popup separator placed after the reference shortcut items. updateReferenceShortcuts shows or
	 * hides it together with them.
	 */
	private Component referenceShortcutsPopupMenuSeparator;
	private ViewSettingFromResultMoAction viewSettingsAction;
	/**
	 * Toolbar separator placed before the configuration and reference buttons.
	 * updateReferenceShortcuts toggles it with those buttons.
	 */
	private Component referenceShortcutsToolBarSeparator;
	private JMenuItem viewSettingsMenuItem;
	private Component viewSettingsButton;
	/**
	 * Popup separator placed after the settings item. It is shown only when the selected row's
	 * module is the total-return one.
	 */
	private Component settingsShortcutsPopupMenuSeparator;

	/**
	 * The order of steps matters. The graphical tree must exist before loadData copies it into
	 * displayedMoSet. loadData must run before createLayout, whose filter combos and table read
	 * displayedMoSet. initListeners comes last because it uses actions and components that only
	 * createLayout creates.
	 */
	ReturnsConsistencyCheckResultsPanel(final MoSet resultsMoSet, final MoAccess moAccess) {
		this.graphicalResultsMoSet = createGraphicalMoSet(resultsMoSet);
		this.moAccess = moAccess;
		// Runs before loadData, which reads the currency typology from the moAccess cache.
		this.moAccess.loadCurrenciesWithValuationPoint();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.filterSelectionHandler = new MoSelectionHandler();
		this.selectionHandler = new MoSelectionHandler();
		loadData();
		createLayout();
		initListeners();
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}

	/**
	 * Fills displayedMoSet with four things: cached typologies used to label codes, portfolios not
	 * matched by the GIPS constraint, their default share classes, benchmarks from
	 * BenchmarkConstraints.getWithoutEQABlankBenchmark, and composite indexes. It then adds every
	 * graphical result row. The queries select only id, name and code columns, so other fields of
	 * these entities are not loaded here.
	 */
	@Override
	protected void loadData() {
		displayedMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.getFromCache(TNavPriceAssocType.INSTANCE
						, TNavPriceAssocLgType.INSTANCE, TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE,
				TNavTypeType.INSTANCE, TNavTypeLgType.INSTANCE, TValuationPointType.INSTANCE, TCurrencyType.INSTANCE,
				TCurrencyLgType.INSTANCE, TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TEntityTypeType.INSTANCE,
				TEntityTypeLgType.INSTANCE, TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TechUserType.INSTANCE))
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
								.select(PortfolioType.ID).select(PortfolioType.NAME).select(PortfolioType.CODE),
						moAccess.startQuery(PortfolioShareClassType.INSTANCE, Constraints
								.and(PortfolioConstraints.getWithoutGipsConstraint(), Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
										Constraints.equal(PortfolioShareClassType.IS_DEFAULT, true)))
								.select(PortfolioShareClassType.PORTF_SHARE_ID).select(PortfolioShareClassType.PORTF_ID),
						moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark())
								.select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE),
						moAccess.startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME)
								.select(CompositeIndexType.INDEX_CODE))).addAll(graphicalResultsMoSet.getAll(ReturnsConsistencyCheckGraphicalType.INSTANCE)).getMoSet();
	}

	/**
	 * Builds the tree table first because createResultPanel places the treeTablePanel field and
	 * the toolbar built from it. removeAll clears any earlier content, so a rebuild does not stack
	 * components.
	 */
	protected void createLayout() {
		removeAll();
		this.treeTablePanel = createTreeTablePanel();
		JPanel selectionPanel = createFilterPanel();
		setLayout(new GridBagLayout());
		add(selectionPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		// Row 2 with weighty 1.0 and BOTH fill gives the results all spare height, while the
		// filter panel in row 0 keeps its preferred height.
		add(createResultPanel(),
				new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	}

	/**
	 * Package-level accessor for the panel's live displayed set. Callers see later resets made by
	 * refreshResults.
	 */
	MoSet getDisplayedMoSet() {
		return displayedMoSet;
	}

	/**
	 * One selection listener for graphical rows keeps every shortcut in step with the selected
	 * row. A null row, meaning no selection, disables the portfolio shortcuts, sets transaction
	 * access to NONE, and hides the settings and reference shortcuts.
	 */
	private void initListeners() {
		selectionHandler.addListener(ReturnsConsistencyCheckGraphicalType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject consistencyCheckMo) {
				viewResultAction.updateState(consistencyCheckMo);
				final boolean isLineSelected = consistencyCheckMo != null;
				viewPortfolioCharacAction.setEnabled(isLineSelected);
				refreshReferenceButton(consistencyCheckMo);
				viewPortfolioNavAction.setEnabled(isLineSelected);
				viewPortfolioHoldingAction.setEnabled(isLineSelected);
				// The transactions action is controlled through its access level, FULL with a row
				// and NONE without, instead of setEnabled like the other portfolio actions.
				Access access = Access.NONE;
				if (isLineSelected) {
					access = Access.FULL;
				}
				viewPortfolioTransactionsAction.changeAccess(access);

				// Settings are offered only when the row's MODULE text equals TOTAL_RETURN's
				// string form. Summary and structural nodes have a null MODULE, so they never show
				// it.
				boolean isSettingsVisible = false;
				if (isLineSelected) {
					isSettingsVisible = ReturnsConsistencyCheckType.Module.TOTAL_RETURN.toString().equals(consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.MODULE));
				}
				viewSettingsButton.setVisible(isSettingsVisible);
				viewSettingsMenuItem.setVisible(isSettingsVisible);
				settingsShortcutsPopupMenuSeparator.setVisible(isSettingsVisible);

				updateReferenceShortcuts(consistencyCheckMo);
				// Repaints the toolbar so that buttons made visible or hidden above are redrawn at
				// once.
				treeTablePanel.getDefaultTreeToolBar().repaint();
			}

			// Chooses one of three shortcut layouts from REFERENCE_TYPE_ID. With no selection, a
			// null type or -1, every reference shortcut and both separators are hidden. Types 30
			// and 84 show only the portfolio configuration shortcut. Any other type shows the
			// reference and reference-valuation shortcuts.
			private void updateReferenceShortcuts(final ManagedObject consistencyCheckMo) {
				final boolean isLineSelected = consistencyCheckMo != null;
				if (!isLineSelected || consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID) == null || IntegerUtils
						.equals(-1, consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID))) {
					referenceShortcutsToolBarSeparator.setVisible(false);
					referenceShortcutsPopupMenuSeparator.setVisible(false);
					viewPortfolioConfigurationButton.setVisible(false);
					viewPortfolioConfigurationMenuItem.setVisible(false);
					viewReferenceButton.setVisible(false);
					viewReferenceMenuItem.setVisible(false);
					viewReferenceValuationButton.setVisible(false);
					viewReferenceValuationMenuItem.setVisible(false);
				} else if (IntegerUtils.equals(30, consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID))
						|| IntegerUtils.equals(84, consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID))) {
					referenceShortcutsToolBarSeparator.setVisible(true);
					referenceShortcutsPopupMenuSeparator.setVisible(true);
					viewPortfolioConfigurationButton.setVisible(true);
					viewPortfolioConfigurationMenuItem.setVisible(true);
					viewReferenceButton.setVisible(false);
					viewReferenceMenuItem.setVisible(false);
					viewReferenceValuationButton.setVisible(false);
					viewReferenceValuationMenuItem.setVisible(false);
				} else {
					referenceShortcutsToolBarSeparator.setVisible(true);
					referenceShortcutsPopupMenuSeparator.setVisible(true);
					viewPortfolioConfigurationButton.setVisible(false);
					viewPortfolioConfigurationMenuItem.setVisible(false);
					viewReferenceButton.setVisible(true);
					viewReferenceMenuItem.setVisible(true);
					viewReferenceValuationButton.setVisible(true);
					viewReferenceValuationMenuItem.setVisible(true);
				}
			}
		});
	}

	/**
	 * Only acts for reference types 30 and 84. It disables the reference action and clears its
	 * icon and tooltips, so an entity-open shortcut shows nothing for rows whose reference is a
	 * configuration. For other types it leaves the action's current state as it is.
	 */
	private void refreshReferenceButton(final ManagedObject consistencyCheckMo) {
		if (consistencyCheckMo != null) {
			if (IntegerUtils.equals(30, consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID))
					|| IntegerUtils.equals(84, consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID))) {
				viewReferenceAction.setEnabled(false);
				viewReferenceAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("blank.icon"));
				viewReferenceAction.putValue(Action.LONG_DESCRIPTION, "");
				viewReferenceAction.putValue(Action.SHORT_DESCRIPTION, "");
			}
		}
	}

	/**
	 * Converts the raw results into the graphical tree. Results are grouped by their functional
	 * key. In each group, the row with a null MODULE is the summary and every other row becomes
	 * its child. The summary is then hung under a frequency node, which is created together with
	 * any missing ancestors when no node for the key exists yet. Synthetic nodes take ids above
	 * the largest raw ID.
	 */
	private MoSet createGraphicalMoSet(final MoSet resultsMoSet) {
		final MoList graphicalMos = new MoList();

		final MoList checkMos = resultsMoSet.getAll(ReturnsConsistencyCheckType.INSTANCE);
		// The first free id is one above the largest raw ID. For example, a largest ID of 57 gives
		// 58. With no rows, assuming getInt maps a missing maximum to 0, it gives 1.
		int idMax = IntegerUtils.getInt(checkMos.findMax(ReturnsConsistencyCheckType.ID), 0) + 1;
		for (Map.Entry<ReturnsConsistencyCheckType.FunctionalKey, List<ManagedObject>> entry : groupResults(checkMos).entries()) {
			final MoList resultMos = new MoList(entry.getValue());

			// The summary is the group's row with a null MODULE. It is removed from resultMos so
			// that createGraphicalMos turns only the detail rows into its children.
			final ManagedObject summaryMo = resultMos.findMo(ReturnsConsistencyCheckType.MODULE, null);
			final ManagedObjectBuilder graphicalSummaryMoBuilder = createGraphicalMo(summaryMo, null);
			resultMos.remove(summaryMo);

			createGraphicalMos(graphicalMos, resultMos, summaryMo);

			final ReturnsConsistencyCheckType.FunctionalKey key = entry.getKey();
			// Looks for an existing frequency node with the key's portfolio, currency, date and
			// period and a null MODULE. The node created for a key is added to graphicalMos before
			// that group's summary.
			final MoList frequencyFatherMos = graphicalMos.filter(createFilter(key, false, false, false));
			// Optional.orElse evaluates its argument even when a node is found, so idMax advances
			// on every group. Ids stay unique, but they can skip numbers.
			int frequencyFatherId = Optional.ofNullable(frequencyFatherMos.getFirstOrNull()).map(mo -> mo.<Integer>get(ReturnsConsistencyCheckGraphicalType.ID))
							.orElse(idMax++);

			// Builds the missing frequency node, and through it any missing ancestor levels, and
			// takes back the advanced idMax so later ids do not collide.
			if (frequencyFatherMos.isEmpty()) {
				idMax = createFrequencyNode(graphicalMos, idMax, graphicalSummaryMoBuilder, key, frequencyFatherId);
			}
			// The summary keeps its own raw ID and hangs under the frequency node. Its detail rows
			// already point at that ID.
			graphicalSummaryMoBuilder.set(ReturnsConsistencyCheckGraphicalType.FATHER_ID, frequencyFatherId);
			graphicalMos.add(graphicalSummaryMoBuilder.getMo());
		}

		return MoSetBuilder.init().addAll(graphicalMos).getMoSet();
	}

	/**
	 * Create this kind of node:
	 * Portfolio
	 * L-----Currency
	 * L-----Currency-CalculDate
	 * L-----Currency-CalculDate-Period <=================
	 */
	private int createFrequencyNode(final MoList graphicalMos, int idMax, final ManagedObjectBuilder graphicalSummaryMoBuilder,
			final ReturnsConsistencyCheckType.FunctionalKey key, int frequencyFatherId) {
		// The frequency node starts from a clone of the summary. It clears GROSS_RETURN and
		// ENTITY_TYPE, which is why a null ENTITY_TYPE with a non-null FREQUENCY_ID marks this
		// level for the label stringifier, and it takes the id the caller reserved. Its father is
		// a calculation-date node, created when none exists for the key.
		final ManagedObjectBuilder frequencyNodeMoBuilder = graphicalSummaryMoBuilder.getMo().cloneBuilder()
				.set(ReturnsConsistencyCheckGraphicalType.GROSS_RETURN, null).set(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE, null)
				.set(ReturnsConsistencyCheckGraphicalType.ID, frequencyFatherId);
		// Calculation-date nodes are found by requiring a null FREQUENCY_ID while still matching
		// the key's date, currency and portfolio.
		final MoList calculDateFatherMos = graphicalMos.filter(createFilter(key, true, false, false));
		int calculDateFatherId = Optional.ofNullable(calculDateFatherMos.getFirstOrNull()).map(mo -> mo.<Integer>get(ReturnsConsistencyCheckGraphicalType.ID))
				.orElse(idMax++);

		if (calculDateFatherMos.isEmpty()) {
			idMax = createCalculDateNode(graphicalMos, idMax, graphicalSummaryMoBuilder, key, calculDateFatherId);
		}

		frequencyNodeMoBuilder.set(ReturnsConsistencyCheckGraphicalType.FATHER_ID, calculDateFatherId);
		// The node is added only after its ancestors have been created, and the advanced idMax is
		// returned so the caller keeps counting from it.
		graphicalMos.add(frequencyNodeMoBuilder.getMo());
		return idMax;
	}

	/**
	 * Create this kind of node:
	 * Portfolio
	 * L-----Currency
	 * L-----Currency-CalculDate <=================
	 * L-----Currency-CalculDate-Period
	 */
	private int createCalculDateNode(final MoList graphicalMos, int idMax, final ManagedObjectBuilder graphicalSummaryMoBuilder,
			final ReturnsConsistencyCheckType.FunctionalKey key, int calculDateFatherId) {
		// Same cloning pattern one level up. FREQUENCY_ID is also cleared, so this node matches
		// createFilter(key, true, false, false) for later groups with the same portfolio, currency
		// and date but a different period, and they reuse it.
		final ManagedObjectBuilder calculDateNodeMoBuilder = graphicalSummaryMoBuilder.getMo().cloneBuilder()
				.set(ReturnsConsistencyCheckGraphicalType.GROSS_RETURN, null).set(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE, null)
				.set(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, (Integer) null).set(ReturnsConsistencyCheckGraphicalType.ID, calculDateFatherId);
		// Currency nodes have null frequency and date but keep the key's currency and portfolio.
		MoList currencyFatherMos = graphicalMos.filter(createFilter(key, true, true, false));
		int currencyFatherId = Optional.ofNullable(currencyFatherMos.getFirstOrNull()).map(mo -> mo.<Integer>get(ReturnsConsistencyCheckGraphicalType.ID))
				.orElse(idMax++);

		if (currencyFatherMos.isEmpty()) {
			idMax = createCurrencyNode(graphicalMos, idMax, graphicalSummaryMoBuilder, key, currencyFatherId);
		}

		calculDateNodeMoBuilder.set(ReturnsConsistencyCheckGraphicalType.FATHER_ID, currencyFatherId);
		graphicalMos.add(calculDateNodeMoBuilder.getMo());
		return idMax;
	}

	/**
	 * Create this kind of node:
	 * Portfolio
	 * L-----Currency <=================
	 * L-----Currency-CalculDate
	 * L-----Currency-CalculDate-Period
	 */
	private int createCurrencyNode(final MoList graphicalMos, int idMax, final ManagedObjectBuilder graphicalSummaryMoBuilder,
			final ReturnsConsistencyCheckType.FunctionalKey key, int currencyFatherId) {

		// The currency level also clears CALCUL_DATE. If the portfolio node is missing, it is
		// created inline, with CURRENCY_ID cleared as well. It keeps a null FATHER_ID because the
		// clone source, the summary builder, has not yet been given a father at this point.
		final ManagedObjectBuilder currencyNodeMoBuilder = graphicalSummaryMoBuilder.getMo().cloneBuilder()
				.set(ReturnsConsistencyCheckGraphicalType.GROSS_RETURN, null).set(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE, null)
				.set(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, (Integer) null).set(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE, null)
				.set(ReturnsConsistencyCheckGraphicalType.ID, currencyFatherId);
		// The portfolio node is the one with null currency, date and frequency for the key's
		// portfolio. createRootAssociations later links exactly these FATHER_ID-null rows to the
		// root.
		final MoList portfolioFatherMos = graphicalMos.filter(createFilter(key, true, true, true));
		final ManagedObject portfolioFatherMo = portfolioFatherMos.getFirstOrNull();

		// Example trace, starting at idMax 58 with no nodes yet: frequency 58, date 59, currency
		// 60, portfolio 61. The value returned to createGraphicalMoSet is 62.
		int portfolioFatherId = Optional.ofNullable(portfolioFatherMo).map(mo -> mo.<Integer>get(ReturnsConsistencyCheckGraphicalType.ID)).orElse(idMax++);

		if (portfolioFatherMos.isEmpty()) {
			graphicalMos.add(graphicalSummaryMoBuilder.getMo().cloneBuilder().set(ReturnsConsistencyCheckGraphicalType.GROSS_RETURN, null)
					.set(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE, null).set(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, (Integer) null)
					.set(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE, null).set(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID, (Integer) null)
					.set(ReturnsConsistencyCheckGraphicalType.ID, portfolioFatherId).getMo());
		}

		currencyNodeMoBuilder.set(ReturnsConsistencyCheckGraphicalType.FATHER_ID, portfolioFatherId);
		graphicalMos.add(currencyNodeMoBuilder.getMo());
		return idMax;
	}

	/**
	 * Each detail row takes the summary's raw ID as father, so details sit one level under their
	 * summary.
	 */
	private void createGraphicalMos(final MoList graphicalMos, final MoList resultMos, final ManagedObject summaryMo) {
		for (final ManagedObject resultMo : resultMos) {
			graphicalMos.add(createGraphicalMo(resultMo, summaryMo.<Integer>get(ReturnsConsistencyCheckType.ID)).getMo());
		}
	}

	/**
	 * Builds the lookup for an existing structural node. It always matches the key's portfolio and
	 * a null MODULE. Each flag, when true, requires that field to be null instead of equal to the
	 * key's value. The flags are used only in the nested patterns (F,F,F), (T,F,F), (T,T,F) and
	 * (T,T,T), one per tree level.
	 */
	@NotNull
	private AndFilter createFilter(final ReturnsConsistencyCheckType.FunctionalKey key, final boolean hasNullFrequency, final boolean hasNullCalculDate,
			final boolean hasNullCurrency) {
		MoFilter frequencyFilter;
		if (hasNullFrequency) {
			frequencyFilter = new IsNullFilter(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID);
		} else {
			frequencyFilter = new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, key.getPeriodId());
		}
		MoFilter calculDateFilter;
		if (hasNullCalculDate) {
			calculDateFilter = new IsNullFilter(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
		} else {
			calculDateFilter = new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE, key.getCalculDate());
		}
		MoFilter currencyFilter;
		if (hasNullCurrency) {
			currencyFilter = new IsNullFilter(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID);
		} else {
			currencyFilter = new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID, key.getCurrencyId());
		}

		return new AndFilter(new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID, key.getPortfolioId()), currencyFilter, calculDateFilter,
				frequencyFilter, new IsNullFilter(ReturnsConsistencyCheckGraphicalType.MODULE));
	}

	/**
	 * Copies a raw result into the graphical type and derives three display fields from
	 * REFERENCE_TYPE_ID. For types 30 and 84, the reference id becomes CONFIGURATION_ID and
	 * BENCHMARK_ID fills BENCHMARK_OR_INDEX_ID. For type 32, both REFERENCE_ID and
	 * BENCHMARK_OR_INDEX_ID take BENCHMARK_ID. For any other type, BENCHMARK_OR_INDEX_ID is the
	 * reference id itself.
	 */
	private ManagedObjectBuilder createGraphicalMo(final ManagedObject mo, final Integer fatherId) {
		final Integer referenceTypeId = mo.get(ReturnsConsistencyCheckType.REFERENCE_TYPE_ID);
		Integer referenceId = mo.get(ReturnsConsistencyCheckType.REFERENCE_ID);
		Integer configId = null;
		Integer benchmarkOrIndexId;
		// Example: type 84 with reference 12 and benchmark 7 gives CONFIGURATION_ID 12,
		// REFERENCE_ID 12 and BENCHMARK_OR_INDEX_ID 7. Type 32 with reference 12 and benchmark 7
		// gives REFERENCE_ID 7 and no configuration.
		if (IntegerUtils.equals(30, referenceTypeId) || IntegerUtils.equals(84, referenceTypeId)) {
			configId = referenceId;
			benchmarkOrIndexId = mo.get(ReturnsConsistencyCheckType.BENCHMARK_ID);
		} else if (IntegerUtils.equals(32, referenceTypeId)) {
			benchmarkOrIndexId = mo.get(ReturnsConsistencyCheckType.BENCHMARK_ID);
			referenceId = mo.get(ReturnsConsistencyCheckType.BENCHMARK_ID);
		} else {
			benchmarkOrIndexId = referenceId;
		}

		return ManagedObjectBuilder.init(ReturnsConsistencyCheckGraphicalType.INSTANCE).set(ReturnsConsistencyCheckGraphicalType.ID, mo.<Integer>get(ReturnsConsistencyCheckType.ID))
				.set(ReturnsConsistencyCheckGraphicalType.FATHER_ID, fatherId).set(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID, mo.<Integer>get(ReturnsConsistencyCheckType.PORTFOLIO_ID))
				.set(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID, mo.<Integer>get(ReturnsConsistencyCheckType.CURRENCY_ID))
				.set(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE, mo.<Date>get(ReturnsConsistencyCheckType.CALCUL_DATE))
				.set(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, mo.<Integer>get(ReturnsConsistencyCheckType.FREQUENCY_ID))
				.set(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE, mo.<String>get(ReturnsConsistencyCheckType.ENTITY_TYPE))
				.set(ReturnsConsistencyCheckGraphicalType.MODULE, mo.<String>get(ReturnsConsistencyCheckType.MODULE))
				.set(ReturnsConsistencyCheckGraphicalType.GROSS_RETURN, mo.<Double>get(ReturnsConsistencyCheckType.GROSS_RETURN))
				.set(ReturnsConsistencyCheckGraphicalType.IS_DEVIATING, mo.<Boolean>get(ReturnsConsistencyCheckType.IS_DEVIATING))
				.set(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, referenceTypeId).set(ReturnsConsistencyCheckGraphicalType.REFERENCE_ID, referenceId)
				.set(ReturnsConsistencyCheckGraphicalType.BENCHMARK_ID, mo.<Integer>get(ReturnsConsistencyCheckType.BENCHMARK_ID))
				.set(ReturnsConsistencyCheckGraphicalType.RUNNING_DATE, mo.<Date>get(ReturnsConsistencyCheckType.RUNNING_DATE))
				.set(ReturnsConsistencyCheckGraphicalType.SOURCE_HOLDING_ID, mo.<Integer>get(ReturnsConsistencyCheckType.SOURCE_HOLDING_ID))
				.set(ReturnsConsistencyCheckGraphicalType.NAV_TYPE_ID, mo.<Integer>get(ReturnsConsistencyCheckType.NAV_TYPE_ID))
				.set(ReturnsConsistencyCheckGraphicalType.NAV_PRICE_ASSOC_ID, mo.<Integer>get(ReturnsConsistencyCheckType.NAV_PRICE_ASSOC_ID))
				.set(ReturnsConsistencyCheckGraphicalType.CONFIGURATION_ID, configId)
				.set(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID, benchmarkOrIndexId);
	}

	/**
	 * Groups raw results by ReturnsConsistencyCheckType.generateKey. Rows with equal keys land in
	 * one list, which createGraphicalMoSet treats as one summary plus its details.
	 */
	private MultiValuesHashMap<ReturnsConsistencyCheckType.FunctionalKey, ManagedObject> groupResults(final MoList checkMos) {
		final MultiValuesHashMap<ReturnsConsistencyCheckType.FunctionalKey, ManagedObject> checkBuildersByKeys = new MultiValuesHashMap<>();
		for (final ManagedObject checkMo : checkMos) {
			final ReturnsConsistencyCheckType.FunctionalKey key = ReturnsConsistencyCheckType.generateKey(checkMo);
			checkBuildersByKeys.add(key, checkMo);
		}
		return checkBuildersByKeys;
	}

	/**
	 * Builds the filter grid. The three entity combos list only values that occur in the graphical
	 * results, and they publish their choice through filterSelectionHandler. The combo names set
	 * here identify the components. Nothing filters until View calls refreshResults.
	 */
	private JPanel createFilterPanel() {
		final JMoEditorFactory editorFactory = new JMoEditorFactory(displayedMoSet, filterSelectionHandler, descriptionHandler, false);

		// The predicate keeps a portfolio only if at least one graphical row has its ID. Currency
		// and period use the same test on their own field.
		portfolioFilterComboBox = editorFactory.getSelectionComboBox(PortfolioType.NAME,
				mo -> graphicalResultsMoSet.find(ReturnsConsistencyCheckGraphicalType.INSTANCE, ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID, mo.<Integer>get(PortfolioType.ID)).isNotEmpty()
				, true, new SelectionChange.Default(PortfolioType.INSTANCE, filterSelectionHandler));
		portfolioFilterComboBox.setName("filterPortfolioComboBox");
		currencyFilterComboBox = editorFactory.getSelectionComboBox(TCurrencyType.EXT_NAME,
				mo -> graphicalResultsMoSet.find(ReturnsConsistencyCheckGraphicalType.INSTANCE, ReturnsConsistencyCheckGraphicalType.CURRENCY_ID, mo.<Integer>get(TCurrencyType.ID)).isNotEmpty()
				, true, new SelectionChange.Default(TCurrencyType.INSTANCE, filterSelectionHandler));
		currencyFilterComboBox.setName("filterCurrencyComboBox");
		periodfilterComboBox = editorFactory
				.getSelectionComboBox(TFrequencyType.EXT_NAME,
						mo -> graphicalResultsMoSet.find(ReturnsConsistencyCheckGraphicalType.INSTANCE, ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, mo.<Integer>get(TFrequencyType.ID))
								.isNotEmpty(), true, new SelectionChange.Default(TFrequencyType.INSTANCE, filterSelectionHandler));
		periodfilterComboBox.setName("filterPeriodComboBox");
		createCalculDateFilterComboBox();
		calculationDateFilterComboBox.setName("filterCalculationDateComboBox");

		final JPanel filterPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID), portfolioFilterComboBox)
				.add(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID), currencyFilterComboBox).newRow()
				.add(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID), periodfilterComboBox)
				.add(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE), calculationDateFilterComboBox).newRow()
				.insertGlue().insertGlue().insertGlue()
				.add(GUIGridPanelBuilder.initAnchorRight().add(createClearButton()).add(createViewButton()).getFilledPanel()).getFilledPanel();

		filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
		// Fixed minimum and preferred size for the date combo, whose width would otherwise depend
		// on the formatted dates it holds.
		final Dimension dimension = new Dimension(100, 20);
		calculationDateFilterComboBox.setMinimumSize(dimension);
		calculationDateFilterComboBox.setPreferredSize(dimension);

		return filterPanel;
	}

	/**
	 * The date choices come from calculation-date nodes only, that is rows with a date and a null
	 * frequency, so each date appears once. A reverse-ordered TreeSet lists the newest date first.
	 */
	private void createCalculDateFilterComboBox() {
		final Set<Date> uniqueCalculDates = new TreeSet<>(Collections.reverseOrder());
		final MoList calculDateNodeMos = graphicalResultsMoSet.getAll(ReturnsConsistencyCheckGraphicalType.INSTANCE,
				new AndFilter(new IsNotNullFilter(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE), new IsNullFilter(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID)));
		uniqueCalculDates.addAll(calculDateNodeMos.getUniqueValues(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE));
		calculationDateFilterComboBox = new JComboBox<>(new DefaultComboBoxModel(uniqueCalculDates.toArray()));
		calculationDateFilterComboBox.setRenderer(new BasicComboBoxRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
					final boolean cellHasFocus) {
				// Dates are formatted with the panel's locale. Any other value, including the
				// leading null entry, keeps the default renderer text.
				final JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if ((value != null) && (value instanceof Date)) {
					label.setText(DateUtils.format((Date) value, moAccess.getLocale()));
				}
				return label;
			}
		});
		// A leading null entry selected by default means no date filter. refreshResults then uses
		// MoFilter.ALL for the date, and the Clear button returns to index 0.
		calculationDateFilterComboBox.insertItemAt(null, 0);
		calculationDateFilterComboBox.setSelectedIndex(0);
	}

	private JButton createClearButton() {
		JButton clearButton = new JButton(ATRResource.getString("Clear"), IconsResource.getImageIcon("clear.icon"));
		// Clear only resets the combos. The table keeps showing the last filtered results until
		// View is pressed again.
		clearButton.addActionListener(e -> {
			portfolioFilterComboBox.setSelectedIndex(0);
			currencyFilterComboBox.setSelectedIndex(0);
			periodfilterComboBox.setSelectedIndex(0);
			calculationDateFilterComboBox.setSelectedIndex(0);
		});
		return clearButton;
	}

	private JButton createViewButton() {
		JButton viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
		viewButton.addActionListener(e -> refreshResults());
		return viewButton;
	}

	/**
	 * Builds the hierarchy on displayedMoSet. Root associations attach the top rows, ID and
	 * FATHER_ID define the children, and one sorter orders both the root's children and the
	 * graphical rows. The tree is then laid out with a fixed left table holding the labels and a
	 * scrollable right table holding the columns.
	 */
	private JTreeTableScrollPane createTreeTablePanel() {
		final ManagedObject rootAssociations = createRootAssociations();
		this.hierarchyManager = HierarchyManagerBuilder.init(this.displayedMoSet)
				.declareHierarchyAssocType(HierarchyRootType.ID, ReturnsConsistencyCheckGraphicalType.ID)
				.declare(ReturnsConsistencyCheckGraphicalType.ID, ReturnsConsistencyCheckGraphicalType.FATHER_ID)
				.registerSorter(HierarchyRootType.INSTANCE, new CheckResultSorter(displayedMoSet, descriptionHandler))
				.registerSorter(ReturnsConsistencyCheckGraphicalType.INSTANCE, new CheckResultSorter(displayedMoSet, descriptionHandler))
				.getReadWrite(rootAssociations);

		// The precision manager must exist before the builder runs, because
		// stringifierWithPrecision and setExternalPrecision read its precision object. Its
		// callback refreshes the right table when the precision changes. The callback uses the
		// treeTablePanel field, which is set only after this method returns.
		precisionManager = new PrecisionManager(() -> {
			treeTablePanel.getRightTable().updateUI();
			treeTablePanel.getRightTable().revalidate();
			treeTablePanel.getRightTable().repaint();
		});

		// The ID column is added but excluded from export. GROSS_RETURN is a colored column
		// formatted by stringifierWithPrecision and styled by DeviantRenderer. The last six
		// columns are the ones that createHidableColumns registers.
		JTreeTableScrollPane localTreeTablePanel = JMoTreeTableBuilder
				.init(displayedMoSet, hierarchyManager, ReturnsConsistencyCheckGraphicalType.INSTANCE, false, descriptionHandler, selectionHandler)
				.setExternalPrecision(precisionManager.getPrecision()).addColumn(ReturnsConsistencyCheckGraphicalType.ID).setCurrentColumnNotExportable()
				.addColumn(ReturnsConsistencyCheckGraphicalType.MODULE)
				.addColorColumn(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.GROSS_RETURN), ReturnsConsistencyCheckGraphicalType.GROSS_RETURN,
						stringifierWithPrecision(ReturnsConsistencyCheckGraphicalType.GROSS_RETURN), new DeviantRenderer())
				.addColumn(ReturnsConsistencyCheckGraphicalType.RUNNING_DATE).setCurrentColumnAlign(0)
				.addColumn(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID).addColumn(ReturnsConsistencyCheckGraphicalType.CONFIGURATION_ID)
				.addColumn(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID).setCurrentColumnAlign(2)
				.addColumn(ReturnsConsistencyCheckGraphicalType.SOURCE_HOLDING_ID).addColumn(ReturnsConsistencyCheckGraphicalType.NAV_TYPE_ID)
				.addColumn(ReturnsConsistencyCheckGraphicalType.NAV_PRICE_ASSOC_ID)
				.setSpecificLabelStringifier(ReturnsConsistencyCheckGraphicalType.INSTANCE, (mo, moSet) -> {
					// Picks each row's tree label by the first null field, which identifies its
					// level. Null currency gives the portfolio label, null date the currency, null
					// frequency the date, null entity type the frequency, and null module the
					// entity type, which is the summary row. Detail rows get null here.
					if (mo.get(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID) == null) {
						return descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID).toString(mo, moSet);
					} else if (mo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE) == null) {
						return descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID).toString(mo, moSet);
					} else if (mo.get(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID) == null) {
						return descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE).toString(mo, moSet);
					} else if (mo.get(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE) == null) {
						return descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID).toString(mo, moSet);
					} else if (mo.get(ReturnsConsistencyCheckGraphicalType.MODULE) == null) {
						return descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE).toString(mo, moSet);
					} else {
						return null;
					}
				}).getTreeTableWithFixedLeft();

		// Fixed widths for the label column and for some right-table columns, given by view index.
		TableUtils.setPreferredSize(localTreeTablePanel.getLeftTable(), 0, 230);
		TableUtils.setPreferredSize(localTreeTablePanel.getRightTable(), 0, 90);
		TableUtils.setPreferredSize(localTreeTablePanel.getRightTable(), 2, 120);
		TableUtils.setPreferredSize(localTreeTablePanel.getRightTable(), 4, 90);
		TableUtils.setPreferredSize(localTreeTablePanel.getRightTable(), 8, 100);

		// Registers the hidable columns, which must happen after the table exists and before
		// hiding. The first pass then hides the reference columns whose displayed values do not
		// vary, matching the checkbox's initial checked state.
		createHidableColumns();
		hideColumnsWithSameData(localTreeTablePanel.getRightTable());
		return localTreeTablePanel;
	}

	/**
	 * Keys use descriptionHandler.getName, the same text the columns are identified by, so hide
	 * and show can find them in the column model.
	 */
	private void createHidableColumns() {
		this.hidableColumns = new LinkedHashMap<>();
		hidableColumns.put(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID), ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID);
		hidableColumns.put(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.CONFIGURATION_ID), ReturnsConsistencyCheckGraphicalType.CONFIGURATION_ID);
		hidableColumns.put(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID), ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID);
		hidableColumns.put(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.SOURCE_HOLDING_ID), ReturnsConsistencyCheckGraphicalType.SOURCE_HOLDING_ID);
		hidableColumns.put(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.NAV_TYPE_ID), ReturnsConsistencyCheckGraphicalType.NAV_TYPE_ID);
		hidableColumns.put(descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.NAV_PRICE_ASSOC_ID), ReturnsConsistencyCheckGraphicalType.NAV_PRICE_ASSOC_ID);
	}

	private JPanel createResultPanel() {
		JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.add(createTreeToolBar(), BorderLayout.NORTH);
		jPanel.add(treeTablePanel, BorderLayout.CENTER);
		return jPanel;
	}

	/**
	 * The toolbar must be built first, because its button factories create the actions that
	 * createPopupMenu then adds. Export flags are set before Excel support is attached, so the
	 * first export already leaves out hidden columns.
	 */
	private JToolBar createTreeToolBar() {
		JToolBar toolBar = createToolBar();
		createPopupMenu();
		hideColumnsForExport(treeTablePanel.getRightTable());
		initExcel();
		treeTablePanel.getRightTable().setPopupMenu(popupMenu);
		treeTablePanel.getLeftTable().setPopupMenu(popupMenu);
		return toolBar;
	}

	/**
	 * Adds the precision actions, the result button, portfolio shortcuts, reference shortcuts and
	 * settings to the tree's default toolbar. Components whose visibility changes with the
	 * selection are kept in fields. Settings starts hidden until a total-return row is selected.
	 */
	@NotNull
	private JToolBar createToolBar() {
		JToolBar toolBar = treeTablePanel.getDefaultTreeToolBar();
		toolBar.addSeparator();
		toolBar.add(precisionManager.getMorePrecisionAction()).setName("morePrecision");
		toolBar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecision");
		toolBar.addSeparator();
		toolBar.add(createResultButton());
		toolBar.addSeparator();
		toolBar.add(createViewPortfolioCharacteristicsButton());
		toolBar.add(createHoldingButton());
		toolBar.add(createNavButton());
		toolBar.add(createTransactionAction());
		// toolBar.add returns the separator, which is kept so updateReferenceShortcuts can hide it
		// along with the reference buttons.
		referenceShortcutsToolBarSeparator = toolBar.add(new JToolBar.Separator(null));
		createConfigurationAndReferenceToolbar(toolBar);
		toolBar.addSeparator();
		viewSettingsButton = toolBar.add(createSettingsButton());
		viewSettingsButton.setVisible(false);

		toolBar.addSeparator();
		initHideColumnCheckBox();
		toolBar.add(hideColumnCheckBox);
		return toolBar;
	}

	/**
	 * Creates the configuration, reference and valuation actions, then adds them as buttons that
	 * start hidden. The configuration button's text is cleared so it shows only its icon.
	 */
	private void createConfigurationAndReferenceToolbar(JToolBar toolBar) {
		createViewPortfolioConfigurationButton();
		createViewReferenceAction();
		createReferenceValuationAction();
		this.viewPortfolioConfigurationButton = toolBar.add(viewPortfolioConfigurationAction);
		this.viewPortfolioConfigurationButton.setName("viewPortfolioConfigButton");
		this.viewPortfolioConfigurationButton.setVisible(false);
		this.viewPortfolioConfigurationButton.setText("");
		this.viewReferenceButton = toolBar.add(viewReferenceAction);
		this.viewReferenceButton.setName("viewReferenceButton");
		this.viewReferenceButton.setVisible(false);
		this.viewReferenceValuationButton = toolBar.add(viewReferenceValuationAction);
		this.viewReferenceValuationButton.setName("viewReferenceValuationButton");
		this.viewReferenceValuationButton.setVisible(false);
	}

	/**
	 * Starts from the expand/collapse popup and appends the same actions the toolbar uses, so
	 * enabling an action affects both. The menu must end with a separator:
	 * resetExcelExportInPopupMenu strips everything after the last separator before adding the
	 * Excel items again.
	 */
	private void createPopupMenu() {
		this.popupMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(treeTablePanel.getRightTable(), null, null, ReturnsConsistencyCheckGraphicalType.INSTANCE, null);
		popupMenu.addSeparator();
		popupMenu.add(viewResultAction);
		popupMenu.addSeparator();
		popupMenu.add(viewPortfolioCharacAction);
		popupMenu.add(viewPortfolioHoldingAction);
		popupMenu.add(viewPortfolioNavAction);
		popupMenu.add(viewPortfolioTransactionsAction);
		popupMenu.addSeparator();
		viewPortfolioConfigurationMenuItem = popupMenu.add(viewPortfolioConfigurationAction);
		viewReferenceMenuItem = popupMenu.add(viewReferenceAction);
		viewReferenceValuationMenuItem = popupMenu.add(viewReferenceValuationAction);
		referenceShortcutsPopupMenuSeparator = popupMenu.add(new JPopupMenu.Separator());
		viewSettingsMenuItem = popupMenu.add(viewSettingsAction);
		settingsShortcutsPopupMenuSeparator = popupMenu.add(new JPopupMenu.Separator());
	}

	/**
	 * Starts checked, matching the hiding already applied when the table was built. Unchecking
	 * restores every hidable column, and both paths then refresh which columns are exported.
	 */
	private void initHideColumnCheckBox() {
		hideColumnCheckBox = new JCheckBox(ATRResource.getString("returns.consistency.check.result.hideColumn"), true);
		hideColumnCheckBox.setName("hideColumnsCheckBox");
		hideColumnCheckBox.addActionListener(e -> {
			JMoTreeTable rightTable = treeTablePanel.getRightTable();
			if (hideColumnCheckBox.isSelected()) {
				hideColumnsWithSameData(rightTable);
			} else {
				// hide then show puts each column back in every case. A visible column is removed
				// and re-appended, and a hidden one is just re-appended. All hidable columns
				// therefore end up at the end in hidableColumns order.
				for (String columnName : hidableColumns.keySet()) {
					hide(columnName, rightTable);
					show(columnName, rightTable);
				}
			}
			resetExcelExportInPopupMenu();
		});
	}

	private void hideColumnsForExport(JMoTreeTable rightTable) {
		// Loops over model indexes rather than view columns, so columns removed from the column
		// model by hide are still visited and marked.
		int columnCount = rightTable.getModel().getColumnCount();
		for (int modelIndex = 0; modelIndex < columnCount; modelIndex++) {
			Column columnFromModelIndex = rightTable.getColumnFromModelIndex(modelIndex);
			// Hidden columns are excluded from export. A visible hidable column is set exportable
			// again; other columns keep their flag, so columns marked not exportable, such as ID, stay excluded.
			if (hiddenColumns.containsKey(columnFromModelIndex.getName())) {
				((AbstractColumn) columnFromModelIndex).setExportable(false);
			} else if (hidableColumns.containsKey(columnFromModelIndex.getName())) {
				((AbstractColumn) columnFromModelIndex).setExportable(true);
			}
		}
	}

	/**
	 * Formats the field through the precision manager's shared precision object, so the more and
	 * less precision actions change the digits shown without rebuilding the column.
	 */
	private MoStringifier stringifierWithPrecision(final DoubleField field) {
		final Stringifier stringifier = DoubleFormatStringifierUtils
				.createFormatStringifier(field, new OpStringifierProperties(4, '\0', new OpStringifierProperties.Floor(), precisionManager.getPrecision()));
		return (o, moSet) -> stringifier.toString(o.get(field));
	}

	/**
	 * The action is kept in a field because the selection listener updates it and the popup menu
	 * reuses it.
	 */
	private JButton createResultButton() {
		viewResultAction = new OpenResultAction(displayedMoSet, moAccess, false);
		return new OpenResultButton(viewResultAction);
	}

	/**
	 * The functor opens the portfolio of the selected row, looked up by PORTFOLIO_ID in
	 * displayedMoSet, and returns null when nothing is selected. The action and the button both
	 * start disabled until the selection listener enables them.
	 */
	private JMoFrameButton createViewPortfolioCharacteristicsButton() {
		viewPortfolioCharacAction = PortfolioCharacteristicsAction.Builder.initialise(this.moAccess).withFunctor(() -> {
			final ManagedObject returnConststencyCheckMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
			if (returnConststencyCheckMo != null) {
				return displayedMoSet.findMo(
						KeyBuilder.createSingle(PortfolioType.INSTANCE, returnConststencyCheckMo.<Integer>get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID)));
			}
			return null;
		}).getAction();
		viewPortfolioCharacAction.setEnabled(false);

		final JMoFrameButton button = new JMoFrameButton(viewPortfolioCharacAction, PortfolioType.INSTANCE, selectionHandler);
		button.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		button.setEnabled(false);
		button.setHideActionText(true);
		button.setName("viewPortfolioBtn");
		return button;
	}

	/**
	 * The data provider gives the holding frame the selected row's date and reference id. The
	 * action is keyed on the row's PORTFOLIO_ID field.
	 */
	private JMoFrameButton createHoldingButton() {

		final HoldingClassifFrameType.DataProvider dataProvider = new HoldingShortCutDataProvider(selectionHandler);

		viewPortfolioHoldingAction = new OpenHoldingMoOpenFrameAction(this.selectionHandler, this.moAccess, dataProvider, ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID);
		viewPortfolioHoldingAction.setEnabled(false);

		final JMoFrameButton viewHoldingBtn = new JMoFrameButton(viewPortfolioHoldingAction, PortfolioType.INSTANCE, selectionHandler);
		viewHoldingBtn.setName("viewPortfolioHoldingBtn");
		viewHoldingBtn.setHideActionText(true);
		return viewHoldingBtn;
	}

	/**
	 * The NAV window runs from the start of the selected row's period, computed by
	 * ReturnConsistencyCheckUtils, to the row's calculation date. No share is given. The end-date
	 * and portfolio getters read the selected row directly, so they rely on the action being
	 * enabled only while a row is selected.
	 */
	private JMoFrameButton createNavButton() {
		final PortfolioNavAction.Functor portfolioNavFunctor = new PortfolioNavAction.Functor() {

			@Override
			public Date getBeginDate() {
				final ManagedObject consistencyCheckMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
				return ReturnConsistencyCheckUtils.computeBeginDateFromPeriod(consistencyCheckMo, displayedMoSet);
			}

			@Override
			public Date getEndDate() {
				final ManagedObject consistencyCheckMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
				return consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
			}

			@Override
			public Integer getShareId() {
				return null;
			}

			@Override
			public Integer getPortfolioId() {
				final ManagedObject consistencyCheckMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
				return consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID);
			}
		};
		// Access is set to FULL once here. Enablement then follows the selection listener.
		viewPortfolioNavAction = PortfolioNavAction.create(this.moAccess, portfolioNavFunctor);
		viewPortfolioNavAction.changeAccess(Access.FULL);
		viewPortfolioNavAction.setEnabled(false);
		final JMoFrameButton button = new JMoFrameButton(viewPortfolioNavAction, PortfolioType.INSTANCE, selectionHandler);
		button.setName("viewPortfolioNavBtn");
		button.setHideActionText(true);
		return button;
	}

	/**
	 * Uses the same period-to-date window as the NAV shortcut for the selected row's portfolio,
	 * with no instrument filter.
	 */
	private JMoFrameButton createTransactionAction() {
		final PortfolioTransactionsAction.Functor portfolioTransactionFunctor = new PortfolioTransactionsAction.Functor() {
			@Override
			public Integer getInstrumentId() {
				return null;
			}

			@Override
			public Integer getPortfolioId() {
				final ManagedObject consistencyCheckMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
				return consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID);
			}

			@Override
			public Date getStartDate() {
				final ManagedObject consistencyCheckMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
				return ReturnConsistencyCheckUtils.computeBeginDateFromPeriod(consistencyCheckMo, displayedMoSet);
			}

			@Override
			public Date getEndDate() {
				final ManagedObject consistencyCheckMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
				return consistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
			}
		};

		viewPortfolioTransactionsAction = PortfolioTransactionsAction.create(this.moAccess, portfolioTransactionFunctor);
		viewPortfolioTransactionsAction.setEnabled(false);
		final JMoFrameButton button = new JMoFrameButton(viewPortfolioTransactionsAction, PortfolioType.INSTANCE, selectionHandler);
		// The button's own update check enables it only while a graphical row is selected, in
		// addition to the access the listener sets on the action.
		button.setUpdateFunctor(mo -> selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE) != null);
		button.setName("viewPortfolioTransactionBtn");
		button.setHideActionText(true);
		return button;
	}

	/**
	 * Opens the entity named by the row's REFERENCE_TYPE_ID and REFERENCE_ID pair.
	 * refreshReferenceButton disables it for types 30 and 84.
	 */
	private void createViewReferenceAction() {
		viewReferenceAction = OpenEntityActionBuilder.init(this, displayedMoSet, selectionHandler, ReturnsConsistencyCheckGraphicalType.INSTANCE, moAccess)
				.withReferenceField(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, ReturnsConsistencyCheckGraphicalType.REFERENCE_ID).withEntityTypeId(11).get();
	}

	/**
	 * The valuation window for a row runs from the start of its computed period to its calculation
	 * date. The action reads the reference from the same type and id fields as the view-reference
	 * action.
	 */
	private void createReferenceValuationAction() {
		final OpenEntityValuationAction.ValuationDateProvider provider = new OpenEntityValuationAction.ValuationDateProvider() {
			@Override
			public Date getValuationBeginDate(final ManagedObject resultMo) {
				return ReturnConsistencyCheckUtils.computeBeginDateFromPeriod(resultMo, displayedMoSet);
			}

			@Override
			public Date getValuationEndDate(final ManagedObject resultMo) {
				return resultMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
			}
		};
		viewReferenceValuationAction = new OpenEntityValuationAction(displayedMoSet, selectionHandler, ReturnsConsistencyCheckGraphicalType.INSTANCE,
				ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, ReturnsConsistencyCheckGraphicalType.REFERENCE_ID, moAccess, provider);
		viewReferenceValuationAction.setEnabled(false);
	}

	/**
	 * This action has its own selection listener. It is enabled only when the row's portfolio is
	 * found in displayedMoSet, the reference type is 30 or 84, and REFERENCE_ID is set. The
	 * portfolio, or null, is passed to the action on every selection change.
	 */
	private void createViewPortfolioConfigurationButton() {
		viewPortfolioConfigurationAction = new PortfolioConfigurationsAction(moAccess, this, true);
		viewPortfolioConfigurationAction.setEnabled(false);
		viewPortfolioConfigurationAction.putValue(Action.NAME, ATRResource.getStringWithEllipse("view.portfConfig"));
		selectionHandler.addListener(ReturnsConsistencyCheckGraphicalType.INSTANCE, (MoSingleSelectionListener) conststencyCheckMo -> {
			ManagedObject portfolioMo = null;
			boolean enabled = false;
			if (conststencyCheckMo != null) {
				portfolioMo = displayedMoSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, conststencyCheckMo.<Integer>get(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID)));
				enabled = portfolioMo != null && (IntegerUtils.equals(30, conststencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID))
						|| IntegerUtils.equals(84, conststencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID)))
						&& conststencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_ID) != null;
			}
			viewPortfolioConfigurationAction.moSelected(portfolioMo);
			viewPortfolioConfigurationAction.setEnabled(enabled);
		});
	}

	/**
	 * Settings action for the selected result. It starts disabled, and the selection listener
	 * controls whether the button and menu item are visible.
	 */
	private JMoFrameButton createSettingsButton() {
		viewSettingsAction = new ViewSettingFromResultMoAction(this, selectionHandler, displayedMoSet, moAccess);
		viewSettingsAction.setEnabled(false);

		final JMoFrameButton button = new JMoFrameButton(viewSettingsAction, PortfolioType.INSTANCE, selectionHandler);
		button.setName("viewSettings");
		button.setHideActionText(true);
		return button;
	}

	/**
	 * Rebuilds the displayed rows from the current filter choices. Each unset filter becomes
	 * MoFilter.ALL. The matching rows get their missing ancestors added, replace the graphical
	 * rows in displayedMoSet, and the hierarchy is then re-rooted and reset.
	 */
	private void refreshResults() {
		final ManagedObject portfolioFilterMo = filterSelectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
		final ManagedObject currencyFilterMo = filterSelectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE);
		final ManagedObject periodFilterMo = filterSelectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
		final Date calculDateFilter = (Date) calculationDateFilterComboBox.getSelectedItem();

		MoFilter portfolioMoFilter = MoFilter.ALL;
		if (portfolioFilterMo != null) {
			portfolioMoFilter = new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID, portfolioFilterMo.get(PortfolioType.ID));
		}
		MoFilter currencyMoFilter = MoFilter.ALL;
		if (currencyFilterMo != null) {
			currencyMoFilter = new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID, currencyFilterMo.get(TCurrencyType.ID));
		}
		MoFilter periodMoFilter = MoFilter.ALL;
		if (periodFilterMo != null) {
			periodMoFilter = new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID, periodFilterMo.get(TFrequencyType.ID));
		}
		MoFilter calculDateMoFilter = MoFilter.ALL;
		if (calculDateFilter != null) {
			calculDateMoFilter = new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE, calculDateFilter);
		}
		// Filters run on every graphical row, including structural ones. A currency filter, for
		// example, drops portfolio nodes because their currency is null, so addMissingParentMos
		// has to restore them.
		final MoList filteredResultMos = graphicalResultsMoSet.getAll(ReturnsConsistencyCheckGraphicalType.INSTANCE,
				new AndFilter(portfolioMoFilter, currencyMoFilter, periodMoFilter, calculDateMoFilter));
		addMissingParentMos(filteredResultMos);

		// Only the graphical type is replaced. The lookup types loaded in loadData stay in
		// displayedMoSet.
		displayedMoSet.reset(ReturnsConsistencyCheckGraphicalType.INSTANCE, filteredResultMos);

		// Column hiding is recomputed from the new rows only while the checkbox is checked. Export
		// flags and the popup's Excel items are refreshed either way.
		if (hideColumnCheckBox.isSelected()) {
			hideColumnsWithSameData(treeTablePanel.getRightTable());
		}
		resetExcelExportInPopupMenu();

		// Root associations must be rebuilt from the new rows before the hierarchy manager is
		// re-initialised, because the set of top rows changes with the filter.
		hierarchyManager.init(createRootAssociations());
		hierarchyManager.reset();

		treeTablePanel.getRightTable().revalidate();
		treeTablePanel.getLeftTable().revalidate();
		repaint();
	}

	/**
	 * The popup's Excel entries are rebuilt so they pick up the current export flags. Items after
	 * the last separator are removed from the end, and component 0 is never removed, before
	 * initExcel adds the entries again.
	 */
	private void resetExcelExportInPopupMenu() {
		hideColumnsForExport(treeTablePanel.getRightTable());
		for (int i = popupMenu.getComponentCount(); i > 1; i--) {
			if (!(popupMenu.getComponent(i - 1) instanceof JPopupMenu.Separator)) {
				popupMenu.remove(i - 1);
			} else {
				break;
			}
		}
		initExcel();
	}

	/**
	 * Adds Excel support to the tree table and the popup menu, passing the full graphical result
	 * set.
	 */
	private void initExcel() {
		ExcelSupportBuilder.addExcelSupportToJMo(treeTablePanel, popupMenu, false, graphicalResultsMoSet);
	}

	/**
	 * Makes every kept row reachable from the root. Father ids that are not themselves kept are
	 * followed up the FATHER_ID chain in the full graphical set until a null father, which is a
	 * portfolio node, adding each node met along the way.
	 */
	private void addMissingParentMos(final MoList filteredResultMos) {
		final Set<Integer> uniqueIds = filteredResultMos.getUniqueValues(ReturnsConsistencyCheckGraphicalType.ID);
		final Set<Integer> uniqueFatherIds = filteredResultMos.getUniqueValues(ReturnsConsistencyCheckGraphicalType.FATHER_ID);
		// Example: kept detail rows 5 and 6 with father 40 leave {40}. From 40 the walk climbs
		// through the frequency, date, currency and portfolio nodes above it.
		uniqueFatherIds.removeAll(uniqueIds);

		final MoList missingParentMos = new MoList();
		for (Integer uniqueFatherId : uniqueFatherIds) {
			Integer fatherId = uniqueFatherId;
			while (fatherId != null) {
				final ManagedObject fatherMo = graphicalResultsMoSet.findMo(KeyBuilder.createSingle(ReturnsConsistencyCheckGraphicalType.INSTANCE, fatherId));
				missingParentMos.add(fatherMo);
				fatherId = fatherMo.get(ReturnsConsistencyCheckGraphicalType.FATHER_ID);
			}
		}
		filteredResultMos.addAll(missingParentMos);
	}

	/**
	 * Replaces the root and association types in displayedMoSet with a single root and one
	 * association per row whose FATHER_ID is null, which are the portfolio nodes. It runs on the
	 * graphical rows currently in displayedMoSet, so it must follow any reset of that type.
	 */
	private ManagedObject createRootAssociations() {
		final ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
		this.displayedMoSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
		final List<ManagedObject> moToAdd = new ArrayList<>();
		final List<ManagedObject> portfolioNodeMos = this.displayedMoSet
				.getAll(ReturnsConsistencyCheckGraphicalType.INSTANCE, new IsNullFilter(ReturnsConsistencyCheckGraphicalType.FATHER_ID));
		for (final ManagedObject portfolioNodeMo : portfolioNodeMos) {
			final ManagedObject associationMo = HierarchyAssocType.createAssociation(portfolioNodeMo.<Integer>get(ReturnsConsistencyCheckGraphicalType.ID), rootMo);
			moToAdd.add(associationMo);
		}
		this.displayedMoSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
		return rootMo;
	}

	/**
	 * Hides every hidable column first, then shows each one whose displayed rows hold more than
	 * one distinct non-null value. A column where all rows agree, or that is entirely empty, stays
	 * hidden. BENCHMARK_OR_INDEX_ID has its own rule.
	 */
	private void hideColumnsWithSameData(final JMoTreeTable rightTable) {
		final MoList allReturns = this.displayedMoSet.getAll(ReturnsConsistencyCheckGraphicalType.INSTANCE);
		for (String columnName : hidableColumns.keySet()) {
			hide(columnName, rightTable);
		}

		for (final Map.Entry<String, Field> hidableColumnEntry : hidableColumns.entrySet()) {
			final Field hidableColumnField = hidableColumnEntry.getValue();
			if (((Object) ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID).equals(hidableColumnField)) {
				showIfDifferentBenchmarkOrIndexValues(rightTable, allReturns);
			} else {
				final Set<Integer> uniqueValues;
				// Link fields and plain integer fields are read through their own getUniqueValues
				// overloads, and both yield Integer ids.
				if (hidableColumnField instanceof LinkField) {
					uniqueValues = allReturns.getUniqueValues((LinkField) hidableColumnField);
				} else {
					uniqueValues = allReturns.getUniqueValues((IntegerField) hidableColumnField);
				}
				showIfDifferentValues(rightTable, hidableColumnEntry.getKey(), uniqueValues);
			}
		}
	}

	/**
	 * Benchmark and index ids can share numbers, so when the row types mix, indexes (type 4) and
	 * benchmarks (types 30, 2, 84 and 32) are counted separately. The column is shown unless the
	 * combined count is exactly 1.
	 */
	private void showIfDifferentBenchmarkOrIndexValues(final JMoTreeTable rightTable, MoList allReturns) {
		String benchmarOrIndexFieldName = descriptionHandler.getName(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID);
		Set<Integer> uniqueReferenceTypes = allReturns.getUniqueValues(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID);
		uniqueReferenceTypes.remove(null);
		// The plain distinct count is used when there is a single reference type, or exactly two
		// types without 4. Other cases, including no types, use the split count.
		if (uniqueReferenceTypes.size() != 1 && (uniqueReferenceTypes.size() != 2 || uniqueReferenceTypes.contains(4))) {
			Set<Integer> indexIds = allReturns.filter(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, 4)
					.getUniqueValues(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID);
			indexIds.remove(null);
			Set<Integer> benchmarkIds = allReturns
					.filter(new OrFilter(new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, 30), new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, 2),
							new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, 84), new MoFieldFilter(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID, 32)))
					.getUniqueValues(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID);
			benchmarkIds.remove(null);
			// Example: index 7 under type 4 and benchmark 7 under type 2 give 1 + 1 = 2, so the
			// column is shown, although the plain distinct count would be 1. No ids at all gives
			// 0, which also shows the column.
			if (indexIds.size() + benchmarkIds.size() != 1) {
				show(benchmarOrIndexFieldName, rightTable);
			}
		} else {
			showIfDifferentValues(rightTable, benchmarOrIndexFieldName, allReturns.getUniqueValues(ReturnsConsistencyCheckGraphicalType.BENCHMARK_OR_INDEX_ID));
		}
	}

	/**
	 * Nulls are removed from the caller's set, which is changed in place, so rows without a value
	 * never force the column to show.
	 */
	private void showIfDifferentValues(final JMoTreeTable rightTable, String columnName, Set<Integer> uniqueValues) {
		uniqueValues.remove(null);
		if (uniqueValues.size() > 1) {
			show(columnName, rightTable);
		}
	}

	/**
	 * Removes the column from the view model only, so its model index and data remain. An already
	 * hidden column is skipped, which keeps the first stored TableColumn.
	 */
	private void hide(final String columnName, final JMoTreeTable rightTable) {
		if (hiddenColumns.containsKey(columnName)) {
			return;
		}
		final TableColumnModel tableColumnModel = rightTable.getColumnModel();
		// getColumnIndex finds the column by identifier and throws IllegalArgumentException when
		// no column has that name.
		final int index = tableColumnModel.getColumnIndex(columnName);
		final TableColumn tableColumn = tableColumnModel.getColumn(index);
		tableColumnModel.removeColumn(tableColumn);
		hiddenColumns.put(columnName, tableColumn);
	}

	/**
	 * Does nothing for a column that is not hidden. Otherwise the stored column is appended at the
	 * end of the column model, not put back at its former position.
	 */
	private void show(final String columnName, final JMoTreeTable rightTable) {
		final TableColumn tableColumn = hiddenColumns.remove(columnName);
		if (tableColumn == null) {
			return;
		}
		rightTable.getColumnModel().addColumn(tableColumn);
	}

	/**
	 * Orders sibling nodes by a chain of keys: portfolio label, currency label, calculation date,
	 * frequency, entity type with the portfolio entity type first, module, reference-type label in
	 * descending order, then configuration label. Each key is compared only when all earlier keys
	 * are equal.
	 */
	private static class CheckResultSorter implements HierarchyManagerBuilder.Sorter {
		private final MoSet moSet;
		private final MoDescriptionHandler descriptionHandler;

		CheckResultSorter(final MoSet moSet, final MoDescriptionHandler descriptionHandler) {
			this.moSet = moSet;
			this.descriptionHandler = descriptionHandler;
		}

		@Override
		public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
			// Arrays.sort on objects is stable, so nodes equal on every key keep their incoming
			// order.
			Arrays.sort(nodes, (node1, node2) -> {
				final ManagedObject checkMo1 = node1.getMo();
				final ManagedObject checkMo2 = node2.getMo();
				int compare = StringUtils
						.compare(descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID).toString(checkMo1, moSet),
								descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.PORTFOLIO_ID).toString(checkMo2, moSet));
				if (compare == 0) {
					compare = StringUtils.compare(descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID).toString(checkMo1, moSet),
							descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.CURRENCY_ID).toString(checkMo2, moSet));
					if (compare == 0) {
						compare = DateUtils.compare(checkMo1.<Date>get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE),
								checkMo2.<Date>get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE));
						if (compare == 0) {
							compare = IntegerUtils.compare(checkMo1.<Integer>get(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID),
									checkMo2.<Integer>get(ReturnsConsistencyCheckGraphicalType.FREQUENCY_ID));
							if (compare == 0) {
								compare = StringUtils.compare(checkMo1.<String>get(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE),
										checkMo2.<String>get(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE));
								// When entity types differ, a node whose entity type matches the
								// MO_PORTFOLIO code, ignoring case, is placed before the other,
								// overriding the plain string order.
								if (compare != 0) {
									if (TEntityTypeType.MO_PORTFOLIO.getCode().equalsIgnoreCase(checkMo1.<String>get(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE))) {
										compare = -1;
									}
									if (TEntityTypeType.MO_PORTFOLIO.getCode().equalsIgnoreCase(checkMo2.<String>get(ReturnsConsistencyCheckGraphicalType.ENTITY_TYPE))) {
										compare = 1;
									}
								}
								if (compare == 0) {
									compare = StringUtils.compare(checkMo1.<String>get(ReturnsConsistencyCheckGraphicalType.MODULE),
											checkMo2.<String>get(ReturnsConsistencyCheckGraphicalType.MODULE));
									if (compare == 0) {
										// Negated, so reference-type labels sort in descending
										// text order.
										compare = -1 * StringUtils.compare(
												descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID).toString(checkMo1, moSet),
												descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.REFERENCE_TYPE_ID).toString(checkMo2, moSet));
										if (compare == 0) {
											compare = StringUtils.compare(
													descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.CONFIGURATION_ID).toString(checkMo1, moSet),
													descriptionHandler.getStringifier(ReturnsConsistencyCheckGraphicalType.CONFIGURATION_ID).toString(checkMo2, moSet));
										}
									}
								}
							}
						}
					}
				}
				return compare;
			});
		}

		@Override
		public void clearCache() {
		}
	}

	/**
	 * Colors GROSS_RETURN red for deviating rows and bolds every row with a null MODULE, which
	 * means structural and summary nodes. IS_DEVIATING is unboxed into a boolean, so each styled
	 * row needs a non-null value.
	 */
	private static class DeviantRenderer implements RendererParameters {
		@Override
		public Style getStyle(final ManagedObject returnConsistencyCheckMo) {
			final boolean isDeviating = returnConsistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.IS_DEVIATING);
			final boolean isNode = returnConsistencyCheckMo.get(ReturnsConsistencyCheckGraphicalType.MODULE) == null;
			return new Style() {

				@Override
				public Color getForegroundColor(final boolean selected) {
					return isDeviating ? Color.RED : null;
				}

				@Override
				public Color getBackgroundColor() {
					return null;
				}

				@Override
				public int getFontStyle() {
					return isNode ? Font.BOLD : Font.PLAIN;
				}

				@Override
				public Color getSelectedBackgroundColor() {
					return null;
				}

				@Override
				public Border getCellSelectionBorder() {
					return null;
				}

				@Override
				public boolean isFullyFilled() {
					return false;
				}
			};
		}
	}

	/**
	 * Supplies the holding frame from the selected row. With no row selected, it uses the current
	 * date and no configuration. Look-through, head-stock analysis and benchmark instruments are
	 * always off.
	 */
	private static class HoldingShortCutDataProvider implements HoldingClassifFrameType.DataProvider {

		private final MoSelectionHandler selectionHandler;

		private HoldingShortCutDataProvider(final MoSelectionHandler selectionHandler) {
			this.selectionHandler = selectionHandler;
		}

		@Override
		public Date getDate() {
			final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
			if (lastSelectedMo != null) {
				return lastSelectedMo.get(ReturnsConsistencyCheckGraphicalType.CALCUL_DATE);
			}
			// With nothing selected, the holding view opens on today's date.
			return new Date();
		}

		@Override
		public Integer getClassificationId() {
			return null;
		}

		@Override
		public Integer getConfigurationId() {
			// The row's REFERENCE_ID is passed as the configuration id. For types 30 and 84,
			// createGraphicalMo sets CONFIGURATION_ID to this same id.
			final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(ReturnsConsistencyCheckGraphicalType.INSTANCE);
			if (lastSelectedMo != null) {
				return lastSelectedMo.get(ReturnsConsistencyCheckGraphicalType.REFERENCE_ID);
			}
			return null;
		}

		@Override
		public boolean isLookThroughEnabled() {
			return false;
		}

		@Override
		public boolean isHeadStockAnalysis() {
			return false;
		}

		@Override
		public boolean isWithBenchmarkInstrument() {
			return false;
		}
	}
}
