package com.brabetor.model.attr;

import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Keys equal by date, portfolio, instrId and hold type are found in a hash set whatever their
 * instrument object.
 */
public class ATTRHoldingPKTest {

	@Test
	public void equalKeyWithoutInstrumentIsFoundInHashSet() {
		ATTRHoldingPK stored = key();
		stored.setInstrument(new ATTRInstrRef(7, "Bond"));
		Set<ATTRHoldingPK> keys = new HashSet<>();
		keys.add(stored);

		assertTrue(keys.contains(key()));
	}

	private static ATTRHoldingPK key() {
		ATTRHoldingPK pk = new ATTRHoldingPK();
		pk.setDate(new Date(0L));
		pk.setInstrId(7);
		pk.setHoldTypeId(1);
		return pk;
	}
}
