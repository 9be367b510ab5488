/*
 * Builds the Swing panel where a data-import workflow task picks its format. The constructor runs
 * the queries. It fills the caller's set with every format, and it builds a separate local set of
 * folders, formats, related data-import objects and the task. create() finds the task's parameter
 * object and adds a button labelled with the current format. The button opens an undecorated
 * dialog holding a folder tree of formats over the local set. A listener on the builder's own
 * selection handler reacts when a format is picked: it relabels the button, writes the format id
 * into the parameter object in the caller's set, and hides the dialog.
 */
package com.brabetor.client.di.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.di.OpenFormatPanelAction;
import com.brabetor.client.di.format.DIRenderer;
import com.brabetor.client.panels.selectiontree.FolderHierarchyManager;
import com.brabetor.client.panels.selectiontree.FolderRenderer;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.dialog.DefaultUndecoratedDialog;
import com.brabetor.gui.mo.framebuttons.JMoFrameButton;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.di.DICompositeTranscoType;
import com.brabetor.metamodel.di.DIDynamicTranscoInputType;
import com.brabetor.metamodel.di.DIDynamicTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoAssocType;
import com.brabetor.metamodel.di.DIExternalTranscoInputType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.di.group.DataImportGroupType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DataImportPanelBuilder {
	private final ManagedObject taskMo;
	private final MoAccess moAccess;
	private final MoSet moSet;
	/**
	 * Shared by the tree, the shortcut button and the format listener; it is created per builder,
	 * not taken from the caller.
	 */
	private final MoSelectionHandler selectionHandler;
	private final boolean rightReadOnly;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Holds everything the tree and the button label draw on; the chosen format id is written to
	 * moSet, not here.
	 */
	private MoSet localMoSet;
	private JButton openFormatTreeButton;
	/**
	 * Created once in createOpenFormatPanel, shown again on each button click and hidden by the
	 * format listener.
	 */
	private DefaultUndecoratedDialog treeDialog;

	/**
	 * Each call makes a new builder, so the queries in loadData run again for every panel.
	 */
	public static JPanel create(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
		DataImportPanelBuilder builder = new DataImportPanelBuilder(taskMo, moAccess, moSet, rightReadOnly);
		return builder.create();
	}

	private DataImportPanelBuilder(ManagedObject taskMo, MoAccess moAccess, MoSet moSet, boolean rightReadOnly) {
		this.taskMo = taskMo;
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		// Must run here, because create() reads localMoSet to label the button and build the tree.
		loadData();
	}

	private void loadData() {
		List<ManagedObject> mos = moAccess.runQueries(
				moAccess.startQuery(DIFormatType.INSTANCE).selectAll());
		// Resets the caller's set with every format so that findTargetMo in create() can resolve
		// the parameter's FORMAT_ID against it.
		moSet.reset(new ObjectType[]{DIFormatType.INSTANCE}, mos);

		// All queries go through one runQueries call; the folder filter value 6 is the same value
		// handed to FolderHierarchyManager below. The task itself is added so the local set also
		// holds it.
		localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
				.addAll(moAccess.runQueries(
						moAccess.startQuery(FolderType.INSTANCE,
								Constraints.equal(FolderType.TYPE_ID, Integer.valueOf(6))).selectAll(),
						moAccess.startQuery(DIFormatType.INSTANCE).selectAll(),
						moAccess.startQuery(DIExternalTranscoType.INSTANCE).selectAll(),
						moAccess.startQuery(DICompositeTranscoType.INSTANCE).selectAll(),
						moAccess.startQuery(DIExternalTranscoInputType.INSTANCE).selectAll(),
						moAccess.startQuery(DIExternalTranscoAssocType.INSTANCE).selectAll(),
						moAccess.startQuery(DIDynamicTranscoType.INSTANCE).selectAll(),
						moAccess.startQuery(DIDynamicTranscoInputType.INSTANCE).selectAll(),
						moAccess.startQuery(TreatmentDefinitionType.INSTANCE).selectAll(),
						moAccess.startQuery(DataImportGroupType.INSTANCE).selectAll()))
				.add(taskMo)
				.getMoSet();
	}

	private JPanel create() {
		JPanel panel = new JPanel(new BorderLayout());
		// The parameter object is looked up by the key built from the task's TASK_PARAM_ID.
		ManagedObject paramMo = moSet.findMo(
				KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID)));
		ManagedObject formatMo = MoLinkUtils.findTargetMo(paramMo, WFTaskParamType.FORMAT_ID, moSet);
		// Only the button row goes into the returned panel; the panel itself is passed to the
		// dialog as its second argument.
		panel.add(createOpenFormatPanel(panel, formatMo));
		selectionHandler.forceSelect(taskMo);
		selectionHandler.forceSelect(paramMo);
		// Registered last, so the tree's preselection of the current format in createTreePanel
		// does not rewrite FORMAT_ID or hide the dialog.
		addFormatListener();
		return panel;
	}

	private JPanel createOpenFormatPanel(JPanel panel, ManagedObject formatMo) {
		openFormatTreeButton = new JButton();
		openFormatTreeButton.setIcon(IconsResource.getImageIcon("down.button.icon"));
		// With the text set to LEFT, the label sits to the left of the down-arrow icon.
		openFormatTreeButton.setHorizontalTextPosition(SwingConstants.LEFT);
		openFormatTreeButton.setHorizontalAlignment(SwingConstants.LEFT);
		openFormatTreeButton.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		openFormatTreeButton.setName("openFormatTreeButton");
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(new JLabel(descriptionHandler.getName(DIFormatType.INSTANCE)));
		buttonPanel.add(openFormatTreeButton);
		buttonPanel.add(createShortcut());
		// The label is set before the tree exists; a null format shows the prompt instead of a
		// name.
		updateOpenFormatButtonText(formatMo);

		JMoTreePanel treePanel = createTreePanel(formatMo);
		treeDialog = new DefaultUndecoratedDialog(treePanel, panel);

		// Places the dialog's top-left corner just under the button, so a button at screen (100,
		// 200) with a height of 24 opens it at (100, 224); pack sizes the dialog to the tree
		// before it is shown.
		openFormatTreeButton.addActionListener(e -> {
			Point locationOnScreen = openFormatTreeButton.getLocationOnScreen();
			locationOnScreen.y += openFormatTreeButton.getHeight();
			treeDialog.setLocation(locationOnScreen);
			treeDialog.pack();
			treeDialog.setVisible(true);
		});

		return buttonPanel;
	}

	private void updateOpenFormatButtonText(ManagedObject formatMo) {
		if (formatMo == null) {
			openFormatTreeButton.setText(ATRResource.getString("data.extract.workflow.please.select.template"));
		} else {
			// The format's text comes from the type stringifier, which reads from localMoSet.
			openFormatTreeButton.setText(
					TypeStringifiers.getStringifier(DIFormatType.INSTANCE).toString(formatMo, localMoSet));
		}
	}

	private JMoTreePanel createTreePanel(ManagedObject formatMo) {
		// Builds the folder hierarchy over localMoSet and places formats under folders by
		// DIFormatType.FOLDER_ID. The context carries the shared selection handler, read-only flag
		// and description handler.
		HierarchyManager hierarchyManager = FolderHierarchyManager
				.init(MoPanelContextBuilder.init(moAccess, localMoSet)
						.withMoSelectionHandler(selectionHandler)
						.withReadOnly(rightReadOnly)
						.overrideMoDescriptionHandler(descriptionHandler)
						.getPanelContext(),

						DIFormatType.FOLDER_ID, DIFormatType.INSTANCE, 6)
				.get();
		DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
		ImageIcon openFolder = IconsResource.getImageIcon("folder");
		ImageIcon closedFolder = IconsResource.getImageIcon("folder_closed");
		JMoTreePanel treePanel = JMoTreeBuilder
				.init(defaultMoTreeModel, localMoSet, selectionHandler, descriptionHandler, rightReadOnly)
				.useObjectTypeRenderer(HierarchyRootType.INSTANCE, new FolderRenderer(true, openFolder, closedFolder))
				.useObjectTypeRenderer(FolderType.INSTANCE, new FolderRenderer(true, openFolder, closedFolder))
				.useObjectTypeRenderer(DIFormatType.INSTANCE, new DIRenderer())
				.getTreePanel();
		JMoTree moTree = treePanel.getTree();
		moTree.setName("formats");
		moTree.setRootVisible(true);

		// Preselects the current format when there is one; with no format the tree opens with
		// nothing selected.
		if (formatMo != null) {
			moTree.selectNode(formatMo);
		}

		treePanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		return treePanel;
	}

	private JMoFrameButton createShortcut() {
		JMoFrameButton viewDiStream = new JMoFrameButton(
				new OpenFormatPanelAction(moAccess, selectionHandler),
				DIFormatType.INSTANCE, selectionHandler);
		viewDiStream.setName("viewDiStream");
		viewDiStream.setPreferredSize(JComponentUtils.PREFERRED_BUTTON_SIZE);
		// Starts disabled.
		viewDiStream.setEnabled(false);
		return viewDiStream;
	}

	private void addFormatListener() {
		selectionHandler.addListener(DIFormatType.INSTANCE, (MoSingleSelectionListener) formatMo -> {
			// A cleared selection is ignored, so the button and FORMAT_ID keep the last chosen
			// format.
			if (formatMo == null) {
				return;
			}
			// The parameter object is looked up again on each selection instead of being captured
			// in create().
			ManagedObject paramMo = moSet.findMo(
					KeyBuilder.createSingle(WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID)));
			updateOpenFormatButtonText(formatMo);
			moSet.update(paramMo.getKey(), WFTaskParamType.FORMAT_ID, formatMo.get(DIFormatType.ID));
			// The dialog closes after each real pick.
			treeDialog.setVisible(false);
		});
	}
}
