/*
 * Runs a full import of a three-line CSV of currency quotes through DataImportEngine and inspects
 * what it wrote. The file and an XML source and format description are prepared first, then the
 * database is created. Inside the client block the engine is built and run. The test reads the
 * stored quotes back, keyed by ISO code, then finds the refused line through the audit rows of the
 * returned session and that row's audit log entry.
 */
package com.brabetor.di.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.di.dictionaries.DictionaryLocatorFromFile;
import com.brabetor.di.utils.ProcessCancelChecker;
import com.brabetor.metamodel.di.audit.DIAuditLogType;
import com.brabetor.metamodel.di.audit.DIAuditType;
import com.brabetor.metamodel.di.audit.TIntegrationStatusType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * An import of a CSV file on the currency quotes stream of the shipped dictionary, in the stand-in
 * server's database.
 */
public class DataImportEngineTest {

	@Test
	public void theGoodLinesOfACsvFileAreLoadedAndALineWithABadValueIsRefusedWithTheEnginesMessage() throws Exception {
		// A temporary directory is used because the csv element locates the file through
		// directoryPath plus namingConvention.
		Path directory = Files.createTempDirectory("di");
		// There is one header line, then three data lines. USD and GBP carry numeric rates, while
		// JPY carries "abc" in the RATE column, which must be refused.
		Files.write(directory.resolve("quotes.csv"), "CURRENCY;DATE;RATE\nUSD;2024-03-01;1.08\nGBP;2024-03-01;0.85\nJPY;2024-03-01;abc\n".getBytes(StandardCharsets.UTF_8));
		// headerCount 1 skips the CURRENCY;DATE;RATE line. Positions 0, 1 and 2 map to CURRENCY,
		// QUOTE_DATE and RATE, dates are read with yyyy-MM-dd as in the file, and isBestEffort is
		// on because the good lines are expected to load although one line fails.
		String format = "<source><csv headerCount=\"1\" separator=\";\" directoryPath=\"" + directory + "\" namingConvention=\"quotes.csv\"/>"
				+ "<format name=\"Quotes\" stream=\"CURRENCY_QUOTE\" datePattern=\"yyyy-MM-dd\" isBestEffort=\"true\">"
				+ "<column field=\"CURRENCY\" pos=\"0\"/><column field=\"QUOTE_DATE\" pos=\"1\"/><column field=\"RATE\" pos=\"2\"/></format></source>";
		StandInTestDatabase.create("jdbc:hsqldb:mem:di-engine-test");

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				// Only the dictionary locator and the technical context built on db are real;
				// every other collaborator is passed as its NULL constant.
				DataImportEngine engine = new DataImportEngine(new DictionaryLocatorFromFile(), DILogger.NULL, DIAdditionnalProcessLauncher.NULL,
						ImpactAnalysisLauncher.NULL, ImpactRecomputeValuationsService.NULL, RimesDataProviderService.NULL, ProcessCancelChecker.NULL,
						TechnicalContext.init(ServicesRepository.NULL, db));
				// The first argument is passed as 1; the returned session id is what ties the
				// audit rows checked below to this run.
				Integer sessionId = engine.run(1, format);

				// Quotes store a currency id rather than a code, so each quote's currency row is
				// looked up in order to key the map by ISO code.
				Map<String, Double> rates = new HashMap<>();
				for (ManagedObject quoteMo : db.getQueryBuilder(CurrencyQuoteType.INSTANCE).selectAll().getQuery().executeAsMoList()) {
					ManagedObject currencyMo = db.getQueryBuilder(TCurrencyType.INSTANCE, Constraints.equal(TCurrencyType.ID, quoteMo.get(CurrencyQuoteType.CURRENCY_ID)))
							.selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
					rates.put(currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE), quoteMo.get(CurrencyQuoteType.RATE));
				}
				// A size of 2 proves the JPY line wrote no quote, and the delta of 0.0 demands the
				// rates exactly as parsed.
				assertEquals(2, rates.size());
				assertEquals(1.08, rates.get("USD"), 0.0);
				assertEquals(0.85, rates.get("GBP"), 0.0);

				// Refused lines are selected by this session's id and the extraction-failed
				// status, so audit rows with other statuses are not counted.
				MoList refused = db.getQueryBuilder(DIAuditType.INSTANCE, Constraints.and(Constraints.equal(DIAuditType.SESSION_ID, sessionId),
						Constraints.equal(DIAuditType.STATUS, TIntegrationStatusType.STATUS_EXTRACTION_FAILED))).selectAll().getQuery().executeAsMoList();
				assertEquals(1, refused.size());
				// The audit keeps the raw source line exactly as it appears in the file, without
				// its line break.
				assertEquals("JPY;2024-03-01;abc", refused.get(0).get(DIAuditType.SOURCE_LINE));
				ManagedObject logMo = db.getQueryBuilder(DIAuditLogType.INSTANCE, Constraints.equal(DIAuditLogType.AUDIT_ID, refused.get(0).get(DIAuditType.ID)))
						.selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
				// The log row must name RATE as the failing field. Its message must quote the bad
				// value, and it is also the assertion text, so a failure shows it.
				assertEquals("RATE", logMo.get(DIAuditLogType.FIELD));
				assertTrue(logMo.get(DIAuditLogType.MESSAGE), logMo.get(DIAuditLogType.MESSAGE).contains("abc"));
			} catch (Exception e) {
				// Checked exceptions cannot leave the lambda, so any of them becomes an
				// AssertionError that fails the test with its cause.
				throw new AssertionError(e);
			}
		});
	}
}
