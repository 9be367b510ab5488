/*
 * Creates the QUOTE table in an in-memory HSQLDB from the SQL that HSqlGeneratorSql generates,
 * inserts rows by plain JDBC, and reads closing prices through a QuoteManager built on a Db over
 * the same connection. The table is created before each test and dropped after it, so rows never
 * leak between tests. One test checks that a later quote without a closing price does not mask an
 * earlier one that has it. The other checks that the latest quote before the period belongs to the
 * instrument asked, even after another instrument was loaded.
 */
package com.brabetor.functionaltools.instrument;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.generator.HSqlGeneratorSql;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.segmentation.dynamic.InstrumentGroupParameters;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Quotes of provider 1 read from an in-memory QUOTE table, for the period 10 to 20 January 2020.
 */
public class QuoteManagerTest {

	private static final Integer PROVIDER = 1;

	private Connection connection;
	private Db db;

	@Before
	public void createQuoteTable() throws Exception {
		// Every test opens the same named in-memory database, so dropping the table after each
		// test is what keeps the next one starting empty.
		connection = DriverManager.getConnection("jdbc:hsqldb:mem:quoteManagerTest", "SA", "");
		try (Statement statement = connection.createStatement()) {
			String sql = new HSqlGeneratorSql().generateTableSql(QuoteType.INSTANCE, false).trim();
			// The generated script may end with a semicolon, which is removed before the script
			// runs as one JDBC statement.
			statement.execute(sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql);
		}
		// The Db wraps this very connection, so QuoteManager sees the rows inserted through it.
		db = DbFactory.getDb(connection);
	}

	@After
	public void dropQuoteTable() throws Exception {
		try (Statement statement = connection.createStatement()) {
			statement.execute("DROP TABLE " + QuoteType.INSTANCE.getTableName());
		}
		connection.close();
	}

	/**
	 * Inserts one quote of provider 1 for a January day; a price may be null to leave its column
	 * empty.
	 */
	private void quote(int instrId, int dayOfJanuary, Double closingPrice, Double openingPrice) throws Exception {
		try (PreparedStatement statement = connection.prepareStatement("INSERT INTO " + QuoteType.INSTANCE.getTableName() + " ("
				+ QuoteType.INSTR_ID.getColumnName() + ", " + QuoteType.PRICE_DATE.getColumnName() + ", "
				+ QuoteType.DATA_PROVIDER_ID.getColumnName() + ", " + QuoteType.CLOSING_PRICE.getColumnName() + ", "
				+ QuoteType.OPENING_PRICE.getColumnName() + ") VALUES (?, ?, ?, ?, ?)")) {
			statement.setInt(1, instrId);
			// PRICE_DATE is bound as java.sql.Date, the JDBC type for a date column.
			statement.setObject(2, new java.sql.Date(january(dayOfJanuary).getTime()));
			statement.setInt(3, PROVIDER);
			statement.setObject(4, closingPrice);
			statement.setObject(5, openingPrice);
			statement.executeUpdate();
		}
	}

	/**
	 * Month 0 of GregorianCalendar is January.
	 */
	private static Date january(int day) {
		return new GregorianCalendar(2020, 0, day).getTime();
	}

	private QuoteManager quoteManager() {
		// The period runs from the 10th to the 20th, and both closing and opening prices are
		// loaded.
		return new QuoteManager(january(10), january(20), db,
				Arrays.<DoubleField>asList(QuoteType.CLOSING_PRICE, QuoteType.OPENING_PRICE), null);
	}

	private static Double closingPrice(QuoteManager quoteManager, int instrId, int dayOfJanuary) {
		// Asks for the closing price of provider 1 at the given day; a missing quote gives null.
		ManagedObject quoteMo = quoteManager.getQuote(instrId, PROVIDER, january(dayOfJanuary), null,
				QuoteType.CLOSING_PRICE, InstrumentGroupParameters.NULL);
		return quoteMo == null ? null : quoteMo.get(QuoteType.CLOSING_PRICE);
	}

	@Test
	public void aQuoteWithoutTheFieldDoesNotHideTheLatestQuoteThatHasIt() throws Exception {
		// On the 13th only the opening price is set, so asking for the 15th must skip that row and
		// return 102, the closing price of the 14th.
		quote(7, 12, 100.0, 99.0);
		quote(7, 13, null, 101.0);
		quote(7, 14, 102.0, 101.5);
		try (QuoteManager quoteManager = quoteManager()) {
			assertEquals(102.0, closingPrice(quoteManager, 7, 15), 0.0);
		}
	}

	@Test
	public void theLatestQuoteBeforeThePeriodIsTheOneOfTheInstrumentAsked() throws Exception {
		// For instrument 7, the 5th is before the period and the 18th is after the 15th asked, so
		// the only usable closing price is 70 from the 5th.
		quote(7, 5, 70.0, null);
		quote(7, 18, 75.0, null);
		quote(8, 5, 80.0, null);
		// Instrument 8 has a quote inside the period on the 12th, so its answer is 81, not the 80
		// from before the period.
		quote(8, 12, 81.0, null);
		try (QuoteManager quoteManager = quoteManager()) {
			// instrument 7 is loaded first, then instrument 8, then 7 again needs its quote of the 5th
			assertEquals(70.0, closingPrice(quoteManager, 7, 15), 0.0);
			assertEquals(81.0, closingPrice(quoteManager, 8, 15), 0.0);
			// Asking for 7 again after 8 must still give 70, not 8's pre-period price of 80.
			assertEquals(70.0, closingPrice(quoteManager, 7, 15), 0.0);
		}
	}
}
