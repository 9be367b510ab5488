/*
 * Access that allows when either operand allows. Its failure output always combines both operands'
 * outputs under msg.not.and as FIRST and SECOND. An operand that allows contributes its own empty
 * string or null value.
 */
package com.brabetor.core.rights;

import com.brabetor.core.message.Message;

class Or implements Access {
	private final Access first;
	private final Access second;

	Or(Access first, Access second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	public boolean isAllowed() {
		return first.isAllowed() || second.isAllowed();
	}

	@Override
	public String getFailedMessageAsString() {
		final String aMessage = first.getFailedMessageAsString();
		final String bMessage = second.getFailedMessageAsString();
		final Message message = Message.error("msg.not.and").set("FIRST", aMessage).set("SECOND", bMessage);
		return message.toString();
	}

	@Override
	public Message getFailedMessage(String userName) {
		final Message aMessage = first.getFailedMessage(userName);
		final Message bMessage = second.getFailedMessage(userName);
		return Message.error("msg.not.and").set("FIRST", aMessage).set("SECOND", bMessage);
	}

}
