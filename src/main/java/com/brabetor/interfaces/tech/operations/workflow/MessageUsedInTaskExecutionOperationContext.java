/*
 * Builds the request for the load-message-used-in-task operation and turns its binary reply into
 * model objects. The constructor fixes the task id, getArgumentsImpl encodes it through Arguments,
 * and processOperationResult decodes the reply into the list that
 * getWfTaskMessageLevelAssociationXmlMos returns. Arguments writes a presence flag followed by the
 * int only when present, and its byte[] constructor reads back that same layout.
 */
package com.brabetor.interfaces.tech.operations.workflow;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.workflow.WFTaskMessageLevelAssociationXmlType;

public class MessageUsedInTaskExecutionOperationContext extends AbstractMoOperationContext{

	Integer taskId;
	private MoList wfTaskMessageLevelAssociationXmlMos = new MoList();

	public MessageUsedInTaskExecutionOperationContext(Integer taskId, 
			MoOperationErrorCallback errorCallback) {
		super(OperationConstants.LOAD_MESSAGE_USED_IN_TASK, errorCallback);
		this.taskId = taskId;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return new Arguments(taskId).serialize();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Emptied first so that a second result replaces the earlier entries instead of being
		// appended after them.
		wfTaskMessageLevelAssociationXmlMos.clear();
		// The repository registers only the task-message association type, so deserialization can
		// only resolve objects of that type.
		ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
				.add(WFTaskMessageLevelAssociationXmlType.INSTANCE)
				.getRepository();
		// The field itself is passed as the target, so the list a caller already got from the
		// getter is the one being refilled.
		SerializationUtils.deserializeFromByteArray(result, inputStream -> MoSerializer.deserialize(inputStream, repository, wfTaskMessageLevelAssociationXmlMos));
	}
	
	public MoList getWfTaskMessageLevelAssociationXmlMos() {
		return wfTaskMessageLevelAssociationXmlMos;
	}

	public static class Arguments {

		Integer taskId;

		public Arguments(Integer taskId) {
			this.taskId = taskId;
		}

		public Arguments(byte[] data) throws InvalidDataException {
			// Reads the flag, then an int only if it is true; for taskId 7 the bytes are true then
			// 7, and a lone false gives null.
			SerializationUtils.deserializeFromByteArray(data, inputStream -> taskId = inputStream.readBoolean() ? Integer.valueOf(inputStream.readInt()) : null);
		}

		public Integer getTaskId() {
			return taskId;
		}

		byte[] serialize() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				// A null id writes just the false flag, so the decoder must skip the int in that
				// case.
				outputStream.writeBoolean(taskId != null);
				if (taskId != null) {
					outputStream.writeInt(taskId.intValue());
				}
			});
		}
	}
}
