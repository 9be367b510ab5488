/*
 * Access that allows only when both operands allow. Operands are checked first, then second, and
 * the failure comes from the first operand that refuses, so the order of the operands decides
 * which refusal is reported.
 */
package com.brabetor.core.rights;

import com.brabetor.core.message.Message;

class And implements Access {
	private final Access first;
	private final Access second;

	And(Access first, Access second) {
		this.first = first;
		this.second = second;
	}
	
	@Override
	public boolean isAllowed() {
		return first.isAllowed() && second.isAllowed();
	}

	@Override
	public String getFailedMessageAsString() {
		if (!first.isAllowed()) {
			return first.getFailedMessageAsString();
		}
		if (!second.isAllowed()) {
			return second.getFailedMessageAsString();
		}
		// When both operands allow, this gives an empty string here and null below, matching FULL.
		return "";
	}
	
	@Override
	public Message getFailedMessage(String userName) {
		if (!first.isAllowed()) {
			return first.getFailedMessage(userName);
		}
		if (!second.isAllowed()) {
			return second.getFailedMessage(userName);
		}
		return null;
	}

}
