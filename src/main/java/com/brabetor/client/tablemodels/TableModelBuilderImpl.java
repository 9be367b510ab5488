/*
 * Builds a Swing table, with an optional surrounding panel, for managed objects from a stored
 * table model: its columns, accessors, display formats, column groups, editors and a popup menu.
 * Callers chain the setters to record options in fields of this class or of the inherited base,
 * then call one of the get methods, which does all the building at once. Each build makes a
 * JMoTableBuilder configured from those options and resolves the field stringifier provider. It
 * then loads the column definitions and adds each column with its stringifier, comparator,
 * alignment, visibility and group, and finally attaches the popup menu and, if enabled, the Excel
 * support.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.client.utils.editor.AttrInstrumentTypogenCellEditorProvider;
import com.brabetor.client.utils.editor.ExternalCodeCellEditorProvider;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.mo.utils.tables.comparators.TableModelComparables;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.editor.ReadOnlyProvider;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.gui.table.excel.ExcelTableAdapter;
import com.brabetor.gui.table.excel.ExcelTablePolicyForJMoTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

/**
 * A one-shot builder; the options recorded before a get method is called decide the result, and
 * several of them (editable columns, filterable fields, the popup menu flag) stay in effect for
 * any later get call on the same instance.
 */
class TableModelBuilderImpl extends AbstractTableModelBuilder implements TableModelBuilder {
    /**
     * When non-null, every non-editable column is added as a colour column, and the same
     * parameters are the default renderer for editable columns.
     */
    private RendererParameters rendererParameters = null;
    /**
     * The status provider and the before-adding functor start as NULL objects, so the build code
     * calls them without null checks.
     */
    private MoStatusProvider statusProvider = MoStatusProvider.NULL;
    private BeforeAddingTableModelColumnFunctor beforeAddingTableModelColumnFunctor = BeforeAddingTableModelColumnFunctor.NULL;
    /**
     * Stays null until set or until the first build fills it from the table model type's distant
     * field provider factory.
     */
    private TableModels.FieldStringifierProvider stringifierProvider;

    private final TableModelChangesListener changesListener;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Passed both to JMoTableBuilder.init and to the editor providers of editable columns.
     */
    private final boolean rightReadOnly;
    private boolean enableMultiSelection;
    private boolean sortFirstColumnModel;
    private boolean differentiateEditedObject = false;
    private boolean withoutModelTablePopupMenu;
    private boolean isSortable = true;
    private boolean withNumberRows = false;
    /**
     * Used as the panel label even when withNumberRows was never called.
     */
    private String numberRowsLabel = "nbRows";
    private boolean allColumnFilterable = false;
    private boolean withAllColumnsEditable = false;
    /**
     * Only read when withAllColumnsEditable is set by getEditableJMoTablePanel; those fields are
     * skipped when every model column is made editable.
     */
    private final List<Field> nonEditableColumns = new ArrayList<>();
    private TableCellRenderer tableCellRenderer = null;
    /**
     * Matched against the edited field for editable columns and against the sorting field for the
     * others.
     */
    private final List<Field> filterableFields = new ArrayList<>();

    /**
     * Same as the eight-argument factory with isRightReadOnly set to false.
     */
    static TableModelBuilder initialise(ObjectType tableModelType, TableModelInstanceProvider tableModelProvider, Integer modelId, TableModelChangesListener changesListener,
                                        MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
        return new TableModelBuilderImpl(tableModelType, tableModelProvider, modelId, changesListener,
                selectionHandler, moSet, moAccess, false);

    }

    static TableModelBuilder initialise(ObjectType tableModelType, TableModelInstanceProvider tableModelProvider, Integer modelId, TableModelChangesListener changesListener,
                                        MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        return new TableModelBuilderImpl(tableModelType, tableModelProvider, modelId, changesListener,
                selectionHandler, moSet, moAccess, isRightReadOnly);
    }

    /**
     * Only the two initialise factories call this constructor; the model id, provider and type go
     * to the base class, which holds them as inherited state.
     */
    private TableModelBuilderImpl(ObjectType tableModelType, TableModelInstanceProvider tableModelProvider, Integer modelId, TableModelChangesListener changesListener,
                                  MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess, boolean isRightReadOnly) {
        super(modelId, tableModelProvider, tableModelType);
        this.changesListener = changesListener;
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.rightReadOnly = isRightReadOnly;
    }

    public TableModelBuilder setFloor(OpStringifierProperties.Floor floor) {
        super.setFloorProperties(floor);
        return this;
    }

    public TableModelBuilder setPrecision(OpStringifierProperties.ExternalPrecision precision) {
        super.setPrecisionProperties(precision);
        return this;
    }

    /**
     * Use the precision given by the properties manager.
     */
    public TableModelBuilder usePrecision(PrecisionFromPropertiesManager precisionFromPropertiesManager) {
        super.usePrecisionManagerFromProperties(precisionFromPropertiesManager);
        return this;
    }

    @Override
    public TableModelBuilder useExcelFunctionalities(boolean isCopyable, boolean isExportable, char excelDecimalSeparator) {
        // Of the three arguments, only the decimal separator is passed to the base setter.
        super.setExcelFunctionality(excelDecimalSeparator);
        return this;
    }

    @Override
    public TableModelBuilder addMenuItem(CustomAbstractAction abstractAction) {
        super.addMenuAction(abstractAction);
        return this;
    }

    @Override
    public TableModelBuilder addMenuItem(int index, CustomAbstractAction abstractAction) {
        super.addMenuAction(index, abstractAction);
        return this;
    }

    @Override
    public TableModelBuilder addSeparatorMenuItem(int separatorIndex) {
        super.addSeparator(separatorIndex);
        return this;
    }

    /**
     * Returns nothing, unlike most setters, so it cannot be chained.
     */
    @Override
    public void withIconColumn(Field field, IconConverter iconConverter) {
        super.addIconColumn(field, iconConverter);
    }

    public TableModelBuilder withEditableColumn(Field editableField) {
        // ReadOnlyProvider.NULL is the default read-only rule here; addColumn uses a field's
        // registration in the base map to decide whether that column gets an editor.
        super.addEditableColumn(editableField, ReadOnlyProvider.NULL);
        return this;
    }

    public TableModelBuilder withEditableColumn(Field editableField, ReadOnlyProvider readOnlyProvider) {
        super.addEditableColumn(editableField, readOnlyProvider);
        return this;
    }

    public TableModelBuilder withEditableColumn(Field editableField, ReadOnlyProvider readOnlyProvider, RendererParameters rendererParameters) {
        super.addEditableColumn(editableField, readOnlyProvider, rendererParameters);
        return this;
    }

    @Override
    public TableModelBuilder setColumnFiltering(ColumnFilter columnFilter) {
        super.setColumnFilter(columnFilter);
        return this;
    }

    @Override
    public TableModelBuilder setDistantFieldProviderCreateListener(
            DistantFieldProviderCreateListener createListener) {
        super.setDistantFieldProviderListener(createListener);
        return this;
    }

    /**
     * Setting any non-null value here turns every non-editable column into a colour column; see
     * isColorColumn.
     */
    public TableModelBuilder setRendererParameters(RendererParameters rendererParameters) {
        this.rendererParameters = rendererParameters;
        return this;
    }

    @Override
    public TableModelBuilder setMoStatusProvider(MoStatusProvider statusProvider) {
        this.statusProvider = statusProvider;
        return this;
    }

    @Override
    public TableModelBuilder setBeforeAddingColumnFunctor(BeforeAddingTableModelColumnFunctor beforeAddingTableModelColumnFunctor) {
        // Runs on each new JMoTableBuilder before any model column is added.
        this.beforeAddingTableModelColumnFunctor = beforeAddingTableModelColumnFunctor;
        return this;
    }

    @Override
    public void useThisFieldStringifierProvider(TableModels.FieldStringifierProvider fieldStringifierProvider) {
        this.stringifierProvider = fieldStringifierProvider;
    }

    @Override
    public TableModelBuilder enableMultiSelection() {
        this.enableMultiSelection = true;
        return this;
    }

    public TableModelBuilder setSortable(boolean isSortable) {
        this.isSortable = isSortable;
        return this;
    }

    @Override
    public TableModelBuilder setFirstColumnModelDefaultSorted() {
        sortFirstColumnModel = true;
        return this;
    }

    @Override
    public TableModelBuilder differentiateEditedObject() {
        this.differentiateEditedObject = true;
        return this;
    }

    @Override
    public void withoutModelTablePopupMenu() {
        this.withoutModelTablePopupMenu = true;
    }

    @Override
    public TableModelBuilder withNumberRows(String label) {
        this.withNumberRows = true;
        this.numberRowsLabel = label;
        return this;
    }

    @Override
    public TableModelBuilder withAllColumnFilterable() {
        this.allColumnFilterable = true;
        return this;
    }

    @Override
    public TableModelBuilder withColumnFilterable(List<Field> filterableFields) {
        // Adds to the fields already given, so repeated calls build up the set.
        this.filterableFields.addAll(filterableFields);
        return this;
    }

    @Override
    public TableModelBuilder withTableCellRenderer(TableCellRenderer tableCellRenderer) {
        this.tableCellRenderer = tableCellRenderer;
        return this;
    }

    public JMoTablePanel getJMoTablePanelWithFilter(JMoFilterDialog.ParentProvider parentProvider) {
        JMoTable jMoTable = getJMoTable();
        if (jMoTable == null) {
            return null;
        }
        // Runs after getJMoTable, so the stringifier passed here is the one that build resolved
        // when none was set; the panel gets the number-rows flag false and the final flag true,
        // unlike getJMoTablePanel.
        return new JMoTablePanel(jMoTable, moAccess.getDescriptionHandler(), parentProvider, stringifierProvider, false, numberRowsLabel, true);
    }

    /**
     * Returns null when neither the requested nor the default table model can be found, or when
     * the model has no column collection.
     */
    public JMoTable getJMoTable() {
        ObjectType underlyingType = TableModels.getUnderlyingType(tableModelType);
        JMoTableBuilder jMoTableBuilder = getJMoTableBuilder(underlyingType);

        // The provider is created lazily so that a provider set through
        // useThisFieldStringifierProvider takes precedence, and once created it is kept for later
        // builds.
        if (stringifierProvider == null) {
            stringifierProvider = TableModels.getDistantFieldProviderFactory(tableModelType).create(moAccess.getDescriptionHandler());
        }
        // The listener is told about the provider before the table model is looked up, so it hears
        // about it even when this method then returns null.
        if (distantFieldProviderCreateListener != null) {
            distantFieldProviderCreateListener.providerCreated(stringifierProvider);
        }

        /** Table model instance */
        TechTableModelInterface tableModel = tableModelProvider.getTableModel(tableModelType, getModelId());
        if (tableModel == null) {
            // Falls back to the default instance and overwrites the inherited modelId, so the
            // popup menu built below works on the instance actually shown rather than the one
            // requested.
            this.modelId = tableModelProvider.getDefaultTableModelInstance(tableModelType);
            tableModel = tableModelProvider.getTableModel(tableModelType, modelId);
            if (tableModel == null) return null;
        }

        Collection<TechColumnInterface> columns = tableModel.getColumns();
        if (columns == null) return null;
        // Only set by getEditableJMoTablePanel; every model column not listed in
        // nonEditableColumns is registered as editable with the NULL read-only provider before
        // addAllColumns runs, so addColumn sees them as editable if their accessor allows it.
        if (withAllColumnsEditable) {
            for (TechColumnInterface column : columns) {
                Field columnField = column.getColumnField();
                if (nonEditableColumns.contains(columnField)) continue;
                withEditableColumn(columnField);
            }
        }

        // Read before the model's columns are added; it goes to the Excel setup together with
        // groupNameByGroupCode, which addAllColumns fills.
        Collection<Column> alreadyAddedColumns = jMoTableBuilder.getAlreadyAddedColumns();

        Map<String, String> groupNameByGroupCode = new HashMap<>();
        addAllColumns(jMoTableBuilder, columns, groupNameByGroupCode);

        JMoTable table = jMoTableBuilder.getTable();
        // Column widths are computed only after all columns exist.
        table.resizeAllColumns();

        JMoPopupMenu popupMenu = getDefaultTablePopupMenu(table, changesListener);
        if (useExcel) {
            addExcelPopupMenus(table, columns, alreadyAddedColumns, moAccess.getDescriptionHandler(), groupNameByGroupCode, popupMenu);
        }
        // The built-in items come first, and the completing step then adds the registered menu
        // items, separators or both to this menu.
        popupMenu = popupMenuBuilder.complete(popupMenu);
        table.setPopupMenu(popupMenu);


        return table;
    }

    @Override
    public JMoTable getJMoTableForTableModelInstance(ManagedObject tableModelInstance, ObjectType underlyingType) {
        // We use a "table model instance" -> do not allow user to modify it.
        withoutModelTablePopupMenu();
        JMoTableBuilder jMoTableBuilder = getJMoTableBuilder(underlyingType);

        if (stringifierProvider == null) {
            stringifierProvider = TableModels.getDistantFieldProviderFactory(tableModelType).create(moAccess.getDescriptionHandler());
        }
        if (distantFieldProviderCreateListener != null) {
            distantFieldProviderCreateListener.providerCreated(stringifierProvider);
        }

        /** Table model instance */
        TechTableModelInterface tableModel = tableModelProvider.getTechTableModelInterface(tableModelType, tableModelInstance);
        if (tableModel == null) {
            return null;
        }

        Collection<TechColumnInterface> columns = tableModel.getColumns();
        if (columns == null) return null;

        Collection<Column> alreadyAddedColumns = jMoTableBuilder.getAlreadyAddedColumns();

        Map<String, String> groupNameByGroupCode = new HashMap<>();
        addAllColumns(jMoTableBuilder, columns, groupNameByGroupCode);

        JMoTable table = jMoTableBuilder.getTable();
        table.resizeAllColumns();

        JMoPopupMenu popupMenu = getDefaultTablePopupMenu(table, changesListener);
        if (useExcel) {
            addExcelPopupMenus(table, columns, alreadyAddedColumns, moAccess.getDescriptionHandler(), groupNameByGroupCode, popupMenu);
        }
        popupMenu = popupMenuBuilder.complete(popupMenu);
        table.setPopupMenu(popupMenu);

        return table;
    }

    public JMoTablePanel getJMoTablePanel() {
        JMoTable jMoTable = getJMoTable();
        if (jMoTable == null) {
            return null;
        }
        // Uses the NULL parent and stringifier providers and the builder's own withNumberRows
        // flag, with the final flag false.
        return new JMoTablePanel(jMoTable, moAccess.getDescriptionHandler(), JMoFilterDialog.ParentProvider.NULL, TableModels.FieldStringifierProvider.NULL, withNumberRows, numberRowsLabel, false);
    }

    /**
     * Both the flag and the list stay on this builder, and the list grows if this is called again.
     */
    public JMoTablePanel getEditableJMoTablePanel(List<Field> nonEditableColumns) {
        this.withAllColumnsEditable = true;
        this.nonEditableColumns.addAll(nonEditableColumns);
        return getJMoTablePanel();
    }

    private JMoTableBuilder getJMoTableBuilder(ObjectType underlyingType) {
        // Creates a fresh JMoTableBuilder for each build; the before-adding functor runs straight
        // after init, before sorting, selection and renderer options are applied, so the columns
        // it adds come ahead of the model's columns.
        JMoTableBuilder jMoTableBuilder = JMoTableBuilder.init(underlyingType, moSet, selectionHandler, moAccess.getDescriptionHandler(), statusProvider, rightReadOnly);
        beforeAddingTableModelColumnFunctor.process(jMoTableBuilder);
        if (!isSortable) {
            jMoTableBuilder.disableSort();
        }
        jMoTableBuilder.setSelectionMultiple(this.enableMultiSelection);
        // Every table built here is scrollable; this is not an option.
        jMoTableBuilder.setScrollable(true);
        if (differentiateEditedObject) {
            jMoTableBuilder.differentiateEditedObject();
        }
        if (precisionFromPropertiesManager != null) {
            jMoTableBuilder.usePrecisionManager(precisionFromPropertiesManager);
        }
        if (tableCellRenderer != null) {
            jMoTableBuilder.withTableCellRenderer(tableCellRenderer);
        }
        return jMoTableBuilder;
    }

    /**
     * Add all columns in the 'jMoTableBuilder' with default stringifiers and comparables.
     *
     * @param jMoTableBuilder     the builder used to construct the table
     * @param columns             columns of the model table
     * @param groupNameByGroupCode to return the group name for each group code 
     */
    private void addAllColumns(JMoTableBuilder jMoTableBuilder, Collection<TechColumnInterface> columns, Map<String, String> groupNameByGroupCode) {
        Map<String, Integer> groupIdByGroupCode = new HashMap<>();
        boolean isFirstColumn = true;
        for (TechColumnInterface column : columns) {
            Field columnField = column.getColumnField();
            if (!columnFilter.accept(columnField)) continue;
            TableModels.Accessor accessor = column.getColumnAccessor();
            OpStringifierProperties visibleProperties;
            // With a precision manager, each decimal column gets its own ExternalPrecision,
            // registered with the manager against the column's decimal field; other columns share
            // the builder-wide precision.
            if (precisionFromPropertiesManager != null && columnField instanceof AbstractDecimalField) {
                OpStringifierProperties.ExternalPrecision precisionForCurrentField = new OpStringifierProperties.ExternalPrecision();
                visibleProperties = new OpStringifierProperties(column.getVisibleFormat(), (char) 0, floor, precisionForCurrentField);
                AbstractDecimalField decimalField = getDecimalField(accessor);
                precisionFromPropertiesManager.addVisibleStringifierProperties(decimalField, visibleProperties);
            } else {
                visibleProperties = new OpStringifierProperties(column.getVisibleFormat(), (char) 0, floor, precision);
            }
            String name = getLocalisedColumnName(accessor, moAccess.getDescriptionHandler(), column, moSet);
            MoStringifier stringifier = getFieldStringifier(accessor, visibleProperties, moAccess.getDescriptionHandler(), stringifierProvider);
            addColumn(accessor, stringifier, name, jMoTableBuilder);
            MoComparableProvider provider = TableModelComparables.getComparableProvider(accessor, moAccess.getDescriptionHandler(), stringifier);
            jMoTableBuilder.setCurrentColumnComparableProvider(provider);
            jMoTableBuilder.setCurrentColumnAlign(getAlignment(accessor));
            jMoTableBuilder.setCurrentColumnVisibility(column.isVisible());
            // Only the first column that passes the filter is marked; when sorting the first
            // column is off, the flag is simply never cleared.
            if (isFirstColumn && sortFirstColumnModel) {
                jMoTableBuilder.setDefaultSorted();
                isFirstColumn = false;
            }
            addColumToGroup(column, groupIdByGroupCode, moSet, groupNameByGroupCode, jMoTableBuilder);
        }
    }

    /**
     * Wires the Excel adapter into the popup menu and the table's keyboard actions, then sets
     * stringifiers for export from both the added columns and the column group names.
     */
    private void addExcelPopupMenus(MoTable moTable, Collection<TechColumnInterface> columns, Collection<Column> alreadyAddedColumns, MoDescriptionHandler descriptionHandler,
                                    Map<String, String> groupNameByGroupCode, JMoPopupMenu popupMenu) {
        ExcelTablePolicyForJMoTable policy = new ExcelTablePolicyForJMoTable(moTable, moSet);
        ExcelTableAdapter excelAdapter = new ExcelTableAdapter(policy);
        ExcelSupportBuilder.addPopupMenuForTable(popupMenu, excelAdapter);
        ExcelSupportBuilder.registerKeyboardsActions(policy.getJTable(), excelAdapter);
        setExcelStringifiers(columns, alreadyAddedColumns, descriptionHandler, stringifierProvider, groupNameByGroupCode, policy,0, moSet);
    }

    private void addNotEditableColorColumn(String name, TableModels.Accessor accessor, MoStringifier stringifier, RendererParameters rendererParameters,
                                     JMoTableBuilder jMoTableBuilder) {
        jMoTableBuilder.addColorColumn(name, stringifier, rendererParameters, accessor);
    }

    /**
     * A column is editable only when its accessor says so and its model field was registered
     * through withEditableColumn; otherwise it becomes a colour, icon or plain column.
     */
    private void addColumn(TableModels.Accessor accessor, MoStringifier stringifier, String name, JMoTableBuilder jMoTableBuilder) {
        Field modelField = accessor.getModelField();
        if (accessor.isEditable() && readOnlyProviderByEditableField.containsKey(modelField)) {
            // The visitor extracts the field to edit and throws InvalidCodeException for link,
            // joined-key, operator and provider-based accessors, so those must never be registered
            // as editable.
            GetEditableFieldVisitor visitor = new GetEditableFieldVisitor();
            accessor.safeVisit(visitor);
            Field editedField = visitor.editableField;

            // Define editor
            DefaultCellEditorProvider provider;
            ReadOnlyProvider readOnlyProvider = readOnlyProviderByEditableField.get(modelField);
            // Dynamic accessors get a dedicated editor: EXTERNAL_CODE uses the external code
            // editor and every other dynamic type uses the typogen one; the readOnlyProvider is
            // applied only in the default branch below.
            if (accessor instanceof DynamicAccessor dynamicAccessor) {
                DynamicAccessor.DynamicTypeEnum dynamicTypeEnum = dynamicAccessor.getDynamicType();
                if (dynamicTypeEnum == DynamicAccessor.DynamicTypeEnum.EXTERNAL_CODE) {
                    provider = new ExternalCodeCellEditorProvider(editedField, stringifier, rightReadOnly);
                } else {
                    provider = new AttrInstrumentTypogenCellEditorProvider(editedField, stringifier, rightReadOnly);
                }
            } else {
                // The anonymous provider returns the column's own stringifier, so the editor shows
                // values formatted like the cell.
                provider = new DefaultCellEditorProvider(editedField) {
                    @Override
                    public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
                        return stringifier;
                    }
                };
                provider.setReadOnlyProvider(readOnlyProvider);
            }

            // Define editable cell color
            RendererParameters editableRendererParameters = rendererParameters;
            // A renderer registered for this field overrides the builder-wide rendererParameters,
            // which may be null.
            if (rendererProviderByEditableField.containsKey(modelField)) {
                editableRendererParameters = rendererProviderByEditableField.get(modelField);
            }

            jMoTableBuilder.addEditableColumn(name, editedField, (CellEditorProvider) provider, editableRendererParameters);
            // Add filterable if allowed
            if (allColumnFilterable || filterableFields.contains(editedField)) {
                jMoTableBuilder.setCurrentColumnFilterable();
            }

        } else {
            Field sortingField = accessor.getSortingField();
            // The colour check comes before the icon lookup, so with renderer parameters set an
            // icon column registered for the field is never added.
            if (isColorColumn(rendererParameters)) {
                addNotEditableColorColumn(name, accessor, stringifier, rendererParameters, jMoTableBuilder);
            } else {
                if (iconProviderByField.containsKey(modelField)) {
                    jMoTableBuilder.addIconColumn(name, iconProviderByField.get(modelField), rendererParameters);
                } else {
                    jMoTableBuilder.addColumn(name, stringifier, sortingField, accessor);
                }
            }
            // Add filterable if allowed
            if (allColumnFilterable || filterableFields.contains(sortingField)) {
                jMoTableBuilder.setCurrentColumnFilterable();
            }
        }
    }

    /**
     * Invisible columns join no group. Group ids are given in order of first appearance: codes A,
     * B, A give A id 0 and B id 1, and the third column joins group 0 without adding another
     * header group.
     */
    private void addColumToGroup(TechColumnInterface column, Map<String, Integer> groupIdByGroupCode, MoSet moSet, Map<String, String> groupNameByGroupCode,
                                 JMoTableBuilder jMoTableBuilder) {
        if (!column.isVisible()) return;

        // Manage groups
        String groupCode = column.getGroupCode();
        if (!StringUtils.isEmptyString(groupCode)) {
            Integer groupId = groupIdByGroupCode.get(groupCode);
            if (groupId == null) {
                // The map's size before insertion gives the next free id, which keeps ids dense
                // from zero.
                groupId = groupIdByGroupCode.size();
                groupIdByGroupCode.put(groupCode, groupId);
                // The name is localised to the current locale's language and kept for the Excel
                // export.
                String groupName = column.getGroupLocalizedName(moSet.getCurrentLocale().getLanguage());
                groupNameByGroupCode.put(groupCode,  groupName);
                jMoTableBuilder.addHeaderGroup(groupId, groupName);
            }
            jMoTableBuilder.addCurrentColumnToGroup(groupId);
        }
    }

    private JMoPopupMenu getDefaultTablePopupMenu(JMoTable table, TableModelChangesListener tableModelChangesListener) {
        JMoPopupMenu popupMenu;
        // Table-model instances get the plain menu; otherwise the menu can manage the model
        // instance and gets an extra action to open instance management, followed by a separator.
        if (withoutModelTablePopupMenu) {
            popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
        } else {
            popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table, getModelId(), tableModelProvider, tableModelType, tableModelChangesListener);
            popupMenu.addAction(new OpenTableModelInstanceManagementAction(this, tableModelChangesListener, moAccess, tableModelType));
            popupMenu.addSeparator();
        }
        return popupMenu;
    }

    /**
     * Only the presence of renderer parameters makes a column a colour column; their content is
     * not checked.
     */
    private boolean isColorColumn(RendererParameters rendererParameters) {
        return rendererParameters != null;
    }

    /**
     * Finds the field an editable column writes to; simple and default-name link accessors give
     * their distant field, dynamic accessors their model field, and each other kind throws.
     */
    private static class GetEditableFieldVisitor implements TableModels.AccessorVisitor {
        /**
         * Stays null until one of the accept methods sets it.
         */
        Field editableField;

        @Override
        public void acceptSimple(SimpleAccessor simpleAccessor) {
            this.editableField = simpleAccessor.getDistantField();
        }


        @Override
        public void acceptSimpleLinkWithDefaultStringifier(SimpleLinkDefaultNameAccessor simpleAccessor) {
            // The distant field is cast to Field before it is stored.
            this.editableField = (Field) simpleAccessor.getDistantField();
        }

        @Override
        public void acceptSimpleLink(SimpleLinkAccessor simpleLinkAccessor) {
            throw new InvalidCodeException("SimpleLinkAccessor can not be editable");
        }

        @Override
        public void acceptJoinedSimpleKey(JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
            throw new InvalidCodeException("JoinedSimpleKeyAccessor can not be editable");
        }

        @Override
        public void acceptJoinedMultipleKey(JoinedMultipleKeyAccessor multipleKeyAccessor) {
            throw new InvalidCodeException("JoinedMultipleKeyAccessor can not be editable");
        }

        @Override
        public void acceptOperator(OperatorAccessor operatorAccessor) {
            throw new InvalidCodeException("OperatorAccessor can not be editable");
        }

        @Override
        public void acceptProviderBasedAccessor(ProviderBasedAccessor providerBasedAccessor) {
            throw new InvalidCodeException("ProviderBasedAccessor can not be editable");
        }

        @Override
        public void acceptDynamic(DynamicAccessor dynamicAccessor) {
            // Dynamic columns edit their model field itself rather than a distant one.
            this.editableField = dynamicAccessor.getModelField();
        }
    }

}
