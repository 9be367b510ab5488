/*
 * Remembers which matrix column the user right-clicked in the table header, so the dispatch action
 * can ask for that column's field afterwards. addListenersToMatrixTableHeader must be called for
 * the field ever to be set; until a right-click lands on a column, getTargetField returns null.
 */
package com.brabetor.client.fia.effectoverride.utils.provider;

import com.brabetor.client.fia.effectoverride.utils.actions.DispatchAllEffectsInOneAction;
import com.brabetor.core.metamodel.Field;
import com.brabetor.gui.mo.table.JMoTable;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class AllEffectsInForHeaderTargetFieldProvider implements DispatchAllEffectsInOneAction.TargetFieldProvider
{
    private Field targetField;

    public void addListenersToMatrixTableHeader(JMoTable matrixTable)
    {
        matrixTable.getTableHeader().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                boolean popup = e.isPopupTrigger();
                // The modifier test catches right-button presses that isPopupTrigger does not
                // flag, since some platforms signal the popup trigger on release rather than on
                // press.
                boolean rightButton = ((e.getModifiers() & 4) != 0);
                if (popup || rightButton)
                {
                    Point mouseLocation = MouseInfo.getPointerInfo().getLocation();
                    // The pointer's screen position is converted into table coordinates instead of
                    // using the event point, which is relative to the header; columnAtPoint reads
                    // only x, so the click maps to the column underneath.
                    SwingUtilities.convertPointFromScreen(mouseLocation, matrixTable);
                    int columnIndex = matrixTable.columnAtPoint(mouseLocation);
                    // columnAtPoint gives -1 outside every column, in which case the previously
                    // stored field is kept.
                    if (columnIndex >= 0 && columnIndex < matrixTable.getColumnCount())
                    {
                        targetField = matrixTable.getColumn(columnIndex).getField();
                    }
                }
            }
        });
    }

    @Override
    public Field getTargetField()
    {
        return targetField;
    }
}
