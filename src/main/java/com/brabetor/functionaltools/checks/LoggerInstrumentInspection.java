/*
 * Implements InstrumentInspection by turning each report into a warning message sent to a
 * TechnicalMessageHandler, together with the start and end dates fixed at construction. Each
 * message carries the instrument id and the instrument's name, read from InstrumentManager at the
 * time of the report, so the instrument must be known to that manager. Release ids and categories
 * are accepted but not used. Free-form inspection messages go through one shared
 * LoggerMessageInspectionDataBuilder, which holds the latest message until another one starts or
 * complete is called.
 */
package com.brabetor.functionaltools.checks;

import com.brabetor.checks.entities.InstrumentInspection;
import com.brabetor.checks.entities.data.MessageInspectionDataBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.io.Serializable;
import java.util.Date;

public class LoggerInstrumentInspection implements InstrumentInspection {

    private final InstrumentManager instrumentManager;
    private final TechnicalMessageHandler messageHandler;
    private final Date startDate; 
    private final Date endDate; 
	private final LoggerMessageInspectionDataBuilder messageInspectionDataBuilder;

	public LoggerInstrumentInspection(InstrumentManager instrumentManager, TechnicalMessageHandler messageHandler, Date startDate, Date endDate) {
        this.instrumentManager = instrumentManager;
        this.messageHandler = messageHandler;
        this.startDate = startDate;
        this.endDate = endDate;
		this.messageInspectionDataBuilder = LoggerMessageInspectionDataBuilder.initialise(startDate, endDate, messageHandler);
    }
    
	@Override
    public void missingCharac(Integer instrumentId, Integer releaseId, Field field, Integer category) {
    	// Drops the release id and reuses the field-based overload further down.
    	missingCharac(instrumentId, field, category);
	}    
	
	@Override
    public void missingCharac(Integer instrumentId, Integer releaseId, Integer typogeneTypeId, Integer category) {

		logMessage( Message.warning("msg.instrument.missingFreeValue")
				.set("ID", instrumentId)
				.set("NAME", (Serializable) instrumentManager.get(instrumentId).get(ATTRInstrumentType.NAME))
        		.setLgEntity("FREE", KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogeneTypeId))
			);
	}

	@Override
    public void invalidFieldValue(Integer instrumentId, Integer releaseId, Field field, Object actualValue, Object expectedValue, Integer category) {
    	// The release id is dropped here too, and the call goes to the field-based overload.
    	invalidFieldValue(instrumentId, field, actualValue, expectedValue, category);
	}

    @Override
    public void invalidFieldValue(Integer instrumentId, Integer releaseId, Integer typogeneTypeId, Object actualValue, Object expectedValue, Integer category) {
        
		logMessage(Message.warning("msg.instrument.missingFreeValue")
                .set("ID", instrumentId)
                .set("NAME", (Serializable) instrumentManager.get(instrumentId).get(ATTRInstrumentType.NAME))
                .setLgEntity("FREE", KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typogeneTypeId))
            );
    }

	@Override
	public void missingCashFlows(Integer instrumentId, Integer category) {
        
		logMessage(Message.warning("msg.cashFlow.missingData")
                .set("ID", instrumentId)
                .set("NAME", (Serializable) instrumentManager.get(instrumentId).get(ATTRInstrumentType.NAME))
            );
	}

	@Override
	public TechnicalMessageHandler getHandler() {
		return messageHandler;
	}
	
	public void missingCharac(Integer instrumentId, Field field, Integer category) {

		logMessage(Message.warning("msg.instrument.fieldMustBeSet")
				.set("ID", instrumentId)
				.set("NAME", (Serializable) instrumentManager.get(instrumentId).get(ATTRInstrumentType.NAME))
				.set("FIELD", field));
	}
    
	public void invalidFieldValue(Integer instrumentId, Field field, Object actualValue, Object expectedValue, Integer category) {
		
		logMessage(Message.warning("msg.instrument.fieldMustBeSet")
				.set("ID", instrumentId)
				.set("NAME", (Serializable) instrumentManager.get(instrumentId).get(ATTRInstrumentType.NAME))
				.set("FIELD", field));
	}
	
	
	public void endTreatment(Integer instrId, Integer treatmentId, Long execId, Date endDate, Double elapseTime, Integer userId, Integer category) {
		
	}

	@Override
	public MessageInspectionDataBuilder getMessageInspectionDataBuilder(Integer instrumentId, String tag, Integer category) {
		// The instrument id and category are ignored; starting a new tag first logs any message
		// still pending from an earlier tag.
		return this.messageInspectionDataBuilder.start(tag);
	}
	
	public void complete() {
		// Logs the last pending builder message; without this call that message is never sent.
		messageInspectionDataBuilder.complete(null);
	}
	private void logMessage(Message message) {

		// Every message is logged with the inspection's own date range, not with a per-instrument
		// one.
		this.messageHandler.log(message,startDate,endDate);
	}

}
