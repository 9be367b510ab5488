/*
 * Checks that ClassificationCreationRuleCache finds a bucket by its path when the path starts at a
 * bucket that has no parent of its own. The test stores segment GEO, three buckets and one
 * hierarchy link from EUROPE to FRANCE, and commits them. The cache is then loaded once with
 * initCache, and looking up the formatted path EUROPE, FRANCE must return bucket 902.
 */
package com.brabetor.di.rules.load.beforetransco;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.util.Arrays;

import org.junit.Test;

/**
 * The cache of the classification creation rule, read from the stand-in server's database.
 */
public class ClassificationCreationRuleCacheTest {

	@Test
	public void aBucketWhoseParentHasNoParentIsFoundByThePathFromThatParent() throws Exception {
		StandInTestDatabase.create("jdbc:hsqldb:mem:di-classification-cache-test");

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				// segment 900 with its root bucket ROOT; bucket EUROPE has no parent row, bucket FRANCE is under EUROPE
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdSegmentType.INSTANCE).set(UdSegmentType.ID, 900)
						.set(UdSegmentType.EXT_CODE, "GEO").set(UdSegmentType.EXT_NAME, "GEO").getMo());
				// ROOT shares id 900 with the segment. Buckets are tied to each other only through
				// the hierarchy row below.
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE).set(UdGroupType.ID, 900)
						.set(UdGroupType.EXT_CODE, "ROOT").set(UdGroupType.EXT_NAME, "ROOT").set(UdGroupType.UD_SEGMENT_ID, 900).getMo());
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE).set(UdGroupType.ID, 901)
						.set(UdGroupType.EXT_CODE, "EUROPE").set(UdGroupType.EXT_NAME, "EUROPE").set(UdGroupType.UD_SEGMENT_ID, 900).getMo());
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE).set(UdGroupType.ID, 902)
						.set(UdGroupType.EXT_CODE, "FRANCE").set(UdGroupType.EXT_NAME, "FRANCE").set(UdGroupType.UD_SEGMENT_ID, 900).getMo());
				// This is the only hierarchy row, making 901 the ancestor of 902; ROOT and EUROPE
				// have no ancestor row.
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdHierarchyType.INSTANCE).set(UdHierarchyType.ANCESTOR_ID, 901)
						.set(UdHierarchyType.GROUP_ID, 902).getMo());
				// The rows are committed before the cache is built from the same Db.
				db.commit();

				ClassificationCreationRuleCache cache = new ClassificationCreationRuleCache();
				cache.initCache(db);

				// getFormatedArray turns the two codes into the path key the cache is queried
				// with. The expected id 902 is FRANCE, the last element of the path.
				assertEquals(Integer.valueOf(902), cache.getUdGroupMo(TreatmentsUtils.getFormatedArray(Arrays.asList("EUROPE", "FRANCE"))).get(UdGroupType.ID));
			} catch (Exception e) {
				// Checked exceptions cannot leave the lambda, so they fail the test as an
				// AssertionError carrying the cause.
				throw new AssertionError(e);
			}
		});
	}
}
