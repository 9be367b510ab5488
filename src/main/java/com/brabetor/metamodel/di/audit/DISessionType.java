/*
 * Defines DI_SESSION, the record that the other audit types link to through their session fields.
 * A session has a required start time, an optional end time, a stream table name, a user, and an
 * optional format and status. It also carries retry and total-row counters, per-stage line counts,
 * and retry and alive flags. The static block makes the integer id the key, adds two date indexes
 * paired with the alive flag, and registers a display label.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.di.DIFormatType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TStatusType;

public class DISessionType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DISession").setTableName("DI_SESSION");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "SESSION_ID").setNullAllowed(false).asInteger();
	/**
	 * START_DATE and END_DATE are date-time fields, unlike the date-only fields in
	 * DIEntityAuditType.
	 */
	public static final DateField START_DATE = FieldFactory.init(builder, "startDate", "START_DATE").setNullAllowed(false).asDateTime();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDateTime();
	/**
	 * The Java name STREAM maps to the column STREAM_TABLE.
	 */
	public static final StringField STREAM = FieldFactory.init(builder, "stream", "STREAM_TABLE").setNullAllowed(false).asString();
	public static final IntegerField RETRY_COUNT = FieldFactory.init(builder, "retryCount", "RETRY_COUNT").setNullAllowed(false).setDefaultValue(0).asInteger();
	public static final IntegerField TOTAL_ROWS = FieldFactory.init(builder, "totalRows", "TOTAL_ROWS").setNullAllowed(false).setDefaultValue(0).asInteger();
	public static final LinkField FORMAT_ID = FieldFactory.init(builder, "formatId", "FORMAT_ID").setNullAllowed(true).asLink(DIFormatType.INSTANCE);
	public static final LinkField USER_ID = FieldFactory.init(builder, "userId", "USER_ID").setNullAllowed(false).asLink(TechUserType.INSTANCE);
	/**
	 * The constant is named LINES_ACCEPTED, but its field name is linesFiltered and its column is
	 * LINES_FILTERED, so queries by column must use LINES_FILTERED.
	 */
	public static final IntegerField LINES_ACCEPTED = FieldFactory.init(builder, "linesFiltered", "LINES_FILTERED").asInteger();
	/**
	 * The per-stage line counts set no nullability or default, so unlike RETRY_COUNT and
	 * TOTAL_ROWS they are not given 0 here.
	 */
	public static final IntegerField LINES_EXTRACTED = FieldFactory.init(builder, "linesExtracted", "LINES_EXTRACTED").asInteger();
	public static final IntegerField LINES_TRANSFORMED = FieldFactory.init(builder, "linesTransformed", "LINES_TRANSFORMED").asInteger();
	public static final IntegerField LINES_TRANSCODED = FieldFactory.init(builder, "linesTranscoded", "LINES_TRANSCODED").asInteger();
	public static final IntegerField LINES_LOADED = FieldFactory.init(builder, "linesloaded", "LINES_LOADED").asInteger();
	public static final IntegerField LINES_ADDED = FieldFactory.init(builder, "linesAdded", "LINES_ADDED").asInteger();
	public static final IntegerField LINES_EXCLUDED = FieldFactory.init(builder, "linesExcluded", "LINES_EXCLUDED").asInteger();
	public static final BooleanField TO_BE_RETRIED = FieldFactory.init(builder, "toBeRetried", "TO_BE_RETRIED").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
	/**
	 * Defaults to true, so a newly created session counts as alive until the flag is cleared.
	 */
	public static final BooleanField IS_ALIVE = FieldFactory.init(builder, "isAlive", "IS_ALIVE").setDefaultValue(Boolean.TRUE).setNullAllowed(false).asBoolean();
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID").setNullAllowed(true).asLink(TStatusType.INSTANCE);

	public static final int UNDEFINED = -1;

	static {
		builder.addKey(ID);
		// Both date indexes append IS_ALIVE, so a query over a date range can also filter on the
		// alive flag using the same index.
		builder.createIndex("DI_SESSION_END_DATE").add(END_DATE).add(IS_ALIVE);
		builder.createIndex("DI_SESSION_START_DATE").add(START_DATE).add(IS_ALIVE);
		builder.createIndexFromPk();

		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
				if (mo != null) {
					// The label is the id in brackets, so id 12 shows "Session [12]"; a null
					// object gives "".
					return "Session [" + mo.get(DISessionType.ID).toString() + "]";
				}
				return "";
			}
		});
	}
}
