package com.brabetor.gui.mo.table;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.JTable;

/**
 * For each column that owns a {@link ColumnMouseListener ColumnMouseListener}, mouse click and
 * double click events are redirected to the listener with the last selected managed object.
 */
public class ColumnTableMouseListener implements MouseListener {
    /**
     * Used to map the selected view column back to a model index, so listeners stay bound after
     * columns are reordered.
     */
    private final JTable jMoTable;
    /**
     * Keyed by model column index, not view position.
     */
    private final Map<Integer, ColumnMouseListener> columnMouseListenerByColumnPosition;
    private final MoSelectionHandler selectionHandler;
    /**
     * Selection handler is queried for the last selected mo of this type, not the mo under the
     * pointer.
     */
    private final ObjectType objectType;

    private static final int DOUBLE_CLICK = 2;
    private static final int SINGLE_CLICK = 1;

    public ColumnTableMouseListener(JTable jMoTable,
                                    Map<Integer, ColumnMouseListener> columnMouseListenerByColumnPosition,
                                    MoSelectionHandler selectionHandler,
                                    ObjectType type) {

        super();
        this.jMoTable = jMoTable;
        this.columnMouseListenerByColumnPosition = columnMouseListenerByColumnPosition;
        this.selectionHandler = selectionHandler;
        this.objectType = type;
    }

    /**
     * Only click counts 1 and 2 are dispatched; a triple click reaches no listener.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // A double click first fires a single-click event, so a listener with both hooks sees
        // click then doubleClicked.
        if (e.getClickCount() == DOUBLE_CLICK) {
            // Uses the selected column rather than the clicked point; with no selected column
            // getSelectedColumn returns -1 and the lookup finds nothing.
            final Integer selectedColumn = jMoTable.convertColumnIndexToModel(jMoTable.getSelectedColumn());
            ColumnMouseListener columnMouseListener = this.columnMouseListenerByColumnPosition.get(selectedColumn);
            // Columns without a registered listener ignore the click.
            if (columnMouseListener != null) {
                columnMouseListener.doubleClicked(this.selectionHandler.getLastSelectedMo(objectType));
            }
        }
        if (e.getClickCount() == SINGLE_CLICK) {
            final Integer selectedColumn = jMoTable.convertColumnIndexToModel(jMoTable.getSelectedColumn());
            ColumnMouseListener columnMouseListener = this.columnMouseListenerByColumnPosition.get(selectedColumn);
            if (columnMouseListener != null) {
                columnMouseListener.click(this.selectionHandler.getLastSelectedMo(objectType), e);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // No need to implements this method.
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // No need to implements this method.
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // No need to implements this method.
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // No need to implements this method.
    }

}
