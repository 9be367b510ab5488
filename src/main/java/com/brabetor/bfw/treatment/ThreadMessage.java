package com.brabetor.bfw.treatment;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;

import java.io.Serializable;

public class ThreadMessage extends TreatmentMessage {
	@Override
	public MessageType getMessageType() {
		if (MessageType.THREAD_MESSAGE_EXPRESS.getQueueName().equals(getFilter())) {
			return MessageType.THREAD_MESSAGE_EXPRESS;
		}
		return MessageType.THREAD_MESSAGE;
	}

	/** A Thread Operation is runnable and has a method to get a user readable name in order to provide meaningful logging. */
	public interface Operation extends Serializable {
		boolean run(Db db, ServicesRepository services);

		String getName();
	}

	private final Operation operation;

	public ThreadMessage(Operation operation, boolean isExpress, Long execId) {
		super(TreatmentMessage.Info.init()
				.execId(execId == null ? -1L : execId)
				.filter(isExpress ? MessageType.THREAD_MESSAGE_EXPRESS.getQueueName() : MessageType.THREAD_MESSAGE.getQueueName()));
		this.operation = operation;
	}

	/**
	 * @return the operation
	 */
	public Operation getOperation() {
		return operation;
	}

	@Override
	protected void fillJson(PseudoJsonBuilder json) {
		json.property("type", "ThreadMessage")
				.property("operation", operation.getName());
		super.fillJson(json);
	}
}
