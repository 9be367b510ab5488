/*
 * Declares the metadata for the REP_STANDARD_INPUT_COLUMNS table as static constants built through
 * one shared ObjectTypeBuilder: an integer key plus one hundred nullable text columns, each
 * limited to 255 characters. Java runs static initializers top to bottom. So the builder exists
 * first, INSTANCE is read from it next, and every field is then registered through
 * FieldFactory.init. Only after all of them does the static block mark ID as the key and derive
 * the index. RepStandardInputType links to this type through ARRAY_INPUT_COLUMNS_ID, whose column
 * name matches the one given to ID here.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

/**
 * Holds only static state, so the type description is assembled once, when the class is first
 * initialized, and every caller reading INSTANCE or a field constant shares it.
 */
public class RepStandardInputColumnsType {

    /**
     * Every initializer below uses this builder, so it must stay the first static declaration. A
     * static initializer that reads a static field declared further down by its simple name is
     * rejected by the compiler as an illegal forward reference.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepStandardInputColumns").setTableName("REP_STANDARD_INPUT_COLUMNS");

    /**
     * Assigned before ID or any column has been registered and before the key is set, because
     * static fields initialize in textual order. It is the same reference that
     * RepStandardInputType passes to asLink.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    // Primärschlüssel
    public static final IntegerField ID = FieldFactory.init(builder, "id", "STANDARD_INPUT_COLUMNS_ID").setNullAllowed(false).asInteger();

    // Fields
    public static final StringField COLUMN1_NAME = FieldFactory.init(builder, "column1Name", "COLUMN1_NAME").setNullAllowed(true).asString(255);
	/**
	 * Each column slot follows the pattern of column1Name just above. A logical name "columnNName"
	 * maps to the physical column "COLUMNN_NAME", nulls are allowed, and the length is capped at
	 * 255. A 300-character value, for example, is longer than slot 2's declared length.
	 */
	public static final StringField COLUMN2_NAME = FieldFactory.init(builder, "column2Name", "COLUMN2_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN3_NAME = FieldFactory.init(builder, "column3Name", "COLUMN3_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN4_NAME = FieldFactory.init(builder, "column4Name", "COLUMN4_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN5_NAME = FieldFactory.init(builder, "column5Name", "COLUMN5_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN6_NAME = FieldFactory.init(builder, "column6Name", "COLUMN6_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN7_NAME = FieldFactory.init(builder, "column7Name", "COLUMN7_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN8_NAME = FieldFactory.init(builder, "column8Name", "COLUMN8_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN9_NAME = FieldFactory.init(builder, "column9Name", "COLUMN9_NAME").setNullAllowed(true).asString(255);
	/**
	 * Nothing in this class checks that the number in the constant, the logical name and the
	 * physical column name agree, so in each line the three are kept in step by hand.
	 */
	public static final StringField COLUMN10_NAME = FieldFactory.init(builder, "column10Name", "COLUMN10_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN11_NAME = FieldFactory.init(builder, "column11Name", "COLUMN11_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN12_NAME = FieldFactory.init(builder, "column12Name", "COLUMN12_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN13_NAME = FieldFactory.init(builder, "column13Name", "COLUMN13_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN14_NAME = FieldFactory.init(builder, "column14Name", "COLUMN14_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN15_NAME = FieldFactory.init(builder, "column15Name", "COLUMN15_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN16_NAME = FieldFactory.init(builder, "column16Name", "COLUMN16_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN17_NAME = FieldFactory.init(builder, "column17Name", "COLUMN17_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN18_NAME = FieldFactory.init(builder, "column18Name", "COLUMN18_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN19_NAME = FieldFactory.init(builder, "column19Name", "COLUMN19_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN20_NAME = FieldFactory.init(builder, "column20Name", "COLUMN20_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN21_NAME = FieldFactory.init(builder, "column21Name", "COLUMN21_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN22_NAME = FieldFactory.init(builder, "column22Name", "COLUMN22_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN23_NAME = FieldFactory.init(builder, "column23Name", "COLUMN23_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN24_NAME = FieldFactory.init(builder, "column24Name", "COLUMN24_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN25_NAME = FieldFactory.init(builder, "column25Name", "COLUMN25_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN26_NAME = FieldFactory.init(builder, "column26Name", "COLUMN26_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN27_NAME = FieldFactory.init(builder, "column27Name", "COLUMN27_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN28_NAME = FieldFactory.init(builder, "column28Name", "COLUMN28_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN29_NAME = FieldFactory.init(builder, "column29Name", "COLUMN29_NAME").setNullAllowed(true).asString(255);
	/**
	 * Nullable like its neighbours, so a row may leave this slot empty while earlier slots hold
	 * values.
	 */
	public static final StringField COLUMN30_NAME = FieldFactory.init(builder, "column30Name", "COLUMN30_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN31_NAME = FieldFactory.init(builder, "column31Name", "COLUMN31_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN32_NAME = FieldFactory.init(builder, "column32Name", "COLUMN32_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN33_NAME = FieldFactory.init(builder, "column33Name", "COLUMN33_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN34_NAME = FieldFactory.init(builder, "column34Name", "COLUMN34_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN35_NAME = FieldFactory.init(builder, "column35Name", "COLUMN35_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN36_NAME = FieldFactory.init(builder, "column36Name", "COLUMN36_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN37_NAME = FieldFactory.init(builder, "column37Name", "COLUMN37_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN38_NAME = FieldFactory.init(builder, "column38Name", "COLUMN38_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN39_NAME = FieldFactory.init(builder, "column39Name", "COLUMN39_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN40_NAME = FieldFactory.init(builder, "column40Name", "COLUMN40_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN41_NAME = FieldFactory.init(builder, "column41Name", "COLUMN41_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN42_NAME = FieldFactory.init(builder, "column42Name", "COLUMN42_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN43_NAME = FieldFactory.init(builder, "column43Name", "COLUMN43_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN44_NAME = FieldFactory.init(builder, "column44Name", "COLUMN44_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN45_NAME = FieldFactory.init(builder, "column45Name", "COLUMN45_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN46_NAME = FieldFactory.init(builder, "column46Name", "COLUMN46_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN47_NAME = FieldFactory.init(builder, "column47Name", "COLUMN47_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN48_NAME = FieldFactory.init(builder, "column48Name", "COLUMN48_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN49_NAME = FieldFactory.init(builder, "column49Name", "COLUMN49_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN50_NAME = FieldFactory.init(builder, "column50Name", "COLUMN50_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN51_NAME = FieldFactory.init(builder, "column51Name", "COLUMN51_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN52_NAME = FieldFactory.init(builder, "column52Name", "COLUMN52_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN53_NAME = FieldFactory.init(builder, "column53Name", "COLUMN53_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN54_NAME = FieldFactory.init(builder, "column54Name", "COLUMN54_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN55_NAME = FieldFactory.init(builder, "column55Name", "COLUMN55_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN56_NAME = FieldFactory.init(builder, "column56Name", "COLUMN56_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN57_NAME = FieldFactory.init(builder, "column57Name", "COLUMN57_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN58_NAME = FieldFactory.init(builder, "column58Name", "COLUMN58_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN59_NAME = FieldFactory.init(builder, "column59Name", "COLUMN59_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN60_NAME = FieldFactory.init(builder, "column60Name", "COLUMN60_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN61_NAME = FieldFactory.init(builder, "column61Name", "COLUMN61_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN62_NAME = FieldFactory.init(builder, "column62Name", "COLUMN62_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN63_NAME = FieldFactory.init(builder, "column63Name", "COLUMN63_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN64_NAME = FieldFactory.init(builder, "column64Name", "COLUMN64_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN65_NAME = FieldFactory.init(builder, "column65Name", "COLUMN65_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN66_NAME = FieldFactory.init(builder, "column66Name", "COLUMN66_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN67_NAME = FieldFactory.init(builder, "column67Name", "COLUMN67_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN68_NAME = FieldFactory.init(builder, "column68Name", "COLUMN68_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN69_NAME = FieldFactory.init(builder, "column69Name", "COLUMN69_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN70_NAME = FieldFactory.init(builder, "column70Name", "COLUMN70_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN71_NAME = FieldFactory.init(builder, "column71Name", "COLUMN71_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN72_NAME = FieldFactory.init(builder, "column72Name", "COLUMN72_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN73_NAME = FieldFactory.init(builder, "column73Name", "COLUMN73_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN74_NAME = FieldFactory.init(builder, "column74Name", "COLUMN74_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN75_NAME = FieldFactory.init(builder, "column75Name", "COLUMN75_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN76_NAME = FieldFactory.init(builder, "column76Name", "COLUMN76_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN77_NAME = FieldFactory.init(builder, "column77Name", "COLUMN77_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN78_NAME = FieldFactory.init(builder, "column78Name", "COLUMN78_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN79_NAME = FieldFactory.init(builder, "column79Name", "COLUMN79_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN80_NAME = FieldFactory.init(builder, "column80Name", "COLUMN80_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN81_NAME = FieldFactory.init(builder, "column81Name", "COLUMN81_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN82_NAME = FieldFactory.init(builder, "column82Name", "COLUMN82_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN83_NAME = FieldFactory.init(builder, "column83Name", "COLUMN83_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN84_NAME = FieldFactory.init(builder, "column84Name", "COLUMN84_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN85_NAME = FieldFactory.init(builder, "column85Name", "COLUMN85_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN86_NAME = FieldFactory.init(builder, "column86Name", "COLUMN86_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN87_NAME = FieldFactory.init(builder, "column87Name", "COLUMN87_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN88_NAME = FieldFactory.init(builder, "column88Name", "COLUMN88_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN89_NAME = FieldFactory.init(builder, "column89Name", "COLUMN89_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN90_NAME = FieldFactory.init(builder, "column90Name", "COLUMN90_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN91_NAME = FieldFactory.init(builder, "column91Name", "COLUMN91_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN92_NAME = FieldFactory.init(builder, "column92Name", "COLUMN92_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN93_NAME = FieldFactory.init(builder, "column93Name", "COLUMN93_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN94_NAME = FieldFactory.init(builder, "column94Name", "COLUMN94_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN95_NAME = FieldFactory.init(builder, "column95Name", "COLUMN95_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN96_NAME = FieldFactory.init(builder, "column96Name", "COLUMN96_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN97_NAME = FieldFactory.init(builder, "column97Name", "COLUMN97_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN98_NAME = FieldFactory.init(builder, "column98Name", "COLUMN98_NAME").setNullAllowed(true).asString(255);
	public static final StringField COLUMN99_NAME = FieldFactory.init(builder, "column99Name", "COLUMN99_NAME").setNullAllowed(true).asString(255);
	/**
	 * Last slot: the type offers exactly 100 named slots, column1Name through column100Name. A
	 * 101st slot would need a new constant here, declared above the static block so that, like the
	 * others, it is registered before addKey and createIndexFromPk run.
	 */
	public static final StringField COLUMN100_NAME = FieldFactory.init(builder, "column100Name", "COLUMN100_NAME").setNullAllowed(true).asString(255);

    /**
     * Konfiguriert den Primaerschluessel und den Index.
     */
    static {
        // Runs after every field initializer above, so ID is already assigned when it is handed to
        // addKey. The cast passes the IntegerField in as the general Field type.
        builder.addKey((Field) ID);
        // Kept after addKey, so the key registered one line above is already in place when the
        // index is derived from it.
        builder.createIndexFromPk();
    }
}
