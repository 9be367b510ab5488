/*
 * Declares the metamodel type for table T_TYPOGEN_VALUE_LG, which holds one name per typogen
 * value, type and language, and registers its built-in rows. Static initializers run in source
 * order: the builder is created, then INSTANCE and the four fields, then the first static block
 * declares the composite key, indexes it and hands postInit a callback that builds the foreign key
 * to TTypogenValueType. The second static block creates every seed row through MoLgType, whose
 * constructor adds the row to the builder. Each type/value pair is seeded twice, once in French
 * and once in English, with the same name.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TTypogenValueLgType {
	/**
	 * Shared by the field declarations and by MoLgType for registering rows, so it has to be
	 * initialized before both, and its position at the top of the class guarantees that.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTypogenValueLg").setTableName("T_TYPOGEN_VALUE_LG");

	/**
	 * Every MoLgType passes this to super, so each seed row is typed by this object.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();


	/**
	 * The Java name "id" maps to column TYPOGEN_VALUE_ID; it is non-null and the first key column.
	 */
	public static final IntegerField TYPOGEN_VALUE_ID = FieldFactory.init(builder, "id", "TYPOGEN_VALUE_ID").setNullAllowed(false).asInteger();
	/**
	 * A soft link to TTypogenTypeType.INSTANCE; this declaration has no setNullAllowed(false)
	 * call, unlike the other three.
	 */
	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").asSoftLink(TTypogenTypeType.INSTANCE);
	/**
	 * Allows up to 3 characters; the rows below use the two-letter codes "en" and "fr".
	 */
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
	/**
	 * Allows up to 160 characters; the seed names are short labels or "-".
	 */
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(160);


	static {
		// The three addKey calls build a composite key of value id, type id and ISO code, so
		// (10201, 10200, "fr") and (10201, 10200, "en") are separate rows.
		builder.addKey((Field) TYPOGEN_VALUE_ID);
		builder.addKey((Field) TYPOGEN_TYPE_ID);
		builder.addKey((Field) LANGUAGE_ISO_CODE);
		// Runs after all three addKey calls, so the key it builds from already holds every column.
		builder.createIndexFromPk();
		// The foreign key points at TTypogenValueType fields, so it is built in a callback that
		// runs later instead of inside this static block, where that class may not be initialized
		// yet.
		builder.postInit(new ObjectType.CompleteInit() {
					@Override
					public void complete() {
						// Matches value id to TTypogenValueType.ID and type id to its
						// TYPOGEN_TYPE_ID, so every localized row has to match a value of that
						// same type; the language column is not part of the foreign key.
						builder.createForeignKey("FK_T_TYPOGE_T_TYPOGEN_T_TYPOGE")
								.add((Field) TYPOGEN_VALUE_ID, (Field) TTypogenValueType.ID)
								.add((Field) TYPOGEN_TYPE_ID, (Field) TTypogenValueType.TYPOGEN_TYPE_ID)
						;
					}
				});
	}

	
	/**
	 * A seed row: the constructor sets all four fields and then registers the object with the
	 * builder, so constructing one is enough to add a row.
	 */
	static class MoLgType extends WritableManagedObject{
		MoLgType(int typeId, int valueId, String languageIsoCode, String name){
			// Java requires super first, and all fields are set before builder.add, so the row is
			// complete when it is registered.
			super(INSTANCE);
			set((Field) TYPOGEN_TYPE_ID, typeId);
			set((Field) TYPOGEN_VALUE_ID, valueId);
			set((Field) LANGUAGE_ISO_CODE, languageIsoCode);
			set((Field) NAME, name);

			// Because registration happens here, each new MoLgType in the static block below
			// becomes a row even though its reference is thrown away.
			builder.add(this);
		}

	}

	static{
		// A placeholder pair (-1, -1) named "-", given once per language.
		new MoLgType(-1, -1, "en", "-");   //English
		new MoLgType(-1, -1, "fr", "-");   //French


		/*
		SP_MO RATINGS
		 */
		//Short
		new MoLgType(10100, 10100, "fr", "-");
		// Each group uses its type id as the first value id for its "-" row and counts upward from
		// there, so type 10100 spans 10100 to 10108, nine rows per language.
		new MoLgType(10100, 10101, "fr", "A-1+");
		new MoLgType(10100, 10102, "fr", "A-1");
		new MoLgType(10100, 10103, "fr", "A-2");
		new MoLgType(10100, 10104, "fr", "A-3");
		new MoLgType(10100, 10105, "fr", "B");
		new MoLgType(10100, 10106, "fr", "C");
		new MoLgType(10100, 10107, "fr", "D");
		// Every group ends with a value named "nn"; here it is 10108.
		new MoLgType(10100, 10108, "fr", "nn");

		//Long
		new MoLgType(10200, 10200, "fr", "-");
		// Type 10200 has 25 values, 10200 to 10224.
		new MoLgType(10200, 10201, "fr", "AAA");
		new MoLgType(10200, 10202, "fr", "AA+");
		new MoLgType(10200, 10203, "fr", "AA");
		new MoLgType(10200, 10204, "fr", "AA-");
		new MoLgType(10200, 10205, "fr", "A+");
		new MoLgType(10200, 10206, "fr", "A");
		new MoLgType(10200, 10207, "fr", "A-");

		new MoLgType(10200, 10208, "fr", "BBB+");
		new MoLgType(10200, 10209, "fr", "BBB");
		new MoLgType(10200, 10210, "fr", "BBB-");

		new MoLgType(10200, 10211, "fr", "BB+");
		new MoLgType(10200, 10212, "fr", "BB");
		new MoLgType(10200, 10213, "fr", "BB-");

		new MoLgType(10200, 10214, "fr", "B+");
		new MoLgType(10200, 10215, "fr", "B");
		new MoLgType(10200, 10216, "fr", "B-");

		new MoLgType(10200, 10217, "fr", "CCC+");
		new MoLgType(10200, 10218, "fr", "CCC");
		new MoLgType(10200, 10219, "fr", "CCC-");

		new MoLgType(10200, 10220, "fr", "CC");
		new MoLgType(10200, 10221, "fr", "C");
		new MoLgType(10200, 10222, "fr", "SD");
		new MoLgType(10200, 10223, "fr", "D");
		new MoLgType(10200, 10224, "fr", "nn");


		/*
		MOODY MO RATINGS
		 */
		//Short
		new MoLgType(10300, 10300, "fr", "-");
		// Type 10300 has five values, 10300 to 10304.
		new MoLgType(10300, 10301, "fr", "P-1");
		new MoLgType(10300, 10302, "fr", "P-2");
		new MoLgType(10300, 10303, "fr", "P-3");
		new MoLgType(10300, 10304, "fr", "nn");

		//Long
		new MoLgType(10400, 10400, "fr", "-");
		// Type 10400 has 25 values, and the value ids do not follow label order: Caa at 10417
		// comes before C at 10419 and before Caa1 to Caa3 at 10420 to 10422.
		new MoLgType(10400, 10401, "fr", "Aaa");
		new MoLgType(10400, 10402, "fr", "Aa1");
		new MoLgType(10400, 10403, "fr", "Aa2");
		new MoLgType(10400, 10404, "fr", "Aa3");
		new MoLgType(10400, 10405, "fr", "A1");
		new MoLgType(10400, 10406, "fr", "A2");
		new MoLgType(10400, 10407, "fr", "A3");
		new MoLgType(10400, 10408, "fr", "Baa1");
		new MoLgType(10400, 10409, "fr", "Baa2");
		new MoLgType(10400, 10410, "fr", "Baa3");
		new MoLgType(10400, 10411, "fr", "Ba1");
		new MoLgType(10400, 10412, "fr", "Ba2");
		new MoLgType(10400, 10413, "fr", "Ba3");
		new MoLgType(10400, 10414, "fr", "B1");
		new MoLgType(10400, 10415, "fr", "B2");
		new MoLgType(10400, 10416, "fr", "B3");
		new MoLgType(10400, 10417, "fr", "Caa");
		new MoLgType(10400, 10418, "fr", "Ca");
		new MoLgType(10400, 10419, "fr", "C");
		new MoLgType(10400, 10420, "fr", "Caa1");
		new MoLgType(10400, 10421, "fr", "Caa2");
		new MoLgType(10400, 10422, "fr", "Caa3");
		new MoLgType(10400, 10423, "fr", "D");
		new MoLgType(10400, 10424, "fr", "nn");

		/*
		FITCH MO RATINGS
		 */
		//Short
		new MoLgType(10500, 10500, "fr", "-");
		// Type 10500 has nine values, 10500 to 10508.
		new MoLgType(10500, 10501, "fr", "F1+");
		new MoLgType(10500, 10502, "fr", "F1");
		new MoLgType(10500, 10503, "fr", "F2");
		new MoLgType(10500, 10504, "fr", "F3");
		new MoLgType(10500, 10505, "fr", "B");
		new MoLgType(10500, 10506, "fr", "C");
		new MoLgType(10500, 10507, "fr", "D");
		new MoLgType(10500, 10508, "fr", "nn");

		//Long
		new MoLgType(10600, 10600, "fr", "-");
		// Type 10600 has 24 values, 10600 to 10623.
		new MoLgType(10600, 10601, "fr", "AAA");
		new MoLgType(10600, 10602, "fr", "AA+");
		new MoLgType(10600, 10603, "fr", "AA");
		new MoLgType(10600, 10604, "fr", "AA-");
		new MoLgType(10600, 10605, "fr", "A+");
		new MoLgType(10600, 10606, "fr", "A");
		new MoLgType(10600, 10607, "fr", "A-");
		new MoLgType(10600, 10608, "fr", "BBB+");
		new MoLgType(10600, 10609, "fr", "BBB");
		new MoLgType(10600, 10610, "fr", "BBB-");
		new MoLgType(10600, 10611, "fr", "BB+");
		new MoLgType(10600, 10612, "fr", "BB");
		new MoLgType(10600, 10613, "fr", "BB-");
		new MoLgType(10600, 10614, "fr", "B+");
		new MoLgType(10600, 10615, "fr", "B");
		new MoLgType(10600, 10616, "fr", "B-");
		new MoLgType(10600, 10617, "fr", "CCC");
		new MoLgType(10600, 10618, "fr", "CC");
		new MoLgType(10600, 10619, "fr", "C");
		new MoLgType(10600, 10620, "fr", "DDD");
		new MoLgType(10600, 10621, "fr", "DDD");
		new MoLgType(10600, 10622, "fr", "D");
		new MoLgType(10600, 10623, "fr", "nn");






		/*
		SP_MO RATINGS
		 */
		//Short
		new MoLgType(10100, 10100, "en", "-");   //English

		// The English block repeats every French type/value pair with the same name; only the ISO
		// key column tells the two copies apart, so without it they would clash.
		new MoLgType(10100, 10101, "en", "A-1+");   //English
		new MoLgType(10100, 10102, "en", "A-1");   //English
		new MoLgType(10100, 10103, "en", "A-2");   //English
		new MoLgType(10100, 10104, "en", "A-3");   //English
		new MoLgType(10100, 10105, "en", "B");   //English
		new MoLgType(10100, 10106, "en", "C");   //English
		new MoLgType(10100, 10107, "en", "D");   //English
		new MoLgType(10100, 10108, "en", "nn");   //English

		//Long
		new MoLgType(10200, 10200, "en", "-");   //English
		new MoLgType(10200, 10201, "en", "AAA");   //English
		new MoLgType(10200, 10202, "en", "AA+");   //English
		new MoLgType(10200, 10203, "en", "AA");   //English
		new MoLgType(10200, 10204, "en", "AA-");   //English
		new MoLgType(10200, 10205, "en", "A+");   //English
		new MoLgType(10200, 10206, "en", "A");   //English
		new MoLgType(10200, 10207, "en", "A-");   //English

		new MoLgType(10200, 10208, "en", "BBB+");   //English
		new MoLgType(10200, 10209, "en", "BBB");   //English
		new MoLgType(10200, 10210, "en", "BBB-");   //English

		new MoLgType(10200, 10211, "en", "BB+");   //English
		new MoLgType(10200, 10212, "en", "BB");   //English
		new MoLgType(10200, 10213, "en", "BB-");   //English

		new MoLgType(10200, 10214, "en", "B+");   //English
		new MoLgType(10200, 10215, "en", "B");   //English
		new MoLgType(10200, 10216, "en", "B-");   //English

		new MoLgType(10200, 10217, "en", "CCC+");   //English
		new MoLgType(10200, 10218, "en", "CCC");   //English
		new MoLgType(10200, 10219, "en", "CCC-");   //English

		new MoLgType(10200, 10220, "en", "CC");   //English
		new MoLgType(10200, 10221, "en", "C");   //English
		new MoLgType(10200, 10222, "en", "SD");   //English
		new MoLgType(10200, 10223, "en", "D");   //English
		new MoLgType(10200, 10224, "en", "nn");   //English


		/*
		MOODY MO RATINGS
		 */
		//Short
		new MoLgType(10300, 10300, "en", "-");
		// Same five values as the French group for type 10300.
		new MoLgType(10300, 10301, "en", "P-1");
		new MoLgType(10300, 10302, "en", "P-2");
		new MoLgType(10300, 10303, "en", "P-3");
		new MoLgType(10300, 10304, "en", "nn");

		//Long
		new MoLgType(10400, 10400, "en", "-");
		new MoLgType(10400, 10401, "en", "Aaa");
		new MoLgType(10400, 10402, "en", "Aa1");
		new MoLgType(10400, 10403, "en", "Aa2");
		new MoLgType(10400, 10404, "en", "Aa3");
		new MoLgType(10400, 10405, "en", "A1");
		new MoLgType(10400, 10406, "en", "A2");
		new MoLgType(10400, 10407, "en", "A3");
		new MoLgType(10400, 10408, "en", "Baa1");
		new MoLgType(10400, 10409, "en", "Baa2");
		new MoLgType(10400, 10410, "en", "Baa3");
		new MoLgType(10400, 10411, "en", "Ba1");
		new MoLgType(10400, 10412, "en", "Ba2");
		new MoLgType(10400, 10413, "en", "Ba3");
		new MoLgType(10400, 10414, "en", "B1");
		new MoLgType(10400, 10415, "en", "B2");
		new MoLgType(10400, 10416, "en", "B3");
		new MoLgType(10400, 10417, "en", "Caa");
		new MoLgType(10400, 10418, "en", "Ca");
		new MoLgType(10400, 10419, "en", "C");
		new MoLgType(10400, 10420, "en", "Caa1");
		new MoLgType(10400, 10421, "en", "Caa2");
		new MoLgType(10400, 10422, "en", "Caa3");
		new MoLgType(10400, 10423, "en", "D");
		new MoLgType(10400, 10424, "en", "nn");

		/*
		FITCH MO RATINGS
		 */
		//Short
		new MoLgType(10500, 10500, "en", "-");
		// Mirrors the French group for type 10500 value by value.
		new MoLgType(10500, 10501, "en", "F1+");
		new MoLgType(10500, 10502, "en", "F1");
		new MoLgType(10500, 10503, "en", "F2");
		new MoLgType(10500, 10504, "en", "F3");
		new MoLgType(10500, 10505, "en", "B");
		new MoLgType(10500, 10506, "en", "C");
		new MoLgType(10500, 10507, "en", "D");
		new MoLgType(10500, 10508, "en", "nn");

		//Long
		new MoLgType(10600, 10600, "en", "-");
		new MoLgType(10600, 10601, "en", "AAA");
		new MoLgType(10600, 10602, "en", "AA+");
		new MoLgType(10600, 10603, "en", "AA");
		new MoLgType(10600, 10604, "en", "AA-");
		new MoLgType(10600, 10605, "en", "A+");
		new MoLgType(10600, 10606, "en", "A");
		new MoLgType(10600, 10607, "en", "A-");
		new MoLgType(10600, 10608, "en", "BBB+");
		new MoLgType(10600, 10609, "en", "BBB");
		new MoLgType(10600, 10610, "en", "BBB-");
		new MoLgType(10600, 10611, "en", "BB+");
		new MoLgType(10600, 10612, "en", "BB");
		new MoLgType(10600, 10613, "en", "BB-");
		new MoLgType(10600, 10614, "en", "B+");
		new MoLgType(10600, 10615, "en", "B");
		new MoLgType(10600, 10616, "en", "B-");
		new MoLgType(10600, 10617, "en", "CCC");
		new MoLgType(10600, 10618, "en", "CC");
		new MoLgType(10600, 10619, "en", "C");
		new MoLgType(10600, 10620, "en", "DDD");
		new MoLgType(10600, 10621, "en", "DDD");
		new MoLgType(10600, 10622, "en", "D");
		// This is the last row: each language has groups of 9, 25, 5, 25, 9 and 24 values plus its
		// placeholder, which makes 98 rows per language and 196 in all.
		new MoLgType(10600, 10623, "en", "nn");
	}



}
