/*
 * Creates the currency and currency-quote tables in an in-memory HSQLDB database, with currency 1
 * EUR and two quotes for it, 1.5 and 2.5. It builds a joined query on quotes, filtered on rate
 * 1.5, and adds the same inner join to currencies twice under the alias CUR. The query must return
 * the 1.5 quote alone.
 */
package com.brabetor.core.sql.select.joined;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.connectivity.hsqldb.HsqldbJoinedQueryBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A join given twice under one alias is written once, so its values are bound once too.
 */
public class SqlRequestJoinedQueryTest {

	@Test
	public void joinRepeatedUnderOneAliasKeepsTheWhereValueInPlace() throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:joinedQueryTest", "SA", "")) {
			try (Statement statement = connection.createStatement()) {
				// Table and column names come from the metamodel, so the SQL the builder writes
				// matches the tables created here.
				statement.execute("CREATE TABLE " + TCurrencyType.INSTANCE.getTableName() + " (" + TCurrencyType.ID.getColumnName() + " INT, "
						+ TCurrencyType.CURRENCY_ISO_CODE.getColumnName() + " VARCHAR(3))");
				statement.execute("CREATE TABLE " + CurrencyQuoteType.INSTANCE.getTableName() + " (" + CurrencyQuoteType.CURRENCY_ID.getColumnName()
						+ " INT, " + CurrencyQuoteType.RATE.getColumnName() + " DOUBLE)");
				statement.execute("INSERT INTO " + TCurrencyType.INSTANCE.getTableName() + " VALUES (1, 'EUR')");
				statement.execute("INSERT INTO " + CurrencyQuoteType.INSTANCE.getTableName() + " VALUES (1, 1.5)");
				statement.execute("INSERT INTO " + CurrencyQuoteType.INSTANCE.getTableName() + " VALUES (1, 2.5)");
			}
			// The where constraint is RATE = 1.5 on the quote table, the main type of the query.
			SqlJoinedQueryBuilder builder = new HsqldbJoinedQueryBuilder(connection, Constraints.equal(CurrencyQuoteType.RATE, 1.5),
					CurrencyQuoteType.INSTANCE, null);
			// The quote's CURRENCY_ID under the alias MAIN must equal the currency ID under CUR.
			// The CUR ISO code must also be EUR, which adds a bound value to the join clause.
			Constraint on = Constraints.and(Constraints.equal(CurrencyQuoteType.CURRENCY_ID, "MAIN", TCurrencyType.ID, "CUR"),
					Constraints.equal(TCurrencyType.CURRENCY_ISO_CODE, "CUR", "EUR"));
			builder.addInnerJoinOn(TCurrencyType.INSTANCE, on, "CUR");
			// Second, identical call. The join is written once, so the bind values stay in order:
			// EUR for the join, then 1.5 for the where clause.
			builder.addInnerJoinOn(TCurrencyType.INSTANCE, on, "CUR");
			builder.select(CurrencyQuoteType.RATE);

			List<ManagedObject> rows = new ArrayList<>();
			builder.getQuery().executeAsMoList(rows::add);
			// Both quotes are in EUR, so only the rate filter separates them. A count of 1 shows
			// that 1.5 was bound to the rate placeholder.
			assertEquals(1, rows.size());
		}
	}
}
