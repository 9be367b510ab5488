/*
 * Defines the ResultSetFormatType object in table RESULTSET_FORMAT_TYPE and fills it with five
 * fixed rows when the class loads. The integer FORMAT_ID column is the primary key, the name is
 * used when rows are turned into text, and the code is registered as the functional key. Each row
 * is built through the nested MoResultSetFormat, whose constructor adds itself to the shared
 * builder.
 */
package com.brabetor.metamodel.functions.treatment;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class ResultSetFormatTypeType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ResultSetFormatType").setTableName("RESULTSET_FORMAT_TYPE");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final StringField FORMAT_CODE = FieldFactory.init(builder, "formatCode", "FORMAT_CODE").asString();
	public static final IntegerField FORMAT_TYPE_ID = FieldFactory.init(builder, "formatTypeId", "FORMAT_ID").setNullAllowed(false).asInteger();
	public static final StringField FORMAT_NAME = FieldFactory.init(builder, "formatName", "FORMAT_NAME").asString(80);

	static {
		builder.addKey(FORMAT_TYPE_ID);
		builder.createIndexFromPk();
		// The naming field and the functional key are set before any row is created below.
		TypeStringifiers.setNamingField(builder, FORMAT_NAME);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, FORMAT_CODE);

		new MoResultSetFormat("-", -1, "ND");
		new MoResultSetFormat("TBL", 1, "TABLEAU");
		new MoResultSetFormat("GRH", 2, "Grahpique Horizontal");
		new MoResultSetFormat("GRV", 3, "Graphique Vertical");
		new MoResultSetFormat("GRCMB", 4, "Graphique Camembert");
	}

	static class MoResultSetFormat extends WritableManagedObject {

		/**
		 * Sets code, id and name on a new object of this type, then adds it to builder; this
		 * relies on INSTANCE and the three fields being initialised first, which the order of the
		 * static declarations ensures.
		 */
		MoResultSetFormat(final String formatCode, final int formatId, final String formatName) {
			super(INSTANCE);
			set(FORMAT_CODE, formatCode);
			set(FORMAT_TYPE_ID, formatId);
			set(FORMAT_NAME, formatName);
			builder.add(this);
		}
	}
}
