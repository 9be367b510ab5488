package com.brabetor.di.rules.load.beforetransco;

import static org.junit.Assert.assertEquals;

import com.brabetor.bfw.config.BrabetorConfigLocator;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.multitenant.MultiTenantEntryPoint;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.igfay.jfig.JFig;
import org.junit.Test;

import standin.server.StandInDatabase;
import standin.server.StandInSettings;

/**
 * The cache of the classification creation rule, read from the stand-in server's database.
 */
public class ClassificationCreationRuleCacheTest {

	@Test
	public void aBucketWhoseParentHasNoParentIsFoundByThePathFromThatParent() throws Exception {
		Path directory = Files.createTempDirectory("di");
		if (System.getProperty(BrabetorConfigLocator.FILENAME_PROPERTY) == null) {
			Path configuration = directory.resolve("configuration.xml");
			Files.write(configuration, "<configuration><section name=\"properties\"/></configuration>".getBytes(StandardCharsets.UTF_8));
			System.setProperty(BrabetorConfigLocator.FILENAME_PROPERTY, configuration.toUri().toString());
		}
		JFig.initialize(new BrabetorConfigLocator(null));
		StandInSettings settings = new StandInSettings();
		System.setProperty(StandInSettings.DICTIONARY, settings.getDictionary());
		StandInDatabase database = new StandInDatabase("jdbc:hsqldb:mem:di-classification-cache-test");
		database.bind();
		database.create(settings);

		MultiTenantEntryPoint.DatabasePatcher.runWithEmptyClient(() -> {
			try (Db db = DbFactory.getDb()) {
				// segment 900 with its root bucket ROOT; bucket EUROPE has no parent row, bucket FRANCE is under EUROPE
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdSegmentType.INSTANCE).set(UdSegmentType.ID, 900)
						.set(UdSegmentType.EXT_CODE, "GEO").set(UdSegmentType.EXT_NAME, "GEO").getMo());
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE).set(UdGroupType.ID, 900)
						.set(UdGroupType.EXT_CODE, "ROOT").set(UdGroupType.EXT_NAME, "ROOT").set(UdGroupType.UD_SEGMENT_ID, 900).getMo());
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE).set(UdGroupType.ID, 901)
						.set(UdGroupType.EXT_CODE, "EUROPE").set(UdGroupType.EXT_NAME, "EUROPE").set(UdGroupType.UD_SEGMENT_ID, 900).getMo());
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdGroupType.INSTANCE).set(UdGroupType.ID, 902)
						.set(UdGroupType.EXT_CODE, "FRANCE").set(UdGroupType.EXT_NAME, "FRANCE").set(UdGroupType.UD_SEGMENT_ID, 900).getMo());
				db.insert(ManagedObjectBuilder.initWithDefaultValues(UdHierarchyType.INSTANCE).set(UdHierarchyType.ANCESTOR_ID, 901)
						.set(UdHierarchyType.GROUP_ID, 902).getMo());
				db.commit();

				ClassificationCreationRuleCache cache = new ClassificationCreationRuleCache();
				cache.initCache(db);

				assertEquals(Integer.valueOf(902), cache.getUdGroupMo(TreatmentsUtils.getFormatedArray(Arrays.asList("EUROPE", "FRANCE"))).get(UdGroupType.ID));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
