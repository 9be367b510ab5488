package com.brabetor.metamodel.tech;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import org.junit.Test;

/**
 * The manager hierarchy walk reports a cycle longer than two users instead of recursing forever.
 */
public class TechUserTypeTest {

	@Test(expected = InvalidDataException.class)
	public void threeUserCycleIsReported() {
		// 1 manages 2, 2 manages 3, 3 manages 1
		MultiValuesHashMap<Integer, Integer> userIdsByManagerIds = new MultiValuesHashMap<>();
		userIdsByManagerIds.add(1, 2);
		userIdsByManagerIds.add(2, 3);
		userIdsByManagerIds.add(3, 1);
		TechUserType.findLowerUsers(1, userIdsByManagerIds);
	}
}
