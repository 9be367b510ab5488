/*
 * Checked exception that a JAX-WS endpoint reports as a SOAP fault whose detail is a MessageFault
 * holding a functional Message. Constructors that take a Message or a cause build that fault
 * themselves and log at error level. The two constructors that take a String and a ready fault are
 * the pair JAX-WS uses to rebuild the exception from a received fault, and they log nothing.
 */
package com.brabetor.bfw.exception;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;

import javax.xml.ws.WebFault;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebFault(faultBean = "com.brabetor.bfw.exception.MessageFault")
public class BsmApplicationException extends Exception {

	private static final Log log = LogFactory.getLog(BsmApplicationException.class);
	private final MessageFault faultInfo;

	public BsmApplicationException(final Message message) {
		super(getDefaultMessage(message));
		faultInfo = new MessageFault(message);
		log.error(message);
	}

	public BsmApplicationException(final Exception causeException) {
		super(causeException);
		// With only a cause, the fault holds the generic error key msg.none, and its MSG parameter
		// carries the cause's own text, which may be null.
		faultInfo = new MessageFault(Message.error("msg.none").set("MSG", causeException.getMessage()));
		log.error(causeException);
	}

	public BsmApplicationException(final Message message, final Exception causeException) {
		super(getDefaultMessage(message), causeException);
		faultInfo = new MessageFault(message);
		log.error(message, causeException);
	}

	public BsmApplicationException(final String message, final MessageFault faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public BsmApplicationException(final String message, final MessageFault faultInfo, final Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	private static String getDefaultMessage(Message message) {
		return message.format(MessageParamStringifier.NULL);
	}

	/**
	 * @return the faultInfo
	 */
	public MessageFault getFaultInfo() {
		return faultInfo;
	}

	/**
	 * @return the functional Message
	 */
	public Message getFunctionalMessage() {
		return faultInfo.getFunctionalMessage();
	}

}
