/*
 * Swing panel for browsing, creating, editing and deleting groups (lots) of several lot object
 * types, all held in one shared MoSet that is loaded at construction and written back only by
 * commit. The left side has a combo of lot types above a table of that type's groups. The right
 * side is a CardLayout that shows a static detail panel, a dynamic panel or an empty card, driven
 * by selection listeners registered per lot type on a shared MoSelectionHandler. Changing the
 * combo first asks DialogUtils.validateChanges, then loads the entities the chosen type needs
 * through the EntityLoader visitor and rebuilds the table. The constructor must run loadData
 * before building the status handler and layout, because both read moSet.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.Utils;
import com.brabetor.externalperf.filters.xml.XmlExpertFilterParser;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.dialog.DialogUtils;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.AssetClassLotCompoType;
import com.brabetor.metamodel.param.AssetClassLotType;
import com.brabetor.metamodel.param.BenchmarkLotCompoType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.CurrencyLotCompoType;
import com.brabetor.metamodel.param.CurrencyLotType;
import com.brabetor.metamodel.param.GroupType;
import com.brabetor.metamodel.param.GroupUtils;
import com.brabetor.metamodel.param.IndexLotCompoType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.LinkedFundLotCompoType;
import com.brabetor.metamodel.param.LinkedFundLotType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.param.YieldCurveLotCompoType;
import com.brabetor.metamodel.param.YieldCurveLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorCategoryLgType;
import com.brabetor.metamodel.typology.TIndicatorCategoryType;
import com.brabetor.metamodel.typology.TIndicatorLgType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;
import com.brabetor.metamodel.typology.utils.TEntityTypeVisitorAdapter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Gui Panel providing all the methods to select, edit, delete or create a group
 */
class GroupMoPanel extends AbstractJMoPanel {
	/** CardLayout Panel with no content */
	private static final String EMPTY_PANEL = "emptyPanel";
	/**
	 * Working set shared by every sub panel, table and dialog; replaced by loadData, then changed
	 * in place by reset calls in loadEntityForLot and the asset class extra loader.
	 */
	private MoSet moSet;
	/** boolean indicating if only the GIPS group types are offered */
	private final boolean isGipsAlone;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	private final JPanel lotTablePanel = new JPanel( new BorderLayout() );
	private final EntityLoader entityLoader;
	private JPanel rightPanel;
	private GroupDetailPanel groupDetailPanel;
	private JComboBox groupTypeCombo;
	/**
	 * Lot type shown before the current one; used to clear its selection when the type changes and
	 * to restore the combo when pending changes are not validated.
	 */
	private ObjectType lastLotType;
	/**
	 * Called when a static group is selected to fetch data that group needs. It starts as NULL, is
	 * replaced only by visitAssetClassLot, and is reset to NULL by every loadIfNecessary call.
	 */
	private ExtraDataLoader extraDataLoader = ExtraDataLoader.NULL;
	private CardLayout cardLayout;
	private DynamicGroupPanel dynamicPanel;
	private JMoEditorFactory editorFactory;
	/**
	 * Group currently selected in the table, or null when none is; checkButtonAccess and the
	 * delete action read it.
	 */
	private ManagedObject selectedLotMo;
	private ObjectType selectedLotObjectType;
	/**
	 * Derived from selectedLotObjectType through GroupUtils.getGroupType; gives the compo object
	 * type and lot field used by getDetailsCompo and is passed to GroupCreationPanel.
	 */
	private GroupType groupType;
	private JButton editButton;
	private JButton deleteButton;
	/**
	 * Reports problems only for modified MOs of the ten lot types listed in the constructor; compo
	 * types are not in that list.
	 */
	private final MoSetStatusHandler statusHandler;

	/**
	 * Constructor
	 * @param isGipsAlone boolean indicating if only the GIPS group types are offered
	 * @param moAccess the current moAccess object
	 * @param isRightReadOnly boolean indicating if the tool is in read only mode 
	 */
	GroupMoPanel(boolean isGipsAlone, MoAccess moAccess, boolean isRightReadOnly) {
		super();
		this.isGipsAlone = isGipsAlone;
		this.moAccess = moAccess;
		// Runs before loadData, which reads TCurrencyType and TCurrencyLgType from the moAccess
		// cache.
		this.moAccess.loadCurrenciesWithValuationPoint();
		this.isRightReadOnly = isRightReadOnly;
		selectionHandler = new MoSelectionHandler();
		descriptionHandler = moAccess.getDescriptionHandler();
		entityLoader = new EntityLoader();
		// Must precede the status handler and createLayout, since both are given moSet and it is
		// null until loadData runs.
		loadData();
		// Built after loadData so it watches the same MoSet instance the editors modify; commit
		// refreshes it before applying anything.
		statusHandler = MoSetStatusHandler.initWithOnlyModifiedMo(moSet, descriptionHandler, new ObjectType[]{PortfolioLotType.INSTANCE,
				CompositeLotType.INSTANCE, BenchmarkLotType.INSTANCE, IndexLotType.INSTANCE, PeriodLotType.INSTANCE, CurrencyLotType.INSTANCE,
				LinkedFundLotType.INSTANCE, YieldCurveLotType.INSTANCE, AssetClassLotType.INSTANCE, IndicatorLotType.INSTANCE});
		// Listeners are added last; building the layout already selects the first combo entry and
		// builds its lot table.
		createLayout();
		addListeners();
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		// The editor factory must exist before the combo is built, because selecting the first
		// combo entry creates the toolbar buttons through it.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		// Must run before createGroupTypeCombo: the combo's action listener fires during
		// construction and uses rightPanel, cardLayout, groupDetailPanel and dynamicPanel.
		createRightPanel();
		final JPanel leftPanel = GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("Lots.LotType"))).newRow()
				.add(createGroupTypeCombo()).newRow().add(new JLabel(ATRResource.getString("Lots.SelectLot"))).newRow().add(lotTablePanel, true)
				.getPanel();
		leftPanel.setBorder(BorderFactory.createTitledBorder(""));
		// put leftPanel and rightPanel into the JSplitPane
		add(GUISplitPanelBuilder.initHorizontal().setLeft(leftPanel).setRight(rightPanel).setDividerLocation(200).getSplitPane());
	}

	@Override
	protected void loadData() {
		// Combines cached typology types with full queries of every lot and lot-compo type,
		// indicator categories and their labels with ID strictly above -1, portfolio compositions
		// and generic typology. It also adds the static/dynamic choices offered when a new group
		// is created.
		moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
				moAccess.getFromCache(new ObjectType[]{TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE, TFrequencyType.INSTANCE,
						TFrequencyLgType.INSTANCE, TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
						TIndicatorType.INSTANCE, TIndicatorLgType.INSTANCE}))
				.addAll(moAccess.runQueries(new MoQuery[]{moAccess.startQuery(TechEntityType.INSTANCE).selectAll(),
						moAccess.startQuery(PortfolioLotType.INSTANCE).selectAll(), moAccess.startQuery(CompositeLotType.INSTANCE).selectAll(),
						moAccess.startQuery(BenchmarkLotType.INSTANCE).selectAll(), moAccess.startQuery(IndexLotType.INSTANCE).selectAll(),
						moAccess.startQuery(PeriodLotType.INSTANCE).selectAll(), moAccess.startQuery(CurrencyLotType.INSTANCE).selectAll(),
						moAccess.startQuery(LinkedFundLotType.INSTANCE).selectAll(), moAccess.startQuery(YieldCurveLotType.INSTANCE).selectAll(),
						moAccess.startQuery(AssetClassLotType.INSTANCE).selectAll(), moAccess.startQuery(IndicatorLotType.INSTANCE).selectAll(),
						moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(), moAccess.startQuery(CompositeLotCompoType.INSTANCE).selectAll(),
						moAccess.startQuery(BenchmarkLotCompoType.INSTANCE).selectAll(), moAccess.startQuery(IndexLotCompoType.INSTANCE).selectAll(),
						moAccess.startQuery(PeriodLotCompoType.INSTANCE).selectAll(), moAccess.startQuery(CurrencyLotCompoType.INSTANCE).selectAll(),
						moAccess.startQuery(LinkedFundLotCompoType.INSTANCE).selectAll(), moAccess.startQuery(YieldCurveLotCompoType.INSTANCE).selectAll(),
						moAccess.startQuery(AssetClassLotCompoType.INSTANCE).selectAll(), moAccess.startQuery(IndicatorLotCompoType.INSTANCE).selectAll(),
						moAccess.startQuery(TIndicatorCategoryType.INSTANCE, Constraints.strictlyGreaterThan(new ValueOperand(
								Integer.valueOf(-1), (Field) TIndicatorCategoryType.ID)))
								.selectAll(),
						moAccess.startQuery(TIndicatorCategoryLgType.INSTANCE, Constraints.strictlyGreaterThan(new ValueOperand(
								Integer.valueOf(-1), (Field) TIndicatorCategoryLgType.ID))).selectAll(),
						moAccess.startQuery(PortfolioCompositionType.INSTANCE).selectAll(), moAccess.startQuery(TTypogenTypeType.INSTANCE).selectAll(),
						moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll()}))
				.addAll(TStaticDynamicTypeType.INSTANCE.getInitialMos()).getMoSet();
	}

	@Override
	public boolean isModified() {
		// Any pending change in the shared MoSet counts as a modification.
		return moSet.containsChanges(new ObjectType[0]);
	}

	@Override
	public boolean commit() {
		// Status problems are checked first; if any exist, they are listed in a dialog and nothing
		// is applied.
		statusHandler.refresh();
		if( statusHandler.hasMessages() ) {
			JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), descriptionHandler, this).get().showDialog();
			return false;
		}
		// Only groups of the currently selected lot type are checked here. For example, a dynamic
		// group whose XML filter is not defined stops the commit with an error naming that group.
		for( final ManagedObject groupMo : moSet.getAll(selectedLotObjectType) ) {
			if( GroupUtils.isDynamicGroup(groupMo) ) {
				final String xmlFilter = (String) groupMo.get((Field) GroupUtils.getXmlFilterField(selectedLotObjectType));
				if( !XmlExpertFilterParser.isDefined(xmlFilter) ) {
					final String groupName = descriptionHandler.getStringifier(groupMo.getObjectType()).toString(groupMo, moSet);
					JOptionPane.showMessageDialog(this, ATRResource.getMessage("dynamicGroup.noFilter", groupName), ATRResource.getString("error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		// Reached only after both checks pass; the result of applyChanges becomes the result of
		// commit.
		return moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
	}

	/**
	 * Method used to set a group selected
	 * @param groupKey the {@link Key} of the group to select
	 */
	void selectGroupMo(Key groupKey) {
		// A null key leaves the current type and selection unchanged.
		if( groupKey == null ) {
			return;
		}
		// Setting the combo fires its action listener; displayLotTable is then called with the
		// key's type regardless of what that listener did.
		groupTypeCombo.setSelectedItem(groupKey.getObjectType());
		displayLotTable(groupKey.getObjectType());
		final ManagedObject groupMo = moSet.findMo(groupKey);
		// If the key is not in moSet, the table for its type is still shown but nothing is
		// selected.
		if( groupMo != null ) {
			selectionHandler.select(groupMo);
			displaySelectedGroup(groupMo);
		}
	}

	/**
	 * add listeners on selection to update gui depending on the type of group selected
	 */
	private void addListeners() {
		// These three types get the listener that can show the dynamic card; the remaining seven
		// only ever show the static or empty card.
		addDynamicAndStaticListener(PortfolioLotType.INSTANCE, BenchmarkLotType.INSTANCE, IndexLotType.INSTANCE);
		addOnlyStaticListener(CompositeLotType.INSTANCE, YieldCurveLotType.INSTANCE, AssetClassLotType.INSTANCE, PeriodLotType.INSTANCE,
				CurrencyLotType.INSTANCE, LinkedFundLotType.INSTANCE, IndicatorLotType.INSTANCE);
	}

	/**
	 * add static listener
	 * @param objectTypes list of object type for which you want to add this specific listener
	 */
	private void addOnlyStaticListener(ObjectType... objectTypes) {
		// One listener instance is shared by all the given types. A null selection means the
		// selection was cleared: type-level state is re-read from the combo and the empty card is
		// shown. A group selection runs the extra data loader before the detail panel is updated.
		final MoSelectionListener onlyStaticListener = (MoSingleSelectionListener) groupMo -> {
			String rightPanelCode = EMPTY_PANEL;
			if( groupMo == null ) {
				groupDetailPanel.setSelectedLotObjectType(getSelectedLotObjectType(groupTypeCombo));
				selectedLotObjectType = getSelectedLotObjectType(groupTypeCombo);
				groupType = GroupUtils.getGroupType(selectedLotObjectType);
			} else {
				rightPanelCode = TStaticDynamicTypeType.MO_STATIC.getCode();
				extraDataLoader.load(groupMo);
				groupDetailPanel.setSelectedLotType(groupMo);
			}
			// Set before checkButtonAccess, which reads it to enable or disable edit and delete.
			selectedLotMo = groupMo;
			checkButtonAccess();
			revalidate();
			cardLayout.show(rightPanel, rightPanelCode);
		};
		for( final ObjectType objectType : objectTypes ) {
			selectionHandler.addListener(objectType, onlyStaticListener);
		}
	}

	/**
	 * add specific listener for dynamic and static groups
	 * @param objectTypes list of object type for which you want to add this specific listener
	 */
	private void addDynamicAndStaticListener(ObjectType... objectTypes) {
		// Like the static-only listener, except that a dynamic group goes to the dynamic panel and
		// card. For a dynamic group it neither runs the extra data loader nor updates
		// groupDetailPanel.
		final MoSelectionListener dynamicAndStaticGrouplistener = (MoSingleSelectionListener) groupMo -> {
			String rightPanelCode = EMPTY_PANEL;
			if( groupMo == null ) {
				groupDetailPanel.setSelectedLotObjectType(getSelectedLotObjectType(groupTypeCombo));
				dynamicPanel.setSelectedLotObjectType(getSelectedLotObjectType(groupTypeCombo));
				selectedLotObjectType = getSelectedLotObjectType(groupTypeCombo);
				groupType = GroupUtils.getGroupType(selectedLotObjectType);
			} else if( GroupUtils.isDynamicGroup(groupMo) ) {
				rightPanelCode = TStaticDynamicTypeType.MO_DYNAMIC.getCode();
				dynamicPanel.setSelectedLotType(groupMo);
			} else {
				rightPanelCode = TStaticDynamicTypeType.MO_STATIC.getCode();
				extraDataLoader.load(groupMo);
				groupDetailPanel.setSelectedLotType(groupMo);
			}
			selectedLotMo = groupMo;
			checkButtonAccess();
			revalidate();
			cardLayout.show(rightPanel, rightPanelCode);
		};
		for( final ObjectType objectType : objectTypes ) {
			selectionHandler.addListener(objectType, dynamicAndStaticGrouplistener);
		}
	}

	/**
	 * create the part displaying information about the selected group
	 */
	private void createRightPanel() {
		// Three cards are keyed by the static code, the dynamic code and EMPTY_PANEL. Both detail
		// panels share moSet and selectionHandler, so their edits land in the same set that commit
		// applies.
		final JPanel staticPanel = new JPanel(new BorderLayout());
		groupDetailPanel = new GroupDetailPanel(moSet, moAccess, selectionHandler);
		groupDetailPanel.setName("groupDetailPanel");
		staticPanel.add(groupDetailPanel);
		dynamicPanel = new DynamicGroupPanel(moSet, moAccess, selectionHandler, isRightReadOnly);
		cardLayout = new CardLayout();
		rightPanel = new JPanel(cardLayout);
		rightPanel.add(TStaticDynamicTypeType.MO_STATIC.getCode(), staticPanel);
		rightPanel.add(TStaticDynamicTypeType.MO_DYNAMIC.getCode(), dynamicPanel);
		final JPanel emptyPanel = new JPanel();
		emptyPanel.setName(EMPTY_PANEL);
		rightPanel.add(EMPTY_PANEL, emptyPanel);
		// Nothing is shown on the right until a group is selected.
		cardLayout.show(rightPanel, EMPTY_PANEL);
		rightPanel.setBorder(BorderFactory.createTitledBorder(""));
	}

	/**
	 * display the jtable containing the group created for this <code> lotType </code>
	 * @param lotType the lot object type whose groups are displayed
	 */
	private void displayLotTable(ObjectType lotType) {
		// The table panel is rebuilt from scratch on each call, including a new toolbar, so
		// editButton and deleteButton always refer to the latest buttons.
		lotTablePanel.removeAll();
		// The previous type's selection is cleared only when the type actually changes; showing
		// the same type again keeps it.
		if( lastLotType != null && !lastLotType.equals(lotType) ) {
			selectionHandler.clearSelection(lastLotType);
		}
		lastLotType = lotType;
		final JMoTableBuilder lotTableBuilder = JMoTableBuilder.init(lotType, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
				isRightReadOnly);
		final JMoTable lotTable;
		// Types that accept dynamic groups get an extra first column showing the lot type field,
		// fixed at 60 pixels and sorted by default; other types show only the name.
		if( GroupUtils.acceptDynamicGroups(lotType) ) {
			lotTable = lotTableBuilder.addColumn(ATRResource.getString("type"), (Field) GroupUtils.getLotTypeField(lotType))
					.addColumn(ATRResource.getString("name"), descriptionHandler.getStringifier(lotType)).setDefaultSorted().getTable();
			TableUtils.fixSizeColumn(lotTable, 0, 60);
		} else {
			lotTable = lotTableBuilder.addColumn(ATRResource.getString("name"), descriptionHandler.getStringifier(lotType)).getTable();
		}
		lotTable.setName("lotTable");
		final JToolBar toolBar = new JToolBar();
		toolBar.add(createNewButton());
		toolBar.add(createDeleteButton());
		toolBar.add(createEditButton());
		lotTablePanel.add(toolBar, BorderLayout.NORTH);
		lotTablePanel.add(new JScrollPane(lotTable), BorderLayout.CENTER);
		// The dynamic panel is only told about types that can hold dynamic groups.
		if( GroupUtils.acceptDynamicGroups(lotType) ) {
			dynamicPanel.setSelectedLotObjectType(lotType);
		}
		groupDetailPanel.setSelectedLotObjectType(lotType);
		selectedLotObjectType = lotType;
		// No group is selected in a freshly built table. The new edit and delete buttons start
		// disabled, which matches that state.
		selectedLotMo = null;
		groupType = GroupUtils.getGroupType(selectedLotObjectType);
		revalidate();
	}

	/**
	 * create combo allowing to select the type of group to manage
	 */
	private JComboBox createGroupTypeCombo() {
		groupTypeCombo = new JComboBox();
		groupTypeCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if( value == null ) {
					setText("");
				}
				// Each entry is shown by its description handler name rather than its toString.
				setText(descriptionHandler.getName((ObjectType) value));
				return this;
			}
		});
		addItemsToGroupTypeCombo();
		groupTypeCombo.addActionListener(e -> {
			// The empty card is shown before validation, so a type switch never leaves a group of
			// the old type displayed.
			cardLayout.show(rightPanel, EMPTY_PANEL);
			// Pending changes must be validated before the type changes, because the entity load
			// below can reset parts of the shared MoSet.
			if( DialogUtils.validateChanges(this, moSet, RefreshFunctor.NULL) ) {
				loadEntityForLot(e);
				displayLotTable(getSelectedLotObjectType(groupTypeCombo));
				revalidate();
			} else {
				// On refusal the combo goes back to the previous type, so the table and combo stay
				// consistent.
				groupTypeCombo.setSelectedItem(lastLotType);
				cardLayout.show(rightPanel, TStaticDynamicTypeType.MO_DYNAMIC.getCode());
			}
		});
		// Items are sorted by name, so index 0 is the alphabetically first type. JComboBox fires
		// the action listener even when this item is already selected, so the first lot table is
		// built here.
		groupTypeCombo.setSelectedIndex(0);
		groupTypeCombo.setName("groupTypeCombo");
		return groupTypeCombo;
	}

	/**
	 * add group types to combo box
	 */
	private void addItemsToGroupTypeCombo() {
		// The first seven types are always offered; the three appended below are offered only when
		// isGipsAlone is false.
		final List<ObjectType> objectTypes = new ArrayList<>();
		objectTypes.add(BenchmarkLotType.INSTANCE);
		objectTypes.add(PortfolioLotType.INSTANCE);
		objectTypes.add(CompositeLotType.INSTANCE);
		objectTypes.add(IndexLotType.INSTANCE);
		objectTypes.add(PeriodLotType.INSTANCE);
		objectTypes.add(CurrencyLotType.INSTANCE);
		objectTypes.add(LinkedFundLotType.INSTANCE);
		if( !isGipsAlone ) {
			objectTypes.add(AssetClassLotType.INSTANCE);
			objectTypes.add(YieldCurveLotType.INSTANCE);
			objectTypes.add(IndicatorLotType.INSTANCE);
		}
		// Sorting ignores case. For example, names "Period" and "benchmark" order as "benchmark",
		// "Period".
		objectTypes.sort((o1, o2) -> {
			final String name1 = descriptionHandler.getName(o1);
			final String name2 = descriptionHandler.getName(o2);
			return name1.compareToIgnoreCase(name2);
		});
		objectTypes.forEach(groupTypeCombo::addItem);
	}

	/**
	 * Load required data for the type of group selected by the <code>e</code> action
	 * @param e the action
	 */
	private void loadEntityForLot(ActionEvent e) {
		final ObjectType selectedLotType = (ObjectType) ((JComboBox) e.getSource()).getSelectedItem();
		// Types with no mapped entity type load nothing, and extraDataLoader keeps whatever value
		// it had.
		final Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(selectedLotType);
		if( entityTypeId == null ) {
			return;
		}
		// The visitor only queries entity types it has not loaded before in this panel's lifetime;
		// hasLoaded is true only if a query ran.
		TEntityTypeType.visit(entityTypeId, entityLoader);
		if( entityLoader.hasLoaded ) {
			final MoSet loadedMoSet = entityLoader.getMoSet();
			// Replaces the content of just the types contained in the loaded set, leaving the rest
			// of moSet as it was.
			moSet.reset(loadedMoSet.getContainedTypes(), MoSetUtils.getAllMos(loadedMoSet, new ObjectType[0]));
		}
	}

	/**
	 * get the lot object type for a group type selected
	 * @param groupTypeCombo the combo with the group name
	 */
	private ObjectType getSelectedLotObjectType(JComboBox groupTypeCombo) {
		return (ObjectType) groupTypeCombo.getSelectedItem();
	}

	/**
	 * display the group selected and its static and dynamic description if necessary
	 * @param groupMo the group to display
	 */
	private void displaySelectedGroup(ManagedObject groupMo) {
		// The dynamic panel is only updated for dynamic groups, while the static detail panel
		// always receives the group.
		if( GroupUtils.isDynamicGroup(groupMo) ) {
			dynamicPanel.setSelectedLotType(groupMo);
		}
		groupDetailPanel.setSelectedLotType(groupMo);
		selectedLotMo = groupMo;
		// Runs after selectedLotMo is updated, so button state reflects the newly selected group.
		checkButtonAccess();
		revalidate();
	}

	/**
	 * create the delete button and add the correct delete action which delete the group and the components of the group
	 * @return the delete button
	 */
	private JButton createDeleteButton() {
		// Deletes only in the shared MoSet; the database changes on commit.
		final CustomAbstractAction deleteAction = new CustomAbstractAction() {
			@Override
			public void actionPerformed() {
				final int ret = JOptionPane.showConfirmDialog(GroupMoPanel.this, ATRResource.getString("Lots.dialog.msg.deleteConfirmation"),
						ATRResource.getString("Lots.dialog.title.DeleteLot"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if( ret == JOptionPane.YES_OPTION ) {
					try {
						// Compo rows belonging to the group are deleted before the group itself.
						// Any exception is shown in a dialog, and deletes already made stay in
						// moSet.
						final List<ManagedObject> detailsCompoMos = getDetailsCompo();
						for( final ManagedObject detailCompoMo : detailsCompoMos ) {
							moSet.delete(detailCompoMo.getKey());
						}
						moSet.delete(selectedLotMo.getKey());
					} catch( Exception ex ) {
						ExceptionDialog.showException(ex);
					}
				}
			}

			@Override
			public void setEnabled(boolean newValue) {
				super.setEnabled(!isRightReadOnly);
			}
		};
		deleteAction.setEnabled(false);
		deleteButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(deleteAction).withIcon(IconsResource.getImageIcon("button-delete")));
		deleteButton.setName("Delete");
		deleteButton.setToolTipText(ATRResource.getString("group.management.delete"));
		deleteButton.setEnabled(false);
		return deleteButton;
	}


	/**
	 * create the edit button with the correct edit Action for the selected group
	 * @return the edit button
	 */
	private JButton createEditButton() {
		final CustomAbstractAction editAction = new CustomAbstractAction() {
			@Override
			public void actionPerformed() {
				// the selected mo needs to be updated
				selectedLotMo = selectionHandler.getLastSelectedMo(selectedLotObjectType);
				if( selectedLotMo == null ) {
					return;
				}
				// Asset class and indicator lots have dedicated editors in a 600 by 400 dialog;
				// all other types use GroupCreationPanel, which is told whether the group is
				// dynamic.
				if( selectedLotObjectType.equals(AssetClassLotType.INSTANCE) ) {
					final LotAssetClassPanel panel = new LotAssetClassPanel(moAccess, selectionHandler, moSet, selectedLotMo);
					final JDialog dialog = GUIUtils.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
							ATRResource.getString("Lots.dialog.title.LotEdition"), panel);
					dialog.setSize(600, 400);
					// With false, closing the dialog from its window frame cancels all pending
					// changes in moSet but keeps the table selection.
					dialog.addWindowListener(new CancelWindowListener(false));
					dialog.setVisible(true);
				} else if( selectedLotObjectType.equals(IndicatorLotType.INSTANCE) ) {
					final IndicatorLotPanel panel = new IndicatorLotPanel(moAccess, selectionHandler, moSet, selectedLotMo);
					final JDialog dialog = GUIUtils.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
							ATRResource.getString("Lots.dialog.title.LotEdition"), panel);
					dialog.setSize(600, 400);
					dialog.addWindowListener(new CancelWindowListener(false));
					dialog.setVisible(true);
				} else {
					final GroupCreationPanel groupCreationPanel = new GroupCreationPanel(moAccess, selectionHandler, moSet, groupType, selectedLotMo,
							GroupUtils.isDynamicGroup(selectedLotMo));
					final JDialog dialog = GUIUtils.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
							ATRResource.getString("Lots.dialog.title.LotEdition"),
							groupCreationPanel);
					dialog.addWindowListener(new CancelWindowListener(false));
					dialog.setVisible(true);
				}
			}

			@Override
			public void setEnabled(boolean newValue) {
				super.setEnabled(!isRightReadOnly);
			}
		};
		editAction.setEnabled(false);
		editButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(editAction).withIcon(IconsResource.getImageIcon("button-edit")));
		editButton.setName("Modify");
		editButton.setToolTipText(ATRResource.getString("group.management.modify"));
		editButton.setEnabled(false);
		return editButton;
	}

	/**
	 * create the create button
	 * @return the create button
	 */
	private JButton createNewButton() {
		final CustomAbstractAction newAction = new CustomAbstractAction() {
			@Override
			public void actionPerformed() {
				// The null group passed to each editor panel means a new group is created rather
				// than an existing one edited.
				if( selectedLotObjectType.equals(AssetClassLotType.INSTANCE) ) {
					final LotAssetClassPanel panel = new LotAssetClassPanel(moAccess, selectionHandler, moSet, null);
					final JDialog dialog = GUIUtils.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
							ATRResource.getString("Lots.dialog.title.LotCreation"), panel);
					dialog.setSize(600, 400);
					dialog.addWindowListener(new CancelWindowListener(true));
					dialog.setVisible(true);
				} else if( selectedLotObjectType.equals(IndicatorLotType.INSTANCE) ) {
					final IndicatorLotPanel panel = new IndicatorLotPanel(moAccess, selectionHandler, moSet, null);
					final JDialog dialog = GUIUtils.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
							ATRResource.getString("Lots.dialog.title.LotCreation"), panel);

					dialog.setSize(600, 400);
					dialog.addWindowListener(new CancelWindowListener(true));
					dialog.setVisible(true);
				} else {
					boolean dynamicGroup = false;
					// Types that can hold dynamic groups first ask whether the new group is static
					// or dynamic, with static preselected.
					if( GroupUtils.acceptDynamicGroups(selectedLotObjectType) ) {
						final JMoComboBox dynamicOrStaticComboBox = editorFactory.getSelectionComboBox((Field) TStaticDynamicTypeType.EXT_CODE,
								MoFilter.ALL, false, SelectionChange.NULL);
						dynamicOrStaticComboBox.setName("dynamicOrStaticComboBox");
						dynamicOrStaticComboBox.setSelectedItem(TStaticDynamicTypeType.MO_STATIC);
						final JOptionPane creationTypeOptionPane = new JOptionPane(dynamicOrStaticComboBox, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
						final JDialog creationTypeDialog = creationTypeOptionPane.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
								ATRResource.getString("Lots.dialog.title.LotCreation"));
						creationTypeDialog.pack();
						creationTypeDialog.setVisible(true);
						// JOptionPane reports the OK button as Integer 0. Cancel or closing the
						// dialog gives another value, and the creation is abandoned.
						if( !Integer.valueOf(0).equals(creationTypeOptionPane.getValue()) ) {
							// cancel asked
							return;
						}
						if( TStaticDynamicTypeType.MO_DYNAMIC.equals(dynamicOrStaticComboBox.getSelectedItem()) ) {
							dynamicGroup = true;
						}
					}
					// dynamicGroup stays false for types that cannot hold dynamic groups and when
					// static was chosen.
					final GroupCreationPanel groupCreationPanel = new GroupCreationPanel(moAccess, selectionHandler, moSet, groupType, null, dynamicGroup);
					final JDialog dialog = GUIUtils.createDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame(),
							ATRResource.getString("Lots.dialog.title.LotCreation"), groupCreationPanel);
					// With true, closing the dialog from its window frame also clears the current
					// type's selection after cancelling changes.
					dialog.addWindowListener(new CancelWindowListener(true));
					dialog.setVisible(true);
				}
			}

			@Override
			public void setEnabled(boolean newValue) {
				super.setEnabled(!isRightReadOnly);
			}
		};
		// Because of the setEnabled override, this leaves the create action enabled unless the
		// panel is read-only; the button is not disabled afterwards.
		newAction.setEnabled(false);
		final JButton createButton = editorFactory.getJButton(JButtonBuilder.init().withAbstractAction(newAction).withIcon(IconsResource.getImageIcon("button-new")));
		createButton.setName("Create");
		createButton.setToolTipText(ATRResource.getString("group.management.create"));
		return createButton;
	}

	/**
	 * get all components for the group selected
	 * @return list of mos
	 */
	private List<ManagedObject> getDetailsCompo() {
		// Filters the compo rows of the group type whose lot field holds the selected group's ID.
		// For example, a group with ID 42 returns every compo row whose lot field is 42.
		final ObjectType detailCompoObjectType = groupType.getLotCompoObjectType();
		return moSet.getAll(detailCompoObjectType, mo -> ((Integer) mo.get((Field) groupType.getLotField())).equals(selectedLotMo.get(selectedLotObjectType
				.getIdField())));
	}

	/**
	 * Edit and delete are enabled only when a group is selected, the panel is not read-only, and
	 * the group's tech entity is the shared one, or equals the user's, or the user belongs to the
	 * secured entity. For example, a group owned by entity 5 and viewed by a user of entity 7,
	 * neither shared nor secured, leaves both disabled.
	 */
	private void checkButtonAccess() {
		if( selectedLotMo != null ) {
			final Integer techEntity = (Integer) selectedLotMo.get((Field) GroupUtils.getSpecificTechEntityField(selectedLotObjectType));
			final Integer userTechEntityId = moAccess.getTechEntityId();
			final boolean isEnabled = TechEntityType.BRABETOR_SHARED_ENTITY_ID.equals(techEntity) || Utils.equals(techEntity, userTechEntityId)
					|| TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(userTechEntityId);
			deleteButton.setEnabled(!isRightReadOnly && isEnabled);
			editButton.setEnabled(!isRightReadOnly && isEnabled);
		} else {
			deleteButton.setEnabled(false);
			editButton.setEnabled(false);
		}
	}

	/**
	 * Visitor that accumulates, into one builder, the query results needed to display each lot
	 * type. Each entity type is tracked in loadedTypes so it is queried at most once per panel.
	 */
	private class EntityLoader extends TEntityTypeVisitorAdapter {
		private final HashSet<ObjectType> loadedTypes = new HashSet<>();
		/**
		 * Replaced with a fresh builder by getMoSet, so each type switch only hands over what that
		 * visit loaded.
		 */
		private MoSetBuilder moSetBuilder = MoSetBuilder.init();
		private boolean hasLoaded;

		public void visitPortfolioLot() {
			loadPortfoliosIfNecessary();
		}

		public void visitBenchmarkLot() {
			// Benchmarks are loaded with only their name, limited by BenchmarkConstraints.
			moSetBuilder.addAll(loadIfNecessary(BenchmarkType.INSTANCE,
					moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get()).select((Field) BenchmarkType.BENCH_NAME)));
		}

		public void visitYieldCurveLot() {
			// Only yield curves that are calculated or that compute zero coupon are loaded, with
			// their name.
			moSetBuilder.addAll(loadIfNecessary(
					YieldCurveType.INSTANCE,
					moAccess.startQuery(
							YieldCurveType.INSTANCE,
							Constraints.or(
									Constraints.equal((Field) YieldCurveType.MANAGEMENT_MODE, YieldCurveType.MANAGEMENT_CALCULATED_CURVE),
									Constraints.equal((Field) YieldCurveType.COMPUTE_ZERO_COUPON, Boolean.TRUE)))
							.select((Field) YieldCurveType.NAME)));
		}

		public void visitCompositeLot() {
			// Firms are queried together with composites under the composite type key, so they
			// load only the first time composites do.
			moSetBuilder.addAll(loadIfNecessary(GipsCompositeType.INSTANCE, moAccess.startQuery(GipsCompositeType.INSTANCE)
					.select((Field) GipsCompositeType.FIRM_ID), moAccess.startQuery(GipsFirmType.INSTANCE).select((Field) GipsFirmType.NAME)));
			loadPortfoliosIfNecessary();
		}

		public void visitIndexLot() {
			moSetBuilder.addAll(loadIfNecessary(CompositeIndexType.INSTANCE, moAccess.startQuery(CompositeIndexType.INSTANCE).select(
					(Field) CompositeIndexType.INDEX_NAME)));
		}

		public void visitAssetClassLot() {
			// The loaders run before extraDataLoader is assigned, because each loadIfNecessary
			// call resets it to NULL.
			loadPortfoliosIfNecessary();
			moSetBuilder.addAll(getAttrLinkPtfBenchmarks());
			// On each static asset class group selection, this queries the user-defined groups
			// linked through compo rows to that group's ID, plus their labels in the user's
			// language.
			extraDataLoader = groupMo -> {
				final List<ManagedObject> mos = moAccess.runQueries(new MoQuery[]{
						moAccess.startQuery(
								UdGroupType.INSTANCE,
								Constraints.and(Constraints.equal((Field) UdGroupType.ID, (Field) AssetClassLotCompoType.UD_GROUP_ID), Constraints.equal(
										(Field) AssetClassLotCompoType.ASSET_CLASS_LOT_ID, (Integer) groupMo.get((Field) AssetClassLotType.ID)))).selectAll(),
						moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(new Constraint[]{Constraints.equal((Field) UdGroupLgType.UD_GROUP_ID, (Field) UdGroupType.ID),
								Constraints.equal((Field) UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()), Constraints.equal(
										(Field) UdGroupType.ID, (Field) AssetClassLotCompoType.UD_GROUP_ID), Constraints.equal(
										(Field) AssetClassLotCompoType.ASSET_CLASS_LOT_ID, (Integer) groupMo.get((Field) AssetClassLotType.ID))})).selectAll()});
				// merge the queried groups with those already in the MoSet before resetting it
				mos.addAll(moSet.getAll(UdGroupType.INSTANCE));
				mos.addAll(moSet.getAll(UdGroupLgType.INSTANCE));
				// Resetting these two types with the merged list replaces their contents so that
				// the table shows both old and new groups.
				moSet.reset(new ObjectType[]{UdGroupType.INSTANCE, UdGroupLgType.INSTANCE}, mos);
			};
		}

		public void visitLinkedFundLot() {
			loadPortfoliosIfNecessary();
		}

		/**
		 * Hands over what was built and resets the builder and the flag, so the next visit starts
		 * empty.
		 */
		private MoSet getMoSet() {
			final MoSet localMoSet = moSetBuilder.getMoSet();
			moSetBuilder = MoSetBuilder.init();
			hasLoaded = false;
			return localMoSet;
		}

		private void loadPortfoliosIfNecessary() {
			// Only portfolios matching the alive-portfolio constraint are loaded, with their name
			// and code.
			moSetBuilder.addAll(loadIfNecessary(PortfolioType.INSTANCE,
					moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAllAlivePortfolioConstraint()).select((Field) PortfolioType.NAME)
							.select((Field) PortfolioType.CODE)));
		}

		private List<ManagedObject> getAttrLinkPtfBenchmarks() {
			return loadIfNecessary(ATTRLinkAttrPtfBenchType.INSTANCE, moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE).selectAll());
		}

		private List<ManagedObject> loadIfNecessary(ObjectType objectType, MoQuery... queries) {
			// Runs on every call, even for types already loaded, so a visit leaves no extra loader
			// unless it assigns one afterwards.
			extraDataLoader = ExtraDataLoader.NULL;
			// Set.add returns false for a type already loaded; the queries are then skipped, an
			// empty list is returned and hasLoaded is left unchanged.
			if( loadedTypes.add(objectType) ) {
				hasLoaded = true;
				return moAccess.runQueries(queries);
			}
			return Collections.emptyList();
		}
	}

	/**
	 * Attached to the edit and create dialogs. windowClosing fires only when the user closes a
	 * window through its frame, not when code disposes it.
	 */
	private class CancelWindowListener implements WindowListener {
		private final boolean isCreationMode;

		private CancelWindowListener(boolean isCreationMode) {
			this.isCreationMode = isCreationMode;
		}

		@Override
		public void windowOpened(WindowEvent e) {
		}

		@Override
		public void windowClosing(WindowEvent e) {
			// Discards every pending change in the shared MoSet, not only those made in the
			// closing dialog.
			moSet.cancelAllChanges();
			if( isCreationMode ) {
				// After a cancelled creation, the current type's table is left with nothing
				// selected.
				selectionHandler.clearSelection(selectedLotObjectType);
			}
		}

		@Override
		public void windowClosed(WindowEvent e) {
		}

		@Override
		public void windowIconified(WindowEvent e) {
		}

		@Override
		public void windowDeiconified(WindowEvent e) {
		}

		@Override
		public void windowActivated(WindowEvent e) {
		}

		@Override
		public void windowDeactivated(WindowEvent e) {
		}
	}
}
