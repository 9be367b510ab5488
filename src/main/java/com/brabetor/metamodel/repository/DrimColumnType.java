/*
 * Declares the "DrimColumn" managed-object type over table DRIM_COLUMN_REPOSITORY and seeds it
 * with fixed column rows. The static field initialisers register each field on one shared builder.
 * The static block then sets the key, index and naming field, defers the Lg setup, and creates one
 * MoDrimColumnType per id constant, each of which adds itself back to the builder. Every seeded
 * row points through TABLE_ID at the MO_PTF, MO_INSTR or MO_SHARE row of DrimTableType.
 * DrimHandler later filters stored columns by the tech names of INSTANCE.getInitialMos().
 */
package com.brabetor.metamodel.repository;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.misc.JavaDataTypeType;

public class DrimColumnType {

	/**
	 * The builder must stay the first static member, because static initialisers run top to
	 * bottom. Every field below calls init(builder, ...), and the nested class also adds itself to
	 * it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DrimColumn").setTableName("DRIM_COLUMN_REPOSITORY");

	public static final ObjectType INSTANCE = builder.getObjectType();
	/**
	 * ID is the sole key (see addKey in the static block), so each seeded row needs a distinct
	 * column id. Tech names alone repeat across tables.
	 */
	public static final IntegerField ID = init(builder, "id", "COL_REP_ID").setNullAllowed(false).asInteger();
	/**
	 * Reading DrimTableType.INSTANCE here is what first triggers DrimTableType's static
	 * initialisation, before any MO_PTF/MO_INSTR/MO_SHARE lookup below.
	 */
	public static final LinkField TABLE_ID = init(builder, "tableId", "TABLE_REP_ID").setNullAllowed(true).asLink(DrimTableType.INSTANCE);
	public static final StringField COLUMN_TECH_NAME = init(builder, "columnTechName", "COL_REP_TECH_NAME").asString(80);
	public static final StringField COLUMN_FUNC_DESCRIPTION = init(builder, "columnFuncDescription", "COL_REP_FUNC_NAME").asString(80);
	public static final StringField COLUMN_DESCRIPTION = init(builder, "columnDescription", "COL_REP_DESCRIPTION").asString(255);
	public static final IntegerField COLUMN_POSITION = init(builder, "columnPosition", "COL_REP_POSITION").asInteger();
	public static final IntegerField COLUMN_REFERENCE = init(builder, "columnReference", "COL_REP_REF_ID").asInteger();
	public static final StringField PROPERTY_NAME = init(builder, "propertyName", "COL_JAVA_PROP_NAME").asString(80);
	public static final BooleanField VIEWABLE = init(builder, "viewable", "COL_REP_VIEWABLE").asBoolean();
	public static final IntegerField COLUMN_MAX_LENGTH = init(builder, "columnMaxLength", "COL_MAX_LENGTH").asInteger();
	public static final BooleanField FILTER = init(builder, "filter", "COL_REP_IS_FILTER").asBoolean();
	public static final BooleanField IS_FK = init(builder, "isFk", "COL_IS_FK").asBoolean();
	public static final BooleanField IS_PK = init(builder, "isPk", "COL_IS_PK").asBoolean();
	public static final LinkField JAVA_DATA_TYPE_ID = init(builder, "javaDataTypeId", "JAVA_DATA_TYPE_ID").setNullAllowed(true).asLink(
			JavaDataTypeType.INSTANCE);


	// Portefeuille
	static final int PTF_FREE_TEXT_1 = 1880;
	/**
	 * These ids become the key ID of rows whose TABLE_ID is MO_PTF, so a value reused in any group
	 * would give two seeded rows the same key.
	 */
	static final int PTF_FREE_TEXT_2 = 1881;
	static final int PTF_FREE_TEXT_3 = 1882;
	static final int PTF_FREE_TEXT_4 = 1883;
	static final int PTF_FREE_TEXT_5 = 1884;
	static final int PTF_FREE_DATE_1 = 1885;
	static final int PTF_FREE_DATE_2 = 1886;
	static final int PTF_FREE_DATE_3 = 1887;
	static final int PTF_FREE_DATE_4 = 5000;
	static final int PTF_FREE_DATE_5 = 5001;
	static final int PTF_FREE_NUMBER_1 = 1888;
	static final int PTF_FREE_NUMBER_2 = 1889;
	static final int PTF_FREE_NUMBER_3 = 1890;

	// Attribut instrument
	static final int INSTR_UD_CLASSIF_1 = 4491;
	/**
	 * Ids for rows attached to MO_INSTR. They are stored as ID just like the portfolio group.
	 */
	static final int INSTR_UD_CLASSIF_2 = 4492;
	static final int INSTR_UD_CLASSIF_3 = 4493;
	static final int INSTR_UD_CLASSIF_4 = 4494;

	// Part
	static final int SHARE_FREE_TEXT_1 = 4505;
	/**
	 * Ids for rows attached to MO_SHARE. For example, SHARE_FREE_TEXT_1 (4505) and PTF_FREE_TEXT_1
	 * (1880) both get tech name FREE_CARAC_1 and differ only by id and TABLE_ID.
	 */
	static final int SHARE_FREE_TEXT_2 = 4506;
	static final int SHARE_FREE_TEXT_3 = 4507;
	static final int SHARE_FREE_TEXT_4 = 4508;
	static final int SHARE_FREE_TEXT_5 = 4509;
	static final int SHARE_FREE_DATE_1 = 4510;
	static final int SHARE_FREE_DATE_2 = 4511;
	static final int SHARE_FREE_DATE_3 = 4512;
	static final int SHARE_FREE_DATE_4 = 4516;
	static final int SHARE_FREE_DATE_5 = 4517;

	/**
	 * The share number rows use tech names FREE_VALUE_n, whereas the portfolio number rows use
	 * FREE_NUM_n.
	 */
	static final int SHARE_FREE_NUMBER_1 = 4513;
	static final int SHARE_FREE_NUMBER_2 = 4514;
	static final int SHARE_FREE_NUMBER_3 = 4515;

	static {
		// The index is derived from the primary key, so it is created only after ID has been added
		// as the key.
		builder.addKey(ID);
		builder.createIndexFromPk();
		// COLUMN_FUNC_DESCRIPTION names each row, so seeded rows are named by their description
		// text, e.g. "Free Text 1".
		TypeStringifiers.setNamingField(builder, COLUMN_FUNC_DESCRIPTION);
		// Wrapping the Lg setup in postInit means DrimColumnLgType.INSTANCE is read only when
		// complete() is called, not while this static block runs.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				builder.createLg(DrimColumnLgType.INSTANCE).translateName(DrimColumnLgType.NAME);
			}
		});

		// Each row pairs a constant id with its table's id via getId(). This one stores ID 1880,
		// TABLE_ID 173 (MO_PTF), tech name FREE_CARAC_1 and description "Free Text 1".
		new MoDrimColumnType(PTF_FREE_TEXT_1, DrimTableType.MO_PTF.getId(), "FREE_CARAC_1", "Free Text 1");
		new MoDrimColumnType(PTF_FREE_TEXT_2, DrimTableType.MO_PTF.getId(), "FREE_CARAC_2", "Free Text 2");
		new MoDrimColumnType(PTF_FREE_TEXT_3, DrimTableType.MO_PTF.getId(), "FREE_CARAC_3", "Free Text 3");
		new MoDrimColumnType(PTF_FREE_TEXT_4, DrimTableType.MO_PTF.getId(), "FREE_CARAC_4", "Free Text 4");
		new MoDrimColumnType(PTF_FREE_TEXT_5, DrimTableType.MO_PTF.getId(), "FREE_CARAC_5", "Free Text 5");
		new MoDrimColumnType(PTF_FREE_DATE_1, DrimTableType.MO_PTF.getId(), "FREE_DATE_1", "Free Date 1");
		new MoDrimColumnType(PTF_FREE_DATE_2, DrimTableType.MO_PTF.getId(), "FREE_DATE_2", "Free Date 2");
		new MoDrimColumnType(PTF_FREE_DATE_3, DrimTableType.MO_PTF.getId(), "FREE_DATE_3", "Free Date 3");
		new MoDrimColumnType(PTF_FREE_DATE_4, DrimTableType.MO_PTF.getId(), "FREE_DATE_4", "Free Date 4");
		new MoDrimColumnType(PTF_FREE_DATE_5, DrimTableType.MO_PTF.getId(), "FREE_DATE_5", "Free Date 5");
		new MoDrimColumnType(PTF_FREE_NUMBER_1, DrimTableType.MO_PTF.getId(), "FREE_NUM_1", "Free Number 1");
		new MoDrimColumnType(PTF_FREE_NUMBER_2, DrimTableType.MO_PTF.getId(), "FREE_NUM_2", "Free Number 2");
		new MoDrimColumnType(PTF_FREE_NUMBER_3, DrimTableType.MO_PTF.getId(), "FREE_NUM_3", "Free Number 3");

		// Instrument rows point at MO_INSTR (id 599) and carry UD_CLASSIF tech names.
		new MoDrimColumnType(INSTR_UD_CLASSIF_1, DrimTableType.MO_INSTR.getId(), "UD_CLASSIF1_ID", "User Defined Sector 1");
		new MoDrimColumnType(INSTR_UD_CLASSIF_2, DrimTableType.MO_INSTR.getId(), "UD_CLASSIF2_ID", "User Defined Sector 2");
		new MoDrimColumnType(INSTR_UD_CLASSIF_3, DrimTableType.MO_INSTR.getId(), "UD_CLASSIF3_ID", "User Defined Sector 3");
		new MoDrimColumnType(INSTR_UD_CLASSIF_4, DrimTableType.MO_INSTR.getId(), "UD_CLASSIF4_ID", "User Defined Sector 4");

		// Share rows reuse the portfolio tech names FREE_CARAC_n and FREE_DATE_n but point at
		// MO_SHARE (id 190).
		new MoDrimColumnType(SHARE_FREE_TEXT_1, DrimTableType.MO_SHARE.getId(), "FREE_CARAC_1", "Free Text 1");
		new MoDrimColumnType(SHARE_FREE_TEXT_2, DrimTableType.MO_SHARE.getId(), "FREE_CARAC_2", "Free Text 2");
		new MoDrimColumnType(SHARE_FREE_TEXT_3, DrimTableType.MO_SHARE.getId(), "FREE_CARAC_3", "Free Text 3");
		new MoDrimColumnType(SHARE_FREE_TEXT_4, DrimTableType.MO_SHARE.getId(), "FREE_CARAC_4", "Free Text 4");
		new MoDrimColumnType(SHARE_FREE_TEXT_5, DrimTableType.MO_SHARE.getId(), "FREE_CARAC_5", "Free Text 5");
		new MoDrimColumnType(SHARE_FREE_DATE_1, DrimTableType.MO_SHARE.getId(), "FREE_DATE_1", "Free Date 1");
		new MoDrimColumnType(SHARE_FREE_DATE_2, DrimTableType.MO_SHARE.getId(), "FREE_DATE_2", "Free Date 2");
		new MoDrimColumnType(SHARE_FREE_DATE_3, DrimTableType.MO_SHARE.getId(), "FREE_DATE_3", "Free Date 3");
		new MoDrimColumnType(SHARE_FREE_DATE_4, DrimTableType.MO_SHARE.getId(), "FREE_DATE_4", "Free Date 4");
		new MoDrimColumnType(SHARE_FREE_DATE_5, DrimTableType.MO_SHARE.getId(), "FREE_DATE_5", "Free Date 5");
		new MoDrimColumnType(SHARE_FREE_NUMBER_1, DrimTableType.MO_SHARE.getId(), "FREE_VALUE_1", "Free Number 1");
		new MoDrimColumnType(SHARE_FREE_NUMBER_2, DrimTableType.MO_SHARE.getId(), "FREE_VALUE_2", "Free Number 2");
		new MoDrimColumnType(SHARE_FREE_NUMBER_3, DrimTableType.MO_SHARE.getId(), "FREE_VALUE_3", "Free Number 3");
	}

	/**
	 * A seeded DrimColumn row. Only ID, TABLE_ID, tech name and functional description are set;
	 * every other field is left as the WritableManagedObject constructor leaves it.
	 */
	public static class MoDrimColumnType extends WritableManagedObject {
		/**
		 * tableId is boxed to match TABLE_ID, which allows null; the calls in this file pass a
		 * table row's getId().
		 */
		public MoDrimColumnType(int columnId, Integer tableId, String columName, String description) {
			super(INSTANCE);
			set(ID, columnId);
			set(TABLE_ID, tableId);
			set(COLUMN_TECH_NAME, columName);
			set(COLUMN_FUNC_DESCRIPTION, description);

			// Adding comes after all four fields are set, so the builder receives a filled row.
			// Callers keep no reference because construction itself registers the row.
			builder.add(this);
		}
	}

}
