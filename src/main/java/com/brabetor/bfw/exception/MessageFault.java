/*
 * JAXB bean carried as the detail of both fault exceptions, holding one functional Message that
 * JAXB reads and writes by field.
 */
package com.brabetor.bfw.exception;

import com.brabetor.core.message.Message;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageFault")
public class MessageFault {

	/**
	 * The Message is not mapped as XML: MessageAdapter turns it into bytes, which JAXB writes as
	 * base64 text, and turns those bytes back into a Message on reading.
	 */
	@XmlJavaTypeAdapter(type = byte[].class, value = MessageAdapter.class)
	private Message functionalMessage;

	public MessageFault() {
		//JAXB constructor
	}

	public MessageFault(Message functionalMessage) {
		this.functionalMessage = functionalMessage;
	}

	public Message getFunctionalMessage() {
		return functionalMessage;
	}

	public void setFunctionalMessage(Message functionalMessage) {
		this.functionalMessage = functionalMessage;
	}
}
