/*
 * Swing panel for editing asset allocation report templates: a folder tree of templates on the
 * left and, for the selected template, code and name editors plus two tabs on the right. One tab
 * picks components through a dual tree, and the other lists open portfolio links that use the
 * template. refresh must run first, because it builds two copies of the caller's MoSet (one for
 * the template tree, one for component associations) and then builds the layout. Component
 * associations are edited as separate objects and folded back into the template's XML field by
 * updateXmlOnCurrentMo whenever the selection changes, before commit, and through the association
 * functor callback; that XML is also copied into the main MoSet. commit validates the modified
 * templates, warns about templates in use, and applies the changes.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.PortfolioConfigurationsAction;
import com.brabetor.client.help.HelpedTabbedPane;
import com.brabetor.client.help.HelpedTabbedPaneBuilder;
import com.brabetor.client.panels.selectiontree.FolderHierarchyManager;
import com.brabetor.client.panels.selectiontree.FolderRenderer;
import com.brabetor.client.panels.selectiontree.SelectionTreePanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.xml.JaxbUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.panel.utils.DuplicateActionBuilder;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.dualtree.TreeSelectionShownInTablePanel;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.filter.MoTableNameRowFilter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.assetallocation.settings.pojo.AssetAllocationReportSetting;
import com.brabetor.interfaces.assetallocation.settings.pojo.ComponentSetting;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationComponentAssociationXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.interfaces.assetallocation.tools.AssetAllocationSettingsUtils;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingLgType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.settings.CodeReferenceWithParent;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * Its state is only valid after refresh; before that, both contexts and the status handler are
 * null.
 */
class AssetAllocationTemplatePanel extends AbstractJMoPanel {
	/**
	 * Template whose associations are currently shown in the dual panel. It is null when no
	 * template is selected, after any template deletion, and after refresh; in that case
	 * updateXmlOnCurrentMo does nothing.
	 */
	private ManagedObject currentTemplateMo;
	/**
	 * Context over the template copy of the main MoSet, with its own selection handler; it drives
	 * the tree, the info editors and the impacted portfolio table.
	 */
	private MoPanelContext templateTreePanelContext;
	/**
	 * Context over a separate copy of the main MoSet, used by the component dual tree; it holds
	 * the association objects of the current template only.
	 */
	private MoPanelContext dualPanelPanelContext;
	/**
	 * Rebuilt on each refresh and limited to modified templates; commit refreshes it and blocks
	 * saving while it reports messages.
	 */
	private MoSetStatusHandler statusHandler;
	private SelectionTreePanelBuilder.SelectionTreePanelDecorator selectionTreePanelDecorator;
	private JMoEditorFactory editorFactory;
	private HelpContextIDProvider helpContextIDProvider;
	/**
	 * Caller's MoSet. It is replaced on each refresh and receives the generated XML of the current
	 * template.
	 */
	private MoSet mainMoSet;

	AssetAllocationTemplatePanel() {
		super(new BorderLayout());
	}

	/**
	 * Called only from refresh, after the contexts exist. editorFactory must be built first
	 * because both the tree panel (folder edition) and the info panel use it.
	 */
	protected void createLayout() {
		final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		editorFactory = new JMoEditorFactory(templateTreePanelContext);
		// Panel that serves as a container for the 2 parts of the panel
		final JPanel settingPanel = new JPanel(new BorderLayout());
		settingPanel.setName("settingPanel");

		splitPane.setLeftComponent(createTemplateTreeSelectionPanel(settingPanel));
		splitPane.setRightComponent(settingPanel);

		JPanel templateInfoPanel = getTemplateInfoPanel();
		// The info panel is built once per layout and reused for every selected template.
		templateTreePanelContext.getSelectionHandler().addListener(AssetAllocationReportSettingType.INSTANCE,
				(MoSingleSelectionListener) templateMo -> {
					// The XML is saved before currentTemplateMo is reassigned, so the associations
					// still loaded belong to the previous template; swapping these steps would
					// write the old associations into the newly selected template.
					updateXmlOnCurrentMo();
					currentTemplateMo = templateMo;
					// Clears the previous template or folder edition content; a null selection
					// leaves the area empty.
					settingPanel.removeAll();
					if (templateMo != null) {
						createTemplateSelectionPanel(templateMo, settingPanel, templateInfoPanel);
					}
				});

		splitPane.setDividerLocation(230);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);

		add(splitPane);
	}

	/**
	 * Builds a new tabbed pane on every template selection and replaces helpContextIDProvider with
	 * the one of that pane.
	 */
	private JTabbedPane createHelpedTabPanel(JPanel selectionPanel, JComponent impactedPanel) {
		HelpedTabbedPaneBuilder helpedTabbedPaneBuilder = HelpedTabbedPaneBuilder
				.initHorizontal(HelpModule.ASSET_ALLOCATION.getModuleName());
		helpedTabbedPaneBuilder.add(ATRResource.getString("Selection"), selectionPanel, "TemplateSelection", false);
		helpedTabbedPaneBuilder.add(ATRResource.getString("impacted.portfolios"), impactedPanel, "ComponentImpacted",
				false);
		HelpedTabbedPane helpedTabbedPane = helpedTabbedPaneBuilder.getHelpedTabbedPane();
		helpContextIDProvider = helpedTabbedPane.getHelpContextIDProvider();
		final JTabbedPane tabbedPane = helpedTabbedPane.getTabbedPane();
		tabbedPane.setName("templateTabbedPane");
		return tabbedPane;
	}

	@NotNull
	private JPanel getTemplateInfoPanel() {
		JPanel templateInfoPanel = GUIGridPanelBuilder.init()
				.add(editorFactory, AssetAllocationReportSettingType.CODE)
				.add(editorFactory, AssetAllocationReportSettingType.NAME)
				.getSectionPanel("AA01.template.info", true);
		templateInfoPanel.setName("templateInfo");
		return templateInfoPanel;
	}

	/**
	 * Null until a template has been selected at least once after construction.
	 */
	HelpContextIDProvider getHelpContextIDProvider() {
		return helpContextIDProvider;
	}

	private JMoTreePanel createTemplateTreeSelectionPanel(JPanel settingPanel) {
		// The 5 passed here is the same value used as the folder TYPE_ID when template folders are
		// queried in initOrUpdateMoSet.
		selectionTreePanelDecorator = new SelectionTreePanelBuilder(templateTreePanelContext,
				AssetAllocationReportSettingType.ID, AssetAllocationReportSettingType.FOLDER_ID, 5)
				.withAddAfterCreationFunctor((selectionHandler, moSet, key) -> {
					final ManagedObject newMo = moSet.getMo(key);
					templateTreePanelContext.getSelectionHandler().forceSelect(newMo);
				}).withAfterDuplicateFunctor(DuplicateActionBuilder.AfterDuplicateFunctor.DEFAULT)
				.withCustomAddLeafActionTitlePopup("AA01.template.new")
				.withCustomDuplicateLeafTitle("AA01.template.duplicate").get();
		// Selecting a folder shows the folder edition editors in the same right-hand area that
		// templates use.
		selectionTreePanelDecorator.createFolderEditionPanelOnFolderSelection(editorFactory, settingPanel);
		MoSet existingMoSet = templateTreePanelContext.getMoSet();
		// This listener clears the current template on any template deletion, not only the shown
		// one, so the next selection change does not write XML for a removed key.
		existingMoSet.addPostDeletionChangeListener(AssetAllocationReportSettingType.INSTANCE, moKey -> {
			currentTemplateMo = null;
		});
		return selectionTreePanelDecorator.getTreePanel();
	}

	/**
	 * Loads only links with no END_DATE that point at this template's ID. It replaces every link
	 * object in the template copy, so each selection shows only its own links.
	 */
	private JPanel createImpactedPortfoliosPanel(ManagedObject templateMo) {
		MoList ptfConfigs = templateTreePanelContext.getMoAccess()
				.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
						Constraints.and(Constraints.isNull(ATTRLinkAttrPtfBenchType.END_DATE), Constraints.equal(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID,
								templateMo.get(AssetAllocationReportSettingType.ID))))
				.execute();
		templateTreePanelContext.getMoSet().reset(ATTRLinkAttrPtfBenchType.INSTANCE, ptfConfigs);
		// The row filter resolves the ATPTF_ID link to the portfolio NAME, so users search by
		// portfolio name rather than by ID.
		MoTableNameRowFilter rowFilter = MoTableNameRowFilter.initWithLinkField(
				templateTreePanelContext.getMoSet(), ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID,
				PortfolioType.NAME);
		JMoTablePanel jMoTablePanel = JMoTableBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE, templateTreePanelContext)
				.addColumn(ATTRLinkAttrPtfBenchType.ATPTF_ID).setCurrentColumnFilterable()
				.addColumn(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID).setCurrentColumnFilterable().setFilter(rowFilter)
				.getTablePanel(JMoFilterDialog.ParentProvider.NULL);
		final SearchTextField filter = new SearchTextField();
		filter.setHintText("Portfolio Name...");
		// Each text change narrows the rows to portfolio names containing the text, then repaints
		// the table.
		filter.setRefreshFunctor(() -> {
			rowFilter.updateContainsFilter(filter.getText());
			jMoTablePanel.refresh();
		});
		filter.setName("impactedPortfoliosSearchTextField");
		// Opens the portfolio configuration action on the link selected in this table, using the
		// same selection handler as the template tree.
		final JMoFrameButton configButton = new JMoFrameButton(
				new PortfolioConfigurationsAction(templateTreePanelContext.getMoAccess(), this, true),
				ATTRLinkAttrPtfBenchType.INSTANCE, templateTreePanelContext.getSelectionHandler());
		configButton.setName("configurationShortcut");
		JToolBar toolBar = new JToolBar();
		toolBar.add(configButton);
		toolBar.addSeparator();
		toolBar.add(filter);
		jMoTablePanel.getTable().setName("impactedPortfoliosTable");
		JPanel jPanel = new JPanel(new BorderLayout());
		jPanel.add(toolBar, BorderLayout.NORTH);
		jPanel.add(jMoTablePanel, BorderLayout.CENTER);
		return jPanel;
	}

	/**
	 * Does nothing until a layout exists; refresh nulls the decorator before rebuilding it.
	 */
	void selectComponent(Integer leafId) {
		if (selectionTreePanelDecorator != null) {
			selectionTreePanelDecorator.selectInTree(leafId);
		}
	}

	/**
	 * Selection is forced again in the dual context because the two contexts have separate
	 * selection handlers.
	 */
	private void createTemplateSelectionPanel(ManagedObject templateMo, JPanel settingPanel, JPanel templateInfoPanel) {
		settingPanel.add(templateInfoPanel, BorderLayout.NORTH);
		dualPanelPanelContext.getSelectionHandler().forceSelect(templateMo);
		// The component panel must be built before the tabs, since building it reloads the
		// association objects the dual tree shows.
		final JTabbedPane templateTabbedPane = createHelpedTabPanel(createComponentSelectionPanel(templateMo),
				new JScrollPane(createImpactedPortfoliosPanel(templateMo)));
		settingPanel.add(templateTabbedPane, BorderLayout.CENTER);
		// Redraws the area after the removeAll done by the selection listener.
		settingPanel.updateUI();
	}

	private JPanel createComponentSelectionPanel(ManagedObject templateMo) {
		// Runs before the dual tree is built, so the tree starts from this template's stored
		// associations.
		updateTemplateAndComponentAssociation(templateMo);

		JPanel selectionPanel = new JPanel(new BorderLayout());
		selectionPanel.setName("selectionPanel");
		selectionPanel.setEnabled(false);

		final SearchTextField filter = new SearchTextField();

		HierarchyManager sourceHierarchyManager = FolderHierarchyManager.init(dualPanelPanelContext,
				                                                                    AssetAllocationReportComponentSettingType.FOLDER_ID,
				                                                                    AssetAllocationReportComponentSettingType.INSTANCE,
				                                                                    4)
				.get();

		ImageIcon openFolder = IconsResource.getImageIcon("folder");
		ImageIcon closedFolder = IconsResource.getImageIcon("folder_closed");

		// The source side shows component settings under folders; the target side shows
		// association objects. The up and down buttons reorder the target side through
		// moveComponentMo.
		final TreeSelectionShownInTablePanel settingDualTreePanel = TreeSelectionShownInTablePanel.init(
				AssetAllocationReportComponentSettingType.INSTANCE,
				AssetAllocationComponentAssociationXmlType.INSTANCE,
				FolderType.INSTANCE,
		        getMultipleFunctor(filter),
				sourceHierarchyManager,
				dualPanelPanelContext).withRootRenderer(new FolderRenderer(true, openFolder, closedFolder))
				.withFolderRenderer(new FolderRenderer(true, openFolder, closedFolder))
				.withLeafRenderer(new AssetAllocationComponentSettingPanel.ComponentSettingRenderer())
				.withUpAndDownFunctors(mo -> moveComponentMo(mo, MoveMoDirection.UP),
						mo -> moveComponentMo(mo, MoveMoDirection.DOWN))
				.get();
		filter.setHintText("Component Name...");
		// Filters the source tree by the current text and expands it fully so matches inside
		// folders are visible.
		filter.setRefreshFunctor(() -> {
			settingDualTreePanel.filterSourceTree();
			settingDualTreePanel.refreshTrees();
			GUIUtils.expandAll(settingDualTreePanel.getSourceTree());
		});
		filter.setName("componentSearchTextField");

		final JToolBar toolBar = new JToolBar();
		toolBar.add(filter);

		selectionPanel
				.add(GUIGridPanelBuilder.init().add(toolBar).getPanel(), BorderLayout.NORTH);
		selectionPanel.add(settingDualTreePanel, BorderLayout.CENTER);
		filter.reset();
		return selectionPanel;
	}

	/**
	 * Reloads the association objects from the template's stored settings. If the template has no
	 * parsable settings, the associations are cleared.
	 */
	private void updateTemplateAndComponentAssociation(ManagedObject templateMo) {
		MoSet moSet = dualPanelPanelContext.getMoSet();
		AssetAllocationReportSetting assetAllocationReportSetting = AssetAllocationSettingsUtils.getAssetAllocationReportSetting(templateMo);
		if (assetAllocationReportSetting != null) {
			// A one-element array lets the lambda increment a counter. Settings without a position
			// are numbered from 1 in code order; for example, codes B, A and C with no positions
			// get A=1, B=2 and C=3.
			final int[] count = { 1 };
			List<ManagedObject> associatedMos = assetAllocationReportSetting.getAssetAllocationReportComponentSettings().stream()
					.sorted(Comparator.comparing(CodeReferenceWithParent::getCode))
					.map(componentSetting -> {
						ManagedObject componentMo = moSet.findByCode(AssetAllocationReportComponentSettingType.INSTANCE,
								componentSetting.getCode());
						// The name comes from the current component when it still exists;
						// otherwise the name stored in the XML is kept.
						if (componentMo != null) {
							componentSetting.setComponentName(componentMo.get(AssetAllocationReportComponentSettingType.NAME));
						}
						if (componentSetting.getPosition() == null) {
							componentSetting.setPosition(count[0]);
							count[0]++;
						}
						return componentSetting.getMo();
					}).collect(Collectors.toList());
			// Replaces every association object in the dual copy, dropping those of the previously
			// shown template.
			moSet.reset(AssetAllocationComponentAssociationXmlType.INSTANCE, associatedMos);
		} else {
			moSet.reset(AssetAllocationComponentAssociationXmlType.INSTANCE, new ArrayList<ManagedObject>());
		}
	}

	/**
	 * Swaps the position of an association with its neighbour. For example, with positions 1 to 3,
	 * moving position 2 UP gives it 1 and gives the former 1 position 2. The position must be set,
	 * because it is unboxed into an int.
	 */
	private void moveComponentMo(ManagedObject componentMo, MoveMoDirection direction) {
		MoSet moSet = dualPanelPanelContext.getMoSet();
		int sourceOrder =
				componentMo.get(AssetAllocationComponentAssociationXmlType.POSITION);

		int maxExistingOrder = IntegerUtils.getInt(MoUtils.getMax(moSet.getAll(
				AssetAllocationComponentAssociationXmlType.INSTANCE),
				AssetAllocationComponentAssociationXmlType.POSITION));

		// Moving DOWN from the highest position or UP from 1 is a no-op.
		if ((direction == MoveMoDirection.DOWN && sourceOrder == maxExistingOrder)
		 || (direction == MoveMoDirection.UP && sourceOrder == 1)) {
			return;
		}

		int targetOrder = direction == MoveMoDirection.UP ? sourceOrder - 1 : sourceOrder + 1;
		ManagedObject targetOrderMo = moSet.getAll(AssetAllocationComponentAssociationXmlType.INSTANCE,
						new MoFieldFilter(AssetAllocationComponentAssociationXmlType.POSITION, targetOrder))
				.getFirstOrNull();

		moSet.update(componentMo.getKey(), AssetAllocationComponentAssociationXmlType.POSITION, targetOrder);

		// If no association holds the target position, only the moved one changes.
		if (targetOrderMo != null) {
			moSet.update(targetOrderMo.getKey(), AssetAllocationComponentAssociationXmlType.POSITION, sourceOrder);
		}
	}

	@NotNull
	@SuppressWarnings("unchecked")
	private AssetAllocationSettingAssociationFunctor getMultipleFunctor(SearchTextField filter) {
		return new AssetAllocationSettingAssociationFunctor(dualPanelPanelContext, mo -> {
			if(StringUtils.isEmptyString(filter.getText())){
				return true;
			}
			if(AssetAllocationReportComponentSettingType.INSTANCE.equals(mo.getObjectType())){
				return mo.get(AssetAllocationReportComponentSettingType.NAME).toLowerCase().contains(filter.getText().toLowerCase());
			}
			if(AssetAllocationComponentAssociationXmlType.INSTANCE.equals(mo.getObjectType())){
				return mo.get(AssetAllocationComponentAssociationXmlType.COMPONENT_NAME).toLowerCase().contains(filter.getText().toLowerCase());
			}
			return true;
		},this::updateXmlOnCurrentMo);
	}

	/**
	 * @return true if the save has succeeded.
	 */
	public boolean commit() {
		// The shown template's associations are written to its XML first, so they are part of what
		// is validated and saved.
		updateXmlOnCurrentMo();
		MoSet moSet = templateTreePanelContext.getMoSet();
		MoAccess moAccess = templateTreePanelContext.getMoAccess();
		statusHandler.refresh();
		// Any status message shows the dialog and returns false without saving anything.
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog
					.init(moSet, statusHandler.getReportMessages(), moAccess.getDescriptionHandler(), this).get()
					.showDialog();
			return false;
		} else {
			// Usage warnings are shown but do not stop the save.
			checkUsagesForModification(moSet, moAccess);
			moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT,
					AssetAllocationComponentAssociationXmlType.INSTANCE,
					AssetAllocationReportComponentSettingXmlType.INSTANCE,
					AssetAllocationReportComponentSettingType.INSTANCE);
			dualPanelPanelContext.getMoSet().rebase();
		}
		return true;
	}

	/**
	 * Runs one query for all updated templates, selecting only the settings ID column, and then
	 * counts links per template in memory. For example, an updated template with 3 links gets a
	 * warning with "3" as argument 2. Arguments 0 and 3 are the display names of the template type
	 * and the link type.
	 */
	private void checkUsagesForModification(MoSet moSet, MoAccess moAccess) {
		Map<Integer, ManagedObject> updatedTemplateMoById = new HashMap<>();
		moSet.getAll(AssetAllocationReportSettingType.INSTANCE).stream()
				.filter(mo -> moSet.isUpdated(mo.getKey()))
				.forEach(mo -> updatedTemplateMoById.put(mo.get(AssetAllocationReportSettingType.ID), mo));
		MoList allImpactedConfigs = moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
							Constraints.in(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID, updatedTemplateMoById.keySet()))
					.select(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID).execute();
		MoDescriptionHandler descriptionHandler = templateTreePanelContext.getDescriptionHandler();
		List<ReportMessage> warningMessages = new ArrayList<>();
		for (Map.Entry<Integer, ManagedObject> entry : updatedTemplateMoById.entrySet()) {
			ManagedObject templateMo = entry.getValue();
			MoList impactedConfigs = allImpactedConfigs
					.filter(new MoFieldFilter(ATTRLinkAttrPtfBenchType.ASSET_ALLOCATION_SETTINGS_ID, entry.getKey()));
			if(impactedConfigs.isNotEmpty()){
				Message currentMessage = Message.warning("msg.check.usage");
				currentMessage.set("0", descriptionHandler.getName(AssetAllocationReportSettingType.INSTANCE));
				currentMessage.set("1", (Serializable) templateMo.get(AssetAllocationReportSettingType.NAME));
				currentMessage.set("2", StringUtils.toString(impactedConfigs.size()));
				currentMessage.set("3", descriptionHandler.getName(ATTRLinkAttrPtfBenchType.INSTANCE));
				warningMessages.add(new ReportMessage(templateMo.getKey(), null, currentMessage));
			}
		}
		if(!warningMessages.isEmpty()){
			JMoStatusTableDialog
					.init(moSet, warningMessages, moAccess.getDescriptionHandler(), this).get()
					.showDialog();
		}
	}

	public boolean isModified() {
		// && binds tighter than ||, so the result is true if either existing context has changes;
		// the null checks cover calls made before the first refresh.
		return templateTreePanelContext!=null && templateTreePanelContext.getMoSet().containsChanges(new ObjectType[0]) || dualPanelPanelContext!=null && dualPanelPanelContext.getMoSet().containsChanges(new ObjectType[0]);
	}

	/**
	 * Rebuilds the template's setting from the association objects sorted by component code, which
	 * is the same order used when loading. It marshals the setting to XML and stores that XML on
	 * the template in both the template copy and the main MoSet.
	 */
	void updateXmlOnCurrentMo(){
		if(currentTemplateMo == null){
			return;
		}
		AssetAllocationReportSetting currentTemplate = new AssetAllocationReportSetting();
		String templateCode = currentTemplateMo.get(AssetAllocationReportSettingType.CODE);
		currentTemplate.setCode(templateCode);
		String templateName = currentTemplateMo.get(AssetAllocationReportSettingType.NAME);
		currentTemplate.setName(templateName);
		List<ComponentSetting> componentSettings = currentTemplate.getAssetAllocationReportComponentSettings();
		MoList associationMos = dualPanelPanelContext.getMoSet().getAll(AssetAllocationComponentAssociationXmlType.INSTANCE);
		associationMos.sort(new MoFieldComparator(AssetAllocationComponentAssociationXmlType.COMPONENT_CODE));
		for (ManagedObject associationMo : associationMos) {
			ComponentSetting componentSetting = new ComponentSetting();
			componentSetting.setCode(associationMo.get(AssetAllocationComponentAssociationXmlType.COMPONENT_CODE));
			componentSetting.setComponentName(associationMo.get(AssetAllocationComponentAssociationXmlType.COMPONENT_NAME));
			componentSetting.setPosition(associationMo.get(AssetAllocationComponentAssociationXmlType.POSITION));
			componentSettings.add(componentSetting);
		}
		String xmlSetting = JaxbUtils.marshal(currentTemplate);
		Key templatekey = currentTemplateMo.getKey();
		templateTreePanelContext.getMoSet().update(templatekey, AssetAllocationReportSettingType.XML, xmlSetting);

		// A template created in the tree copy does not exist yet in the main MoSet, so it is
		// created there with its code and name before the XML is set.
		if (!mainMoSet.contains(templatekey)) {
			mainMoSet.create(templatekey);
			mainMoSet.update(templatekey, AssetAllocationReportSettingType.CODE, templateCode);
			mainMoSet.update(templatekey, AssetAllocationReportSettingType.NAME, templateName);
		}
		mainMoSet.update(templatekey, AssetAllocationReportSettingType.XML, xmlSetting);
		mainMoSet.rebase(templatekey);
	}

	/**
	 * Entry point that must be called before the panel is used; it rebuilds the whole layout on
	 * each call.
	 */
	public void refresh(MoPanelContext panelContext) {
		// Discards the old layout and selection state. The existing MoSets are reused if they
		// are already built.
		this.removeAll();
		currentTemplateMo = null;
		selectionTreePanelDecorator = null;
		initOrUpdateMoSet(panelContext);
		// Built after initOrUpdateMoSet because it needs the template context's MoSet.
		statusHandler = MoSetStatusHandler.initWithOnlyModifiedMo(
				templateTreePanelContext.getMoSet(),
				templateTreePanelContext.getDescriptionHandler(), AssetAllocationReportSettingType.INSTANCE);
		createLayout();
	}

	/**
	 * On the first call, two independent copies of the main MoSet are made, each with its own
	 * selection handler, one for the template tree and one for the component dual panel. Later
	 * calls give the template tree a fresh selection handler and reload folders, components and
	 * their Lg objects into the dual copy. The template copy is not reloaded, and the main MoSet
	 * reference is replaced each time.
	 */
	private void initOrUpdateMoSet(MoPanelContext panelContext) {
		mainMoSet = panelContext.getMoSet();
		if (templateTreePanelContext == null) {
			templateTreePanelContext = panelContext.cloneBuilder()
					.withMoSelectionHandler(new MoSelectionHandler())
					.withMoSet(MoSetUtils.duplicateMoSet(mainMoSet).getMoSet()).getPanelContext();

			// Only on the first call, template folders are loaded from storage into the template
			// copy and replace the folders copied from the main MoSet.
			MoList templateFolderMos = templateTreePanelContext.getMoAccess().startQuery(FolderType.INSTANCE,
					Constraints.in(FolderType.TYPE_ID, new Object[]{5})).selectAll().execute();
			templateTreePanelContext.getMoSet().reset(FolderType.INSTANCE, templateFolderMos);

			dualPanelPanelContext = panelContext.cloneBuilder()
					.withMoSet(MoSetUtils.duplicateMoSet(mainMoSet).getMoSet())
					.withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
		} else {
			// A fresh handler is used, so the selection listener added by the new layout does not
			// join the one from the previous layout.
			templateTreePanelContext = templateTreePanelContext.cloneBuilder()
					.withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();
			MoSet dualMoSet = dualPanelPanelContext.getMoSet();
			dualMoSet.reset(FolderType.INSTANCE, mainMoSet.getAll(FolderType.INSTANCE));
			dualMoSet.reset(AssetAllocationReportComponentSettingType.INSTANCE,
					mainMoSet.getAll(AssetAllocationReportComponentSettingType.INSTANCE));
			dualMoSet.reset(AssetAllocationReportComponentSettingLgType.INSTANCE,
					mainMoSet.getAll(AssetAllocationReportComponentSettingLgType.INSTANCE));
		}
	}

	/**
	 * Requires a prior refresh, since the template context is null before it.
	 */
	boolean isTemplateSelected() {
		return templateTreePanelContext.getSelectionHandler()
				.getLastSelectedMo(AssetAllocationReportSettingType.INSTANCE) != null;
	}

	/**
	 * Direction used by the up and down functors of the component dual tree.
	 */
	private enum MoveMoDirection {
		UP, DOWN
	}
}
