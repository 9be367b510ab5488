/*
 * Edits period settings in a Swing panel backed by one MoSet that holds the settings, their
 * frequency and limit associations and the typology lookups they use. The list on the left and the
 * right-hand editors, tables and actions share one MoSelectionHandler, so choosing a setting
 * drives the rest. The selection listener switches the right card, toggles buttons, points every
 * PeriodSettingContainer at the chosen id and has MultiDatesLimitHelper rebuild the limit row.
 * updateLimits writes that row's edits back as limit associations. commit runs PeriodSettingCheck
 * and applies the MoSet only when no messages come back.
 */
package com.brabetor.client.datamgt.period;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.period.action.AddPeriodSettingAction;
import com.brabetor.client.datamgt.period.action.DuplicatePeriodSettingAction;
import com.brabetor.client.datamgt.period.action.RemovePeriodSettingAction;
import com.brabetor.client.datamgt.period.action.SelectAllAction;
import com.brabetor.client.datamgt.period.action.SimuAction;
import com.brabetor.client.datamgt.period.action.UnselectAllAction;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.comparable.PeriodComparableProvider;
import com.brabetor.client.utils.renderer.SpecialPeriodsRenderer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoList;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.SimpleRendererParameters;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoListCellRenderer;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingLimitAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.internaltypology.TDayType;
import com.brabetor.metamodel.typology.internaltypology.TMultiDatesLimitsType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoundedRangeModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

public class PeriodManagementPanel extends AbstractJMoPanel {

	/**
	 * Card names, used both to register the two right-hand cards and to switch between them, so
	 * the names must match in both places.
	 */
	private static final String SETTINGS = "SETTINGS";
	private static final String EMPTY = "EMPTY";

	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final MultiDatesLimitHelper multiDatesLimitHelper;

	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Filled by createPeriodsTable with one PeriodSettingContainer per end-of-period id. The
	 * selection listener later sets the selected setting id on each of them, so the containment
	 * columns follow the chosen setting.
	 */
	private final Map<Integer, MoContainer> containerByEndOfPeriodId = new HashMap<>();

	private MoSet moSet;
	private JButton removePeriodBtn;
	private JButton duplicatePeriodBtn;
	private JMoTable periodsTable;
	private JButton selectAllButton;
	private JButton unselectAllButton;
	private JButton simuBtn;
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private JTable limitTable;

	/**
	 * Order matters here. loadData fills moSet before MultiDatesLimitHelper.init reads it. The
	 * helper must exist before createLayout builds the limit table from its type and fields.
	 * addListeners comes last because its listeners use the buttons, tables and card panel that
	 * createLayout creates.
	 */
	public PeriodManagementPanel(MoAccess moAccess, boolean isRightReadOnly) {
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.selectionHandler = new MoSelectionHandler();
		this.descriptionHandler = moAccess.getDescriptionHandler();

		loadData();

		this.multiDatesLimitHelper = MultiDatesLimitHelper.init(moSet, descriptionHandler);

		createLayout();

		addListeners();
	}

	private void addListeners() {
		selectionHandler.addListener(PeriodSettingType.INSTANCE, (MoSingleSelectionListener) (periodSettingMo) -> {

			// Select-all and unselect-all are enabled only while a setting is selected; on null
			// the other buttons are also turned off and the empty card is shown.
			selectAllButton.setEnabled(periodSettingMo != null);
			unselectAllButton.setEnabled(periodSettingMo != null);

			if (periodSettingMo == null) {
				removePeriodBtn.setEnabled(false);
				duplicatePeriodBtn.setEnabled(false);
				simuBtn.setEnabled(false);
				cardLayout.show(cardPanel, EMPTY);

				multiDatesLimitHelper.createMoForSelectedSetting(null);

				return;
			}

			cardLayout.show(cardPanel, SETTINGS);

			// The periods table is disabled when built and enabled on the first selection; a later
			// deselection does not disable it again.
			periodsTable.setEnabled(true);

			removePeriodBtn.setEnabled(true);
			duplicatePeriodBtn.setEnabled(true);
			simuBtn.setEnabled(true);

			Integer periodSettingId = periodSettingMo.get(PeriodSettingType.ID);

			// The cast holds because createPeriodsTable puts only PeriodSettingContainer instances
			// into this map.
			for (MoContainer moContainer : containerByEndOfPeriodId.values()) {
				((PeriodSettingContainer) moContainer).setPeriodSettingId(periodSettingId);
			}

			multiDatesLimitHelper.createMoForSelectedSetting(periodSettingId);

			// Repaint so the table renderers pick up the new setting id held by the containers.
			repaint();
		});

		// refresh renderers
		moSet.addCreationChangeListener(PeriodSettingAssocType.INSTANCE, (periodAssocMo) -> {
			repaint();
		});
		moSet.addDeletionChangeListener(PeriodSettingAssocType.INSTANCE, (moKey) -> repaint());

		// Any field change on the helper's limit row goes to updateLimits, which ignores the
		// passed value and reads it back from the row instead.
		moSet.addUpdateChangeListener(multiDatesLimitHelper.getType(), (mo, field, value) -> updateLimits(mo, field));
	}

	@Override
	protected void loadData() {
		// Builds a fresh MoSet from three sources: all rows of the three period types, fetched by
		// one query batch; three typology types taken from the cache; and the fixed initial
		// objects of the day and multi-dates-limits types. The constructor calls this before
		// anything reads moSet.
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(PeriodSettingType.INSTANCE).selectAll(),
						moAccess.startQuery(PeriodSettingAssocType.INSTANCE).selectAll(),
						moAccess.startQuery(PeriodSettingLimitAssocType.INSTANCE).selectAll()))
				.addAll(moAccess.getFromCache(TEndOfPeriodTypeType.INSTANCE,
						TFrequencyType.INSTANCE,
						TFrequencyLgType.INSTANCE))
				.addAll(TDayType.INSTANCE.getInitialMos())
				.addAll(TMultiDatesLimitsType.INSTANCE.getInitialMos())
				.getMoSet();
	}


	protected void createLayout() {

		this.setLayout(new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);


		JPanel leftPanel = createLeftPanel();
		JPanel rightPanel = createRightPanel();

		splitPane.setLeftComponent(leftPanel);
		splitPane.setRightComponent(rightPanel);

		// The left pane starts 250 pixels wide.
		splitPane.setDividerLocation(250);

		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);

		this.add(splitPane);
	}

	private JPanel createLeftPanel() {
		JPanel leftPanel = new JPanel(new BorderLayout());
		JToolBar toolBar = createToolBar();
		leftPanel.add(toolBar, BorderLayout.NORTH);
		JMoList periodSettingsList = createPeriodSettingsListPanel();
		leftPanel.add(new JScrollPane(periodSettingsList), BorderLayout.CENTER);
		return leftPanel;
	}

	private JMoList createPeriodSettingsListPanel() {
		JMoList periodSettingsList = JMoList.init(PeriodSettingType.INSTANCE, moSet, descriptionHandler, selectionHandler)
				.get();

		periodSettingsList.setName("periodSettingsList");
		MoStringifier stringifier = descriptionHandler.getStringifier(PeriodSettingType.EXT_NAME);
		MoStringifier tooltipStringifier = descriptionHandler.getTooltipStringifier(PeriodSettingType.EXT_NAME);
		periodSettingsList.setCellRenderer(new MoListCellRenderer(periodSettingsList.getModel(), stringifier, tooltipStringifier, moSet));

		return periodSettingsList;
	}


	private JToolBar createToolBar() {
		JToolBar tb = new JToolBar();

		// Each action gets the shared moSet and selectionHandler. The remove and duplicate buttons
		// are kept in fields so the selection listener can toggle them; the add button needs no
		// later access.
		JButton addPeriodBtn = tb.add(new AddPeriodSettingAction(this, moSet, moAccess, selectionHandler, isRightReadOnly));
		removePeriodBtn = tb.add(new RemovePeriodSettingAction(this, moSet, moAccess, selectionHandler, isRightReadOnly));
		duplicatePeriodBtn = tb.add(
				new DuplicatePeriodSettingAction(moSet, moAccess, selectionHandler, isRightReadOnly));

		addPeriodBtn.setName("addPeriodSetting");
		removePeriodBtn.setName("removePeriodSetting");
		duplicatePeriodBtn.setName("duplicatePeriodSetting");

		return tb;
	}


	private JPanel createRightPanel() {
		// The settings card is built once and kept. The empty card is shown at start because
		// nothing is selected yet.
		cardLayout = new CardLayout();
		cardPanel = new JPanel(cardLayout);
		cardPanel.add(getRightPanel(), SETTINGS);

		JPanel emptyPanel = new JPanel();
		emptyPanel.setName("emptyPanel");
		cardPanel.add(emptyPanel, EMPTY);

		cardLayout.show(cardPanel, EMPTY);

		return cardPanel;
	}


	private JPanel getRightPanel() {
		JPanel rightPanel = new JPanel(new BorderLayout());

		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		JComponent code = editorFactory.getEditor(PeriodSettingType.EXT_CODE);
		JComponent name = editorFactory.getJMoTextField(PeriodSettingType.EXT_NAME, moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		JComponent endOfDayWeekCombo = editorFactory.getEditor(PeriodSettingType.END_OF_WEEK_DAY, false);

		JPanel topPanel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(PeriodSettingType.EXT_CODE), code)
				.add(descriptionHandler.getName(PeriodSettingType.ID), editorFactory.getJMoLabel(PeriodSettingType.ID))
				.newRow()

				.add(descriptionHandler.getName(PeriodSettingType.EXT_NAME), name)
				.newRow()

				.add(descriptionHandler.getName(PeriodSettingType.END_OF_WEEK_DAY), endOfDayWeekCombo)
				.newRow()
				.getFilledPanel(ATRResource.getString("definition"));

		JComponentUtils.resizeComponent(name, new Dimension(350, 20));
		JComponentUtils.resizeComponent(code, new Dimension(350, 20));

		JToolBar jToolBar = new JToolBar();

		// Select-all and unselect-all start disabled until a setting is selected; the simulation
		// button is left in its default state here and is switched later by the selection
		// listener.
		selectAllButton = jToolBar.add(new SelectAllAction(selectionHandler, moSet, this));
		selectAllButton.setName("selectAllButton");
		selectAllButton.setEnabled(false);
		unselectAllButton = jToolBar.add(new UnselectAllAction(selectionHandler, moSet, this));
		unselectAllButton.setName("unselectAllButton");
		unselectAllButton.setEnabled(false);
		simuBtn = jToolBar.add(new SimuAction(moAccess, selectionHandler, moSet));
		simuBtn.setName("simulation");


		periodsTable = createPeriodsTable();
		periodsTable.setEnabled(false);
		JScrollPane periodsTableScroll = new JScrollPane(periodsTable);

		limitTable = createLimitTable();
		JScrollPane limitTableScroll = new JScrollPane(limitTable);

		// The periods table sits above the limit table, with the divider 360 pixels from the top.
		JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
				.setTop(periodsTableScroll)
				.setBottom(limitTableScroll)
				.setDividerLocation(360)
				.getSplitPane();

		JPanel topAndToolBarpanel = GUIGridPanelBuilder.init()
				.add(topPanel)
				.newRow()
				.add(jToolBar)
				.getPanel();
		// Must run after both tables exist, because it reads the periodsTable and limitTable
		// fields.
		linkTables(periodsTableScroll, limitTableScroll);

		rightPanel.add(topAndToolBarpanel, BorderLayout.NORTH);
		rightPanel.add(splitPane, BorderLayout.CENTER);

		return rightPanel;
	}

	/**
	 * Lines the limit table up under the periods table. Both scroll panes share one horizontal
	 * BoundedRangeModel, so they scroll together. Column i of the limit table copies the width of
	 * column i of the periods table. Both tables have a leading icon or blank column, a name
	 * column and one column per end-of-period type in ID order, so the indexes match. Removing the
	 * header and turning auto-resize off lets the limit table keep the copied widths.
	 */
	private void linkTables(JScrollPane periodsTableScroll, JScrollPane limitTableScroll) {
		BoundedRangeModel model = periodsTableScroll.getHorizontalScrollBar().getModel();

		limitTableScroll.getHorizontalScrollBar().setModel(model);

		limitTable.setTableHeader(null);
		limitTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Reordering is disabled on both tables (the limit table in createLimitTable), because a
		// moved column would break the index-by-index width match.
		periodsTable.getTableHeader().setReorderingAllowed(false);

		periodsTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnAdded(TableColumnModelEvent e) {

			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {

			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {

			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				// Runs when a periods column is resized and copies each current width into the
				// limit table's preferred widths.
				for (int i = 0; i < limitTable.getColumnCount(); i++) {
					TableColumn column = limitTable.getColumnModel().getColumn(i);

					column.setPreferredWidth(periodsTable.getColumnModel().getColumn(i).getWidth());
				}
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {

			}
		});

		// Initial sync before any resize event, copying both the preferred and the current width.
		for (int i = 0; i < limitTable.getColumnCount(); i++) {
			TableColumn column = limitTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(periodsTable.getColumnModel().getColumn(i).getPreferredWidth());
			column.setWidth(periodsTable.getColumnModel().getColumn(i).getWidth());
		}
	}

	/**
	 * Builds a table over the helper's limit type. It has a blank column under the icon column, a
	 * name column, then one column per end-of-period type sorted by ID, each bound to the helper's
	 * link field for that type.
	 */
	private JTable createLimitTable() {

		JMoTableBuilder tableBuilder = JMoTableBuilder.init(multiDatesLimitHelper.getType(), moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly);

		tableBuilder.addColumn("", MoStringifier.NULL);

		tableBuilder.addColorColumn(multiDatesLimitHelper.getNameField(), new SimpleRendererParameters(Color.BLACK, null, true));

		MoList endOfPeriodMos = TEndOfPeriodTypeType.INSTANCE.getInitialMos()
				.sort(MoSorter.initWithField(TEndOfPeriodTypeType.ID));

		for (ManagedObject endOfPeriodMo : endOfPeriodMos) {

			LinkField fieldForEndOfPeriod = multiDatesLimitHelper.getFieldForEndOfPeriod(endOfPeriodMo.get(TEndOfPeriodTypeType.ID));

			// Ids above 2 get a grey read-only column; the others are editable in blue, with their
			// choices narrowed by LimitMoFilter. For example, id 3 is read-only and id 2 is
			// editable.
			if (endOfPeriodMo.get(TEndOfPeriodTypeType.ID) > 2) {

				tableBuilder.addColorColumn(fieldForEndOfPeriod, new SimpleRendererParameters(Color.gray, null, false));
			} else {
				tableBuilder.addEditableColumn(fieldForEndOfPeriod, new LimitMoFilter(endOfPeriodMo), new SimpleRendererParameters(Color.blue, null, false));
			}

			tableBuilder.setCurrentColumnAlign(JLabel.CENTER);
		}

		JMoTable table = tableBuilder.getTable();
		table.setRowSelectionAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setName("limitsTable");

		return table;
	}


	/**
	 * Rows are frequencies, limited to those that getFrequenciesOfPeriodSetting returns for the
	 * MoSet when the table is built. After an icon column and a name column sorted by
	 * PeriodComparableProvider, each end-of-period type in ID order adds a containment column
	 * backed by its PeriodSettingContainer.
	 */
	private JMoTable createPeriodsTable() {

		JMoTableBuilder tableBuilder = JMoTableBuilder.init(TFrequencyType.INSTANCE, moSet, selectionHandler,
				descriptionHandler, MoSetStatusHandler.NULL, isRightReadOnly);
		tableBuilder.setFilter(new FrequencyMoFilter(PeriodsSettingUtils.getFrequenciesOfPeriodSetting(moSet)));
		tableBuilder.addIconColumn("", new TypeOfPeriodsConverter());
		// Marks the next added column, the name column, as the sort column.
		tableBuilder.sortOnNextColumn();
		tableBuilder.addColorColumn(descriptionHandler.getName(TFrequencyType.EXT_NAME), TypeStringifiers.getStringifier(TFrequencyType.INSTANCE), new SpecialPeriodsRenderer());
		tableBuilder.setCurrentColumnComparableProvider(new PeriodComparableProvider());

		MoStringifier endOfPeriodStringifier = TypeStringifiers.getStringifier(TEndOfPeriodTypeType.INSTANCE);


		MoList endOfPeriodMos = TEndOfPeriodTypeType.INSTANCE.getInitialMos()
				.sort(MoSorter.initWithField(TEndOfPeriodTypeType.ID));

		for (ManagedObject endOfPeriodMo : endOfPeriodMos) {

			String periodName = endOfPeriodStringifier.toString(endOfPeriodMo, moSet);
			Integer endOfPeriodId = endOfPeriodMo.get(TEndOfPeriodTypeType.ID);

			// One container per end-of-period id; an existing entry is reused rather than
			// replaced.
			MoContainer moContainer = containerByEndOfPeriodId.computeIfAbsent(endOfPeriodId, (endOfPeriodIdForValue) -> new PeriodSettingContainer(endOfPeriodIdForValue, moSet));

			tableBuilder.addContainmentColumn(periodName, moContainer);
		}

		JMoTable table = tableBuilder.getTable();
		table.resizeAllColumns();
		table.setName("periodSettingTable");
		// Column 0 is the icon column added first.
		TableUtils.resizeIconColumn(table, 0);
		return table;
	}

	@Override
	public boolean commit() {
		if (!isModified()) {
			return false;
		}

		try {
			// The handler is rebuilt and refreshed on each commit, so it checks the current MoSet
			// state.
			MoSetStatusHandler statusHandler = initStatusProvider(moSet);
			statusHandler.refresh();
			if (statusHandler.hasMessages()) {
				JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), descriptionHandler, this)
						.get()
						.showDialog();
				return false;
			}


			return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, multiDatesLimitHelper.getType());
		} catch (Exception e) {
			ExceptionDialog.showException(e);
			return false;
		}
	}

	@Override
	public boolean isModified() {
		return moSet.containsChanges();
	}

	/**
	 * Checks only PeriodSettingType objects, with PeriodSettingCheck as the single check.
	 */
	private MoSetStatusHandler initStatusProvider(MoSet moSet) {
		MoSetStatusHandler moSetStatusHandler = new MoSetStatusHandler(moSet, new ObjectType[]{PeriodSettingType.INSTANCE}, true, descriptionHandler);

		moSetStatusHandler.addCheck(new PeriodSettingCheck());

		return moSetStatusHandler;
	}


	/**
	 * A null id is ignored; otherwise the setting is looked up by its single-field key and handed
	 * to the shared selection handler.
	 */
	public void select(Integer periodSettingId) {
		if (periodSettingId == null) {
			return;
		}

		selectionHandler.select(moSet.findMo(KeyBuilder.createSingle(PeriodSettingType.INSTANCE, periodSettingId)));
	}


	/**
	 * Copies one edited cell of the limit row into the association for the selected setting; with
	 * no selected setting nothing is stored. The edited field gives the end-of-period id. For
	 * example, with setting 7 selected and the cell for end-of-period 2 edited, the key is
	 * END_OF_PERIOD_ID 2 and PERIOD_SETTING_ID 7.
	 */
	private void updateLimits(ManagedObject limitMo, Field field) {
		ManagedObject settingMo = selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);

		if (settingMo == null) {
			return;
		}

		Integer endOfPeriodId = multiDatesLimitHelper.getEndOfPeriodForField(field);

		Key key = KeyBuilder.init(PeriodSettingLimitAssocType.INSTANCE)
				.set(PeriodSettingLimitAssocType.END_OF_PERIOD_ID, endOfPeriodId)
				.set(PeriodSettingLimitAssocType.PERIOD_SETTING_ID, settingMo.get(PeriodSettingType.ID))
				.getKey();

		ManagedObject mo = moSet.findMo(key);
		// Creates the association first when it does not exist yet, so the update below always has
		// a target.
		if (mo == null) {
			moSet.create(key);
		}

		moSet.update(key, PeriodSettingLimitAssocType.LIMIT_ID, (Integer) limitMo.get(field));
	}

	/**
	 * Flags frequencies that are not attribution periods with a warning icon and a tooltip text
	 * from the resource bundle. Attribution periods get neither (null).
	 */
	private static class TypeOfPeriodsConverter implements IconConverter {
		private static final ImageIcon WARNING = IconsResource.getImageIcon("warning.icon");

		@Override
		public ImageIcon toIcon(ManagedObject periodMo) {
			boolean isAttributionPeriod = TFrequencyUtils.isAttributionPeriod(periodMo);
			return isAttributionPeriod ? null : WARNING;
		}

		@Override
		public MoStringifier getStringifier() {
			return (periodMo, moSet) -> {
				boolean isAttributionPeriod = TFrequencyUtils.isAttributionPeriod(periodMo);
				return isAttributionPeriod ? null : ATRResource.getString("externalPerf.period") ;
			};
		}
	}

	/**
	 * Restricts the limits offered in an editable end-of-period column of the limit table.
	 */
	private static class LimitMoFilter implements MoFilter {
		private final ManagedObject eofMo;

		private LimitMoFilter(ManagedObject eofMo) {
			this.eofMo = eofMo;
		}

		@Override
		public boolean accept(ManagedObject mo) {
			// End-of-period id 1 accepts every limit; any other id accepts only limits whose ID is
			// below that of MO_1_DATE.
			if (eofMo.get(TEndOfPeriodTypeType.ID) == 1) {
				return true;
			}

			return mo.get(TMultiDatesLimitsType.ID) < TMultiDatesLimitsType.MO_1_DATE.getId();
		}
	}
}
