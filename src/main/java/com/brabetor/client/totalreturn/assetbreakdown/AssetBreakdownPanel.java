/*
 * Builds the editing screen for asset breakdown settings: a settings list on the left, and on the
 * right a slot table above a portfolio assignment table, all backed by one in-memory MoSet loaded
 * once in the constructor. Selecting a setting filters the slot table to that setting's slots,
 * updates the portfolio assignment column, and reloads the UdGroup rows for the segments those
 * slots use, which the slot icon column reads. Deleting a setting cascades to its slots and
 * portfolio links, and deleting a slot cascades to its exception groups. Edits stay in the MoSet
 * until commit, which saves only when the registered checks report no messages.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.checks.functions.assetallocation.SettingSlotPositionUnicityCheck;
import com.brabetor.checks.functions.assetallocation.SettingSlotValuesCheck;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.components.portfolio.PortfolioFilterPanelBuilder;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.StaticLabelFrameType;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.DeleteMoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.field.JMoNumberField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTableFilterUpdater;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownResultType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingSlotType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingToPortfolioType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSlotExceptionGroupType;
import com.brabetor.metamodel.functions.assetbreakdown.TSegmentationLevelType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.comment.ReportingItemByCategoryType;
import com.brabetor.metamodel.reporting.comment.ReportingItemLgType;
import com.brabetor.metamodel.reporting.comment.ReportingItemType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TAssetBreakdownTypeLgType;
import com.brabetor.metamodel.typology.TAssetBreakdownTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;

/**
 * Panel for asset allocation settings.
 * 
 */
public class AssetBreakdownPanel extends AbstractJMoPanel {

	/**
	 * Reporting item categories loaded by loadData; -1001 restricts the SLOT_NAME_ID column
	 * choices and -1000 the OTHER_BUCKET_ID column choices in the slot table.
	 */
	private static final List<Integer> AA_CATEGORIES = createCategories();
	/**
	 * Not final because loadData assigns it after construction starts; every table, list, action,
	 * filter and trigger in this panel shares this same instance.
	 */
	private MoSet moSet;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Passed to the editor factory, tables, dialogs and slot actions; the two audit buttons
	 * deliberately use a factory built with false instead, so they stay usable in read-only mode.
	 */
	private final boolean isRightReadOnly;
	private final MoSetStatusHandler statusHandler;
	private final JMoEditorFactory editorFactory;
	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Assigned in createPortfolioPanel from the portfolio filter builder, and read later by the
	 * portfolio table updater and by the show-all check box.
	 */
	private MoFilter portfolioMoFilter;

	/**
	 * The order matters: moSet must exist before triggers, listeners and the status handler attach
	 * to it, checks need the status handler, and editorFactory must exist before createLayout
	 * builds the buttons.
	 */
	public AssetBreakdownPanel(MoAccess access, boolean isRightReadOnly) {
		this.moAccess = access;
		this.moAccess.useFiltering(PortfolioType.INSTANCE);
		this.selectionHandler = new MoSelectionHandler();
		this.isRightReadOnly = isRightReadOnly;
		this.descriptionHandler = access.getDescriptionHandler();
		loadData();
		registerTriggers();
		registerListeners();
		// The status handler watches slots, portfolio links, results and settings, and is shared
		// with both tables.
		this.statusHandler = new MoSetStatusHandler(moSet, new ObjectType[] {
				AssetBreakdownSettingSlotType.INSTANCE,
				AssetBreakdownSettingToPortfolioType.INSTANCE,
				AssetBreakdownResultType.INSTANCE,
				AssetBreakdownSettingType.INSTANCE },
				false, this.descriptionHandler);
		registerChecks();
		this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		createLayout();
	}

	/**
	 * Fills moSet in one batch: segmentation levels from their initial objects, typology rows from
	 * the cache, then one runQueries call. Reporting items and their language rows are limited to
	 * those linked through ReportingItemByCategory to a category in AA_CATEGORIES. Portfolios are
	 * limited by the constraint and fetch only ID, NAME, CODE and PORTFOLIO_TYPE. UdGroup rows are
	 * not loaded here; the setting selection listener loads them.
	 */
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale())
			.addAll(TSegmentationLevelType.INSTANCE.getInitialMos())
			.addAll(moAccess.getFromCache(new ObjectType[] { TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TAssetBreakdownTypeType.INSTANCE, TAssetBreakdownTypeLgType.INSTANCE }))
			.addAll(moAccess.runQueries(new MoQuery[] { moAccess
				.startQuery(ReportingItemType.INSTANCE,
						Constraints.and(
							Constraints.equal(ReportingItemByCategoryType.ITEM_ID, ReportingItemType.ID),
							Constraints.in(ReportingItemByCategoryType.CATEGORY_ID, AA_CATEGORIES)))
				.selectAll(),
				moAccess.startQuery(ReportingItemLgType.INSTANCE,
						Constraints.and(
							Constraints.equal(ReportingItemByCategoryType.ITEM_ID, ReportingItemLgType.ID),
							Constraints.in(ReportingItemByCategoryType.CATEGORY_ID, AA_CATEGORIES)))
				.selectAll(),
				moAccess.startQuery(ReportingItemByCategoryType.INSTANCE, 
						Constraints.in(ReportingItemByCategoryType.CATEGORY_ID, AA_CATEGORIES))
				.selectAll(), 
					moAccess.startQuery(UdSegmentType.INSTANCE).selectAll(),
					moAccess.startQuery(UdSegmentLgType.INSTANCE).selectAll(),
					moAccess.startQuery(AssetBreakdownSettingType.INSTANCE)
							.selectAll(),
					moAccess.startQuery(AssetBreakdownSettingSlotType.INSTANCE)
							.selectAll(),
					moAccess.startQuery(
							AssetBreakdownSlotExceptionGroupType.INSTANCE)
							.selectAll(),
					moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribWithoutGipsConstraint())
							.select(PortfolioType.ID).select(PortfolioType.NAME)
							.select(PortfolioType.CODE)
							.select(PortfolioType.PORTFOLIO_TYPE),
					moAccess.startQuery(
							AssetBreakdownSettingToPortfolioType.INSTANCE)
							.selectAll(), })).getMoSet();
	}

	/**
	 * When a setting is selected, gathers the distinct SEGMENT_ID values of its slots, queries the
	 * UdGroups of those segments and replaces all UdGroup rows in moSet with the result. For
	 * example slots with segments 5, 5 and 8 give {5, 8}, so only groups of segments 5 and 8
	 * remain. A null selection leaves the previous groups in place.
	 */
	private void registerListeners() {
		selectionHandler.addListener(AssetBreakdownSettingType.INSTANCE,
				new MoSingleSelectionListener() {
					@Override
					public void moSelected(ManagedObject mo) {
						if (mo != null) {
							Integer selectedAssetAllocationSettingId = mo.get(AssetBreakdownSettingType.ID);
							MoList slotMos = moSet.getAll(AssetBreakdownSettingSlotType.INSTANCE,
									new MoFieldFilter(AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID,
										selectedAssetAllocationSettingId));
							Set<Integer> segmentIds = MoUtils.getDistinctValues(slotMos, AssetBreakdownSettingSlotType.SEGMENT_ID);
							List<ManagedObject> udGroupMos = moAccess.runQueries(new MoQuery[] {
									moAccess.startQuery(UdGroupType.INSTANCE, Constraints.in(UdGroupType.UD_SEGMENT_ID, segmentIds))
										.selectAll()
							});
							// reset replaces the UdGroup type as a whole, so groups of the
							// previously selected setting do not linger and feed the exception
							// icon check.
							moSet.reset(new ObjectType[] { UdGroupType.INSTANCE },
									udGroupMos);
						}
					}
				});
	}

	/**
	 * safeRefresh runs once the checks are added so the tables show status from the start rather
	 * than only after the first edit.
	 */
	private void registerChecks() {
		statusHandler.addCheck(new SettingSlotPositionUnicityCheck());
		statusHandler.addCheck(new SettingSlotValuesCheck());
		statusHandler.safeRefresh();
	}

	/**
	 * Cascading deletes inside moSet: removing a setting removes its slots and portfolio links,
	 * and each removed slot in turn fires the slot trigger that removes its exception groups.
	 */
	private void registerTriggers() {
		moSet.addDeletionChangeListener(AssetBreakdownSettingType.INSTANCE,
				new MoDeletionTrigger() {
					@Override
					public void moDeleted(Key settingKey) {
						deleteSlotsForSetting(settingKey);
						deletePortfolioLinksForSetting(settingKey);
					}
				});
		moSet.addDeletionChangeListener(
				AssetBreakdownSettingSlotType.INSTANCE,
				new MoDeletionTrigger() {
					@Override
					public void moDeleted(Key slotKey) {
						deleteAllExceptions(slotKey);
					}

				});

	}

	/**
	 * Matches exception groups on SETTING_SLOT_ID against the SLOT_ID part of the deleted slot's
	 * key.
	 */
	private void deleteAllExceptions(Key slotKey) {
		MoSetUtils.deleteAllMos(
				AssetBreakdownSlotExceptionGroupType.INSTANCE,
				AssetBreakdownSlotExceptionGroupType.SETTING_SLOT_ID,
				slotKey.getValue(AssetBreakdownSettingSlotType.SLOT_ID), moSet);
	}

	/**
	 * Opens a static label frame for the selected slot's SLOT_NAME_ID; does nothing when no slot
	 * is selected.
	 */
	private JMoButton createViewStaticLabelButton() {
		return editorFactory.getJMoButton(JMoButtonBuilder
				.initWithObjectType(AssetBreakdownSettingSlotType.INSTANCE)
				.withSelectionHandler(selectionHandler)
				.withActionFunctor(item -> {
					ManagedObject mo = item;
					if (mo == null) {
						return;
					}
					ManagedObject frameMo = StaticLabelFrameType.frameMo(mo.get(AssetBreakdownSettingSlotType.SLOT_NAME_ID));
					FrameManager.open(frameMo);
				})
				.withIcon(IconsResource.getImageIcon("staticLabel"))
				.withTooltip(ATRResource.getString("viewStaticLabel"))
				.withName("viewStaticLabelButton"));
	}

	private JMoList createSettingList() {
		return JMoList.init(AssetBreakdownSettingType.INSTANCE, moSet,
				this.descriptionHandler, this.selectionHandler).get();
	}

	/**
	 * The action gets the panel as parent plus moSet and moAccess; the factory wraps it so
	 * read-only mode is applied to the button.
	 */
	private JButton createNewSettingButton() {
		CreateAssetBreakdownSettingAction action = new CreateAssetBreakdownSettingAction(
				this, this.moSet, this.moAccess);
		JButton newSettingButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(action));
		newSettingButton.setName("newSetting");
		return newSettingButton;
	}

	/**
	 * Removes every slot whose ASSET_ALLOCATION_SETTING_ID equals the deleted setting's ID.
	 */
	private void deleteSlotsForSetting(Key settingKey) {
		MoSetUtils.deleteAllMos(
				AssetBreakdownSettingSlotType.INSTANCE,
				AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID,
				settingKey.getValue(AssetBreakdownSettingType.ID), moSet);
	}

	/**
	 * Removes every portfolio link whose SETTING equals the deleted setting's ID.
	 */
	private void deletePortfolioLinksForSetting(Key settingKey) {
		MoSetUtils.deleteAllMos(
				AssetBreakdownSettingToPortfolioType.INSTANCE,
				AssetBreakdownSettingToPortfolioType.SETTING,
				settingKey.getValue(AssetBreakdownSettingType.ID), moSet);
	}

	/**
	 * Asks for a new name with the current one as default; a null answer means the user gave none,
	 * and the setting is left unchanged.
	 */
	private JMoButton createRenameSettingButton() {
		MoFunctor renameSettingFunctor = item -> {
			ManagedObject mo = item;
			String name = AssetBreakdownMoUtils.askForNewSettingName(moSet,
					AssetBreakdownPanel.this, mo.get(AssetBreakdownSettingType.NAME));
			if (name != null) {
				moSet.update(mo.getKey(), AssetBreakdownSettingType.NAME, name);
			}
		};
		return editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(AssetBreakdownSettingType.INSTANCE)
				.withSelectionHandler(this.selectionHandler)
				.withActionFunctor(renameSettingFunctor)
				.withIcon(IconsResource.getImageIcon("button-rename"))
				.withTooltip(ATRResource.getString("button.Rename"))
				.withName("renameSetting"));
	}

	/**
	 * Shared by the settings toolbar and the slot toolbar; DeleteMoFunctor deletes the selected
	 * object of targetType, which then fires the deletion triggers above. The component name
	 * becomes "Delete" followed by the type name.
	 */
	private JMoButton createDeleteButton(ObjectType targetType) {
		JMoButton deleteSettingButton = editorFactory
				.getJMoButton(JMoButtonBuilder.initWithObjectType(targetType)
						.withSelectionHandler(selectionHandler)
						.withActionFunctor(new DeleteMoFunctor(moSet))
						.withIcon(IconsResource.getImageIcon("button-delete")));
		deleteSettingButton.setToolTipText(ATRResource.getString("button.Remove"));
		deleteSettingButton.setName("Delete" + targetType.getName());
		return deleteSettingButton;
	}

	/**
	 * The first POSITION column follows sortOnNextColumn and is hidden, while the second is the
	 * editable one; the filters limit the slot name and other bucket choices to reporting items of
	 * their category.
	 */
	private JMoTable createSlotTable() {
		MoFilter slotNameFilter = new ReportingItemMoFilter(-1001, moSet);
		MoFilter otherBucketFilter = new ReportingItemMoFilter(-1000, moSet);
		PositionCellEditorProvider positionCellEditorProvider = new PositionCellEditorProvider();
		final JMoTable slotTable = JMoTableBuilder.init(AssetBreakdownSettingSlotType.INSTANCE, moSet,
				this.selectionHandler, this.descriptionHandler, this.statusHandler,
				this.isRightReadOnly)
				.sortOnNextColumn()
				.addColumn(AssetBreakdownSettingSlotType.POSITION)
					.setCurrentColumnVisibility(false)
				.addEditableColumn(AssetBreakdownSettingSlotType.POSITION, positionCellEditorProvider)
				.addEditableColumn(AssetBreakdownSettingSlotType.IS_EXTERNAL)
				.addEditableColumn(AssetBreakdownSettingSlotType.SLOT_NAME_ID, slotNameFilter)
				.addEditableColumn(AssetBreakdownSettingSlotType.SEGMENT_ID)
				.addIconColumn("", new SettingClassifIconConverter(moSet))
				.addEditableColumn(AssetBreakdownSettingSlotType.SEGMENTATION_LEVEL)
				.addEditableColumn(AssetBreakdownSettingSlotType.CASH_INCLUDED)
				.addEditableColumn(AssetBreakdownSettingSlotType.OTHER_BUCKET_ID, otherBucketFilter)
				.addEditableColumn(AssetBreakdownSettingSlotType.IS_FUND_SPLIT)
				.addEditableColumn(AssetBreakdownSettingSlotType.ASSET_BREAKDOWN_TYPE)
				.addEditableColumn(AssetBreakdownSettingSlotType.PORTF_CONFIG_ID)
				.addEditableColumn(AssetBreakdownSettingSlotType.AGGREGATED_BUCKET_COUNT)
				.addEditableColumn(AssetBreakdownSettingSlotType.DISPLAYED_BUCKET_COUNT)
				.addEditableColumn(AssetBreakdownSettingSlotType.ALL_LANGUAGES)
				.addEditableColumn(AssetBreakdownSettingSlotType.HEAD_STOCK_ANALYSIS)
				.disableSort()
				.getTable();
		
		// Index 4 is the icon column when only visible columns are counted: POSITION, IS_EXTERNAL,
		// SLOT_NAME_ID, SEGMENT_ID, then the icon.
		TableUtils.resizeIconColumn(slotTable, 4);
		slotTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		slotTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A single click in the icon column opens the classification dialog, but not when
				// the slot has no segment or its segment is -1.
				if (e.getClickCount() == 1 && slotTable.getSelectedColumn() == 4) {
					ManagedObject slotMo = selectionHandler.getLastSelectedMo(AssetBreakdownSettingSlotType.INSTANCE); 
					Integer segmentId = slotMo.get(AssetBreakdownSettingSlotType.SEGMENT_ID);
					if (segmentId == null || segmentId == -1) {
						return;
					}
					Point tableLocation = slotTable.getLocationOnScreen();
					Point clickLocation = e.getPoint();
					// Converts the click from table coordinates to screen coordinates, e.g. a
					// table at (100, 200) on screen and a click at (30, 40) place the dialog at
					// (130, 240).
					clickLocation.translate(tableLocation.x, tableLocation.y);
					showEditionDialog(clickLocation);
				}
		}});
		
		// The provider was created before the table existed, so it gets the table only now; until
		// this call its Enter handler skips the refresh.
		positionCellEditorProvider.setSlotTable(slotTable);
		// Restricts the slot table to slots whose ASSET_ALLOCATION_SETTING_ID equals the ID of the
		// selected setting.
		JMoTableFilterUpdater.init(AssetBreakdownSettingType.INSTANCE, AssetBreakdownSettingType.ID,
				slotTable, AssetBreakdownSettingSlotType.ASSET_ALLOCATION_SETTING_ID, selectionHandler);
		return slotTable;
	}

	private void showEditionDialog(Point clickLocation) {
		ClassifDialog dialog = new ClassifDialog(this, moSet, 
				moAccess, selectionHandler, descriptionHandler, isRightReadOnly);
		dialog.setLocation(clickLocation);
		// pack sizes the dialog to its content before it is shown at the click point.
		dialog.pack();
		dialog.setVisible(true);
	}
	
	/**
	 * Built on a factory with read-only set to false so auditing works even in read-only mode; the
	 * busy cursor is cleared in finally even if the dialog throws.
	 */
	private Component createAuditButton() {
		JMoEditorFactory fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		return fullAccessFactory.getJMoButton(
				JMoButtonBuilder.initWithObjectType(AssetBreakdownSettingSlotType.INSTANCE)
						.withSelectionHandler(selectionHandler)
							.withActionFunctor(item -> {
								ManagedObject mo = item;
								GUIUtils.busyOn(this);
								try {
									new DefaultAuditDialog(mo, AssetBreakdownPanel.this, moSet, moAccess).setVisible(true);
								} finally {
									GUIUtils.busyOff(AssetBreakdownPanel.this);
								}
							}).withIcon(IconsResource.getImageIcon("audit.blue.16"))
							.withTooltip(ATRResource.getString("audit.modifAudit") + "..."));
	}

	/**
	 * Passes the selected setting together with the slot type to the audit dialog, so the audit is
	 * opened from the setting rather than from one slot.
	 */
	private Component createSettingAuditButton() {
		JMoEditorFactory fullAccessFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		return fullAccessFactory.getJMoButton(
				JMoButtonBuilder.initWithObjectType(AssetBreakdownSettingType.INSTANCE)
						.withSelectionHandler(selectionHandler)
							.withActionFunctor(item -> {
								ManagedObject parentMo = item;
								GUIUtils.busyOn(this);
								try {
									new DefaultAuditDialog(parentMo, AssetBreakdownSettingSlotType.INSTANCE, 
											AssetBreakdownPanel.this, moSet, moAccess).setVisible(true);
								} finally {
									GUIUtils.busyOff(AssetBreakdownPanel.this);
								}
							}).withIcon(IconsResource.getImageIcon("preview.icon"))
							.withTooltip(ATRResource.getString("audit.assetAllocation.settingAudit")));
	}
	
	/**
	 * The container listens to setting selection and backs the Assigned column; the last column
	 * shows a portfolio's setting, headed by the setting type's display name.
	 */
	private JMoTable createPortfolioTable(PortfolioFilterPanelBuilder filterBuilder) {
		final PortfolioAllocationMoContainer container = new PortfolioAllocationMoContainer(moSet);
		selectionHandler.addListener(AssetBreakdownSettingType.INSTANCE, container);
		JMoTable ptfTable = JMoTableBuilder
				.init(PortfolioType.INSTANCE, moSet, selectionHandler, descriptionHandler, statusHandler, isRightReadOnly)
				.addContainmentColumn(ATRResource.getString("Assigned"), container)
				.sortOnNextColumn()
				.addColumn(PortfolioType.NAME)
				.addColumn(PortfolioType.CODE)
				.addColumn(descriptionHandler.getName(AssetBreakdownSettingType.INSTANCE),
							new PortfolioSettingStringifier())
				.getTable();

		filterBuilder.withPortfolioTable(ptfTable);
		// Uses portfolioMoFilter, so createPortfolioPanel must assign it before calling this
		// method.
		PortfolioTableUpdater.install(moSet, selectionHandler, ptfTable, portfolioMoFilter);
		return ptfTable;
	}

	/**
	 * Checked by default, showing all portfolios the filter builder allows; unchecked, the builder
	 * filter is combined with a filter that keeps only portfolios assigned to the selected
	 * setting.
	 */
	private JCheckBox createShowAllCheckBox(final JMoTable portfolioTable) {
		final JCheckBox checkBox = new JCheckBox(ATRResource.getString("ShowAll"));
		checkBox.setSelected(true);
		checkBox.addActionListener(e -> {
			if (checkBox.isSelected()) {
				portfolioTable.setFilter(portfolioMoFilter);
			} else {
				AssignedPortfoliosFilter newFilter = new AssignedPortfoliosFilter(moSet, selectionHandler);
				portfolioTable.setFilter(new AndFilter(new MoFilter[] { newFilter, portfolioMoFilter }));
			}
		});
		return checkBox;
	}

	public boolean isModified() {
		return moSet.containsChanges(new ObjectType[0]);
	}

	/**
	 * Re-runs all checks first; if any message remains, the messages are shown in a dialog and
	 * false is returned without saving, otherwise the result of applyChanges is returned.
	 */
	public boolean commit() {
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(this.moSet,
					this.statusHandler.getReportMessages(),
					this.descriptionHandler, this).get().showDialog();
			return false;
		} else {
			return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
					new ObjectType[0]);
		}
	}
	
	protected void createLayout() {
		// The right side is built before the left, so the slot and portfolio tables have
		// registered their selection listeners by the time the settings list selects its first
		// item. A resize weight of 0.2 gives the settings side a fifth of any extra width,
		// starting from a 250 pixel divider.
		JSplitPane split = GUISplitPanelBuilder.initHorizontal()
				.setResizeWeight(0.2)
				.setDividerLocation(250)
				.setRight(createSlotPanel())
				.setLeft(createSettingPanel())
				.getSplitPane();
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	private JPanel createSettingPanel() {
		final JMoList settingList = createSettingList();
		JToolBar toolBar = new JToolBar();
		toolBar.add(createNewSettingButton());
		toolBar.add(createDeleteButton(AssetBreakdownSettingType.INSTANCE));
		toolBar.add(createRenameSettingButton());
		toolBar.add(createSettingAuditButton());
		// Selecting the first setting here drives the initial slot filter, portfolio assignments
		// and UdGroup load.
		settingList.selectFirstItem();
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(new JScrollPane(settingList), BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AssetAllocationPanel.Settings")));
		return panel;
	}

	private JPanel createPortfolioPanel() {
		JPanel portfolioPanel = new JPanel(new BorderLayout());
		PortfolioFilterPanelBuilder builder = PortfolioFilterPanelBuilder
				.init(moAccess);
		// Must be assigned before createPortfolioTable, which passes it to the table updater.
		portfolioMoFilter = builder.getPortfolioMoFilter();
		JMoTable portfolioTable = createPortfolioTable(builder);
		portfolioPanel.add(builder.get(), BorderLayout.NORTH);
		portfolioPanel.add(new JScrollPane(portfolioTable), BorderLayout.CENTER);
		portfolioPanel.add(
				GUIGridPanelBuilder.initAnchorRight()
						.add(createShowAllCheckBox(portfolioTable))
						.getFilledPanel(), BorderLayout.SOUTH);
		portfolioPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AssetAllocationPanel.AssociatedPortfolios")));
		return portfolioPanel;

	}

	private JSplitPane createSlotPanel() {
		final JScrollPane scrollTablePane = new JScrollPane(createSlotTable());
		JToolBar toolBar = new JToolBar();
		toolBar.add(new CreateAssetBreakdownSlotAction(this.moSet, this.moAccess, selectionHandler, isRightReadOnly))
			.setName("newSlot");
		toolBar.add(createDeleteButton(AssetBreakdownSettingSlotType.INSTANCE));
		toolBar.add(new DuplicateBreakdownSettingSlotAction(moSet, moAccess, selectionHandler, isRightReadOnly))
			.setName("duplicateAssetAllocSettingSlot");
		toolBar.add(new MoveUpAction(moSet, selectionHandler)).setName("moveUp");
		toolBar.add(new MoveDownAction(moSet, selectionHandler)).setName("moveDown");
		toolBar.add(createAuditButton());
		toolBar.addSeparator();
		toolBar.add(createViewStaticLabelButton());
		toolBar.addSeparator();
		JPanel slotPanel = new JPanel(new BorderLayout());
		slotPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("AssetAllocationPanel.SlotsConfiguration")));
		slotPanel.add(toolBar, BorderLayout.NORTH);
		slotPanel.add(scrollTablePane, BorderLayout.CENTER);
		
		// A resize weight of 1 gives all extra height to the slot table; the portfolio panel keeps
		// what is left below the 285 pixel divider.
		return GUISplitPanelBuilder.initVertical()
				.setTop(slotPanel)
				.setBottom(createPortfolioPanel())
				.setDividerLocation(285)
				.setResizeWeight(1)
				.getSplitPane();
	}

	private static ArrayList<Integer> createCategories() {
		ArrayList<Integer> categories = new ArrayList<>();
		categories.add(-1001);
		categories.add(-1000);
		return categories;
	}
	
	/**
	 * Accepts a reporting item when any ReportingItemByCategory row for its ID carries this
	 * filter's category. An item linked only to -1000 passes the other bucket filter and fails the
	 * slot name filter. Only links loaded by loadData are searched.
	 */
	private static class ReportingItemMoFilter implements MoFilter {
		private final int categoryId;
		private final MoSet moSet;

		private ReportingItemMoFilter(int categoryId, MoSet moSet) {
			this.categoryId = categoryId;
			this.moSet = moSet;
		}

		@Override
		public boolean accept(ManagedObject itemMo) {
			Integer itemId = itemMo.get(ReportingItemType.ID);
			MoList assocs = moSet.find(ReportingItemByCategoryType.INSTANCE, ReportingItemByCategoryType.ITEM_ID, itemId);
			for (ManagedObject assocMo : assocs) {
				Integer catId = assocMo.get(ReportingItemByCategoryType.CATEGORY_ID);
				// catId is unboxed, so this compares values rather than references.
				if (categoryId == catId) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Chooses the slot table icon: none when the slot has no segment, the plain classification
	 * icon for segment -1 or when no exception applies, and the not-filtered icon when the slot
	 * has exception groups in its segment.
	 */
	private static class SettingClassifIconConverter implements IconConverter {
		private final MoSet moSet;

		private SettingClassifIconConverter(MoSet moSet) {
			this.moSet = moSet;
		}
		@Override
		public ImageIcon toIcon(ManagedObject mo) {
			Integer segmentId = mo.get(AssetBreakdownSettingSlotType.SEGMENT_ID);
			if (segmentId == null) {
				return null;
			} else if (segmentId == -1) {
				return ClassificationIcons.ClASSIFICATION_ICON;
			} else if (hasExceptions(mo)) {
				return IconsResource.getImageIcon("classif.not.filtered");
			} else {
				return ClassificationIcons.ClASSIFICATION_ICON;
			}
		}

		/**
		 * Collects the UD_GROUP_ID values of the slot's exception groups and looks for UdGroup
		 * rows with those IDs in the slot's segment. For slot 12 in segment 5 with exception
		 * groups on groups 3 and 9, the result is true if group 3 or 9 belongs to segment 5. It
		 * depends on the UdGroups loaded for the currently selected setting.
		 */
		private boolean hasExceptions(ManagedObject mo) {
			Integer segmentId = mo.get(AssetBreakdownSettingSlotType.SEGMENT_ID);
			Integer slotId = mo.get(AssetBreakdownSettingSlotType.SLOT_ID);
			if (segmentId == null) {
				return false;
			}
			MoList exceptionGroupMos = moSet.find(AssetBreakdownSlotExceptionGroupType.INSTANCE, AssetBreakdownSlotExceptionGroupType.SETTING_SLOT_ID, slotId);
			Set<Integer> udGroupIdsHavingExceptions = exceptionGroupMos.getUniqueValues(AssetBreakdownSlotExceptionGroupType.UD_GROUP_ID);
			MoList udGroupHavingExceptionsMos = moSet.getAll(UdGroupType.INSTANCE, 
					new AndFilter(new MoFilter[] {new InMoFilter(UdGroupType.ID, udGroupIdsHavingExceptions), new MoFieldFilter(UdGroupType.UD_SEGMENT_ID, segmentId)}));
			return !udGroupHavingExceptionsMos.isEmpty();
		}

		@Override
		public MoStringifier getStringifier() {
			// Every icon cell shows the same localized "Filter" text when stringified.
			return (mo, set) -> ATRResource.getString("Filter");
		}
	}
	
	/**
	 * Gives the position column a number editor where Enter is consumed and the slot table
	 * refreshed, so the new order shows at once.
	 */
	private static class PositionCellEditorProvider extends DefaultCellEditorProvider {
		private JMoTable slotTable;

		private PositionCellEditorProvider() {
			super(AssetBreakdownSettingSlotType.POSITION);
		}

		@Override
		public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
			// The cast relies on the default editor for POSITION being a number field.
			JMoNumberField editor = (JMoNumberField) super.getEditor(moSet, isolatedSelectionHandler, handler);
			editor.addKeyListener(new KeyAdapter() {
				
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						e.consume();
						if (slotTable != null) {
							slotTable.refresh();
						}
					}
				}
			});
			return editor;
		}

		public void setSlotTable(JMoTable slotTable) {
			this. slotTable = slotTable;
		}
		
	}
}
