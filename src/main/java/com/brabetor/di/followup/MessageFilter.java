/*
 * Filters messages before logging; NO_FILTER passes each one through, and a null result means drop
 * it.
 */
package com.brabetor.di.followup;

import com.brabetor.core.message.Message;

public interface MessageFilter {

	static final MessageFilter NO_FILTER = msg -> msg;

	Message filter(Message msg);
}
