/*
 * Builds a table column whose cells are edited through a CellEditorProvider, and displays and
 * exports values the same way the default column does. When editing starts, the inner editor
 * selects the row's object and strips the keyboard navigation actions from the table. It also
 * wraps the column's set in an InterceptorMoSet so that listeners the editor adds can be removed
 * later. When editing stops or is cancelled, it notifies the provider, drops those listeners and
 * restores the original action map; a cancel also triggers a resort. Committed values go back
 * through the provider's updateValue.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.InterceptorMoSet;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.editor.CellEditorProvider;
import com.brabetor.gui.mo.table.utils.Resorter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JMoTableEditableColumn extends AbstractColumn {

    // Table navigation actions disabled while a cell is being edited
    private static final Set<Object> actionNames;
    static {
        actionNames = new HashSet<Object>();
        actionNames.add("selectNextColumn");
        actionNames.add("selectPreviousColumn");
        actionNames.add("selectNextRow");
        actionNames.add("selectPreviousRow");
        actionNames.add("selectNextColumnExtendSelection");
        actionNames.add("selectPreviousColumnExtendSelection");
        actionNames.add("selectNextRowExtendSelection");
        actionNames.add("selectPreviousRowExtendSelection");
        actionNames.add("selectNextColumnCell");
        actionNames.add("selectPreviousColumnCell");
        actionNames.add("selectNextRowCell");
        actionNames.add("selectPreviousRowCell");
    }

    /**
     * The one editor instance is shared by every cell of the column, so its fields describe only
     * the edit in progress.
     */
    private class EditableCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener {

        private Component editor;
        private InterceptorMoSet interceptorMoSet;
        private boolean editableOnDoubleClick = false;
        private ActionMap actionMapBeforeEdition;
        private JTable table;


        /**
         * The editor registers with the provider so the provider can stop or cancel it. It also
         * listens to itself, so its own stop and cancel events run the cleanup below.
         */
        private EditableCellEditor() {
            cellEditorProvider.setCellEditor(this);
            addCellEditorListener(this);
        }

        public void setEditableOnDoubleClick(boolean editableOnDoubleClick) {
            this.editableOnDoubleClick = editableOnDoubleClick;

        }

        /**
         * The cell value is expected to be the row's ManagedObject. Listeners left over from an
         * earlier edit are removed before anything else, and a null object opens no editor.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            this.table = table;
            final ManagedObject selectedMo = (ManagedObject) value;
            removeAllListeners();
            if (selectedMo == null) {
                return null;
            }
            // The shared selection handler is updated so the rest of the screen follows the edited
            // row. The editor itself gets a fresh handler that holds only this object.
            selectionHandler.select(selectedMo);
            MoSelectionHandler isolatedSelectionHandler = new MoSelectionHandler();
            isolatedSelectionHandler.select(selectedMo);
            removeNavigationActionsBeforeEdition(table);
            interceptorMoSet = new InterceptorMoSet(moSet);
            try {
                // Cleared before the call so that if getEditor throws, editor stays null and a
                // later stop or cancel does not call editionStopped on a stale component.
                editor = null;
                editor = cellEditorProvider.getEditor(interceptorMoSet, isolatedSelectionHandler, handler);
                return editor;
            } catch (Exception e) {
                removeAllListeners();
                table.setActionMap(actionMapBeforeEdition);
                return null;
            }
        }

        /**
         * Keeps the table's current map for restoration and installs a new map. The new map copies
         * every locally defined action except those named in actionNames.
         */
        private void removeNavigationActionsBeforeEdition(JTable table) {
            actionMapBeforeEdition = table.getActionMap();
            ActionMap actionMap = new ActionMap();
            Object[] objects = actionMapBeforeEdition.keys();
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    Object actionName = actionMapBeforeEdition.keys()[i];
                    if (!actionNames.contains(actionName)) {
                        actionMap.put(actionName, actionMapBeforeEdition.get(actionName));
                    }
                }
            }
            table.setActionMap(actionMap);
        }

        @Override
        public Object getCellEditorValue() {
            // Any exception from the provider is reported to the table as a null value.
            try {
                return cellEditorProvider.getEditorValue();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Cancel and stop clean up the same way. Only cancel asks the resorter, when one is set,
         * to resort the rows.
         */
        @Override
        public void editingCanceled(ChangeEvent e) {
            if (editor != null) {
                cellEditorProvider.editionStopped(editor);
                removeAllListeners();
                table.setActionMap(actionMapBeforeEdition);
            }
            if (resorter != null) {
                resorter.resort();
            }
            editor = null;
        }

        @Override
        public void editingStopped(ChangeEvent e) {
            if (editor != null) {
                cellEditorProvider.editionStopped(editor);
                removeAllListeners();
                table.setActionMap(actionMapBeforeEdition);
            }
            editor = null;
        }

        /**
         * In double-click mode a mouse event starts editing only from a click count of 2 or more,
         * so a single click returns false. Key and other events follow the default rule.
         */
        @Override
        public boolean isCellEditable(EventObject e) {
            if (!editableOnDoubleClick) {
                return super.isCellEditable(e);
            }
            if (e instanceof MouseEvent) {
                return ((MouseEvent) e).getClickCount() >= 2 && super.isCellEditable(e);
            } else {
                return super.isCellEditable(e);
            }

        }

        /**
         * Clearing the reference makes repeated calls harmless, as happens when
         * getTableCellEditorComponent and editingStopped both call this.
         */
        private void removeAllListeners() {
            if (interceptorMoSet != null) {
                interceptorMoSet.removeAllAddedListeners();
                interceptorMoSet = null;
            }
        }

    }

    /**
     * isEditable returns the opposite of this flag.
     */
    private final boolean isRightReadOnly;
    private final ExportStringifier exportStringifier;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler handler;
    private final Field field;
    private final CellEditorProvider cellEditorProvider;
    private final EditableCellEditor editableCellEditor;
    private Resorter resorter;
    private MoStringifier displayStringifier;
    /**
     * This default is replaced in the constructor by the alignment derived from the field.
     */
    private int alignment = SwingConstants.RIGHT;
    private final TableCellRenderer specificCellRenderer;

    /**
     * Package-private: columns are created through JMoTableEditableColumnBuilder.
     */
    JMoTableEditableColumn(String name, Field field, MoSet moSet, CellEditorProvider cellEditorProvider, MoSelectionHandler selectionHandler, MoDescriptionHandler handler,
            boolean isRightReadOnly, OpStringifierProperties.ExternalPrecision externalPrecision, boolean usePrecisionManager, TableCellRenderer cellRenderer) {
        super(name, moSet);
        this.field = field;
        this.cellEditorProvider = cellEditorProvider;
        this.selectionHandler = selectionHandler;
        this.handler = handler;
        this.isRightReadOnly = isRightReadOnly;
        this.specificCellRenderer = cellRenderer;
        // The editor provider supplies the display stringifier; float and double values get
        // constant precision.
        this.displayStringifier = JMoTableDefaultColumn.processStringifier(cellEditorProvider.getValueStringifier(handler));
        // Must follow the display stringifier assignment, because the export stringifier wraps it.
        this.exportStringifier = getExportStringifier(field, externalPrecision, usePrecisionManager);
        setTooltipStringifer(cellEditorProvider.getSpecificToolTipStringifier(handler));
        setProvider(handler.getComparableProvider(field));
        this.alignment = NumericDataTypeVisitor.searchAlignment(field);

        // Built after cellEditorProvider is assigned, because the editor's constructor registers
        // itself with the provider.
        editableCellEditor = new EditableCellEditor();
        // Boolean cells start editing on a single click; every other field type needs a double
        // click.
        setEditableOnDoubleClick(!(field instanceof BooleanField));
    }

    private ExportStringifier getExportStringifier(Field field, OpStringifierProperties.ExternalPrecision externalPrecision, boolean usePrecisionManager) {
        return usePrecisionManager ? new ExportStringifier(displayStringifier, null, null) : new ExportStringifier(displayStringifier, field, externalPrecision);
    }

    @Override
    public Field getField() {
        return field;
    }

    /**
     * An editable column exposes neither a sorting field nor an accessor.
     */
    @Override
    public Field getSortingField() {
        return null;
    }

    @Override
    public TableModels.Accessor getAccessor() {
        return null;
    }

    @Override
    public Object getDisplayedValue(ManagedObject mo) {
        return displayStringifier.toString(mo, moSet);
    }

    @Override
    public String getExportedValue(ManagedObject mo) {
        return exportStringifier.toString(mo, moSet);
    }

    @Override
    public TableCellRenderer getSpecificRenderer(JTable table) {
        return specificCellRenderer;
    }

    @Override
    public boolean isEditable() {
        return !isRightReadOnly;
    }

    @Override
    public void updateValue(Object value, ManagedObject mo) {
        // The value is written back by the provider, using the column's set and the row's object.
        cellEditorProvider.updateValue(moSet, mo, value);
    }

    @Override
    public TableCellEditor getSpecificEditor() {
        return editableCellEditor;
    }

    @Override
    public void visit(Column.ColumnVisitor visitor) {
        visitor.acceptEditableColumn(this);
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setEditableOnDoubleClick(boolean editableOnDoubleClick) {
        editableCellEditor.setEditableOnDoubleClick(editableOnDoubleClick);
    }

    public void setResorter(Resorter resorter) {
        this.resorter = resorter;
    }

    /**
     * Replaces only what is displayed: the export stringifier keeps the one captured in the
     * constructor, and this one is not passed through processStringifier.
     */
    public void setDisplayStringifier(MoStringifier displayStringifier) {
        this.displayStringifier = displayStringifier;
    }

}
