package com.brabetor.bfw.treatment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Sends a refused message again: if a system property is set the message carries a wait delay, otherwise does a Thread.sleep during 2 s before sending it again.
 */
public class RejectedMessageStrategyImpl implements RejectedMessageStrategy {

	private static final Log log = LogFactory.getLog(RejectedMessageStrategyImpl.class);
	private static final int WAIT = 2000;//2000ms

	private final TreatmentMessageSender jmsAccess;
	private static final boolean jmsUseDelayedMessage = "true".equalsIgnoreCase(System.getProperty("jms.logs.use.delayedMsg"));

	public RejectedMessageStrategyImpl(TreatmentMessageSender jmsAccess) {
		this.jmsAccess = jmsAccess;
	}

	@Override
	public void handleRefusedMessage(TreatmentMessage treatmentMessage) throws Exception {
		log.info("Sending message for treatment " + treatmentMessage.getExecId() + " again");

		if (jmsUseDelayedMessage) {
			treatmentMessage.setWait(WAIT);
		} else {
			Thread.sleep(WAIT);
		}
		jmsAccess.send(treatmentMessage);
		log.info("Message for treatment " + treatmentMessage.getExecId() + " resent again");
	}
}
