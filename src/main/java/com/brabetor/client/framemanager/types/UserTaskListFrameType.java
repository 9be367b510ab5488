/*
 * Describes the screen object type for a user task list frame, which holds one long task-execution
 * id, and wraps that id into a ManagedObject.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

@Screen
public class UserTaskListFrameType {
	/**
	 * Declared before INSTANCE and TASK_EXEC_ID, which read it as the class initializes in textual
	 * order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("UserTaskListFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	/**
	 * Unlike the fields of several sibling frame types, this one is not marked as allowing null.
	 */
	public static final LongField TASK_EXEC_ID = FieldFactory.init(builder, "taskExecId", "TASK_EXEC_ID").asLong();
	
	public static ManagedObject frameMo(Long taskExecId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(TASK_EXEC_ID, taskExecId)
				.getMo();
	}
}
