/*
 * Sends treatment messages onward; DO_NOTHING accepts each message and drops it.
 */
package com.brabetor.bfw.treatment;

public interface TreatmentMessageSender {

	void send(TreatmentMessage treatmentMessage) throws Exception;

	TreatmentMessageSender DO_NOTHING = message -> {};
}
