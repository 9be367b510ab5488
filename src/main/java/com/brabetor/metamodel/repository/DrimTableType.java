/*
 * Declares the "DrimTable" type on DRIM_TABLE_REPOSITORY and seeds three rows, exposed as MO_PTF,
 * MO_INSTR and MO_SHARE. DrimColumnType reads their ids for its TABLE_ID values. DrimHandler and
 * DrimDynamicTranslation match TABLE_TECH_NAME against an object type's table name to find that
 * table's columns.
 */
package com.brabetor.metamodel.repository;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TTableTypeType;

public class DrimTableType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("DrimTable").setTableName("DRIM_TABLE_REPOSITORY");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = init(builder, "id", "TABLE_REP_ID").setNullAllowed(false).asInteger();
	public static final LinkField TABLE_TYPE_ID = init(builder, "tableTypeId", "TABLE_TYPE_ID").setNullAllowed(true).asLink(TTableTypeType.INSTANCE);
	/**
	 * This is the value compared with ObjectType.getTableName() elsewhere, e.g. PORTFOLIO. Unlike
	 * the other string fields, it is declared without a length.
	 */
	public static final StringField TABLE_TECH_NAME = init(builder, "tableTechName", "TABLE_REP_TECH_NAME").asString();
	public static final StringField TABLE_FUNC_NAME = init(builder, "tableFuncName", "TABLE_REP_FUNC_NAME").asString(80);
	public static final StringField TABLE_DESCRIPTION = init(builder, "tableDescription", "TABLE_REP_DESCR").asString(255);
	public static final StringField TABLE_CLASS_NAME = init(builder, "tableClassName", "TABLE_JAVA_CLASS_NAME").asString(80);

	// Initialisation
	public static final MoDrimTableType MO_PTF;
	public static final MoDrimTableType MO_INSTR;
	public static final MoDrimTableType MO_SHARE;

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, TABLE_FUNC_NAME);
		// Deferring through postInit means DrimTableLgType.INSTANCE is read only when complete()
		// is called. It maps the name to DrimTableLgType.NAME and TABLE_DESCRIPTION to
		// DrimTableLgType.DESCRIPTION.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				builder.createLg(DrimTableLgType.INSTANCE).translateName(DrimTableLgType.NAME)
						.translate(DrimTableType.TABLE_DESCRIPTION, DrimTableLgType.DESCRIPTION);
			}
		});

		// These blank finals are assigned after key and postInit setup. Ids 173, 599 and 190 are
		// the same ids used by DrimTableLgType's seeded rows.
		MO_PTF = new MoDrimTableType(173, 2, "PORTFOLIO");
		MO_INSTR = new MoDrimTableType(599, -2, "ATTR_INSTRUMENT");
		MO_SHARE = new MoDrimTableType(190, 2, "PORTF_SHARE");
	}

	public static class MoDrimTableType extends WritableManagedObject {
		/**
		 * The constructor is package-private, so only this package creates seeded rows. Each row
		 * adds itself to the builder after its id, type link and tech name are set.
		 */
		MoDrimTableType(int id, int typeId, String tableName) {
			super(INSTANCE);
			set(ID, id);
			set(TABLE_TYPE_ID, typeId);
			set(TABLE_TECH_NAME, tableName);
			builder.add(this);
		}

		/**
		 * Returns the boxed id, which DrimColumnType uses as the TABLE_ID of its rows.
		 */
		public Integer getId() {
			return get(ID);
		}
	}

}
