/*
 * Creates an in-memory HSQLDB through StandInTestDatabase. Inside
 * MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient it opens a Db and asks
 * SimpleTypologiesManagerImpl whether an instrument with the government fixed-income category id
 * is a government category.
 */
package com.brabetor.functionaltools;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.di.StandInTestDatabase;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;

import org.junit.Test;

/**
 * The typologies read once from the stand-in server's database, as created from the seeded rows.
 */
public class SimpleTypologiesManagerImplTest {

	@Test
	public void theSeededGovernmentCategoryIsAGovernmentCategory() throws Exception {
		// A database name of its own keeps this in-memory database apart from those that other
		// tests create.
		StandInTestDatabase.create("jdbc:hsqldb:mem:simple-typologies-manager-test");

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				SimpleTypologiesManager manager = new SimpleTypologiesManagerImpl(db);
				assertTrue(manager.isGovernmentCategory(ManagedObjectBuilder.init(ATTRInstrumentType.INSTANCE)
						.set(ATTRInstrumentType.FIXED_INCOME_CATEGORY_ID, TFixedIncomeCategoryType.GOVERNMENT_ID).getMo()));
			} catch (Exception e) {
				// Checked exceptions are wrapped in an AssertionError, so the test fails with the
				// cause attached.
				throw new AssertionError(e);
			}
		});
	}
}
