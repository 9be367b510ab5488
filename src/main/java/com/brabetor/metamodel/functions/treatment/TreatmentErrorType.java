package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TTreatmentType;

/**
 * <p>
 * Contains details of errors encountered by treatments.
 * </p>
 */
@Deprecated
public class TreatmentErrorType
{

	/** The Object Type builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentError")
			.setTableName("TREATMENT_ERROR")
			.asDocumentable(DocCategory.PROCESSES);

	/** The resulting Object Type instance, ready to use. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Link to the technical user. */
	public static final LinkField LAST_TREATMENT = FieldFactory.init(builder, "techGuid", "TECH_GUID")
			.setNullAllowed(true)
			.asLink(TechUserType.INSTANCE);

	/** Link to the message. */
	public static final LinkField MSG_ID = FieldFactory.init(builder, "msgId", "MSG_ID")
			.asLink(TMsgType.INSTANCE);

	/** Link to the treatment. */
	public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID")
			.asLink(TTreatmentType.INSTANCE);

	/** Treatment data ID. */
	public static final IntegerField TREAT_DATA_ID = FieldFactory.init(builder, "treatmentData", "TREAT_DATA_ID")
			.setNullAllowed(false)
			.asInteger();

	/** Begin date of the treatment. */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "TREAT_BEGIN_DATE")
			.asDate();

	/** End date of the treatment. */
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "TREAT_END_DATE")
			.asDate();

	/** Treatment value. */
	public static final StringField TREAT_VALUE = FieldFactory.init(builder, "value", "TREAT_VALUE")
			.asString(255);

	/** Soft link to the status. */
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID")
			.setNullAllowed(true)
			.asSoftLink(TStatusType.INSTANCE);

	/** Whether the treatment was simulated. */
	public static final BooleanField IS_SIMULATED = FieldFactory.init(builder, "isSimulated", "TREAT_SIMULATED")
			.asBoolean();

	/** First exception text. */
	public static final StringField EXCEPTION1 = FieldFactory.init(builder, "exception1", "TREAT_EXCEPTION1")
			.asString(255);

	/** Second exception text. */
	public static final StringField EXCEPTION2 = FieldFactory.init(builder, "exception2", "TREAT_EXCEPTION2")
			.asString(255);

}
