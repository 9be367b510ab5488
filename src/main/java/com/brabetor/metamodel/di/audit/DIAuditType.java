/*
 * Defines DI_AUDIT, with one row per source line processed in a session. A row holds the line
 * number, the source, an integration status, raw text of up to 4000 characters and a retry flag.
 * Two soft self-links point from a row to the line it duplicates and to the line it was aggregated
 * onto. The registered stringifiers turn the id and line positions into display text, and
 * getPosition is shared by the line-number and duplicated-line renderers.
 */
package com.brabetor.metamodel.di.audit;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class DIAuditType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DIAudit").setTableName("DI_AUDIT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * The Java name ID maps to the column AUDIT_ID, which is the table's single key.
	 */
	public static final LongField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asLong();
	public static final LinkField SESSION_ID = FieldFactory.init(builder, "sessionId", "SESSION_ID").setNullAllowed(false).asLink(DISessionType.INSTANCE);
	public static final IntegerField LINE_NUMBER = FieldFactory.init(builder, "lineNumber", "LINE_NUMBER").setNullAllowed(true).asInteger();
	public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").setNullAllowed(false).asLink(DISourceType.INSTANCE);
	public static final LinkField STATUS = FieldFactory.init(builder, "status", "STATUS").setNullAllowed(false).asLink(TIntegrationStatusType.INSTANCE);
	public static final StringField SOURCE_LINE = FieldFactory.init(builder, "sourceLine", "SOURCE_LINE").asString(4000);
	public static final BooleanField TO_BE_RETRIED = FieldFactory.init(builder, "toBeRetried", "TO_BE_RETRIED").setDefaultValue(Boolean.FALSE).setNullAllowed(false).asBoolean();
	/**
	 * Both self-links target INSTANCE, which must be initialized earlier in textual order, so
	 * INSTANCE has to stay above these fields.
	 */
	public static final LongLinkField DUPLICATED_LINE_ID = FieldFactory.init(builder, "duplicatedLineId", "DUPLICATED_LINE_ID").setNullAllowed(true).asSoftLongLink(INSTANCE);
	public static final LongLinkField AGGREGATION_LINE_ID = FieldFactory.init(builder, "aggregationOnLineId", "AGGREGATION_LINE_ID").setNullAllowed(true).asSoftLongLink(INSTANCE);

	/**
	 * Marker stored in LINE_NUMBER for aggregated rows. getPosition shows it as an empty string
	 * instead of shifting it to -999.
	 */
	public static final Integer AGGREGATED_LINE = -1000;

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// The index leads with session and status so that session-scoped status queries can use
		// it, followed by the two link columns and the id.
		builder.createIndex("IDX_AUDIT_SESSION").add(SESSION_ID).add(STATUS).add(DUPLICATED_LINE_ID).add(AGGREGATION_LINE_ID).add(ID);
		builder.createIndex("IDX_AUDIT_STATUS").add(STATUS);
		builder.createIndex("IDX_AUDIT_DUPLICATED_LINE").add(DUPLICATED_LINE_ID);

		TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
			if (mo == null) {
				return "";
			}
			return "Audit " + mo.get(ID).toString();
		});
		FieldStringifiers.registerStringifier(LINE_NUMBER, (mo, moSet) -> {
			if (mo == null) {
				return null;
			}
			return getPosition(mo.get(LINE_NUMBER));
		});
		FieldStringifiers.registerStringifier(DUPLICATED_LINE_ID, (mo, moSet) -> {
			if (mo == null) {
				return null;
			}
			Long duplicatedLineId = mo.get(DUPLICATED_LINE_ID);
			if (duplicatedLineId == null) {
				return "";
			}
			// A referenced line that is not present in moSet shows "".
			ManagedObject sourceMo = moSet.findMo(KeyBuilder.createSingle(INSTANCE, duplicatedLineId));
			if (sourceMo == null) {
				return "";
			}
			return getPosition(sourceMo.get(LINE_NUMBER));
		});
	}

	/**
	 * Converts a stored zero-based line number to display text. Null stays null, the aggregated
	 * marker -1000 becomes "", and any other value is shifted up by one, so 0 gives "1" and 41
	 * gives "42".
	 */
	private static String getPosition(Integer pos) {
		if (pos == null) {
			return null;
		}
		// equals compares by value. Using == on boxed Integers would compare references, and -1000
		// lies outside the small-value Integer cache.
		if (AGGREGATED_LINE.equals(pos)) {
			return "";
		}
		return "" + (pos + 1);
	}
}
