/*
 * Limits messages per key for one instance. The first 50 with a key pass, the 51st is replaced by
 * an info message carrying the original, and later ones are dropped.
 */
package com.brabetor.di.followup;

import com.brabetor.core.message.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageFilterImpl implements MessageFilter {
	private final Map<String, Integer> msgCountByType = new HashMap<String, Integer>();
	public final static int THRESHOLD = 50;

	@Override
	public Message filter(Message msg) {
		int count = getCount(msg);
		// The count is stored before the decision, so every call, dropped or not, moves the key
		// further on.
		msgCountByType.put(msg.getKey(), count + 1);
		if (count > THRESHOLD) {
			return null;
		} else if (count == THRESHOLD) {
			return Message.info("msg.di.log.filtered")//
					.set("COUNT", THRESHOLD)//
					.setRawMessage("MSG", msg);
		} else {
			return msg;
		}
	}

	private int getCount(Message msg) {
		Integer count = msgCountByType.get(msg.getKey());
		if (count == null) {
			count = 0;
		}
		return count;
	}

}
