/*
 * A FollowupHandler that keeps, in memory, only the reported messages and the field names they
 * were raised against, to be read back through getMessages and getErroneousFields. Most lifecycle
 * callbacks do nothing. Session ids and line ids come from two counters that only increase.
 * Duplicate-line reports are recorded like any other message.
 */
package com.brabetor.di.utils;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.di.followup.FollowupHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordingFollowupHandler implements FollowupHandler {
	
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * A set, so a field reported several times appears once, while the message list keeps every
	 * entry in report order.
	 */
	private final Set<String> erroneousFields = new HashSet<String>();

	@Override
	public Integer createNewSession(final String stream, final Integer diParam) {
		// Post-increment returns the counter before advancing it: the first call gives 0 and the
		// second gives 1, so getCurrentSessionId then reports the next value, not the last one
		// returned.
		return sessionId++ ;
	}

	@Override
	public void enterSource(String formatName) {
		
	}

	@Override
	public Long initFormatedDataCreation(int lineNumber, String line) {
		// Line ids start at 1 and go up by one on each call, whatever lineNumber is passed.
		return id++;
	}

	@Override
	public void addMessage(final String streamField, final Message msg, final Exception e) {
		messages.add(msg);
		erroneousFields.add(streamField);
	}
	
	@Override
	public void addMessage(final Integer position, final String streamField, final Message msg, final Exception e) {
		// The position and exception are ignored, so this records exactly what the three-argument
		// overload records.
		messages.add(msg);
		erroneousFields.add(streamField);
	}

	@Override
	public void retrySession(final Integer sessionId, final Integer attemptNumber) {
		
	}

	@Override
	public Integer getCurrentSessionId() {
		return sessionId;
	}

	@Override
	public void clearStats() {
		
	}

	/**
	 * Returns the live list rather than a copy, so messages added later show up in it.
	 */
	public List<Message> getMessages() {
		return messages;
	}
	
	@Override
	public void completeFormatedDataCreation(Integer dataId, boolean createdDataState) {
		
	}

	@Override
	public void leaveSource() {
	}

	@Override
	public void updateSessionRowCount(int lineNumber) {
	}

	@Override
	public void enterTranscos() {
	}

	@Override
	public void enterLineTranscodifications(Long id) {
	}

	@Override
	public void leaveLineTranscodifications(Integer id, boolean acceptedLine) {
	}

	@Override
	public void leaveTranscos() {
	}

	@Override
	public void foundDuplicateLine(Long id, Long id2, Message message,
			boolean peningHalt) {
		final Exception e = null;
		// The duplicate's message is recorded against an empty field name with no exception, so
		// the erroneous-field set gains that entry too.
		addMessage("", message, e);
	}

	@Override
	public void enterLoads(boolean needsTransco) {
	}

	@Override
	public void enterLineLoads(Long id) {
	}

	@Override
	public void entryCreated(ObjectType type) {
	}

	@Override
	public void entryCreationCancelled(ObjectType type) {
	}

	@Override
	public void entryUpdated(ObjectType type) {
	}

	@Override
	public void entryPassed(ObjectType type) {
	}

	@Override
	public void leaveLineLoads(Integer id, boolean error) {
	}

	@Override
	public void leaveLoads() {
	}

	@Override
	public void flushAllStates() {
	}
	
	public Set<String> getErroneousFields() {
		return erroneousFields;
	}

	/**
	 * Although declared after the methods, these counters are set at construction like any other
	 * field.
	 */
	private long id = 1;
	private int sessionId = 0;
}
