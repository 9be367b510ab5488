/*
 * Defines the IndexValorizationFrame object type, given a table name rather than marked
 * not-in-database. It has a nullable link to a composite index and a from/to date range, and
 * frameMo fills one frame ManagedObject from those three values.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.index.CompositeIndexType;

import java.util.Date;

public class IndexValorizationFrameType {

	// object type
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndexValorizationFrame").setTableName("INDEX_VALORIZATION_FRAME");

	public static final ObjectType INSTANCE = builder.getObjectType();

	// fields
	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID")
			.setNullAllowed(true)
			.asLink(CompositeIndexType.INSTANCE);
	public static final DateField FROM_DATE = FieldFactory.init(builder, "fromDate",
			"FROM_DATE").asDate();
	public static final DateField TO_DATE = FieldFactory.init(builder, "toDate",
			"TO_DATE").asDate();

	// frame mo
	public static ManagedObject frameMo(
			Integer indexId, Date beginDate, Date endDate) {

		// beginDate and endDate are written to FROM_DATE and TO_DATE. A null indexId is accepted
		// because INDEX_ID allows null, while the date fields declare no null rule.
		return ManagedObjectBuilder.init(INSTANCE).set(INDEX_ID, indexId)
				.set(FROM_DATE, beginDate).set(TO_DATE, endDate).getMo();
	}
}
