/*
 * Builds the data-extract run screen: a tree on the left holds templates grouped under folders,
 * and a card panel on the right is either empty or shows tabs for the definition and settings and
 * for the preview. loadData fills one shared MoSet that the tree, the editors, the selection
 * handler and the listeners all read and partly reset. Selecting a template runs a read operation,
 * replaces the format-related objects in the MoSet and rebuilds the prompt panel. The preview and
 * run buttons take the last selected template, the prompt values and the in-memory export
 * parameter object. Preview shows its result in the preview tab; run asks for a target file and
 * writes the extract there.
 */
package com.brabetor.client.dataextract.run;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.prompt.DEPromptValuationPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.folder.FolderUtils;
import com.brabetor.client.utils.sorter.FolderTreeSorter;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.files.zip.ZipFileUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.JAsyncButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.field.MinMaxInputVerifier;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.help.HelpContextIDProvider;
import com.brabetor.help.HelpModule;
import com.brabetor.help.ScreenBasedHelpContext;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptValueType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.interfaces.dataextract.model.run.ColumnSeparatorType;
import com.brabetor.interfaces.dataextract.model.run.ExtractFileType;
import com.brabetor.interfaces.dataextract.operations.DEPreviewExtractOpContext;
import com.brabetor.interfaces.dataextract.operations.DEReadFormatOpContext;
import com.brabetor.interfaces.dataextract.operations.DERunAndGetFileOpContext;
import com.brabetor.interfaces.dataextract.operations.ExportParamType;
import com.brabetor.metamodel.dataextract.DETemplateType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.reporting.input.RepQueryType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DERunPanel extends AbstractJMoPanel {

    /**
     * Card names used with cardLayout: EMPTY is shown while no template is selected and RUN while
     * one is.
     */
    private static final String EMPTY = "EMPTY";
    private static final String RUN = "RUN";

    private final MoAccess moAccess;
    private final DisplayFileFunctor displayFileFunctor;
    private final MoDescriptionHandler descriptionHandler;

    private final MoSelectionHandler selectionHandler;
    /**
     * Shared by every editor, the tree and the listener; the listener resets only the format
     * types, so the templates, folders and export parameter object loaded here stay in it.
     */
    private MoSet moSet;
    private JMoTreePanel treePanel;
    private JMoTree moTree;
    private HierarchyManager hierarchyManager;

    private final boolean rightReadOnly;
    private CardLayout cardLayout;
    private JPanel detailPanel;

    /**
     * Key of the export parameter object created in loadData; the run settings are read through it
     * and the template timeout is written through it.
     */
    private Key paramMoKey;

    private JPanel promptPanel;
    private JPanel previewResultPanel;

    private JTabbedPane tabbedPanel;
    private DEPromptValuationPanel parametersValuationPanel;
    /**
     * Null until the first approved save; after that the save dialog reopens in the folder last
     * chosen during this panel's lifetime.
     */
    private File lastSelectedDirectory;

    /**
     * The order of the calls matters: the tree and editors are built against moSet, so loadData
     * must come first, and the selection listener uses cardLayout, detailPanel, promptPanel and
     * previewResultPanel, so addListeners must follow createLayout.
     */
    public DERunPanel(MoAccess moAccess, ManagedObject unitRightMo, DisplayFileFunctor displayFileFunctor) {
        this.moAccess = moAccess;
        this.displayFileFunctor = displayFileFunctor;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = moAccess.isRightReadOnly(unitRightMo);

        loadData();
        createLayout();
        addListeners();

        // Selects the export parameter object through the same selection handler the settings
        // editors were built with.
        selectionHandler.forceSelect(moSet.findMo(paramMoKey));
    }

    /**
     * Nothing on this screen is persisted, so isModified and commit both return false.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    protected void loadData() {

        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());

        // All three queries run in one runQueries call: the rows-limitation ATTR parameter, which
        // MaxRowsVerifierProvider reads later, every template, and the folders whose TYPE_ID is 2,
        // the same value passed to FolderUtils.declareHierarchyFor.
        moSetBuilder.addAll(moAccess.runQueries(new MoQuery[] {
                moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, ATTRParamType.MO_DATA_EXTRACT_ROWS_LIMITATION.getParamName()))
                                        .selectAll(),
                moAccess.startQuery(DETemplateType.INSTANCE).selectAll(),
                moAccess.startQuery(FolderType.INSTANCE, Constraints.equal(FolderType.TYPE_ID, Integer.valueOf(2))).selectAll()}));

        // This export parameter object exists only in the MoSet, with ID 1; it starts as CSV,
        // semicolon-separated, with format, at the field's default max rows, and its TIME_OUT is
        // overwritten each time a template is selected.
        final ManagedObject paramMo = ManagedObjectBuilder.initWithDefaultValues(ExportParamType.INSTANCE)
                                                          .set(ExportParamType.ID, 1)
                                                          .set(ExportParamType.WITH_FORMAT, true)
                                                          .set(ExportParamType.MAX_ROWS, ExportParamType.MAX_ROWS.getDefaultValue())
                                                          .set(ExportParamType.FILE_TYPE, ExtractFileType.CSV)
                                                          .set(ExportParamType.COL_SEP, ColumnSeparatorType.SEMI_COLON)
                                                          .getMo();
        moSetBuilder.add(paramMo);

        // List-of-value and query objects are added next to the templates; moSet.reset in the
        // selection listener does not cover their types, so they stay loaded across selections.
        final List<ManagedObject> allListOfValueMos = moAccess.startQuery(RepListOfValueType.INSTANCE)
                                                              .selectAll()
                                                              .execute();
        moSetBuilder.addAll(allListOfValueMos);

        final List<ManagedObject> allListOfValueQueriesMos = moAccess.startQuery(RepQueryType.INSTANCE)
                                                                     .selectAll()
                                                                     .execute();
        moSetBuilder.addAll(allListOfValueQueriesMos);

        this.moSet = moSetBuilder.getMoSet();
        // The key is kept instead of the object, and the current object is fetched with findMo at
        // each use.
        this.paramMoKey = paramMo.getKey();
    }

    protected void createLayout() {

        setLayout(new BorderLayout());

        //split left/right
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(createDEFormatListPanel());
        splitPane.setRightComponent(createLaunchPanel());
        splitPane.setDividerLocation(200);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);

        add(splitPane, BorderLayout.CENTER);
    }

    public HelpContextIDProvider getHelpIDProvider() {
        return new ScreenBasedHelpContext(HelpModule.DATA_EXTRACT.getModuleName());
    }

    /**
     * Returns a JPanel for running or previewing a DEFormat, or empty JPanel (if no DEFormat is selected)
     */
    private Component createLaunchPanel() {

        cardLayout = new CardLayout();

        // Tab order is relied on: index 0 is the definition tab and index 1 the preview tab, which
        // preview selects with setSelectedIndex(1).
        tabbedPanel = GuiTabbedPanelBuilder.initHorizontal()
                                           .add(ATRResource.getString("deformat.definition"), IconsResource.getImageIcon("di.format"), createParametersPanel())
                                           .add(ATRResource.getString("deformat.preview"), IconsResource.getImageIcon("dataExtract"), createPreviewPanel())
                                           .getPanel();

        detailPanel = new JPanel(cardLayout);
        // EMPTY is added first, so CardLayout shows the blank panel until a template is selected.
        detailPanel.add(new JPanel(), EMPTY);
        detailPanel.add(tabbedPanel, RUN);

        return detailPanel;
    }

    /**
     * Panel containing the format, prompts and settings of the given DEFormat, with the action buttons
     */
    private JPanel createParametersPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        panel.add(createPromptsAndSettings(), BorderLayout.CENTER);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Returns a JPanel with the buttons "preview" and "run"
     */
    private Component createButtonPanel() {
        return GUIGridPanelBuilder.initAnchorRight()
                                  .add(createPreviewButton())
                                  .add(createRunButton()).getFilledPanel();
    }

    private JButton createPreviewButton() {
        JButton previewButton = new JAsyncButton(this::preview);
        previewButton.setName("previewBtn");
        previewButton.setText(ATRResource.getString("deformat.preview"));
        previewButton.setIcon(IconsResource.getImageIcon("dataExtract"));
        previewButton.setSize(60, 20);
        return previewButton;
    }

    /**
     * Does nothing when no template has been selected. Unlike runAndGetFile, it sends the
     * template's XML rather than its ID, together with the prompt values collected from the
     * prompt-value objects in moSet and the whole export parameter object. The result is then
     * drawn into previewResultPanel and the preview tab is brought forward.
     */
    private void preview() {
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(DETemplateType.INSTANCE);
        if (formatMo == null) {
            return;
        }

        final Map<String, Serializable> promptValueByName = DEGfxPromptValueType.getPromptValues(moSet);
        final ManagedObject paramMo = moSet.findMo(paramMoKey);

        DEPreviewExtractOpContext context = new DEPreviewExtractOpContext(formatMo.get(DETemplateType.XML),
                                                                          promptValueByName,
                                                                          moSet.getCurrentLocale(),
                                                                          new MoOperationErrorCallbackDialog(this),
                                                                          paramMo);
        moAccess.runOperation(context);

        DEPreviewUtils.displayResults(context, previewResultPanel, moAccess);

        tabbedPanel.setSelectedIndex(1);
    }

    private JButton createRunButton() {
        JButton runButton = new JAsyncButton(this::runAndGetFile);
        runButton.setName("runBtn");
        runButton.setText(ATRResource.getString("button.Execute"));
        runButton.setIcon(IconsResource.getImageIcon("run"));
        runButton.setSize(60, 20);
        return runButton;
    }

    /**
     * Runs the selected template by ID with the max rows, timeout, file type and separator read
     * from the export parameter object. Errors reported by the operation are shown in a dialog and
     * nothing is written. Otherwise the method loops until the file is written or the user cancels
     * the save dialog.
     */
    private void runAndGetFile() {
        ManagedObject formatMo = selectionHandler.getLastSelectedMo(DETemplateType.INSTANCE);
        if (formatMo == null) {
            return;
        }

        final Map<String, Serializable> promptValueByName = DEGfxPromptValueType.getPromptValues(moSet);
        final ManagedObject paramMoInMoSet = moSet.findMo(paramMoKey);
        final ExtractFileType fileType = paramMoInMoSet.get(ExportParamType.FILE_TYPE);

        final DERunAndGetFileOpContext context = new DERunAndGetFileOpContext(formatMo.get(DETemplateType.ID), promptValueByName,
                                                                              paramMoInMoSet.get(ExportParamType.MAX_ROWS),
                                                                              paramMoInMoSet.get(ExportParamType.TIME_OUT),
                                                                              fileType,
                                                                              paramMoInMoSet.get(ExportParamType.COL_SEP),
                                                                              moAccess.getLocale(), new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(context);

        if (context.hasError()) {
            // JOptionPane.createDialog returns a modal dialog, so setVisible blocks until the user
            // closes it, and dispose then releases it.
            DEMessagesPanel deMessagesPanel = new DEMessagesPanel(context.getMessages(), moAccess);
            JOptionPane optionPane = new JOptionPane(deMessagesPanel, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            JDialog dialog = optionPane.createDialog(ATRResource.getString("error"));
            dialog.setVisible(true);
            dialog.dispose();
            return;
        }

        final String extensionDesc = ATRResource.getString(fileType.getKey());
        File selectedFile = null;

        // The first call passes null, so writeFile returns false and the chooser always opens.
        // After an approved choice the loop writes to that file; if the write fails with an
        // IOException, the chooser opens again.
        while (!writeFile(fileType, context, selectedFile)) {

            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            // The filter only limits which files the chooser lists; a missing extension is added
            // later in writeFile.
            chooser.setFileFilter(new FileNameExtensionFilter(extensionDesc, fileType.getExtension()));

            if (lastSelectedDirectory != null) {
                chooser.setCurrentDirectory(lastSelectedDirectory);
            }

            int returnVal = chooser.showSaveDialog(this);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            selectedFile = chooser.getSelectedFile();
            lastSelectedDirectory = selectedFile.getParentFile();
        }
    }

    /**
     * Writes the result to a file
     */
    private boolean writeFile(ExtractFileType fileType, DERunAndGetFileOpContext context, File selectedFile) {
        // Returns false without writing when no file has been chosen yet; runAndGetFile's loop
        // relies on this.
        if (selectedFile == null) {
            return false;
        }
        try {
            // The extension check is case-sensitive: with extension csv, "report" becomes
            // "report.csv", "report.csv" stays as it is, and "report.CSV" becomes
            // "report.CSV.csv".
            if (!selectedFile.getName().endsWith("." + fileType.getExtension())) {
                selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + "." + fileType.getExtension());
            }

            // The zipped document returned by the operation is passed to ZipFileUtils.unzipFile
            // with the target file, and the file is displayed only after that call succeeds.
            ZipFileUtils.unzipFile(selectedFile, context.getZipDocument().getZipDocument());
            displayFileFunctor.displayFile(selectedFile);
            return true;
        } catch (IOException e) {
            ExceptionDialog.showException(e);
            return false;
        }
    }

    /**
     * Panel containing the format editor, prompt selection and run settings for the given DEFormat
     */
    private JPanel createPromptsAndSettings() {
        return GUIGridPanelBuilder.init()
                                  .add(createFormatPanel())
                                  .newRow()
                                  .add(createPromptsPanel())
                                  .newRow()
                                  .add(createSettingsPanel())
                                  .getFilledPanel();
    }

    private JPanel createFormatPanel() {
        // The format editors get true as the fourth argument, where createSettingsPanel passes
        // rightReadOnly.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, true);

        JComponent nameEditor = editorFactory.getEditor(DETemplateType.NAME);
        JComponent codeEditor = editorFactory.getEditor(DETemplateType.CODE);

        JPanel filledPanel = GUIGridPanelBuilder.init()
                                                .add(descriptionHandler.getName(DETemplateType.NAME), nameEditor)
                                                .add(descriptionHandler.getName(DETemplateType.CODE), codeEditor)
                                                .newRow()
                                                .add(editorFactory, DETemplateType.DESCRIPTION, false, 3)
                                                .getFilledPanel();
        filledPanel.setBorder(BorderFactory.createTitledBorder(
                moAccess.getDescriptionHandler().getName(DETemplateType.INSTANCE)));

        JComponentUtils.resizeComponent(nameEditor, new Dimension(350, 20));
        JComponentUtils.resizeComponent(codeEditor, new Dimension(175, 20));

        return filledPanel;
    }

    private JPanel createSettingsPanel() {
        final JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);

        final JComponent maxRowsTextField = jMoEditorFactory.getEditor(ExportParamType.MAX_ROWS);
        // The max rows field is checked against the bounds from MaxRowsVerifierProvider: at least
        // 1, at most the rows-limitation parameter, or 1000 when that parameter is absent.
        final MinMaxInputVerifier<Integer> inputVerifier = MinMaxInputVerifier.get(maxRowsTextField, new MaxRowsVerifierProvider(moSet));

        // Checks the value again whenever MAX_ROWS changes on any export parameter object in
        // moSet, not only when the text field is edited.
        moSet.addUpdateChangeListener(ExportParamType.INSTANCE, (mo, field, value) -> {
            if (ExportParamType.MAX_ROWS.equals(field)) {
                inputVerifier.verify(mo.get(ExportParamType.MAX_ROWS));
            }
        });

        final JPanel panel = GUIGridPanelBuilder.init()
                                                .add(ATRResource.getString("data.extract.file.type"), jMoEditorFactory.getEditor(ExportParamType.FILE_TYPE, false))
                                                .add(ATRResource.getString("data.extract.column.separator"), jMoEditorFactory.getEditor(ExportParamType.COL_SEP, false))
                                                .newRow()
                                                .add(ATRResource.getString("data.extract.preview.maxRows"), maxRowsTextField)
                                                .add(ATRResource.getString("data.extract.preview.timeOut"), jMoEditorFactory.getEditor(ExportParamType.TIME_OUT))
                                                .newRow()
                                                .getFilledPanel();

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("data.extract.run.settings")));
        panel.setMinimumSize(new Dimension(300, 100));
        panel.setPreferredSize(new Dimension(300, 100));

        return panel;
    }

    private JPanel createPromptsPanel() {
        // The panel stays empty until a template is selected; its content is replaced on each
        // selection.
        promptPanel = new JPanel(new BorderLayout());
        promptPanel.setMinimumSize(new Dimension(300, 300));
        promptPanel.setPreferredSize(new Dimension(300, 300));
        return promptPanel;
    }

    private JPanel createPreviewPanel() {
        previewResultPanel = new JPanel(new BorderLayout());
        return previewResultPanel;
    }

    private void addListeners() {

        // The preview results are cleared first, so the preview of the previous template never
        // stays on screen. A null selection shows the EMPTY card; any other selection loads that
        // template's graphical format and shows the RUN card.
        selectionHandler.addListener(DETemplateType.INSTANCE, (MoSingleSelectionListener) formatMo -> {

            previewResultPanel.removeAll();

            if (formatMo == null) {
                cardLayout.show(detailPanel, EMPTY);
                return;
            }

            //load relative format
            Integer formatId = formatMo.get(DETemplateType.ID);
            DEReadFormatOpContext formatContext = DEReadFormatOpContext.init(formatId, new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(formatContext);
            List<ManagedObject> gfxFormatMoAndCoList = formatContext.getResults();

            //update moSet
            moSet.reset(new ObjectType[] {DEGfxFormatType.INSTANCE, DEGfxPromptType.INSTANCE, DEGfxPromptValueType.INSTANCE,
                    DEGfxFormatterSettingsType.INSTANCE, DEGfxFormatSelectedFieldType.INSTANCE, DEGfxSubQueryType.INSTANCE},
                        gfxFormatMoAndCoList);

            // The graphical format is looked up with the template's ID as its key; when the read
            // returns no such object, selection and timeout are left unchanged.
            final ManagedObject gfxFormatMo = moSet.findMo(KeyBuilder.createSingle(DEGfxFormatType.INSTANCE, formatId));
            promptPanel.removeAll();

            // A new prompt panel is built for every selection rather than reused.
            parametersValuationPanel = DEPromptValuationPanel.initForRunPanel(moAccess, moSet, descriptionHandler, this);
            parametersValuationPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("deformat.prompts")));
            parametersValuationPanel.setName("promptsPanel");
            promptPanel.add(parametersValuationPanel, BorderLayout.CENTER);

            if (gfxFormatMo != null) {
                selectionHandler.forceSelect(gfxFormatMo);
                // Copies the format's timeout into the export parameter object, so a run uses it
                // unless the user edits the timeout field afterwards.
                moSet.update(paramMoKey, ExportParamType.TIME_OUT, gfxFormatMo.get(DEGfxFormatType.TIMEOUT));
            }
            // updateUI makes the newly added prompt panel visible in promptPanel.
            promptPanel.updateUI();

            cardLayout.show(detailPanel, RUN);
        });
    }

    /**
     * Returns a JPanel containing a tree of DEFormat and Folder
     */
    private JPanel createDEFormatListPanel() {
        // The hierarchy is built first because the tree model reads from it; the same renderer is
        // registered for the root, the folders and the templates.
        hierarchyManager = initHierarchy();
        final DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);

        DEFormatRenderer deFormatRenderer = new DEFormatRenderer();
        treePanel = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, rightReadOnly)
                                  .useObjectTypeRenderer(HierarchyRootType.INSTANCE, deFormatRenderer)
                                  .useObjectTypeRenderer(FolderType.INSTANCE, deFormatRenderer)
                                  .useObjectTypeRenderer(DETemplateType.INSTANCE, deFormatRenderer)
                                  .getTreePanel();
        moTree = treePanel.getTree();
        moTree.setName("formats");
        moTree.setRootVisible(true);
        // Notifies the model that the whole tree changed, so the nodes declared by the hierarchy
        // are loaded.
        defaultMoTreeModel.allTreeChanged();
        createToolBar();
        return treePanel;
    }

    private void createToolBar() {
        JMoPopupMenu popupMenu = new JMoPopupMenu();
        moTree.setPopupMenu(popupMenu);
        JMoPopupMenu.addDefaultTreePopupMenu(moTree, popupMenu, false);

        SearchMoAction searchFormatAction = new SearchMoAction(new SearchMoAction.Context(moTree, hierarchyManager, moSet, descriptionHandler), DETemplateType.INSTANCE, treePanel);

        String searchFormatLabel = ATRResource.getString("deformat.search");

        popupMenu.addAction(searchFormatAction, searchFormatLabel);
        // The search action is added both to the popup menu and to the end of the tree toolbar, at
        // the index equal to its current component count.
        treePanel.addAction(searchFormatAction, searchFormatLabel, treePanel.getTreeToolBar().getComponentCount());
    }

    /**
     * The root is linked to the folders that have no parent through association objects.
     * FolderUtils declares folder nesting and the placement of templates by FOLDER_ID.
     * createRootAssociations must put the root and its associations into moSet before builder.get
     * builds the hierarchy from that root.
     */
    private HierarchyManager initHierarchy() {

        // register hierarchy between the root and the top-level folders
        HierarchyManagerBuilder builder = HierarchyManagerBuilder
                .init(moSet)
                .declare(HierarchyRootType.ID, FolderType.ID, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID,
                         new IsNotNullFilter(HierarchyRootType.ID), new IsNullFilter(FolderType.PARENT_ID));

        FolderUtils.declareHierarchyFor(2, DETemplateType.FOLDER_ID, builder);

        //creating root node
        ManagedObject rootMo = createRootAssociations();

        // add sorter
        HierarchyManagerBuilder.Sorter sorter = new FolderTreeSorter(moSet,
                moAccess.getDescriptionHandler());
        builder.registerSorter(HierarchyRootType.INSTANCE, sorter);
        builder.registerSorter(FolderType.INSTANCE, sorter);
        builder.registerSorter(DETemplateType.INSTANCE, sorter);

        return builder.get(rootMo);
    }

    /**
     * creates root's associations
     */
    private ManagedObject createRootAssociations() {
        // The root object has ID 1, and moSet.reset replaces any earlier root object.
        ManagedObject rootMo = HierarchyRootType.createRoot(ATRResource.getString("deFormat.rootnode"), 1);
        moSet.reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        List<ManagedObject> moToAdd = new ArrayList<>();
        List<ManagedObject> rootChildrenfolderMo = moSet.getAll(FolderType.INSTANCE, new IsNullFilter(FolderType.PARENT_ID));

        // One association is created for each folder with no parent; for example, three top-level
        // folders give three associations under the root.
        for (ManagedObject folderMo : rootChildrenfolderMo) {
            Integer folderId = folderMo.get(FolderType.ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(folderId, rootMo);
            moToAdd.add(associationMo);
        }

        // Resetting the association type replaces the earlier associations instead of adding to
        // them.
        moSet.reset(new ObjectType[] {HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    /**
     * Called after a successful write, with the file name that was actually written, including any
     * extension added by writeFile.
     */
    interface DisplayFileFunctor {
        void displayFile(File file);
    }
}
