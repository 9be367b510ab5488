/*
 * Sorts the table in descending order by the currently selected column. The view column index is
 * converted to the model index for the sorter, and the table header's UI is then updated.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.resources.IconsResource;

public class SortDescendingMoAction extends CustomAbstractAction {
	private final JMoTable moTable;

	public SortDescendingMoAction(JMoTable moTable, String label) {
		super();
		this.moTable = moTable;
		putValue(NAME, label);
		putValue(SMALL_ICON, IconsResource.getImageIcon("sort.up"));
		putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("action.sort.descending.longDescription"));
	}

	public void actionPerformed() {
		MoTable.Sorter sorter = moTable.getSorter();
		int col = moTable.getSelectedColumn();
		if (col != -1) {
			int sortingIndex = moTable.convertColumnIndexToModel(col);
			// Passing false selects descending order; otherwise this matches the ascending action
			// step for step.
			sorter.moSetSort(sortingIndex, false);
			moTable.getTableHeader().updateUI();
		}
	}
}
