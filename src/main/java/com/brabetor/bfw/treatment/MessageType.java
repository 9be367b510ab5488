/*
 * Lists the kinds of node message, each tied to a queue name, a byte-form queue id and a flag that
 * marks the three treatment kinds. visit sends a constant to the matching Visitor method, so
 * callers can act per kind without writing their own switch.
 */
package com.brabetor.bfw.treatment;

import com.brabetor.core.exception.InvalidCodeException;

public enum MessageType {

	GENERIC_SEQUENCE_MESSAGE("Sequence", "q2:sequence", false),
	LOG_MESSAGE("Log", "q2:log", false),
	GENERIC_TREATMENT_MESSAGE_NORMAL("Default", "q2:message", true),
	GENERIC_TREATMENT_MESSAGE_REPORTING("ReportGenerator", "q2:reporting:message", true),
	GENERIC_TREATMENT_MESSAGE_REPORTING_EXPRESS("ReportGeneratorExpress", "q2:express:reporting:message", true),
	THREAD_MESSAGE("Thread", "q2:thread", false),
	THREAD_MESSAGE_EXPRESS("ThreadExpress", "q2:express:thread", false);

	/**
	 * Queue names also serve as message filters: a thread message whose filter equals the express
	 * name reports itself as THREAD_MESSAGE_EXPRESS.
	 */
	private final String queueName;
	private final byte[] queueId;
	private final boolean isTreatment;

	MessageType(String queueName, String queueId, boolean isTreatment) {
		this.queueName = queueName;
		this.queueId = queueId.getBytes();
		this.isTreatment = isTreatment;
	}

	public byte[] getQueueId() {
		return queueId;
	}

	public String getQueueName() {
		return queueName;
	}

	public boolean isTreatment() {
		return isTreatment;
	}

	public void visit(MessageType.Visitor visitor) {
		switch (this) {
			case GENERIC_SEQUENCE_MESSAGE:
				visitor.visitGenericSequenceMessageConsumer();
				return;
			case LOG_MESSAGE:
				visitor.visitLogMessageConsumer();
				return;
			case THREAD_MESSAGE:
				visitor.visitThreadMessageConsumer();
				return;
			case THREAD_MESSAGE_EXPRESS:
				visitor.visitThreadMessageExpressConsumer();
				return;
			case GENERIC_TREATMENT_MESSAGE_NORMAL:
				visitor.visitGenericTreatmentMessageNormalConsumer();
				return;
			case GENERIC_TREATMENT_MESSAGE_REPORTING:
				visitor.visitGenericTreatmentMessageReportingConsumer();
				return;
			case GENERIC_TREATMENT_MESSAGE_REPORTING_EXPRESS:
				visitor.visitGenericTreatmentMessageReportingExpressConsumer();
				return;
		}
		// Reached only when a constant has no case above; the switch has no default, so a constant
		// added without a case fails here at run time.
		throw new InvalidCodeException("MessageType" + this + " not handled");
	}

	/**
	 * One method per constant, so a new constant needs a method here and a case in visit.
	 */
	public interface Visitor {

		void visitGenericSequenceMessageConsumer();

		void visitLogMessageConsumer();

		void visitThreadMessageConsumer();

		void visitThreadMessageExpressConsumer();

		void visitGenericTreatmentMessageNormalConsumer();

		void visitGenericTreatmentMessageReportingConsumer();

		void visitGenericTreatmentMessageReportingExpressConsumer();
	}

	private static class Constants {
		public static final boolean IS_TREATMENT = true;
		public static final boolean OTHER = false;
	}
}
