/*
 * Builds a bound manager from two ranges given highest first. Range 2 starts at 365 and has no
 * maximum; range 1 has no minimum and ends at 365. The value 30 lies below 365, so it must fall in
 * range 1, and the manager must still report itself coherent.
 */
package com.brabetor.metamodel.segmentation.bound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lowest range, entered without a minimum, stays among the ranges of the built manager.
 */
public class TypoBoundsClassManagerBuilderTest {

	@BeforeClass
	public static void loadTypes() {
		// Loading the repository once before the tests makes the TTypogenValueType fields ready
		// for the builder.
		BrabetorTypesRepository.get();
	}

	@Test
	public void valueBelowFirstMinimumFallsInRangeWithoutMinimum() {
		TypoBoundClassManager manager = TypoBoundsClassManagerBuilder
				.init(TTypogenValueType.ID, TTypogenValueType.MIN_VALUE, TTypogenValueType.MAX_VALUE)
				.addAll(Arrays.asList(range(2, 365.0, null), range(1, null, 365.0)))
				.createTypoBoundClassManager();

		assertEquals(Integer.valueOf(1), manager.getTypoBoundClassTypeId(30));
		assertTrue(manager.isCoherent());
	}

	/**
	 * A null min or max leaves that side of the range unbounded, as range 1's missing minimum
	 * shows.
	 */
	private static ManagedObject range(Integer id, Double min, Double max) {
		return ManagedObjectBuilder.init(TTypogenValueType.INSTANCE)
				.set(TTypogenValueType.ID, id)
				.set(TTypogenValueType.MIN_VALUE, min)
				.set(TTypogenValueType.MAX_VALUE, max)
				.getMo();
	}
}
