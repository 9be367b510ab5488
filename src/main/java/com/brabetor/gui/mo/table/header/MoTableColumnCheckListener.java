/*
 * Callback behind a header check box: it handles clicks, reports the checked state and supplies
 * the icon.
 */
package com.brabetor.gui.mo.table.header;

import javax.swing.ImageIcon;

public interface MoTableColumnCheckListener {

	void checkBoxClicked();

	boolean isChecked();

	ImageIcon getCheckBoxIcon(boolean isSelected);
}
