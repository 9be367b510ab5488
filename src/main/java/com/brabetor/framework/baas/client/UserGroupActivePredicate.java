package com.brabetor.framework.baas.client;

import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.gui.table.TablePredicate;
import com.brabetor.model.tech.TechUser;

import javax.swing.table.TableModel;

/**
 * Table filter on TechUser status: when enabled it keeps status 1 rows, otherwise status 2 rows;
 * rows with no status and non table input are always kept.
 */
public class UserGroupActivePredicate extends TablePredicate {

    private boolean flag;

    public void setEnabled(final boolean flag) {
        this.flag = flag;
    }

    /**
     * Used to remove or keep only active or non active user groups from
     * a user group table
     */
    public boolean evaluate(final Object anObject) {
        if (anObject instanceof TableModel) {
            // Assumes any TableModel given here is an ObjectTableModel whose row objects are
            // TechUser; any other model throws ClassCastException.
            final ObjectTableModel model = (ObjectTableModel) anObject;
            final TechUser userGroup = (TechUser) model.getRowObject(this
                    .getRowIndex());
            final Integer flagInt = userGroup.getTechUserStatus();
            if (flagInt != null) {
                if (this.flag) {
                    // remove user groups that are not active
                    return flagInt.intValue() == 1;
                } else {
                    // remove user groups that are already active
                    return flagInt.intValue() == 2;
                }
            }
            // keep user groups that do not have an activation status
            return true;
        } else {
            return true;
        }
    }
}
