package com.brabetor.framework.baas.client;

import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.gui.table.TablePredicate;
import com.brabetor.model.tech.TechUser;

import javax.swing.table.TableModel;

/**
 * The predicate used to select entries in the UserTable depending on the technical type of the user to show :
 * application users or technical users
 */
public class UserPredicate extends TablePredicate {

    /**
     * Set whether to select application users or technical users
     */
    private boolean flag;

    public UserPredicate() {
	super();
    }

    /**
     * Specify whether to select application users (<code>b = true</code>) or technical users (<code>b = false</code>).
     */
    public void setLookForUsers(boolean b) {
	this.flag = b;
    }

    /**
     * Rows whose TechUser flag is null always pass, and so does any argument that is not a
     * TableModel. When the flag is set, 0 counts as an application user and 1 as a technical user.
     * Any other value is filtered out in both modes.
     */
    public boolean evaluate(Object anObject) {
	if (anObject instanceof TableModel) {
	    // This cast assumes every TableModel handed in is an ObjectTableModel whose rows are
	    // TechUser.
	    ObjectTableModel model = (ObjectTableModel) anObject;
	    TechUser user = (TechUser) model.getRowObject(getRowIndex());
	    Integer flagInt = user.getTechUserFlag();
	    if (flagInt != null) {
		if (flag) {
		    return flagInt == 0; // look for an application
		    // user
		} else {
		    return flagInt == 1; // look for a technical
		    // user
		}
	    } else {
		return true; // return all
	    }
	}
	return true;
    }

}
