package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.typology.TStatusType;

/**
 * <p>
 * Contains the details of a treatment result.
 * </p>
 * <p>
 * Here, you have the free field of the result splitted in several fields :
 * <ul>
 * <li>a line number,</li>
 * <li>two strings,</li>
 * <li>four dates,</li>
 * <li>five generic IDs (can be used to point to another entities),</li>
 * <li>eleven amounts.</li>
 * </ul>
 * </p> 
 */
public class TreatmentDetailType
{
   /** The Object Type builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TreatmentDetail")
			.setTableName("TREATMENT_DETAIL")
			.setAsSystem()
			.asDocumentable(DocCategory.PROCESSES);

	/** The resulting Object Type instance, ready to use. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Primary key for the detail. */
	public static final LongField DETAIL_ID = FieldFactory.init(builder, "detailId", "DETAIL_ID")
			.setNullAllowed(false)
			.asLong();

   /** Link with TreatmentResult. */
	public static final LongLinkField TREATMENT_RESULT_ID = FieldFactory.init(builder, "treatmentResultId", "RESULT_ID")
			.setNullAllowed(true)
			.asLongLink(TreatmentResultType.INSTANCE);

	/** Line number of the detail. */
	public static final IntegerField DETAIL_LINE_NUMBER = FieldFactory.init(builder, "detailLineNumber", "DETAIL_LINE_NUM")
			.asInteger();

	/** Status of the detail. */
	public static final LinkField STATUS_ID = FieldFactory.init(builder, "statusId", "STATUS_ID")
			.setNullAllowed(true)
			.asLink(TStatusType.INSTANCE);

	/** Free string parameter 1. */
	public static final StringField DETAIL_STRING_1 = FieldFactory.init(builder, "detailString1", "DETAIL_STR_1")
			.asString(255);

	/** Free string parameter 2. */
	public static final StringField DETAIL_STRING_2 = FieldFactory.init(builder, "detailString2", "DETAIL_STR_2")
			.asString(255);

	/** Free Date parameter. */
	public static final DateField DETAIL_DATE_1 = FieldFactory.init(builder, "detailDate1", "DETAIL_DATE_1")
			.asDate();

	/** Free Date parameter. */
	public static final DateField DETAIL_DATE_2 = FieldFactory.init(builder, "detailDate2", "DETAIL_DATE_2")
			.asDate();
	
	/** Free Date parameter. */
	public static final DateField DETAIL_DATE_3 = FieldFactory.init(builder, "detailDate3", "DETAIL_DATE_3")
			.asDate();
	
	/** Free Date parameter. */
	public static final DateField DETAIL_DATE_4 = FieldFactory.init(builder, "detailDate4", "DETAIL_DATE_4")
			.asDate();
	
	/** Generic ID. */
	public static final IntegerField DETAIL_ID_1 = FieldFactory.init(builder, "detailId1", "DETAIL_ID_1")
			.asInteger();
	
	/** Generic ID. */
	public static final IntegerField DETAIL_ID_2 = FieldFactory.init(builder, "detailId2", "DETAIL_ID_2")
			.asInteger();
	
	/** Generic ID. */
	public static final IntegerField DETAIL_ID_3 = FieldFactory.init(builder, "detailId3", "DETAIL_ID_3")
			.asInteger();
	
	/** Generic ID. */
	public static final IntegerField DETAIL_ID_4 = FieldFactory.init(builder, "detailId4", "DETAIL_ID_4")
			.asInteger();
	
	/** Generic ID. */
	public static final IntegerField DETAIL_ID_5 = FieldFactory.init(builder, "detailId5", "DETAIL_ID_5")
			.asInteger();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_1 = FieldFactory.init(builder, "detailAmount1", "DETAIL_MNT_1")
			.asDouble();

	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_2 = FieldFactory.init(builder, "detailAmount2", "DETAIL_MNT_2")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_3 = FieldFactory.init(builder, "detailAmount3", "DETAIL_MNT_3")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_4 = FieldFactory.init(builder, "detailAmount4", "DETAIL_MNT_4")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_5 = FieldFactory.init(builder, "detailAmount5", "DETAIL_MNT_5")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_6 = FieldFactory.init(builder, "detailAmount6", "DETAIL_MNT_6")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_7 = FieldFactory.init(builder, "detailAmount7", "DETAIL_MNT_7")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_8 = FieldFactory.init(builder, "detailAmount8", "DETAIL_MNT_8")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_9 = FieldFactory.init(builder, "detailAmount9", "DETAIL_MNT_9")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_10 = FieldFactory.init(builder, "detailAmount10", "DETAIL_MNT_10")
			.asDouble();
	
	/** Amount. */
	public static final DoubleField DETAIL_AMOUNT_11 = FieldFactory.init(builder, "detailAmount11", "DETAIL_MNT_11")
			.asDouble();
	
   /**
    * Must stay below every field declaration, since static initialisation runs in textual order
    * and DETAIL_ID and TREATMENT_RESULT_ID would still be null if this block came earlier.
    */
   static
   {
      // DETAIL_ID is a long rather than an integer, unlike the other treatment keys, so detail
      // rows are not limited to the integer range. The key must be set before createIndexFromPk
      // derives its index from it.
      builder.addKey(DETAIL_ID);
      builder.createIndexFromPk();
      // Details are read by result, and TREATMENT_RESULT_ID is not part of the primary key, so it
      // gets its own index. Rows whose result link is null are allowed and carry no owning result.
      builder.createIndex("IDX_TREATMENT_DETAIL")
      	.add(TREATMENT_RESULT_ID);
   }
}
