/*
 * Combines per-column filters with AND: an object passes only if every registered filter accepts
 * it, so with no filters everything passes; a filter added under an equal column replaces the
 * earlier one.
 */
package com.brabetor.gui.mo.table.treetable;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.table.Column;

import java.util.HashMap;
import java.util.Map;

class ColumnsFilter implements MoFilter
{
	private final Map<Column,MoFilter> filterByColumns = new HashMap<Column,MoFilter>();

	void addFilter(Column column, MoFilter moValueFilter)
	{
		filterByColumns.put(column, moValueFilter);
	}

	@Override
	public boolean accept(ManagedObject mo)
	{
		for(MoFilter moFilter : filterByColumns.values())
		{
			if(!moFilter.accept(mo))
			{
				return false;
			}
		}
		return true;
	}
}
