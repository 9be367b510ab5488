/*
 * Turns a managed object into an icon and exposes the stringifier for its text form.
 */
package com.brabetor.gui.mo.table.renderers;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;

import javax.swing.ImageIcon;

public interface IconConverter {

	ImageIcon toIcon(ManagedObject value);

	MoStringifier getStringifier();

}
