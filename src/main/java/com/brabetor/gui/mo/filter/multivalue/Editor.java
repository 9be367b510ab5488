package com.brabetor.gui.mo.filter.multivalue;

import javax.swing.JComponent;

/**
 * Represents an object responsible for some part of multi-value value selection.
 */
interface Editor {

	/**
	 * Returns the same component on every call; the dialog adds it to its layout and the container
	 * resizes it.
	 */
	JComponent getComponent();

	/**
	 * Returns the value chosen by the user.
	 */
	Object getValue();

	/**
	 * Returns string representation of the value chosen by the user.
	 */
	String getValueAsString();
}
