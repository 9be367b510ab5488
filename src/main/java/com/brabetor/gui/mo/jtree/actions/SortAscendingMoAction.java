/*
 * Sorts the table in ascending order by the currently selected column. The view column index is
 * converted to the model index before it is passed to the sorter, and the table header's UI is
 * then updated.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.resources.IconsResource;

@SuppressWarnings("serial")
public class SortAscendingMoAction extends CustomAbstractAction {
	private final JMoTable moTable;

	public SortAscendingMoAction(JMoTable moTable, String label) {
		super();
		this.moTable = moTable;
		putValue(NAME, label);
		putValue(SMALL_ICON, IconsResource.getImageIcon("sort.down"));
		putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.sort.ascending.longDescription"));
	}

	public void actionPerformed() {
		MoTable.Sorter sorter = moTable.getSorter();
		int col = moTable.getSelectedColumn();
		// A value of -1 means no column is selected, and the action then does nothing.
		if (col != -1) {
			// View columns can be reordered, so view column 0 may be model column 2; the sorter
			// needs the model index.
			int sortingIndex = moTable.convertColumnIndexToModel(col);
			sorter.moSetSort(sortingIndex, true);
			moTable.getTableHeader().updateUI();
		}
	}
}
