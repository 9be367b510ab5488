/*
 * Filters entity table rows by type: setLookForAdminEntity(true) keeps admin rows (type 0), false
 * keeps the others (type 1); the flag starts as false.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.gui.table.TablePredicate;
import com.brabetor.model.tech.TechEntity;

import javax.swing.table.TableModel;

public class EntityPredicate extends TablePredicate {

    private boolean flag;

    public void setLookForAdminEntity(final boolean flag) {
        this.flag = flag;
    }

    public boolean evaluate(final Object anObject) {
        if (anObject instanceof TableModel) {
            ObjectTableModel model = (ObjectTableModel) anObject;
            TechEntity entity = (TechEntity) model.getRowObject(this.getRowIndex());
            Integer flagInt = entity.getType();
            // A null type lets the row pass in either mode, while a type other than 0 or 1, say 2,
            // is rejected in both.
            if (flagInt != null) {
                // 0 = admin entity, 1 = otherwise
                if (flag) {
                    return flagInt.intValue() == 0;
                } else {
                    return flagInt.intValue() == 1;
                }
            } else {
                return true;
            }
        }
        
        return true;
    }

}
