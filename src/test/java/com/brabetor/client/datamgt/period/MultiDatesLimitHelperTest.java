/*
 * A MoSet holds one limit association linking period setting 7 and the end-of-month type to limit
 * MO_5_DATE. The helper, built on that set, creates the row for setting 7 in its own type. That
 * row's end-of-month field must then carry the MO_5_DATE id.
 */
package com.brabetor.client.datamgt.period;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.period.PeriodSettingLimitAssocType;
import com.brabetor.metamodel.typology.internaltypology.TMultiDatesLimitsType;
import com.brabetor.metamodel.typology.period.TEndOfPeriodTypeType;

import java.util.Locale;

import org.junit.Test;

/**
 * The limits row of a period setting shows the limit stored for each end-of-period type.
 */
public class MultiDatesLimitHelperTest {

	@Test
	public void theLimitStoredForEndOfMonthIsShown() {
		MoSet moSet = MoSetBuilder.init().add(ManagedObjectBuilder.init(PeriodSettingLimitAssocType.INSTANCE)
				.set(PeriodSettingLimitAssocType.PERIOD_SETTING_ID, 7)
				.set(PeriodSettingLimitAssocType.END_OF_PERIOD_ID, TEndOfPeriodTypeType.END_OF_MONTH_ID)
				.set(PeriodSettingLimitAssocType.LIMIT_ID, TMultiDatesLimitsType.MO_5_DATE.getId())
				.getMo()).getMoSet();
		MultiDatesLimitHelper helper = MultiDatesLimitHelper.init(moSet,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH));

		// The created row is read back from moSet, so createMoForSelectedSetting must add it
		// there.
		helper.createMoForSelectedSetting(7);

		// get(0) takes the first row of the helper's type as the one just created.
		assertEquals(TMultiDatesLimitsType.MO_5_DATE.getId(), moSet.getAll(helper.getType()).get(0)
				.get(helper.getFieldForEndOfPeriod(TEndOfPeriodTypeType.END_OF_MONTH_ID)));
	}
}
