/*
 * Checks that RatingValueHasChangedChecker bypasses a new rating whose value equals the latest
 * stored value for the same third party and rating type. Two ratings are stored, value 10 in one
 * year and 20 in the next. A third rating carrying 20 a year later is checked under an anonymous
 * CancelAndReplaceRuleStatus that reports itself not activated.
 */
package com.brabetor.di.rules.load;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;

import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The bypass of an unchanged rating, in the stand-in server's database.
 */
public class RatingValueHasChangedCheckerTest {

	@Test
	public void aRatingEqualToTheLatestOneIsBypassed() throws Exception {
		StandInTestDatabase.create("jdbc:hsqldb:mem:di-rating-value-has-changed-test");

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				db.insert(rating(2020, 10));
				db.insert(rating(2021, 20));
				RatingValueHasChangedChecker checker = new RatingValueHasChangedChecker(new CancelAndReplaceRuleStatus(null, null) {
					@Override
					public boolean isActivated() {
						// Returning false runs the check with cancel-and-replace off.
						return false;
					}
				});

				// The latest stored value is 20, from the later begin date, and not the earlier
				// 10, so equality with the latest value is what must give BY_PASS.
				assertEquals(FunctionalError.BY_PASS, checker.check(rating(2022, 20), StandInTestDatabase.rulesContext(db)));
			}
		});
	}

	/**
	 * Every rating shares third party 1 and rating type 1 and starts on the first day of the given
	 * year, so ratings differ only by year and value.
	 */
	private static ManagedObject rating(int year, int valueId) {
		return ManagedObjectBuilder.initWithDefaultValues(ThirdPartyTypogenType.INSTANCE).set(ThirdPartyTypogenType.THIRD_PARTY_ID, 1)
				.set(ThirdPartyTypogenType.TYPOGEN_TYPE_ID, 1).set(ThirdPartyTypogenType.TYPOGEN_VALUE_ID, valueId)
				.set(ThirdPartyTypogenType.BEGIN_DATE, new GregorianCalendar(year, 0, 1).getTime()).getMo();
	}
}
