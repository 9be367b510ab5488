/*
 * Builds the data-extract format screen: a tree of folders and formats on the left and an editor
 * for the selected node on the right. The constructor loads all needed managed objects into one
 * shared MoSet, then builds the layout and listeners. Selecting a format lazily reads its stored
 * XML into a separate editable MoSet that is cached in the DETemplate model, and prompt values are
 * kept per format key across selections. commit merges the selected format's graphical objects
 * into the shared set, runs the checks, and only then hands the work to the model and rebuilds the
 * tree.
 */
package com.brabetor.client.dataextract;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.action.AddFormatAction;
import com.brabetor.client.dataextract.action.DuplicateFormatAction;
import com.brabetor.client.dataextract.check.ColumnsAreDifferentCheck;
import com.brabetor.client.dataextract.check.DEFormatCheck;
import com.brabetor.client.dataextract.check.FolderCheck;
import com.brabetor.client.dataextract.run.DEFormatRenderer;
import com.brabetor.client.dataextract.utils.DataExtractUtils;
import com.brabetor.client.dataextract.utils.SelectionHelper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.client.utils.folder.AddFolderAction;
import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.panel.KeepSettingOnRefreshSave;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.utils.sorter.FolderTreeSorter;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoSetStatusHandler;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.interfaces.dataextract.model.filters.AvailableFilterTypes;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.interfaces.dataextract.model.universes.DESectionType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;
import com.brabetor.interfaces.dataextract.operations.DEReadFormatOpContext;
import com.brabetor.interfaces.dataextract.operations.DEReadUniversesOpContext;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.dataextract.DEGroupType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.dataextract.DEUserType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.TPromptTypeLgType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.tech.securitygroup.SecurityGroupUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

/**
 * Keeps the tree, the toolbar, the right-hand editor and the per-format editable sets in step
 * around one shared MoSet.
 */
public class DETemplatePanel extends AbstractJMoPanel
{
	static final ImageIcon NEW_FORMAT_ICON = IconsResource.getImageIcon("add.format");
	static final ImageIcon REMOVE_ICON = IconsResource.getImageIcon("button-delete");
	static final ImageIcon DUPLICATE_FORMAT_ICON = IconsResource.getImageIcon("copy.icon");
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler selectionHandler;
	/**
	 * Prompt values captured when the user leaves a format, keyed by format key, so that a later
	 * re-read of that format's XML starts from what the user had entered.
	 */
	private final Map<Key, Map<String, Serializable>> promptValuesByFormatKey;
	/**
	 * Panel-wide read-only flag; it sets action access, editor factories and the tree builder to
	 * read-only.
	 */
	private final boolean rightReadOnly;
	private final MoPanelContext deFormatPanelContext;

	/**
	 * Shared set holding templates, folders, universes and reference data; tree root and
	 * association objects are reset into it on every tree refresh.
	 */
	private MoSet moSet;
	private DETemplate deModel;
	private JPanel rightPanel;
	private DETemplateEditionPanel deTemplateEditionPanel;
	private JMoTreePanel treePanel;
	private JMoTree moTree;
	private HierarchyManager hierarchyManager;
	private DefaultMoTreeModel defaultMoTreeModel;
	private AddFolderAction addFolderAction;
	private AddFormatAction addFormatAction;
	private RemoveAction removeAction;
	private DuplicateFormatAction duplicateAction;
	private JPanel folderEditionPanel;
	private AvailableFilterTypes universesAvailableFilterTypes;
	private DEUserRightManagement userManagement;
	/**
	 * Format whose editor is currently shown; null after a folder or the root is selected and
	 * before any format selection.
	 */
	private ManagedObject selectedFormatMo;

	/**
	 * Order matters: loadData creates moSet and userManagement, which the panel context, tree
	 * renderer and actions below all read, and createLayout must create rightPanel and the actions
	 * before addListeners registers callbacks that use them.
	 */
	public DETemplatePanel(MoAccess moAccess, boolean rightReadOnly)
	{
		this.promptValuesByFormatKey = new HashMap<>();

		this.moAccess = moAccess;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		this.rightReadOnly = rightReadOnly;

		loadData();

		deFormatPanelContext = MoPanelContextBuilder
				.init(moAccess, moSet)
				.withMoSelectionHandler(selectionHandler)
				.withKeepSettingOnRefreshSave(new KeepSettingOnRefreshSave())
				.withReadOnly(rightReadOnly)
				.getPanelContext();

		createLayout();
		addListeners();

	}

	/**
	 * Builds a single-field template key from the id and lets the tree expand down to it and
	 * select it, which fires the format selection listener.
	 */
	void selectFormat(Integer id)
	{
		moTree.expandAndSelect(KeyBuilder.createSingle(DETemplateType.INSTANCE, id));
	}

	/**
	 * Operator precedence makes this deModel.isModified() OR (editor present AND editor modified);
	 * with no editor shown only the model is consulted.
	 */
	@Override
	public boolean isModified()
	{
		return deModel.isModified() || deTemplateEditionPanel != null && deTemplateEditionPanel.isModified();
	}

	/**
	 * Returns false without doing anything when nothing changed, when the editor refuses its own
	 * commit, when checks report messages, or when an exception is shown; otherwise returns what
	 * the model commit returns.
	 */
	public boolean commit()
	{
		if (!isModified())
		{
			return false;
		}
		try
		{
			if (deTemplateEditionPanel == null || deTemplateEditionPanel.commit())
			{
				deFormatPanelContext.getKeepSettingOnRefreshSave().doSave();
				// Writes edited formats back into their XML before the checks, so DEFormatCheck
				// sees the current content.
				deModel.updateXmlFormats();

				// The checks read the graphical selected-field objects from moSet, so the selected
				// format's editable objects are copied in first.
				addGfxMosToMoSet();

				MoSetStatusHandler statusProvider = new MoSetStatusHandler(moSet, new ObjectType[]{DETemplateType.INSTANCE, FolderType.INSTANCE, DEGfxFormatSelectedFieldType.INSTANCE}, true,
						descriptionHandler);
				statusProvider.addCheck(new DEFormatCheck(moSet, deModel, moAccess));
				statusProvider.addCheck(new FolderCheck());
				statusProvider.addCheck(new ColumnsAreDifferentCheck(moSet));
				statusProvider.refresh();

				// Any message blocks the save: the status dialog lists them and the commit stops
				// here.
				if (statusProvider.hasMessages())
				{
					JMoStatusTableDialog.init(moSet, statusProvider.getReportMessages(), descriptionHandler, this).get().showDialog();
					return false;
				}

				// Clears the graphical objects again so the shared set no longer holds them when
				// the model commit runs.
				removeGfxMosFromMoSet();

				final boolean commited = deModel.commit(moAccess, descriptionHandler);
				// Rebuilds root and associations so renamed or moved items show their saved state.
				refreshTree();
				return commited;

			}
		}
		catch (Exception ex)
		{
			ExceptionDialog.showException(ex);
		}
		return false;
	}

	/**
	 * Resets both graphical object types to an empty list, removing every object of those types
	 * from the shared set.
	 */
	private void removeGfxMosFromMoSet()
	{
		moSet.reset(new ObjectType[]{DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatType.INSTANCE}, Collections.emptyList());
	}

	/**
	 * Does nothing unless a format is selected and its editable set is loaded. Existing graphical
	 * objects are cleared first so repeated commits do not add duplicates, then both graphical
	 * types from the editable set are inserted.
	 */
	private void addGfxMosToMoSet()
	{
		if (selectedFormatMo != null && deModel.getEditableMoSetForMo(selectedFormatMo) != null)
		{
			removeGfxMosFromMoSet();
			MoSet editableMoSet = deModel.getEditableMoSetForMo(selectedFormatMo);
			MoList all = editableMoSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE);
			all.addAll(editableMoSet.getAll(DEGfxFormatType.INSTANCE));
			all.forEach(managedObject -> moSet.insertMo(managedObject));
		}
	}

	/**
	 * Help follows the editor when a format editor is shown; otherwise it falls back to the
	 * screen-code lookup, always under the data-extract module.
	 */
	public HelpContextIDProvider getHelpIDProvider()
	{
		return new HelpContextIDProvider()
		{

			@Override
			public String getCurrentHelpID(String currentScreenCode)
			{
				if (deTemplateEditionPanel != null)
				{
					return deTemplateEditionPanel.getHelpIDProvider().getCurrentHelpID(currentScreenCode);
				}
				return HelpContextIDProvider.SCREEN_CODE_BASED.getCurrentHelpID(currentScreenCode);
			}

			@Override
			public String getModule()
			{
				return HelpModule.DATA_EXTRACT.getModuleName();
			}
		};
	}

	/**
	 * Runs the universes operation first, because its result list and available filter types feed
	 * the set built below. The query batch loads every template, only the rows-limitation
	 * parameter, lists of values, queries, users and groups, the DE user rows of the current user,
	 * and only folders whose TYPE_ID is 2.
	 */
	protected void loadData()
	{
		DEReadUniversesOpContext universesContext = DEReadUniversesOpContext.initOnlyUniverses(new MoOperationErrorCallbackDialog(this));
		moAccess.runOperation(universesContext);
		List<ManagedObject> universes = universesContext.getResults();
		universesAvailableFilterTypes = universesContext.getAvailableFilterTypes();
		MoSetBuilder moSetBuilder = MoSetBuilder
				.init(moAccess.getLocale())
				.addAll(moAccess.runQueries(new MoQuery[]{

						moAccess.startQuery(DETemplateType.INSTANCE).selectAll()
						, moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_DATA_EXTRACT_ROWS_LIMITATION.getParamName()))
								.selectAll()
						, moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll()
						, moAccess.startQuery(RepQueryType.INSTANCE).selectAll()
						, moAccess.startQuery(TechUserType.INSTANCE).selectAll()
						, moAccess.startQuery(DEGroupType.INSTANCE).selectAll()
						, moAccess.startQuery(DEUserType.INSTANCE, Constraints.equal(DEUserType.USER_ID, moAccess.getUserId())).selectAll()
						, moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, 2)).selectAll()

				}))
				.addAll(universes);

		moSet = moSetBuilder.getMoSet();
		deModel = new DETemplate(moSet);

		// Rights are derived from the current user's TechUser object in the freshly built set, so
		// this must come after moSet is assigned.
		ManagedObject userMo = moSet.findMo(KeyBuilder.createSingle(TechUserType.INSTANCE, moAccess.getUserId()));
		userManagement = new DEUserRightManagementImpl(rightReadOnly, userMo, moAccess);
	}

	/**
	 * Left side is the format tree, right side the edition container; the divider starts 300
	 * pixels from the left.
	 */
	protected void createLayout()
	{

		setLayout(new BorderLayout());
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		JPanel listPanel = createDEFormatListPanel();
		JPanel editionPanel = createEditionPanel();
		splitPane.setLeftComponent(listPanel);
		splitPane.setRightComponent(editionPanel);
		splitPane.setDividerLocation(300);

		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);

		add(splitPane);
	}

	private void addListeners()
	{

		// On folder selection the current format's prompt state is saved first, then the remove
		// action follows only the panel-wide read-only flag, and the folder name editor replaces
		// whatever was on the right.
		selectionHandler.addListener(FolderType.INSTANCE, (MoSingleSelectionListener) mo ->
		{
			storeEditionInformations();
			removeAction.changeAccess(rightReadOnly ? Access.NONE : Access.FULL);
			updateToolBar(mo);
			removeEditionPanel();
			// Dropping the editor reference makes isModified and commit ignore the previous
			// format's editor.
			deTemplateEditionPanel = null;
			if (mo != null)
			{
				rightPanel.add(folderEditionPanel);
			}
			revalidate();
			repaint();
		});
		// On format selection the previous format's state is saved before selectedFormatMo is
		// overwritten, since storeEditionInformations reads the old value. Remove access is NONE
		// for formats the user cannot change or that are locked.
		selectionHandler.addListener(DETemplateType.INSTANCE, (MoSingleSelectionListener) formatMo ->
		{
			storeEditionInformations();
			selectedFormatMo = formatMo;
			if (formatMo != null)
			{
				final Access access = userManagement.isFormatInReadOnlyOrLocked(formatMo) ? Access.NONE : Access.FULL;
				removeAction.changeAccess(access);
			}
			updateToolBar(formatMo);
			removeEditionPanel();
			deTemplateEditionPanel = null;
			if (formatMo != null)
			{
				rightPanel.add(createFormatEditionPanel(formatMo));
			}
			revalidate();
			repaint();
		});
		// New templates, whether added or duplicated, become authorized for the current user as
		// soon as they are created in the set.
		moSet.addCreationChangeListener(DETemplateType.INSTANCE, mo -> userManagement.addAuthorizedFormat(mo));
		// Name changes re-sort the tree; lock changes also repaint because the renderer shows
		// read-only or locked state.
		moSet.addUpdateChangeListener(DETemplateType.INSTANCE, (mo, field, value) ->
		{
			if (DETemplateType.NAME.equals(field))
			{
				refreshTree();
			}
			if (DETemplateType.IS_LOCKED.equals(field))
			{
				refreshTree();
				revalidate();
				repaint();
			}
		});
		moSet.addUpdateChangeListener(FolderType.INSTANCE, (mo, field, value) -> refreshTree());
	}

	/**
	 * Saves the prompt values of the format being left. If its editable set holds no prompt value
	 * changes, the set is dropped from the model so the next selection re-reads it from XML with
	 * the cached prompt values.
	 */
	private void storeEditionInformations()
	{
		if (selectedFormatMo == null)
		{
			return;
		}
		MoSet gfxMoSet = deModel.getEditableMoSetForMo(selectedFormatMo);
		if (gfxMoSet == null)
		{
			return; // Not loaded, so no modification was done on prompts
		}
		Map<String, Serializable> promptValues = DEGfxPromptValueType.getPromptValues(gfxMoSet);
		promptValuesByFormatKey.put(selectedFormatMo.getKey(), promptValues);
		if (!gfxMoSet.containsChanges(new ObjectType[]{DEGfxPromptValueType.INSTANCE}))
		{
			deModel.removeMoSet(selectedFormatMo.getKey());
		}
	}

	private void removeEditionPanel()
	{
		rightPanel.removeAll();
	}

	/**
	 * The hierarchy must exist before the tree model, and the tree before createToolBar, which
	 * attaches the popup menu and actions to moTree.
	 */
	private JPanel createDEFormatListPanel()
	{

		hierarchyManager = initHierarchy();
		defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
		// One renderer serves root, folders and formats and greys out formats the user cannot edit
		// or that are locked.
		DEFormatRenderer deFormatRenderer = new DEFormatRenderer(formatMo -> userManagement.isFormatInReadOnlyOrLocked(formatMo));

		treePanel = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, rightReadOnly)
				.useObjectTypeRenderer(HierarchyRootType.INSTANCE, deFormatRenderer)
				.useObjectTypeRenderer(FolderType.INSTANCE, deFormatRenderer)
				.useObjectTypeRenderer(DETemplateType.INSTANCE, deFormatRenderer)
				.setAsDraggable(new DEDragAction(), false)
				.setAsDroppable(new DEDropAction(moSet, userManagement, hierarchyManager, focusedMoKey -> {
					refreshTree();
					selectInTree(focusedMoKey);
				}, folderMo -> MessageDialog.showMessageDialog(this, Message.error("msg.data.extract.folder.move.not.enough.rights").set("FOLDER_NAME", (Serializable) folderMo.get(FolderType.NAME)))))
				.setAsMultipleSelection().getTreePanel();
		treePanel.setName("formatsTreePanel");

		moTree = treePanel.getTree();
		moTree.setName("formats");
		moTree.setRootVisible(true);

		defaultMoTreeModel.allTreeChanged();
		createToolBar();
		return treePanel;
	}

	/**
	 * Each action is added to both the popup menu and the tree toolbar. updateToolBar(null) at the
	 * end needs all four actions to exist, and sets the enabled states for the root selection.
	 */
	private void createToolBar()
	{
		JMoPopupMenu popupMenu = new JMoPopupMenu();
		moTree.setPopupMenu(popupMenu);

		// Tree toolBar
		treePanel.clearToolbar();

		// CreateFolderAction
		addFolderAction = new AddFolderAction(2, DETemplateType.FOLDER_ID, key -> {
			refreshTree();
			selectInTree(key);
		}, this, selectionHandler, moAccess, moSet, rightReadOnly)
		{

			@Override
			public void actionPerformed()
			{
				int modifiers = getModifiers();
				// Ctrl+Shift+Alt opens the universe dump dialog instead of creating a folder
				if ((modifiers & MouseEvent.SHIFT_MASK) != 0 && (modifiers & MouseEvent.CTRL_MASK) != 0
						&& (modifiers & MouseEvent.ALT_MASK) != 0)
				{
					DEDumpUniverseDialog.show(DETemplatePanel.this, DETemplatePanel.this.moAccess);
					return;
				}
				super.actionPerformed();
			}

		};
		popupMenu.addAction(addFolderAction);
		treePanel.addAction(addFolderAction, "createFolder");

		// AddFormatAction
		addFormatAction = new AddFormatAction(NEW_FORMAT_ICON, selectionHandler, descriptionHandler, moSet, rightReadOnly, this, key -> {
			refreshTree();
			selectInTree(key);
		}, moAccess);
		popupMenu.addAction(addFormatAction);
		treePanel.addAction(addFormatAction, "createFormat");

		// DeleteFormatAction
		String removeFormatLabel = ATRResource.getString("deformat.remove");
		removeAction = new RemoveAction(removeFormatLabel, rightReadOnly);
		popupMenu.addAction(removeAction, removeFormatLabel);
		treePanel.addAction(removeAction, removeFormatLabel);

		// DuplicateFormatAction
		DuplicateFormatAction.CreateFormatFunctor createFunctor = (formatMo, folderId) -> {
			Key newDeFormatMoKey = createDEFormatMo(formatMo);
			userManagement.addAuthorizedFormat(moSet.findMo(newDeFormatMoKey));
			refreshTree();
			selectInTree(newDeFormatMoKey);
		};

		String duplicateFormatLabel = ATRResource.getString("deformat.duplicate");
		duplicateAction = new DuplicateFormatAction(duplicateFormatLabel, DUPLICATE_FORMAT_ICON, createFunctor, selectionHandler, rightReadOnly);
		popupMenu.addAction(duplicateAction, duplicateFormatLabel);
		treePanel.addAction(duplicateAction, duplicateFormatLabel);

		// Separator
		treePanel.addSeparator();

		JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu);

		// Search Criteria
		treePanel.addFilterTextWithFields(new StringField[]{DETemplateType.NAME,
				DETemplateType.CODE});

		updateToolBar(null);
	}

	/**
	 * The folder editor is built once and reused for every folder selection; only format editors
	 * are rebuilt per selection.
	 */
	private JPanel createEditionPanel()
	{
		folderEditionPanel = createFolderEditionPanel();
		rightPanel = new JPanel(new BorderLayout());
		// Minimum size keeps the split pane from shrinking the editor below 610 by 650 pixels.
		rightPanel.setMinimumSize(new Dimension(610, 650));
		return rightPanel;
	}

	private JPanel createFolderEditionPanel()
	{

		// The editor factory is bound to selectionHandler, so the single name field follows
		// whichever folder is selected.
		JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
		JMoTextField folderName = (JMoTextField) factory.getEditor(FolderType.NAME);
		JPanel panel = GUIGridPanelBuilder.init()
				.add(descriptionHandler.getName(FolderType.NAME), folderName).getFilledPanel(ATRResource.getString("deFormat.folder.definition"));

		JComponentUtils.resizeComponent(folderName, new Dimension(350, 20));
		panel.setName("folderEditionPanel");

		JPanel mainContainer = GUIGridPanelBuilder.init().getPanel();
		mainContainer.add(panel,
				new GridBagConstraints(0, 0, 200, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
						new Insets(5, 5, 5, 5), 0, 0));
		return mainContainer;
	}

	/**
	 * Selects the format in the model before loading its graphical set. When the XML cannot be
	 * read into a graphical format, an error label is shown and deTemplateEditionPanel stays null,
	 * so isModified and commit ignore it.
	 */
	private JPanel createFormatEditionPanel(ManagedObject formatMo)
	{
		deModel.select(formatMo);
		MoSet gfxFormatMoSet = createGfxMoSet(formatMo);
		if (gfxFormatMoSet == null)
		{
			JPanel messagePanel = new JPanel(new GridBagLayout());
			AlertLabel alertLabel = new AlertLabel();
			alertLabel.error(ATRResource.getString("data.extract.unable.to.parse.format"));
			messagePanel.add(alertLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			return messagePanel;
		}
		deTemplateEditionPanel = new DETemplateEditionPanel(formatMo, deModel, universesAvailableFilterTypes, userManagement, deFormatPanelContext, treePanel);
		return deTemplateEditionPanel;
	}

	/**
	 * Returns the cached editable set when one exists, so switching back to a format keeps unsaved
	 * edits. Otherwise it reads the stored XML together with any cached prompt values and returns
	 * null if no graphical format with the template's own ID comes back.
	 */
	private MoSet createGfxMoSet(ManagedObject formatMo)
	{
		MoSetBuilder moSetBuilder = MoSetBuilder.init();

		if (formatMo == null)
		{
			return null;
		}

		MoSet gfxMoSet = deModel.getEditableMoSetForMo(formatMo);
		if (gfxMoSet != null)
		{
			return gfxMoSet;
		}

		Map<String, Serializable> promptValues = promptValuesByFormatKey.get(formatMo.getKey());
		if (promptValues == null)
		{
			promptValues = Collections.emptyMap();
		}

		Integer formatId = formatMo.get(DETemplateType.ID);
		// Init operation with last saved xml
		DEReadFormatOpContext formatContext = DEReadFormatOpContext.initWithPromptValues(formatId, formatMo.get(DETemplateType.XML), promptValues, new MoOperationErrorCallbackDialog(this));

		moAccess.runOperation(formatContext);
		List<ManagedObject> gfxFormatMoAndCoList = formatContext.getResults();

		MoList degfxFormatMoList = MoUtils.filter(gfxFormatMoAndCoList, DEGfxFormatType.INSTANCE);
		ManagedObject deGfxFormatMo = degfxFormatMoList.findMo(DEGfxFormatType.ID, formatId);
		if (deGfxFormatMo == null)
		{
			return null;
		}
		String universeName = deGfxFormatMo.get(DEGfxFormatType.UNIVERSE_UNIQUE_NAME);
		// The format names its universe by unique name; the first match in the shared set is used
		// and its sections and fields are loaded on demand before being copied.
		ManagedObject universeMo = moSet.find(DEUniverseType.INSTANCE, DEUniverseType.UNIQUE_NAME, universeName).getFirst();

		DataExtractUtils.loadUniverseIfNecessary(moAccess, moSet, this, universeMo);

		Integer universeId = universeMo.get(DEUniverseType.ID);
		// The editable set gets all templates, the universe, the operator reference objects, the
		// read results, this format's audit rows, parameters, folders, and only the sections and
		// visible fields of that universe, plus lists of values, queries, users and cached prompt
		// types.
		gfxMoSet = moSetBuilder.addAll(moSet.getAll(DETemplateType.INSTANCE))
				.add(universeMo)
				.addAll(Operator.TOperatorType.INSTANCE.getInitialMos())

				.addAll(gfxFormatMoAndCoList)
				.addAll(moAccess.startQuery(AuditType.INSTANCE,
						Constraints.and(Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.DE_FORMAT), Constraints.equal(AuditType.ENTITY_ID, formatId))).selectAll().execute())
				.addAll(moSet.getAll(ATTRParamType.INSTANCE))
				.addAll(moSet.getAll(FolderType.INSTANCE))
				.addAll(moSet.getAll(DESectionType.INSTANCE, new MoFieldFilter(DESectionType.UNIVERSE_ID, universeId)))
				.addAll(moSet.getAll(DEFieldType.INSTANCE, new AndFilter(new MoFilter[]{
						new MoFieldFilter(DEFieldType.IS_VISIBLE, Boolean.TRUE),
						new MoFieldFilter(DEFieldType.UNIVERSE_ID, universeId)
				})))
				.addAll(moSet.getAll(RepListOfValueType.INSTANCE))
				.addAll(moSet.getAll(RepQueryType.INSTANCE))
				.addAll(moSet.getAll(TechUserType.INSTANCE))
				.addAll(moAccess.getFromCache(new ObjectType[]{TPromptTypeType.INSTANCE, TPromptTypeLgType.INSTANCE}))
				.getMoSet();

		// Registering the set in the model is what later makes getEditableMoSetForMo find it in
		// commit and storeEditionInformations.
		deModel.putMoSet(formatMo, gfxMoSet);
		return gfxMoSet;
	}

	/**
	 * Format selected: folder creation and duplication allowed, format creation not, removal only
	 * if editable. Folder selected: every action but duplication. Root or nothing: only folder
	 * creation.
	 */
	private void updateToolBar(ManagedObject selectedMo)
	{
		if (selectedMo != null && DETemplateType.INSTANCE.equals(selectedMo.getObjectType()))
		{
			addFolderAction.setEnabled(true);
			addFormatAction.setEnabled(false);
			removeAction.setEnabled(!userManagement.isFormatInReadOnlyOrLocked(selectedMo));
			duplicateAction.setEnabled(true);
		}
		else if (selectedMo != null && FolderType.INSTANCE.equals(selectedMo.getObjectType()))
		{
			addFolderAction.setEnabled(true);
			addFormatAction.setEnabled(true);
			removeAction.setEnabled(true);
			duplicateAction.setEnabled(false);
		}
		else
		{// Root
			addFolderAction.setEnabled(true);
			addFormatAction.setEnabled(false);
			removeAction.setEnabled(false);
			duplicateAction.setEnabled(false);
		}
		// Force ToolBar update
		moTree.getPopupMenu().repaint();
		moTree.getPopupMenu().updateUI();
		treePanel.getTreeToolBar().repaint();
		treePanel.getTreeToolBar().updateUI();
	}

	/**
	 * Associations are rebuilt from the current folders before the tree re-reads the hierarchy;
	 * without this, moved or new top-level folders would not appear under the root.
	 */
	private void refreshTree()
	{
		createRootAssociations();
		moTree.refreshHierarchy();
	}

	/**
	 * Null keys are ignored, and so are keys that resolve to no Swing path; the selection fires
	 * the usual selection listeners.
	 */
	private void selectInTree(Key key)
	{
		if (key == null)
		{
			return;
		}
		final HierarchyManager.TreePath path = hierarchyManager.findPath(key);
		final TreePath swingPath = defaultMoTreeModel.getSwingPath(path);
		if (swingPath != null)
		{
			treePanel.getTree().setSelectionPath(swingPath);
		}
	}

	/**
	 * Root associations must be in the set before the builder is given the root object.
	 */
	private HierarchyManager initHierarchy()
	{
		HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet);
		declareHierarchyManagerBuilder(hierarchyManagerBuilder, moSet, moAccess.getDescriptionHandler());
		ManagedObject rootMo = createRootAssociations();
		return hierarchyManagerBuilder.get(rootMo);

	}

	/**
	 * Links the root to folders by folder ID, lets FolderUtils declare folder nesting and
	 * folder-to-format links for folders of type 2, and sorts all three levels with one shared
	 * sorter.
	 */
	private static void declareHierarchyManagerBuilder(HierarchyManagerBuilder hierarchyManagerBuilder, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler)
	{
		hierarchyManagerBuilder.declareHierarchyAssocType(HierarchyRootType.ID, FolderType.ID);
		FolderUtils.declareHierarchyFor(2, DETemplateType.FOLDER_ID, hierarchyManagerBuilder);
		HierarchyManagerBuilder.Sorter sorter = new FolderTreeSorter(moSet, descriptionHandler);
		hierarchyManagerBuilder.registerSorter(HierarchyRootType.INSTANCE, sorter);
		hierarchyManagerBuilder.registerSorter(FolderType.INSTANCE, sorter);
		hierarchyManagerBuilder.registerSorter(DETemplateType.INSTANCE, sorter);
	}

	/**
	 * Replaces every root object with a fresh one and every association with one per top-level
	 * folder. For example, top-level folders 10 and 12 yield associations from 1, the value also
	 * given to createRoot, to 10 and to 12.
	 */
	private ManagedObject createRootAssociations()
	{
		ManagedObject rootMo = HierarchyRootType.createRoot(ATRResource.getString("deFormat.rootnode"), 1);
		moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
		List<ManagedObject> moToAdd = createAssoc(moSet);
		moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
		return rootMo;
	}

	/**
	 * Only folders with no parent and TYPE_ID 2 hang under the root; nested folders are reached
	 * through the hierarchy declared for folders.
	 */
	private static List<ManagedObject> createAssoc(ReadOnlyMoSet moSet)
	{
		List<ManagedObject> moToAdd = new ArrayList<>();
		List<ManagedObject> rootChildrenfolderMo = moSet.getAll(FolderType.INSTANCE, new AndFilter(new MoFilter[]{new IsNullFilter(FolderType.PARENT_ID),
				new MoFieldFilter(FolderType.TYPE_ID, 2)
		}));
		for (ManagedObject folderMo : rootChildrenfolderMo)
		{
			Integer formatId = folderMo.get(FolderType.ID);
			ManagedObject associationMo = HierarchyAssocType.createAssociation(1, formatId);
			moToAdd.add(associationMo);
		}
		return moToAdd;
	}

	/**
	 * Creates the copy under a new id from moAccess. The code must be unique among all templates
	 * and the name unique within the source folder; on a clash a numbered variant is chosen. The
	 * XML is rewritten with the final name and code, and the copy goes into the shared group.
	 */
	private Key createDEFormatMo(final ManagedObject formatMo)
	{
		Integer nextId = moAccess.getNextId(DETemplateType.INSTANCE);
		Key key = KeyBuilder.createSingle(DETemplateType.INSTANCE, nextId);
		moSet.create(key);

		Integer folderId = formatMo.get(DETemplateType.FOLDER_ID);
		String code = formatMo.get(DETemplateType.CODE);
		if (formatCodeAlreadyExists(code))
		{
			code = postfixIfNeeded(formatMo, DETemplateType.CODE, 0);
		}
		String name = formatMo.get(DETemplateType.NAME);
		if (formatNameAlreadyExistsInFolder(folderId, name))
		{
			name = postfixIfNeeded(formatMo, DETemplateType.NAME, 0);
		}

		String xml = DataExtractUtils.updateNameAndCodeInXml(formatMo, code, name);

		moSet.update(key, DETemplateType.CODE, code);
		moSet.update(key, DETemplateType.NAME, name);

		moSet.update(key, DETemplateType.XML, xml);
		moSet.update(key, DETemplateType.FOLDER_ID, folderId);
		moSet.update(key, DETemplateType.DESCRIPTION, formatMo.get(DETemplateType.DESCRIPTION));
		moSet.update(key, DETemplateType.GROUP_ID, SecurityGroupUtils.SHARED_GROUP_ID);
		return key;
	}

	private boolean formatNameAlreadyExistsInFolder(Integer folderId, String name)
	{
		return moSet.hasObjects(DETemplateType.INSTANCE, new AndFilter(new MoFilter[]{new MoFieldFilter(DETemplateType.FOLDER_ID, folderId), new MoFieldFilter(DETemplateType.NAME, name)}));
	}

	private boolean formatCodeAlreadyExists(String code)
	{
		return moSet.hasObjects(DETemplateType.INSTANCE, DETemplateType.CODE, code);
	}

	/**
	 * Tries the plain value for i equal to 0, then value(1), value(2) and so on until no template
	 * has that value in the field. For example, with "EXP" and "EXP(1)" taken, the calls check
	 * "EXP", "EXP(1)", then return "EXP(2)".
	 */
	private String postfixIfNeeded(ManagedObject formatMo, StringField field, int i)
	{
		String fieldValue = formatMo.get(field);
		if (moSet.hasObjects(DETemplateType.INSTANCE, field, i == 0 ? fieldValue : fieldValue + "(" + i + ")"))
		{
			i++;
			return postfixIfNeeded(formatMo, field, i);
		}
		return i == 0 ? fieldValue : fieldValue + "(" + i + ")";
	}

	/**
	 * One action deletes either a folder or a format, depending on which type was selected last.
	 */
	private class RemoveAction extends MoAction
	{
		private RemoveAction(String label, boolean rightReadOnly)
		{
			// Built on the folder type, with access NONE when the panel is read-only; format
			// selection later adjusts access through changeAccess.
			super(FolderType.INSTANCE, DETemplatePanel.this.selectionHandler, rightReadOnly ? Access.NONE : Access.FULL);
			putValue("ShortDescription", label);
			putValue("LongDescription", label);

			putValue("SmallIcon", REMOVE_ICON);
			putValue("Name", "RemoveFormatOrFolder");
		}

		@Override
		public void actionPerformed()
		{
			// A last-selected folder takes priority; only without one is the last-selected format
			// removed.
			ManagedObject selectedItem = selectionHandler.getLastSelectedMo(FolderType.INSTANCE);
			if (selectedItem != null)
			{
				deleteFolder(selectedItem);
			}
			else
			{
				deleteFormat(selectionHandler.getLastSelectedMo(DETemplateType.INSTANCE));
			}
		}

		/**
		 * Deletion happens only in the shared set and user rights; the tree is refreshed even if
		 * the user declines.
		 */
		private void deleteFormat(ManagedObject formatMo)
		{
			if (!checkFormatUsedAsSubQuery(formatMo))
			{
				return;
			}

			if (RemoveConfirmationDialog.requestConfirmation(DETemplatePanel.this, formatMo.get(DETemplateType.NAME)))
			{
				moSet.delete((formatMo.getKey()));
				userManagement.removeAuthorizedFormat(formatMo);
			}
			refreshTree();
		}

		private boolean checkFormatUsedAsSubQuery(ManagedObject formatMo)
		{
			Message impactedFormatCheck = deModel.getImpactedFormatCheck("msg.deformat.check.subquery.usage", true);
			if (impactedFormatCheck != null)
			{
				JMoStatusTableDialog.init(moSet, Collections.singletonList(new ReportMessage(formatMo.getKey(), null, impactedFormatCheck)), descriptionHandler, DETemplatePanel.this).get().showDialog();
				return false;
			}
			return true;
		}

		/**
		 * Refuses to delete a folder whose subtree holds formats the user cannot change. Otherwise
		 * the confirmation wording depends on whether the folder has children in the tree.
		 */
		private void deleteFolder(ManagedObject folderMo)
		{
			if (userManagement.containsReadOnlyFormat(folderMo, hierarchyManager))
			{
				MessageDialog.showMessageDialog(DETemplatePanel.this, Message.error("msg.data.extract.folder.deletion.not.enough.rights").set("FOLDER_NAME", (Serializable) folderMo.get(FolderType.NAME)));
				return;
			}

			final int childCount = defaultMoTreeModel.getChildCount(hierarchyManager.findNode((folderMo.getKey())));
			final boolean sure;
			String folderName = folderMo.get(FolderType.NAME);

			if (childCount == 0)
			{
				sure = RemoveConfirmationDialog.requestConfirmation(DETemplatePanel.this, folderName);
			}
			else
			{
				String message = ATRResource.getMessage("msg.deletion.confirmation.folder.notEmpty", folderName);
				sure = RemoveConfirmationDialog.requestConfirmationWithSpecificMessage(DETemplatePanel.this, message);
			}

			if (sure)
			{
				deleteRecursively(folderMo);
				refreshTree();
			}

		}

		/**
		 * Depth-first: subfolders are deleted before this folder's formats, and the folder itself
		 * last, so no folder is removed while it still holds children.
		 */
		private void deleteRecursively(ManagedObject folderMo)
		{
			MoList subFolderMos = moSet.find(FolderType.INSTANCE, FolderType.PARENT_ID, folderMo.get(FolderType.ID));
			MoList formatMos = moSet.find(DETemplateType.INSTANCE, DETemplateType.FOLDER_ID, folderMo.get(FolderType.ID));

			// delete sub folders
			for (ManagedObject subFolderMo : subFolderMos)
			{
				deleteRecursively(subFolderMo);
			}

			// delete formats
			for (ManagedObject formatMo : formatMos)
			{
				// Each deletion is applied to the database right away through moAccess using a
				// one-object set; rebase then aligns the shared set with the applied deletion so a
				// later commit does not apply it again.
				MoSet localMoset = MoSetBuilder.init(moSet.getCurrentLocale())
						.add(formatMo)
						.getMoSet();

                final Key key = formatMo.getKey();
                moSet.delete(key);
                localMoset.delete(key);
                moAccess.applyChanges(localMoset, AuditCommentFunctor.DEFAULT);
                moSet.rebase(key);
			}

			// delete the folder
			MoSet localMoset = MoSetBuilder.init(moSet.getCurrentLocale())
					.add(folderMo)
					.getMoSet();

            final Key folderKey = folderMo.getKey();
            moSet.delete(folderKey);
            localMoset.delete(folderKey);
            moAccess.applyChanges(localMoset, AuditCommentFunctor.DEFAULT);
            moSet.rebase(folderKey);
		}

		@Override
		protected boolean specificallyEnabled()
		{
			return SelectionHelper.formatOrFolderSelected(selectionHandler);
		}
	}

	/**
	 * Static so that it depends only on what is passed in; the two functors call back into the
	 * panel for refreshing and error display.
	 */
	private static class DEDropAction implements DropAction
	{
		private final MoSet moSet;
		private final DEUserRightManagement userManagement;
		private final HierarchyManager hierarchyManager;
		private final AfterUpdateFunctor afterUpdateFunctor;
		private final ErrorOnFolderFunctor errorOnFolderFunctor;

		private DEDropAction(MoSet moSet, DEUserRightManagement userManagement, HierarchyManager hierarchyManager, AfterUpdateFunctor afterUpdateFunctor, ErrorOnFolderFunctor errorOnFolderFunctor)
		{
			this.moSet = moSet;
			this.userManagement = userManagement;
			this.hierarchyManager = hierarchyManager;
			this.afterUpdateFunctor = afterUpdateFunctor;
			this.errorOnFolderFunctor = errorOnFolderFunctor;
		}

		/**
		 * No target means no change. A drop whose objects mix types is ignored entirely, so every
		 * object is moved or none is.
		 */
		@Override
		public void onDrop(List<ManagedObject> mosToTransfert, ManagedObject moNullableOnFocus, boolean isSameComponent)
		{
			if (moNullableOnFocus == null)
			{
				return;
			}
			ObjectType objectTypeToTransfert = mosToTransfert.get(0).getObjectType();

			// Check mos are of same objectType
			for (ManagedObject moToTransfert : mosToTransfert)
			{
				if (!moToTransfert.getObjectType().equals(objectTypeToTransfert))
				{
					return;
				}
			}

			ObjectType targetObjectType = moNullableOnFocus.getObjectType();
			// Folder onto root becomes a top-level folder by clearing its parent; folder onto
			// folder sets the parent; format onto folder sets its folder. Any other pairing
			// changes nothing, but the callback still runs.
			if (FolderType.INSTANCE.equals(objectTypeToTransfert) && HierarchyRootType.INSTANCE.equals(targetObjectType))
			{
				for (ManagedObject moToTransfert : mosToTransfert)
				{
					moSet.update(moToTransfert.getKey(), FolderType.PARENT_ID, null);
				}
			}
			else if (FolderType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType))
			{
				for (ManagedObject moToTransfert : mosToTransfert)
				{
					moSet.update(moToTransfert.getKey(), FolderType.PARENT_ID, moNullableOnFocus.get(FolderType.ID));
				}
			}
			else if (DETemplateType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType))
			{
				for (ManagedObject moToTransfert : mosToTransfert)
				{
					moSet.update(moToTransfert.getKey(), DETemplateType.FOLDER_ID, moNullableOnFocus.get(FolderType.ID));
				}
			}
			afterUpdateFunctor.afterUpdate(moNullableOnFocus.getKey());
		}

		/**
		 * Rejects empty drags, a missing target, mixed types, folders holding formats the user
		 * cannot change, and folders dropped under their own descendants. Otherwise only the three
		 * pairings handled by onDrop are accepted.
		 */
		@Override
		public boolean rejectDrop(List<ManagedObject> mosToTransfert, ManagedObject moNullableOnFocus)
		{
			if (moNullableOnFocus == null || mosToTransfert.isEmpty())
			{
				return true;
			}
			ObjectType objectTypeToTransfert = mosToTransfert.get(0).getObjectType();
			// Check mos are of same objectType
			ObjectType targetObjectType = moNullableOnFocus.getObjectType();
			for (ManagedObject moToTransfert : mosToTransfert)
			{
				if (!moToTransfert.getObjectType().equals(objectTypeToTransfert))
				{
					return true;
				}

				if (FolderType.INSTANCE.equals(objectTypeToTransfert) && userManagement.containsReadOnlyFormat(moToTransfert, hierarchyManager))
				{
					errorOnFolderFunctor.errorOnFolder(moToTransfert);
					return true;
				}

				if (FolderType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType)
						&& targetFolderIsAChildOfFolderToMove(moNullableOnFocus, moToTransfert))
				{
					// Every dragged folder is checked for a cycle when the target is a folder.
					return true;
				}
			}
			if (FolderType.INSTANCE.equals(objectTypeToTransfert) && HierarchyRootType.INSTANCE.equals(targetObjectType))
			{
				return false;
			}
			else if (FolderType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType))
			{
				return false;
			}
			else if (DETemplateType.INSTANCE.equals(objectTypeToTransfert) && FolderType.INSTANCE.equals(targetObjectType))
			{
				return false;
			}
			return true;
		}

		/**
		 * Walks up from the target's parent by PARENT_ID until a folder with no parent. For
		 * example, with folder 5 being dragged onto folder 9 whose chain of parents is 7 then 5,
		 * the walk checks 7, then 5, and returns true.
		 */
		private boolean targetFolderIsAChildOfFolderToMove(ManagedObject moNullableOnFocus, ManagedObject moToTransfert)
		{
			Integer folderId = moToTransfert.get(FolderType.ID);
			Integer parentTargetFolderId = moNullableOnFocus.get(FolderType.PARENT_ID);
			ManagedObject parentTargetFolderMo = null;
			if (parentTargetFolderId != null)
			{
				parentTargetFolderMo = moSet.findMoByIntId(FolderType.INSTANCE, parentTargetFolderId);
			}
			// Browse the hierarchy to check parent id match
			while (parentTargetFolderMo != null)
			{
				if (IntegerUtils.equals(parentTargetFolderId, folderId))
				{
					return true;
				}
				else
				{
					parentTargetFolderId = parentTargetFolderMo.get(FolderType.PARENT_ID);
					if (parentTargetFolderId != null)
					{
						parentTargetFolderMo = moSet.findMoByIntId(FolderType.INSTANCE, parentTargetFolderId);
					}
					else
					{
						parentTargetFolderMo = null;
					}
				}
			}
			return false;
		}

		private interface AfterUpdateFunctor
		{
			void afterUpdate(Key key);
		}

		private interface ErrorOnFolderFunctor
		{
			void errorOnFolder(ManagedObject folderMo);
		}
	}

	private class DEDragAction implements DragAction
	{

		@Override
		public void onDragGesture(List<ManagedObject> mosToTransfer)
		{
		}

		/**
		 * Any format the user may not change blocks the whole drag; folders are not checked here
		 * but in rejectDrop.
		 */
		@Override
		public boolean rejectDrag(List<ManagedObject> mosToTransfert)
		{
			for (ManagedObject moToTransfert : mosToTransfert)
			{
				ObjectType objectTypeToTransfert = moToTransfert.getObjectType();
				if (DETemplateType.INSTANCE.equals(objectTypeToTransfert) && isFormatInReadOnly(moToTransfert))
				{
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * A format counts as read-only when the whole panel is read-only or the user is not authorized
	 * for it.
	 */
	private boolean isFormatInReadOnly(final ManagedObject formatMo)
	{
		if (userManagement.isRightReadOnly())
		{
			return true;
		}
		return userManagement.isNotAuthorizedFormat(formatMo);
	}

}
