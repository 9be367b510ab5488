/*
 * Checks that the argument bytes of an instrument event context round-trip and that reading
 * refuses values of a foreign class. An event date, a null previous instrument and a next
 * instrument with id, name, code, currency, creation date and cash-flow flag are serialized and
 * read back, and each value must match. The previous instrument, given as null, comes back as an
 * object without an id. An instrument whose name holds an ArrayList must make reading fail with
 * InvalidDataException caused by InvalidClassException.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/**
 * The server reads back the instrument a client context sends, and refuses an instrument value of
 * any other class than the instrument's fields hold.
 */
public class EventCreationAndVersioningFromInstrumentOperationContextTest {

	@Test
	public void theServerReadsTheSentInstrument() throws Exception {
		Date eventDate = new Date(0);
		Date today = new Date(1000);
		// Besides integers and strings, the creation date and the flag cover a Date value and a
		// Boolean value; the currency id is set but not checked after reading.
		ManagedObject instrumentMo = ManagedObjectBuilder.init(InstrumentType.INSTANCE).set(InstrumentType.ID, 7).set(InstrumentType.NAME, "Share A")
				.set(InstrumentType.INTERNAL_CODE, "SHA").set(InstrumentType.CURRENCY_ID, 1).set(InstrumentType.CREATION_DATE, today)
				.set(InstrumentType.CASH_FLOW_FLAG, true).getMo();

		// Event date, previous instrument and next instrument, in that order, are turned into
		// bytes and then read back as the server does.
		EventCreationAndVersioningFromInstrumentOperationContext.Arguments arguments = new EventCreationAndVersioningFromInstrumentOperationContext.Arguments(
				EventCreationAndVersioningFromInstrumentOperationContext.serializeArguments(eventDate, null, instrumentMo));

		assertEquals(eventDate, arguments.getEventDate());
		// The previous instrument was sent as null, yet reading gives an object, and that object's
		// id is null.
		assertNull(arguments.getPreviousInstrumentMo().get(InstrumentType.ID));
		ManagedObject read = arguments.getNextInstrumentMo();
		assertEquals(Integer.valueOf(7), read.get(InstrumentType.ID));
		assertEquals("Share A", read.get(InstrumentType.NAME));
		assertEquals("SHA", read.get(InstrumentType.INTERNAL_CODE));
		assertEquals(today, read.get(InstrumentType.CREATION_DATE));
		assertEquals(Boolean.TRUE, read.get(InstrumentType.CASH_FLOW_FLAG));
	}

	@Test
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void anInstrumentValueOfAnotherClassIsRefused() {
		// The raw Field cast lets an ArrayList into the name field, which the typed setter would
		// refuse at compile time; the suppressed warnings come from that cast.
		ManagedObject instrumentMo = ManagedObjectBuilder.init(InstrumentType.INSTANCE).set(InstrumentType.ID, 7)
				.set((Field) InstrumentType.NAME, new ArrayList<>()).getMo();
		// Serializing accepts the foreign value; only reading the bytes back must refuse it.
		byte[] bytes = EventCreationAndVersioningFromInstrumentOperationContext.serializeArguments(null, null, instrumentMo);

		try {
			new EventCreationAndVersioningFromInstrumentOperationContext.Arguments(bytes);
			fail("an ArrayList was read from the arguments");
		} catch (InvalidDataException expected) {
			// The refusal surfaces as InvalidDataException wrapping the InvalidClassException
			// raised while reading the object stream.
			assertTrue(expected.getCause() instanceof InvalidClassException);
		}
	}
}
