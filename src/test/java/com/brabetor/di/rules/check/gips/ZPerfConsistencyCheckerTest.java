/*
 * Checks ZPerfConsistencyChecker on one constituent row of a composite whose firm has the LOM
 * composite type. After the database is created, referential integrity is switched off through a
 * raw JDBC connection on the same URL. A firm, the composite's portfolio and the composite with
 * its start and end dates are then inserted. A constituent with exactly those dates is checked
 * through a rules context holding only the Db, and NONE is expected.
 */
package com.brabetor.di.rules.check.gips;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A constituent line of a composite of an LOM firm, checked against the composite stored in the
 * stand-in server's database.
 */
public class ZPerfConsistencyCheckerTest {

	/**
	 * The URL is shared by create and the raw JDBC connection, so both reach the same in-memory
	 * database.
	 */
	private static final String URL = "jdbc:hsqldb:mem:zperf-consistency-checker-test";

	@Test
	public void aFirstConstituentEndingOnTheCompositeEndDatePasses() throws Exception {
		StandInTestDatabase.create(URL);
		// Only the rows the check reads are written: the rows they link to are left out.
		try (Connection connection = DriverManager.getConnection(URL, "SA", ""); Statement statement = connection.createStatement()) {
			// This HSQLDB statement turns off foreign key enforcement for the whole database, so
			// child portfolio 11 and the rows the firm would link to need not exist.
			statement.execute("SET DATABASE REFERENTIAL INTEGRITY FALSE");
		}

		// GregorianCalendar months start at 0, so the 0 here and the 11 below are January and
		// December.
		Date start = new GregorianCalendar(2020, 0, 31).getTime();
		Date end = new GregorianCalendar(2023, 11, 31).getTime();
		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				// COMPOSITE_TYPE_ID set to LOM_TYPE selects the case under test.
				db.insert(ManagedObjectBuilder.initWithDefaultValues(GipsFirmType.INSTANCE)
						.set(GipsFirmType.ID, 1).set(GipsFirmType.CODE, "FIRM").set(GipsFirmType.NAME, "Firm")
						.set(GipsFirmType.COMPOSITE_TYPE_ID, TCompositeFirmTypeType.LOM_TYPE).getMo());
				// Portfolio 10 and composite 10 share an id, so the constituent's PARENT_PTF_ID of
				// 10 names both.
				db.insert(ManagedObjectBuilder.initWithDefaultValues(PortfolioType.INSTANCE)
						.set(PortfolioType.ID, 10).set(PortfolioType.CODE, "COMPOSITE").set(PortfolioType.NAME, "Composite").getMo());
				db.insert(ManagedObjectBuilder.initWithDefaultValues(GipsCompositeType.INSTANCE)
						.set(GipsCompositeType.ID, 10).set(GipsCompositeType.FIRM_ID, 1)
						.set(GipsCompositeType.START_DATE, start).set(GipsCompositeType.END_DATE, end).getMo());

				// The constituent spans exactly the composite's start and end, so an end date
				// equal to the composite's end date must count as consistent.
				assertEquals(FunctionalError.NONE, new ZPerfConsistencyChecker().check(ManagedObjectBuilder.initWithDefaultValues(PortfolioHierarchyCompositionType.INSTANCE)
						.set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, 10)
						.set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, 11)
						.set(PortfolioHierarchyCompositionType.BEGIN_DATE, start)
						.set(PortfolioHierarchyCompositionType.END_DATE, end).getMo(), StandInTestDatabase.rulesContext(db)));
			}
		});
	}

}
