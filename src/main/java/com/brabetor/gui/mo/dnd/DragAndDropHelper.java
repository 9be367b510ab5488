/*
 * Starts a drag after asking the action whether to reject it. A rejected drag shows the no-drop
 * copy cursor and carries an empty list. Otherwise the move cursor carries the objects, tagged
 * with the source component name.
 */
package com.brabetor.gui.mo.dnd;

import com.brabetor.core.mo.ManagedObject;

import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.util.Collections;
import java.util.List;

public class DragAndDropHelper {

    public static void startDrag(DragAction dragAction, List<ManagedObject> mos, DragGestureEvent dragGestureEvent, String componentName) {
        if (dragAction.rejectDrag(mos)) {
            dragGestureEvent.startDrag(DragSource.DefaultCopyNoDrop, new TransferableManagedObject(Collections.emptyList(), componentName));
        } else {
            dragGestureEvent.startDrag(DragSource.DefaultMoveDrop, new TransferableManagedObject(mos, componentName));
        }
    }

}
