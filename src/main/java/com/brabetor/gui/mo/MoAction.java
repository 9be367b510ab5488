/*
 * Base for actions on managed objects of one object type, holding a selection handler and an
 * Access that gates enabling. The action counts as enabled only when access.isAllowed() and the
 * subclass's specificallyEnabled() both hold; setEnabled can lower that result but never raise it
 * past either check.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public abstract class MoAction extends CustomAbstractAction {

    protected ObjectType objectType;
    protected MoSelectionHandler selectionHandler;

    private Access access;

    protected MoAction(ObjectType objectType, MoSelectionHandler selectionHandler, Access access) {
        this.access = access;
        this.objectType = objectType;
        this.selectionHandler = selectionHandler;
    }

    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    /**
     * isEnabled reads the new access on its next call, while the flag stored by the last
     * setEnabled is not recomputed here.
     */
    public void changeAccess(Access access) {
        this.access = access;
    }

    @Override
    public boolean isEnabled() {
        return access.isAllowed() && specificallyEnabled();
    }

    @Override
    public void setEnabled(boolean newValue) {
        // A request of true still stores false unless access allows and specificallyEnabled holds;
        // for example, setEnabled(true) under a denied access stores false.
        super.setEnabled(access.isAllowed() && specificallyEnabled() && newValue);
    }

    /**
     * @return true if this action should be enabled.
     */
    protected abstract boolean specificallyEnabled();

    @Override
    public Access getAccess() {
        return access;
    }
}
