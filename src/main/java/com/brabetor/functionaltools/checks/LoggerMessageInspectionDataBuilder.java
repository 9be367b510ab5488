/*
 * Builds one warning message at a time and logs it through a TechnicalMessageHandler with fixed
 * begin and end dates. start opens a message for a tag, the addParam calls fill it, and complete
 * logs it and clears it; the EntityInspectionDetail argument is not used.
 */
package com.brabetor.functionaltools.checks;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.MessageInspectionDataBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;

public class LoggerMessageInspectionDataBuilder 
								implements MessageInspectionDataBuilder{

	private final TechnicalMessageHandler messageHandler;
	
	private final Date beginDate;
	private final Date endDate;
	private Message message;

	public static LoggerMessageInspectionDataBuilder initialise(Date beginDate, Date endDate, TechnicalMessageHandler messageHandler)   {
		return new LoggerMessageInspectionDataBuilder(beginDate, endDate, messageHandler);
	}
	
	private LoggerMessageInspectionDataBuilder(Date beginDate, Date endDate, TechnicalMessageHandler messageHandler) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.messageHandler = messageHandler;
	}
	
	public MessageInspectionDataBuilder start(String tag) {
		if (message != null) {
			// Only one message can be pending, so an unfinished one is logged before the new tag
			// replaces it.
			complete(null);
		}
		message = Message.warning(tag);
		return this;
	}

	@Override
	public MessageInspectionDataBuilder addParam(String key, Integer value) {
		if (this.message != null) {
			// Parameters added before start, or after complete, are silently dropped.
			this.message.set(key, value);
		}
		return this;
	}
	
	@Override
	public MessageInspectionDataBuilder addParam(String key, String value) {
		if (this.message != null) {
			this.message.set(key, value);
		}
		return this;
	}

	@Override
	public MessageInspectionDataBuilder addParam(String key, Date value) {
		if (this.message != null) {
			this.message.set(key, value);
		}
		return this;
	}

	@Override
	public void complete(EntityInspectionDetail detail) {
		if (message != null) {
			
			messageHandler.log(message,beginDate,endDate);
			// Clearing the message makes a second complete do nothing, so the same message is not
			// logged twice.
			message = null;
		}
	}

}
