/*
 * Describes the REP_STANDARD_INPUT_VALUES table as a metamodel object type with three kinds of
 * field. It has a non-null integer id that becomes the key, one hundred nullable string columns of
 * up to 512 characters each, and a link to the RepStandardInputType type. Each field is a static
 * constant that registers itself on one shared builder. Java runs static initializers in source
 * order, so the builder exists before any field, and the static block that sets the key and index
 * runs last. The column constants are written out one by one and are not generated from
 * MAX_VARIABLES.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Holds only static members, so loading the class is what registers the type and its fields;
 * callers use INSTANCE and the field constants directly.
 */
public class RepStandardInputValuesType {

	/**
	 * Shared by every initializer below and private, so fields can be added to this type only from
	 * inside this class; it must stay above them because static fields are initialized in source
	 * order.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepStandardInputValues")
			.setTableName("REP_STANDARD_INPUT_VALUES");
	/**
	 * Set before any field constant or the static block runs, again because of source order.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	//
	// Business properties
	//
	public static final int MAX_VARIABLES = 100;

	/**
	 * The row identifier, mapped to column STANDARD_INPUT_VALUES_ID: it is the only field here
	 * passed false for nulls, and the one the static block makes the key.
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "STANDARD_INPUT_VALUES_ID").setNullAllowed(false).asInteger();
	/**
	 * Columns 1 to 100 share one pattern: logical name columnNValue, database column
	 * COLUMNN_VALUE, nulls allowed, string length 512. For N = 37 that gives column37Value and
	 * COLUMN37_VALUE. Their count equals MAX_VARIABLES (100), but nothing here ties the two
	 * together, so adding or removing a column means changing both by hand.
	 */
	public static final StringField COLUMN1_VALUE = FieldFactory.init(builder, "column1Value", "COLUMN1_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN2_VALUE = FieldFactory.init(builder, "column2Value", "COLUMN2_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN3_VALUE = FieldFactory.init(builder, "column3Value", "COLUMN3_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN4_VALUE = FieldFactory.init(builder, "column4Value", "COLUMN4_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN5_VALUE = FieldFactory.init(builder, "column5Value", "COLUMN5_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN6_VALUE = FieldFactory.init(builder, "column6Value", "COLUMN6_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN7_VALUE = FieldFactory.init(builder, "column7Value", "COLUMN7_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN8_VALUE = FieldFactory.init(builder, "column8Value", "COLUMN8_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN9_VALUE = FieldFactory.init(builder, "column9Value", "COLUMN9_VALUE").setNullAllowed(true).asString(512);
	/**
	 * Each constant is a separate call on the builder, so reordering these lines changes the order
	 * in which the columns are handed to it.
	 */
	public static final StringField COLUMN10_VALUE = FieldFactory.init(builder, "column10Value", "COLUMN10_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN11_VALUE = FieldFactory.init(builder, "column11Value", "COLUMN11_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN12_VALUE = FieldFactory.init(builder, "column12Value", "COLUMN12_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN13_VALUE = FieldFactory.init(builder, "column13Value", "COLUMN13_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN14_VALUE = FieldFactory.init(builder, "column14Value", "COLUMN14_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN15_VALUE = FieldFactory.init(builder, "column15Value", "COLUMN15_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN16_VALUE = FieldFactory.init(builder, "column16Value", "COLUMN16_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN17_VALUE = FieldFactory.init(builder, "column17Value", "COLUMN17_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN18_VALUE = FieldFactory.init(builder, "column18Value", "COLUMN18_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN19_VALUE = FieldFactory.init(builder, "column19Value", "COLUMN19_VALUE").setNullAllowed(true).asString(512);
	/**
	 * FieldFactory.init receives the builder, so each field is added to this type while the class
	 * initializes, even if no other code ever reads the constant.
	 */
	public static final StringField COLUMN20_VALUE = FieldFactory.init(builder, "column20Value", "COLUMN20_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN21_VALUE = FieldFactory.init(builder, "column21Value", "COLUMN21_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN22_VALUE = FieldFactory.init(builder, "column22Value", "COLUMN22_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN23_VALUE = FieldFactory.init(builder, "column23Value", "COLUMN23_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN24_VALUE = FieldFactory.init(builder, "column24Value", "COLUMN24_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN25_VALUE = FieldFactory.init(builder, "column25Value", "COLUMN25_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN26_VALUE = FieldFactory.init(builder, "column26Value", "COLUMN26_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN27_VALUE = FieldFactory.init(builder, "column27Value", "COLUMN27_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN28_VALUE = FieldFactory.init(builder, "column28Value", "COLUMN28_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN29_VALUE = FieldFactory.init(builder, "column29Value", "COLUMN29_VALUE").setNullAllowed(true).asString(512);
	/**
	 * With 512 characters allowed in each of the 100 columns, one row can carry up to 51,200
	 * characters of column text, besides the id and the link.
	 */
	public static final StringField COLUMN30_VALUE = FieldFactory.init(builder, "column30Value", "COLUMN30_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN31_VALUE = FieldFactory.init(builder, "column31Value", "COLUMN31_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN32_VALUE = FieldFactory.init(builder, "column32Value", "COLUMN32_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN33_VALUE = FieldFactory.init(builder, "column33Value", "COLUMN33_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN34_VALUE = FieldFactory.init(builder, "column34Value", "COLUMN34_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN35_VALUE = FieldFactory.init(builder, "column35Value", "COLUMN35_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN36_VALUE = FieldFactory.init(builder, "column36Value", "COLUMN36_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN37_VALUE = FieldFactory.init(builder, "column37Value", "COLUMN37_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN38_VALUE = FieldFactory.init(builder, "column38Value", "COLUMN38_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN39_VALUE = FieldFactory.init(builder, "column39Value", "COLUMN39_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN40_VALUE = FieldFactory.init(builder, "column40Value", "COLUMN40_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN41_VALUE = FieldFactory.init(builder, "column41Value", "COLUMN41_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN42_VALUE = FieldFactory.init(builder, "column42Value", "COLUMN42_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN43_VALUE = FieldFactory.init(builder, "column43Value", "COLUMN43_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN44_VALUE = FieldFactory.init(builder, "column44Value", "COLUMN44_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN45_VALUE = FieldFactory.init(builder, "column45Value", "COLUMN45_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN46_VALUE = FieldFactory.init(builder, "column46Value", "COLUMN46_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN47_VALUE = FieldFactory.init(builder, "column47Value", "COLUMN47_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN48_VALUE = FieldFactory.init(builder, "column48Value", "COLUMN48_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN49_VALUE = FieldFactory.init(builder, "column49Value", "COLUMN49_VALUE").setNullAllowed(true).asString(512);
	/**
	 * Because every column allows nulls, a row may fill only its first few columns and leave the
	 * rest null; nothing in this class forces columns to be filled in order.
	 */
	public static final StringField COLUMN50_VALUE = FieldFactory.init(builder, "column50Value", "COLUMN50_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN51_VALUE = FieldFactory.init(builder, "column51Value", "COLUMN51_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN52_VALUE = FieldFactory.init(builder, "column52Value", "COLUMN52_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN53_VALUE = FieldFactory.init(builder, "column53Value", "COLUMN53_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN54_VALUE = FieldFactory.init(builder, "column54Value", "COLUMN54_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN55_VALUE = FieldFactory.init(builder, "column55Value", "COLUMN55_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN56_VALUE = FieldFactory.init(builder, "column56Value", "COLUMN56_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN57_VALUE = FieldFactory.init(builder, "column57Value", "COLUMN57_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN58_VALUE = FieldFactory.init(builder, "column58Value", "COLUMN58_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN59_VALUE = FieldFactory.init(builder, "column59Value", "COLUMN59_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN60_VALUE = FieldFactory.init(builder, "column60Value", "COLUMN60_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN61_VALUE = FieldFactory.init(builder, "column61Value", "COLUMN61_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN62_VALUE = FieldFactory.init(builder, "column62Value", "COLUMN62_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN63_VALUE = FieldFactory.init(builder, "column63Value", "COLUMN63_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN64_VALUE = FieldFactory.init(builder, "column64Value", "COLUMN64_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN65_VALUE = FieldFactory.init(builder, "column65Value", "COLUMN65_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN66_VALUE = FieldFactory.init(builder, "column66Value", "COLUMN66_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN67_VALUE = FieldFactory.init(builder, "column67Value", "COLUMN67_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN68_VALUE = FieldFactory.init(builder, "column68Value", "COLUMN68_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN69_VALUE = FieldFactory.init(builder, "column69Value", "COLUMN69_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN70_VALUE = FieldFactory.init(builder, "column70Value", "COLUMN70_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN71_VALUE = FieldFactory.init(builder, "column71Value", "COLUMN71_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN72_VALUE = FieldFactory.init(builder, "column72Value", "COLUMN72_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN73_VALUE = FieldFactory.init(builder, "column73Value", "COLUMN73_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN74_VALUE = FieldFactory.init(builder, "column74Value", "COLUMN74_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN75_VALUE = FieldFactory.init(builder, "column75Value", "COLUMN75_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN76_VALUE = FieldFactory.init(builder, "column76Value", "COLUMN76_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN77_VALUE = FieldFactory.init(builder, "column77Value", "COLUMN77_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN78_VALUE = FieldFactory.init(builder, "column78Value", "COLUMN78_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN79_VALUE = FieldFactory.init(builder, "column79Value", "COLUMN79_VALUE").setNullAllowed(true).asString(512);
	/**
	 * The 512 given to asString applies per column, so a value that fits one column fits any
	 * other, and none of them may be longer.
	 */
	public static final StringField COLUMN80_VALUE = FieldFactory.init(builder, "column80Value", "COLUMN80_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN81_VALUE = FieldFactory.init(builder, "column81Value", "COLUMN81_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN82_VALUE = FieldFactory.init(builder, "column82Value", "COLUMN82_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN83_VALUE = FieldFactory.init(builder, "column83Value", "COLUMN83_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN84_VALUE = FieldFactory.init(builder, "column84Value", "COLUMN84_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN85_VALUE = FieldFactory.init(builder, "column85Value", "COLUMN85_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN86_VALUE = FieldFactory.init(builder, "column86Value", "COLUMN86_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN87_VALUE = FieldFactory.init(builder, "column87Value", "COLUMN87_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN88_VALUE = FieldFactory.init(builder, "column88Value", "COLUMN88_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN89_VALUE = FieldFactory.init(builder, "column89Value", "COLUMN89_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN90_VALUE = FieldFactory.init(builder, "column90Value", "COLUMN90_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN91_VALUE = FieldFactory.init(builder, "column91Value", "COLUMN91_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN92_VALUE = FieldFactory.init(builder, "column92Value", "COLUMN92_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN93_VALUE = FieldFactory.init(builder, "column93Value", "COLUMN93_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN94_VALUE = FieldFactory.init(builder, "column94Value", "COLUMN94_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN95_VALUE = FieldFactory.init(builder, "column95Value", "COLUMN95_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN96_VALUE = FieldFactory.init(builder, "column96Value", "COLUMN96_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN97_VALUE = FieldFactory.init(builder, "column97Value", "COLUMN97_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN98_VALUE = FieldFactory.init(builder, "column98Value", "COLUMN98_VALUE").setNullAllowed(true).asString(512);
	public static final StringField COLUMN99_VALUE = FieldFactory.init(builder, "column99Value", "COLUMN99_VALUE").setNullAllowed(true).asString(512);
	/**
	 * The last value column: a loop from 1 to MAX_VARIABLES inclusive covers exactly COLUMN1_VALUE
	 * through this constant, while 0 or 101 matches no column.
	 */
	public static final StringField COLUMN100_VALUE = FieldFactory.init(builder, "column100Value", "COLUMN100_VALUE").setNullAllowed(true).asString(512);

	/**
	 * Links each row to a RepStandardInputType object through column STANDARD_INPUT_ID. Its
	 * logical name arrayInputId differs from its column name, so lookups must use the name each
	 * side expects. Reading RepStandardInputType.INSTANCE here makes Java initialize that class
	 * first if it has not been already. Unlike the other fields, this one sets no nullability.
	 */
	public static final LinkField ARRAY_INPUT_ID = FieldFactory.init(builder, "arrayInputId", "STANDARD_INPUT_ID").asLink(RepStandardInputType.INSTANCE);


	static {
		// Runs after every field constant because it is the last static initializer in the source,
		// so ID already exists here; moving the block above the declarations would be an illegal
		// forward reference and fail to compile.
		builder.addKey((Field) ID);
		// Follows addKey, so the key it is derived from is already in place.
		builder.createIndexFromPk();

	}

}
