/*
 * Checks that a mono-composed CompositeIndex that is refused for lacking a code leaves no
 * IndexWeightings row for its id. createCompositeIndex gets an index with an id, a name, a class
 * and the MONO_COMPOSED flag but no code, and InvalidCodeException is the expected outcome. A
 * second connection then counts the weightings whose INDEX_ID is 1.
 */
package com.brabetor.dao.drim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.model.drim.CompositeIndex;

import java.util.Date;

import org.junit.Test;

/**
 * Composite indexes created in the stand-in server's database.
 */
public class CompositeIndexDAOTest {

	@Test
	public void aMonoComposedIndexThatIsNotCreatedLeavesNoWeighting() throws Exception {
		StandInTestDatabase.create("jdbc:hsqldb:mem:composite-index-dao-test");

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			CompositeIndex index = new CompositeIndex();
			// no code: the index row is refused
			index.setId(1);
			index.setIndexName("Index");
			index.setIndexClassId(1);
			index.setIndexFlagCompo(CompositeIndexType.MONO_COMPOSED);
			try (Db db = DbFactory.getDb()) {
				// The trailing arguments 1, the current time and 5 are passed as they stand; only
				// the refusal matters here.
				new CompositeIndexDAO(db).createCompositeIndex(index, 1, new Date(), 5);
				fail("an index needs a code");
			} catch (InvalidCodeException expected) {
				// the index is not created
			} catch (ApplicationException e) {
				// Any ApplicationException other than the expected one is rethrown as an
				// AssertionError, so it fails the test with its cause.
				throw new AssertionError(e);
			}
			try (Db db = DbFactory.getDb()) {
				// Index id 1 is the id set above, so this counts exactly the weightings a partial
				// creation would have left.
				assertEquals(0, db.getQueryBuilder(IndexWeightingsType.INSTANCE, Constraints.equal(IndexWeightingsType.INDEX_ID, 1))
						.getQuery().executeAsMoList().size());
			}
		});
	}
}
