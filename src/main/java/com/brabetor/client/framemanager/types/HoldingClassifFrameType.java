/*
 * Defines the HoldingClassifFrame object type, whose frame carries an optional portfolio link and
 * a DataProvider object stored as a blob. The DataProvider interface supplies the classification
 * settings: a date, classification and configuration ids, and three flags. Its DEFAULT constant
 * gives a fallback set of those values.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class HoldingClassifFrameType {
	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"HoldingClassifFrame").setNotInDatabase();

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final LinkField PORTF_ID = FieldFactory
			.init(builder, "portfId", "PORTF_ID").setNullAllowed(true)
			.asLink(PortfolioType.INSTANCE);

	/**
	 * Declared nullable like PORTF_ID, so either frameMo argument may be null.
	 */
	public static final BlobField<DataProvider> DATA_PROVIDER = FieldFactory.init(builder, "dataProvider", "DATA_PROVIDER")
			.setNullAllowed(true).asBlob(DataProvider.class);

	// frame mo
	public static ManagedObject frameMo(Integer portfId, DataProvider dataProvider) {
		return ManagedObjectBuilder
				.init(INSTANCE)
				.set(PORTF_ID, portfId)
				.set(DATA_PROVIDER, dataProvider)
				.getMo();
	}

	public interface DataProvider {
		Date getDate();
		Integer getClassificationId();
		Integer getConfigurationId();
		boolean isLookThroughEnabled();
		boolean isHeadStockAnalysis();
		boolean isWithBenchmarkInstrument();

		/**
		 * Interface fields are implicitly public static final, so DEFAULT is one shared instance.
		 * It returns null for both ids and false for all three flags.
		 */
		DataProvider DEFAULT = new DataProvider() {

			@Override
			public Date getDate() {
				// A new Date is created on each call, so the default date is the current time at
				// the moment getDate is called rather than a fixed value.
				return new Date();
			}

			@Override
			public Integer getClassificationId() {
				return null;
			}

			@Override
			public Integer getConfigurationId() {
				return null;
			}

			@Override
			public boolean isLookThroughEnabled() {
				return false;
			}

			@Override
			public boolean isHeadStockAnalysis() {
				return false;
			}

			@Override
			public boolean isWithBenchmarkInstrument() {
				return false;
			}
		};
	}
}
