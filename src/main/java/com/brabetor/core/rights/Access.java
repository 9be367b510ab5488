/*
 * Result of a permission check: it says whether something is allowed and, when it is not,
 * describes the refusal as a string or as a Message for a named user. NONE always refuses and FULL
 * always allows. ErrorAccess refuses with a Message built from a key.
 */
package com.brabetor.core.rights;

import com.brabetor.core.message.Message;

public interface Access {
	Access NONE = new Access() {
		@Override
		public boolean isAllowed() {
			return false;
		}
		
		@Override
		public String getFailedMessageAsString() {
			return "";
		}
		
		@Override
		public Message getFailedMessage(String userName) {
			return Message.error("msg.access.none");
		}
	};
	/**
	 * FULL never refuses, so its failure text is empty and its failure Message is null.
	 */
	Access FULL = new Access() {
		@Override
		public boolean isAllowed() {
			return true;
		}
		
		@Override
		public String getFailedMessageAsString() {
			return "";
		}
		
		@Override
		public Message getFailedMessage(String userName) {
			return null;
		}
	};

	boolean isAllowed();
	String getFailedMessageAsString();
	Message getFailedMessage(String userName);
	
	
	public static class ErrorAccess implements Access {
		
		private final Message message;
		
		/**
		 * The Message is built once, the same instance is returned for every user, and userName is
		 * ignored.
		 */
		public ErrorAccess (String msgKey) {
			this.message = Message.error(msgKey);
		}
		
		@Override
		public boolean isAllowed() {
			return false;
		}
		
		@Override
		public String getFailedMessageAsString() {
			return message.toString();
		}
		
		@Override
		public Message getFailedMessage(String userName) {
			return message;
		}

		
		
	}
}
