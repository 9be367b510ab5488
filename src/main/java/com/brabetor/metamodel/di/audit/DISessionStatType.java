/*
 * Defines DI_SESSION_STAT, which holds created, updated and passed row counts for each table a
 * session touched. The session and table name form the key, giving one counter row per session and
 * table.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class DISessionStatType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DISessionStat").setTableName("DI_SESSION_STAT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID").setNullAllowed(false).asLink(DISessionType.INSTANCE);
	public static final StringField DRIM_TABLE = FieldFactory.init(builder, "drimTable", "DRIM_TABLE").setNullAllowed(false).asString();
	/**
	 * All three counters are non-null with a default of 0, so a new row reads 0 for any count that
	 * is not set.
	 */
	public static final IntegerField CREATED_ROW_COUNT = FieldFactory.init(builder, "createdRowCount", "CREATED_ROW_COUNT").setNullAllowed(false).setDefaultValue(0).asInteger();
	public static final IntegerField UPDATED_ROW_COUNT = FieldFactory.init(builder, "updatedRowCount", "UPDATED_ROW_COUNT").setNullAllowed(false).setDefaultValue(0).asInteger();
	public static final IntegerField PASSED_ROW_COUNT = FieldFactory.init(builder, "passedRowCount", "PASSED_ROW_COUNT").setNullAllowed(false).setDefaultValue(0).asInteger();

	static {
		builder.addKey(SESSION_ID);
		builder.addKey(DRIM_TABLE);
		builder.createIndexFromPk();
	}
}
