/*
 * Builds a JMoTable for managed objects of one object type through chained calls that gather
 * columns and options before any Swing component exists. Each add method creates a column object
 * and appends it to an ordered list. The setCurrentColumn, addCurrentColumn and setDefaultSorted
 * methods then act on the last appended column, so they only make sense right after the add they
 * refer to. Precision and edited-object settings are copied into a column when it is added, so
 * they must be set before the columns they should affect. getTable passes the list and flags to a
 * new JMoTable and then wires listeners, filters, header groups, visibility groups, drag and drop
 * and the popup menu.
 */
package com.brabetor.gui.mo.table;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractDecimalField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.dnd.DragAction;
import com.brabetor.gui.mo.dnd.DropAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoPopupMenuBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.column.AbstractColumn;
import com.brabetor.gui.mo.table.column.JMoTableButtonColumn;
import com.brabetor.gui.mo.table.column.JMoTableContainmentColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn.JMoTableDefaultColumnBuilder;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumn;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumnBuilder;
import com.brabetor.gui.mo.table.column.JMoTableIconColumn;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.header.ColumnGroup;
import com.brabetor.gui.mo.table.header.GroupableTableHeader;
import com.brabetor.gui.mo.table.header.HeaderColumn;
import com.brabetor.gui.mo.table.header.JMoTableColumnGroups;
import com.brabetor.gui.mo.table.header.MoTableColumnCheckListener;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.gui.mo.table.renderers.IconConverter;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.utils.DoubleWithPrecisionManagerStringifier;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Columns are tied to groups, mouse listeners and row filters by their position in the columns
 * list, so the list is only appended to and never reordered; "current column" always means the
 * element at size - 1.
 */
public class JMoTableBuilder {
    public static final int DEFAULT_COUNT_PER_PAGE = 100;

    private final ObjectType type;

    private final MoSet moSet;

    private final MoSelectionHandler selectionHandler;
    private final List<Column> columns = new ArrayList<>();
    private MoFilter filter = MoFilter.ALL;
    private final MoDescriptionHandler descriptionHandler;
    private final MoStatusProvider statusProvider;
    /**
     * Passed to editable and containment columns when they are created, not to the table itself.
     */
    private final boolean isRightReadOnly;
    private final JMoTableColumnGroups columnHeaderGroups; // Map entre position des groupes et les éléments graphiques leurs correspondant
    private final JMoTableColumnGroups columnHeaderSubGroups; // Map entre position des sous-groupes et les éléments graphiques leurs correspondant
    /**
     * -1 means no default sort column has been chosen yet; getTable turns it into 0 when columns
     * exist, setDefaultSorted points it at the last added column, and sortOnNextColumn points it
     * one past the end so the next added column gets it.
     */
    private int defaultSortedColumnIndex = -1;
    private final Map<Integer, Integer> groupByColumnPosition = new HashMap<>(); // Map entre position des colonnes et le groupe auquel elle appartient
    private final Map<Integer, Integer> subGroupByColumnPosition = new HashMap<>(); // Map entre position des colonnes et le sous-groupe auquel elle appartient
    /**
     * Filled by addCurrentColumnMouseListener; getTable installs a single ColumnTableMouseListener
     * over the whole map, and only when the map is not empty.
     */
    private final Map<Integer, ColumnMouseListener> columnMouseListenerByColumnPosition = new HashMap<>();
    private boolean scrollable;
    private boolean sortable = true;
    private boolean multipleSelection = false;

    // Default filter for all columns.
    private MoFilter editableRowMoFilter;

    /**
     * Per-column editable-row filters keyed by column position, filled by
     * addCurrentColumnMoFilter; getTable hands both this map and the default filter above to the
     * table.
     */
    private final Map<Integer, MoFilter> editableRowMoFilterByColumnPosition = new HashMap<>();

    /**
     * Group ids that should also act as visibility groups; only columns mapped to one of these ids
     * through addCurrentColumnToGroup are registered in initColumnGroupVisibility.
     */
    private final List<Integer> columnVisibilityGroups = new ArrayList<>();

    private DropAction dropAction;
    private DragAction dragAction;
    private boolean isDroppable = false;
    private boolean isDraggable = false;

    /**
     * Only read by getTablePanel; getTable and getScrollTablePanel ignore it.
     */
    private boolean isExternallyFilterable;

    /**
     * Only read by getTablePanel, together with the "nbRows" string it passes to JMoTablePanel.
     */
    private boolean withNumberRows = false;

    /**
     * Stays null unless setPageable is called, and is passed to JMoTable unchanged.
     */
    private Integer countPerPage = null;

    private boolean isVerticalHeader = false;

    /**
     * Read twice: copied into each default and editable column at add time, and passed to the
     * table in getTable, so enabling it late affects the table but not the columns already added.
     */
    private boolean differentiateEditedObject = false;
    private OpStringifierProperties.ExternalPrecision externalPrecision;
    private Sort defaultSorted = Sort.ASCENDING;
    private PrecisionFromPropertiesManager precisionFromPropertiesManager;
    /**
     * Set to true only by usePrecisionManager; nothing in the builder sets it back to false.
     */
    private boolean usePrecisionManager;
    private TableCellRenderer tableCellRenderer = null;

    private final JMoPopupMenuBuilder popupMenuBuilder;
    /**
     * Set by the first addMenuItem call; while false, getTable attaches no popup menu and the
     * collected builder stays unused.
     */
    private boolean hasPopupMenu = false;

    /**
     * Takes the set, selection handler, description handler and read-only flag from the panel
     * context and uses MoStatusProvider.NULL as the status provider.
     */
    public static JMoTableBuilder init(ObjectType type, MoPanelContext moPanelContext) {
        return new JMoTableBuilder(type, moPanelContext.getMoSet(), moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(), MoStatusProvider.NULL, moPanelContext.isReadOnly());
    }

    public static JMoTableBuilder init(ObjectType type, MoPanelContext moPanelContext, MoStatusProvider statusProvider) {
        return new JMoTableBuilder(type, moPanelContext.getMoSet(), moPanelContext.getSelectionHandler(), moPanelContext.getDescriptionHandler(), statusProvider, moPanelContext.isReadOnly());
    }

    public static JMoTableBuilder init(ObjectType type, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoStatusProvider statusProvider, boolean isRightReadOnly) {
        return new JMoTableBuilder(type, moSet, selectionHandler, descriptionHandler, statusProvider, isRightReadOnly);
    }

    /**
     * Private so that instances are created only through the init factories; the header group
     * holders and the popup menu builder start empty.
     */
    private JMoTableBuilder(ObjectType type, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoStatusProvider statusProvider, boolean isRightReadOnly) {
        this.type = type;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.statusProvider = statusProvider;
        this.isRightReadOnly = isRightReadOnly;
        this.columnHeaderGroups = new JMoTableColumnGroups();
        this.columnHeaderSubGroups = new JMoTableColumnGroups();
        this.popupMenuBuilder = JMoPopupMenuBuilder.init();
    }

    /**
     * Common path for every default column: it stamps the builder's current precision and
     * edited-object settings onto the column builder, builds the column and appends it, so the
     * column keeps the values in force at this moment.
     */
    private JMoTableBuilder addColumn(JMoTableDefaultColumnBuilder builder) {
        builder
                .setUsePrecisionManager(usePrecisionManager)
                .setDiffentiateEditedObject(differentiateEditedObject)
                .setExternalPrecision(externalPrecision);
        this.columns.add(builder.get());
        return this;
    }

    /**
     * Same as addColumn(Field) but with an explicit alignment passed to the column builder instead
     * of its own default.
     */
    public JMoTableBuilder addColumn(Field field, int forceAlignment) {
        return addColumn(new JMoTableDefaultColumnBuilder(descriptionHandler.getName(field), descriptionHandler, moSet)
                .setStringifier(getStringifier(field))
                .setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field))
                .setAlignment(forceAlignment));
    }

    public JMoTableBuilder addColumn(Field field) {
        return addColumn(new JMoTableDefaultColumnBuilder(descriptionHandler.getName(field), descriptionHandler, moSet)
                .setStringifier(getStringifier(field))
                .setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field)));
    }

    /**
     * Picks the display stringifier for a field. An external precision wins over the precision
     * manager: for a decimal field with both configured, the external precision is used. A decimal
     * field with only usePrecisionManager called gets the manager, and every other field, or a
     * decimal field with neither set, gets the description handler's stringifier.
     */
    private MoStringifier getStringifier(Field field) {
        if (field instanceof AbstractDecimalField && externalPrecision != null) {
            return new DoubleWithPrecisionManagerStringifier(
                    (AbstractDecimalField) field,
                    externalPrecision
            );
        }
        if (field instanceof AbstractDecimalField && usePrecisionManager) {
            return new DoubleWithPrecisionManagerStringifier(
                    (AbstractDecimalField) field,
                    precisionFromPropertiesManager
            );
        }
        return descriptionHandler.getStringifier(field);
    }

    public JMoTableBuilder addColumn(String columnName, Field field) {
        return addColumn(new JMoTableDefaultColumnBuilder(columnName, descriptionHandler, moSet).setStringifier(getStringifier(field)).setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field)));
    }

    /**
     * The field is only used for sorting and the column gets no tooltip stringifier, unlike the
     * field-based variants.
     */
    public JMoTableBuilder addColumn(String name, MoStringifier stringifier, Field sortingField) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier).setField(sortingField));
    }

    public JMoTableBuilder addColumn(String name, MoStringifier stringifier, Field sortingField, TableModels.Accessor accessor) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier).setField(sortingField).setAccessor(accessor));
    }

    public JMoTableBuilder addColumn(String name, MoStringifier stringifier, MoComparableProvider provider) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier).setProvider(provider));
    }

    /**
     * Delegates with null renderer parameters; the four-argument version never calls setField, so
     * the field only supplies the name, display text and tooltip while ordering comes from the
     * provider.
     */
    public JMoTableBuilder addColumn(Field field, MoComparableProvider provider) {
        return addColumn(descriptionHandler.getName(field), field, provider, null);
    }

    public JMoTableBuilder addColumn(String name, Field field, MoComparableProvider provider, RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(getStringifier(field))
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field))
                .setRendererParams(rendererParams).setProvider(provider));
    }

    public JMoTableBuilder addColumn(String name, MoStringifier stringifier) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier));
    }

    public JMoTableBuilder addColorColumn(String name, MoStringifier stringifier, MoComparableProvider provider, RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(stringifier)
                .setRendererParams(rendererParams)
                .setProvider(provider));
    }

    public JMoTableBuilder addColorColumn(String name, MoStringifier stringifier, MoComparableProvider provider, RendererParameters rendererParams, Field field) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet)
                .setStringifier(stringifier)
                .setRendererParams(rendererParams)
                .setField(field)
                .setTooltipStringifer(descriptionHandler.getTooltipStringifier(field))
                .setProvider(provider));
    }

    /**
     * Delegates to the four-argument colour variant, so the column gets the field's name and
     * stringifier but no field and no tooltip stringifier.
     */
    public JMoTableBuilder addColorColumn(Field field, MoComparableProvider provider, RendererParameters rendererParams) {
        return addColorColumn(descriptionHandler.getName(field), getStringifier(field), provider, rendererParams);
    }


    /**
     * Returns a new list, so callers can inspect the columns but adding or removing elements does
     * not change what the builder will build.
     */
    public Collection<Column> getAlreadyAddedColumns() {
        return new ArrayList<>(columns);
    }

    public JMoTableBuilder addColorColumn(String name, MoStringifier stringifier, RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier)
                .setRendererParams(rendererParams));
    }

    public JMoTableBuilder addColorColumn(String name, MoStringifier stringifier, RendererParameters rendererParams, TableModels.Accessor accessor) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier).setRendererParams(rendererParams).setAccessor(accessor));
    }

    public JMoTableBuilder addColorColumn(String columnName, Field field, RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(columnName, descriptionHandler, moSet).setStringifier(getStringifier(field)).setRendererParams(rendererParams).setField(field));
    }

    public JMoTableBuilder addColorColumn(Field field, RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(descriptionHandler.getName(field), descriptionHandler, moSet).setStringifier(getStringifier(field))
                .setRendererParams(rendererParams).setField(field).setTooltipStringifer(descriptionHandler.getTooltipStringifier(field)));
    }


    public JMoTableBuilder addColorColumn(String name, int alignement, MoStringifier stringifier, RendererParameters rendererParams) {
        return addColumn(new JMoTableDefaultColumnBuilder(name, descriptionHandler, moSet).setStringifier(stringifier)
                .setRendererParams(rendererParams).setAlignment(alignement));
    }

    /**
     * Icon, containment and button columns are appended directly, not through the private
     * addColumn, so precision and edited-object settings are not applied to them.
     */
    public JMoTableBuilder addIconColumn(String name, IconConverter converter) {
        this.columns.add(new JMoTableIconColumn(name, converter, moSet, null));
        return this;
    }

    public JMoTableBuilder addIconColumn(String name, IconConverter converter, RendererParameters rendererParams) {
        this.columns.add(new JMoTableIconColumn(name, converter, moSet, rendererParams));
        return this;
    }

    public JMoTableBuilder addIconColumn(String name, IconConverter converter, boolean withLabel) {
        this.columns.add(new JMoTableIconColumn(name, converter, moSet, null, withLabel));
        return this;
    }

    public JMoTableBuilder addIconColumn(String name, IconConverter converter, boolean withLabel, RendererParameters rendererParams) {
        this.columns.add(new JMoTableIconColumn(name, converter, moSet, rendererParams, withLabel));
        return this;
    }

    public JMoTableBuilder addContainmentColumn(String title, MoContainer container) {
        // The containment column receives the read-only right flag at construction, so it must be
        // known before this call.
        this.columns.add(new JMoTableContainmentColumn(title, container, isRightReadOnly, moSet));
        return this;
    }

    public JMoTableBuilder addButtonColumn(String colTitle, String headerToolTip, ActionConverter actionConverter) {
        this.columns.add(new JMoTableButtonColumn(colTitle, headerToolTip, actionConverter, moSet));
        return this;
    }

    /**
     * When withSpecificStringifier is true the cell editor gets the same precision-aware
     * stringifier as display columns; otherwise DefaultCellEditorProvider is built from the field
     * alone.
     */
    public JMoTableBuilder addEditableColumn(Field field, boolean withSpecificStringifier) {
        DefaultCellEditorProvider editorProvider;
        if (withSpecificStringifier) {
            editorProvider = new DefaultCellEditorProvider(field, getStringifier(field));
        } else {
            editorProvider = new DefaultCellEditorProvider(field);
        }
        return addEditableColumn(field, editorProvider);
    }

    public JMoTableBuilder addEditableColumn(Field field) {
        return addEditableColumn(field, false);
    }

    /**
     * For link fields the target filter goes to the cell editor provider and restricts what the
     * editor offers.
     */
    public JMoTableBuilder addEditableColumn(LinkField field, MoFilter targetFilter) {
        return addEditableColumn(field, new DefaultCellEditorProvider(field, targetFilter));
    }

    public JMoTableBuilder addEditableColumn(LinkField field, MoFilter targetFilter, RendererParameters rendererParams) {
        return addEditableColumn(field, new DefaultCellEditorProvider(field, targetFilter), rendererParams);
    }

    /**
     * nullAllowed is passed explicitly here instead of being read from the field.
     */
    public JMoTableBuilder addEditableColumn(LinkField field, boolean nullAllowed, MoFilter targetFilter, RendererParameters rendererParams) {
        return addEditableColumn(field, new DefaultCellEditorProvider(field, nullAllowed, targetFilter), rendererParams);
    }

    /**
     * Every editable column ends up here: the builder injects the selection handler, the read-only
     * right and the current edited-object and precision settings before building and appending the
     * column.
     */
    public JMoTableBuilder addEditableColumn(JMoTableEditableColumnBuilder builder) {
        JMoTableEditableColumn column = builder
                .setSelectionHandler(selectionHandler)
                .setIsRightReadOnly(isRightReadOnly)
                .setDiffentiateEditedObject(differentiateEditedObject)
                .setExternalPrecision(externalPrecision)
                .setUsePrecisionManager(usePrecisionManager)
                .get();
        columns.add(column);
        return this;
    }

    /**
     * Uses the comparable provider for ordering while editing goes through a link editor limited
     * by targetFilter.
     */
    public JMoTableBuilder addEditableColumn(LinkField field, MoFilter targetFilter, MoComparableProvider comparableProvider) {
        return addEditableColumn(new JMoTableEditableColumnBuilder(field, moSet, descriptionHandler)
                .setCellEditorProvider(new DefaultCellEditorProvider(field, targetFilter))
                .setProvider(comparableProvider));
    }

    public JMoTableBuilder addEditableColumn(Field field, CellEditorProvider editorProvider) {
        return addEditableColumn(new JMoTableEditableColumnBuilder(field, moSet, descriptionHandler).setCellEditorProvider(editorProvider));
    }

    public JMoTableBuilder addEditableColumn(Field field, RendererParameters rendererParams) {
        return addEditableColumn(new JMoTableEditableColumnBuilder(field, moSet, descriptionHandler)
                .setCellEditorProvider(new DefaultCellEditorProvider(field))
                .withColorTableCellRenderer(rendererParams));
    }

    public JMoTableBuilder addEditableColumn(Field field, boolean nullAllowed, RendererParameters rendererParams) {
        return addEditableColumn(new JMoTableEditableColumnBuilder(field, moSet, descriptionHandler)
                .setCellEditorProvider(new DefaultCellEditorProvider(field, nullAllowed))
                .withColorTableCellRenderer(rendererParams));
    }

    public JMoTableBuilder addEditableColumn(Field field, CellEditorProvider editorProvider, RendererParameters rendererParams) {
        return addEditableColumn(new JMoTableEditableColumnBuilder(field, moSet, descriptionHandler)
                .setCellEditorProvider(editorProvider)
                .withColorTableCellRenderer(rendererParams));
    }

    /**
     * Named variants build the column from a caller-supplied title and attach the field
     * separately, whereas the field variants let JMoTableEditableColumnBuilder derive everything
     * from the field.
     */
    public JMoTableBuilder addEditableColumn(String name, Field field, CellEditorProvider editorProvider, RendererParameters rendererParams) {
        return addEditableColumn(new JMoTableEditableColumnBuilder(name, moSet, descriptionHandler)
                .setField(field)
                .setCellEditorProvider(editorProvider)
                .withColorTableCellRenderer(rendererParams));
    }

    public JMoTableBuilder addEditableColumn(String name, Field field, CellEditorProvider editorProvider) {
        return addEditableColumn(new JMoTableEditableColumnBuilder(name, moSet, descriptionHandler)
                .setField(field)
                .setCellEditorProvider(editorProvider));
    }

    public JMoTableBuilder addEditableColumn(String name, Field field) {
        return addEditableColumn(name, field, new DefaultCellEditorProvider(field));
    }

    public JMoTableBuilder addEditableColumn(String name, LinkField field, MoFilter targetFilter) {
        return addEditableColumn(name, field, new DefaultCellEditorProvider(field, targetFilter));
    }

    public JMoTableBuilder addEditableColumn(String name, LinkField field, MoFilter targetFilter, MoStringifier stringifier) {
        // The null-allowed flag of the editor is taken from the link field itself, and the given
        // stringifier replaces the default one in the editor.
        return addEditableColumn(name, field, new DefaultCellEditorProvider(field, targetFilter).withNullAllowed(field.isNullAllowed()).withSpecificStringifier(stringifier));
    }

    /**
     * Uses getStringifier, so precision settings made before this call shape how the editor shows
     * decimal values.
     */
    public JMoTableBuilder addEditableColumnWithSpecificStringifier(String name, Field field) {
        return addEditableColumn(name, field, new DefaultCellEditorProvider(field, getStringifier(field)));
    }

    public JMoTableBuilder addEditableColumnWithSpecificStringifier(Field field, RendererParameters renderer) {
        return addEditableColumn(field, new DefaultCellEditorProvider(field, getStringifier(field)), renderer);
    }

    /**
     * Maps the last added column's position to the group; calling it twice for the same column
     * keeps only the second key, because the map has one entry per position.
     */
    public JMoTableBuilder addCurrentColumnToGroup(Integer groupKey) {
        groupByColumnPosition.put(this.columns.size() - 1, groupKey);
        return this;
    }

    public JMoTableBuilder addCurrentColumnToSubGroup(Integer subGroupKey) {
        subGroupByColumnPosition.put(this.columns.size() - 1, subGroupKey);
        return this;
    }

    /**
     * Default editable-row filter for all columns, used where addCurrentColumnMoFilter sets
     * nothing for a position.
     */
    public JMoTableBuilder setEditableRowFilter(MoFilter editableRowMoFilter) {
        this.editableRowMoFilter = editableRowMoFilter;
        return this;
    }

    /**
     * Only affects columns and stringifiers created after this call, since the value is read when
     * each column is added.
     */
    public JMoTableBuilder setExternalPrecision(OpStringifierProperties.ExternalPrecision externalPrecision) {
        this.externalPrecision = externalPrecision;
        return this;
    }

    /**
     * Like setExternalPrecision, must precede the columns it should affect; an external precision
     * still takes priority in getStringifier for decimal fields.
     */
    public JMoTableBuilder usePrecisionManager(PrecisionFromPropertiesManager precisionFromPropertiesManager) {
        this.precisionFromPropertiesManager = precisionFromPropertiesManager;
        usePrecisionManager = true;
        return this;
    }

    /**
     * Goes through a visitor so the setting reaches only editable columns; for other column kinds
     * the call does nothing.
     */
    public JMoTableBuilder setCurrentColumnEditableOnSimpleClick() {
        Column column = columns.get(columns.size() - 1);
        column.visit(new EditableOnSimpleClickColumnVisitor());
        return this;
    }

    /**
     * Casts the last column to AbstractColumn; at least one column must have been added, otherwise
     * get(-1) throws IndexOutOfBoundsException.
     */
    public JMoTableBuilder setCurrentColumnVisibility(boolean visible) {
        Column column = columns.get(columns.size() - 1);
        ((AbstractColumn) column).setVisible(visible);
        return this;
    }

    public JMoTableBuilder setCurrentColumnExportable(boolean isExportable) {
        Column column = columns.get(columns.size() - 1);
        ((AbstractColumn) column).setExportable(isExportable);
        return this;
    }

    public JMoTableBuilder setCurrentColumnUserIdentifier(int identifier) {
        Column column = columns.get(columns.size() - 1);
        ((AbstractColumn) column).setIdentifier(identifier);
        return this;
    }

    public JMoTableBuilder setDefaultSorted() {
        setDefaultSorted(Sort.ASCENDING);
        return this;
    }

    /**
     * Unlike sortOnNextColumn, this overwrites any earlier choice without complaint; the column is
     * the last one added at the moment of the call.
     */
    public JMoTableBuilder setDefaultSorted(Sort defaultSorted) {
        this.defaultSorted = defaultSorted;
        defaultSortedColumnIndex = columns.size() - 1;
        return this;
    }

    public JMoTableBuilder setCurrentColumnComparableProvider(MoComparableProvider provider) {
        Column column = columns.get(columns.size() - 1);
        ((AbstractColumn) column).setProvider(provider);
        return this;
    }


    /**
     * The header is cast to HeaderColumn, so these header methods rely on each column's header
     * being of that type.
     */
    public JMoTableBuilder setCurrentColumnHeaderSelectable(MoTableColumnCheckListener columnCheckListener) {
        Column column = columns.get(columns.size() - 1);
        ((HeaderColumn) column.getHeader()).setCheckHeader(columnCheckListener);
        return this;
    }

    public JMoTableBuilder setCurrentColumnToolTip(MoStringifier stringifier) {
        Column column = columns.get(columns.size() - 1);
        ((AbstractColumn) column).setTooltipStringifer(stringifier);
        return this;
    }

    public JMoTableBuilder setCurrentColumnHeaderToolTip(String headerToolTip) {
        Column column = columns.get(columns.size() - 1);
        ((HeaderColumn) column.getHeader()).setCurrentColumnHeaderToolTip(headerToolTip);
        return this;
    }

    public JMoTableBuilder setCurrentColumnHeaderColor(Color foregroundHeaderColor) {
        Column column = columns.get(columns.size() - 1);
        ((HeaderColumn) column.getHeader()).setCurrentColumnHeaderColor(foregroundHeaderColor);
        return this;
    }

    public JMoTableBuilder setCurrentBackgroundColumnHeaderColor(Color backgroundHeaderColor) {
        Column column = columns.get(columns.size() - 1);
        ((HeaderColumn) column.getHeader()).setCurrentBackgroundColumnHeaderColor(backgroundHeaderColor);
        return this;
    }

    public JMoTableBuilder addCurentColumnHeaderPopupMenuAction(Action action) {
        Column column = columns.get(columns.size() - 1);
        ((HeaderColumn) column.getHeader()).addHeaderPopupAction(action);
        return this;
    }

    /**
     * initColumnFilterFunctors later attaches a filter functor only to columns whose header
     * reports isColumnFilterable, so this must be set before getTable.
     */
    public JMoTableBuilder setCurrentColumnFilterable() {
        Column column = columns.get(columns.size() - 1);
        ((HeaderColumn) column.getHeader()).setFilterable();
        return this;
    }

    /**
     * Alignment is applied through a visitor so each column kind can handle it in its own way.
     */
    public JMoTableBuilder setCurrentColumnAlign(int alignment) {
        Column column = columns.get(columns.size() - 1);
        column.visit(new AlignmentColumnVisitor(alignment));
        return this;
    }

    /**
     * A group id must be registered here for initColumnGroups to use it; if no group is registered
     * at all, header grouping, sub-groups, the fixed widths and the disabled reordering are all
     * skipped.
     */
    public JMoTableBuilder addHeaderGroup(Integer groupId, String groupName) {
        columnHeaderGroups.addGroup(groupId, groupName);
        return this;
    }

    public JMoTableBuilder addHeaderSubGroup(Integer groupId, String groupName) {
        columnHeaderSubGroups.addGroup(groupId, groupName);
        return this;
    }

    /**
     * The id refers to the same keys used by addCurrentColumnToGroup; header groups need not be
     * registered for visibility groups to work.
     */
    public JMoTableBuilder addVisibilityGroup(Integer groupId) {
        columnVisibilityGroups.add(groupId);
        return this;
    }

    public JMoTableBuilder setFilter(MoFilter filter) {
        this.filter = filter;
        return this;
    }


    public JMoTableBuilder setScrollable(boolean isScrollable) {
        this.scrollable = isScrollable;
        return this;
    }

    /**
     * The listener is keyed by the last column's position; adding another listener for the same
     * column replaces the previous one.
     */
    public JMoTableBuilder addCurrentColumnMouseListener(ColumnMouseListener columnMouseListener) {
        Integer currentColumnIndex = columns.size() - 1;
        columnMouseListenerByColumnPosition.put(currentColumnIndex, columnMouseListener);
        return this;
    }

    public JMoTableBuilder addCurrentColumnMoFilter(MoFilter moFilter) {
        Integer currentColumnIndex = columns.size() - 1;
        editableRowMoFilterByColumnPosition.put(currentColumnIndex, moFilter);
        return this;
    }

    public JMoTableBuilder setPageable(int countPerPage) {
        this.countPerPage = countPerPage;
        return this;
    }

    public JMoTableBuilder withTableCellRenderer(TableCellRenderer tableCellRenderer) {
        this.tableCellRenderer = tableCellRenderer;
        return this;
    }


    /**
     * Uses ParentProvider.NULL, so the filter dialog gets no specific parent.
     */
    public JMoTablePanel getTablePanel() {
        return getTablePanel(JMoFilterDialog.ParentProvider.NULL);
    }

    /**
     * Builds a fresh table through getTable and wraps it with the row-count and external-filter
     * options, which getTable itself does not use.
     */
    public JMoTablePanel getTablePanel(JMoFilterDialog.ParentProvider parentProvider) {
        return new JMoTablePanel(getTable(),
                descriptionHandler,
                parentProvider,
                TableModels.FieldStringifierProvider.NULL,
                withNumberRows,
                "nbRows",
                isExternallyFilterable);
    }

    /**
     * Each call creates a new JMoTable from the builder's current state.
     */
    public JMoTable getTable() {
        // Example: three columns added and no sort column chosen gives index 0, sorted with
        // defaultSorted, which is ASCENDING unless changed.
        if (defaultSortedColumnIndex == -1 && !columns.isEmpty()) {
            defaultSortedColumnIndex = 0;
        }
        JMoTable jMoTable = new JMoTable(
                type,
                moSet,
                filter,
                selectionHandler,
                descriptionHandler,
                statusProvider,
                columns,
                defaultSortedColumnIndex,
                defaultSorted,
                multipleSelection,
                countPerPage,
                isVerticalHeader,
                sortable,
                differentiateEditedObject,
                tableCellRenderer);
        // One listener serves every column position in the map, so it is attached only when at
        // least one column asked for it.
        if (!columnMouseListenerByColumnPosition.isEmpty()) {
            jMoTable.addMouseListener(new ColumnTableMouseListener(jMoTable, columnMouseListenerByColumnPosition, selectionHandler, type));
        }

        // With AUTO_RESIZE_OFF Swing keeps column widths and the enclosing scroll pane can scroll
        // horizontally; with AUTO_RESIZE_ALL_COLUMNS every column is resized to fit the table's
        // width.
        if (scrollable) {
            jMoTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        } else {
            jMoTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }

        jMoTable.setEditableRowMoFilter(editableRowMoFilter);
        jMoTable.setEditableRowMoFilterByColumnPosition(editableRowMoFilterByColumnPosition);

        // initColumnGroups looks TableColumns up by builder position, so it runs before
        // hideColumns is applied; visibility groups are set up last.
        initColumnGroups(jMoTable);
        initColumnFilterFunctors(jMoTable);
        jMoTable.hideColumns(columns);
        initColumnGroupVisibility(jMoTable);

        if (isDroppable) {
            jMoTable.setAsDroppable(dropAction);
        }
        if (isDraggable) {
            jMoTable.setAsDraggable(dragAction);
        }

        // Starts from the default table popup menu and lets the builder add the collected items at
        // their indices.
        if (hasPopupMenu) {
            JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(jMoTable);
            popupMenu = popupMenuBuilder.complete(popupMenu);
            jMoTable.setPopupMenu(popupMenu);
        }

        return jMoTable;
    }

    /**
     * Wraps a new table only; row numbering and external filtering from getTablePanel are not
     * applied.
     */
    public JScrollPane getScrollTablePanel() {
        return new JScrollPane(getTable());
    }


    public JMoTableBuilder disableSort() {
        this.sortable = false;
        return this;
    }

    public JMoTableBuilder setExternallyFilterable(boolean isExternallyFilterable) {
        this.isExternallyFilterable = isExternallyFilterable;
        return this;
    }

    public JMoTableBuilder setSelectionMultiple(boolean isMultiple) {
        multipleSelection = isMultiple;
        return this;
    }

    public JMoTableBuilder withNumberRows() {
        withNumberRows = true;
        return this;
    }

    public JMoTableBuilder setVerticalHeader() {
        this.isVerticalHeader = true;
        return this;
    }

    public JMoTableBuilder differentiateEditedObject() {
        this.differentiateEditedObject = true;
        return this;
    }

    public JMoTableBuilder setAsDroppable(DropAction dropAction) {
        this.dropAction = dropAction;
        isDroppable = true;
        return this;
    }

    public JMoTableBuilder setAsDraggable(DragAction dragAction) {
        this.dragAction = dragAction;
        isDraggable = true;
        return this;
    }


    /**
     * All filterable columns share one ColumnsFilter per table. Each column's functor stores its
     * own filter under that column, installs the combined filter as the table's external filter
     * and refreshes. Example: filter A on column 1 then B on column 2 means a row must pass both;
     * a new filter on column 1 replaces A.
     */
    private void initColumnFilterFunctors(JMoTable moTable) {
        final ColumnsFilter columnsFilter = new ColumnsFilter();

        for (final Column column : columns) {
            if (column.getHeader().isColumnFilterable()) {
                ((AbstractColumn) column).setColumnFilterFunctor(filter -> {
                    columnsFilter.addFilter(column, filter);
                    moTable.setExternalFilter(columnsFilter);
                    moTable.refresh();
                });
            }
        }
    }

    /**
     * Builds two-level header groups. Group ids come from addHeaderGroup and addHeaderSubGroup,
     * and each column's membership from the position maps.
     */
    private void initColumnGroups(JMoTable jMoTable) {
        if (columnHeaderGroups.getSize() <= 0) {
            return; // Aucun groupe de header défini
        }

        final TableColumnModel columnModel = jMoTable.getColumnModel();
        // The grouped header replaces the table's default header and shares its column model.
        jMoTable.setTableHeader(new GroupableTableHeader(columnModel, descriptionHandler));

        for (Map.Entry<Integer, Integer> entry : groupByColumnPosition.entrySet()) {
            int columnIndex = entry.getKey();
            Integer groupId = entry.getValue();
            // May be null when the column has no sub-group; the lookup in columnHeaderSubGroups
            // then returns the value for a null key.
            Integer subGroupId = subGroupByColumnPosition.get(columnIndex);

            ColumnGroup columnGroup = columnHeaderGroups.get(groupId);
            ColumnGroup columnSubGroup = columnHeaderSubGroups.get(subGroupId);
            // A column mapped to a group id that was never registered through addHeaderGroup is
            // left ungrouped.
            if (columnGroup == null) { // On vérifie que le groupe est bien défini
                continue;
            }
            Column column = columns.get(columnIndex);
            if (!column.isVisible()) {
                // si on est dans le cas d'une colonne invisible, il ne faut pas l'ajoutée à une entête de groupe
                continue;
            }
            // With a sub-group, the column goes into the sub-group and the sub-group into the
            // group, giving a two-level header; otherwise the column joins the group directly.
            if (columnSubGroup != null) {
                TableColumn tableColumn = columnModel.getColumn(columnIndex);
                if (!columnSubGroup.contains(columnSubGroup)) {
                    columnSubGroup.add(tableColumn);
                }
                // Several columns can share one sub-group, and this check adds that sub-group to
                // its group only once.
                if (!columnGroup.contains(columnSubGroup)) { // le if permet d'éviter l'ajout multiple du même objet
                    columnGroup.add(columnSubGroup);
                }
                // Records the group names on the column itself; only default columns also keep the
                // sub-group name.
                column.visit(new GroupNameColumnVisitor(columnGroup, columnSubGroup));

            } else {
                columnGroup.add(columnModel.getColumn(columnIndex));
                column.visit(new GroupNameColumnVisitor(columnGroup));
            }
        }
        // Every registered group is added to the header, even one that received no columns.
        GroupableTableHeader header = (GroupableTableHeader) jMoTable.getTableHeader();
        Iterator<Map.Entry<Integer, ColumnGroup>> iterator = columnHeaderGroups.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ColumnGroup> entry = iterator.next();
            header.addColumnGroup(entry.getValue());
        }
        // Column dragging is turned off so columns stay under the group headers they were assigned
        // to by position.
        jMoTable.getTableHeader().setReorderingAllowed(false);
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            // Each column gets a preferred width of 130, and only when header groups exist.
            column.setPreferredWidth(130);
        }
    }

    /**
     * Registers the visible columns of each group id listed through addVisibilityGroup; sub-group
     * membership plays no part here.
     */
    private void initColumnGroupVisibility(JMoTable jMoTable) {
        for (Map.Entry<Integer, Integer> entry : groupByColumnPosition.entrySet()) {
            int columnIndex = entry.getKey();

            Column column = columns.get(columnIndex);
            if (!column.isVisible()) {
                // invisible columns are not added to a visibility group
                continue;
            }
            Integer groupId = entry.getValue();
            if (columnVisibilityGroups.contains(groupId)) {
                jMoTable.addToVisibilityGroup(groupId, column);
            }
        }
    }

    /**
     * Marks the next column to be added as the default sort column. Example: with two columns
     * already added the index becomes 2, so the third column gets it. The sort direction is left
     * as it is. Throws when a default column is already set, by setDefaultSorted or an earlier
     * call.
     */
    public JMoTableBuilder sortOnNextColumn() {
        if (defaultSortedColumnIndex != -1) {
            Column column = columns.get(defaultSortedColumnIndex);
            throw new RuntimeException("A default column is already set to :'" + column.getName() + "'.");
        }
        defaultSortedColumnIndex = columns.size();
        return this;
    }

    /**
     * The index is passed to the popup menu builder, which places the action when getTable
     * completes the default menu.
     */
    public JMoTableBuilder addMenuItem(int index, CustomAbstractAction action) {
        popupMenuBuilder.add(index, action);
        hasPopupMenu = true;
        return this;
    }


    /**
     * Only editable columns change; the other accept methods leave button, containment, default
     * and icon columns as they are.
     */
    public static class EditableOnSimpleClickColumnVisitor implements Column.ColumnVisitor {

        @Override
        public void acceptButtonColumn(JMoTableButtonColumn column) {
        }

        @Override
        public void acceptContainmentColumn(JMoTableContainmentColumn column) {

        }

        @Override
        public void acceptDefaultColumn(JMoTableDefaultColumn column) {

        }

        @Override
        public void acceptEditableColumn(JMoTableEditableColumn column) {
            // Turning off double-click editing is what makes these columns editable on a single
            // click.
            column.setEditableOnDoubleClick(false);
        }

        @Override
        public void acceptIconColumn(JMoTableIconColumn column) {

        }
    }

    /**
     * Copies a group's text, and for default columns the sub-group's text, onto a column after it
     * has been placed under a grouped header.
     */
    private static class GroupNameColumnVisitor implements Column.ColumnVisitor {

        private final ColumnGroup columnGroup;
        private final ColumnGroup columnSubGroup;

        private GroupNameColumnVisitor(ColumnGroup columnGroup) {
            this.columnGroup = columnGroup;
            this.columnSubGroup = null;
        }

        private GroupNameColumnVisitor(ColumnGroup columnGroup, ColumnGroup columnSubGroup) {
            this.columnGroup = columnGroup;
            this.columnSubGroup = columnSubGroup;
        }

        @Override
        public void acceptButtonColumn(JMoTableButtonColumn column) {
            column.setGroupName(columnGroup.getText());
        }

        @Override
        public void acceptContainmentColumn(JMoTableContainmentColumn column) {
            column.setGroupName(columnGroup.getText());
        }

        @Override
        public void acceptDefaultColumn(JMoTableDefaultColumn column) {
            column.setGroupName(columnGroup.getText());
            if (columnSubGroup != null) {
                column.setSubGroupName(columnSubGroup.getText());
            }
        }

        @Override
        public void acceptEditableColumn(JMoTableEditableColumn column) {
            column.setGroupName(columnGroup.getText());
        }

        @Override
        public void acceptIconColumn(JMoTableIconColumn column) {
            column.setGroupName(columnGroup.getText());
        }
    }

    /**
     * Combines per-column filters with AND: an object is accepted only if every stored filter
     * accepts it, and with no filter stored every object is accepted.
     */
    private static class ColumnsFilter implements MoFilter {

        /**
         * Keyed by the column object, so each column keeps at most one active filter and a new one
         * replaces the old.
         */
        private final Map<Column, MoFilter> filterByColumns = new HashMap<>();

        void addFilter(Column column, MoFilter filter) {
            filterByColumns.put(column, filter);
        }

        @Override
        public boolean accept(ManagedObject mo) {
            // Stops at the first filter that rejects the object; the order of the HashMap values
            // does not change the result.
            for (MoFilter columnFilter : filterByColumns.values()) {
                if (!columnFilter.accept(mo)) {
                    return false;
                }
            }
            return true;
        }
    }
}
