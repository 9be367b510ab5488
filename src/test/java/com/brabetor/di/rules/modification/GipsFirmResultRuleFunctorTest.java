/*
 * Checks that GipsFirmResultRuleFunctor marks every firm result of one load as loaded, not just
 * one. For ids 1 and 2 it first hands a MoOperation to processMoOperation, then inserts the
 * matching rows, and then calls close once. Each row read back must have IS_LOADED set to true.
 * Because the rows are written only after processMoOperation has run, the flags can only be found
 * set if close updates the stored rows.
 */
package com.brabetor.di.rules.modification;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.engine.load.plans.PlanificationKey;
import com.brabetor.di.rules.RulesContextImpl;
import com.brabetor.metamodel.gips.GipsFirmResultType;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The loaded flags of GIPS firm results, in the stand-in server's database.
 */
public class GipsFirmResultRuleFunctorTest {

	@Test
	public void twoFirmResultsOfOneLoadAreBothMarkedLoaded() throws Exception {
		StandInTestDatabase.create("jdbc:hsqldb:mem:di-gips-firm-result-test");

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				Date endDate = new GregorianCalendar(2024, 0, 31).getTime();
				GipsFirmResultRuleFunctor functor = new GipsFirmResultRuleFunctor();
				RulesContextImpl rulesContext = new RulesContextImpl(db, null, null, null);
				// the rule runs on each line before the load writes the line's row
				for (int id = 1; id <= 2; id++) {
					// Each operation gets its own planification key on the firm result type, with
					// a null second part.
					MoOperation moOperation = new MoOperation(new PlanificationKey(GipsFirmResultType.INSTANCE, null), null);
					moOperation.set(GipsFirmResultType.ID, id);
					moOperation.set(GipsFirmResultType.FIRM_ID, 1);
					moOperation.set(GipsFirmResultType.END_DATE, endDate);
					// Both results share firm 1 and the end date but differ in currency and in
					// assets (1000.0 and 2000.0), so they are distinct results of one firm and
					// date.
					moOperation.set(GipsFirmResultType.CURRENCY_ID, id);
					moOperation.set(GipsFirmResultType.END_AUM, 1000.0 * id);
					functor.processMoOperation(moOperation, rulesContext);
				}
				for (int id = 1; id <= 2; id++) {
					// The stored rows repeat the values given to the operations, as the load would
					// write them after the rule has run.
					db.insert(ManagedObjectBuilder.initWithDefaultValues(GipsFirmResultType.INSTANCE).set(GipsFirmResultType.ID, id)
							.set(GipsFirmResultType.FIRM_ID, 1).set(GipsFirmResultType.END_DATE, endDate).set(GipsFirmResultType.CURRENCY_ID, id)
							.set(GipsFirmResultType.END_AUM, 1000.0 * id).getMo());
				}
				// close gets null and the Db, and it runs after both inserts, so the flags it sets
				// can land on both stored rows.
				functor.close(null, db);

				for (int id = 1; id <= 2; id++) {
					ManagedObject resultMo = db.getQueryBuilder(GipsFirmResultType.INSTANCE, Constraints.equal(GipsFirmResultType.ID, id))
							.selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
					// The message names the id, so a failure shows which of the two results was
					// left unflagged.
					assertEquals("result " + id, Boolean.TRUE, resultMo.get(GipsFirmResultType.IS_LOADED));
				}
			} catch (Exception e) {
				// Checked exceptions cannot leave the lambda, so they fail the test as an
				// AssertionError carrying the cause.
				throw new AssertionError(e);
			}
		});
	}
}
