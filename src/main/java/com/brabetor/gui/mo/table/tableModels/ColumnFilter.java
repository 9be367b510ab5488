/*
 * Decides per column field whether a table column is kept; ALL accepts every field.
 */
package com.brabetor.gui.mo.table.tableModels;

import com.brabetor.core.metamodel.Field;

public interface ColumnFilter
{
	public final ColumnFilter ALL = new ColumnFilter()
	{
		@Override
		public boolean accept(Field tableColumnField)
		{
			return true;
		}
	};

	boolean accept(Field tableColumnField);
}
