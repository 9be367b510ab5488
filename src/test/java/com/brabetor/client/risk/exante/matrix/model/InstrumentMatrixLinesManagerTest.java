/*
 * Builds a line manager over instruments A and B with a 2 by 2 matrix. It edits one lower-triangle
 * cell twice through the MoSet, then checks that deleting that cell's delta leaves it reported as
 * unchanged.
 */
package com.brabetor.client.risk.exante.matrix.model;

import static org.junit.Assert.assertFalse;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class InstrumentMatrixLinesManagerTest {

	private static ManagedObject instrument(int id, String code) {
		return ManagedObjectBuilder.init(ATTRInstrumentType.INSTANCE)
				.set(ATTRInstrumentType.ID, id)
				.set(ATTRInstrumentType.RELEASE_NUMBER, 1)
				.set(ATTRInstrumentType.CODE, code)
				.getMo();
	}

	@Test
	public void cellEditedTwiceIsNoLongerChangedOnceItsDeltaIsDeleted() {
		MoSet moSet = MoSetBuilder.init(Locale.ENGLISH).addAll(Arrays.asList(instrument(1, "A"), instrument(2, "B"))).getMoSet();
		// The codes give the instruments in matrix order; the matrix is symmetric with 1.0 on the
		// diagonal.
		InstrumentMatrixLinesManager manager = new InstrumentMatrixLinesManager(moSet, Arrays.asList("A", "B"),
				new double[][] { { 1.0, 0.5 }, { 0.5, 1.0 } }, 7, new Date(0), false);
		// Creates the line objects that the updates below address by key.
		manager.createAndResetAllLineMos();

		// Row 2, column 1: the lower triangle cell, edited twice.
		moSet.update(KeyBuilder.createSingle(manager.getLineObjectType(), 2), manager.getValueField(1), 0.3);
		moSet.update(KeyBuilder.createSingle(manager.getLineObjectType(), 2), manager.getValueField(1), 0.4);
		// The value goes 0.5, then 0.3, then 0.4. After deleteDelta(2, 1), hasChanged must be
		// false for that same row and column.
		manager.deleteDelta(2, 1);

		assertFalse(manager.hasChanged(2, 1));
	}
}
