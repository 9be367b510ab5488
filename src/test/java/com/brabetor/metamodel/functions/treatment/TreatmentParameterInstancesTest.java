/*
 * Filters the registered initial TREATMENT_PARAM rows down to those sharing
 * SETTING_GROUP_FILTER_MO's id. Exactly one row must match, and its TECH_CODE must be
 * SETTING_GROUP_FILTER, so a second row under that id gives size 2 and fails.
 */
package com.brabetor.metamodel.functions.treatment;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;

import org.junit.Test;

/**
 * The built-in TREATMENT_PARAM rows, as the class initialisation registers them.
 */
public class TreatmentParameterInstancesTest {

	@Test
	public void theSettingGroupFilterIsTheOnlyParameterUnderItsId() {
		MoList rows = TreatmentParameterType.INSTANCE.getInitialMos()
				.filter(new MoFieldFilter(TreatmentParameterType.ID, TreatmentParameterInstances.SETTING_GROUP_FILTER_MO.getId()));
		assertEquals(1, rows.size());
		assertEquals("SETTING_GROUP_FILTER", rows.get(0).get(TreatmentParameterType.TECH_CODE));
	}
}
