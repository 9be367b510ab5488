/*
 * Implements InstrumentInspection by turning each reported problem into a warning Message carrying
 * the instrument id and the name given at construction, sent through messageHandler. Field-based
 * reports use the fieldMustBeSet key with the field, and typogen-based ones use the
 * missingFreeValue key with the typogen type as the FREE entity. Release, category, actual and
 * expected values are accepted but put into no message, so an invalid value reads the same as a
 * missing one. The public constructor creates its own SimpleMessageHandler, while the
 * package-private one takes the handler from the caller.
 */
package com.brabetor.functionaltools.cashflow;

import com.brabetor.checks.entities.InstrumentInspection;
import com.brabetor.checks.entities.data.MessageInspectionDataBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

/**
 * No inspection is stored.
 * Message logs at warn level.
 */
public class CashFlowInstrumentInspection implements InstrumentInspection {

	private final String instrumentName;

	private final TechnicalMessageHandler messageHandler;

	public CashFlowInstrumentInspection(final String instrumentName) {
		this.instrumentName = instrumentName;
		messageHandler = new SimpleMessageHandler();
	}

	/**
	 * getHandler returns this same handler, so messages and callers share one sink.
	 */
	CashFlowInstrumentInspection(final String instrumentName, final TechnicalMessageHandler messageHandler) {
		this.instrumentName = instrumentName;
		this.messageHandler = messageHandler;
	}

	/**
	 * The release is dropped and the call forwarded to the three-argument overload, which builds
	 * the message.
	 */
	@Override
	public void missingCharac(final Integer instrId, final Integer release, final Field field, final Integer category) {
		missingCharac(instrId, field, category);
	}

	@Override
	public void missingCharac(final Integer instrId, final Integer release, final Integer typogenTypeId, final Integer category) {
		logMessage(Message.warning("msg.instrument.missingFreeValue")
				.set("ID", instrId)
				.set("NAME", instrumentName)
				.setLgEntity("FREE", KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId)));
	}

	@Override
	public void invalidFieldValue(final Integer instrId, final Integer release, final Field field, final Object actualValue, final Object expectedValue, final Integer category) {
		invalidFieldValue(instrId, field, actualValue, expectedValue, category);
	}

	/**
	 * Uses the same missingFreeValue message as missingCharac, so actualValue and expectedValue
	 * never appear.
	 */
	@Override
	public void invalidFieldValue(final Integer instrId, final Integer release, final Integer typogenTypeId, final Object actualValue, final Object expectedValue, final Integer category) {
		logMessage(Message.warning("msg.instrument.missingFreeValue")
				.set("ID", instrId)
				.set("NAME", instrumentName)
				.setLgEntity("FREE", KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogenTypeId)));
	}

	/**
	 * Uses the msg.cashFlow.missingData key, naming only the instrument.
	 */
	@Override
	public void missingCashFlows(final Integer instrId, final Integer category) {
		logMessage(Message.warning("msg.cashFlow.missingData")
				.set("ID", instrId)
				.set("NAME", instrumentName));
	}

	@Override
	public TechnicalMessageHandler getHandler() {
		return messageHandler;
	}

	public void missingCharac(final Integer instrId, final Field field, final Integer category) {
		logMessage(Message.warning("msg.instrument.fieldMustBeSet")
				.set("ID", instrId)
				.set("NAME", instrumentName)
				.set("FIELD", field));
	}

	/**
	 * Same fieldMustBeSet message as the missing case; the values passed in are ignored.
	 */
	public void invalidFieldValue(final Integer instrId, final Field field, final Object actualValue, final Object expectedValue, final Integer category) {
		logMessage(Message.warning("msg.instrument.fieldMustBeSet")
				.set("ID", instrId)
				.set("NAME", instrumentName)
				.set("FIELD", field));
	}

	public void endTreatment(final Integer instrId, final Integer treatmentId, final Long execId, final Date endDate, final Double elapseTime, final Integer userId, final Integer category) {
		// Nothing to do on treatment end
	}

	/**
	 * Always returns the shared DEFAULT builder, whatever the instrument, tag or category.
	 */
	public MessageInspectionDataBuilder getMessageInspectionDataBuilder(final Integer instrId, final String tag, final Integer category) {
		return MessageInspectionDataBuilder.DEFAULT;
	}

	public void complete() {
		// Nothing to do here
	}

	/**
	 * Every message goes to the handler with the two extra log arguments left null.
	 */
	private void logMessage(final Message message) {
		messageHandler.log(message, null, null);
	}
}
