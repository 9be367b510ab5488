/*
 * Renders a user task's status as text. Each call runs TaskStatusAnalyzer with a fresh
 * StringifierTaskStatusVisitor and returns the message that visitor built.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class TaskStatusMoStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject userTaskMo, ReadOnlyMoSet moSet) {
		StringifierTaskStatusVisitor stringifierTaskStatus = new StringifierTaskStatusVisitor();
		TaskStatusAnalyzer.analyse(userTaskMo,stringifierTaskStatus);
		return stringifierTaskStatus.getStatusMessage();
	}

}
