/*
 * Round-trips Message objects through MessageAdapter.marshal and unmarshal. One test expects a
 * message holding many value kinds, including a nested raw message, to come back equal and with
 * the same text. The other expects a value held as an ArrayList to make unmarshal throw
 * InvalidClassException.
 */
package com.brabetor.bfw.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brabetor.core.message.Message;

import java.io.InvalidClassException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * The message of a web fault is read back as the server wrote it, and nothing but a message.
 */
public class MessageAdapterTest {

	@Test
	public void aServerMessageIsReadBack() throws Exception {
		// Values cover String, Integer, Double, Long, Boolean, Date, a Timestamp typed as Date, an
		// added value with prefix and suffix, and a nested warning message.
		Message message = Message.error("msg.unexpectedError").set("CAUSE", "no curve").set("ID", 5).set("VALUE", 1.5)
				.set("COUNT", (Long) 7L).set("ACTIVE", Boolean.TRUE).set("DATE", new Date(0)).set("STAMP", (Date) new Timestamp(1000))
				.add("CODE", "EUR", " (", ")").setRawMessage("DETAIL", Message.warning("msg.none").set("MSG", "inner").set("ID", 6));

		Message read = new MessageAdapter().unmarshal(new MessageAdapter().marshal(message));

		assertEquals(message, read);
		// toString is compared as well, so the rendered text must match, not only equality.
		assertEquals(message.toString(), read.toString());
	}

	@Test
	public void aMessageHoldingAnyOtherObjectIsRefused() throws Exception {
		// marshal accepts the ArrayList; only reading it back is expected to fail.
		byte[] bytes = new MessageAdapter().marshal(Message.error("msg.none").set("MSG", new ArrayList<>(Arrays.asList(1, 2))));

		try {
			new MessageAdapter().unmarshal(bytes);
			fail("an ArrayList was read from the fault");
		} catch (InvalidClassException expected) {
			// refused by the filter
		}
	}
}
