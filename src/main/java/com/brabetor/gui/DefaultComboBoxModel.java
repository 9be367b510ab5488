/*
 * Combo box model over a fixed array of rows, each holding a key at index 0 and the shown element
 * at index 1. The list shows column 1, getKeyAt reads column 0, and the selection is one object
 * compared with equals. The mutation methods do nothing, so the contents change only through
 * setValues, which also clears the selection.
 */
package com.brabetor.gui;

import java.io.Serializable;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * Default model for combo box.
 */

@SuppressWarnings("serial")
public class DefaultComboBoxModel extends AbstractListModel implements MutableComboBoxModel, Serializable {

	/**
	 * Each row needs at least two entries, since getElementAt reads [1] and getKeyAt reads [0].
	 */
	Object[][] objects;

	Object selectedObject;

	/**
	 * Defaut Model
	 */
	public DefaultComboBoxModel(Object[][] objects) {
		setValues(objects);
	}

	// implements javax.swing.MutableComboBoxModel

	@Override
	public void setSelectedItem(Object anObject) {
		// Fires only on a real change: reselecting an equal object, or null over null, does
		// nothing.
		if (selectedObject != null && !selectedObject.equals(anObject) || selectedObject == null && anObject != null) {
			selectedObject = anObject;
			// The -1,-1 range marks a selection change, not a change to any listed row.
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public Object getSelectedItem() {
		return selectedObject;
	}

	// implements javax.swing.ListModel

	@Override
	public int getSize() {
		return objects.length;
	}

	@Override
	public Object getElementAt(int index) {
		// An out-of-range index such as -1 or getSize() yields null instead of throwing.
		if (index >= 0 && index < objects.length)
			return objects[index][1];
		else
			return null;
	}

	public Object getKeyAt(int index) {
		if (index >= 0 && index < objects.length)
			return objects[index][0];
		else
			return null;
	}

	public void addElement(Object anObject) {
		// not support
	}

	public void insertElementAt(Object anObject, int index) {
		// not support
	}

	public void removeElementAt(int index) {
		// not support
	}

	public void removeElement(Object anObject) {
		// not support
	}

	protected void setValues(Object[][] objects) {
		if (objects == null) {
			// Null input becomes an empty array, so getSize returns 0.
			this.objects = new Object[0][];
		} else
			this.objects = objects;
		selectedObject = null;
	}
}
