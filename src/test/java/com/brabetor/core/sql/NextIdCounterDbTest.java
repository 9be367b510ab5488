/*
 * Creates an in-memory HSQLDB database, then inserts portfolio 710 through a Db from DbFactory. It
 * wraps that Db in a NextIdCounterDb and sends the wrapper a truncate and then a DELETE patch on
 * the portfolio table. After each step the row must still be read back through the wrapped Db.
 */
package com.brabetor.core.sql;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.metamodel.portfolio.PortfolioType;

import org.junit.Test;

/**
 * The counting Db of a dry pass, over the stand-in server's database.
 */
public class NextIdCounterDbTest {

	@Test
	public void aDryPassChangesNoRowOfTheWrappedDb() throws Exception {
		StandInTestDatabase.create("jdbc:hsqldb:mem:next-id-counter-db-test");

		// Exceptions inside the lambda are rethrown as AssertionError, so the test fails with the
		// cause attached.
		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				// initWithDefaultValues fills the fields not set here, so the insert gets a full
				// row.
				db.insert(ManagedObjectBuilder.initWithDefaultValues(PortfolioType.INSTANCE).set(PortfolioType.ID, 710)
						.set(PortfolioType.CODE, "P710").set(PortfolioType.NAME, "P710").getMo());
				NextIdCounterDb counterDb = new NextIdCounterDb(db);
				counterDb.executeTruncate(PortfolioType.INSTANCE);
				// Exactly one row with ID 710 after the truncate; 0 would mean the truncate
				// reached the table.
				assertEquals(1, db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, 710)).getQuery().executeAsMoList().size());
				// The DELETE has no WHERE clause, so if run on the database it would remove every
				// portfolio row, including 710.
				counterDb.executePatch("DELETE FROM " + PortfolioType.INSTANCE.getTableName());
				assertEquals(1, db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, 710)).getQuery().executeAsMoList().size());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
