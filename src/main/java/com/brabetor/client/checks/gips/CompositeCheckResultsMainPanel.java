/*
 * Lets the user pick a GIPS entity (firm, composite lot, composite, portfolio lot or portfolio)
 * and a date range. It then shows the aggregated check results as a two-level tree table, with the
 * details of the selected check type in a panel below it, and can export all of it to Excel. The
 * constructor loads reference data into moSet and the check typology into graphicalMoSet, then
 * builds the layout and registers a selection listener. view() validates the dates, records them
 * in a filter parameter MO, runs the aggregated operation into graphicalMoSet and rebuilds the
 * hierarchy. Selecting a categorised row fetches that check type's detail results through a
 * per-view cache and renders them with GipsCheckDataVisitor.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.composite.FromDateToDatePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanel;
import com.brabetor.client.components.entities.EntitiesChoicePanelBuilder;
import com.brabetor.client.components.entities.SelectedEntity;
import com.brabetor.client.components.entities.SelectedEntityFactory;
import com.brabetor.client.components.entitiesloader.EntityChoiceSelectionManager;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.panels.launcher.EntitySelectionModeRetriever;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelAdapterContainer;
import com.brabetor.gui.table.excel.ExcelAdaptersProvider;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.FormattedExcelStyleProvider;
import com.brabetor.gui.table.excel.FormattedExcelTableAdapter;
import com.brabetor.gui.table.excel.format.ExcelCells;
import com.brabetor.gui.table.excel.format.ExcelCreator;
import com.brabetor.gui.table.exports.FormattedExcelExportAction;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.interfaces.checks.gips.GipsCheckAggregatedResultOperationContext;
import com.brabetor.interfaces.checks.gips.GipsCheckResultOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.checks.GipsAdministrationCheckByPeriodType;
import com.brabetor.metamodel.checks.GipsAdministrationCheckType;
import com.brabetor.metamodel.checks.GipsCheckAggregatedResultType;
import com.brabetor.metamodel.checks.GipsMissingDataCheckType;
import com.brabetor.metamodel.checks.GipsReturnsConsistencyCheckType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.resources.ModelStringifier;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.ShareConstraints;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.poi.ss.usermodel.Sheet;

@SuppressWarnings("serial")
public class CompositeCheckResultsMainPanel extends AbstractJMoPanel {

	/**
	 * Month count that view() subtracts from the end date when the start date is empty.
	 */
	private static final int ONE_MONTH = 1;
	/**
	 * Card names registered in detailsPanel's CardLayout: DETAILS_PANEL shows detailsTablePanel,
	 * EMPTY shows a blank panel.
	 */
	private static final String DETAILS_PANEL = "DETAILS_PANEL";
	private static final String EMPTY = "EMPTY";
	/**
	 * Passed as the transposed flag for every Excel sheet built here.
	 */
	private static final boolean NOT_TRANSPOSED = false;
	/**
	 * Sheet titles are resource keys: the overview key, or this prefix followed by the check
	 * type's EXT_CODE.
	 */
	private static final String KEY_PREFIX = "gips.composite.check.export.sheet.";
	private static final String OVERVIEW_KEY = KEY_PREFIX + "overview";

	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;

	/**
	 * Holds the queried reference data, the single filter parameter MO and the detail results of
	 * the four check types that refreshDetailsTableData resets.
	 */
	private MoSet moSet;
	private JMoEditorFactory editorFactory;
	private FromDateToDatePanel datesPanel;
	private SelectedEntity selectedEntity;
	private JMoButton viewButton;
	private DefaultHierarchyManager hierarchyManager;
	/**
	 * Backs the status tree table: check data typology, treatment definitions, aggregated result
	 * rows and the hierarchy root with its associations.
	 */
	private MoSet graphicalMoSet;
	private JTreeTableScrollPane localTreeTablePanel;
	private CardLayout cardLayout;
	private JPanel detailsPanel;
	private JPanel detailsTablePanel;
	/**
	 * Snapshot of the entity and dates of the last accepted view(); Excel sheet headers read it.
	 */
	private ManagedObject entityTypeParameterMo;
	private JButton excelExportButton;
	private EntityChoiceSelectionManager entityChoiceSelectionManager;
	/**
	 * Detail result lists keyed by check type id. view() replaces it with an empty map each time,
	 * so results from an earlier entity or date range are never reused. fillGraphicalMoSet, the
	 * only loader of aggregated rows, runs just before this map is created.
	 */
	private Map checkResultMosByCheckType;

	/**
	 * The order matters: loadData fills both MO sets that createLayout binds components to, and
	 * initListener needs selectionHandler. The currency and filtering calls come first so they are
	 * in place when loadData queries.
	 */
	CompositeCheckResultsMainPanel(MoAccess moAccess) {

		this.moAccess = moAccess;
		this.moAccess.loadCurrenciesWithValuationPoint();
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		descriptionHandler = moAccess.getDescriptionHandler();
		selectionHandler = new MoSelectionHandler();

		loadData();
		createLayout();
		initListener();
	}

	/**
	 * Preselects the entity and dates through the same components the user would use, then runs
	 * view() as if the button were pressed. Requires createLayout to have built
	 * entityChoiceSelectionManager and datesPanel.
	 */
	public void initialiseSelection(EntitySelectionMode entitySelectionMode, Key selectedMoKey, Date fromDate, Date toDate) {
		entityChoiceSelectionManager.select(entitySelectionMode, selectedMoKey, moSet, true);
		datesPanel.getFromDateCombo().setDate(fromDate);
		datesPanel.getToDateCombo().setDate(toDate);
		view();
	}

	@Override
	protected void loadData() {

		// Collects the typology types linked from the four check result types; these are read from
		// the cache into both MO sets.
		LinkedTypesProvider typesProvider = LinkedTypesProvider.initialise(new ObjectType[] { GipsMissingDataCheckType.INSTANCE,GipsAdministrationCheckType.INSTANCE, GipsAdministrationCheckByPeriodType.INSTANCE, GipsReturnsConsistencyCheckType.INSTANCE }).process(BrabetorTypesRepository.get());
		ObjectType[] typoTypes = typesProvider.getTypoTypes();

		// One batch of queries: GIPS-used or composite portfolios, alive share classes, portfolio
		// lots, firms, non-administrative alive composites matched to their portfolio by ID,
		// composite lots, benchmarks, return settings and composite indexes. Cached typologies,
		// the undefined benchmark and the inner types' initial MOs are added on top.
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(new MoQuery[] {
				moAccess.startQuery(PortfolioType.INSTANCE, Constraints.or(PortfolioConstraints.getStandardGipsUsedConstraint(), PortfolioConstraints.getAllCompositePortfolios())).select(PortfolioType.NAME).select(PortfolioType.CODE).select(PortfolioType.GIPS_USED).select(PortfolioType.PORTFOLIO_TYPE),
				moAccess.startQuery(PortfolioShareClassType.INSTANCE, ShareConstraints.getAlivePortfolioShares()).select(PortfolioShareClassType.NAME).select(PortfolioShareClassType.PSH_CODE),
				moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
				moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME).select(GipsFirmType.CODE).select(GipsFirmType.COMPOSITE_TYPE_ID).select(GipsFirmType.TYPE_ID),
				moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), Constraints.equal(GipsCompositeType.IS_ADMINISTRATIVE, false), Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE), Constraints.equal(PortfolioType.IS_ALIVE, true))).select(GipsCompositeType.ID).select(GipsCompositeType.IS_ADMINISTRATIVE),
				moAccess.startQuery(CompositeLotType.INSTANCE).select(CompositeLotType.NAME),
				moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_CODE).select(BenchmarkType.BENCH_NAME),

				moAccess.startQuery(CompositeReturnSettingType.INSTANCE).select(CompositeReturnSettingType.ID).select(CompositeReturnSettingType.NAME),
				moAccess.startQuery(CompositeIndexType.INSTANCE).select(CompositeIndexType.INDEX_NAME).select(CompositeIndexType.INDEX_CODE) }))
												.addAll(moAccess.getFromCache(typoTypes))
												.addAll(moAccess.getFromCache(new ObjectType[] { TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE }))
												.addAll(moAccess.getFromCache(new ObjectType[] { TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TValuationPointType.INSTANCE }))
												.add(BenchmarkType.MO_UNDEFINED)
												.addAll(typesProvider.getInnerTypeInitialMos()).getMoSet();

		// Adds a composite MO under the ALL_COMPOSITES key so that entry exists in moSet alongside
		// the queried composites.
		moSet.create(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, GipsCompositeType.ALL_COMPOSITES));

		// Only the treatment ids referenced by the check data types are loaded, which limits both
		// treatment definition queries below.
		MoList gipsCheckDataTypeMos = TGipsCheckDataTypeType.INSTANCE.getInitialMos();
		Set<Integer> gipsCheckTreatmentIds = gipsCheckDataTypeMos.getUniqueValues(TGipsCheckDataTypeType.TREATMENT_ID);

		graphicalMoSet = MoSetBuilder.init(moAccess.getLocale()).addAll(gipsCheckDataTypeMos)
								.addAll(moAccess.startQuery(TreatmentDefinitionType.INSTANCE, Constraints.in(TreatmentDefinitionType.ID, gipsCheckTreatmentIds)).selectAll().execute())
								.addAll(moAccess.startQuery(TreatmentDefinitionLgType.INSTANCE, Constraints.in(TreatmentDefinitionLgType.ID, gipsCheckTreatmentIds)).selectAll().execute())
								.addAll(moAccess.getFromCache(typoTypes)).getMoSet();

	}

	@Override
	protected void createLayout() {

		// One editor factory over moSet and the shared selectionHandler serves both the entity
		// choice panel and the view button.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		datesPanel = new FromDateToDatePanel(moSet.getCurrentLocale(), true);
		JPanel selectionPanel = new JPanel(new BorderLayout());
		selectionPanel.add(createEntitySelectionPanel(), BorderLayout.CENTER);
		selectionPanel.add(datesPanel, BorderLayout.EAST);
		JComponentUtils.resizeAllPanelLabels(datesPanel);

		JPanel filterPanel = new JPanel(new BorderLayout());
		filterPanel.add(selectionPanel, BorderLayout.CENTER);
		filterPanel.add(createViewButtonPanel(), BorderLayout.EAST);
		// The status tree table goes on top with the divider at 385 pixels, and the card-based
		// details panel goes below. createDetailsPanel assigns cardLayout and detailsPanel, which
		// refreshDetailsTable relies on.
		JSplitPane statusAndDetailSplitPane = GUISplitPanelBuilder.initVertical().setDividerLocation(385).setTop(createCheckStatusPanel()).setBottom(createDetailsPanel()).getSplitPane();
		setLayout(new BorderLayout(0, 3));
		add(filterPanel, BorderLayout.NORTH);
		add(statusAndDetailSplitPane, BorderLayout.CENTER);

	}

	/**
	 * The panel only displays results: it never reports changes, and commit writes nothing.
	 */
	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		return false;
	}
	

	/**
	 * Builds the export button. It stays disabled until view() accepts a date range, because the
	 * sheet headers need entityTypeParameterMo.
	 */
	JButton createExportExcelButton() {

		// Runs when an export starts. The first sheet is the overview right table. It is followed
		// by one sheet per aggregated row that has a CATEGORY_ID, in check type id order.
		ExcelAdaptersProvider excelAdaptersProvider = (() -> {
			
			CompositeCheckResultsMainPanel.this.repaint();
			
			List<ExcelAdapterContainer> containers = new ArrayList<ExcelAdapterContainer>();
			
			// overview
			containers.add(buildExcelAdapterContainer(localTreeTablePanel.getRightTable(), OVERVIEW_KEY, NOT_TRANSPOSED));

			// all checks
			MoList aggregatedResultMos = graphicalMoSet.getAll(GipsCheckAggregatedResultType.INSTANCE, new IsNotNullFilter(GipsCheckAggregatedResultType.CATEGORY_ID)).sort(MoSorter.initWithField(GipsCheckAggregatedResultType.CHECK_TYPE_ID));

			// Each row gets a fresh MoSet built from moSet and graphicalMoSet. The detail resets
			// for the export therefore go to localMoSet and not to moSet, which feeds the visible
			// details table. Check types already in checkResultMosByCheckType are not fetched
			// again.
			for (ManagedObject aggregatedResultMo : aggregatedResultMos) {
				MoSetBuilder localMoSetBuilder = MoSetBuilder.init(moAccess.getLocale());
				copyMoSet(localMoSetBuilder, moSet);
				copyMoSet(localMoSetBuilder, graphicalMoSet);
				MoSet localMoSet = localMoSetBuilder.getMoSet();
				Integer checkTypeId = aggregatedResultMo.get(GipsCheckAggregatedResultType.CHECK_TYPE_ID);

				refreshDetailsTableData(checkTypeId, aggregatedResultMo.get(GipsCheckAggregatedResultType.ENTITY_WITH_ISSUES_IDS), localMoSet);

				GipsCheckDataVisitor gipsCheckDataVisitor = new GipsCheckDataVisitor(localMoSet, moAccess, descriptionHandler);
				TGipsCheckDataTypeType.visit(checkTypeId, gipsCheckDataVisitor);
				// The check type MO is resolved through the CHECK_TYPE_ID link in moSet, and its
				// EXT_CODE completes the sheet resource key.
				ManagedObject checkMo = MoLinkUtils.findTargetMo(aggregatedResultMo, GipsCheckAggregatedResultType.CHECK_TYPE_ID, moSet);
				String sheetName = KEY_PREFIX + checkMo.get(TGipsCheckDataTypeType.EXT_CODE);
				containers.add(buildExcelAdapterContainer(gipsCheckDataVisitor.getTable(), sheetName, NOT_TRANSPOSED));
			}

			return containers;
		});

		// After the file is written, the user confirms before it is opened by its absolute path.
		FormattedExcelExportAction.DisplayFileFunctor displayFileFunctor = (selectedFile -> {
			if (MessageDialog.showConfirmDialog(CompositeCheckResultsMainPanel.this, ATRResource.getString("data.extract.open.file.confirmation"))) {
				SystemPlatformUtil.displayURL(selectedFile.getAbsolutePath());
			}
		});

		FormattedExcelExportAction excelExportAction = FormattedExcelExportAction.initForFile(this, excelAdaptersProvider, displayFileFunctor);
		excelExportButton = new JButton(excelExportAction);

		excelExportButton.setText(ATRResource.getString("gips.composite.check.export.button"));
		excelExportButton.setName("excelExport");

		excelExportButton.setEnabled(false);

		return excelExportButton;
	}

	/**
	 * Adds every MO of every type contained in moSetToCopy. The export calls this with moSet
	 * first, then graphicalMoSet.
	 */
	private void copyMoSet(MoSetBuilder localMoSetBuilder, MoSet moSetToCopy) {
		ObjectType[] containedTypes = moSetToCopy.getContainedTypes();

		for (ObjectType containedType : containedTypes) {
			localMoSetBuilder.addAll(moSetToCopy.getAll(containedType));
		}
	}

	/**
	 * The sheet title comes from the resource message with no arguments. The column count is taken
	 * from the JTable model, so moTable must be a JTable. Each sheet gets the parameter header for
	 * the current entityTypeParameterMo.
	 */
	private ExcelAdapterContainer buildExcelAdapterContainer(MoTable moTable, String sheetResourceKey, boolean transposed) {
		FormattedExcelTableAdapter excelTableAdapter = ExcelSupportBuilder.addFormatedExcelSupport(moTable, transposed, new ParameterExcelSheetHeader(entityTypeParameterMo, descriptionHandler, moSet), moSet);
		return new ExcelAdapterContainer(ATRResource.getMessage(sheetResourceKey, new Object[0]), excelTableAdapter, ((JTable)moTable).getModel().getColumnCount());
	}

	/**
	 * Snapshots the selected entity type and id and the panel dates. The reset replaces any
	 * earlier parameter MO, so moSet holds just this one.
	 */
	private void createParameterMo() {

		this.entityTypeParameterMo = ManagedObjectBuilder.init(GipsCheckFilterParameterType.INSTANCE)
			.set(GipsCheckFilterParameterType.ENTITY_TYPE, getSelectedEntity().getEntityTypeId())
			.set(GipsCheckFilterParameterType.ENTITY_ID, getSelectedEntity().getEntityId())
			.set(GipsCheckFilterParameterType.BEGIN_DATE,datesPanel.getFromDate())
			.set(GipsCheckFilterParameterType.END_DATE,datesPanel.getToDate())
			.getMo();

		this.moSet.reset(GipsCheckFilterParameterType.INSTANCE, Collections.singletonList(entityTypeParameterMo));
	}

	SelectedEntity getSelectedEntity() {
		return selectedEntity;
	}

	/**
	 * Only rows with a CATEGORY_ID show details. Rows without one are the top-level nodes that
	 * createRootAssociations hangs under the root. A cleared selection or a top-level row empties
	 * the four detail types and re-renders with no check type.
	 */
	private void initListener() {
		selectionHandler.addListener(GipsCheckAggregatedResultType.INSTANCE, (MoSingleSelectionListener)mo -> {
			if (mo != null && mo.get(GipsCheckAggregatedResultType.CATEGORY_ID) != null) {
				Integer checkTypeId = mo.get(GipsCheckAggregatedResultType.CHECK_TYPE_ID);
				MultiValuesHashMap entityWithIssuesIds = mo.get(GipsCheckAggregatedResultType.ENTITY_WITH_ISSUES_IDS);
				refreshDetailsTableData(checkTypeId, entityWithIssuesIds, moSet);
				refreshDetailsTable(checkTypeId);
			} else {
				refreshDetailsTableData(null, null, moSet);
				refreshDetailsTable(null);
			}
		});
	}

	/**
	 * For a null check type the empty list is used. Otherwise the cache is checked, and on a miss
	 * the detail operation runs with the panel's current dates and the row's entity ids. Its list
	 * is then cached under the type id, and later requests for that type within the same view
	 * reuse it whatever ids they carry. The dates are read from datesPanel at call time, not from
	 * entityTypeParameterMo.
	 */
	private void refreshDetailsTableData(Integer checkTypeId, MultiValuesHashMap entityWithIssuesIds, MoSet moSetToRefresh) {
		MoList checkResultMos = new MoList();
		if (checkTypeId != null) {
			checkResultMos = (MoList)checkResultMosByCheckType.get(checkTypeId);
			if (checkResultMos == null) {
				GipsCheckResultOperationContext gipsCheckResultOperationContext = new GipsCheckResultOperationContext(datesPanel.getFromDate(), datesPanel.getToDate(), checkTypeId, entityWithIssuesIds, getMoOperationErrorCallback());
				moAccess.runOperation(gipsCheckResultOperationContext);
				checkResultMos = gipsCheckResultOperationContext.getCheckResultMos();
				checkResultMosByCheckType.put(checkTypeId, checkResultMos);
			}

		}

		// All four detail types are reset with the same list, so details from a previously
		// selected check type are replaced, and with a null type all four end empty.
		moSetToRefresh.reset(GipsAdministrationCheckType.INSTANCE, checkResultMos);
		moSetToRefresh.reset(GipsAdministrationCheckByPeriodType.INSTANCE, checkResultMos);
		moSetToRefresh.reset(GipsMissingDataCheckType.INSTANCE, checkResultMos);
		moSetToRefresh.reset(GipsReturnsConsistencyCheckType.INSTANCE, checkResultMos);
	}

	/**
	 * The visitor picks the panel, table and toolbar that match the check type, built over moSet.
	 * With a panel, detailsTablePanel is rebuilt from scratch and the details card is shown.
	 * Without one, the blank card is shown.
	 */
	private void refreshDetailsTable(Integer checkTypeId) {

		GipsCheckDataVisitor gipsCheckDataVisitor = new GipsCheckDataVisitor(moSet, moAccess, descriptionHandler);
		TGipsCheckDataTypeType.visit(checkTypeId,gipsCheckDataVisitor);
		JMoTablePanel currentDetailsTablePanel = gipsCheckDataVisitor.getPanel();

		if (currentDetailsTablePanel != null) {
			currentDetailsTablePanel.refresh();
			detailsTablePanel.removeAll();
			JMoTable detailsTable = gipsCheckDataVisitor.getTable();
			// Columns are sized to their content before auto-resize is turned off, so wide tables
			// scroll horizontally instead of being squeezed.
			detailsTable.resizeAllColumns();
			detailsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			detailsTable.setName("detailsTable");
			JPanel toolbarPanel = new JPanel(new BorderLayout());
			toolbarPanel.add(gipsCheckDataVisitor.getToolBar(), BorderLayout.CENTER);
			// The blank label under the toolbar adds a row of space beneath it.
			toolbarPanel.add(new JLabel(" "), BorderLayout.SOUTH);
			detailsTablePanel.add(toolbarPanel, BorderLayout.WEST);
			detailsTablePanel.add(currentDetailsTablePanel, BorderLayout.CENTER);

			cardLayout.show(detailsPanel, DETAILS_PANEL);
		} else {
			cardLayout.show(detailsPanel, EMPTY);
		}
		// Needed because children were removed and added after the panel was already displayed.
		detailsPanel.revalidate();
		detailsPanel.repaint();
	}

	/**
	 * Registers both cards and starts on the blank one, so nothing shows before the first
	 * selection.
	 */
	private JPanel createDetailsPanel() {
		detailsTablePanel = new JPanel(new BorderLayout());
		detailsTablePanel.setName("detailsTablePanel");
		cardLayout = new CardLayout();
		detailsPanel = new JPanel(cardLayout);
		detailsPanel.add(detailsTablePanel, DETAILS_PANEL);
		detailsPanel.add(new JPanel(), EMPTY);
		cardLayout.show(detailsPanel, EMPTY);
		return detailsPanel;
	}

	/**
	 * Runs the aggregated operation for the selected entity and panel dates; failures go to the
	 * error dialog callback. The returned rows replace every aggregated result MO in
	 * graphicalMoSet.
	 */
	private void fillGraphicalMoSet() {
		GipsCheckAggregatedResultOperationContext operationContext = new GipsCheckAggregatedResultOperationContext(getSelectedEntity().getEntityTypeId(), getSelectedEntity().getEntityId(), datesPanel.getFromDate(), datesPanel.getToDate(), getMoOperationErrorCallback());
		moAccess.runOperation(operationContext);
		List<ManagedObject> resultMos = operationContext.getGipsCheckAggregatedResultMos();
		graphicalMoSet.reset(GipsCheckAggregatedResultType.INSTANCE, resultMos);
	}

	private JComponent createViewButtonPanel() {

		// The button is tied to the portfolio, lot, composite and firm types through
		// selectionHandler; pressing it runs view().
		viewButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(PortfolioType.INSTANCE, PortfolioLotType.INSTANCE, GipsCompositeType.INSTANCE, GipsFirmType.INSTANCE, CompositeLotType.INSTANCE).withIcon(IconsResource.getImageIcon("preview.icon")).withLabel(ATRResource.getString("button.View")).withSelectionHandler(selectionHandler).withActionFunctor(mo -> view()));

		viewButton.setName("viewButton");
		return GUIGridPanelBuilder.initAnchorBottom().add(viewButton, new Insets(5, 5, 2, 5)).getPanel();

	}

	/**
	 * Fills missing dates before validating. A start with no end sets the end to now. No dates at
	 * all sets the end to now and the start one month earlier. An end with no start sets the start
	 * one month before that end. Equal or reversed dates show a message and stop, leaving the
	 * filled-in dates in place.
	 */
	private void view() {

		Date beginDate = datesPanel.getFromDate();
		Date endDate = datesPanel.getToDate();

		if (beginDate != null && endDate == null) {
			datesPanel.getToDateCombo().setDate(new Date());
		}

		if (beginDate == null) {
			if (endDate == null) {
				datesPanel.getToDateCombo().setDate(new Date());
			}

			datesPanel.getFromDateCombo().setDate(DateUtils.removeMonthsFromDate(datesPanel.getToDate(), ONE_MONTH));
		}

		if (DateUtils.isAfterOrEquals(datesPanel.getFromDate(), datesPanel.getToDate())) {
			MessageDialog.showMessageDialog(this, ATRResource.getString("EndDateBeforeBeginDate"));
			return;
		}
		// The parameter MO is set before loading, so exports and headers reflect the accepted
		// range.
		createParameterMo();

		excelExportButton.setEnabled(true);

		fillGraphicalMoSet();
		//will be filled after, as need the aggregation to know which data needs to be fetched
		checkResultMosByCheckType = new HashMap<>();
		// New root associations must be built from the freshly loaded aggregated rows before the
		// hierarchy manager is re-initialised and reset.
		hierarchyManager.init(createRootAssociations());
		hierarchyManager.reset();
		localTreeTablePanel.getRightTable().revalidate();
		localTreeTablePanel.getLeftTable().revalidate();
		localTreeTablePanel.expandAll();
		repaint();

	}

	/**
	 * Shows the operation's throwable in a dialog with the standard error icon.
	 */
	private MoOperationErrorCallback getMoOperationErrorCallback() {
		return throwable -> GUIDialog.showDialog(this, throwable, ATRResource.getString("gips.composite.check.error"), UIManager.getIcon("OptionPane.errorIcon"));
	}

	/**
	 * The hierarchy has two levels: root, then aggregated rows by CHECK_TYPE_ID, then rows under
	 * them by CATEGORY_ID. Both levels are sorted by check type id. The tree table keeps the check
	 * type column fixed on the left. The total, not-launched, without-issues and with-issues
	 * counts share one column group header.
	 */
	private JComponent createCheckStatusPanel() {
		ManagedObject rootAssociations = createRootAssociations();

		hierarchyManager = HierarchyManagerBuilder.init(graphicalMoSet)
				.declareHierarchyAssocType(HierarchyRootType.ID, GipsCheckAggregatedResultType.CHECK_TYPE_ID)
				.declare(GipsCheckAggregatedResultType.CHECK_TYPE_ID, GipsCheckAggregatedResultType.CATEGORY_ID)
				.registerSorter(HierarchyRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(GipsCheckAggregatedResultType.CHECK_TYPE_ID))
				.registerSorter(GipsCheckAggregatedResultType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(GipsCheckAggregatedResultType.CHECK_TYPE_ID))
				.getReadWrite(rootAssociations);

		int numberOfGroupKey = 0;
		localTreeTablePanel = JMoTreeTableBuilder.init(graphicalMoSet, hierarchyManager, GipsCheckAggregatedResultType.INSTANCE, false, descriptionHandler, selectionHandler).addGroup(numberOfGroupKey, ATRResource.getString("gips.composite.check.column.group.key.number"))
				.addColumn(GipsCheckAggregatedResultType.CHECK_TYPE_ID).setCurrentColumnToolTip(MoStringifier.NULL)
				.addColorColumn(GipsCheckAggregatedResultType.ENTITY_TYPE, new DefaultRendererParameters()).setCurrentColumnAlign(SwingConstants.CENTER)
				.addColumn(GipsCheckAggregatedResultType.TOTAL_ENTITY_NB).setCurrentColumnAlign(SwingConstants.CENTER).addCurrentColumnToGroup(numberOfGroupKey)
				.addColorColumn(GipsCheckAggregatedResultType.NOT_LAUNCHED_ENTITY_NB, new NotLaunchedStatusRendererParameters()).setCurrentColumnAlign(SwingConstants.CENTER)
										.setCurrentColumnToolTip(new AggregatedColumnTooltipStringifier(GipsCheckAggregatedResultType.NOT_LAUNCHED_ENTITY_NB, "gips.composite.check.tooltip.entities.notLaunched"))
										.addCurrentColumnToGroup(numberOfGroupKey)
				.addColorColumn(GipsCheckAggregatedResultType.ENTITY_WITHOUT_ISSUES_NB, new WitoutIssuesStatusRendererParameters()).setCurrentColumnAlign(SwingConstants.CENTER)
										.setCurrentColumnToolTip(new AggregatedColumnTooltipStringifier(GipsCheckAggregatedResultType.ENTITY_WITHOUT_ISSUES_NB, "gips.composite.check.tooltip.entities.ok"))
										.addCurrentColumnToGroup(numberOfGroupKey)
				.addColorColumn(GipsCheckAggregatedResultType.ENTITY_WITH_ISSUES_NB, new WithIssuesStatusRendererParameters()).setCurrentColumnAlign(SwingConstants.CENTER)
										.setCurrentColumnToolTip(new AggregatedColumnTooltipStringifier(GipsCheckAggregatedResultType.ENTITY_WITH_ISSUES_NB, "gips.composite.check.tooltip.entities.withIssues"))
										.addCurrentColumnToGroup(numberOfGroupKey)
				.addColorColumn(GipsCheckAggregatedResultType.ISSUE_NB, new IssuesStatusRendererParameters()).setCurrentColumnAlign(SwingConstants.CENTER).getTreeTableWithFixedLeft();

		// Fixed widths for the six right-hand columns, in the order added: entity type, total, not
		// launched, without issues, with issues and issue count.
		TableUtils.fixSizeColumn(localTreeTablePanel.getRightTable(), 0, 80);
		TableUtils.fixSizeColumn(localTreeTablePanel.getRightTable(), 1, 60);
		TableUtils.fixSizeColumn(localTreeTablePanel.getRightTable(), 2, 85);
		TableUtils.fixSizeColumn(localTreeTablePanel.getRightTable(), 3, 60);
		TableUtils.fixSizeColumn(localTreeTablePanel.getRightTable(), 4, 80);
		TableUtils.fixSizeColumn(localTreeTablePanel.getRightTable(), 5, 80);
		TableUtils.setPreferredSize(localTreeTablePanel.getLeftTable(), 0, 320);
		localTreeTablePanel.expandAll();

		return localTreeTablePanel;
	}

	/**
	 * Replaces the root and all associations in graphicalMoSet. Each aggregated row with a null
	 * CATEGORY_ID becomes a child of the new root through its CHECK_TYPE_ID. Categorised rows
	 * attach below those through the declared hierarchy. Called at construction and on every
	 * view().
	 */
	private ManagedObject createRootAssociations() {

		ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
		graphicalMoSet.reset(new ObjectType[] { HierarchyRootType.INSTANCE }, Collections.singletonList(rootMo));

		List<ManagedObject> moToAdd = new ArrayList<>();
		List<ManagedObject> portfolioNodeMos = graphicalMoSet.getAll(GipsCheckAggregatedResultType.INSTANCE, new IsNullFilter(GipsCheckAggregatedResultType.CATEGORY_ID));

		for (ManagedObject portfolioNodeMo : portfolioNodeMos) {
			ManagedObject associationMo = HierarchyAssocType.createAssociation(portfolioNodeMo.get(GipsCheckAggregatedResultType.CHECK_TYPE_ID), rootMo);
			moToAdd.add(associationMo);
		}
		graphicalMoSet.reset(new ObjectType[] { HierarchyAssocType.ASSOCIATION_TYPE }, moToAdd);

		return rootMo;
	}

	/**
	 * Offers five selection modes. The portfolio list excludes GIPS composite-type portfolios and
	 * any ID not greater than ALL_PORTFOLIOS_ID. The code and name stringifiers give the
	 * all-portfolios entry its localised name.
	 */
	private JPanel createEntitySelectionPanel() {

		EntitySelectionMode[] entitySelectionComboModel = { EntitySelectionMode.FIRM,
				EntitySelectionMode.COMPOSITE_LOT,
				EntitySelectionMode.COMPOSITE,
				EntitySelectionMode.PORTFOLIO_LOT,
				EntitySelectionMode.PORTFOLIO};

		EntitiesChoicePanelBuilder entitiesChoicePanelBuilder = EntitiesChoicePanelBuilder.init(entitySelectionComboModel, editorFactory, selectionHandler, moAccess, this, moSet).withPortfolioFilter(
				new AndFilter(new MoFieldExcludedFilter(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE),
						new GreaterThanFilter(PortfolioType.ID, PortfolioType.ALL_PORTFOLIOS_ID))).withPortfolioCodeStringifier(
				new PortfolioStringifier(descriptionHandler.getStringifier(PortfolioType.CODE))).withPortfolioNameStringifier(new PortfolioStringifier(descriptionHandler.getStringifier(PortfolioType.NAME))).withPortfolioCodeNameComparableProvider().withCompositeCodeNameComparableProvider();
		// The view button is enabled only while the selection resolves to a non-null entity id.
		entitiesChoicePanelBuilder.addListenerOnEntitySelection(entitySelectionMode -> viewButton.setEnabled(getSelectedEntity().getEntityId() != null));
		EntitySelectionModeRetriever entitySelectionModeRetriever = entitiesChoicePanelBuilder.getEntitySelectionModeRetriever();
		this.selectedEntity = SelectedEntityFactory.createSelectedEntity(entitySelectionModeRetriever, selectionHandler);
		EntitiesChoicePanel panel = entitiesChoicePanelBuilder.getPanel();
		this.entityChoiceSelectionManager = panel.getEntityChoiceSelectionManager();
		return panel;
	}

	/**
	 * Highlights the issue count cell in orange when the count is set and not zero.
	 */
	private static class IssuesStatusRendererParameters implements RendererParameters {

		@Override
		public Style getStyle(ManagedObject mo) {
			return new AggregatedStyle() {

				@Override
				public Color getBackgroundColor() {
					Integer issueNb = mo.get(GipsCheckAggregatedResultType.ISSUE_NB);
					if (issueNb != null && issueNb != 0) {
						return Color.ORANGE;
					}
					return null;
				}
			};
		}
	}

	/**
	 * Plain style with no background highlight, used for the entity type column.
	 */
	private static class DefaultRendererParameters implements RendererParameters {

		@Override
		public Style getStyle(ManagedObject mo) {
			return new AggregatedStyle();
		}
	}

	/**
	 * Grey background when at least one entity was not launched.
	 */
	private static class NotLaunchedStatusRendererParameters implements RendererParameters {

		@Override
		public Style getStyle(ManagedObject mo) {
			return new AggregatedStyle() {

				@Override
				public Color getBackgroundColor() {
					if (mo != null && IntegerUtils.getInt(mo.get(GipsCheckAggregatedResultType.NOT_LAUNCHED_ENTITY_NB)) > 0) {
						return Color.LIGHT_GRAY;
					}
					return null;
				}
			};
		}
	}

	static class WitoutIssuesStatusRendererParameters implements RendererParameters {

		/**
		 * RGB green used when at least one entity passed without issues.
		 */
		final static Color GREEN = new Color(86, 216, 67);// Vert
		@Override
		public Style getStyle(ManagedObject mo) {
			return new AggregatedStyle() {
				@Override
				public Color getBackgroundColor() {

					if (mo != null && IntegerUtils.getInt(mo.get(GipsCheckAggregatedResultType.ENTITY_WITHOUT_ISSUES_NB)) > 0) {
						return GREEN;
					}

					return null;
				}
			};
		}
	}

	/**
	 * Orange background when at least one entity has issues.
	 */
	private static class WithIssuesStatusRendererParameters implements RendererParameters {

		@Override
		public Style getStyle(ManagedObject mo) {
			return new AggregatedStyle() {

				@Override
				public Color getBackgroundColor() {
					if (mo != null && IntegerUtils.getInt(mo.get(GipsCheckAggregatedResultType.ENTITY_WITH_ISSUES_NB)) > 0) {
						return Color.ORANGE;
					}
					return null;
				}
			};
		}
	}

	/**
	 * Base style for the status columns. Subclasses override only the background, and a selected
	 * cell gets a one-pixel red border.
	 */
	private static class AggregatedStyle implements Style {

		@Override
		public Color getForegroundColor(boolean selected) {
			return null;
		}

		@Override
		public Color getBackgroundColor() {
			return null;
		}

		@Override
		public int getFontStyle() {
			return Font.PLAIN;
		}

		@Override
		public Color getSelectedBackgroundColor() {
			return null;
		}

		@Override
		public Border getCellSelectionBorder() {
			return BorderFactory.createLineBorder(Color.RED, 1);
		}

		@Override
		public boolean isFullyFilled() {
			return true;
		}
	}

	/**
	 * Writes the filter parameters above each exported table and remembers how many rows it used.
	 * getRowCount is 0 until addExcelContent has run.
	 */
	private static class ParameterExcelSheetHeader implements FormattedExcelTableAdapter.ExcelSheetHeader {
		private final ManagedObject entityTypeParameterMo;
		private final MoDescriptionHandler descriptionHandler;
		private final MoSet moSet;
		private final MoStringifier entityTypeStringifier;
		private final MoStringifier entityStringifier;
		private final MoStringifier entityCodeStringifier;
		private int rowCount;

		private ParameterExcelSheetHeader(ManagedObject entityTypeParameterMo, MoDescriptionHandler descriptionHandler, MoSet moSet) {
			this.entityTypeParameterMo = entityTypeParameterMo;
			this.descriptionHandler = descriptionHandler;
			this.moSet = moSet;
			// Both entity stringifiers read type and id from the parameter MO and differ only in
			// the boolean; the true one feeds the entity code row.
			this.entityTypeStringifier = new MoLinkStringifier(GipsCheckFilterParameterType.ENTITY_TYPE, descriptionHandler.getStringifier(TEntityTypeType.INSTANCE));
			this.entityStringifier = new GipsCheckFilterParameterType.EntityStringifier(GipsCheckFilterParameterType.ENTITY_TYPE, GipsCheckFilterParameterType.ENTITY_ID, false);
			this.entityCodeStringifier = new GipsCheckFilterParameterType.EntityStringifier(GipsCheckFilterParameterType.ENTITY_TYPE, GipsCheckFilterParameterType.ENTITY_ID, true);
		}

		/**
		 * Adds four rows: entity type with the begin date, entity name with the end date, entity
		 * code with an empty date label and null date, then one empty row separating the header
		 * from the table.
		 */
		public void addExcelContent(Sheet sheet, FormattedExcelStyleProvider formattedExcelStyleProvider) {
			ExcelCreator excelCreator = new ExcelCreator(sheet, formattedExcelStyleProvider);
			String entityTypeLabel = descriptionHandler.getName(GipsCheckFilterParameterType.ENTITY_TYPE);
			String entityTypeValue = entityTypeStringifier.toString(entityTypeParameterMo, moSet);
			String fromDateLabel = descriptionHandler.getName(GipsCheckFilterParameterType.BEGIN_DATE);
			Date fromDate = entityTypeParameterMo.get(GipsCheckFilterParameterType.BEGIN_DATE);
			addRow(excelCreator, entityTypeLabel, entityTypeValue, fromDateLabel, fromDate);

			String entityNameLabel = descriptionHandler.getName(GipsCheckFilterParameterType.ENTITY_ID);
			String entityNameValue = entityStringifier.toString(entityTypeParameterMo, moSet);
			String toDateLabel = descriptionHandler.getName(GipsCheckFilterParameterType.END_DATE);
			Date toDate = entityTypeParameterMo.get(GipsCheckFilterParameterType.END_DATE);
			addRow(excelCreator, entityNameLabel, entityNameValue, toDateLabel, toDate);

			String entityCodeLabel = ATRResource.getString("entityCode");
			String entityCodeValue = entityCodeStringifier.toString(entityTypeParameterMo, moSet);
			addRow(excelCreator, entityCodeLabel, entityCodeValue, "", null);
			excelCreator.addRow(new ExcelCells().addEmptyCell());
			rowCount = excelCreator.getRowCount();
		}

		/**
		 * Each row is header label, value, an empty spacer cell, header-styled date label and a
		 * date-formatted cell.
		 */
		private void addRow(ExcelCreator excelCreator, String label, String value, String dateLabel, Date date) {
			ExcelCells cells =new ExcelCells()
									.addCell(label,excelCreator.getStyle().getHeaderCellStyle(true))
									.addCell(value,excelCreator.getStyle().defaultStyle)
									.addEmptyCell()
									.addCell(dateLabel, excelCreator.getStyle().getHeaderCellStyle(true))
									.addCell(date,excelCreator.getStyle().getDateStyle());
			excelCreator.addRow(cells);
		}

		public int getRowCount() {
			return rowCount;
		}
	}

	/**
	 * Non-static because it resolves the entity type against the outer graphicalMoSet instead of
	 * the moSet passed in. Returns an empty tooltip when TOTAL_ENTITY_NB is null. Otherwise the
	 * message gets count, entity type name and total, for example 3, the type name and 10.
	 */
	private class AggregatedColumnTooltipStringifier implements MoStringifier {

		private final IntegerField entityNbField;
		private final String message;

		private AggregatedColumnTooltipStringifier(IntegerField entityNbField, String message) {
			this.entityNbField = entityNbField;
			this.message = message;

		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {

			Integer totalEntityNb = mo.get(GipsCheckAggregatedResultType.TOTAL_ENTITY_NB);
			if (totalEntityNb == null) {
				return "";
			}

			// Built on each call and tied to the row's ENTITY_TYPE link.
			MoStringifier entityTypeStringifier = new MoLinkStringifier(GipsCheckAggregatedResultType.ENTITY_TYPE, TypeStringifiers.getStringifier(TEntityTypeType.INSTANCE));

			return ATRResource.getMessage(message, new Object[] { mo.get(entityNbField), entityTypeStringifier.toString(mo, graphicalMoSet), totalEntityNb });
		}
	}

	/**
	 * Returns an empty string for a null portfolio and the localised all-portfolios name for
	 * ALL_PORTFOLIOS_ID. Any other portfolio goes to the wrapped code or name stringifier.
	 */
	private static class PortfolioStringifier implements MoStringifier {

		private final MoStringifier stringifier;

		PortfolioStringifier(MoStringifier stringifier) {
			this.stringifier = stringifier;
		}

		@Override
		public String toString(ManagedObject portfolioMo, ReadOnlyMoSet moSet) {

			if (portfolioMo == null) {
				return "";
			}
			if (PortfolioType.ALL_PORTFOLIOS_ID.equals(portfolioMo.get(PortfolioType.ID))) {
				return ModelStringifier.getAllPortfoliosName(moSet.getCurrentLocale());
			}
			return stringifier.toString(portfolioMo, moSet);
		}
	}
}
