package com.brabetor.bfw.treatment;

public interface RejectedMessageStrategy {

	/** Just does nothing with refused messages. */
	RejectedMessageStrategy DO_NOTHING = treatmentMessage -> {};

	void handleRefusedMessage(TreatmentMessage treatmentMessage) throws Exception;
}
