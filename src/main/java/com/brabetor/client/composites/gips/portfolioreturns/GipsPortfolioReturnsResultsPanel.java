/*
 * Shows GIPS portfolio return rows for a chosen composite, portfolio group or portfolio over a
 * month range, and lets the user edit and save them. The constructor loads reference data into one
 * shared MoSet, builds the filter area and the results table, then adds listeners. Pressing View
 * runs a visitor over the entity selection options. The visitor queries the matching return rows
 * and swaps them into the MoSet with reset, which also updates the return-type combo. Edits to the
 * value columns stamp the row's user and running date, and commit sends the MoSet's changes
 * through an impact trigger dialog. Rows whose theoretical begin date falls inside a locked period
 * are read-only, and a warning label names the composite or firm lock.
 */
package com.brabetor.client.composites.gips.portfolioreturns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.audit.AuditActionConverter;
import com.brabetor.client.components.entities.EntitySelectionPanel;
import com.brabetor.client.components.entities.OptionsUtils;
import com.brabetor.client.composites.gips.portfolioreturns.impact.GipsPortfolioReturnImpactRetriever;
import com.brabetor.client.composites.gips.utils.IsLoadedIconConverter;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.HoldingMainFrameType;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.impacttrigger.ResultImpactTriggerDialog;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gips.datalocking.EntityDataLockingManager;
import com.brabetor.gips.datalocking.EntityLockingDate;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.gips.GipsPortfolioReturnsTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Selection state, the loaded data and the table are all held in instance fields and read back at
 * event time. Methods that fire later, such as listeners, lambdas and actions, therefore always
 * see the current table and selection.
 */
public class GipsPortfolioReturnsResultsPanel extends AbstractJMoPanel {

	/**
	 * Captured when the results border is created, so the title can turn back from red after a
	 * view that finds a row ending on the chosen end date.
	 */
	protected Color defaultTitleColor;

	/**
	 * These columns are made editable through the read-only provider. The update listener in
	 * initListeners also checks them: only edits to these fields stamp USER_ID and RUNNING_DATE.
	 */
	private static final List<? extends Field> EDITABLE_FIELDS = Arrays.asList(GipsPortfolioReturnsTableType.BEGIN_MARKET_VALUE, GipsPortfolioReturnsTableType.END_MARKET_VALUE,
		GipsPortfolioReturnsTableType.BEGIN_MARKET_VALUE_TOTAL, GipsPortfolioReturnsTableType.END_MARKET_VALUE_TOTAL, GipsPortfolioReturnsTableType.PORTF_PERF_GROSS,
		GipsPortfolioReturnsTableType.PORTF_PERF_NET, GipsPortfolioReturnsTableType.BMK_PERF);
	/**
	 * Boolean columns that the table shows as loaded or not-loaded icons through
	 * IsLoadedIconConverter, not as raw values.
	 */
	private static final List<BooleanField> ICON_FIELDS = Arrays.asList(GipsPortfolioReturnsTableType.IS_PTF_NET_RETURN_LOADED, GipsPortfolioReturnsTableType.IS_PTF_GROSS_RETURN_LOADED,
		GipsPortfolioReturnsTableType.IS_BMK_LOADED);
	private final MoAccess moAccess;
	private final TechWrapper techWrapper;
	/**
	 * When true, the editor provider makes every editable cell read-only, whatever the locking
	 * state.
	 */
	private final boolean isRightReadOnly;
	/**
	 * Shared by the table, the combos, the entity panel and the actions. Calls to
	 * getLastSelectedMo throughout the panel read the current composite, portfolio, lot, return
	 * type or return row from it.
	 */
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Sits below the table. It is cleared on every return-row selection and shows a warning when
	 * the selected row is before a composite or firm locking date.
	 */
	private final AlertLabel lockingDateLabel = new AlertLabel();
	/**
	 * Built after loadData and before createLayout, because the table's read-only provider and the
	 * selection listener query it. view() clears its cache each time it runs.
	 */
	private final DataLockingManager dataLockingManager;

	// Layout //
	private Integer currentModelId;
	private GUIMonthComboBox beginDateCombo;
	/**
	 * Holds the reference data from loadData plus the return rows currently on view. The table,
	 * the combos, isModified and commit all work on this one instance.
	 */
	private MoSet moSet;
	private GUIMonthComboBox endDateCombo;

	// Result table //
	private TitledBorder resultTableBorder;
	private JPanel resultsPanel;
	private JToolBar resultsTableToolbar;
	/**
	 * Replaced whenever a new table model is selected. Lambdas and listeners read this field at
	 * call time rather than keeping the first table.
	 */
	private JMoTable resultsTable;

	private EntitySelectionPanel entitySelectionPanel;
	private JMoEditorFactory editorFactory;
	private TableModelChangesListener tableModelChangesListener;
	private PrecisionManager precisionManager;

	private JLabel portfolioReturnTypeLabel;
	/**
	 * Narrows the shown rows by return type id through the table filter. It is hidden while the
	 * entity type is COMPOSITE.
	 */
	private JMoComboBox portfolioReturnTypeComboBox;

	public GipsPortfolioReturnsResultsPanel(MoAccess moAccess, boolean isRightReadOnly, final TechWrapper techWrapper) {
		super();
		moAccess.loadCurrenciesWithValuationPoint();
		this.moAccess = moAccess;
		this.techWrapper = techWrapper;
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.moAccess.useFiltering(PortfolioType.INSTANCE);

		// The model id, moSet and locking manager must all exist before createLayout: the table
		// builder reads the model id, the editor factory binds to moSet, and the read-only
		// provider uses the locking manager.
		this.currentModelId = techWrapper.getDefaultTableModelInstance(GipsPortfolioReturnsTableType.INSTANCE);
		this.loadData();
		this.dataLockingManager = EntityDataLockingManager.createEntityDataLockingManager(moAccess);

		this.createLayout();
		this.lockingDateLabel.setName("lockingDateLabel");
		// Listeners are added last because they attach to moSet and selectionHandler, which are
		// only ready after loadData and createLayout.
		this.initListeners();
	}

	/**
	 * Adds two listeners. One reacts to a return-row selection by showing a locking warning. The
	 * other reacts to value edits in moSet by stamping audit fields on the edited row.
	 */
	private void initListeners() {
		this.selectionHandler.addListener(GipsPortfolioReturnsType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject portfReturnMo) {
				// Cleared first, so that deselecting or choosing an unlocked row removes the
				// warning left by the previous row.
				lockingDateLabel.clear();

				if (portfReturnMo == null)
					return;

				Date theoricalBeginDate = portfReturnMo.get(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE);
				Date theoricalEndDate = portfReturnMo.get(GipsPortfolioReturnsType.THEORICAL_END_DATE);
				// Uses the same lookup and isLocked test as the read-only provider, so a row that
				// shows a warning is also read-only in the table. A lock that is neither composite
				// nor firm makes the row read-only without showing a message.
				EntityLockingDate portfolioLockingDate = dataLockingManager.getPorfolioEntityLockingDate(portfReturnMo.get(GipsPortfolioReturnsType.PORTF_ID), theoricalBeginDate,
					theoricalEndDate);
				if (portfolioLockingDate.isLocked(theoricalBeginDate))
					if (portfolioLockingDate.isComposite()) {
						String message = ATRResource.getMessage("before.composite.locking.date", portfolioLockingDate.getEntityName(),
							DateUtils.formatLocalised(portfolioLockingDate.getDate()));
						lockingDateLabel.warning(message, IconsResource.getImageIcon("closed"));
					} else if (portfolioLockingDate.isFirm()) {
						String message = ATRResource.getMessage("before.firm.locking.date", portfolioLockingDate.getEntityName(), DateUtils.formatLocalised(portfolioLockingDate.getDate()));
						lockingDateLabel.warning(message, IconsResource.getImageIcon("closed"));
					}
			}
		});

		// The field passed in is a table-model field, so it is mapped back with getSourceField
		// before the check. The two updates below fire this listener again for USER_ID and
		// RUNNING_DATE. Those fields are not in EDITABLE_FIELDS, so the second pass stops there
		// and does not loop.
		this.moSet.addUpdateChangeListener(GipsPortfolioReturnsType.INSTANCE, (gipsPortfolioReturnsMo, field, value) -> {
			if (EDITABLE_FIELDS.contains(TableModels.getSourceField(field))) {
				this.moSet.update(gipsPortfolioReturnsMo.getKey(), GipsPortfolioReturnsType.USER_ID, this.moAccess.getUserId());
				this.moSet.update(gipsPortfolioReturnsMo.getKey(), GipsPortfolioReturnsType.RUNNING_DATE, new Date());
			}
		});
	}

	/**
	 * Builds the reference data the screen works on: firms, alive composites with portfolio type
	 * GIPS_COMPOSITE, selectable portfolios, share classes, benchmarks, lots and cached typologies. The return
	 * rows themselves are added later by view.
	 */
	protected void loadData() {
		this.moSet = MoSetBuilder.init(this.moAccess.getLocale()) //
			.addAll(TCompositeFirmTypeType.INSTANCE.getInitialMos()) //
			.addAll(this.moAccess.runQueries(
				// Firms //
				this.moAccess.startQuery(GipsFirmType.INSTANCE).select(GipsFirmType.NAME).select(GipsFirmType.COMPOSITE_TYPE_ID),
				// Composites //
				this.moAccess
					.startQuery(GipsCompositeType.INSTANCE,
						Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID), Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE), Constraints.equal(PortfolioType.IS_ALIVE, true))) //
					.select(GipsCompositeType.ID).select(GipsCompositeType.FIRM_ID), //
				// Portfolios //
				this.moAccess
					.startQuery(PortfolioType.INSTANCE,
						Constraints.or(PortfolioConstraints.getGipsCompositeConstraint(false), PortfolioConstraints.getStandardConstraint(), PortfolioConstraints.getLinkedFundConstraint(),
							PortfolioConstraints.getAggregatedConstraint())) //
					.select(PortfolioType.CODE).select(PortfolioType.NAME).select(PortfolioType.PORTFOLIO_TYPE), //
				// ShareClasses //
				this.moAccess.startQuery(PortfolioShareClassType.INSTANCE).select(PortfolioShareClassType.PSH_CODE).select(PortfolioShareClassType.NAME).select(PortfolioShareClassType.PORTF_ID)
					.select(PortfolioShareClassType.IS_GIPS).select(PortfolioShareClassType.IS_LOM),
				// Benchmarks //
				this.moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark()).select(BenchmarkType.BENCH_CODE).select(BenchmarkType.BENCH_NAME),
				// Lots //
				this.moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME))) //
			.addAll(this.moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, TValuationPointType.INSTANCE, //
				TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE, //
				TechUserType.INSTANCE)) //
			.getMoSet();
	}

	/**
	 * The editor factory is created before both panels, because the entity selection panel, the
	 * View button and the return-type combo are all built from it.
	 */
	protected void createLayout() {
		this.setLayout(new BorderLayout());
		this.editorFactory = new JMoEditorFactory(this.moSet, this.selectionHandler, this.descriptionHandler, false);
		// The filter panel is built before the results panel, so resultsTable is still null when
		// it is passed to the entity selection panel here.
		this.add(this.createFilterPanel(), BorderLayout.NORTH);
		this.add(this.createResultsPanel(), BorderLayout.CENTER);
	}

	/**
	 * The precision callback reads resultsTable only when precision changes, so it reaches
	 * whichever table the latest model rebuild produced.
	 */
	private JPanel createResultsPanel() {
		this.precisionManager = new PrecisionManager(() -> {
			this.resultsTable.refresh();
		});
		// Lets the table's model chooser switch layouts. On a new model, the panel is emptied and
		// the scroll pane is rebuilt with the new id, then the panel is revalidated and repainted.
		this.tableModelChangesListener = new TableModelChangesListener() {
			@Override
			public Integer getCurrentModelId() {
				return currentModelId;
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer newModelId) {
				currentModelId = newModelId;
				// removeAll also takes away the toolbar and the locking label.
				// createResultsTableScrollPane adds all three back, so the existing toolbar and
				// its buttons are reused rather than rebuilt.
				resultsPanel.removeAll();
				createResultsTableScrollPane();
				revalidate();
				updateUI();
				repaint();
			}
		};

		this.resultTableBorder = BorderFactory.createTitledBorder(ATRResource.getString("gips.portfolioReturns"));
		this.defaultTitleColor = this.resultTableBorder.getTitleColor();
		this.resultsPanel = new JPanel(new BorderLayout());
		this.resultsPanel.setBorder(this.resultTableBorder);
		this.resultsPanel.setName("resultWithBorder");
		this.resultsTableToolbar = new JToolBar();
		// The toolbar is placed into the panel while still empty and filled by the next call. A
		// model change reruns only the scroll-pane step.
		this.createResultsTableScrollPane();
		this.createResultsTableToolbar();

		return this.resultsPanel;
	}

	private void createResultsTableScrollPane() {
		// The audit button column is inserted before the model's own columns, which is why column
		// 0 is later resized as an icon column. The precision comes from precisionManager each
		// time, so a rebuilt table keeps the precision the user chose.
		TableModelBuilder gipsPortfolioReturnsTableBuilder = TableModelBuilderFactory
			.initTable(GipsPortfolioReturnsTableType.INSTANCE, this.techWrapper, this.currentModelId, this.tableModelChangesListener, this.selectionHandler, this.moSet, this.moAccess)
			.setBeforeAddingColumnFunctor((jMoTableBuilder) -> jMoTableBuilder //
				.addButtonColumn(ATRResource.getString("Abbreviation.History"), ATRResource.getString("btn.audit"),
					new GipsPortfolioReturnsAuditActionConverter(this.moAccess, this.selectionHandler, this.moSet, this))) //
			.enableMultiSelection() //
			.setPrecision(this.precisionManager.getPrecision()) //
			.setFirstColumnModelDefaultSorted().enableMultiSelection();

		// One provider is shared by every editable column and is evaluated per row when a cell is
		// edited.
		ReadOnlyProvider editorProvider = this.createEditorProvider();
		for (Field editableField : GipsPortfolioReturnsResultsPanel.EDITABLE_FIELDS)
			gipsPortfolioReturnsTableBuilder.withEditableColumn(editableField, editorProvider);

		for (BooleanField iconField : GipsPortfolioReturnsResultsPanel.ICON_FIELDS)
			gipsPortfolioReturnsTableBuilder.withIconColumn(iconField, IsLoadedIconConverter.Builder.initWithTableModelField(iconField).get());
		// Enables the table's Excel features using the decimal separator from the shared format
		// settings.
		gipsPortfolioReturnsTableBuilder.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator());
		this.resultsTable = gipsPortfolioReturnsTableBuilder.getJMoTable();
		// A row is shown when no return type is selected, when the row's type id is 3, or when the
		// selected type id is 3. Otherwise only rows whose RETURN_TYPE_ID equals the selected id
		// are shown. For example, with type 1 selected, rows of type 1 and 3 show and rows of type
		// 2 are hidden.
		this.resultsTable.setFilter(resultMo -> {
			ManagedObject filterReturnTypeMo = this.selectionHandler.getLastSelectedMo(TCompositeFirmTypeType.INSTANCE);

			if (filterReturnTypeMo == null || //
				3 == resultMo.get(GipsPortfolioReturnsType.RETURN_TYPE_ID) || //
				3 == filterReturnTypeMo.get(TCompositeFirmTypeType.ID))
				return true;

			return new MoFieldFilter(GipsPortfolioReturnsType.RETURN_TYPE_ID, filterReturnTypeMo.get(TCompositeFirmTypeType.ID)).accept(resultMo);
		});
		// Column 0 is the audit History button column added by the before-adding-column functor.
		TableUtils.resizeIconColumn(this.resultsTable, 0);
		this.resultsTable.resizeAllColumns();

		this.resultsPanel.add(this.resultsTableToolbar, BorderLayout.NORTH);
		this.resultsPanel.add(new JScrollPane(this.resultsTable), BorderLayout.CENTER);
		this.resultsPanel.add(this.lockingDateLabel, BorderLayout.SOUTH);
	}

	/**
	 * Yields true, meaning not editable, when the user's rights are read-only or the row's period
	 * is locked. It is checked per row.
	 */
	private ReadOnlyProvider createEditorProvider() {
		return portfReturnMo -> {
			return this.isRightReadOnly || this.isLocked(portfReturnMo);
		};
	}

	/**
	 * A null row counts as unlocked. Results may come from the locking manager's cache, which
	 * view() clears before loading rows.
	 */
	private boolean isLocked(ManagedObject portfReturnMo) {
		if (portfReturnMo == null)
			return false;
		Integer portfId = portfReturnMo.get(GipsPortfolioReturnsType.PORTF_ID);
		final Date returnBeginDate = portfReturnMo.get(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE);
		final Date returnEndDate = portfReturnMo.get(GipsPortfolioReturnsType.THEORICAL_END_DATE);
		return this.dataLockingManager.getPorfolioEntityLockingDate(portfId, returnBeginDate, returnEndDate).isLocked(returnBeginDate);
	}

	private void createResultsTableToolbar() {
		// The precision actions change the precision held by precisionManager, and its callback
		// refreshes the current table.
		this.resultsTableToolbar.add(this.precisionManager.getLessPrecisionAction()).setName("lessPrecisionBtn");
		this.resultsTableToolbar.add(this.precisionManager.getMorePrecisionAction()).setName("morePrecisionBtn");
		this.resultsTableToolbar.addSeparator();
		this.resultsTableToolbar.add(this.createOpenPtfAction()).setName("openPtfBtn");
		this.resultsTableToolbar.add(this.createNavButton()).setName("navBtn");

		this.portfolioReturnTypeLabel = new JLabel(ATRResource.getString("gips.portfolio.return.type"));
		this.portfolioReturnTypeLabel.setEnabled(false);
		this.portfolioReturnTypeLabel.setVisible(false);
		// Choosing a type force-selects it in the selection handler, which the table filter reads,
		// then refreshes the table so the filter runs again. A null choice only clears that
		// selection.
		this.portfolioReturnTypeComboBox = this.editorFactory.getSelectionComboBox(TCompositeFirmTypeType.ID, MoFilter.ALL, false, compositeFirmTypeMo -> {
			if (compositeFirmTypeMo == null)
				this.selectionHandler.clearSelection(TCompositeFirmTypeType.INSTANCE);
			else {
				this.selectionHandler.forceSelect(compositeFirmTypeMo);
				this.resultsTable.refresh();
			}
		});
		this.portfolioReturnTypeComboBox.setName("portfolioReturnTypeComboBox");
		// The combo starts on the GIPS/LOM type and stays hidden and disabled until an entity type
		// other than COMPOSITE is chosen and results are loaded.
		this.portfolioReturnTypeComboBox.setSelectedItem(TCompositeFirmTypeType.MO_GIPS_LOM_TYPE);
		this.portfolioReturnTypeComboBox.setEnabled(false);
		this.portfolioReturnTypeComboBox.setVisible(false);
		// Runs after each view resets the return rows. The label and combo are enabled only when
		// at least one row was loaded, and the combo goes back to the GIPS/LOM type. Visibility is
		// controlled separately by the entity type functor.
		this.moSet.addResetChangeListener(GipsPortfolioReturnsType.INSTANCE, modifiedType -> {
			boolean enabled = this.moSet.getAll(GipsPortfolioReturnsType.INSTANCE).isNotEmpty();
			this.portfolioReturnTypeLabel.setEnabled(enabled);
			this.portfolioReturnTypeComboBox.setSelectedItem(TCompositeFirmTypeType.MO_GIPS_LOM_TYPE);
			this.portfolioReturnTypeComboBox.setEnabled(enabled);
		});
		this.resultsTableToolbar.addSeparator();
		this.resultsTableToolbar.add(this.portfolioReturnTypeLabel);
		this.resultsTableToolbar.addSeparator();
		this.resultsTableToolbar.add(this.portfolioReturnTypeComboBox);
		JComponentUtils.resizeComponent(this.portfolioReturnTypeComboBox, new Dimension(75, 21));
	}

	/**
	 * Registered against the return type, so the selection handler passes the selected return row
	 * to the action's moSelected before the button is used.
	 */
	private JMoFrameButton createNavButton() {
		GipsPortfolioReturnNavAction action = new GipsPortfolioReturnNavAction(this.moAccess, this);
		JMoFrameButton frameButton = new JMoFrameButton(action, GipsPortfolioReturnsType.INSTANCE, this.selectionHandler);
		frameButton.setHorizontalAlignment(SwingConstants.LEFT);
		return frameButton;
	}

	/**
	 * Opens the portfolio linked through the selected return's PORTF_ID. The name is copied from
	 * the short description so the toolbar button shows text, and the action starts disabled.
	 */
	private MoOpenFrameAction createOpenPtfAction() {
		MoOpenFrameAction openPtfAction = OpenFrameActionCreatorRepository.getOpenFrameAction(GipsPortfolioReturnsType.PORTF_ID, this.selectionHandler, this.moAccess, this.moSet, this,
			ActionPropertiesProvider.NULL);
		openPtfAction.putValue(Action.NAME, openPtfAction.getValue(Action.SHORT_DESCRIPTION));
		openPtfAction.setEnabled(false);
		return openPtfAction;
	}

	/**
	 * The entity choice sits on the first row; the month range and the View button share the
	 * second.
	 */
	private JPanel createFilterPanel() {
		this.createEntityFilterPanel();
		JPanel filterPanelWithViewButton = GUIGridPanelBuilder.init().//
			add(this.entitySelectionPanel).newRow().//
			add(this.createDatesViewPanel()).//
			add(this.createViewButtonPanel()).//
			getPanel();

		filterPanelWithViewButton.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("filterCriteria")));
		filterPanelWithViewButton.setName("filterPanel");
		return filterPanelWithViewButton;
	}

	/**
	 * COMPOSITE is the initial option. Composite, portfolio group and portfolio are the choices
	 * offered here.
	 */
	private void createEntityFilterPanel() {
		this.entitySelectionPanel = EntitySelectionPanel.init(OptionsUtils.Options.COMPOSITE, this.resultsTable, this.selectionHandler, this.editorFactory, this.moSet, this.moAccess).//
			withComposite().//
			withPortfolioGroup().//
			withPortfolio().//
			withEntityTypeSelectionFunctor(entityTypeId -> {
				// The filter panel is built before the results toolbar, so the label and combo are
				// null until createResultsTableToolbar has run. This guard skips any call that
				// arrives earlier.
				if (this.portfolioReturnTypeComboBox == null || this.portfolioReturnTypeLabel == null)
					return;
				// For composites the return type filter is hidden and reset to the GIPS/LOM
				// type, so the filter behaves as in the initial state.
				if (IntegerUtils.equals(TEntityTypeType.COMPOSITE, entityTypeId)) {
					this.portfolioReturnTypeLabel.setVisible(false);
					this.portfolioReturnTypeComboBox.setVisible(false);
					this.portfolioReturnTypeComboBox.setSelectedItem(TCompositeFirmTypeType.MO_GIPS_LOM_TYPE);
				} else {
					this.portfolioReturnTypeLabel.setVisible(true);
					this.portfolioReturnTypeComboBox.setVisible(true);
				}
			}).//
			get();
	}

	/**
	 * The action functor ignores the object it receives and calls view(), which reads the current
	 * selection and dates itself.
	 */
	private JComponent createViewButtonPanel() {
		JMoButton viewButton = this.editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(PortfolioType.INSTANCE, PortfolioLotType.INSTANCE, GipsCompositeType.INSTANCE).withIcon(IconsResource.getImageIcon("preview.icon"))
			.withLabel(ATRResource.getString("button.View")).withSelectionHandler(this.selectionHandler).withActionFunctor((mo) -> {
				this.view();
			}));
		viewButton.setName("viewButton");

		return GUIGridPanelBuilder.initAnchorRight().//
			add(viewButton).//
			getPanel();
	}

	/**
	 * Fills in missing dates before loading. If only the end is empty, it becomes today. If both
	 * are empty, the end becomes today and the begin three months earlier. If only the begin is
	 * empty, it becomes the end month minus three, so an end month M gives begin month M-3.
	 */
	private void view() {
		Date beginDate = this.beginDateCombo.getDate();
		Date endDate = this.endDateCombo.getDate();
		if (beginDate != null && endDate == null)
			this.endDateCombo.setDate(new Date());
		if (beginDate == null) {
			if (endDate == null)
				this.endDateCombo.setDate(new Date());
			this.beginDateCombo.setDate(DateUtils.removeMonthsFromDate(this.endDateCombo.getDate(), 3));
		}
		// Clears cached locking dates, so lock changes made since the last view apply to the new
		// rows and the read-only checks.
		this.dataLockingManager.clearCache();
		// The dates are read back from the combos rather than the locals, so the defaulted values
		// are the ones used.
		this.loadResults(this.beginDateCombo.getDate(), this.endDateCombo.getDate());
		this.updateResultTableBorder(this.beginDateCombo.getDate(), this.endDateCombo.getDate());
		this.resultsPanel.repaint();
	}

	/**
	 * The visitor picks the query for the selected option. updateMoSet runs in every case, so when
	 * nothing matching is selected, or the option is firm or composite lot, the list stays empty
	 * and the return rows are cleared from moSet.
	 */
	private void loadResults(Date beginDate, Date endDate) {
		LoadPortfolioReturnsOptionsVisitor loadResultsOptionsVisitor = new LoadPortfolioReturnsOptionsVisitor(beginDate, endDate);
		this.entitySelectionPanel.getOptions().visit(loadResultsOptionsVisitor);
		loadResultsOptionsVisitor.updateMoSet();
	}

	/**
	 * Firm and composite lot add nothing to the title. The title turns red when no loaded row has
	 * a THEORICAL_END_DATE equal to the chosen end date, and keeps its original color otherwise.
	 */
	private void updateResultTableBorder(Date beginDate, Date endDate) {
		StringBuilder title = new StringBuilder();
		this.entitySelectionPanel.getOptions().visit(new OptionsUtils.OptionsVisitor() {

			@Override
			public void visitPortfolioLot() {
				formatResultTitle(title, PortfolioLotType.NAME, beginDate, endDate);
			}

			@Override
			public void visitPortfolio() {
				formatResultTitle(title, PortfolioType.NAME, beginDate, endDate);
			}

			@Override
			public void visitFirm() {

			}

			@Override
			public void visitComposite() {
				formatResultTitle(title, getPtfNameOfComposite(selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE)), beginDate, endDate);
			}

			@Override
			public void visitCompositeLot() {

			}
		});
		MoList resultAtEndDate = this.moSet.find(GipsPortfolioReturnsType.INSTANCE, GipsPortfolioReturnsType.THEORICAL_END_DATE, endDate);
		this.resultTableBorder.setTitleColor(resultAtEndDate.isEmpty() ? Color.RED : this.defaultTitleColor);
		this.resultTableBorder.setTitle(title.toString());
	}

	/**
	 * Looks up the last selected object of the name field's own type. A null result passes a null
	 * name, which falls back to the plain title.
	 */
	private void formatResultTitle(StringBuilder title, StringField nameField, Date beginDate, Date endDate) {
		ManagedObject mo = this.selectionHandler.getLastSelectedMo(nameField.getObjectType());
		if (mo == null)
			formatResultTitle(title, (String) null, beginDate, endDate);
		else
			formatResultTitle(title, mo.get(nameField), beginDate, endDate);
	}

	/**
	 * An empty name gives only the generic title, with no dates. Otherwise the title reads as the
	 * results title, then the name in single quotes, then From and To with the two localised
	 * dates, each part separated by two spaces.
	 */
	private void formatResultTitle(StringBuilder title, String forName, Date beginDate, Date endDate) {
		if (StringUtils.isEmptyString(forName)) {
			title.append(ATRResource.getString("gips.portfolioReturns"));
			return;
		}

		String fromDateToDateString = "  " + ATRResource.getString("From") + "  " + DateUtils.formatLocalised(beginDate) + "  " + ATRResource.getString("To") + "  "
			+ DateUtils.formatLocalised(endDate);
		title.append(ATRResource.getString("gips.portfolioReturns.results.title")).append(" '").append(forName).append("'").append(fromDateToDateString);
	}

	/**
	 * The composite's name is read from the portfolio with the same id, matching the ID join used
	 * in loadData. An empty string is returned when either object is missing, which yields the
	 * plain title.
	 */
	private String getPtfNameOfComposite(ManagedObject compositeMo) {
		if (compositeMo == null)
			return "";
		Integer compositeId = compositeMo.get(GipsCompositeType.ID);
		ManagedObject portfolioMo = this.moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, compositeId));
		if (portfolioMo == null)
			return "";
		return portfolioMo.get(PortfolioType.NAME);
	}

	private JPanel createDatesViewPanel() {
		this.beginDateCombo = new GUIMonthComboBox(this.moAccess.getLocale());
		this.beginDateCombo.setName("beginDate");
		this.endDateCombo = new GUIMonthComboBox(this.moAccess.getLocale());
		this.endDateCombo.setName("endDate");

		Insets insets = new Insets(5, 5, 5, 5);
		return GUIGridPanelBuilder.init() //
			.add(new JLabel(ATRResource.getString("From")), insets).add(this.beginDateCombo, insets) //
			.add(new JLabel(ATRResource.getString("To")), insets).add(this.endDateCombo, insets) //
			.getFilledPanel();
	}

	/**
	 * True while moSet holds unsaved changes, including edited values and the audit fields stamped
	 * by the update listener.
	 */
	public boolean isModified() {
		return this.moSet.containsChanges();
	}

	/**
	 * Saving runs through an impact trigger dialog, whose impact retriever inspects moSet. The
	 * table is refreshed only on a completed save, and the dialog's result is returned.
	 */
	public boolean commit() {

		return ResultImpactTriggerDialog.init(this.moAccess, this, () -> {
			return this.moAccess.applyChanges(this.moSet, new AuditCommentFunctor() {

				@Override
				public void onSave() {
					GipsPortfolioReturnsResultsPanel.this.resultsTable.refresh();
				}

				@Override
				public void onCancelWithoutSaving() {
				}
			});
		}, IATriggerDialogType.Mode.SCREEN_DATA_CHANGES).withImpactRetriever(new GipsPortfolioReturnImpactRetriever(this.moSet)).showDialog(false);
	}

	/**
	 * Returns a live view rather than a snapshot: each call reads the entity panel, selection
	 * handler and date combos as they are at that moment.
	 */
	public SelectionsProvider getSelectionProvider() {
		return new SelectionsProvider() {

			@Override
			public OptionsUtils.Options getResultsOptions() {
				return entitySelectionPanel.getOptions();
			}

			@Override
			public Key getSelectedMoKey() {
				// A one-element array lets the anonymous visitor hand its result back. Firm and
				// composite lot leave it null, so the method returns a null key.
				ManagedObject[] selectedMo = new ManagedObject[1];
				entitySelectionPanel.getOptions().visit(new OptionsUtils.OptionsVisitor() {

					@Override
					public void visitPortfolioLot() {
						selectedMo[0] = selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
					}

					@Override
					public void visitPortfolio() {
						selectedMo[0] = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
					}

					@Override
					public void visitFirm() {
					}

					@Override
					public void visitComposite() {
						selectedMo[0] = selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
					}

					@Override
					public void visitCompositeLot() {

					}
				});
				if (selectedMo[0] == null)
					return null;

				return selectedMo[0].getKey();
			}

			@Override
			public Date beginDate() {
				return beginDateCombo.getDate();
			}

			@Override
			public Date endDate() {
				return endDateCombo.getDate();
			}
		};
	}

	/**
	 * An id not found in moSet returns without changing anything. Otherwise the composite option
	 * and combo are selected, the dates are set and view() runs. Null dates are then filled in by
	 * view's defaults.
	 */
	public void showResultsFromComposite(Integer compositeId, Date fromDate, Date toDate) {
		ManagedObject compositeMo = this.moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
		if (compositeMo == null)
			return;
		this.entitySelectionPanel.getCompositeRadioButton().setSelected(true);
		this.entitySelectionPanel.getCompositeCombo().setSelectedItem(compositeMo);
		this.selectDates(fromDate, toDate);
		this.view();
	}

	public void showResultsFromGroup(Integer groupId, Date fromDate, Date toDate) {
		ManagedObject groupMo = this.moSet.findMo(KeyBuilder.createSingle(PortfolioLotType.INSTANCE, groupId));
		if (groupMo == null)
			return;
		this.entitySelectionPanel.getPortfolioGroupRadioButton().setSelected(true);
		this.entitySelectionPanel.getPortfolioLotCombo().setSelectedItem(groupMo);
		this.selectDates(fromDate, toDate);
		this.view();
	}

	public void showResultsFromPortfolio(Integer ptfId, Date fromDate, Date toDate) {
		ManagedObject portfMo = this.moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId));
		if (portfMo == null)
			return;

		this.entitySelectionPanel.getPortfolioRadioButton().setSelected(true);
		this.entitySelectionPanel.getPortfolioCombo().setSelectedItem(portfMo);
		this.selectDates(fromDate, toDate);
		this.view();
	}

	/**
	 * Null dates are passed through; view() replaces them with its defaults.
	 */
	private void selectDates(Date fromDate, Date toDate) {
		this.beginDateCombo.setDate(fromDate);
		this.endDateCombo.setDate(toDate);
	}

	/**
	 * Lets other classes read the current entity option, selected key and date range from this
	 * panel.
	 */
	interface SelectionsProvider {

		Key getSelectedMoKey();

		Date beginDate();

		Date endDate();

		OptionsUtils.Options getResultsOptions();

	}

	/**
	 * Each visit method fills portfReturnsMos with the rows for its option. Methods that return
	 * early, or do nothing, leave the empty list, so updateMoSet clears the rows.
	 */
	private class LoadPortfolioReturnsOptionsVisitor implements OptionsUtils.OptionsVisitor {
		private final Date beginDate;
		private final Date endDate;
		List<ManagedObject> portfReturnsMos = Collections.emptyList();

		private LoadPortfolioReturnsOptionsVisitor(Date beginDate, Date endDate) {
			this.beginDate = beginDate;
			this.endDate = endDate;
		}

		private void updateMoSet() {
			// Replaces every return row in moSet with the loaded list. This triggers the reset
			// listener that enables the return-type combo.
			GipsPortfolioReturnsResultsPanel.this.moSet.reset(new ObjectType[] { GipsPortfolioReturnsType.INSTANCE }, this.portfReturnsMos);
		}

		@Override
		public void visitFirm() {
		}

		@Override
		public void visitComposite() {

			ManagedObject compositeMo = GipsPortfolioReturnsResultsPanel.this.selectionHandler.getLastSelectedMo(GipsCompositeType.INSTANCE);
			if (compositeMo == null)
				return;
			Integer firmId = compositeMo.get(GipsCompositeType.FIRM_ID);
			ManagedObject firmMo = GipsPortfolioReturnsResultsPanel.this.moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
			if (firmMo == null)
				return;

			MoList returnsMos = GipsPortfolioReturnsResultsPanel.this.moAccess
				.startQuery(GipsPortfolioReturnsType.INSTANCE, Constraints.and(Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, GipsPortfolioReturnsType.PORTF_ID),
					Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, compositeMo.get(GipsCompositeType.ID)),
					this.getDatesConstraint(this.beginDate, this.endDate),
					Constraints.or(Constraints.and(Constraints.equal(GipsPortfolioReturnsType.RETURN_TYPE_ID, GipsFirmType.COMPOSITE_TYPE_ID), Constraints.equal(GipsFirmType.ID, firmId)),
						Constraints.equal(GipsPortfolioReturnsType.RETURN_TYPE_ID, 3))))
				.selectAll() //
				.execute();

			// Loads every composition of the composite, whatever its dates. These are narrowed by
			// period in memory below.
			MoList compoMos = GipsPortfolioReturnsResultsPanel.this.moAccess.startQuery(PortfolioCompositionType.INSTANCE, Constraints.and(
				Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, compositeMo.get(GipsCompositeType.ID)))).selectAll().execute();

			MoList compoDetailsMos = GipsPortfolioReturnsResultsPanel.this.moAccess
				.startQuery(PortfolioCompositionDetailsType.INSTANCE,
					Constraints.and(
						Constraints.equal(PortfolioCompositionDetailsType.PARENT_PTF_ID, compositeMo.get(GipsCompositeType.ID))))
				.selectAll() //
				.execute();

			// Compositions are narrowed to the period, but the detail rows are not.
			// MembershipMoFilter pairs detail rows with compositions by matching child id and
			// begin date.
			MoList filteredCompoMos = MoUtils.filter(compoMos, CompositionDateFiltersVisitor.createCompositionFilter(this.beginDate, this.endDate));
			this.portfReturnsMos = MoUtils.filter(returnsMos, new MembershipMoFilter(filteredCompoMos, compoDetailsMos, firmMo));
		}

		@Override
		public void visitPortfolioLot() {
			// The operation resolves which portfolios the lot holds over the period. runOperation
			// must run before getPortfolioIds, because the context carries the result.
			ManagedObject ptfLotMo = GipsPortfolioReturnsResultsPanel.this.selectionHandler.getLastSelectedMo(PortfolioLotType.INSTANCE);
			if (ptfLotMo == null)
				return;
			PortfolioLotCompositionOperationContext context = PortfolioLotCompositionOperationContext.resolveForPeriod(ptfLotMo.get(PortfolioLotType.ID), this.beginDate, this.endDate);
			GipsPortfolioReturnsResultsPanel.this.moAccess.runOperation(context);
			List<Integer> portfolioIds = context.getPortfolioIds();
			this.portfReturnsMos = GipsPortfolioReturnsResultsPanel.this.moAccess
				.startQuery(GipsPortfolioReturnsType.INSTANCE, Constraints.and(Constraints.in(GipsPortfolioReturnsType.PORTF_ID, portfolioIds), this.getDatesConstraint(this.beginDate, this.endDate)))
				.selectAll().execute();
		}

		@Override
		public void visitPortfolio() {
			// Loads the selected portfolio's returns for the period with no membership check. No
			// selection leaves the list empty.
			ManagedObject ptfMo = GipsPortfolioReturnsResultsPanel.this.selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
			if (ptfMo == null)
				return;
			this.portfReturnsMos = GipsPortfolioReturnsResultsPanel.this.moAccess
				.startQuery(GipsPortfolioReturnsType.INSTANCE, Constraints.and(Constraints.equal(GipsPortfolioReturnsType.PORTF_ID, ptfMo.get(PortfolioType.ID)), this.getDatesConstraint(this.beginDate, this.endDate)))
				.selectAll().execute();
		}

		@Override
		public void visitCompositeLot() {
		}

		// Matches returns whose theoretical period ends or starts within the given period
		private Constraint getDatesConstraint(Date beginDate, Date endDate) {
			return Constraints.or(
				Constraints.and(Constraints.strictlyGreaterThan(GipsPortfolioReturnsType.THEORICAL_END_DATE, beginDate),//
					Constraints.lesserThan(GipsPortfolioReturnsType.THEORICAL_END_DATE, endDate)),//
				Constraints.and(Constraints.strictlyLesserThan(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE, endDate),//
					Constraints.greaterThan(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE, beginDate))//
			);//
		}

		// Accepts returns whose portfolio and share belong to the composite at the return's begin date
		private class MembershipMoFilter implements MoFilter {

			/**
			 * Composition rows grouped by child portfolio id. A child can appear several times
			 * with different begin dates.
			 */
			private final MultiValuesHashMap<Integer, ManagedObject> compoByChildPtfId;
			/**
			 * Allowed share ids for each (child portfolio id, composition begin date) pair. These
			 * come from the detail rows, or from the default share class when there are no detail
			 * rows.
			 */
			private final MultiValuesHashMap<KeyPair<Integer, Date>, Integer> sharesByChildPorfIdAtBeginDate = new MultiValuesHashMap<>();

			/**
			 * Pairs whose shares came from the default rule. For these pairs a return with no
			 * SHARE_ID is also accepted.
			 */
			private final Set<KeyPair<Integer, Date>> isDefaultShareByChildPorfIdAtBeginDate = new HashSet<>();

			private MembershipMoFilter(MoList compoMos, MoList compoDetailsMos, ManagedObject firmMo) {
				Integer compositeTypeId = firmMo.get(GipsFirmType.COMPOSITE_TYPE_ID);

				// Only the compositions passed in, already narrowed by period, build the share
				// maps.
				for (ManagedObject filteredCompoMo : compoMos) {
					Integer compoChildPortfId = filteredCompoMo.get(PortfolioCompositionType.CHILD_PTF_ID);
					Date compoBeginDate = filteredCompoMo.get(PortfolioCompositionType.BEGIN_DATE);
					KeyPair<Integer, Date> childPorfIdAtBeginDate = new KeyPair<>(compoChildPortfId, compoBeginDate);
					// Detail rows count only when both child id and begin date match this
					// composition, so each membership period keeps its own shares.
					Set<Integer> compoChildPortfShareIds = compoDetailsMos //
						.filter(new AndFilter(//
							new MoFieldFilter(PortfolioCompositionDetailsType.CHILD_PTF_ID, filteredCompoMo.get(PortfolioCompositionType.CHILD_PTF_ID)),//
							new MoFieldFilter(PortfolioCompositionDetailsType.BEGIN_DATE, filteredCompoMo.get(PortfolioCompositionType.BEGIN_DATE)))//
						) //
						.getUniqueValues(PortfolioCompositionDetailsType.SHARE_ID);

					// Default
					if (compoChildPortfShareIds.isEmpty()) {
						MoFieldFilter shareTypeConstraint;
						// When the firm's composite type is GIPS_TYPE, the default share is the
						// portfolio's IS_GIPS share class; for any other value, including null, it
						// is the IS_LOM share class.
						if (IntegerUtils.equals(TCompositeFirmTypeType.GIPS_TYPE, compositeTypeId))
							shareTypeConstraint = new MoFieldFilter(PortfolioShareClassType.IS_GIPS, true);
						else
							shareTypeConstraint = new MoFieldFilter(PortfolioShareClassType.IS_LOM, true);

						MoList defaultShareMos = GipsPortfolioReturnsResultsPanel.this.moSet.getAll(PortfolioShareClassType.INSTANCE, //
							new AndFilter(//
								new MoFieldFilter(PortfolioShareClassType.PORTF_ID, compoChildPortfId),//
								shareTypeConstraint//
							));
						// When no default share class exists, the pair is still marked as default
						// below. That membership then accepts only returns with a null SHARE_ID.
						if (defaultShareMos.isNotEmpty())
							this.sharesByChildPorfIdAtBeginDate.add(//
								childPorfIdAtBeginDate, //
								defaultShareMos.getFirstOrNull().get(PortfolioShareClassType.PORTF_SHARE_ID)//
							);

						this.isDefaultShareByChildPorfIdAtBeginDate.add(childPorfIdAtBeginDate);
						continue;
					}

					// Simple
					for (Integer compoChildPortfShareId : compoChildPortfShareIds)
						this.sharesByChildPorfIdAtBeginDate.add(childPorfIdAtBeginDate, compoChildPortfShareId);
				}

				// Built from the same date-filtered compositions, so a return whose portfolio has
				// no composition in the period is rejected.
				this.compoByChildPtfId = new MultiValuesHashMap<>();
				for (ManagedObject compoMo : compoMos)
					this.compoByChildPtfId.add(compoMo.get(PortfolioCompositionType.CHILD_PTF_ID), compoMo);

			}

			@Override
			public boolean accept(ManagedObject returnMo) {
				return this.isHoldOnThisPeriod(returnMo, this.compoByChildPtfId);
			}

			/**
			 * The first composition, in list order, whose period contains the return's begin date
			 * decides the result; later compositions are not checked. The period includes its
			 * begin date but excludes its end date: a return starting exactly on the composition
			 * end date does not match that composition.
			 */
			private boolean isHoldOnThisPeriod(ManagedObject returnMo, MultiValuesHashMap<Integer, ManagedObject> compoByChildPtfId) {
				List<ManagedObject> compoMos = compoByChildPtfId.get(returnMo.get(GipsPortfolioReturnsType.PORTF_ID));
				if (compoMos.isEmpty())
					return false;

				for (ManagedObject compoMo : compoMos) {
					Integer compoChildPortfId = compoMo.get(PortfolioCompositionType.CHILD_PTF_ID);
					Date compoBeginDate = compoMo.get(PortfolioCompositionType.BEGIN_DATE);
					Date compoEndDate = compoMo.get(PortfolioCompositionType.END_DATE);

					if (DateUtils.isAfterOrEquals(returnMo.get(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE), compoBeginDate)
						&& DateUtils.isBefore(returnMo.get(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE), compoEndDate)) {
						KeyPair<Integer, Date> childPortfIdAtBeginDate = new KeyPair<>(compoChildPortfId, compoBeginDate);
						List<Integer> compoShareIds = this.sharesByChildPorfIdAtBeginDate.get(childPortfIdAtBeginDate);
						Integer returnShareId = returnMo.get(GipsPortfolioReturnsType.SHARE_ID);

						// For example, if share 7 is listed for that membership, a return with
						// share 7 passes. A return with a null share passes only when that
						// membership used the default rule.
						return compoShareIds.contains(returnShareId)
							|| (returnShareId == null && this.isDefaultShareByChildPorfIdAtBeginDate.contains(childPortfIdAtBeginDate));
					}
				}
				return false;
			}
		}
	}

	/**
	 * Every row reports an audit, so the History button column is available on all rows.
	 */
	private static class GipsPortfolioReturnsAuditActionConverter extends AuditActionConverter {

		GipsPortfolioReturnsAuditActionConverter(MoAccess moAccess, MoSelectionHandler selectionHandler, MoSet moSet, Component parent) {
			super(moAccess, selectionHandler, moSet, parent);
		}

		@Override
		public boolean hasAudit(ManagedObject gipsPortfolioReturnMo) {
			return true;
		}
	}

	/**
	 * Keeps the last return row passed by the selection handler and, when triggered, opens the
	 * holdings frame for that row's portfolio.
	 */
	class GipsPortfolioReturnNavAction extends MoOpenFrameAction {
		private ManagedObject gipsPortfolioReturnMo;
		private final JComponent parent;

		GipsPortfolioReturnNavAction(MoAccess moAccess, JComponent parent) {
			this.parent = parent;
			this.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.vl"));
			this.putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("Portfolio.Edit.Nav"));
			// Access to the action depends on the VL_HOLDINGS unit right.
			this.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.VL_HOLDINGS));
		}

		@Override
		public void actionPerformed() {
			// The busy cursor is shown on the parent while the frame is being opened.
			GUIUtils.busyOn(this.parent);
			this.showPositionFrame(this.gipsPortfolioReturnMo);
			GUIUtils.busyOff(this.parent);
		}

		private void showPositionFrame(ManagedObject gipsPortfolioReturnMo) {
			// The portfolio is resolved through the PORTF_ID link within moSet. If it is not
			// there, no frame opens.
			ManagedObject portfMo = MoLinkUtils.findTargetMo(gipsPortfolioReturnMo, GipsPortfolioReturnsType.PORTF_ID, GipsPortfolioReturnsResultsPanel.this.moSet);
			if (portfMo == null)
				return;
			// The frame covers the row's BEGIN_DATE and END_DATE, not the theoretical dates used
			// for locking and filtering.
			ManagedObject frameMo = HoldingMainFrameType.frameMoWithDates(portfMo.get(PortfolioType.ID), null, gipsPortfolioReturnMo.get(GipsPortfolioReturnsType.BEGIN_DATE),
				gipsPortfolioReturnMo.get(GipsPortfolioReturnsType.END_DATE));
			FrameManager.open(frameMo);
		}

		@Override
		public void moSelected(ManagedObject gipsPortfolioReturnMo) {
			this.gipsPortfolioReturnMo = gipsPortfolioReturnMo;
		}
	}

}
