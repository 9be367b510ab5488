/*
 * Loads portfolios, portfolio configurations and instrument-classification segments into one
 * MoSet, lets the user pick a portfolio and segment, and shows that segment's groups with their
 * parameters in a tree table, or a warning card when it has none. Behaviour that differs by tab
 * comes from a graphic tool chosen by tab type, and from the plugins that tool creates. reload()
 * runs loadData, createLayout and handleSegmentationChanges in that order. Each later selection
 * saves or discards pending edits, reloads the segment-dependent object types and re-roots the
 * hierarchy. The inner functor gives the tool and plugins access to the panel's children helper,
 * hierarchy and tree.
 */
package com.brabetor.client.eqafia.params.segmentationparams;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.eqafia.params.ClassifParamPanelLoader;
import com.brabetor.client.eqafia.params.SegmentationSelectionPanelBuilder;
import com.brabetor.client.impact.impact.MoSetImpactVisitor;
import com.brabetor.client.impact.impact.ResultImpactDialog;
import com.brabetor.client.utils.classification.UdGroupChildrenHelper;
import com.brabetor.client.utils.classification.UdGroupChildrenHelperFactory;
import com.brabetor.client.utils.classification.UdGroupSorter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.param.AttrUdgroupParamType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Panel for the bucket configuration.
 */
@SuppressWarnings("serial")
public class SegmentationParamsTabPanel extends AbstractJMoPanel implements ClassifParamPanelLoader {
	
	/**
	 * The object types which objects are loaded from the database server depending on the 
	 * segmentation selected.
	 */
	private static final ObjectType[] SEGM_OBJECT_TYPES = new ObjectType[] {
		UdGroupType.INSTANCE,
		UdGroupLgType.INSTANCE,
		UdHierarchyType.INSTANCE,
		AttrUdgroupParamType.INSTANCE
	};
	
	
	
	/**
	 * The context of this tab.
	 */
	protected final SegmentationParamContext context;
	
	/**
	 * The plugins used by this tab, created by the specific graphic tool.
	 */
	protected List<SegmentationParamPlugin> plugins = new ArrayList<>();

	
	/**
	 * The used moAccess instance.
	 */
	private final MoAccess moAccess;
	

	/**
	 * Holds every loaded object and all pending edits; it is null before the first reload and
	 * after reset, and isModified treats null as unmodified.
	 */
	private MoSet moSet;
	
	
	/**
	 * Built in createLayout, so initialiseSelection must only be called after reload.
	 */
	private SegmentationSelectionPanelBuilder.SegmentationSelectionPanel segmentationSelectionPanel;
	
	/**
	 * The tree card is added first and the warning card second, so showTree uses first() and
	 * showWarning uses last(); the add order must stay in step with them.
	 */
	private final CardLayout card = new CardLayout();
	
	private JPanel treeOrEmptyContainer;
	
	private JTreeTableScrollPane jMoTreeTable;
		
	/**
	 * Assigned in createSegmentationTree and null until then; the selection functor and the
	 * toolbar builder depend on it.
	 */
	private DefaultHierarchyManager hierarchyManager;
	
	
	/**
	 * A helper for retrieving the segment children.
	 */
	private UdGroupChildrenHelper childrenHelper;
	
	
	/**
	 * Button for activating new parameters.
	 */
	private JButton newParametersButton;
	
	
	/**
	 * Button for erasing current parameters.
	 */
	private JButton eraseParametersButton;
	

	/**
	 * Cleared and filled by updateGui; createLayout adds it to the warning card, and
	 * createTableToolBar then adds it to the toolbar.
	 */
	private final AlertLabel informUserLabel = new AlertLabel();
	
	/**
	 * Chosen once in the constructor from the tab type; it supplies tab-specific objects, queries,
	 * toolbar items, filters and the fix-up run before commit.
	 */
	private final SpecificSegmentationParamGraphicTool specificSegmentationParamGraphicTool;

	/**
	 * Constructor.
	 * 
	 * @param moAccess The moAccess instance to use.
	 * @param isRightReadOnly If {@code true} then this panel won't allow user to modify bucket configuration.
	 * @param segmentationParamTabType The kind of tab, selecting the specific graphic tool.
	 */
	public SegmentationParamsTabPanel(MoAccess moAccess, boolean isRightReadOnly, SpecificGraphicToolFactory.SegmentationParamTabType segmentationParamTabType) {
		this.moAccess = moAccess;
		this.informUserLabel.setName("informUserLabel");
		// The context receives a functor bound to this panel, so the tool and the renderers can
		// reach the children helper and the tree refresh.
		context = new SegmentationParamContext(
				isRightReadOnly, 
				new MoSelectionHandler(), 
				moAccess.getDescriptionHandler(), new SegmentationParamTabFunctor(this));
		
		// The tool needs the finished context, so this must follow the context creation.
		specificSegmentationParamGraphicTool = SpecificGraphicToolFactory.init(segmentationParamTabType).create(context);
		
		// Replaces the initially empty plugin list with the tool's plugins; every later plugin
		// loop iterates over this list.
		this.plugins = specificSegmentationParamGraphicTool.createPlugins(); 
	}
	
	
	/**
	 * Builds a fresh MoSet from cached typology objects, the tool's initial objects and one batch
	 * of queries: portfolios, their attribution links (joined on portfolio id with the same
	 * portfolio filter), non-external instrument-classification segments, those segments' language
	 * rows for the locale's language, and the tool's extra query. Group, hierarchy and parameter
	 * objects are not loaded here; resetSegmentationObjectTypes loads them for each selection.
	 */
	protected void loadData() {
		moSet = MoSetBuilder.init(moAccess.getLocale())
				.addAll(moAccess.getFromCache(
					TSegmentTypeType.INSTANCE,
					TPortfConfigType.INSTANCE,
					TPortfConfigLgType.INSTANCE
				))
				.addAll(specificSegmentationParamGraphicTool.getAdditionnalInitialMos())
				.addAll(moAccess.runQueries(
					moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint(true))
					.select(PortfolioType.NAME)
					.select(PortfolioType.CODE),
					
					moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, 
							Constraints.and(
									Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
									PortfolioConstraints.getWithoutGipsConstraint(true))
							)
							.select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID)
							.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
							.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
							.select(ATTRLinkAttrPtfBenchType.SEGMENT_ID),
					
					moAccess.startQuery(UdSegmentType.INSTANCE,
							Constraints.and(
								UdSegmentType.getIsNotExternalConstraint(),
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)
							))
							.select(UdSegmentType.ID)
							.select(UdSegmentType.EXT_NAME),
					
					moAccess.startQuery(UdSegmentLgType.INSTANCE, 
							Constraints.and(
								Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, UdSegmentType.ID),
								Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),
								UdSegmentType.getIsNotExternalConstraint(),
								Constraints.equal(UdSegmentType.SEGMENT_TYPE_ID, TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID)
								))
							.selectAll(),
					
					specificSegmentationParamGraphicTool.createAdditionnalQuery(moAccess)
					)
				)
				.getMoSet();
	}
	

	@Override
	public boolean isModified() {
		// A null moSet, as after reset, counts as unmodified.
		return (moSet != null && moSet.containsChanges());
	}

	@Override
	public void reload() {
		// Old components are removed first so the rebuilt layout does not stack on the previous
		// one.
		removeAll();
		// Data must be loaded before createLayout, because the tree, toolbar and selection panel
		// are all built over moSet.
		loadData();
		createLayout();
		// Sets the initial card and toolbar state and notifies plugins of the current
		// segmentation.
		handleSegmentationChanges();
	}

	@Override
	public void reset() {
		// Leaves the panel empty with no selections and no data; reload must run before the layout
		// or moSet is used again.
		removeAll();
		// reset all selections
		MoSelectionHandler selectionHandler = context.getSelectionHandler();
		selectionHandler.clearSelection(PortfolioType.INSTANCE);
		selectionHandler.clearSelection(TPortfConfigType.INSTANCE);
		selectionHandler.clearSelection(UdSegmentType.INSTANCE);
		selectionHandler.clearSelection(UdGroupType.INSTANCE);
		moSet = null;
	}

	@Override
	public boolean commit() {
				
		
		// The tool's fix-up runs first, so its changes are part of the same commit.
		specificSegmentationParamGraphicTool.fixHideReturnsOnParentBucketForHideReturns(moSet);
		
		// empty parameters are deleted before saving
		List<ManagedObject> all = moSet.getAll(AttrUdgroupParamType.INSTANCE);
		// Iterates a list taken before any deletion, so deleting inside the loop does not change
		// what is visited.
		for(ManagedObject paramMo : all) {
			if(AttrUdgroupParamType.isEmpty(paramMo)) {
				moSet.delete(paramMo.getKey());
			}
		}
		
		// Shows the impact of moSet's changes and applies them through the functor; the dialog's
		// result is returned, and checkModifications treats false as a cancelled or failed save.
		return ResultImpactDialog.init(
				moAccess, 
				this,
				ResultImpactDialog.applyChangesFunctor(moAccess, moSet),
				ResultImpactDialog.Mode.SCREEN_DATA_CHANGES)
			.withImpactRetriever(new MoSetImpactVisitor(moSet))
			.showDialog(false); 
	}
	
	/**
	 * Initialise the panel selection with the specified portfolio and portfolio configuration.
	 * 
	 * @param portfolioId The portfolio id.
	 * @param configId The portfolio configuration id.
	 */
	public void initialiseSelection(Integer portfolioId, Integer configId) {
		// portfolio selection
		ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
		// Each object is registered in the shared selection handler and also shown in the
		// selection panel, so both stay consistent.
		context.getSelectionHandler().select(portfolioMo);
		segmentationSelectionPanel.setPortfolioMo(portfolioMo);
		// configuration selection
		ManagedObject configMo = moSet.findMo(KeyBuilder.createSingle(TPortfConfigType.INSTANCE, configId));
		context.getSelectionHandler().select(configMo);
		segmentationSelectionPanel.setConfigurationMo(configMo);
	}
	
	
	/**
	 * Creates the panel layout.
	 */
	protected void createLayout() {
		
		// The tool creates its filter text field first; it is resized at the end of this method,
		// once the panel holding it is built.
		specificSegmentationParamGraphicTool.createLeafBucketFilterTextFieldForHideReturns(moSet);
		
		// The tree must exist before the toolbar, which reuses the tree's default toolbar and
		// needs the hierarchy manager that tree creation assigns.
		JTreeTableScrollPane segmentationTree = createSegmentationTree();
		
		JToolBar tableToolBar = createTableToolBar(segmentationTree);
		
		// The container holds the tree card and the warning card, switched by updateGui.
		treeOrEmptyContainer = new JPanel(card);
		treeOrEmptyContainer.add(segmentationTree, "segmentationTree");
		
		JPanel informUserContainer = new JPanel();
		informUserContainer.add(informUserLabel);
		treeOrEmptyContainer.add(informUserContainer, "informUserContainer");
		
		// Rows are the selection panel, then any default panel the tool adds, then the toolbar,
		// then the card container, whose true flag lets it take the remaining space.
		segmentationSelectionPanel = createSegmentationSelectionPanel();
		GUIGridPanelBuilder mainPanelBuilder = GUIGridPanelBuilder.init()
				.add(segmentationSelectionPanel)
				.newRow();
		
		
		specificSegmentationParamGraphicTool.createDefaultPanelForBucketCalculationMode(plugins, mainPanelBuilder);
		
		JPanel mainPanel = mainPanelBuilder
				.add(tableToolBar)
				.newRow()
				.add(treeOrEmptyContainer, true)
				.getPanel();
		
		specificSegmentationParamGraphicTool.resizeLeafBucketFilterTextFieldForHideReturns();
		
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}
	
	
	
	/**
	 * Both buttons start enabled only without read-only rights; updateToolbar later narrows this
	 * to the current segment and parameter state. Each button action changes moSet through the
	 * tool and then calls updateGui, so the card and buttons follow the new state.
	 */
	private JToolBar createTableToolBar(JTreeTableScrollPane segmentationTree) {
		
		this.newParametersButton = new JButton(ATRResource.getString("bucket.configuration.newConfiguration"));
		newParametersButton.setName("new-configuration");
		newParametersButton.setEnabled(!context.isRightReadOnly());
		newParametersButton.addActionListener(e -> { 
			specificSegmentationParamGraphicTool.activateAtLeastOneParam(moSet);
			updateGui();
		});
		
		this.eraseParametersButton = new JButton(ATRResource.getString("bucket.configuration.eraseConfiguration"));
		eraseParametersButton.setName("erase-configuration");
		eraseParametersButton.setEnabled(!context.isRightReadOnly());
		eraseParametersButton.addActionListener(e -> {
			specificSegmentationParamGraphicTool.eraseGroupParams(moSet);
			updateGui();
		});
		
		// The tree's own default toolbar is extended rather than replaced, so its built-in actions
		// stay first.
		JToolBar tableToolBar = segmentationTree.getDefaultTreeToolBar();
		tableToolBar.addSeparator();
		specificSegmentationParamGraphicTool.addSearchActionToToolbarForBucketCalculationMode(
				segmentationTree.getLeftTable().getTree(), hierarchyManager, this, tableToolBar, moSet);
		tableToolBar.add(eraseParametersButton);
		tableToolBar.add(newParametersButton);
		tableToolBar.addSeparator();
		specificSegmentationParamGraphicTool.addLeafBucketFilterToToolbarForHideReturns(tableToolBar);
		tableToolBar.add(this.informUserLabel);
		
		return tableToolBar;
	}


	private JTreeTableScrollPane createSegmentationTree() {
		
		// Groups are linked parent to child through hierarchy rows (ANCESTOR_ID to GROUP_ID) and
		// filtered by the tool's leaf filter. The root is the context's null root object until a
		// selection re-initialises it with the real root group.
		hierarchyManager =  HierarchyManagerBuilder.init( moSet )
			.declare( UdGroupType.ID, UdGroupType.ID, UdHierarchyType.ANCESTOR_ID, UdHierarchyType.GROUP_ID, MoFilter.ALL, specificSegmentationParamGraphicTool.createLeafBucketFilterForHideReturns(moSet))		
			.registerSorter( UdGroupType.INSTANCE, new UdGroupSorter( moSet ) )
			.getReadWrite(context.getRootGroupNullObject(moSet));
		
		// The left part shows the group column, and each plugin appends its own parameter columns
		// before the fixed-left tree table is built.
		JMoTreeTableBuilder builder = JMoTreeTableBuilder.init( moSet, hierarchyManager, UdGroupType.INSTANCE, false, context.getDescriptionHandler(), context.getSelectionHandler())
				.addColumn( AttrUdgroupParamType.USER_DEFINED_GROUP_ID )
				.useObjectTypeRenderer(UdGroupType.INSTANCE, new SegmentationParamRenderer(context, moSet));
		
		addGroupParamColumn(builder);
		this.jMoTreeTable = builder.useObjectTypeRenderer(UdGroupType.INSTANCE, new SegmentationParamRenderer(context, moSet) )
				.getTreeTableWithFixedLeft();
		// Components are given names so they can be found by name.
		jMoTreeTable.setName("treeTable");
		jMoTreeTable.getLeftTable().setName("leftTable");
		jMoTreeTable.getLeftTable().getTree().setName("tree");
		this.specificSegmentationParamGraphicTool.resizeTable(jMoTreeTable.getLeftTable(), jMoTreeTable.getRightTable());
		
		// One popup menu, extended by the tool and each plugin, is shared by the left and the
		// right table.
		JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu( jMoTreeTable.getLeftTable(), null, null, null, true);
		menu.addSeparator();
		specificSegmentationParamGraphicTool.addSearchActionToMenuForBucketCalculationMode(jMoTreeTable.getLeftTable().getTree(), hierarchyManager, this, menu, moSet);
		addRightClickMenuAction(menu, jMoTreeTable);
		jMoTreeTable.getLeftTable().setPopupMenu(menu);
		jMoTreeTable.getRightTable().setPopupMenu(menu);
		
		jMoTreeTable.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("bucket.configuration.title")));
		
		return jMoTreeTable;
	}


	private void addGroupParamColumn(JMoTreeTableBuilder builder) {
		// Plugins add columns in list order, which fixes the column order.
		for(SegmentationParamPlugin plugin : plugins) {
			plugin.addGroupParamColumn(builder, context.getDescriptionHandler(), moSet, context.getSelectionHandler());
		}
	}
	
	
	private void addRightClickMenuAction(JMoPopupMenu menu, JTreeTableScrollPane jMoTreeTable) {
		// Menu actions are appended in plugin order after the tool's search action.
		for(SegmentationParamPlugin plugin : plugins) {
			plugin.addRightClickMenuAction(menu, jMoTreeTable, moSet, context.getSelectionHandler());
		}
	}
	
	
	
	/**
	 * Update the GUI depending on the current state:
	 * <ul>
	 * 		<li>if the segmentation has no parameters then the tree tables are hidden and
	 * a warning is shown instead.</li>
	 * </ul>
	 */
	private void updateGui() {
		// For example, with a segment selected and no parameters: the erase button is disabled,
		// the new button is enabled unless rights are read-only, both tables are hidden, the
		// warning text is set and the warning card is shown. With no segment selected, the warning
		// card is still shown but its label stays empty.
		boolean hasParameters = specificSegmentationParamGraphicTool.hasParameters(moSet);
		ManagedObject selectedSegmentMo = context.getSelectedSegmentMo();
		
		updateToolbar(hasParameters, selectedSegmentMo);
		
		this.informUserLabel.clear();
		this.jMoTreeTable.getLeftTable().setVisible(hasParameters);
		this.jMoTreeTable.getRightTable().setVisible(hasParameters);
		
		if(!hasParameters) {
			// no parameters found for this segmentation

			if(selectedSegmentMo != null) {
				informUserLabel.warning(
						ATRResource.getString("bucket.configuration.noConfiguration"),
						IconsResource.getImageIcon("warning.icon"));
			}
			showWarning();
		}
		else {
			// parameters exist: show the tree table
			showTree();
		}
	}


	private void updateToolbar(boolean hasParameters, ManagedObject selectedSegmentMo) {
		// The erase and new buttons are never both enabled: erase needs existing parameters and
		// new needs none; both also need a selected segment and write rights.
		eraseParametersButton.setEnabled(selectedSegmentMo != null && hasParameters && !context.isRightReadOnly());
		newParametersButton.setEnabled(selectedSegmentMo != null && !hasParameters && !context.isRightReadOnly());
		specificSegmentationParamGraphicTool.enableToolbarElement(moSet);
	}

	
	private void showTree() {
		card.first(treeOrEmptyContainer);
	}
	
	
	private void showWarning() {
		card.last(treeOrEmptyContainer);
	}
	
	
	/**
	 * @return The portfolio and segmentation selection combo boxes.
	 */
	private SegmentationSelectionPanelBuilder.SegmentationSelectionPanel createSegmentationSelectionPanel() {
		// After each selection, pending edits are saved or discarded before the segment objects in
		// moSet are replaced. The hide-returns filter text is cleared. If no portfolio is
		// selected, nothing is reloaded.
		return SegmentationSelectionPanelBuilder.init(moSet, context.getDescriptionHandler(), false)
			.withAfterSelectionFunctor( 
				context.getSelectionHandler(), 
				() -> {
					ManagedObject selectedSegmentMo = context.getSelectedSegmentMo();
					ManagedObject selectedPortfMo = context.getSelectedPortfolioMo();
					
					// check if modifications
					checkModifications();
					
					specificSegmentationParamGraphicTool.clearLeafBucketFilterTextFieldForHideReturns();
					
					if (selectedPortfMo != null) {
						
						resetSegmentationObjectTypes(selectedSegmentMo, selectedPortfMo);
						handleSegmentationChanges();
						// the hierarchy manager may not be initialised yet
						if(hierarchyManager != null) {
							hierarchyManager.init( context.getRootGroupMo(moSet) );
							hierarchyManager.reset();
							if(jMoTreeTable != null) { 
								jMoTreeTable.updateUI();
							}
						}
					}
				}
		).get();
	}
	
	
	
	/**
	 * Does nothing without data or without changes. Yes commits, and No or closing the dialog
	 * falls through to moSet.rebase(), so a choice other than Yes does not save the pending
	 * changes.
	 */
	private void checkModifications() {
		if(moSet == null) {
			return;
		}
		if(!moSet.containsChanges()) {
			return;
		}
		
		int ret = JOptionPane.showConfirmDialog(
				this,
				ATRResource.getString("answer.message.doYouWantToSaveModif"),
				ATRResource.getString("answer.message.title"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE
				);
		if(ret == JOptionPane.YES_OPTION) {
			// A cancelled or failed commit leaves the changes in moSet, so the user is asked again
			// rather than having them discarded without notice.
			if(!this.commit()) {
				checkModifications();
			}
			return;
		}
		moSet.rebase();
	}
	
	
	
	/**
	 * Called when segmentation is modified in the combo boxes, reset all loaded objects for the 
	 * new current selection.
	 * 
	 * @param selectedSegmentMo The selected segment mo.
	 * @param selectedPortfMo The selected portfolio mo.
	 */
	private void resetSegmentationObjectTypes(ManagedObject selectedSegmentMo, ManagedObject selectedPortfMo) {
		// The first reset, with an empty list, clears the four segment-dependent types, so without
		// a segment they stay empty. The caller guarantees selectedPortfMo is not null.
		moSet.reset(SEGM_OBJECT_TYPES, Collections.emptyList());
		if (selectedSegmentMo != null) {
			Integer segmentId = selectedSegmentMo.get(UdSegmentType.ID);
			Integer portfId = selectedPortfMo.get(PortfolioType.ID);
			// Loads the segment's groups, their language rows (group names), the hierarchy rows
			// whose ancestor is in the segment, and the parameters for this portfolio and segment,
			// then puts them into moSet in place of the previous ones.
			List<ManagedObject> segmentationMos = moAccess.runQueries(
					
					moAccess.startQuery(UdGroupType.INSTANCE, 
							Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))
							.selectAll(),
					
					moAccess.startQuery(UdGroupLgType.INSTANCE,
							Constraints.and(
								Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
								Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID)))
							// to get the names of groups
							.selectAll(),
					
					moAccess.startQuery(UdHierarchyType.INSTANCE,
							Constraints.and(
								Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
								Constraints.equal(UdHierarchyType.ANCESTOR_ID, UdGroupType.ID))
							)
							// to retrieve children from parent group (with the ud hierarchy type)
							.selectAll(),
					
					moAccess.startQuery(AttrUdgroupParamType.INSTANCE,
							Constraints.and(
								Constraints.equal(AttrUdgroupParamType.ATPTF_ID, portfId),
								Constraints.equal(AttrUdgroupParamType.UD_SEGMENT_ID, segmentId)))
							.selectAll()
					);
			
			this.moSet.reset(SEGM_OBJECT_TYPES, segmentationMos);
			
		}
		// The children helper is rebuilt from the reset moSet whether or not a segment was
		// selected, so the functor's child and parent lookups see the current groups.
		this.childrenHelper = UdGroupChildrenHelperFactory.get( moSet );
		context.getRootGroupMo(moSet);
	}


	/**
	 * Do all the actions needed when the segmentation is modified:
	 * <ul>
	 * 		<li>update GUI</li>
	 * 		<li>notify all plugins</li>
	 * </ul>
	 */
	private void handleSegmentationChanges() {
		// The GUI is updated before plugins are notified, so plugins see the card and buttons
		// already matching the new segmentation.
		updateGui();
		
		for(SegmentationParamPlugin plugin : plugins) {
			plugin.handleSegmentationChanges(moSet);
		}
	}
	
	/**
	 * Exposes panel state to the context: child and parent lookups delegate to childrenHelper,
	 * which is null until the first resetSegmentationObjectTypes.
	 */
	public class SegmentationParamTabFunctor implements SegmentationParamFunctor {
		private final SegmentationParamsTabPanel segmentationParamsTabPanel;
		
		public SegmentationParamTabFunctor(SegmentationParamsTabPanel segmentationParamsTabPanel) {
			this.segmentationParamsTabPanel = segmentationParamsTabPanel;
		}
		
		@Override
		public MoList getDirectChildren(ManagedObject groupMo) {
			return childrenHelper.getDirectChildren(groupMo);
		}
		
		/**
		 * Retrieves the parent group of the current group given in parameter.
		 * 
		 * @param currentGroupMo The UD group from which the parent is returned.
		 * @return The parent of the current group.
		 */
		@Override
		public ManagedObject getParentGroup(ManagedObject currentGroupMo) {
			return childrenHelper.getParentGroup(currentGroupMo);
		}
		
		
		@Override
		public Set<ManagedObject> getLeafBucketFilterMos() {
			// The set comes from the tool's hide-returns filter.
			return specificSegmentationParamGraphicTool.getLeafBucketFilterMosForHideReturns();
		}
		
		@Override
		public void repaintUI() {
			segmentationParamsTabPanel.repaint();
		}
		
		@Override
		public void refreshTree() {
			
			// Calls that arrive before createLayout has built the tree are ignored.
			if(jMoTreeTable == null) {
				// tree not already created
				return;
			}
			
			// The tree's expansion state is captured before the hierarchy reset and restored
			// afterwards, so the refresh keeps what the user had open.
			JMoTreeState currentState = jMoTreeTable.getLeftTable().getTree().getCurrentState();
			hierarchyManager.reset();
			
			treeOrEmptyContainer.repaint();
			
			currentState.restore();
			
			// Both tables are revalidated so their rows follow the rebuilt hierarchy.
			jMoTreeTable.getLeftTable().revalidate();
			jMoTreeTable.getRightTable().revalidate();
		}
	}

}
