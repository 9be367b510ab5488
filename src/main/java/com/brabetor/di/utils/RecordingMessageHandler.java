/*
 * Collects every message passed to it, in arrival order, and ignores the field name. getMessages
 * hands back the live list.
 */
package com.brabetor.di.utils;

import com.brabetor.core.message.Message;
import com.brabetor.di.followup.DIMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class RecordingMessageHandler implements DIMessageHandler {
	
	private final List<Message> messages = new ArrayList<Message>();

	public RecordingMessageHandler() {
		super();
	}

	@Override
	public void addMessage(final String streamField, final Message msg) {
		messages.add(msg);
	}

	public List<Message> getMessages() {
		return messages;
	}
}
