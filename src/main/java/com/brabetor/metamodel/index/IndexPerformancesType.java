/*
 * Declares the INDEX_PERFORMANCES table, which stores a non-null return for a composite index over
 * a period, identified by index, frequency and performance date, with a begin date and status link
 * that are not marked non-null.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TStatusType;

public class IndexPerformancesType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("IndexPerformances").setTableName("INDEX_PERFORMANCES");
	public final static ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField FREQUENCY_ID = FieldFactory.init(builder, "frequencyId", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "IPERF_BEGIN_DATE").asDate(); 
	/**
	 * This column is non-null, so every performance row must carry a return value.
	 */
	public static final DoubleField RETURN_OVER_THE_PERIOD = FieldFactory.init(builder, "returnOverThePeriod", "IPERF_RETURN").setNullAllowed(false).asDouble();
	public static final DateField PERF_DATE = FieldFactory.init(builder, "perfDate", "IPERF_DATE").setNullAllowed(false).asDate();
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(true).asLink(TStatusType.INSTANCE);
	public static final LinkField INDEX_ID = FieldFactory.init(builder, "indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);
	
	static {
		// The key of index, frequency and date allows one row per index, frequency and date. For
		// example, an index may hold rows for two frequencies on the same date, but not two rows
		// for one frequency on one date.
		builder.addKey(INDEX_ID);
		builder.addKey(FREQUENCY_ID);
		builder.addKey(PERF_DATE);
		builder.createIndexFromPk();

	}
}
