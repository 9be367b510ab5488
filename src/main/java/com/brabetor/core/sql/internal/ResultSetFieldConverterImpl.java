/*
 * Converts column values of the current row into the boxed Java types that metamodel fields use,
 * and wraps SQL errors and wrong value types in an InvalidCodeException naming the object type and
 * field. Numeric reads fetch the column as a generic object and narrow it through Number, so any
 * numeric driver type fits any numeric field. Boolean reads also accept integer 1 and 0, and text
 * strings are read from a CLOB.
 */
package com.brabetor.core.sql.internal;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class ResultSetFieldConverterImpl implements ResultSetFieldConverter {

	@Override
	public Boolean getBoolean(ResultSet resultSet, int indice, Field field) {
		try {
			// Read as a generic object so that integer-coded booleans can be recognised before the
			// cast to Boolean.
			Object object = resultSet.getObject(indice);
			// databases without a boolean type store it as 1 / 0
			if (Integer.valueOf(1).equals(object))
				return true;
			else if (Integer.valueOf(0).equals(object))
				return false;

			// Only an Integer 1 or 0 is mapped. A Long 1 or a String fails this cast and ends in
			// the InvalidCodeException below, while SQL NULL casts to a null Boolean.
			return (Boolean) object;
		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}
	}

	@Override
	public Date getDate(ResultSet resultSet, int indice, Field field) {
		try {
			return resultSet.getDate(indice);
		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}

	}

	@Override
	public Date getDateTime(ResultSet resultSet, int indice, Field field) {
		try {
			// The returned Timestamp is a java.util.Date subclass, so the time of day stays in the
			// value.
			return resultSet.getTimestamp(indice);
		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}

	}

	@Override
	public Double getDouble(ResultSet resultSet, int indice, Field field) {

		try {
			// Any Number subtype is accepted here, so a BigDecimal from a DECIMAL column
			// is converted to a double.
			Number number = (Number) resultSet.getObject(indice);
			if (number == null)
				return null;
			return number.doubleValue();
		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}
	}

	@Override
	public Float getFloat(ResultSet resultSet, int indice, Field field) {

		try {
			Number number = (Number) resultSet.getObject(indice);
			if (number == null)
				return null;
			return number.floatValue();

		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}

	}

	@Override
	public Integer getInteger(ResultSet resultSet, int indice, Field field) {

		try {
			Number number = (Number) resultSet.getObject(indice);
			if (number == null)
				return null;
			// intValue truncates toward zero, so a numeric column holding 3.7 becomes 3 and -3.7
			// becomes -3.
			return number.intValue();

		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}
	}

	@Override
	public Long getLong(ResultSet resultSet, int indice, Field field) {

		try {
			Number number = (Number) resultSet.getObject(indice);
			if (number == null)
				return null;
			return number.longValue();

		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}

	}

	@Override
	public Short getShort(ResultSet resultSet, int indice, Field field) {

		try {
			Number number = (Number) resultSet.getObject(indice);
			if (number == null)
				return null;
			return number.shortValue();

		} catch (ClassCastException e) {
			throw new InvalidCodeException("Invalid type for :"
					+ field.getObjectType() + "." + field.getName(), e);
		} catch (SQLException e) {
			throw new InvalidCodeException(field.getObjectType() + ". "
					+ field.getName(), e);

		}

	}

	@Override
	public String getString(ResultSet resultSet, int indice, Field field) {
		// The field must be a StringField. Its text flag picks the CLOB path, which matches the
		// text fields created for CLOB and long character column types.
		if (((StringField) field).isText())
			try {
				Clob object = resultSet.getClob(indice);
				if (object == null)
					return null;
				// The CLOB length is a long and is narrowed to int because getSubString takes an
				// int length.
				int length = (int) object.length();
				// An empty CLOB becomes null when the field allows null and an empty string
				// otherwise, whereas a SQL NULL CLOB returns null above.
				if (length == 0)
					return field.isNullAllowed() ? null : "";
				// CLOB positions start at 1, so this copies the whole content.
				return object.getSubString(1, length);
			} catch (SQLException e) {
				throw new InvalidCodeException("For field "
						+ field.getObjectType().getName() + "."
						+ field.getName(), e);
			}
		else
			try {
				// A non-text string must come back from the driver as a String, and any other
				// object type fails the cast and is reported as an invalid type.
				return (String) resultSet.getObject(indice);
			} catch (ClassCastException e) {
				throw new InvalidCodeException("Invalid type for :"
						+ field.getObjectType() + "." + field.getName(), e);
			} catch (SQLException e) {
				throw new InvalidCodeException(field.getObjectType() + ". "
						+ field.getName(), e);

			}
	}

}
