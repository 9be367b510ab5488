package com.brabetor.core.sql.internal;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Builds an object type named "sqlQuery" from JDBC result set metadata, one field per column whose
 * SQL type is handled.
 */
public class ObjectTypeFromMetaData {

	/**
	 * Key under which each field records its 1-based result set column index, so values can be
	 * read back by position.
	 */
	public static final KeyInfo<Integer> COLUMN_NAME = TypeKeyInfoGenerator
			.createKey();

	public static ObjectType createObjectType(ResultSetMetaData metaData)
			throws SQLException {
		ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder("sqlQuery");
		int columnCount = metaData.getColumnCount();
		// column in a ResultSet start at 1
		for (int i = 1; i <= columnCount; i++) {
			int datatype = metaData.getColumnType(i);
			// Labels are upper-cased, so labels differing only in case give the same field name.
			String columName = metaData.getColumnLabel(i).toUpperCase();
			FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder,
					columName, columName);
			Field field = createField(metaData, i, datatype, fieldFactory);
			// Columns of unhandled SQL types yield no field and get no column index, but the loop
			// still counts them, so indices stay aligned with the result set.
			if (field != null)
				field.registerAdditionalData(COLUMN_NAME, i);

		}
		return objectTypeBuilder.getObjectType();
	}

	/**
	 * Maps a java.sql.Types code to a field kind; returns null for any type not listed.
	 */
	private static Field createField(ResultSetMetaData metaData, int i,
			int datatype, FieldFactory fieldFactory) throws SQLException {
		Field field = null;
		switch (datatype) {
		case Types.LONGNVARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			field = fieldFactory.asText();
			break;

		case Types.VARCHAR:
		case Types.NVARCHAR:
			// VARCHAR keeps only a maximum size, while CHAR below passes the display size twice,
			// fixing the length.
			int datasize = metaData.getColumnDisplaySize(i);
			field = fieldFactory.asString(datasize);
			break;

		case Types.CHAR:
			datasize = metaData.getColumnDisplaySize(i);
			field = fieldFactory.asString(datasize, datasize);
			break;

		case Types.NUMERIC:
			int scale = metaData.getScale(i);
			// A NUMERIC with scale 0 or below, such as NUMBER(10), holds no fraction digits and
			// becomes an integer field, or a long field when its precision is above nine digits or
			// unknown; a positive scale falls through to the double case.
			if (scale <= 0) {
				int precision = metaData.getPrecision(i);
				if (precision > 0 && precision <= 9) {
					field = fieldFactory.asInteger();
				} else {
					field = fieldFactory.asLong();
				}
				break;
			}
			// NUMERIC with a scale is read as a double
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			field = fieldFactory.asDouble();
			break;

		case Types.INTEGER:
			field = fieldFactory.asInteger();
			break;

		case Types.BIGINT:
			field = fieldFactory.asLong();
			break;
		case Types.BOOLEAN:
			field = fieldFactory.asBoolean();
			break;
		case Types.DATE:
			field = fieldFactory.asDate();
			break;
		case Types.TIMESTAMP:
			field = fieldFactory.asDateTime();
			break;

		default:
			
			
		}

		return field;
	}

}
