/*
 * Base action whose enabled state is gated by an Access value that starts as NONE. The selection
 * and rights methods are empty hooks for subclasses.
 */
package com.brabetor.gui.mo.framebuttons;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.action.ActionInfo;
import com.brabetor.gui.action.CustomAbstractAction;

public abstract class MoOpenFrameAction extends CustomAbstractAction {

	private Access access = Access.NONE;

	protected MoOpenFrameAction() {
		super();
	}

	protected MoOpenFrameAction(ActionInfo actionInfo) {
		super(actionInfo);
	}

	public boolean isAccessible() {
		return access.isAllowed();
	}

	public void changeAccess(Access access) {
		this.access = access;
		boolean accessible = isAccessible();
		setEnabled(accessible);
	}

	@Override
	public boolean isEnabled() {
		// Even when the superclass flag is true, the action reports disabled while access is not
		// allowed.
		return isAccessible() && super.isEnabled();
	}

	public void moSelected(ManagedObject mo) {
	}

	public void mosSelected(ManagedObject[] mos) {
	}

	public void updateRights() {
	}

	@Override
	public Access getAccess() {
		return access;
	}
}
