/*
 * Base for messages that ask a node to run work for an execution, with identifying data fixed at
 * construction and two values changed later. A subclass passes a filled Info builder to the
 * constructor, which copies every field. firstAttemptDate and wait stay mutable, and the
 * rejected-message strategy sets wait before resending. fillJson adds all of these after the
 * client id.
 */
package com.brabetor.bfw.treatment;

import com.brabetor.core.multitenant.UserId;

public abstract class TreatmentMessage extends AbstractNodeMessage {

	private final long execId;
	private final UserId userId;
	private final Integer entityId;
	private final int entityTypeId;
	private final String filter;
	private final Long taskExecId;
	private final boolean isSequence;

	/**
	 * Null until setFirstAttemptDate is called, and the JSON shows null until then.
	 */
	private Long firstAttemptDate;
	/** Milliseconds. If not null the message will be temporized, that is it will take some time before it is available for processing */
	private Integer wait;

	protected TreatmentMessage(TreatmentMessage.Info info) {
		this.execId = info.execId;
		this.userId = info.userId;
		this.entityId = info.entityId;
		this.entityTypeId = info.entityTypeId;
		this.filter = info.filter;
		this.taskExecId = info.taskExecId;
		this.isSequence = info.isSequence;
	}

	public long getExecId() {
		return execId;
	}

	public Long getTaskExecId() {
		return taskExecId;
	}

	public UserId getUserId() {
		return userId;
	}


	public Integer getEntityId() {
		return entityId;
	}

	public int getEntityTypeId() {
		return entityTypeId;
	}

	public String getFilter() {
		return filter;
	}

	public boolean isSequence() {
		return isSequence;
	}

	public void setFirstAttemptDate(long time) {
		this.firstAttemptDate = time;
	}

	public Long getFirstAttemptDate() {
		return firstAttemptDate;
	}

	/**
	 * Used to temporized the message
	 *
	 * @param time : the time (in ms) to wait before processing the message
	 */
	public void setWait(int time) {
		// RejectedMessageStrategyImpl sets 2000 here when delayed messages are enabled, instead of
		// sleeping before it resends.
		this.wait = time;
	}

	public Integer getWait() {
		return wait;
	}

	@Override
	protected void fillJson(PseudoJsonBuilder json) {
		json.property("execId", execId);
		// userId is not set for every message (e.g. ThreadMessage)
		if (userId != null) {
			json.property("userId", userId.getId());
		} else {
			// The cast picks the Integer overload, so the null is written unquoted; an uncast null
			// would be ambiguous among the object overloads.
			json.property("userId", (Integer) null);
		}
		json.property("entityId", entityId)
				.property("entityTypeId", entityTypeId)
				.property("filter", filter)
				.property("taskExecId", taskExecId)
				.property("isSequence", isSequence)
				.property("firstAttemptDate", firstAttemptDate)
				.property("wait", wait);
		super.fillJson(json);
	}

	/**
	 * Fluent builder with Java defaults for anything not set: execId and entityTypeId are 0,
	 * sequence is false and the rest are null. ThreadMessage, for example, sets only the filter
	 * and execId, using -1 when no id is given.
	 */
	public static class Info {

		private long execId;
		private Long taskExecId;
		private int entityTypeId;
		private Integer entityId;
		private UserId userId;
		private String filter;
		private boolean isSequence;

		public static Info init() {
			return new Info();
		}

		public Info execId(long execId) {
			this.execId = execId;
			return this;
		}

		public Info taskExecId(Long taskExecId) {
			this.taskExecId = taskExecId;
			return this;
		}

		public Info entityTypeId(int entityTypeId) {
			this.entityTypeId = entityTypeId;
			return this;
		}

		public Info entityId(Integer entityId) {
			this.entityId = entityId;
			return this;
		}

		public Info userId(UserId userId) {
			this.userId = userId;
			return this;
		}

		public Info filter(String filter) {
			this.filter = filter;
			return this;
		}

		public Info sequence(boolean sequence) {
			isSequence = sequence;
			return this;
		}
	}
}
