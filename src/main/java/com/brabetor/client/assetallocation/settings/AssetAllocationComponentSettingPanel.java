/*
 * Lays out the editor for asset allocation component settings: a folder tree of components on the
 * left and, on the right, an edition panel filled only while a component is selected. A selection
 * listener puts the code, name and table section above the parameter tabs, and disables the first
 * two tabs for external components. Commit writes the current selection into its XML, stops on
 * validation messages, warns about report templates that use updated components, then applies
 * changes for a fixed list of object types. Deleting from the tree is refused when any deleted
 * component is used by a template.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.client.panels.selectiontree.DeleteSelectionTreeAction;
import com.brabetor.client.panels.selectiontree.SelectionTreePanelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gips.TAssetAllocationComponentTypeType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationComponentAssociationXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.AssetAllocationReportComponentSettingXmlType;
import com.brabetor.interfaces.assetallocation.settings.type.BucketSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.FavoriteBucketType;
import com.brabetor.interfaces.assetallocation.settings.type.IndicatorSettingType;
import com.brabetor.interfaces.assetallocation.settings.type.RatingSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

class AssetAllocationComponentSettingPanel extends AbstractJMoPanel {

	private final InternalComponentSettingModel internalComponentSettingModel;
	private final MoPanelContext panelContext;
	private final MoSet moSet;
	/**
	 * Validation for component settings; it is refreshed before each commit, and any messages it
	 * holds block the commit.
	 */
	private final MoSetStatusHandler statusHandler;
	private final boolean degradeMode;

	private final JMoEditorFactory editorFactory;

	private final MoSelectionHandler selectionHandler;
	private SelectionTreePanelBuilder.SelectionTreePanelDecorator selectionTreePanelDecorator;
	private JPanel componentInfoPanel;
	private ComponentParameters componentParameters;

	AssetAllocationComponentSettingPanel(MoPanelContext panelContext, boolean degradeMode) {
		super(new BorderLayout());
		this.panelContext = panelContext;
		selectionHandler = panelContext.getSelectionHandler();
		editorFactory = new JMoEditorFactory(panelContext);

		moSet = panelContext.getMoSet();
		internalComponentSettingModel = new InternalComponentSettingModel(panelContext, false);

		statusHandler = MoSetStatusHandler.initWithOnlyModifiedMo(moSet, panelContext.getDescriptionHandler(),
			new ObjectType[]{AssetAllocationReportComponentSettingType.INSTANCE});
		this.degradeMode = degradeMode;

		// createLayout runs here, so the tree decorator, info panel and componentParameters all
		// exist once the constructor returns.
		createLayout();
	}

	@Override
	protected void createLayout() {
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// The selection panel must be built first, because the configuration panel calls the tree
		// decorator created there.
		splitPane.setLeftComponent(createComponentSelectionPanel());
		splitPane.setRightComponent(createComponentConfigurationPanel());
		splitPane.setDividerLocation(230);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);

		add(splitPane);
	}

	public HelpContextIDProvider getHelpContextIDProvider() {
		// componentParameters is assigned during createLayout in the constructor, so it is set by
		// the time this is called.
		return componentParameters.getHelpContextIDProvider();
	}

	void selectComponent(Integer leafId) {
		// Does nothing if the tree decorator has not been built.
		if(selectionTreePanelDecorator != null) {
			selectionTreePanelDecorator.selectInTree(leafId);
		}
	}

	private JPanel createComponentSelectionPanel() {
		selectionTreePanelDecorator = new SelectionTreePanelBuilder(panelContext,
			AssetAllocationReportComponentSettingType.ID,
			AssetAllocationReportComponentSettingType.FOLDER_ID, 4)
			.withAddAfterCreationFunctor((selectionHandler, moSet, key) -> {
				ManagedObject mo = moSet.getMo(key);
				internalComponentSettingModel.updateSelectionFromMo(mo, false);
				selectionHandler.select(mo);
			}).withAfterDuplicateFunctor((selectionHandler, moSet, key) -> {
				// A duplicate is force-selected both before and after the model is loaded from it.
				ManagedObject mo = moSet.getMo(key);
				selectionHandler.forceSelect(mo);
				internalComponentSettingModel.updateSelectionFromMo(mo, false);
				selectionHandler.forceSelect(mo);
			}).withCustomLeafRenderer(new ComponentSettingRenderer())
			.withCustomAddLeafActionTitlePopup("AA01.component.new")
			.withDeleteOption(new DeleteSelectionTreeAction.DeleteOption() {
				@Override
				public boolean shouldDelete(MoList moList) {
					// Returns false, which blocks the delete, when checkUsages finds a template
					// that uses a deleted component.
					return checkUsagesForDeletion(moList);
				}
			}).withAdditionalInputFields(Collections.singletonList(AssetAllocationReportComponentSettingType.COMPONENT_TYPE_ID))
			.get();
		return selectionTreePanelDecorator.getTreePanel();
	}

	private JPanel createComponentConfigurationPanel() {
		// The component table panel is built first because the info section embeds it across four
		// grid columns.
		final JPanel componentLgPanel = getComponentLgPanel(selectionHandler);
		componentInfoPanel = GUIGridPanelBuilder.init()
			.add(editorFactory, AssetAllocationReportComponentSettingType.CODE).add(editorFactory, AssetAllocationReportComponentSettingType.NAME)
			.newRow().add(componentLgPanel, 4)
			.getSectionPanel("AA01.component.info", true);

		componentParameters = new ComponentParameters(panelContext, editorFactory, internalComponentSettingModel, true, degradeMode);
		final JTabbedPane parameterPane = componentParameters.getParameterPane();

		JPanel editionPanel = new JPanel(new BorderLayout());
		// The same edition panel gets the tree decorator's folder editing and the component editor
		// from the listener below, which clears it on each component selection change.
		selectionTreePanelDecorator.createFolderEditionPanelOnFolderSelection(editorFactory, editionPanel);
		addShowHideListeners(parameterPane, editionPanel);
		return editionPanel;
	}

	@NotNull
	private JPanel getComponentLgPanel(MoSelectionHandler localSelectionHandler) {
		JPanel componentLgPanel = LgTableBuilder.init(AssetAllocationReportComponentSettingType.INSTANCE,
			panelContext.getMoSet(),
			localSelectionHandler, panelContext.getDescriptionHandler(), panelContext.isReadOnly())
			.withStatusHandler(statusHandler)
			.getWithShowHide(this);
		componentLgPanel.setName("componentLgPanel");
		return componentLgPanel;
	}

	private void addShowHideListeners(final JTabbedPane parameterPane, final JPanel settingPanel) {
		// Runs on each component selection change; a null selection leaves the panel empty but
		// visible.
		selectionHandler.addListener(AssetAllocationReportComponentSettingType.INSTANCE, (MoSingleSelectionListener) componentMo -> {
			if (componentMo != null) {
				settingPanel.setVisible(true);
				settingPanel.removeAll();
				settingPanel.add(componentInfoPanel, BorderLayout.NORTH);
				settingPanel.add(parameterPane, BorderLayout.CENTER);
				settingPanel.repaint();
				boolean isExternal = TAssetAllocationComponentTypeType.isExternal(componentMo);
				// External components disable the first two parameter tabs and switch to the
				// third. For other components both tabs are re-enabled, but the selected tab is
				// kept.
				if (isExternal) {
					parameterPane.setEnabledAt(0, false);
					parameterPane.setEnabledAt(1, false);
					parameterPane.setSelectedIndex(2);
				} else {
					parameterPane.setEnabledAt(0, true);
					parameterPane.setEnabledAt(1, true);
				}
			} else {
				settingPanel.removeAll();
				settingPanel.setVisible(true);
				settingPanel.repaint();
			}
		});
	}

	public boolean isModified() {
		// Only changes to impacted-template objects count as modifications here.
		return moSet.containsChanges(new ObjectType[]{ComponentParameters.ImpactedTemplateType.INSTANCE});
	}

	public boolean commit() {
		// The current selection is written back to its XML before validation, so the checks see
		// the latest edits.
		internalComponentSettingModel.updateXmlOfCurrentSelection();
		statusHandler.refresh();
		if (statusHandler.hasMessages()) {
			JMoStatusTableDialog.init(moSet, statusHandler.getReportMessages(), panelContext.getDescriptionHandler(),
				this).get().showDialog();
			return false;
		} else {
			// Usage warnings are shown in a dialog, but the apply below still runs.
			checkUsagesForModification();
			// Only changes of these object types are applied.
			return panelContext.getMoAccess().applyChanges(moSet, AuditCommentFunctor.DEFAULT, new ObjectType[]{
				BucketSettingType.INSTANCE, IndicatorSettingType.INSTANCE, RatingSettingType.INSTANCE,
				AssetAllocationReportComponentSettingXmlType.INSTANCE,AssetAllocationComponentAssociationXmlType.INSTANCE,
				ComponentParameters.ImpactedTemplateType.INSTANCE,
				FavoriteBucketType.INSTANCE
			});
		}
	}

	private void checkUsagesForModification() {
		// Picks the component settings whose keys the set reports as updated.
		MoList updatedComponentMos = moSet.getAll(AssetAllocationReportComponentSettingType.INSTANCE).filter((MoFilter) mo ->
			moSet.isUpdated(mo.getKey())
		);
		checkUsages(updatedComponentMos, false);
	}

	private boolean checkUsagesForDeletion(MoList mos) {
		// Objects of other types, such as folders, are dropped first; when no component remains,
		// the check passes.
		MoList deletedComponentMos = mos.filter(AssetAllocationReportComponentSettingType.INSTANCE);
		return checkUsages(deletedComponentMos, true);
	}

	private boolean checkUsages(MoList componentMos, boolean forDeletion) {
		MoDescriptionHandler descriptionHandler = panelContext.getDescriptionHandler();
		List<ReportMessage> reportMessages = new ArrayList<>();
		// Only components with at least one impacted template produce a message; when none do, the
		// result is true with no dialog.
		for (ManagedObject componentMo : componentMos) {
			Set<Integer> impactedTemplateIds = internalComponentSettingModel.getImpactedTemplateIds(componentMo);
			if (!impactedTemplateIds.isEmpty()) {
				Message currentMessage;
				if (forDeletion) {
					// An error for deletion and a warning for modification, both using the same
					// message key.
					currentMessage = Message.error("msg.check.usage");
				} else {
					currentMessage = Message.warning("msg.check.usage");
				}
				// Placeholders: 0 is the component type name, 1 the component name, 2 the template
				// count, 3 the report setting type name. For example, a component used by three
				// templates puts 3 in slot 2.
				currentMessage.set("0", descriptionHandler.getName(AssetAllocationReportComponentSettingType.INSTANCE));
				currentMessage.set("1", (Serializable) componentMo.get(AssetAllocationReportComponentSettingType.NAME));
				currentMessage.set("2", StringUtils.toString(impactedTemplateIds.size()));
				currentMessage.set("3", descriptionHandler.getName(AssetAllocationReportSettingType.INSTANCE));

				// The message is tied to the component's key and to no field.
				reportMessages.add(new ReportMessage(componentMo.getKey(), null, currentMessage));
			}
		}

		if (!reportMessages.isEmpty()) {
			// One dialog lists every message; returning false means at least one component is in
			// use.
			JMoStatusTableDialog.init(moSet, reportMessages, descriptionHandler, this).get().showDialog();
			return false;
		} else {
			return true;
		}
	}

	boolean isComponentSelected() {
		return selectionHandler.getLastSelectedMo(AssetAllocationReportComponentSettingType.INSTANCE) != null;
	}

	/**
	 * Tree leaf renderer that gives external components their own icon.
	 */
	static class ComponentSettingRenderer implements JMoTreeBuilder.ItemRenderer {
		@Override
		public ImageIcon getIcon(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			boolean isExternal = TAssetAllocationComponentTypeType.isExternal(managedObject);
			if (isExternal) {
				return IconsResource.getImageIcon("selectiontreepanelbuilder.leaficon.external");
			} else {
				return IconsResource.getImageIcon("selectiontreepanelbuilder.leaficon");
			}
		}

		@Override
		public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}

		@Override
		public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
			return null;
		}
	}
}
