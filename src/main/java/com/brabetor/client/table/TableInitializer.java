/*
 * Declares table setup: initialization, filling a popup menu with model items and an Excel
 * adapter, registering a stringifier per class, and access to the current model.
 */
package com.brabetor.client.table;

import javax.swing.JPopupMenu;

public interface TableInitializer {

	void initialize();

	void addModelItemsInPopup(JPopupMenu popup);

	void useExcelAdapter(JPopupMenu popupMenu);

	void registerStringifier(Class type, ExcelSupport.Stringifier stringifier);

	TechTableModelInterface getCurrentModel();

}
