/*
 * Builds the Swing editor in which a user picks universe fields for one export format, storing
 * each pick as a selected-field object in the shared MoSet. A HierarchyManager over universes,
 * sections and fields feeds a multi-selection tree, and the search box and two checkboxes
 * re-filter that tree through ParameterFilter and refreshTree. Double-click, the add button or the
 * Insert key call insertField, while the remove button or Delete call removeField; both rely on
 * nextId and on ORDER values kept in sequence by computeNextOrder and UpDownManager. MoSet update
 * and deletion listeners and a selection listener rebuild the property tabs, refresh the table,
 * and recompute the mandatory sets that colour the tree red and drive the alert label.
 */
package com.brabetor.client.dataextract;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dataextract.fieldselection.CheckColumnsAreDifferent;
import com.brabetor.client.dataextract.fieldselection.CheckVariableName;
import com.brabetor.client.dataextract.filter.DEFilterEditionPanel;
import com.brabetor.client.dataextract.formatter.FormatterSettingsPanel;
import com.brabetor.client.dataextract.renderer.ColumnNameIconConverter;
import com.brabetor.client.dataextract.renderer.IsColumnOverriddenRendererParameters;
import com.brabetor.client.dataextract.renderer.IsExportedRendererParameters;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.order.UpDownManager;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.ClientSideMessageParamStringifier;
import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.label.AlertLabelsPanel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.status.JMoStatusTableDialog;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.textfield.SearchTextField;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.AvailableFilterTypes;
import com.brabetor.interfaces.dataextract.model.format.DEGfxAggregationModeType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxCorrelationType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.interfaces.dataextract.model.universes.DEFieldType;
import com.brabetor.interfaces.dataextract.model.universes.DESectionType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;
import com.brabetor.interfaces.dataextract.model.universes.FieldFlavor;
import com.brabetor.metamodel.BrabetorObjectTypeProvider;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for choosing which universe fields a format exports: a tree of sections and fields on the
 * left, the selected-field table and its property tabs on the right. Every change goes through the
 * shared MoSet, so the table, the tabs and the alert label are all refreshed by listeners rather
 * than by direct calls.
 */
class DEFieldsSelectionPanel extends JPanel {
    /**
     * Passed unchanged to every DEFilterEditionPanel that updateTabsPanel builds when a selected
     * field is chosen.
     */
    private final AvailableFilterTypes availableFilterTypes;
    /**
     * Every read and write of universes, sections, fields, selected fields and formatter settings
     * goes through this set, and the listeners registered on it are what keep the tree, table,
     * tabs and alert label in step.
     */
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Gates double-click and Insert/Delete handling, the formula button, group-by editing, and is
     * passed to FormatterSettingsPanel.
     */
    private final boolean isRightReadOnly;
    /**
     * Read by removeField and updateAlertLabel through hasImpactOnOtherTemplates, and by
     * updateAlertLabel for the impact message text.
     */
    private final DETemplate deTemplate;

    /**
     * Owned by this panel rather than taken from the caller's context, so the tree, table, buttons
     * and tab editors built here share one selection that stays separate from the outer panel's.
     */
    private final MoSelectionHandler selectionHandler;
    /**
     * The format being edited: it supplies the FORMAT_ID written on new selected fields, the
     * universe unique name resolved in getUniverseMo, and the key attached to the removal error
     * report.
     */
    private final ManagedObject gfxFormatMo;
    /**
     * Root of the tree hierarchy; its ID also scopes the mandatory lookups and the section chosen
     * for new formulas.
     */
    private final ManagedObject universeMo;

    /**
     * Copy of the caller's context carrying selectionHandler, so every editor factory, table and
     * tree built from it reports selections to this panel.
     */
    private final MoPanelContext deFieldSelectionPanelContext;
    /**
     * Id given to the next created selected-field object. It starts at the current maximum id plus
     * one and is only ever incremented, so ids are not reused within this panel even after
     * deletions.
     */
    private int nextId;
    /**
     * Assigned in createTreePanel; refreshTree, insertField and removeField use it afterwards, so
     * it must not be reached before createLayout has run.
     */
    private JMoTreePanel treePanel;

    /**
     * A count is appended to form formula unique names, for example USER_FORMULA_0,
     * USER_FORMULA_1.
     */
    private static final String USER_FORMULA_PREFIX = "USER_FORMULA_";

    /**
     * Flavor icons returned by DEFieldItemRenderer.getFlavorIcon; the two folder icons below are
     * used by DESectionItemRenderer.
     */
    private static final ImageIcon TYPO = IconsResource.getImageIcon("typology16");
    private static final ImageIcon TYPO_LG = IconsResource.getImageIcon("earth");
    private static final ImageIcon FREE_TYPO = IconsResource.getImageIcon("freeTypology16");
    private static final ImageIcon FREE_INDIC = IconsResource.getImageIcon("dynamicTypo");
    private static final ImageIcon CODES = IconsResource.getImageIcon("securityCodes14");
    private static final ImageIcon OPEN_FOLDER_ICON = IconsResource.getImageIcon("folder");
    private static final ImageIcon CLOSED_FOLDER_ICON = IconsResource.getImageIcon("folder_closed");
    private static final ImageIcon TECHNICAL = IconsResource.getImageIcon("configuration");

    /**
     * Used by SectionAndFieldSorter, so tree order follows the description handler's labels even
     * when the column-name checkbox changes what the tree displays.
     */
    private final MoStringifier fieldStringifier;
    private final MoStringifier sectionStringifier;
    /**
     * Placed south of the split pane; cleared and refilled each time updateAlertLabel runs.
     */
    private final AlertLabelsPanel alertLabel = new AlertLabelsPanel();
    /**
     * Assigned in createTreePanel and reset by refreshTree whenever a filter input or the
     * mandatory state changes.
     */
    private HierarchyManager hierarchyManager;
    /**
     * Start empty so that renderers running before the first updateAlertLabel see nothing pending;
     * missingMandatories replaces both sets with freshly computed ones and then removes satisfied
     * names from them.
     */
    private Set<String> mandatoryFieldUniqueNames = Collections.emptySet();
    private Set<String> mandatorySectionUniqueNames = Collections.emptySet();
    /**
     * Only its stringifier is used, handed to each DEFilterEditionPanel that updateTabsPanel
     * creates.
     */
    private final ColumnNameIconConverter converter;

    /**
     * Assigned in createSelectedFieldsPanel; addFormulaField refreshes it because its own updates
     * are made with listeners paused.
     */
    private JMoTable table;
    /**
     * Created in createEditionPanel and told about each new selection by updateTabsPanel.
     */
    private DEFieldFormulaDetailPanel deFieldFormulaDetailPanel;
    /**
     * Assigned before the final updateAlertLabel call in the constructor, which is the first code
     * that passes it to the alert label.
     */
    private final MessageParamStringifier messageParamStringifier;

    /**
     * Built in createEditionPanel; tabs 1 and 3 are enabled and disabled by listeners and by
     * updateTabsPanel.
     */
    private JTabbedPane tabsInfo;
    private String headerName;
    private String headerName1;

    DEFieldsSelectionPanel(final ManagedObject gfxFormatMo, final AvailableFilterTypes availableFilterTypes,
                           final MoPanelContext panelContext, final DETemplate deTemplate) {
        // The split pane goes in the centre and the alert label in the south, both added by
        // createLayout.
        super(new BorderLayout());
        this.availableFilterTypes = availableFilterTypes;
        this.moSet = panelContext.getMoSet();
        this.moAccess = panelContext.getMoAccess();
        this.descriptionHandler = panelContext.getDescriptionHandler();
        this.isRightReadOnly = panelContext.isReadOnly();
        this.selectionHandler = new MoSelectionHandler();
        // Editors created from this context report their selection to the local selectionHandler
        // instead of the caller's.
        this.deFieldSelectionPanelContext = panelContext.cloneBuilder().withMoSelectionHandler(this.selectionHandler)
                .getPanelContext();
        this.deTemplate = deTemplate;
        this.gfxFormatMo = gfxFormatMo;
        this.universeMo = getUniverseMo();
        // Both of these read the MoSet and gfxFormatMo, so they must run after those fields are
        // assigned. The universe must also be resolved before createLayout, because the hierarchy
        // is rooted on it.
        this.nextId = getNextId();

        // Taken from the description handler, not from TypeStringifiers, so the sort order matches
        // the configured descriptions.
        this.fieldStringifier = this.descriptionHandler.getStringifier(DEFieldType.INSTANCE);
        this.sectionStringifier = this.descriptionHandler.getStringifier(DESectionType.INSTANCE);
        this.converter = new ColumnNameIconConverter();
        // The aggregation modes are reset to their initial objects before any editor is built, so
        // that editors created in createLayout see the full list.
        moSet.reset(DEGfxAggregationModeType.INSTANCE, DEGfxAggregationModeType.INSTANCE.getInitialMos());
        // Builds the tree, table and tabs; afterwards treePanel, table, tabsInfo and
        // hierarchyManager are all non-null.
        createLayout();
        // The name is the key passed to restoreSettingOnRefreshSave below through getName, so it
        // must be set before that call.
        this.setName("selectionFieldPanel");
        // Listeners are registered only after createLayout, because the lambda in addListeners
        // writes to tabsInfo, which createLayout creates.
        addListeners(moSet);
        // Resolves message parameters against this MoSet, the description handler, the object type
        // provider and the user's locale.
        messageParamStringifier = ClientSideMessageParamStringifier //
                .get(this.moSet, //
                        this.moAccess.getDescriptionHandler(), //
                        BrabetorObjectTypeProvider.get(), //
                        this.moAccess.getLocale());
        // This needs tabsInfo, so it must come after createLayout. It keeps the selected tab
        // across a refresh or save, and keeps the state of selected fields keyed by field unique
        // name and format id.
        deFieldSelectionPanelContext.getKeepSettingOnRefreshSave()
                .restoreSettingOnRefreshSave(getName(), deFieldSelectionPanelContext, new JTabbedPane[]{tabsInfo}) //
                .addSafeStateOnTypeBeforeSave(DEGfxFormatSelectedFieldType.INSTANCE, //
                        new Field[]{DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, DEGfxFormatSelectedFieldType.FORMAT_ID});
        // Computes the mandatory sets once at start-up, which also refreshes the tree. After that,
        // it only runs again when a filter is updated or a selected field is deleted.
        updateAlertLabel();
    }

    /**
     * One MandatoryFieldsListener instance serves both as update and as post-deletion listener for
     * selected fields.
     */
    private void addListeners(MoSet moSet) {
        MandatoryFieldsListener mandatoryFieldsListener = new MandatoryFieldsListener();
        moSet.addUpdateChangeListener(DEGfxFormatSelectedFieldType.INSTANCE, mandatoryFieldsListener);
        moSet.addPostDeletionChangeListener(DEGfxFormatSelectedFieldType.INSTANCE, mandatoryFieldsListener);
        // An aggregated formula cannot carry a filter, so any filter it has is cleared. The filter
        // tab (index 1) is disabled for it. The update made here fires the update listeners again,
        // this time with an empty filter.
        moSet.addUpdateChangeListener(DEGfxFormatSelectedFieldType.INSTANCE, (mo, field, value) -> {
            if (DEGfxFormatSelectedFieldType.isAggregatedFormula(mo) && StringUtils
                    .isNotEmpty(mo.get(DEGfxFormatSelectedFieldType.FILTER))) {
                moSet.update(mo.getKey(), DEGfxFormatSelectedFieldType.FILTER, null);
            }
            // Runs on every update of any selected field, so the filter tab's enabled state
            // follows whichever object was updated last; updateTabsPanel sets it again when the
            // selection changes.
            tabsInfo.setEnabledAt(1, //
                    !DEGfxFormatSelectedFieldType.isAggregatedFormula(mo));
        });
    }

    /**
     * Creates one editor factory and one UpDownManager and shares them between the tree side and
     * the table side, so key moves and toolbar buttons act on the same ordering.
     */
    private void createLayout() {
        final JMoEditorFactory factory = new JMoEditorFactory(deFieldSelectionPanelContext);
        // The reordering step is 1, and every selected field is reordered, whatever format it
        // belongs to.
        final UpDownManager upDownManager = new UpDownManager(DEGfxFormatSelectedFieldType.ORDER, factory, //
                1, //
                deFieldSelectionPanelContext, MoFilter.ALL);

        // The tree panel is built before the selected-fields panel because Java evaluates the
        // setLeft argument first; the table and tabsInfo exist only once setRight's argument has
        // run.
        final JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal().setLeft(createTreePanel(upDownManager))
                .setRight(createSelectedFieldsPanel(upDownManager, factory)).getSplitPane();

        add(splitPane, BorderLayout.CENTER);
        add(alertLabel, BorderLayout.SOUTH);
    }

    private JPanel createTreePanel(final UpDownManager upDownManager) {
        final JTextField searchTextField = createTextField();
        // A ChangeListener on a JCheckBox fires for every button-model change such as armed or
        // pressed, not only for selection, so one click can rebuild the tree more than once.
        final JCheckBox showTechnicalFields = new JCheckBox(ATRResource.getString("data.extract.show.technical.fields"));
        showTechnicalFields.setSelected(false);
        showTechnicalFields.setName("showTechnicalFields");
        showTechnicalFields.addChangeListener(e -> refreshTree());
        // This box changes both the label shown for each field, through FieldStringifier, and the
        // text the search matches, through ParameterFilter.
        final JCheckBox useColumnNames = new JCheckBox(ATRResource.getString("data.extract.use.technical.names"));
        useColumnNames.setSelected(false);
        useColumnNames.setName("useColumnNames");
        useColumnNames.addChangeListener(e -> refreshTree());
        // The hierarchy runs universe, then top-level sections (no parent), then visible
        // subsections, then top-level fields of a section, then child fields. The search and
        // checkbox filter is applied only to fields. A field whose PARENT_ID is null is both
        // listed under its section and allowed to be a parent of other fields.
        hierarchyManager = HierarchyManagerBuilder.init(moSet) //
                .declare(DEUniverseType.ID, DESectionType.UNIVERSE_ID, MoFilter.ALL, //
                        new IsNullFilter(DESectionType.PARENT_ID)) //
                .declare(DESectionType.ID, DESectionType.PARENT_ID, MoFilter.ALL, //
                        new MoFieldFilter(DESectionType.IS_VISIBLE, true)) //
                .declare(DESectionType.ID, DEFieldType.ATTACHED_TO_SECTION_ID, MoFilter.ALL, new AndFilter( //
                        new MoFilter[]{new IsNullFilter(DEFieldType.PARENT_ID), new ParameterFilter(searchTextField, //
                                showTechnicalFields, //
                                useColumnNames)})) //
                .declare(DEFieldType.ID, DEFieldType.PARENT_ID, new IsNullFilter(DEFieldType.PARENT_ID),
                        new AndFilter(new MoFilter[]{new IsNotNullFilter(DEFieldType.PARENT_ID),
                                new ParameterFilter(searchTextField, //
                                        showTechnicalFields, useColumnNames)})) //
                .registerSorter(DEUniverseType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(DESectionType.EN)) //
                .registerSorter(DESectionType.INSTANCE, new SectionAndFieldSorter()) //
                .registerSorter(DEFieldType.INSTANCE, new SectionAndFieldSorter()) //
                .get(universeMo);

        // Field labels come from FieldStringifier, icons and colours from the two item renderers,
        // and tooltips from the two MoStringifier classes below.
        treePanel = JMoTreeBuilder.init(hierarchyManager, deFieldSelectionPanelContext) //
                .setSpecificLabelStringifier(DEFieldType.INSTANCE, //
                        new FieldStringifier(useColumnNames, descriptionHandler))
                .useObjectTypeRenderer(DESectionType.INSTANCE, new DESectionItemRenderer()) //
                .useObjectTypeRenderer(DEFieldType.INSTANCE, new DEFieldItemRenderer()) //
                .useObjectTypeToolTipStringifier(DEFieldType.INSTANCE, new DEFieldMoStringifier()) //
                .useObjectTypeToolTipStringifier(DESectionType.INSTANCE, new DESectionMoStringifier()) //
                .setAsMultipleSelection() //
                .setRootAsNotVisible() //
                .getTreePanel();

        // Gives the tree the move shortcuts plus Insert, which adds the last field selected in the
        // tree.
        treePanel.getTree().addKeyListener(new UpDownKeyListener(upDownManager));
        treePanel.getTree().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // A double-click adds only leaf fields. A field that has child fields acts as a
                // group and is ignored.
                if (e.getClickCount() == 2 && !isRightReadOnly) {
                    // With multiple selection on, only the most recently selected field is added
                    // by a double-click.
                    final ManagedObject fieldMo = selectionHandler.getLastSelectedMo(DEFieldType.INSTANCE);
                    if (fieldMo != null) {
                        // A field counts as a parent when any field in the MoSet has its ID as
                        // PARENT_ID.
                        final boolean hasChild = moSet.hasObjects(DEFieldType.INSTANCE, DEFieldType.PARENT_ID,
                                fieldMo.get(DEFieldType.ID));
                        if (!hasChild) {
                            insertField(fieldMo);
                        }
                    }
                }
            }
        });

        treePanel.getTreeToolBar().addSeparator();
        treePanel.getTreeToolBar().add(searchTextField);
        final JMoPopupMenu popupMenu = new JMoPopupMenu();
        // Adds the default tree popup entries to the menu before it is attached.
        JMoPopupMenu.addDefaultTreePopupMenu(treePanel.getTree(), popupMenu, false);
        treePanel.getTree().setPopupMenu(popupMenu);
        // Level 1 is expanded because the root universe is hidden (setRootAsNotVisible), so its
        // sections are what the user sees first.
        treePanel.getTree().expandAtLevel(1);
        // Keeps the tree at least 250 by 300 pixels when the split divider is dragged.
        treePanel.setMinimumSize(new Dimension(250, 300));
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(treePanel, BorderLayout.CENTER);
        // Both checkboxes sit on one row below the tree.
        panel.add(GUIGridPanelBuilder.init() //
                .add(showTechnicalFields) //
                .add(useColumnNames)
                .newRow() //
                .getFilledPanel(), BorderLayout.SOUTH);
        return panel;
    }

    private JTextField createTextField() {
        final JTextField textField = new SearchTextField();
        // Fixes the search box at 150 by 22 pixels so it fits the tree toolbar.
        JComponentUtils.resizeComponent(textField, new Dimension(150, 22));
        textField.setName("filterTextField");
        // Each edit to the search text rebuilds the tree at once, so every keystroke causes a full
        // reset of the hierarchy.
        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                refreshTree();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                refreshTree();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                refreshTree();
            }
        });
        return textField;
    }

    /**
     * The tree state (what is expanded and selected) is taken before the reset and restored after
     * it. Without this, each filter change would collapse the tree.
     */
    private void refreshTree() {
        final JMoTreeState currentState = treePanel.getTree().getCurrentState();
        hierarchyManager.reset();
        currentState.restore();
        // Revalidation relays out the tree after its nodes were rebuilt by the reset.
        treePanel.getTree().revalidate();
    }

    /**
     * The add button works on the field selected in the tree and the remove button on the selected
     * table rows; both are stacked in one two-row grid west of the table.
     */
    private JPanel createAssignementPanel(final UpDownManager upDownManager) {
        final JMoEditorFactory factory = new JMoEditorFactory(deFieldSelectionPanelContext);
        // Bound to DEFieldType selection, so the functor receives the selected universe field and
        // passes it to insertField.
        final JMoButton addButton = factory.getJMoButton(JMoButtonBuilder
                .initWithObjectType(DEFieldType.INSTANCE) //
                .withSelectionHandler(selectionHandler) //
                .withActionFunctor(this::insertField) //
                .withIcon(IconsResource.getImageIcon("dual.add")) //
                .withName("add") //
                .withTooltip(ATRResource.getString("mapping.add")));
        // Receives every selected selected-field row at once, so one click removes several rows
        // through a single removeField call.
        final JMoButton removeButton = factory.getJMoButton(JMoButtonBuilder //
                .initWithObjectType(DEGfxFormatSelectedFieldType.INSTANCE) //
                .withSelectionHandler(selectionHandler) //
                .withMultipleMosFunctor(formatSelectedFieldMos -> // 
                        removeField(formatSelectedFieldMos, upDownManager)) //
                .withIcon(IconsResource.getImageIcon("dual.remove")) //
                .withName("remove") //
                .withTooltip(ATRResource.getString("mapping.remove")));
        final JPanel btnBox = new JPanel(new GridLayout(2, 1, 5, 5));
        btnBox.add(addButton);
        btnBox.add(removeButton);
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(GUIGridPanelBuilder.init().add(btnBox).getPanel(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Builds the table, its toolbar and the add/remove buttons on top, and the property tabs
     * below, in a vertical split whose divider starts at 300 pixels.
     */
    private JSplitPane createSelectedFieldsPanel(final UpDownManager upDownManager, final JMoEditorFactory factory) {
        table = createAssignedFieldTable(upDownManager);
        table.setName("DEGfxFormatSelectedField");
        // This call creates tabsInfo, which the listeners registered later in the constructor
        // depend on.
        final JPanel editionPanel = createEditionPanel();
        final JPanel tableWithToolbarPanel = new JPanel(new BorderLayout());
        tableWithToolbarPanel.add(createUpDownToolbar(upDownManager, factory), BorderLayout.NORTH);
        tableWithToolbarPanel.add(new JScrollPane(table), BorderLayout.CENTER);

        final JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(tableWithToolbarPanel, BorderLayout.CENTER);
        topPanel.add(createAssignementPanel(upDownManager), BorderLayout.WEST);

        // The column indices below depend on the order in which columns are added in
        // createAssignedFieldTable: 0 order, 1 section, 2 header, 3 variable, 4 hidden, 5 group
        // by, 6 to 8 icon columns. Reordering the columns there requires updating these indices.
        final JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(topPanel).setBottom(editionPanel) //
                .setDividerLocation(300) //
                .getSplitPane();
        // Column 0 is fixed at 25 pixels; columns 1, 2, 4 and 5 only get preferred widths, and
        // column 3 keeps the table's default.
        TableUtils.fixSizeColumn(table, 0, 25);
        TableUtils.setPreferredSize(table, 1, 130);
        TableUtils.setPreferredSize(table, 2, 200);
        TableUtils.setPreferredSize(table, 4, 30);
        TableUtils.setPreferredSize(table, 5, 35);
        // The three icon columns are sized to their icons.
        TableUtils.resizeIconColumn(table, 6);
        TableUtils.resizeIconColumn(table, 7);
        TableUtils.resizeIconColumn(table, 8);
        return splitPane;
    }

    private JMoTable createAssignedFieldTable(final UpDownManager upDownManager) {
        // One renderer parameter object is shared by the order, section and variable columns.
        final IsExportedRendererParameters isExportedRendererParameters = new IsExportedRendererParameters();
        // Both checks are update listeners on selected fields and receive this panel as their
        // parent component.
        moSet.addUpdateChangeListener(DEGfxFormatSelectedFieldType.INSTANCE, //
                new CheckVariableName(moSet, //
                        descriptionHandler, this));
        moSet.addUpdateChangeListener(DEGfxFormatSelectedFieldType.INSTANCE, //
                new CheckColumnsAreDifferent(moSet, //
                        descriptionHandler, //
                        this));
        final DefaultCellEditorProvider groupByCellProvider = new DefaultCellEditorProvider(
                DEGfxFormatSelectedFieldType.IS_GROUP_BY);
        // Group-by cannot be edited on formula fields, or when the user has read-only rights.
        groupByCellProvider.setReadOnlyProvider(mo -> isRightReadOnly || DEGfxFormatSelectedFieldType.isFormula(mo));
        // Columns are added in the order that createSelectedFieldsPanel's width calls rely on; the
        // three icon columns have empty titles and rely on their header tooltips.
        final JMoTable localTable = JMoTableBuilder.init(DEGfxFormatSelectedFieldType.INSTANCE, deFieldSelectionPanelContext) //
                .sortOnNextColumn() //
                .addColorColumn(DEGfxFormatSelectedFieldType.ORDER, //
                        isExportedRendererParameters) //
                .setCurrentColumnAlign(0) //
                .addColorColumn(DEGfxFormatSelectedFieldType.SECTION_UNIQUE_NAME, //
                        isExportedRendererParameters) //
                .addEditableColumnWithSpecificStringifier(DEGfxFormatSelectedFieldType.EDITABLE_HEADER_NAME, //
                        new IsColumnOverriddenRendererParameters()) //
                .addEditableColumn(DEGfxFormatSelectedFieldType.VARIABLE_NAME, //
                        isExportedRendererParameters) //
                .setCurrentColumnToolTip((mo, moSet) -> GUIResource.getMessage("data.extract.help.variable.name")) //
                .addEditableColumn(DEGfxFormatSelectedFieldType.IS_HIDDEN) //
                .setCurrentColumnHeaderToolTip(ATRResource.getString("data.extract.is.hidden")) //
                .addEditableColumn(DEGfxFormatSelectedFieldType.IS_GROUP_BY, //
                        groupByCellProvider) //
                .setCurrentColumnHeaderToolTip(ATRResource.getString("data.extract.is.group")) //
                .addIconColumn("", new FilterIconConverter()) //
                .setCurrentColumnHeaderToolTip(ATRResource.getString("data.extract.has.filter")) //
                .addIconColumn("", new FormatIconConverter(moSet)) //
                .setCurrentColumnHeaderToolTip(ATRResource.getString("data.extract.has.overridden.formatfilter")) //
                .addIconColumn("", new FormulaIconConverter()) //
                .setCurrentColumnHeaderToolTip(ATRResource.getString("data.extract.is.formula")) //
                .setScrollable(true) //
                .disableSort().setSelectionMultiple(true) //
                .getTable();
        // The format columns read formatter settings, which are separate objects from the table
        // rows. Without this listener, the format icon column would not update when those settings
        // change.
        moSet.addUpdateChangeListener(DEGfxFormatterSettingsType.INSTANCE, (mo, field, value) -> {
            localTable.refresh();
        });

        // Lets the table rows be moved with the same keys as the tree, and Delete removes the
        // selected rows.
        localTable.addKeyListener(new UpDownKeyListener(upDownManager));
        return localTable;
    }

    /**
     * Up and down buttons from the shared UpDownManager, then a button that calls addFormulaField;
     * the formula button stays disabled for read-only users.
     */
    private JToolBar createUpDownToolbar(final UpDownManager upDownManager, final JMoEditorFactory factory) {
        final JToolBar toolbar = new JToolBar();
        toolbar.add(upDownManager.createUpButton());
        toolbar.add(upDownManager.createDownButton());
        toolbar.addSeparator();
        final JButton formulaButton = factory.getJButton(JButtonBuilder.init().withLabel(null)
                .withIcon(IconsResource.getImageIcon("Icon.PerfInterne")));
        formulaButton.setToolTipText(ATRResource.getString("tableModels.addFormulaButton"));
        formulaButton.setName("addFormula");
        formulaButton.addActionListener(e -> addFormulaField());
        formulaButton.setEnabled(!isRightReadOnly);
        toolbar.add(formulaButton);
        return toolbar;
    }

    private JPanel createEditionPanel() {
        // Empty container that updateTabsPanel clears and refills with a filter editor for each
        // new selection.
        final JPanel filterPanel = new JPanel(new BorderLayout());
        final JMoEditorFactory editorFactory = new JMoEditorFactory(deFieldSelectionPanelContext);
        final JMoLabel uniqueNameLabel = editorFactory.getJMoLabel(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);
        final JPanel uniqueNamePanel = new JPanel(new GridBagLayout());
        uniqueNamePanel.add(uniqueNameLabel, new GridBagConstraints(//
                1, 1, 1, 1, 1.0, 1.0, //
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Resolution, for example: no selection or an empty unique name gives an empty label; a
        // name such as USER_FORMULA_0, which no universe field has, shows the name itself;
        // otherwise the matching field's SOURCE_DESCRIPTION is shown.
        final JMoLabel descriptionLabel = editorFactory.getJMoLabel(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME,
                (gfxFormatSelectedFieldMo, argMoSet) -> {
                    if (gfxFormatSelectedFieldMo == null) {
                        return "";
                    }
                    final String fieldUniqueName = gfxFormatSelectedFieldMo
                            .get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);
                    if (StringUtils.isEmptyString(fieldUniqueName)) {
                        return "";
                    }
                    final ManagedObject fieldMo = argMoSet
                            .find(DEFieldType.INSTANCE, DEFieldType.UNIQUE_NAME, fieldUniqueName).getFirstOrNull();
                    if (fieldMo == null) {
                        return fieldUniqueName;
                    }
                    return fieldMo.get(DEFieldType.SOURCE_DESCRIPTION);
                });
        descriptionLabel.setName("fieldDescription");
        final JPanel descriptionPanel = new JPanel(new GridBagLayout());
        descriptionPanel.add(descriptionLabel, new GridBagConstraints(//
                1, 1, 1, 1, 1.0, 1.0, //
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Read-only; its text is written by updateTabsPanel and by the TYPE_ID listener below,
        // never by the user.
        final JTextField fieldTypeTextField = JMoEditorFactory
                .getJTextFieldReadOnly(MoGuiUtils.getFieldFullName(DEGfxFormatSelectedFieldType.TYPE_ID));

        deFieldFormulaDetailPanel = new DEFieldFormulaDetailPanel(deFieldSelectionPanelContext, editorFactory);
        // The properties tab: type, unique name and source description, each spanning two grid
        // cells.
        final JPanel editionPanel = GUIGridPanelBuilder.init() //
                .add(this.descriptionHandler.getName(DEGfxFormatSelectedFieldType.TYPE_ID), fieldTypeTextField, 2) //
                .newRow() //
                .add(this.descriptionHandler.getName(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME), uniqueNamePanel, 2) //
                .newRow() //
                .add(this.descriptionHandler.getName(DEFieldType.SOURCE_DESCRIPTION), descriptionPanel, 2) //
                .getFilledPanel();

        // Uses the same selectionHandler, so it edits the settings of whichever selected field is
        // current.
        final FormatterSettingsPanel formatterSettingsPanel = new FormatterSettingsPanel(
                moSet, //
                selectionHandler, //
                descriptionHandler, //
                isRightReadOnly, //
                false);
        // The tab indices are used elsewhere: 1 is filter (disabled for aggregated formulas), 3 is
        // formula (enabled only for formulas, and selected after one is added). Inserting a tab
        // before these would break those calls.
        tabsInfo = GuiTabbedPanelBuilder.initHorizontal()//
                .add(ATRResource.getString("properties") //
                        , IconsResource.getImageIcon("di.format") //
                        , editionPanel) //
                .add(this.descriptionHandler.getName(DEGfxFormatSelectedFieldType.FILTER) //
                        , IconsResource.getImageIcon("filter") //
                        , new JScrollPane(filterPanel)) //
                .add(this.descriptionHandler.getName(DEGfxFormatterSettingsType.INSTANCE) //
                        , IconsResource.getImageIcon("rules") //
                        , new JScrollPane(formatterSettingsPanel)) //
                .add(ATRResource.getString("data.extract.formula") //
                        , IconsResource.getImageIcon("Icon.PerfInterne") //
                        , this.deFieldFormulaDetailPanel) //
                .getPanel();
        // These names identify the components for lookup, and tabsInfo's name is what the tab
        // state saved in the constructor is tied to.
        tabsInfo.setName("tabsInfo");
        formatterSettingsPanel.setName("overrideFormatterSettingsPanel");

        final JPanel mainEditionPanel = new JPanel(new BorderLayout());
        mainEditionPanel.add(tabsInfo, BorderLayout.CENTER);
        // The same dimension serves as both minimum and preferred size, keeping the tab area at
        // 400 by 200 pixels unless the split gives it more.
        final Dimension minimumSize = new Dimension(400, 200);
        mainEditionPanel.setMinimumSize(minimumSize);
        mainEditionPanel.setPreferredSize(minimumSize);
        // When the type of a user formula changes, its filter is cleared, since the filter editor
        // is built for a specific data type. The object is then read again so the tabs use the
        // updated values.
        moSet.addUpdateChangeListener(DEGfxFormatSelectedFieldType.INSTANCE, (mo, field, value) -> {
            if (DEGfxFormatSelectedFieldType.TYPE_ID.equals(field)
                    && mo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA)) {
                moSet.update(mo.getKey(), DEGfxFormatSelectedFieldType.FILTER, null);
                // The listener's mo was captured before the filter was cleared, so the object is
                // fetched again to pass current values to updateTabsPanel.
                final ManagedObject refreshMo = moSet.findMo(mo.getKey());
                updateTabsPanel(tabsInfo, refreshMo, filterPanel, fieldTypeTextField);
            }
        });
        // Any prompt update re-renders the tabs for the current selection; with nothing selected
        // this hides the tabs.
        this.moSet.addUpdateChangeListener(DEGfxPromptType.INSTANCE, (mo, field, value) -> {
            final ManagedObject gfxFormatSelectedFieldMo = selectionHandler
                    .getLastSelectedMo(DEGfxFormatSelectedFieldType.INSTANCE);
            updateTabsPanel(tabsInfo, gfxFormatSelectedFieldMo, filterPanel, fieldTypeTextField);
        });
        // This is the main path that rebuilds the tabs whenever the selected row in the table
        // changes.
        selectionHandler.addListener(DEGfxFormatSelectedFieldType.INSTANCE,
                (MoSingleSelectionListener) gfxFormatSelectedFieldMo -> {
                    updateTabsPanel(tabsInfo, gfxFormatSelectedFieldMo, filterPanel, fieldTypeTextField);
                });
        moSet.addUpdateChangeListener(DEGfxFormatSelectedFieldType.INSTANCE, (mo, field, value) -> {
            if (field.equals(DEGfxFormatSelectedFieldType.TYPE_ID)) {
                // This assumes the new TYPE_ID is a non-null DataType. A null value would throw
                // here.
                final DataType dataType = (DataType) value;
                fieldTypeTextField.setText(ATRResource.getString(dataType.getName()));
            }
        });
        // Hidden until the first selection, matching what updateTabsPanel does when nothing is
        // selected.
        tabsInfo.setVisible(false);

        return mainEditionPanel;
    }

    private void updateTabsPanel(final JTabbedPane jTabbedPane, //
                                 final ManagedObject gfxFormatSelectedFieldMo, //
                                 final JPanel filterPanel,
                                 final JTextField fieldTypeTextField) {
        // With no selection, the tabs are hidden rather than left showing the last field.
        if (gfxFormatSelectedFieldMo == null) {
            jTabbedPane.setVisible(false);
            return;
        }
        jTabbedPane.setVisible(true);
        // The filter editor is rebuilt on every selection because it is built for a specific data
        // type and field object.
        filterPanel.removeAll();
        final DataType dataType = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID);
        // This relies on TYPE_ID being set. Both insertField and addFormulaField set it.
        fieldTypeTextField.setText(ATRResource.getString(dataType.getName()));
        // The filter tab is first enabled and then disabled again for aggregated formulas, so a
        // previous field's state never carries over.
        jTabbedPane.setEnabledAt(1, true);
        if (DEGfxFormatSelectedFieldType.isAggregatedFormula(gfxFormatSelectedFieldMo)) {
            jTabbedPane.setEnabledAt(1, false);
        } else {
            final JPanel deFilterEditionPanel = new DEFilterEditionPanel(availableFilterTypes, //
                    dataType, //
                    gfxFormatSelectedFieldMo, //
                    converter.getStringifier(), //
                    deFieldSelectionPanelContext);
            filterPanel.add(deFilterEditionPanel, BorderLayout.CENTER);
        }
        // Forces the filter panel to redraw after its contents were replaced.
        filterPanel.updateUI();
        deFieldFormulaDetailPanel.updateWithSelection(gfxFormatSelectedFieldMo);
        // The formula tab is enabled only when isFormula holds for the selected row.
        jTabbedPane.setEnabledAt(3, DEGfxFormatSelectedFieldType.isFormula(gfxFormatSelectedFieldMo));
    }

    private ManagedObject getUniverseMo() {
        // Matches the universe by the unique name stored on the format.
        final String uniqueNameUniverse = gfxFormatMo.get(DEGfxFormatType.UNIVERSE_UNIQUE_NAME);
        final MoList universeMos = moSet.find(DEUniverseType.INSTANCE, DEUniverseType.UNIQUE_NAME, uniqueNameUniverse);
        // Null when no universe has that name; the first match is used if there are several.
        return universeMos.getFirstOrNull();
    }

    /**
     * Adds fieldMo as a selected field just after the selected row, or at the end if no row is
     * selected. Listeners are paused while the new object is filled in, so checks do not run on a
     * half-built object.
     */
    private void insertField(final ManagedObject fieldMo) {
        final ManagedObject selectedGfxFormatSelectedFieldMo = selectionHandler
                .getLastSelectedMo(DEGfxFormatSelectedFieldType.INSTANCE);
        // Example: with order 2 selected, later rows are shifted and 3 is returned; with nothing
        // selected and a largest order of 4, 5 is returned. The shifting updates happen before
        // pauseListeners, so they fire listeners normally.
        int nextOrder = findNextOrder(selectedGfxFormatSelectedFieldMo);
        // getNextOrder returns 0 when the table is empty, but orders start at 1 here. Note that
        // addFormulaField has no such adjustment and can create order 0.
        if (nextOrder == 0) {
            nextOrder = 1;
        }
        // The current nextId is used and then incremented, so the next insert gets the following
        // value.
        final Key key = KeyBuilder.createSingle(DEGfxFormatSelectedFieldType.INSTANCE, nextId++);
        moSet.pauseListeners();
        final ManagedObject selectFieldMo = moSet.create(key);
        moSet.update(key, DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, fieldMo.get(DEFieldType.UNIQUE_NAME));
        moSet.update(key, DEGfxFormatSelectedFieldType.TYPE_ID, fieldMo.get(DEFieldType.TYPE_ID));
        // Ties the new row to this format; removeField's reorder filter relies on this value.
        moSet.update(key, DEGfxFormatSelectedFieldType.FORMAT_ID, gfxFormatMo.get(DEGfxFormatType.ID));
        moSet.update(key, DEGfxFormatSelectedFieldType.ORDER, nextOrder);
        moSet.update(key, DEGfxFormatSelectedFieldType.IS_HIDDEN, false);
        moSet.update(key, DEGfxFormatSelectedFieldType.IS_GROUP_BY, false);
        moSet.update(key, DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, -1);
        // An empty FILTER means no filter for isFilterAppliedOnSelectedField and
        // FilterIconConverter, so a new row does not satisfy a mandatory field.
        moSet.update(key, DEGfxFormatSelectedFieldType.FILTER, "");
        // This assumes the field has a linked section. A null here would throw after listeners
        // were paused, and they would never be resumed.
        final ManagedObject sectionMo = MoLinkUtils.findTargetMo(fieldMo, DEFieldType.SECTION_ID, moSet);
        moSet.resumeListeners();
        // This is set after listeners are resumed, so this single update is the one that fires the
        // update listeners (variable-name and column checks, alert label).
        moSet.update(key, DEGfxFormatSelectedFieldType.SECTION_UNIQUE_NAME, sectionMo.get(DESectionType.UNIQUE_NAME));
        // Runs after listeners resume, so the header check sees the complete object including its
        // section.
        CheckColumnsAreDifferent.checkHeader(selectFieldMo, moSet, descriptionHandler, this);
        // The new row is pushed into the shared selection handler, whose selected-field listener
        // in createEditionPanel feeds updateTabsPanel.
        selectionHandler.forceSelect(selectFieldMo);
        // Redraws the tree so the newly used field shows in bold through
        // DEFieldItemRenderer.getFont.
        treePanel.getTree().updateUI();
    }

    private void removeField(final ManagedObject[] formatSelectedFieldMos, final UpDownManager upDownManager) {
        // When the template does not already impact other templates, a field is refused removal if
        // a sub-query or correlation uses it as the main field. All such fields are listed in one
        // error dialog, and nothing is deleted.
        if (!deTemplate.hasImpactOnOtherTemplates()) {
            final List<String> foundMainQueryFieldUsedInLinkedOrCorrelationTempate = new ArrayList<>();
            // Every row passed in is checked before anything is deleted, so the dialog can list
            // all blocking fields together.
            for (ManagedObject formatSelectedFieldMo : formatSelectedFieldMos) {
                String fieldUniqueName = formatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME);
                MoList foundMainQueryFieldUsedInSubQuery = moSet.find(// 
                        DEGfxSubQueryType.INSTANCE, //
                        DEGfxSubQueryType.MAIN_QUERY_FIELD_UNIQUE_NAME, //
                        fieldUniqueName);
                MoList foundMainQueryFieldUsedInCorrelation = moSet.find(// 
                        DEGfxCorrelationType.INSTANCE, //
                        DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME, //
                        fieldUniqueName);
                if (foundMainQueryFieldUsedInCorrelation.isNotEmpty() || foundMainQueryFieldUsedInSubQuery.isNotEmpty()) {
                    foundMainQueryFieldUsedInLinkedOrCorrelationTempate.add(fieldUniqueName);
                }
            }
            if (!foundMainQueryFieldUsedInLinkedOrCorrelationTempate.isEmpty()) {
                // The names are joined with commas, for example FIELD_A,FIELD_B, into the
                // MAIN_QUERY_FIELDS parameter.
                final Message impactedfields = //
                        Message.error("msg.deformat.check.mainfield.in.subquery.usage") //
                                .set("MAIN_QUERY_FIELDS", //
                                        String.join(",", foundMainQueryFieldUsedInLinkedOrCorrelationTempate));
                // The report is attached to the format's key with no field, and the dialog is
                // shown with this panel as parent.
                JMoStatusTableDialog.init(moSet, //
                        java.util.Collections.singletonList(new ReportMessage(gfxFormatMo.getKey(), //
                                null, impactedfields)), //
                        descriptionHandler, //
                        this).get().showDialog();
                return;
            }
        }
        // Restricts the renumbering after deletion to rows of this format.
        final MoFieldFilter mofilter = new MoFieldFilter(DEGfxFormatSelectedFieldType.FORMAT_ID,
                gfxFormatMo.get(DEGfxFormatType.ID));
        // Deletion leaves gaps in ORDER. The reorder step renumbers only this format's fields.
        Arrays.stream(formatSelectedFieldMos).forEach(formatSelectedFieldMo -> moSet.delete(formatSelectedFieldMo.getKey()));
        // Each delete fires the post-deletion listener, so updateAlertLabel runs once per removed
        // row before this reorder.
        upDownManager.reorder(moSet, mofilter);
        // Repaints the tree so fields no longer used lose their bold font.
        treePanel.repaint();
    }

    /**
     * Adds a user formula field of type DOUBLE with a generated unique name. It is attached to the
     * universe's first top-level section, and getFirst assumes at least one such section exists.
     * The formula tab is then opened.
     */
    private Key addFormulaField() {
        final ManagedObject selectedGfxFormatSelectedFieldMo = selectionHandler
                .getLastSelectedMo(DEGfxFormatSelectedFieldType.INSTANCE);
        // Same order choice as insertField; here the returned value is used as it is.
        int nextOrder = findNextOrder(selectedGfxFormatSelectedFieldMo);
        final Key key = KeyBuilder.createSingle(DEGfxFormatSelectedFieldType.INSTANCE, nextId++);
        moSet.pauseListeners();
        final ManagedObject selectFieldMo = moSet.create(key);
        // A new formula starts as DOUBLE; changing its TYPE_ID later triggers the listener that
        // clears its filter.
        moSet.update(key, DEGfxFormatSelectedFieldType.TYPE_ID, DataType.DOUBLE);
        moSet.update(key, DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, getNewFormulaUniqueName());
        moSet.update(key, DEGfxFormatSelectedFieldType.FORMAT_ID, gfxFormatMo.get(DEGfxFormatType.ID));
        moSet.update(key, DEGfxFormatSelectedFieldType.ORDER, nextOrder);
        moSet.update(key, DEGfxFormatSelectedFieldType.IS_HIDDEN, false);
        moSet.update(key, DEGfxFormatSelectedFieldType.IS_GROUP_BY, false);
        moSet.update(key, DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, -1);
        moSet.update(key, DEGfxFormatSelectedFieldType.FILTER, "");
        // This flag drives FormulaIconConverter, the TYPE_ID listener in createEditionPanel and
        // getNewFormulaUniqueName's count.
        moSet.update(key, DEGfxFormatSelectedFieldType.IS_USER_FORMULA, true);

        // Picks the first section of this universe that has no parent, the same sections the tree
        // shows at its top level.
        final ManagedObject sectionMo = moSet.getAll(DESectionType.INSTANCE, sectionMo1 -> {
            final Integer universId = sectionMo1.get(DESectionType.UNIVERSE_ID);
            final Integer parentId = sectionMo1.get(DESectionType.PARENT_ID);
            return Utils.equals(universId, universeMo.get(DEUniverseType.ID)) && //
                    parentId == null;
        }).getFirst();
        moSet.update(key, DEGfxFormatSelectedFieldType.SECTION_UNIQUE_NAME, sectionMo.get(DESectionType.UNIQUE_NAME));
        // Unlike insertField, the header check runs here while listeners are still paused, and
        // they are resumed only afterwards.
        CheckColumnsAreDifferent.checkHeader(selectFieldMo, moSet, descriptionHandler, this);
        moSet.resumeListeners();
        // The updates above were made with listeners paused, so the table is refreshed explicitly
        // to show the new row.
        table.refresh();
        selectionHandler.forceSelect(selectFieldMo);
        // Opens the formula tab so the user can edit the new formula at once.
        tabsInfo.setSelectedIndex(3);
        // The key of the created row; the toolbar button's listener ignores it.
        return key;
    }

    /**
     * Example: with USER_FORMULA_0 and USER_FORMULA_1 present the count is 2, giving
     * USER_FORMULA_2; if USER_FORMULA_0 was removed, the count 1 collides with USER_FORMULA_1 and
     * the search moves on to USER_FORMULA_2.
     */
    private String getNewFormulaUniqueName() {
        final int formulaCount = moSet
                .find(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.IS_USER_FORMULA, true).size();
        return findFormulaUniqueName(formulaCount);
    }

    private String findFormulaUniqueName(final int count) {
        // If the unique name already exists we try to find another one.
        final String formulaName = USER_FORMULA_PREFIX + count;
        // The search recurses with count plus one until a free name is found; it ends because the
        // MoSet holds finitely many names.
        if (moSet.hasObjects(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME,
                formulaName)) {
            return findFormulaUniqueName(count + 1);
        }
        return formulaName;
    }

    /**
     * Inserts after the selected row when there is one, otherwise appends after the largest
     * existing order.
     */
    private int findNextOrder(final ManagedObject selectedGfxFormatSelectedFieldMo) {
        int nextOrder;
        if (selectedGfxFormatSelectedFieldMo != null) {
            nextOrder = computeNextOrder(selectedGfxFormatSelectedFieldMo);
        } else {
            nextOrder = getNextOrder();
        }
        return nextOrder;
    }

    /**
     * Makes room after the selected row by shifting every later row down one. Example: with order
     * 2 selected and rows 3 and 4, those become 4 and 5, and 3 is returned. A selection with no
     * order counts as 0.
     */
    private int computeNextOrder(final ManagedObject selectedGfxFormatSelectedFieldMo) {
        Integer order = selectedGfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.ORDER);
        final int selectedOrder = order == null ? 0 : order;
        // The filter is only on ORDER, so rows of every format in the MoSet with a larger order
        // are shifted, not only this format's.
        final MoList nextMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE, //
                new StrictlyGreaterThanFilter(DEGfxFormatSelectedFieldType.ORDER, selectedOrder));
        for (final ManagedObject nextMo : nextMos) {
            order = nextMo.get(DEGfxFormatSelectedFieldType.ORDER);
            moSet.update(nextMo.getKey(), DEGfxFormatSelectedFieldType.ORDER, order + 1);
        }
        return selectedOrder + 1;
    }

    /**
     * Example: orders 1, 2 and 5 give 6; with no rows findMax yields null and 0 is returned. The
     * maximum is taken across all formats in the MoSet.
     */
    private int getNextOrder() {
        final Integer max = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE).findMax(DEGfxFormatSelectedFieldType.ORDER);
        if (max == null) {
            return 0;
        }
        return max + 1;
    }

    /**
     * Example: ids 0, 3 and 7 give 8; with no rows 0 is returned. This is read once, in the
     * constructor.
     */
    private int getNextId() {
        final Integer max = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE).findMax(DEGfxFormatSelectedFieldType.ID);
        if (max == null) {
            return 0;
        }
        return max + 1;
    }

    private void updateAlertLabel() {
        // Computed first because it also refreshes the mandatory sets that the tree renderers read
        // during the refreshTree at the end.
        final boolean missingMandatories = missingMandatories();
        alertLabel.clear();
        if (missingMandatories) {
            alertLabel.addMessage(Message.warning(ATRResource.getString("data.extract.missing.mandatories")), //
                    messageParamStringifier);
        }
        // The impact warning is added independently of the mandatory warning, so both can show at
        // once.
        if (deTemplate.hasImpactOnOtherTemplates()) {
            alertLabel.addMessage(Message.warning(//
                    deTemplate.getImpactedFormatCheck(//
                            "msg.deformat.check.subqueryfield.impact", false)), //
                    messageParamStringifier);
        }
        // Rebuilds the tree so red colours and bold fonts reflect the sets just recomputed.
        refreshTree();
    }

    /**
     * A mandatory field or section counts as satisfied only by a selected field that has a
     * non-empty filter. Just selecting it is not enough. The sets kept here are also read by the
     * tree renderers to colour items red.
     */
    private boolean missingMandatories() {

        // Reads the universe's ID, so universeMo must have been resolved.
        final Integer universeId = universeMo.get(DEUniverseType.ID);
        mandatoryFieldUniqueNames = getMandatoriesFieldsUniqueNames(universeId);
        mandatorySectionUniqueNames = getMandatoriesSectionsUniqueNames(universeId);

        // Every selected field in the MoSet is scanned, whatever format it belongs to.
        final MoList gfxSelectedFieldMos = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE);
        for (final ManagedObject gfxSelectedFieldMo : gfxSelectedFieldMos) {
            if (!isFilterAppliedOnSelectedField(gfxSelectedFieldMo)) {
                continue;
            }
            // This removes items from the set returned by getUniqueValues, so that set must be a
            // fresh, modifiable set.
            mandatoryFieldUniqueNames.remove(gfxSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
            // The section name recorded on the row, not the field's current section, decides which
            // mandatory sections are satisfied.
            String sectionUniqueName = gfxSelectedFieldMo.get(DEGfxFormatSelectedFieldType.SECTION_UNIQUE_NAME);
            removeAllSectionsTouched(sectionUniqueName, mandatorySectionUniqueNames);
        }

        // Example: mandatory fields A and B and section S; a row for A in S with a non-empty
        // filter removes A and S, leaving B, so the result is true.
        return !mandatoryFieldUniqueNames.isEmpty() || !mandatorySectionUniqueNames.isEmpty();
    }

    /**
     * Assigns the field as well as returning it; the caller assigns the returned set again.
     */
    private Set<String> getMandatoriesFieldsUniqueNames(final Integer universeId) {
        mandatoryFieldUniqueNames = moSet.getAll(DEFieldType.INSTANCE, new AndFilter( //
                new MoFieldFilter(DEFieldType.UNIVERSE_ID, universeId), //
                new MoFieldFilter(DEFieldType.IS_MANDATORY, true))).getUniqueValues(DEFieldType.UNIQUE_NAME);
        return mandatoryFieldUniqueNames;
    }

    /**
     * True once a filtered selected field covers the field. The name describes the result of
     * missingMandatories, not a check on the field itself.
     */
    private boolean isFilterAppliedOnField(final ManagedObject fieldMo) {
        return !mandatoryFieldUniqueNames.contains(fieldMo.get(DEFieldType.UNIQUE_NAME));
    }

    private boolean isFilterAppliedOnSelectedField(final ManagedObject gfxSelectedFieldMo) {
        // Both null and the empty string count as no filter.
        return StringUtils.isNotEmpty(gfxSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FILTER));
    }

    /**
     * Same pattern as the field lookup: universe-scoped, mandatory only, collected as unique
     * names.
     */
    private Set<String> getMandatoriesSectionsUniqueNames(final Integer universeId) {
        mandatorySectionUniqueNames = moSet.getAll(DESectionType.INSTANCE, //
                new AndFilter(//
                        new MoFieldFilter(DESectionType.UNIVERSE_ID, universeId), //
                        new MoFieldFilter(DESectionType.IS_MANDATORY, true))).getUniqueValues(DESectionType.UNIQUE_NAME);
        return mandatorySectionUniqueNames;
    }

    /**
     * True when the section is no longer pending in the mandatory set, meaning some filtered field
     * was found under its mandatory tree.
     */
    private boolean hasAtLeastOneChildMandatory(final ManagedObject sectionMo) {
        return !mandatorySectionUniqueNames.contains(sectionMo.get(DESectionType.UNIQUE_NAME));
    }

    /**
     * A filter on a field in a mandatory section satisfies the whole chain of mandatory ancestors
     * and all of their descendant sections. It does not satisfy the section alone.
     */
    private void removeAllSectionsTouched(String sectionUniqueName, Set<String> mandatorySectionUniqueNames) {
        final ManagedObject sectionMo = moSet.find(//
                DESectionType.INSTANCE, DESectionType.UNIQUE_NAME, sectionUniqueName) //
                .getFirstOrNull();
        // Nothing is removed when the recorded section name matches no section.
        if (sectionMo == null) {
            return;
        }
        // A filtered field in a section that is not itself mandatory removes nothing, even when
        // that section has a mandatory ancestor. Example: P and C mandatory, D under C not; a
        // field in C clears P, C and D, while a field in D clears nothing.
        final boolean isMandatory = isSectionMandatory(sectionMo);
        if (isMandatory) {
            ManagedObject topMandatorySection = findTopMandatorySection(sectionMo);
            if (topMandatorySection != null) {
                mandatorySectionUniqueNames.remove(topMandatorySection.get(DESectionType.UNIQUE_NAME));
                removeChildren(topMandatorySection, mandatorySectionUniqueNames);
            }
        }
    }

    private boolean isSectionMandatory(final ManagedObject sectionMo) {
        return Boolean.TRUE.equals(sectionMo.get(DESectionType.IS_MANDATORY));
    }

    /**
     * Walks upward while the parent is also mandatory. It stops at the first parent that is not
     * mandatory, or at a section with no parent.
     */
    private ManagedObject findTopMandatorySection(final ManagedObject mandatorySectionMo) {
        // Looks the parent up by building a single-field key from PARENT_ID.
        final ManagedObject parentSection = moSet
                .findMo(KeyBuilder.createSingle(DESectionType.INSTANCE, mandatorySectionMo.get(DESectionType.PARENT_ID)));
        if (parentSection == null) {
            return mandatorySectionMo;
        }
        if (isSectionMandatory(parentSection)) {
            // Example: A not mandatory, B mandatory under A, C mandatory under B; starting at C
            // the walk goes to B, then stops because A is not mandatory, returning B.
            return findTopMandatorySection(parentSection);
        }
        return mandatorySectionMo;
    }

    /**
     * Depth-first over PARENT_ID links; every descendant name is removed whether or not it is
     * mandatory, and removing a name absent from a Set has no effect.
     */
    private void removeChildren(final ManagedObject sectionMo, Set<String> mandatorySectionUniqueNames) {
        final MoList children = moSet.find(DESectionType.INSTANCE, DESectionType.PARENT_ID,
                sectionMo.get(DESectionType.ID));
        for (final ManagedObject child : children) {
            String childSectionUniqueName = child.get(DESectionType.UNIQUE_NAME);
            mandatorySectionUniqueNames.remove(childSectionUniqueName);
            removeChildren(child, mandatorySectionUniqueNames);
        }
    }

    /**
     * Tooltip for tree fields: the default type label, the source description in parentheses, and
     * a mandatory marker when IS_MANDATORY is true.
     */
    private static class DEFieldMoStringifier implements MoStringifier {
        @Override
        public String toString(final ManagedObject deFieldMo, final ReadOnlyMoSet moSet) {
            if (deFieldMo == null) {
                return "";
            }
            final MoStringifier defautStringifier = TypeStringifiers.getStringifier(DEFieldType.INSTANCE);
            final String description = deFieldMo.get(DEFieldType.SOURCE_DESCRIPTION);
            final String tooltip = defautStringifier.toString(deFieldMo, moSet) + //
                    " (" + // 
                    description + ")";

            final Boolean isMandatory = deFieldMo.get(DEFieldType.IS_MANDATORY);
            if (Boolean.TRUE.equals(isMandatory)) {
                return tooltip + " " + ATRResource.getString("data.extract.mandatory.field");
            }
            return tooltip;
        }
    }

    /**
     * Tooltip for tree sections: the default type label plus a marker for the outermost mandatory
     * section.
     */
    private static class DESectionMoStringifier implements MoStringifier {
        @Override
        public String toString(final ManagedObject deSectionMo, final ReadOnlyMoSet moSet) {
            if (deSectionMo == null) {
                return "";
            }
            final MoStringifier defautStringifier = TypeStringifiers.getStringifier(DESectionType.INSTANCE);
            final Boolean isMandatory = deSectionMo.get(DESectionType.IS_MANDATORY);
            final Boolean isParentMandatory = deSectionMo.get(DESectionType.IS_PARENT_MANDATORY);
            final String tooltip = defautStringifier.toString(deSectionMo, moSet);

            // Only the outermost mandatory section is labelled, so nested mandatory sections do
            // not repeat the mark.
            if (Boolean.TRUE.equals(isMandatory) && !Boolean.TRUE.equals(isParentMandatory)) {
                return tooltip + " " + ATRResource.getString("data.extract.mandatory.section");
            }
            return tooltip;
        }
    }

    /**
     * Folders open or closed with expansion; the text is red only for an outermost mandatory
     * section that missingMandatories has left pending.
     */
    private class DESectionItemRenderer implements JMoTreeBuilder.ItemRenderer {

        @Override
        public ImageIcon getIcon(final ManagedObject sectionMo, final boolean selected, final boolean expanded,
                                 final boolean leaf) {
            if (expanded) {
                return OPEN_FOLDER_ICON;
            } else {
                return CLOSED_FOLDER_ICON;
            }
        }

        @Override
        public Font getFont(final Font defaultFont, final ManagedObject sectionMo, final boolean selected,
                            final boolean expanded, final boolean leaf) {
            return defaultFont;
        }

        @Override
        public Color getTextColor(final ManagedObject sectionMo, final boolean selected, final boolean expanded,
                                  final boolean leaf) {
            final boolean isMandatory = Boolean.TRUE.equals(sectionMo.get(DESectionType.IS_MANDATORY));
            final boolean isParentMandatory = Boolean.TRUE.equals(sectionMo.get(DESectionType.IS_PARENT_MANDATORY));
            // Returning null leaves the tree's default text colour.
            return (isMandatory && !isParentMandatory && !hasAtLeastOneChildMandatory(sectionMo)) ? Color.RED : null;
        }
    }

    /**
     * Tree label for fields: the source description when the column-name box is ticked, otherwise
     * the description handler's label. The box is read at render time, so refreshTree is enough to
     * relabel.
     */
    private static class FieldStringifier implements MoStringifier {

        private final JCheckBox useColumnNames;
        private final MoStringifier stringifier;

        private FieldStringifier(final JCheckBox useColumnNames, final MoDescriptionHandler descriptionHandler) {
            this.useColumnNames = useColumnNames;
            this.stringifier = descriptionHandler.getStringifier(DEFieldType.INSTANCE);
        }

        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            if (useColumnNames.isSelected()) {
                return mo.get(DEFieldType.SOURCE_DESCRIPTION);
            }
            return stringifier.toString(mo, moSet);
        }

    }

    /**
     * Field icons come from FLAVOR; bold marks fields used by a selected-field row of any format;
     * red marks mandatory fields still pending.
     */
    private class DEFieldItemRenderer implements JMoTreeBuilder.ItemRenderer {

        @Override
        public ImageIcon getIcon(final ManagedObject fieldMo, final boolean selected, final boolean expanded,
                                 final boolean leaf) {
            final FieldFlavor flavor = fieldMo.get(DEFieldType.FLAVOR);
            return getFlavorIcon(flavor);
        }

        @Override
        public Font getFont(final Font defaultFont, final ManagedObject fieldMo, final boolean selected,
                            final boolean expanded, final boolean leaf) {
            // Matches on unique name across all selected-field rows, not only this format's.
            if (moSet.hasObjects(DEGfxFormatSelectedFieldType.INSTANCE,
                    DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME, //
                    fieldMo.get(DEFieldType.UNIQUE_NAME))) {
                return defaultFont.deriveFont(Font.BOLD);
            }
            return defaultFont;
        }

        @Override
        public Color getTextColor(final ManagedObject fieldMo, //
                                  final boolean selected, //
                                  final boolean expanded, //
                                  final boolean leaf) {
            final boolean isMandatory = Boolean.TRUE.equals(fieldMo.get(DEFieldType.IS_MANDATORY));

            // A mandatory field stays red until a filtered selected field covers it.
            final Boolean isForced = isMandatory && !isFilterAppliedOnField(fieldMo);

            return (Boolean.TRUE.equals(isForced)) ? Color.RED : null;
        }

        private ImageIcon getFlavorIcon(final FieldFlavor flavor) {
            // A field with no flavor, like a CLASSIC one, gets no icon.
            if (flavor == null) {
                return null;
            }
            switch (flavor) {
                case CLASSIC:
                    return null;
                case TECHNICAL:
                    return TECHNICAL;
                case TYPOLOGY:
                    return TYPO;
                case TYPOLOGY_LG:
                    return TYPO_LG;
                case INSTR_CODE:
                    return CODES;
                case USER_DEFINED_TYPOLOGY:
                    return FREE_TYPO;
                case USER_DEFINED_INDICATOR:
                    return FREE_INDIC;
                default:
                    return null;
            }
        }
    }

    /**
     * Example: children section "b", field "Z" and field "a" sort to a, Z, b; fields first, then
     * sections, each by label ignoring case.
     */
    private class SectionAndFieldSorter implements HierarchyManagerBuilder.Sorter {
        @Override
        public void sort(final HierarchyManager.Node parent, final HierarchyManager.Node[] nodes) {
            // Within one parent, fields come before sections. Each group is sorted by its display
            // text, ignoring case.
            Arrays.sort(nodes, (node1, node2) -> {
                final ManagedObject mo1 = node1.getMo();
                final ManagedObject mo2 = node2.getMo();
                if (!mo1.getObjectType().equals(mo2.getObjectType())) {
                    if (DESectionType.INSTANCE.equals(mo1.getObjectType())) {
                        return 1;
                    }
                    return -1;
                }
                if (DESectionType.INSTANCE.equals(mo1.getObjectType())) {
                    return compareSectionMos(mo1, mo2);
                } else {
                    return compareFieldMos(mo1, mo2);
                }
            });
        }

        private int compareSectionMos(final ManagedObject sectionMo1, final ManagedObject sectionMo2) {
            return StringUtils.compareIgnoreCase( //
                    sectionStringifier.toString(sectionMo1, moSet), //
                    sectionStringifier.toString(sectionMo2, moSet));
        }

        private int compareFieldMos(final ManagedObject fieldMo1, final ManagedObject fieldMo2) {
            return StringUtils.compareIgnoreCase( //
                    fieldStringifier.toString(fieldMo1, moSet), //
                    fieldStringifier.toString(fieldMo2, moSet));
        }

        /**
         * Nothing is cached because labels are computed on each comparison.
         */
        @Override
        public void clearCache() {
            // Do nothing
        }
    }

    /**
     * Passes every key release to UpDownManager's listener, then handles Insert and Delete itself;
     * used on both the tree and the table.
     */
    private class UpDownKeyListener extends KeyAdapter {

        private final UpDownManager upDownManager;
        /**
         * Obtained once from the manager and reused for every key event.
         */
        final KeyAdapter moveDownKeyAdapter;

        private UpDownKeyListener(final UpDownManager upDownManager) {
            this.upDownManager = upDownManager;
            this.moveDownKeyAdapter = upDownManager.getUpDownKeyListener();
        }

        @Override
        public void keyReleased(final KeyEvent e) {
            final int keyCode = e.getKeyCode();
            // Up and down handling is passed on first, so the move shortcuts work on both the tree
            // and the table.
            moveDownKeyAdapter.keyReleased(e);
            // 155 and 127 are the KeyEvent codes for Insert and Delete. Insert adds the last field
            // selected in the tree, and Delete removes the selected table rows.
            if (155 == keyCode && !isRightReadOnly) { // Insert key
                final ManagedObject mo = selectionHandler.getLastSelectedMo(DEFieldType.INSTANCE);
                if (mo != null) {
                    insertField(mo);
                }
            }
            if (127 == keyCode && !isRightReadOnly) { // Delete key
                // All selected rows are passed, so Delete removes several rows through one
                // removeField call.
                final ManagedObject[] mos = selectionHandler.getLastSelectedMos(DEGfxFormatSelectedFieldType.INSTANCE);
                if (mos != null) {
                    removeField(mos, upDownManager);
                }
            }
        }
    }

    /**
     * Shows the filter icon when FILTER is non-empty, otherwise the empty icon, with matching text
     * from the stringifier.
     */
    private static class FilterIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(final ManagedObject gfxFormatSelectedFieldMo) {
            return hasFilter(gfxFormatSelectedFieldMo) //
                    ? IconsResource.getImageIcon("filter") //
                    : IconRepository.EMPTY_ICON;
        }

        private boolean hasFilter(final ManagedObject gfxFormatSelectedFieldMo) {
            return StringUtils.isNotEmpty(gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.FILTER));
        }

        @Override
        public MoStringifier getStringifier() {
            return (gfxFormatSelectedFieldMo, moSet1) -> ATRResource
                    .getString(hasFilter(gfxFormatSelectedFieldMo) ? "filter.is.set" : "no.filter");
        }
    }

    /**
     * Holds the MoSet because the row's SETTING_ID link must be followed to find its formatter
     * settings.
     */
    private static class FormatIconConverter implements IconConverter {

        private final MoSet moSet;

        private FormatIconConverter(final MoSet moSet) {
            this.moSet = moSet;
        }

        @Override
        public ImageIcon toIcon(final ManagedObject gfxFormatSelectedFieldMo) {
            return hasFormatOverrided(gfxFormatSelectedFieldMo) //
                    ? IconsResource.getImageIcon("rules") //
                    : IconRepository.EMPTY_ICON;
        }

        @Override
        public MoStringifier getStringifier() {
            return (gfxFormatSelectedFieldMo, moSet1) -> ATRResource.getString(
                    hasFormatOverrided(gfxFormatSelectedFieldMo) //
                            ? "data.extract.format.overridden" //
                            : "data.extract.format.not.overridden");
        }

        /**
         * A setting counts as overridden when any of its non-key fields is not null. A missing
         * setting means nothing is overridden.
         */
        private boolean hasFormatOverrided(final ManagedObject gfxFormatSelectedFieldMo) {
            final ManagedObject settingMo = MoLinkUtils.findTargetMo(gfxFormatSelectedFieldMo,
                    DEGfxFormatSelectedFieldType.SETTING_ID, moSet);
            if (settingMo == null) {
                return false;
            }
            for (final Field field : DEGfxFormatterSettingsType.INSTANCE.getFieldsWithoutKeyFields()) {
                if (settingMo.get(field) != null) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One icon covers both system and user formulas; the text distinguishes them, checking user
     * first, and is null for ordinary fields.
     */
    private static class FormulaIconConverter implements IconConverter {
        @Override
        public ImageIcon toIcon(final ManagedObject gfxFormatSelectedFieldMo) {
            final boolean isFormula = isSystemFormula(gfxFormatSelectedFieldMo) //
                    || isUserFormula(gfxFormatSelectedFieldMo);
            return isFormula //
                    ? IconsResource.getImageIcon("Icon.PerfInterne") //
                    : IconRepository.EMPTY_ICON;
        }

        boolean isSystemFormula(final ManagedObject gfxFormatSelectedFieldMo) {
            Boolean isSystemFormula = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.IS_SYSTEM_FORMULA);
            return Boolean.TRUE.equals(isSystemFormula);
        }

        boolean isUserFormula(final ManagedObject gfxFormatSelectedFieldMo) {
            final Boolean isFormula = gfxFormatSelectedFieldMo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA);
            return Boolean.TRUE.equals(isFormula);
        }

        @Override
        public MoStringifier getStringifier() {
            return (gfxFormatSelectedFieldMo, moSet1) -> {
                if (isUserFormula(gfxFormatSelectedFieldMo)) {
                    return ATRResource.getString("data.extract.is.formula.field");
                } else if (isSystemFormula(gfxFormatSelectedFieldMo)) {
                    return ATRResource.getString("data.extract.is.system.formula.field");
                } else {
                    return null;
                }
            };
        }
    }

    /**
     * Recomputes the alert and tree state only for FILTER updates, but for every deletion of a
     * selected field.
     */
    private class MandatoryFieldsListener implements MoUpdateListener, MoDeletionListener {

        @Override
        public void moUpdated(final ManagedObject gfxFieldMo, final Field field, final Object value) {
            if (DEGfxFormatSelectedFieldType.FILTER.equals(field)) {
                updateAlertLabel();
            }
        }

        @Override
        public void moDeleted(final Key moKey) {
            updateAlertLabel();
        }
    }

    /**
     * Applied to fields in the hierarchy; it hides technical fields unless the box is ticked, then
     * matches the search text against the label or, with column names on, against
     * SOURCE_DESCRIPTION.
     */
    private class ParameterFilter implements MoFilter {
        private final JTextField searchTextField;
        private final JCheckBox showTechnicalFields;
        private final JCheckBox useColumnNames;

        private ParameterFilter(final JTextField searchTextField, final JCheckBox showTechnicalFields,
                                final JCheckBox useColumnNames) {
            this.searchTextField = searchTextField;
            this.showTechnicalFields = showTechnicalFields;
            this.useColumnNames = useColumnNames;
        }

        @Override
        public boolean accept(final ManagedObject paramMo) {
            // The technical-flavor test applies only to fields; any other type goes straight to
            // text matching.
            if (DEFieldType.INSTANCE.equals(paramMo.getObjectType())) {
                final FieldFlavor fieldFlavor = paramMo.get(DEFieldType.FLAVOR);
                if (FieldFlavor.TECHNICAL == fieldFlavor && !showTechnicalFields.isSelected()) {
                    return false;
                }
            }
            final MoStringifier stringifier = TypeStringifiers.getStringifier(paramMo.getObjectType());
            final String value = stringifier.toString(paramMo, moSet);
            // With column names on, only fields with a source description can match the search
            // text, so sections never match a non-empty search.
            if (!useColumnNames.isSelected()) {
                // Example: label "Trade Amount" with search "amo" matches, since "TRADE AMOUNT"
                // contains "AMO".
                return acceptString(searchTextField.getText(), value);
            }
            // Stays null for anything that is not a field, so such objects match only an empty
            // search.
            String column = null;
            if (DEFieldType.INSTANCE.equals(paramMo.getObjectType())) {
                column = paramMo.get(DEFieldType.SOURCE_DESCRIPTION);
            }
            // Example: source description "TRD_AMT" with search "amt" matches, whatever the
            // displayed label says.
            return acceptString(searchTextField.getText(), column);
        }

        /**
         * An empty search accepts everything. Otherwise the match is a substring match that
         * ignores case.
         */
        private boolean acceptString(final String expectedText, final String value) {
            if (StringUtils.isEmptyString(expectedText)) {
                return true;
            }
            if (StringUtils.isEmptyString(value)) {
                return false;
            }
            return value.toUpperCase().contains(expectedText.toUpperCase());
        }
    }
}
