/*
 * Callback that receives a task object; NULL is a shared implementation that ignores every task.
 */
package com.brabetor.attrib.client.panels.workflow.process.graph;

import com.brabetor.core.mo.ManagedObject;

public interface WorkflowGraphHandler {
	void handleTask(ManagedObject taskMo);

	public static final WorkflowGraphHandler NULL = new WorkflowGraphHandler() {
		@Override
		public void handleTask(ManagedObject taskMo) {
			// nothing to do
		}
	};
}
