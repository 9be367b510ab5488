/*
 * Tree-table model over UserGroupNode objects. Child lookups go to UserGroupNode.getChildren,
 * which loads a node's children on first request and caches them. Each row's cells are read from
 * the node's user. Column names and types come from two parallel arrays, so both must keep the
 * same length and order.
 */
package com.brabetor.framework.baas.client;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.gui.treetable.AbstractTreeTableModel;
import com.brabetor.gui.treetable.TreeTableModel;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.model.drim.typology.TLanguage;
import com.brabetor.model.tech.TechEntity;
import com.brabetor.model.tech.TechUserModule;

class UserGroupModel extends AbstractTreeTableModel {

    /**
     * Index i in cNames pairs with index i in cTypes. Column 0 is typed TreeTableModel to mark it
     * as the tree column.
     */
    static private final String[] cNames = { "Name", "code", "username",
            "lang", "Active" };

    static private final Class[] cTypes = { TreeTableModel.class,
            String.class, String.class, TLanguage.class, Boolean.class };

    // Instanciate the root node
    UserGroupModel(final UserManagementDataAccess userManagementDataAccess, MoAccess moAccess) {
        // Root with no user module and no entity, so every top-level user module is listed.
        super(new UserGroupNode(userManagementDataAccess, null, moAccess));
    }

    UserGroupModel(final UserManagementDataAccess userManagementDataAccess,
            final TechEntity entity, MoAccess moAccess) {
        // Root that keeps only top-level modules whose user belongs to the given entity.
        super(new UserGroupNode(userManagementDataAccess, null, entity, moAccess));
    }

    public int getChildCount(Object node) {
        Object[] children = this.getChildren(node);
        // A node whose children failed to load or matched nothing reports 0 children.
        return (children == null) ? 0 : children.length;
    }

    public Object getChild(Object node, int i) {
        // Callers must keep i below getChildCount, because a node with null children cannot be
        // indexed.
        return this.getChildren(node)[i];
    }

    public boolean isLeaf(Object node) {

        // Only a user whose flag is 0 is a leaf. The root and users with a null flag are not, so
        // the tree offers to expand them and loads their children on demand.
        if ((this.getUserModule(node) != null)
                && (this.getUserModule(node).getId().getTechUser()
                        .getTechUserFlag() != null)) {
            return this.getUserModule(node).getId().getTechUser()
                    .getTechUserFlag().intValue() == 0;
        } else {
            return false;
        }
    }

    // -- Methods returning view informations

    public int getColumnCount() {
        return cNames.length;
    }

    public String getColumnName(final int column) {
        return cNames[column];
    }

    public Class getColumnClass(final int column) {
        return cTypes[column];
    }

    public Object getValueAt(Object node, int column) {
        // The root has no user module, so every one of its cells is null. Any exception while
        // reading the user also gives a null cell instead of breaking the render.
        TechUserModule userModule = this.getUserModule(node);
        if (userModule == null) {
            return null;
        }
        try {
            switch (column) {
            case 0:
                return userModule.getId().getTechUser().toString();
            case 1:
                return userModule.getId().getTechUser().getTechUserCode();
            case 2:
                return userModule.getId().getTechUser().getTechUserLongName();
            case 3:
                return userModule.getId().getTechUser().getLanguage();
            case 4:
                Integer statusInt = userModule.getId().getTechUser().getTechUserStatus();
                // A null or any other status shows false; only ACTIVATED_STATUS shows true.
                Boolean b =  (TechUserType.ACTIVATED_STATUS.equals(statusInt) ? Boolean.TRUE : Boolean.FALSE);
                return b;
            default:
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    // -- Helper methods

    TechUserModule getUserModule(Object node) {
        // Every node passed to this model must be a UserGroupNode, or the cast throws.
        UserGroupNode userGroupNode = (UserGroupNode) node;
        return userGroupNode.getUserModule();
    }

    Object[] getChildren(Object node) {
        UserGroupNode userGroupNode = (UserGroupNode) node;
        return userGroupNode.getChildren();
    }
}
