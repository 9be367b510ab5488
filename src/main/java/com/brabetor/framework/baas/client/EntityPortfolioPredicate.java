/*
 * Filters entity table rows by security flag: a row passes when its flag equals the value given to
 * setValue, which is 0 until set.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.gui.table.TablePredicate;
import com.brabetor.model.tech.TechEntity;

import javax.swing.table.TableModel;

public class EntityPortfolioPredicate extends TablePredicate {
    
    private int value;
        

    public void setValue(final int value) {
        this.value = value;
    }

    public boolean evaluate(final Object anObject) {
        if (anObject instanceof TableModel) {
            ObjectTableModel model = (ObjectTableModel) anObject;
            TechEntity entity = (TechEntity) model.getRowObject(this.getRowIndex());
            Integer flagInt = entity.getSecurityFlag();
            // Rows with a null security flag always pass, as does any input that is not a table
            // model.
            if (flagInt != null) {
                return flagInt.intValue() == this.value;
            } else {
                return true;
            }
        }
        
        return true;
    }

}
