/*
 * Filters entity table rows by their alive flag, with setEnabled choosing whether alive rows (flag
 * 1) or other rows (flag 2) pass.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.gui.table.TablePredicate;
import com.brabetor.model.tech.TechEntity;

import javax.swing.table.TableModel;

public class EntityActivePredicate extends TablePredicate {

    private boolean flag;

    public void setEnabled(final boolean flag) {
        this.flag = flag;
    }

    public boolean evaluate(final Object anObject) {
        if (anObject instanceof TableModel) {
            ObjectTableModel model = (ObjectTableModel) anObject;
            TechEntity entity = (TechEntity) model.getRowObject(this.getRowIndex());
            Integer flagInt = entity.getAliveFlag();
            // Rows with no alive flag always pass, while a flag other than 1 or 2, say 3, fails in
            // both modes.
            if (flagInt != null) {
                // 1 = alive entity, 2 = otherwise
                if (flag) {
                    return flagInt.intValue() == 1;
                } else {
                    return flagInt.intValue() == 2;
                }
            } else {
                return true;
            }
        }
        // Input that is not a table model is never filtered out.
        return true;
    }
}
