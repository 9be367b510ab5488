/*
 * Holds one column mouse listener per column position; putting a position again replaces its
 * listener, and getMap hands out the live map itself.
 */
package com.brabetor.gui.mo.table.treetable;

import com.brabetor.gui.mo.table.ColumnMouseListener;

import java.util.HashMap;
import java.util.Map;

class ColumnMouseListenerByColumnPosition
{
	private final Map<Integer,ColumnMouseListener> columnMouseListenerByColumnPosition = new HashMap<Integer, ColumnMouseListener>();

	public void put(int columnPosition, ColumnMouseListener columnMouseListener)
	{
		columnMouseListenerByColumnPosition.put(columnPosition, columnMouseListener);
	}

	Map<Integer, ColumnMouseListener> getMap()
	{
		return columnMouseListenerByColumnPosition;
	}
}
