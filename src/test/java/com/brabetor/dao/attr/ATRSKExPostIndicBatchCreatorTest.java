/*
 * Checks that ATRSKExPostIndicBatchCreator.insert is all-or-nothing across batches. It builds 51
 * ex-post indicators whose only defect is the null begin date of the last one, and expects insert
 * to throw InvalidCodeException. A new connection must then find no row of the table at all.
 * Because 50 valid rows precede the bad one, a count of zero shows that the earlier batches were
 * not kept either.
 */
package com.brabetor.dao.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.model.attr.ATRSKExPostIndic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * Ex-post indicators written in batches, in the stand-in server's database.
 */
public class ATRSKExPostIndicBatchCreatorTest {

	@Test
	public void aFailingLastBatchCommitsNoRow() throws Exception {
		// Each test class uses its own in-memory URL, so rows written by other tests in the same
		// JVM cannot reach this count.
		StandInTestDatabase.create("jdbc:hsqldb:mem:atrsk-expost-indic-batch-test");

		// The insert and the read-back run in the same runWithEmptyClient call, so both
		// DbFactory.getDb connections are opened under the same client.
		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			List<ATRSKExPostIndic> indics = new ArrayList<>();
			// i runs from 0 to 50, so i < 50 holds for the first 50 rows and only i = 50 gets a
			// null begin date.
			for (int i = 0; i < 51; i++) {
				ATRSKExPostIndic indic = new ATRSKExPostIndic();
				// the 51st row, alone in the last batch, has no begin date
				indic.setBeginDate(i < 50 ? new Date(0) : null);
				// Every other field gets a fixed value, so the null begin date is the only thing
				// that can make a row fail.
				indic.setCalculDate(new Date(0));
				indic.setPortfId(1);
				indic.setBenchId(1);
				indic.setFrequencyId(1);
				indic.setUdSegmentId(1);
				indic.setUserDefinedGroupId(1);
				indic.setEndDate(new Date(0));
				indics.add(indic);
			}
			try (Db db = DbFactory.getDb()) {
				new ATRSKExPostIndicBatchCreator().insert(indics, db);
				fail("the last batch fails");
			} catch (InvalidCodeException expected) {
				// the insert reports the failure
			}
			// A fresh connection reads the table after the failing one is closed, so the count
			// sees what the failed insert left behind.
			try (Db db = DbFactory.getDb()) {
				assertEquals(0, db.getQueryBuilder(AttrskExpostIndicType.INSTANCE).getQuery().executeAsMoList().size());
			}
		});
	}
}
