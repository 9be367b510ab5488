package com.brabetor.interfaces.datamgt.operations.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brabetor.core.exception.InvalidDataException;

import java.io.InvalidClassException;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

/**
 * The server reads back the share, segment, user and date a client context sends, and refuses an
 * argument of any other class.
 */
public class ShareClassificationOperationContextTest {

	/**
	 * A date of a class of its own, which the arguments never hold.
	 */
	private static class OtherDate extends Date {
	}

	@Test
	public void theServerReadsTheSentArguments() throws Exception {
		Date date = new Date(0);
		ShareClassificationOperationContext.Arguments arguments = new ShareClassificationOperationContext.Arguments(
				ShareClassificationOperationContext.serializeArguments(3, 4, 5, date));

		assertEquals(Integer.valueOf(3), arguments.getShareId());
		assertEquals(Integer.valueOf(4), arguments.getSegmentId());
		assertEquals(Integer.valueOf(5), arguments.getUserId());
		assertEquals(date, arguments.getClassificationDate());

		Timestamp timestamp = new Timestamp(1000);
		assertEquals(timestamp, new ShareClassificationOperationContext.Arguments(
				ShareClassificationOperationContext.serializeArguments(3, null, 5, timestamp)).getClassificationDate());
	}

	@Test
	public void anArgumentOfAnotherClassIsRefused() {
		byte[] bytes = ShareClassificationOperationContext.serializeArguments(3, 4, 5, new OtherDate());

		try {
			new ShareClassificationOperationContext.Arguments(bytes);
			fail("an OtherDate was read from the arguments");
		} catch (InvalidDataException expected) {
			assertTrue(expected.getCause() instanceof InvalidClassException);
		}
	}
}
