package com.brabetor.client.components;

import com.brabetor.core.mo.ManagedObject;

import java.awt.Frame;

/**
 * Abstract dialog class supplying a managed object
 *
 */
public abstract class ATRDialogMO extends ATRDialog {

	/**
	 * Only the Ok-Cancel style is offered, because this constructor fixes the style through the
	 * three-argument parent constructor.
	 */
	protected ATRDialogMO(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	public abstract ManagedObject getMo();

}
