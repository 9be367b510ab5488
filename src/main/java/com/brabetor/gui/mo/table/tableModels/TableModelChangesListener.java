/*
 * Callback for a table switching to another model type and id; NULL ignores the notification and
 * reports no current model id by returning null.
 */
package com.brabetor.gui.mo.table.tableModels;

import com.brabetor.core.metamodel.ObjectType;

public interface TableModelChangesListener
{
	public TableModelChangesListener NULL = new TableModelChangesListener()
	{
		@Override
		public void newModelSelected(ObjectType modelType, Integer modelId)
		{
		}

		@Override
		public Integer getCurrentModelId()
		{
			return null;
		}
	};
	
	void newModelSelected(ObjectType newModelType, Integer modelId);

	Integer getCurrentModelId();
}
