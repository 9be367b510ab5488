/*
 * Provides the Swing panel that edits one table model instance. The top half shows the instance's
 * code, default flag, description and per-language names, all read from the application MoSet. The
 * bottom half lets the user pick fields from a filtered list of available fields and build an
 * ordered list of selected columns, each with display and export flags, precisions, groups and
 * headers. All column editing happens in a separate local MoSet that loadData builds from DRIM
 * information plus typology objects copied from the application set.
 * TableModelEditionInternalModel links the two sets, and refreshPanel must be called whenever
 * another instance is chosen.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.order.MoveOrderUtils;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.core.mo.utils.TagImpl;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.OperationStringifier;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.mo.utils.tables.headers.TableModelsColumnsHelper;
import com.brabetor.core.mo.utils.tables.stringifiers.TableModelsStringifiers;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.ReadOnlyFunctor;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.ColumnMouseListenerAdapter;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TExternalCodeTypeLgType;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceLgType;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Every table, editor and button of the panel shares one MoSelectionHandler, so the selected
 * instance, the selected columns and the highlighted available fields are all read from it.
 * isModified only looks at changes held in the local MoSet.
 */
public class TableModelInstanceEditionPanel extends AbstractJMoPanel {

    /**
     * The icons are loaded once, when the class loads, from IconsResource keys and are shared by
     * every panel instance.
     */
    private static final ImageIcon ADD_ICON = IconsResource.getImageIcon("addColumnBoth");
    private static final ImageIcon ADD_EXPORT_ICON = IconsResource.getImageIcon("addColumnExport");
    private static final ImageIcon ADD_VISIBLE_ICON = IconsResource.getImageIcon("addColumnVisible");
    private static final ImageIcon REMOVE_ICON = IconsResource.getImageIcon("rewind.icon");
    private static final ImageIcon UP_ICON = IconsResource.getImageIcon("up.icon");
    private static final ImageIcon DOWN_ICON = IconsResource.getImageIcon("down.icon");
    private static final ImageIcon TOP_ICON = IconsResource.getImageIcon("top.icon");
    private static final ImageIcon BOTTOM_ICON = IconsResource.getImageIcon("bottom.icon");
    private static final ImageIcon ADD_GROUP = IconsResource.getImageIcon("filter.plus");
    private static final ImageIcon ADD_TO_GROUP = IconsResource.getImageIcon("button-edit");
    private static final ImageIcon REMOVE_GROUP = IconsResource.getImageIcon("filter.less");
    private static final ImageIcon FORMULA_ICON = IconsResource.getImageIcon("Icon.PerfInterne");

    /**
     * Holds the last selected table model instance, selected-field rows and available-field rows;
     * the language table filter, readOnlyFunctor and toolbar actions all query it.
     */
    private final MoSelectionHandler moSelectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * MoSet de l'application, qui contient les instances de table model et les types.
     */
    private final MoSet moSet;
    /**
     * MoSet que l'on utilise lors de l'édition. Il contient des objets initialisés depuis le MoSet de l'application :
     * - les types de champs (type du DRIM)
     * - types d'indicateurs
     */
    private MoSet localMoSet;
    /**
     * Shows the language rows of the application MoSet that belong to the selected instance;
     * refreshPanel refreshes it after changing the selection.
     */
    private JMoTable instanceLgTable;
    private final MoAccess moAccess;
    private final boolean rightReadOnly;
    /**
     * Table of SelectedFieldType objects in the local set; the internal model's refresh callback
     * redraws it after it changes columns.
     */
    private JMoTable selectedFieldsTable;
    /**
     * Items are FieldCategoryFilter objects; the first one has a null tag and shows every field.
     * It is created by createAvailableFieldsPanel and refilled by refreshPanel.
     */
    private DefaultComboBoxModel tagsModel;
    /**
     * Items are FieldSourceFilter objects; the first one has a null source and accepts every
     * field.
     */
    private DefaultComboBoxModel sourceModel;
    private JComboBox sourceCombo;
    private TableModelEditionInternalModel internalModel;
    /**
     * Free text matched, ignoring case, against both the localized field name and the database
     * column name of each available field.
     */
    private JTextField columnFilter;
    private JLabel sourceLabel;
    /**
     * Evaluated each time it is queried, so it follows the current selection: read-only when the
     * panel has no write rights or the selected instance has IS_SYSTEM set to TRUE.
     */
    private final ReadOnlyFunctor readOnlyFunctor;

    static {
        // Runs once at class load, before any panel registers group listeners or creates group
        // objects.
        TableModelInstanceUtils.GroupType.INSTANCE.postInit();
    }

    /**
     * The order of the steps matters: loadData creates localMoSet, the internal model is built on
     * localMoSet, and createLayout needs both. The refresh lambda only reads selectedFieldsTable
     * when it is called, after createLayout has assigned the table.
     */
    TableModelInstanceEditionPanel(MoSet moSet, MoAccess moAccess, boolean rightReadOnly) {
        super();
        this.moAccess = moAccess;
        this.rightReadOnly = rightReadOnly;
        this.moSet = moSet;
        this.moSelectionHandler = new MoSelectionHandler();
        this.descriptionHandler = moAccess.getDescriptionHandler();
        // When no instance is selected, IS_SYSTEM cannot be read, so only rightReadOnly decides.
        this.readOnlyFunctor = () -> {
            ManagedObject instanceMo = moSelectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
            boolean system = instanceMo != null && Boolean.TRUE.equals(instanceMo.get(TableModelInstanceType.IS_SYSTEM));
            return rightReadOnly || system;
        };
        loadData();
        this.internalModel = new TableModelEditionInternalModel(moAccess, moSet, localMoSet, () -> selectedFieldsTable.refresh());
        createLayout();
    }

    /**
     * Switches the panel to the given instance. With a null argument the tables are refreshed and
     * both combos are emptied, but the internal model and the visibility of the source combo are
     * left as they were.
     */
    void refreshPanel(ManagedObject tableModelInstanceMo) {
        moSelectionHandler.forceSelect(tableModelInstanceMo);
        // Column selections from the previous instance do not apply to the new one, so they are
        // cleared before any table redraws.
        moSelectionHandler.clearSelection(SelectedFieldType.INSTANCE);

        // The language table filter reads the selection that forceSelect has just set, so this
        // refresh must come after it.
        instanceLgTable.refresh();

        // Both combos are emptied before they are refilled; without this, each refresh would add
        // the entries again.
        tagsModel.removeAllElements();
        sourceModel.removeAllElements();
        if (tableModelInstanceMo != null) {
            // The internal model is reloaded first because the category filters and the
            // data-source check below read its types.
            internalModel.refreshFrom(tableModelInstanceMo);
            createCategoryFilters(internalModel.getTableModelType(), internalModel.getDynamicModelType());

            // The source combo and its label are shown only for models that have a data source,
            // and only then is the combo filled.
            if (internalModel.isWithDataSource()) {
                sourceCombo.setVisible(true);
                sourceLabel.setVisible(true);
                createSourceFilter();
            } else {
                sourceCombo.setVisible(false);
                sourceLabel.setVisible(false);
            }
        }
    }

    /**
     * Builds one category filter per tag of the table model type and, when present, of the dynamic
     * model type. All of them share the local set and the internal model.
     */
    private void createCategoryFilters(ObjectType tableModelObjectType, ObjectType dynamicModelType) {
        List<FieldCategoryFilter> selectedTags = new ArrayList<>();
        for (Tag tag : TableModels.getTags(tableModelObjectType)) {
            selectedTags.add(new FieldCategoryFilter(tag, localMoSet, internalModel));
        }
        if (dynamicModelType != null) {
            for (Tag tag : TableModels.getTags(dynamicModelType)) {
                selectedTags.add(new FieldCategoryFilter(tag, localMoSet, internalModel));
            }
        }
        // Sorting uses FieldCategoryFilter.compareTo, which orders entries alphabetically by their
        // displayed label.
        Collections.sort(selectedTags);

        // The show-all entry is added after the sort so that it always stays first in the combo.
        tagsModel.addElement(new FieldCategoryFilter(null, localMoSet, internalModel));
        for (FieldCategoryFilter selectedTag : selectedTags) {
            tagsModel.addElement(selectedTag);
        }
    }

    /**
     * Fills the source combo with data provider objects from the local set that pass the type's
     * getNotSourceSettingMoFilter, sorted by EXT_NAME, preceded by a show-all entry.
     */
    private void createSourceFilter() {
        MoList sourceMos =
                localMoSet.getAll(TDataProviderType.INSTANCE).filter(TDataProviderType.getNotSourceSettingMoFilter());
        MoList sortedSourceMos = sourceMos.sort(MoSorter.initWithField(TDataProviderType.EXT_NAME));

        sourceModel.addElement(new FieldSourceFilter(null));
        for (ManagedObject sourceMo : sortedSourceMos) {
            sourceModel.addElement(new FieldSourceFilter(sourceMo));
        }
    }

    @Override
    protected void createLayout() {
        // Vertical split: instance description on top, column selection below.
        setLayout(new BorderLayout());
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(createDescriptionPanel()).setBottom(createColumnsPanel()).getSplitPane();
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Three grid cells: available fields, the add/remove buttons, then selected fields. Only the
     * selected-fields cell has a non-zero weightx (0.85), so it receives all the extra width,
     * while the list on the left only stretches vertically.
     */
    private JPanel createColumnsPanel() {
        JPanel jPanel = new JPanel();
        jPanel.setLayout(new GridBagLayout());
        jPanel.add(createAvailableFieldsPanel(), new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        jPanel.add(createAssignementPanel(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel.add(createSelectedFieldsPanel(), new GridBagConstraints(2, 0, 1, 1, 0.85, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return jPanel;
    }

    private JPanel createSelectedFieldsPanel() {
        // Separate providers for the display and the export precision, so each one clamps and
        // writes its own field.
        DefaultCellEditorProvider precisionEditorProvider =
                new PrecisionCellEditorProvider(SelectedFieldType.PRECISION);
        DefaultCellEditorProvider precisionExportEditorProvider =
                new PrecisionCellEditorProvider(SelectedFieldType.PRECISION_EXPORT);

        // Precision cells become read-only only when the linked field type's IS_NUMERIC is exactly
        // FALSE; a null value leaves them editable.
        ReadOnlyProvider readOnlyProvider = selectedFieldMo -> {
            ManagedObject typeMo = MoLinkUtils.findTargetMo(selectedFieldMo, SelectedFieldType.FIELD_ID, localMoSet);
            Boolean isNumeric = typeMo.get(FieldType.IS_NUMERIC);
            return Boolean.FALSE.equals(isNumeric);
        };

        JPanel selectedFieldPanel = new JPanel();
        selectedFieldPanel.setLayout(new BorderLayout());

        precisionEditorProvider.setReadOnlyProvider(readOnlyProvider);
        precisionExportEditorProvider.setReadOnlyProvider(readOnlyProvider);

        // These ids tie the two header groups to the columns added just after them: display holds
        // IS_VISIBLE and PRECISION, export holds IS_EXPORTABLE and PRECISION_EXPORT.
        Integer displayGroup = 1;
        Integer exportGroup = 2;
        // The first column shows the field name through SelectedFieldMoStringifier and compares
        // rows by ORDER. Double-clicking it opens the formula editor for formula fields, and
        // double-clicking the header-name column opens the header dialog. Sorting is disabled, so
        // rows keep the ORDER the move buttons set.
        selectedFieldsTable =
                JMoTableBuilder.init(SelectedFieldType.INSTANCE, localMoSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly).sortOnNextColumn().addColumn(descriptionHandler.getName(SelectedFieldType.FIELD_ID), new SelectedFieldMoStringifier(), new MoComparableProviderImpl(SelectedFieldType.ORDER)).addCurrentColumnMouseListener(new ColumnMouseListenerAdapter() {
                    @Override
                    public void doubleClicked(ManagedObject selectedFieldMo) {
                        // A double-click can arrive with no row under the pointer.
                        if (selectedFieldMo == null) {
                            return;
                        }
                        // The field object is looked up by the selected field's FIELD_ID; only
                        // fields whose IS_FORMULA is TRUE open the formula editor.
                        ManagedObject fieldMo = localMoSet.findMo(KeyBuilder.createSingle(FieldType.INSTANCE, selectedFieldMo.get(SelectedFieldType.FIELD_ID)));
                        if (fieldMo != null && Boolean.TRUE.equals(fieldMo.get(FieldType.IS_FORMULA))) {
                            GUIUtils.centerWindow(AddFormulaDialog.initEditionDialog(localMoSet, internalModel, selectedFieldMo, descriptionHandler, TableModelInstanceEditionPanel.this));
                        }
                    }
                }).addHeaderGroup(displayGroup, ATRResource.getString("tableModels.display")).addHeaderGroup(exportGroup, ATRResource.getString("tableModels.export")).addEditableColumn(SelectedFieldType.IS_VISIBLE).addCurrentColumnToGroup(displayGroup).addEditableColumn(SelectedFieldType.PRECISION, precisionEditorProvider).addCurrentColumnToGroup(displayGroup).addEditableColumn(SelectedFieldType.IS_EXPORTABLE).addCurrentColumnToGroup(exportGroup).addEditableColumn(SelectedFieldType.PRECISION_EXPORT, precisionExportEditorProvider).addCurrentColumnToGroup(exportGroup).addColumn(SelectedFieldType.GROUP_ID).addColumn(SelectedFieldType.HEADER_NAME_ID).addCurrentColumnMouseListener(new ColumnMouseListenerAdapter() {
                    @Override
                    public void doubleClicked(ManagedObject selectedFieldMo) {
                        // The window root is cast to Frame to serve as the dialog's owner.
                        Frame jFrame = (Frame) SwingUtilities.getRoot(TableModelInstanceEditionPanel.this);
                        AddHeaderDialog addGroupDialog =
                                new AddHeaderDialog(localMoSet, moSelectionHandler, descriptionHandler, selectedFieldMo, jFrame);
                        // Because the dialog is modal, setVisible blocks until it closes, so
                        // deleteUnusedGroups sees the edits the dialog made.
                        addGroupDialog.setModal(true);
                        GUIUtils.centerWindow(addGroupDialog);
                        addGroupDialog.setSize(300, 200);
                        addGroupDialog.setVisible(true);

                        internalModel.deleteUnusedGroups();
                    }
                }).setScrollable(true).setSelectionMultiple(true).disableSort().getTable();

        // Column indexes 1 to 4 are the display flag, display precision, export flag and export
        // precision, in the order they were added above.
        TableUtils.setPreferredSize(selectedFieldsTable, 0, 240);
        TableUtils.fixSizeColumn(selectedFieldsTable, 1, 40);
        TableUtils.fixSizeColumn(selectedFieldsTable, 2, 34);
        TableUtils.fixSizeColumn(selectedFieldsTable, 3, 40);
        TableUtils.fixSizeColumn(selectedFieldsTable, 4, 34);

        // The popup adds bulk edits of the four editable columns for the rows selected together.
        // The two precision actions validate with ValidateValue.PRECISION, and the two flag
        // actions use ValidateValue.NULL.
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(selectedFieldsTable);
        popupMenu.addAction(new EditTableModelColumnsAction(SelectedFieldType.INSTANCE, SelectedFieldType.IS_VISIBLE, EditColumnDialog.ValidateValue.NULL, ATRResource.getString("tableModels" + ".display"), descriptionHandler, moSelectionHandler, localMoSet, this, getAccess()));
        popupMenu.addAction(new EditTableModelColumnsAction(SelectedFieldType.INSTANCE, SelectedFieldType.IS_EXPORTABLE, EditColumnDialog.ValidateValue.NULL, ATRResource.getString("tableModels" + ".export"), descriptionHandler, moSelectionHandler, localMoSet, this, getAccess()));
        popupMenu.addAction(new EditTableModelColumnsAction(SelectedFieldType.INSTANCE, SelectedFieldType.PRECISION, EditColumnDialog.ValidateValue.PRECISION, ATRResource.getString("tableModels" + ".display"), descriptionHandler, moSelectionHandler, localMoSet, this, getAccess()));
        popupMenu.addAction(new EditTableModelColumnsAction(SelectedFieldType.INSTANCE, SelectedFieldType.PRECISION_EXPORT, EditColumnDialog.ValidateValue.PRECISION, ATRResource.getString("tableModels" + ".export"), descriptionHandler, moSelectionHandler, localMoSet, this, getAccess()));
        selectedFieldsTable.setPopupMenu(popupMenu);
        selectedFieldsTable.setName("selectedFields");

        // The panel stacks the move/group toolbar, the table and the read-only column information
        // area.
        selectedFieldPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("tableModels" + ".selectedColumns")));
        selectedFieldPanel.add(createSelectedFieldToolBar(), BorderLayout.NORTH);
        selectedFieldPanel.add(new JScrollPane(selectedFieldsTable), BorderLayout.CENTER);
        selectedFieldPanel.add(createColumnInformationPanel(), BorderLayout.SOUTH);
        return selectedFieldPanel;
    }

    //TODO : migrer vers une mecanique de stringifier?
    private String getMoStringifierForField(ReadOnlyMoSet moSet, ManagedObject mo, MoStringifier moStringifier) {
        // A null object still goes through the default stringifier. When the object has a model
        // Field with a non-empty header stringification, that text is used with line breaks turned
        // into spaces, so "Price\nEUR" becomes "Price EUR". Every other case falls back to the
        // default stringifier.
        if (mo == null) {
            return moStringifier.toString(null, moSet);
        }

        Field field = internalModel.getModelFieldByFieldMoKey().get(mo.getKey());
        if (field == null) {
            return moStringifier.toString(mo, moSet);
        }

        // Si on utilise la stringification spéciale par champ de TMLG
        SimpleStringifier headerStringifier = TableModelsColumnsHelper.getHeaderStringifier(field);
        if (headerStringifier != null) {
            String headerStringified = headerStringifier.toString(moSet);
            if (!StringUtils.isEmptyString(headerStringified)) {
                // on met un espace à la place de \n
                return headerStringified.replace('\n', ' ');
            }
        }

        return moStringifier.toString(mo, moSet);
    }

    /**
     * Builds a read-only text area that describes the selected column's type, sample format and
     * source.
     */
    private JPanel createColumnInformationPanel() {
        JTextArea sourceTextArea = new JTextArea();
        sourceTextArea.setName("columnInformation");
        sourceTextArea.setEditable(false);

        JScrollPane component = new JScrollPane(sourceTextArea);
        JPanel panel = GUIGridPanelBuilder.init().add(component).getPanel();
        component.setMinimumSize(new Dimension(300, 80));
        component.setPreferredSize(new Dimension(300, 80));
        SelectedFieldInfo listener = new SelectedFieldInfo(sourceTextArea);
        // The listener is registered both for updates and for selection, so the text follows a
        // newly selected row and also an edit, such as a precision change, that alters the sample.
        localMoSet.addUpdateChangeListener(SelectedFieldType.INSTANCE, listener);
        moSelectionHandler.addListener(SelectedFieldType.INSTANCE, listener);
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("tableModels" + ".source")));
        return panel;
    }

    /**
     * Maps the rights flag to the access level given to the popup actions: NONE when read-only,
     * FULL otherwise.
     */
    private Access getAccess() {
        return rightReadOnly ? Access.NONE : Access.FULL;
    }

    /**
     * Every button here gets an EmptyMoFunctor, so its per-object action does nothing and the real
     * work is done by the ActionListener added to it. Each button is built with the read-only
     * functor.
     */
    private JToolBar createSelectedFieldToolBar() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, rightReadOnly);
        editorFactory.setReadOnlyFunctor(readOnlyFunctor);

        JToolBar selectedFieldToolbar = new JToolBar();
        JMoButton upButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(UP_ICON).withName("moveUpColumns").withTooltip(ATRResource.getString("tableModels" + ".moveUpButton")));
        // Moves the selected rows one position up (offset -1) or down (offset +1).
        upButton.addActionListener(e -> moveMos(-1));

        JMoButton downButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(DOWN_ICON).withName("moveDownColumns").withTooltip(ATRResource.getString("tableModels" + ".moveDownButton")));
        downButton.addActionListener(e -> moveMos(+1));

        JMoButton topButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(TOP_ICON).withName("moveTopColumns").withTooltip(ATRResource.getString("tableModels" + ".moveTopButton")));
        // The offset equals the current number of selected-field rows, which is at least the
        // distance from any row to either end, so the selection is asked to move all the way to
        // the top or the bottom.
        topButton.addActionListener(e -> moveMos(-localMoSet.getAll(SelectedFieldType.INSTANCE).size()));

        JMoButton bottomButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(BOTTOM_ICON).withName("moveBottomColumns").withTooltip(ATRResource.getString("tableModels" + ".moveBottomButton")));
        bottomButton.addActionListener(e -> moveMos(+localMoSet.getAll(SelectedFieldType.INSTANCE).size()));

        JMoButton addGroupButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(ADD_GROUP).withName("addGroup").withTooltip(ATRResource.getString("tableModels" + ".addGroupButton")));
        // Opens the modal group-creation dialog for the selected rows, then deletes groups that no
        // row references anymore and redraws the table.
        addGroupButton.addActionListener(e -> {
            final ManagedObject[] selectedFieldMos = moSelectionHandler.getLastSelectedMos(SelectedFieldType.INSTANCE);

            final Frame jFrame = (Frame) SwingUtilities.getRoot(this);
            AddGroupDialog addGroupDialog = new AddGroupDialog(localMoSet, selectedFieldMos, descriptionHandler, jFrame);
            addGroupDialog.setModal(true);
            GUIUtils.centerWindow(addGroupDialog);
            addGroupDialog.setSize(300, 200);
            addGroupDialog.setVisible(true);

            internalModel.deleteUnusedGroups();
            selectedFieldsTable.refresh();
        });

        JMoButton removeGroupButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(REMOVE_GROUP).withName("removeGroup").withTooltip(ATRResource.getString("tableModels" + ".removeGroupButton")));
        // Removes the selected rows from their groups, deletes groups left without members, then
        // renumbers ORDER so the remaining groups are contiguous again.
        removeGroupButton.addActionListener(e -> {
            ManagedObject[] selectedFieldMos = moSelectionHandler.getLastSelectedMos(SelectedFieldType.INSTANCE);
            unGroup(selectedFieldMos);

            internalModel.deleteUnusedGroups();
            // The list is sorted by ORDER because sortSelectedFieldWithGroups walks it in sequence
            // to decide where each group is placed.
            final List<ManagedObject> fieldMos = localMoSet.getAll(SelectedFieldType.INSTANCE);
            fieldMos.sort(new MoFieldComparator(SelectedFieldType.ORDER));
            sortSelectedFieldWithGroups(fieldMos, localMoSet, false);

            selectedFieldsTable.refresh();
        });

        // Opens the modal dialog that assigns the selected rows to an existing group; unused
        // groups are cleaned up once it closes.
        JMoButton assignToGroupButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(ADD_TO_GROUP).withName("assignToGroup").withTooltip(ATRResource.getString("tableModels" + ".assignToGroupButton") + "..."));
        assignToGroupButton.addActionListener(e -> {
            final ManagedObject[] selectedFieldMos = moSelectionHandler.getLastSelectedMos(SelectedFieldType.INSTANCE);
            final Frame jFrame = (Frame) SwingUtilities.getRoot(this);
            AssignToGroupDialog addGroupDialog = new AssignToGroupDialog(localMoSet, selectedFieldMos, descriptionHandler, jFrame);
            addGroupDialog.setModal(true);
            GUIUtils.centerWindow(addGroupDialog);
            addGroupDialog.setSize(300, 120);
            addGroupDialog.setVisible(true);
            internalModel.deleteUnusedGroups();
            selectedFieldsTable.refresh();
        });

        // Unlike the other toolbar buttons, this one is tied to the instance type, not to
        // selected-field rows. A click opens the formula dialog in add mode.
        final JMoButton jMoButton = editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(TableModelInstanceType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(new EmptyMoFunctor()).withIcon(FORMULA_ICON).withTooltip(ATRResource.getString("tableModels" + ".addFormulaButton")).withName("addFormula"));
        ((JButton) jMoButton).setEnabled(!readOnlyFunctor.isReadOnly());
        ((JButton) jMoButton).addActionListener(e -> GUIUtils.centerWindow(AddFormulaDialog.initAddDialog(localMoSet, internalModel, descriptionHandler, this)));

        selectedFieldToolbar.add(upButton);
        selectedFieldToolbar.add(downButton);
        selectedFieldToolbar.addSeparator();
        selectedFieldToolbar.add(topButton);
        selectedFieldToolbar.add(bottomButton);
        selectedFieldToolbar.addSeparator();
        selectedFieldToolbar.add(addGroupButton);
        selectedFieldToolbar.add(assignToGroupButton);
        selectedFieldToolbar.add(removeGroupButton);
        selectedFieldToolbar.addSeparator();
        selectedFieldToolbar.add(jMoButton);
        return selectedFieldToolbar;
    }

    /**
     * Only clears GROUP_ID on each given row in the local set; the group objects themselves stay,
     * so callers follow with deleteUnusedGroups. An empty array changes nothing.
     */
    private void unGroup(ManagedObject[] selectedFieldMos) {
        List<ManagedObject> fieldMos = Arrays.asList(selectedFieldMos);
        for (ManagedObject fieldMo : fieldMos) {
            localMoSet.update(fieldMo.getKey(), SelectedFieldType.GROUP_ID, null);
        }
    }

    /**
     * MoveOrderUtils shifts the selected rows by the offset within all selected-field rows,
     * renumbering through recomputeOrders. The regrouping pass then puts group members back
     * together. Its reverse flag is set when moving up, so a group gathers at its bottom-most
     * member instead of its top-most one.
     */
    private void moveMos(int offset) {
        final MoList selectedFieldMos = localMoSet.getAll(SelectedFieldType.INSTANCE);
        // The selection is copied into a MoList because MoveOrderUtils takes lists.
        final MoList selectedMos = new MoList(moSelectionHandler.getLastSelectedMos(SelectedFieldType.INSTANCE));
        MoveOrderUtils.move(selectedFieldMos,
                selectedMos,
                SelectedFieldType.ORDER,
				offset,
		moList -> TableModelEditionInternalModel.recomputeOrders(moList, localMoSet));

        sortSelectedFieldWithGroups(selectedFieldMos,localMoSet,offset < 0);
        selectedFieldsTable.refresh();
    }

    /**
     * The column with the three add buttons and the remove button. These buttons act on the local
     * set, whereas the toolbar buttons were built on the application set.
     */
    private JPanel createAssignementPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(localMoSet, moSelectionHandler, descriptionHandler, rightReadOnly);
        factory.setReadOnlyFunctor(readOnlyFunctor);

        // The three add buttons differ only in the pair of Boolean flags passed to
        // addNewSelectedField: TRUE/TRUE, TRUE/FALSE and FALSE/TRUE, matching their tooltip keys.
        JMoButton addButton = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(FieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(fieldMo -> internalModel.addNewSelectedField(fieldMo, Boolean.TRUE, Boolean.TRUE)).withIcon(ADD_ICON).withName("addColumn").withTooltip(ATRResource.getString("tableModels" + ".addSelectedColumns")));
        addButton.setPreferredSize(new Dimension(20, 20));
        addButton.setMargin(new Insets(0, 2, 0, 2));

        JMoButton addVisibleButton = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(FieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(fieldMo -> internalModel.addNewSelectedField(fieldMo, Boolean.TRUE, Boolean.FALSE)).withIcon(ADD_VISIBLE_ICON).withName("addVisibleColumn").withTooltip(ATRResource.getString("tableModels" + ".addSelectedColumnsVisibleOnly")));
        addVisibleButton.setPreferredSize(new Dimension(20, 20));
        addVisibleButton.setMargin(new Insets(0, 2, 0, 2));

        JMoButton addExportButton = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(FieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(fieldMo -> internalModel.addNewSelectedField(fieldMo, Boolean.FALSE, Boolean.TRUE)).withIcon(ADD_EXPORT_ICON).withName("addExportColumn").withTooltip(ATRResource.getString("tableModels" + ".addSelectedColumnsExportableOnly")));
        addExportButton.setPreferredSize(new Dimension(20, 20));
        addExportButton.setMargin(new Insets(0, 2, 0, 2));

        // Works on selected-field rows, not on available fields, and deletes each one through the
        // internal model.
        JMoButton removeButton = factory.getJMoButton(JMoButtonBuilder.initWithObjectType(SelectedFieldType.INSTANCE).withSelectionHandler(moSelectionHandler).withActionFunctor(selectedFieldMo -> internalModel.deleteSelectedField(selectedFieldMo)).withIcon(REMOVE_ICON).withName("removeColumn").withTooltip(ATRResource.getString("tableModels" + ".removeSelectedColumns")));
        removeButton.setPreferredSize(new Dimension(20, 20));
        removeButton.setMargin(new Insets(0, 2, 0, 2));

        JPanel btnBox = new JPanel(new GridLayout(5, 1, 5, 5));
        btnBox.add(addButton);
        btnBox.add(addVisibleButton);
        btnBox.add(addExportButton);
        // The empty panel fills one of the five grid rows, separating the add buttons from the
        // remove button.
        btnBox.add(new JPanel());
        btnBox.add(removeButton);

        return btnBox;
    }

    /**
     * The list of FieldType objects from the local set, filtered by category, source and typed
     * text. Rows already used by a selected field are drawn in blue.
     */
    private JPanel createAvailableFieldsPanel() {
        CategoryAndColumnNameFilter categoryFilter = new CategoryAndColumnNameFilter();
        AlreadyAddedFieldRenderer rendererParams = new AlreadyAddedFieldRenderer();

        // The table's flag is set to true, the value the selected-fields table receives as
        // rightReadOnly. Its single column shows the name through ColumnNameStringifier.
        JMoTable fieldTable = JMoTableBuilder.init(FieldType.INSTANCE, localMoSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, true).addColorColumn(descriptionHandler.getName(FieldType.LOCALIZED_NAME), getColumnNameStringifier(), rendererParams).setSelectionMultiple(true).setFilter(categoryFilter).getTable();
        fieldTable.setName("availableFields");

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, false);
        // The combo models are created here and only filled later by refreshPanel, so createLayout
        // must run before the first refreshPanel call.
        tagsModel = new DefaultComboBoxModel<>();
        JComboBox categoryCombo = editorFactory.getJComboBox(tagsModel);
        // Choosing another category or source re-runs the table filter, which reads the combos'
        // selected items.
        categoryCombo.addActionListener(e -> fieldTable.refresh());
        categoryCombo.setName("fields.category");

        JMoEditorFactory localEditorFactory =
                new JMoEditorFactory(localMoSet, moSelectionHandler, descriptionHandler, false);
        sourceModel = new DefaultComboBoxModel<>();
        sourceCombo = localEditorFactory.getJComboBox(sourceModel);
        sourceCombo.addActionListener(e -> fieldTable.refresh());
        sourceCombo.setName("fields.source");

        // Shows the database column name of the highlighted available field, or nothing when none
        // can be found.
        AlertLabel databaseColumnNameLabel = new AlertLabel();
        AvailableFieldInfo listener = new AvailableFieldInfo(databaseColumnNameLabel);
        localMoSet.addUpdateChangeListener(FieldType.INSTANCE, listener);
        moSelectionHandler.addListener(FieldType.INSTANCE, listener);

        TableUtils.setPreferredSize(fieldTable, 0, 240);
        JScrollPane fieldTableScrollPane = new JScrollPane(fieldTable);

        // Must run before the grid is built, because the builder adds columnFilter and the table
        // filter reads its text.
        initColumnFilters(editorFactory, fieldTable);

        sourceLabel = new JLabel(ATRResource.getString("tableModels" + ".fieldsSources"));
        // The source label and combo sit on their own row so that refreshPanel can hide both
        // together.
        JPanel panel = GUIGridPanelBuilder.init()

                .add(ATRResource.getString("tableModels" + ".fieldsCategories"), categoryCombo)
                .newRow()
                .add(sourceLabel)
                .add(sourceCombo)
                .newRow()
                .add(ATRResource.getString("tableModels" + ".fieldsCategoriesFilter"), columnFilter)
                .newRow()
                .add(fieldTableScrollPane, 2, true)
                .newRow()
                .add(databaseColumnNameLabel, 2)
                .resizeAllComponents().getPanel();

        // Fixes the label's size so that changing its text does not resize the layout.
        JComponentUtils.resizeComponent(databaseColumnNameLabel, new Dimension(334, 20));

        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("tableModels" + ".availableColumns")));
        return panel;
    }

    /**
     * Creates the text field for the name filter and re-filters the available fields on every key
     * release. By then the field already holds the typed character.
     */
    private void initColumnFilters(JMoEditorFactory editorFactory, JMoTable fieldTable) {
        columnFilter = editorFactory.getJTextField();
        columnFilter.setName("fields.name");
        columnFilter.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {

            }

            @Override
            public void keyReleased(KeyEvent e) {
                fieldTable.refresh();
            }
        });
    }

    /**
     * A new stringifier is created for each call; it renders available fields with header-aware
     * names.
     */
    private MoStringifier getColumnNameStringifier() {
        return new ColumnNameStringifier(descriptionHandler);
    }

    /**
     * Shows the selected instance's code, default flag and description from the application set,
     * plus its language table. The factory's flag is set to true, the value the other factories
     * receive as rightReadOnly.
     */
    private JPanel createDescriptionPanel() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, moSelectionHandler, descriptionHandler, true);

        final JComponent editorDesc = editorFactory.getEditor(TableModelInstanceType.DESCRIPTION);
        editorDesc.setMinimumSize(new Dimension(150, 75));
        editorDesc.setPreferredSize(new Dimension(150, 75));

        // Description and language table span three grid cells, and the table is also stretched.
        return GUIGridPanelBuilder.init()
                .add(editorFactory, TableModelInstanceType.CODE)
                .add(editorFactory, TableModelInstanceType.IS_DEFAULT)
                .newRow()
                .add(editorFactory.getLabel(TableModelInstanceType.DESCRIPTION))
                .add(editorDesc, 3)
                .newRow()
                .add(editorFactory.getLabel(TableModelInstanceLgType.LANGUAGE_ISO_CODE))
                .add(createLgTable(), 3, true)
                .newRow()
                .getPanel();
    }

    /**
     * Shows the language code and name of the language rows whose TABLE_MODEL_ID equals the
     * selected instance's ID, and no rows when nothing is selected.
     */
    private JComponent createLgTable() {
        instanceLgTable =
                JMoTableBuilder.init(TableModelInstanceLgType.INSTANCE, moSet, moSelectionHandler, descriptionHandler, MoStatusProvider.NULL, true).addColumn(TableModelInstanceLgType.LANGUAGE_ISO_CODE).addColumn(TableModelInstanceLgType.NAME).setFilter(mo -> {
                    ManagedObject instanceMo = moSelectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
                    if (instanceMo != null) {
                        return Utils.equals(mo.get(TableModelInstanceLgType.TABLE_MODEL_ID), instanceMo.get(TableModelInstanceType.ID));
                    }

                    return false;
                }).getTable();

        instanceLgTable.setRowHeight(20);
        // The language code column is fixed at 60 pixels, leaving the rest of the width to the
        // name.
        TableUtils.fixSizeColumn(instanceLgTable, 0, 60);
        instanceLgTable.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        return instanceLgTable;
    }

    /**
     * Builds the local editing set in the application's locale from the DRIM information of the
     * instrument type. The typology, parameter and external-code types are then replaced by the
     * application's objects, so the name lookups and category labels use them.
     */
    protected void loadData() {
        localMoSet =
                MoSetBuilder.init(moSet.getCurrentLocale()).addAll(DrimHandler.loadDrimInformations(moAccess, ATTRInstrumentType.INSTANCE)).getMoSet();

        // Each reset call replaces the objects of a single type in the local set with those read
        // from the application set.
        localMoSet.reset(new ObjectType[]{TTypogenTypeType.INSTANCE}, moSet.getAll(TTypogenTypeType.INSTANCE));
        localMoSet.reset(new ObjectType[]{TTypogenClassType.INSTANCE}, moSet.getAll(TTypogenClassType.INSTANCE));
        localMoSet.reset(new ObjectType[]{TTypogenTypeLgType.INSTANCE}, moSet.getAll(TTypogenTypeLgType.INSTANCE));
        localMoSet.reset(new ObjectType[]{TIndicatorTypeLgType.INSTANCE}, moSet.getAll(TIndicatorTypeLgType.INSTANCE));
        localMoSet.reset(new ObjectType[]{TypologyDescriptionType.INSTANCE}, moSet.getAll(TypologyDescriptionType.INSTANCE));
        localMoSet.reset(new ObjectType[]{ATTRParamType.INSTANCE}, moSet.getAll(ATTRParamType.INSTANCE));
        localMoSet.reset(new ObjectType[]{TExternalCodeTypeType.INSTANCE}, moSet.getAll(TExternalCodeTypeType.INSTANCE));
        localMoSet.reset(new ObjectType[]{TExternalCodeTypeLgType.INSTANCE}, moSet.getAll(TExternalCodeTypeLgType.INSTANCE));

        // Keeps group language names in step with group changes; it is registered once, for the
        // lifetime of this local set.
        localMoSet.addUpdateChangeListener(TableModelInstanceUtils.GroupType.INSTANCE, new TableModelInstanceUtils.GroupLgNameUpdater(localMoSet));
    }

    /**
     * Changes to the instance description in the application set are not counted here, only the
     * local column edits.
     */
    @Override
    public boolean isModified() {
        return localMoSet.containsChanges();
    }

    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Renumbers ORDER so every group's rows are contiguous, placing each group where its first
     * member met in the walk stands. When reverse is true, the caller's list is reversed in place
     * and left that way. Example without reverse: A(g), B, C(g) becomes A, C, B. With reverse the
     * same rows become B, A, C.
     */
    static void sortSelectedFieldWithGroups(List<ManagedObject> selectFields, MoSet moSet, boolean reverse) {
        // Walking the list backwards makes the bottom-most member of a group the first one met, so
        // the group lands there.
        if (reverse) {
            Collections.reverse(selectFields);
        }

        MoList selectedFieldSortedMos = new MoList();
        for (ManagedObject selectedFieldMo : selectFields) {
            // Rows already added as part of their group are skipped.
            if (!selectedFieldSortedMos.contains(selectedFieldMo)) {
                Integer selectedGroupId = selectedFieldMo.get(SelectedFieldType.GROUP_ID);
                if (selectedGroupId == null) {
                    selectedFieldSortedMos.add(selectedFieldMo);
                } else {
                    // Fetches every row of the group from the set, including rows absent from the
                    // given list, and sorts them by ORDER.
                    MoList otherMosFromGroup = moSet.find(SelectedFieldType.INSTANCE,
                            SelectedFieldType.GROUP_ID,
                            selectedGroupId);
                    otherMosFromGroup.sort(new MoFieldComparator(SelectedFieldType.ORDER));
                    // Inside the group, the order is reversed to match the backwards walk, so the
                    // final reversal restores ascending order.
                    if (reverse) Collections.reverse(otherMosFromGroup);
                    selectedFieldSortedMos.addAll(otherMosFromGroup);
                }
            }
        }
        if (reverse) {
            Collections.reverse(selectedFieldSortedMos);
        }
        // The final sequence decides the new ORDER values.
        TableModelEditionInternalModel.recomputeOrders(selectedFieldSortedMos, moSet);
    }

    /**
     * Rebases the local set, which isModified checks through containsChanges.
     */
    void resetColumns() {
        localMoSet.rebase();
    }

    /**
     * Delegates to the internal model.
     */
    public void savePreviouslyModifiedData() {
        internalModel.savePreviouslyModifiedData();
    }
    //TODO : voir mapping avec Field
    public String getDatabaseColumnName(ManagedObject selectedFieldMo) {
        // Returns null for a null object, for an object the model has no Field for, and for fields
        // with a swing model id. Otherwise it returns what the visitor found, which stays null for
        // operator and provider-based accessors and for distant types the repository does not
        // know. The filter calls it for every available field on each refresh.
        if (selectedFieldMo == null) {
            return null;
        }
        Field field = internalModel.getModelFieldByFieldMoKey().get(selectedFieldMo.getKey());
        if (field == null) {
            return null;
        }
        TableModels.Accessor accessor = TableModels.getAccessor(field);
        // A field with a swing model id yields no column name, and the same fields are reported as
        // old models in the information area.
        Integer swingModelId = TableModels.getSwingModelId(field);
        if (swingModelId != null) {
            return null;
        }
        DistantColumnVisitor visitor = new DistantColumnVisitor(BrabetorTypesRepository.get());
        accessor.safeVisit(visitor);
        return visitor.columnName;
    }

    /**
     * A no-op per-object action for toolbar buttons whose behaviour lives in their ActionListener.
     */
    private static class EmptyMoFunctor implements MoFunctor {
        @Override
        public void accept(ManagedObject mo) {
        }
    }

    /**
     * Clamps typed precisions to the range 0 to 20 before storing them.
     */
    private static class PrecisionCellEditorProvider extends DefaultCellEditorProvider {
        private PrecisionCellEditorProvider(IntegerField intField) {
            super(intField);
        }

        @Override
        public void updateValue(MoSet moSet, ManagedObject selectedFieldMo, Object value) {
            // A null value is stored as null, which clears the precision.
            if (value == null) {
                super.updateValue(moSet, selectedFieldMo, null);
                return;
            }

            // For example, 25 is stored as 20, -3 as 0 and 7 unchanged.
            Integer precision = (Integer) value;
            if (precision > 20) {
                precision = 20;
            }
            if (precision < 0) {
                precision = 0;
            }
            super.updateValue(moSet, selectedFieldMo, precision);
        }
    }

    /**
     * Extracts a database column name from an accessor; columnName stays null unless one branch
     * sets it, and the caller reads the field after safeVisit.
     */
    private static class DistantColumnVisitor implements TableModels.AccessorVisitor {
        private final ObjectTypesRepository repository;
        public String columnName;

        private DistantColumnVisitor(ObjectTypesRepository repository) {
            this.repository = repository;
        }

        @Override
        public void acceptSimple(SimpleAccessor simpleAccessor) {
            // With no operation, the distant field's column is used, but only when its table maps
            // to a type known to the repository. Otherwise the stringified operation is cut after
            // its first dot: "X.Y" gives "Y", and a string without a dot is kept whole because
            // indexOf returns -1.
            Operation operation = simpleAccessor.getOperation();
            if (Ops.NULL.equals(operation)) {
                Field distantField = simpleAccessor.getDistantField();
                ObjectType distantObjectType = distantField.getObjectType();
                ObjectType objectTypeInRepository = repository.findObjectTypeFromTable(distantObjectType.getTableName());
                if (objectTypeInRepository == null) {
                    return;
                }
                this.columnName = distantField.getColumnName();
                return;
            }

            String fieldName = OperationStringifier.toString(operation);
            fieldName = fieldName.substring(fieldName.indexOf(".") + 1);
            this.columnName = fieldName;
        }

        /**
         * The simple-link and joined accessor variants all resolve through the displayed or
         * distant field, using the same repository check.
         */
        @Override
        public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
            getColumnNameGivenField(simpleAccessor.getDistantField());
        }

        @Override
        public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
            getColumnNameGivenField(simpleLinkAccessor.getDisplayedField());
        }

        @Override
        public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
            getColumnNameGivenField(joinedSimpleKeyAccessor.getDisplayedField());
        }

        @Override
        public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
            getColumnNameGivenField(multipleKeyAccessor.getDisplayedField());
        }

        /**
         * Sets columnName only when the field's table maps to a type in the repository, so unknown
         * tables leave the previous value, initially null.
         */
        private void getColumnNameGivenField(Field distantField) {
            ObjectType distantObjectType = distantField.getObjectType();
            ObjectType objectTypeInRepository = repository.findObjectTypeFromTable(distantObjectType.getTableName());

            if (objectTypeInRepository != null) {
                this.columnName = distantField.getColumnName();
            }
        }

        /**
         * Operator and provider-based accessors have no single column, so columnName stays null.
         */
        @Override
        public void acceptOperator(OperatorAccessor operatorAccessor) {

        }

        @Override
        public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {

        }

        /**
         * Dynamic accessors resolve through their model field.
         */
        @Override
        public void acceptDynamic(DynamicAccessor dynamicAccessor) {
            getColumnNameGivenField(dynamicAccessor.getModelField());
        }
    }

    /**
     * Category combo entry. A null tag means show-all; otherwise it accepts model fields without a
     * formula whose Field matches the tag. Equality and hash depend only on the tag.
     */
    private static class FieldCategoryFilter implements MoFilter, Comparable<FieldCategoryFilter> {

        private final Tag tag;
        private final MoSet localMoSet;
        private final TableModelEditionInternalModel tableModelEditionInternalModel;

        private FieldCategoryFilter(final Tag tag,
                                    final MoSet localMoSet,
                                    TableModelEditionInternalModel tableModelEditionInternalModel) {
            this.tag = tag;
            this.localMoSet = localMoSet;
            this.tableModelEditionInternalModel = tableModelEditionInternalModel;
        }

        @Override
        public String toString() {
            return getLabel();
        }

        /**
         * The show-all entry has a fixed resource label. Initial tags use their key as a resource
         * key, and any other tag is treated as a typogen class id.
         */
        private String getLabel() {
            if (tag == null) {
                return ATRResource.getString("ShowAll");
            }

            if (TagImpl.getInitialTagsByKey().get(tag.getKey()) == null) {
                // Looks up the instrument typogen class whose ID is the tag key parsed as an
                // integer, with -1 used when the key is not a number.
                ManagedObject typogenClassMo =
                        localMoSet.getAll(TTypogenClassType.INSTANCE, new AndFilter(new MoFieldFilter(TTypogenClassType.ID,
                                                                                                       IntegerUtils.get(tag.getKey(), -1)), new MoFieldFilter(TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))).getFirstOrNull();
                // The French name is used only when the locale equals Locale.FRANCE exactly; any
                // other locale gets the English name. The class code is shown when that name is
                // null.
                String typogenI18n = typogenClassMo.get(localMoSet.getCurrentLocale().equals(Locale.FRANCE) ?
                                                                         TTypogenClassType.NAME_FR :
                                                                         TTypogenClassType.NAME_EN);
                return typogenI18n == null ? (String) typogenClassMo.get(TTypogenClassType.CODE) : typogenI18n;
            }

            return ATRResource.getString(tag.getKey());
        }

        /**
         * Called by CategoryAndColumnNameFilter for each available field on every table refresh.
         */
        @Override
        public boolean accept(final ManagedObject fieldTypeMo) {
            Field field = tableModelEditionInternalModel.getModelFieldByFieldMoKey().get(fieldTypeMo.getKey());
            // Fields that the loaded model does not know are never listed.
            if (field == null) return false;
            // Fields with a non-empty formula are hidden from the category lists.
            if (!StringUtils.isEmptyString(fieldTypeMo.get(FieldType.FORMULA)))
                return false;
            return TableModels.isMatchingTag(field, tag);
        }

        /**
         * Ordered by label with String.compareTo, so uppercase labels sort before lowercase ones.
         */
        @Override
        public int compareTo(final FieldCategoryFilter right) {
            return this.getLabel().compareTo(right.getLabel());
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final FieldCategoryFilter that = (FieldCategoryFilter) o;

            return tag != null ? tag.equals(that.tag) : that.tag == null;
        }

        @Override
        public int hashCode() {
            return tag != null ? tag.hashCode() : 0;
        }
    }

    /**
     * Source combo entry. A null source accepts every field; otherwise a field passes when its
     * SOURCE equals the provider's EXT_CODE.
     */
    private static class FieldSourceFilter implements MoFilter, Comparable<FieldSourceFilter> {

        private final ManagedObject sourceMo;

        FieldSourceFilter(final ManagedObject sourceMo) {
            this.sourceMo = sourceMo;
        }

        @Override
        public boolean accept(ManagedObject fieldMo) {
            if (sourceMo == null) {
                return true;
            }
            String sourceCode = fieldMo.get(FieldType.SOURCE);

            String sourceMoCode = sourceMo.get(TDataProviderType.EXT_CODE);
            return StringUtils.equals(sourceCode, sourceMoCode);
        }

        @Override
        public int compareTo(final FieldSourceFilter right) {
            return this.getLabel().compareTo(right.getLabel());
        }

        @Override
        public String toString() {
            return getLabel();
        }

        /**
         * The show-all entry has a fixed label; other entries show the provider's EXT_NAME.
         */
        private String getLabel() {
            if (sourceMo == null) {
                return ATRResource.getString("ShowAll");
            }
            return sourceMo.get(TDataProviderType.EXT_NAME);
        }
    }

    /**
     * Combines all filters of the available-fields list. The combo selections and the text are
     * read on every call, so a refresh is enough to apply a change.
     */
    private class CategoryAndColumnNameFilter implements MoFilter {
        @Override
        public boolean accept(ManagedObject fieldMo) {
            FieldCategoryFilter fieldCategoryFilter = (FieldCategoryFilter) tagsModel.getSelectedItem();
            // An empty combo has no selected item, and then that filter accepts everything.
            boolean categoryFilterAccept = fieldCategoryFilter == null || fieldCategoryFilter.accept(fieldMo);

            FieldSourceFilter fieldSourceFilter = (FieldSourceFilter) sourceModel.getSelectedItem();
            boolean sourceFilterAccept = fieldSourceFilter == null || fieldSourceFilter.accept(fieldMo);

            // The text matches when either the localized name or the database column name contains
            // it, ignoring case. For example, "pri" matches a name "Price" or a column
            // "PRICE_EUR".
            boolean columnNameFilterAccept = StringUtils.isEmptyString(columnFilter.getText()) || fieldMo.get(FieldType.LOCALIZED_NAME)
                    .toUpperCase()
                    .contains(columnFilter
                                      .getText()
                                      .toUpperCase());

            // A field without a database column name can still pass through its localized name.
            String databaseColumnName = getDatabaseColumnName(fieldMo);
            boolean databaseColumnNameFilterAccept = StringUtils.isEmptyString(columnFilter.getText()) || (databaseColumnName != null && databaseColumnName
                    .toUpperCase()
                    .contains(columnFilter
                                      .getText()
                                      .toUpperCase()));

            // Here any non-null formula hides the field, while FieldCategoryFilter only hides
            // non-empty ones.
            boolean isNotFormula = fieldMo.get(FieldType.FORMULA) == null;
            return categoryFilterAccept && sourceFilterAccept && (columnNameFilterAccept || databaseColumnNameFilterAccept) && isNotFormula;
        }
    }

    /**
     * Renders a sample value of a selected column, using either its display or its export
     * precision depending on the field given.
     */
    private class ExampleStringifier implements MoStringifier {
        private final IntegerField precision;

        private ExampleStringifier(IntegerField precision) {
            this.precision = precision;
        }

        public String toString(ManagedObject selectFieldMo, ReadOnlyMoSet moSet) {
            // Resolves the column's field object through FIELD_ID in the local set, then its model
            // Field.
            ManagedObject fieldMo = MoLinkUtils.findTargetMo(selectFieldMo, SelectedFieldType.FIELD_ID, localMoSet);
            Field field = internalModel.getModelFieldByFieldMoKey().get(fieldMo.getKey());
            Integer localPrecision = selectFieldMo.get(precision);
            // The row's own precision and the Field are combined by the internal model's
            // getPrecision before formatting.
            OpStringifierProperties properties =
                    new OpStringifierProperties(internalModel.getPrecision(localPrecision, field), '\0', null);
            return TableModelsStringifiers.getSampleFormat(field, properties, descriptionHandler);
        }
    }

    /**
     * Renders available fields through getMoStringifierForField, so header stringifications
     * replace plain localized names.
     */
    private class ColumnNameStringifier implements MoStringifier {

        private final MoStringifier moStringifier;

        private ColumnNameStringifier(final MoDescriptionHandler moDescriptionHandler) {
            this.moStringifier = moDescriptionHandler.getStringifier(FieldType.LOCALIZED_NAME);
        }

        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            return getMoStringifierForField(moSet, mo, moStringifier);
        }
    }

    /**
     * Renders a selected-field row by finding the field whose ID equals its FIELD_ID in the given
     * set; when none is found, the default stringifier receives null.
     */
    private class SelectedFieldMoStringifier implements MoStringifier {
        public String toString(ManagedObject currentMo, ReadOnlyMoSet moSet) {
            Integer fieldId = currentMo.get(SelectedFieldType.FIELD_ID);
            ManagedObject mo = moSet.find(FieldType.INSTANCE, FieldType.ID, fieldId).getFirstOrNull();
            MoStringifier moStringifier = descriptionHandler.getStringifier(FieldType.LOCALIZED_NAME);
            return getMoStringifierForField(moSet, mo, moStringifier);
        }
    }

    /**
     * Colours available fields: white text on selected rows, blue when any selected-field row
     * references the field's ID, black otherwise. A new Style is created for each call.
     */
    private class AlreadyAddedFieldRenderer implements RendererParameters {
        public Style getStyle(ManagedObject mo) {

            return new Style() {
                public Color getForegroundColor(boolean selected) {
                    if (selected) return Color.WHITE;
                    else {
                        if (localMoSet.hasObjects(SelectedFieldType.INSTANCE,
                                                  SelectedFieldType.FIELD_ID,
                                                  mo.get(FieldType.ID))) return Color.BLUE;
                        else return Color.BLACK;
                    }
                }

                public Color getBackgroundColor() {
                    return null;
                }

                public int getFontStyle() {
                    return java.awt.Font.PLAIN;
                }

                public Color getSelectedBackgroundColor() {
                    return null;
                }

                public Border getCellSelectionBorder() {
                    return null;
                }

                public boolean isFullyFilled() {
                    return true;
                }
            };
        }
    }

    private class SelectedFieldInfo implements MoSingleSelectionListener, MoUpdateListener {

        private final JTextArea sourceTextArea;
        private final ObjectTypesRepository repository;

        private SelectedFieldInfo(JTextArea sourceTextArea) {
            this.sourceTextArea = sourceTextArea;
            this.repository = BrabetorTypesRepository.get();
        }

        /**
         * Fills the information area: type, display and export samples, then the source. When the
         * field has a swing model id, the source is the old-model message. For a simple accessor
         * without an operation, it is table.column, or the old-model message for tables the
         * repository does not know. Otherwise it is the stringified operation, except for dynamic
         * accessors.
         */
        @Override
        public void moSelected(ManagedObject selectedTypeMo) {
            // With nothing selected or no linked field object, the area is emptied.
            if (selectedTypeMo == null) {
                sourceTextArea.setText("");
                return;
            }
            ManagedObject typeMo =
                    MoLinkUtils.findTargetMo(selectedTypeMo, SelectedFieldType.FIELD_ID, localMoSet);
            if (typeMo == null) {
                sourceTextArea.setText("");
                return;
            }
            StringBuilder infos = new StringBuilder();

            // Exemple
            ExampleStringifier exampleStringifier = new ExampleStringifier(SelectedFieldType.PRECISION);
            // One sample uses the display precision and the other the export precision, written
            // side by side and separated by a slash.
            ExampleStringifier exampleExportStringifier = new ExampleStringifier(SelectedFieldType.PRECISION_EXPORT);
            infos.append(descriptionHandler.getName(FieldType.TYPE)).append(": ")
                 .append(typeMo.get(FieldType.TYPE)).append("\n");
            infos.append(ATRResource.getString("tableModels.example")).append(": ").append(exampleStringifier.toString(selectedTypeMo, localMoSet)).append(" / ");
            infos.append(ATRResource.getString("tableModels.example.export")).append(": ").append(exampleExportStringifier.toString(selectedTypeMo, localMoSet)).append("\n");

            // Source
            infos.append("\n");
            Field field = internalModel.getModelFieldByFieldMoKey().get(typeMo.getKey());
            TableModels.Accessor accessor = TableModels.getAccessor(field);

            Integer swingModelId = TableModels.getSwingModelId(field);
            // Fields with a swing model id stop after the old-model message.
            if (swingModelId != null) {
                infos.append(ATRResource.getString("tableModels.source.oldModel"));
                sourceTextArea.setText(infos.toString());
                return;
            }

            Operation operation = accessor.getOperation();
            // This branch returns early, so the operation text below is only added for the other
            // accessors.
            if (Ops.NULL.equals(operation) && accessor instanceof SimpleAccessor simpleAccessor) {
                Field distantField = simpleAccessor.getDistantField();
                ObjectType distantObjectType = distantField.getObjectType();
                ObjectType objectTypeInRepository = repository.findObjectTypeFromTable(distantObjectType.getTableName());
                if (objectTypeInRepository == null) {
                    infos.append(ATRResource.getString("tableModels.source.oldModel"));
                } else {
                    infos.append(distantObjectType.getTableName()).append(".").append(distantField.getColumnName());
                }

                sourceTextArea.setText(infos.toString());
                return;
            } else if (accessor instanceof ProviderBasedAccessor) {
                sourceTextArea.setText("");
            }

            // Dynamic accessors add no operation text after the samples.
            if (!(accessor instanceof DynamicAccessor)) {
                infos.append(OperationStringifier.toString(operation));
            }

            sourceTextArea.setText(infos.toString());
        }

        /**
         * An edit re-renders the text from the updated row, so a precision change refreshes its
         * samples.
         */
        @Override
        public void moUpdated(ManagedObject mo, Field field, Object value) {
            moSelected(mo);
        }
    }

    /**
     * Keeps the label under the available fields in step with the highlighted field's database
     * column name.
     */
    private class AvailableFieldInfo implements MoSingleSelectionListener, MoUpdateListener {

        private final AlertLabel databaseColumnNameLabel;

        private AvailableFieldInfo(AlertLabel databaseColumnNameLabel) {
            this.databaseColumnNameLabel = databaseColumnNameLabel;
        }

        @Override
        public void moSelected(ManagedObject selectedFieldMo) {
            // A null name, for fields without a resolvable column, clears the label instead of
            // showing it.
            String databaseColumnName = getDatabaseColumnName(selectedFieldMo);
            if (databaseColumnName == null) {
                databaseColumnNameLabel.clear();
            } else {
                databaseColumnNameLabel.info(databaseColumnName);
            }
        }

        @Override
        public void moUpdated(ManagedObject mo, Field field, Object value) {
            moSelected(mo);
        }
    }

}
