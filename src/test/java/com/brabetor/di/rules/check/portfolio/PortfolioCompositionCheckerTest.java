/*
 * Checks PortfolioCompositionChecker on a benchmark definition line of an aggregated portfolio
 * whose begin date equals the begin date of the stored composition. After create, foreign keys are
 * disabled through a raw JDBC connection on the same URL. One composition row with parent 10 and
 * child 11 is inserted, and a line with the same parent, child and begin date is checked. NONE is
 * the expected result.
 */
package com.brabetor.di.rules.check.portfolio;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.metamodel.portfolio.AggregatedPortfolioBmkDefinitionType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A benchmark definition line of an aggregated portfolio, checked against the portfolio's stored
 * composition in the stand-in server's database.
 */
public class PortfolioCompositionCheckerTest {

	/**
	 * The URL is shared by create and the raw JDBC connection, so the integrity switch applies to
	 * the database the checker reads.
	 */
	private static final String URL = "jdbc:hsqldb:mem:portfolio-composition-checker-test";

	@Test
	public void aLineStartingOnTheDayTheCompositionBeginsPasses() throws Exception {
		StandInTestDatabase.create(URL);
		// The composition row alone is enough here: the portfolios it links are left out.
		try (Connection connection = DriverManager.getConnection(URL, "SA", ""); Statement statement = connection.createStatement()) {
			statement.execute("SET DATABASE REFERENTIAL INTEGRITY FALSE");
		}

		// Month index 0 and day 1 give the first day of the year. The stored row and the checked
		// line share this value, so their begin dates are equal to the millisecond.
		Date compositionBegin = new GregorianCalendar(2024, 0, 1).getTime();
		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				// No END_DATE is set, so the row keeps whatever initWithDefaultValues gives it.
				db.insert(ManagedObjectBuilder.initWithDefaultValues(PortfolioCompositionType.INSTANCE)
						.set(PortfolioCompositionType.PARENT_PTF_ID, 10)
						.set(PortfolioCompositionType.CHILD_PTF_ID, 11)
						.set(PortfolioCompositionType.BEGIN_DATE, compositionBegin).getMo());
				// The line carries the same parent 10 and child 11 as the stored row, so the
				// checker can match it to that composition.
				ManagedObject line = ManagedObjectBuilder.initWithDefaultValues(AggregatedPortfolioBmkDefinitionType.INSTANCE)
						.set(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID, 10)
						.set(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID, 11)
						.set(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, compositionBegin).getMo();

				// The RuleKey pairs the line's type with the rule name checkPortfolioComposition.
				PortfolioCompositionChecker checker = new PortfolioCompositionChecker(new RuleKey(AggregatedPortfolioBmkDefinitionType.INSTANCE, "checkPortfolioComposition"));
				// The third argument is passed as true, and with it a line starting on the
				// composition's first day must pass.
				assertEquals(FunctionalError.NONE, checker.check(line, StandInTestDatabase.rulesContext(db), true));
			}
		});
	}

}
