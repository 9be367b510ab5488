/*
 * Converts PostgreSQL result-set columns to Java values. Integers are read with a NULL check, any
 * non-zero integer counts as true, and strings are cast directly. Failures are wrapped in
 * InvalidCodeException naming the field.
 */
package com.brabetor.core.sql.connectivity.postgre;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.internal.ResultSetFieldConverterImpl;

import java.sql.ResultSet;
import java.sql.SQLException;

class PostGreResultSetFieldConverter extends ResultSetFieldConverterImpl
{

	/**
	 * Note: booleans are stored as 1 or 0
	 */
	@Override
	public Boolean getBoolean(ResultSet resultSet, int indice, Field field)
	{
		// Calls the parent's getInteger, not the override below: 1 or 5 gives TRUE, 0 gives FALSE,
		// and SQL NULL gives null.
		Integer resultAsInt = super.getInteger(resultSet, indice, field);
		if (resultAsInt == null)
		{
			return null;
		}
		return resultAsInt != 0 ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public Integer getInteger(ResultSet resultSet, int indice, Field field)
	{
		try
		{
			int resultAsInt = resultSet.getInt(indice);
			// getInt returns 0 for SQL NULL, so wasNull is consulted only when the value is 0, to
			// tell NULL from a real zero.
			if (resultAsInt == 0 && resultSet.wasNull())
			{
				return null;
			}
			return resultAsInt;
		}
		catch (SQLException e)
		{
			// getInt failed: fall back to the raw object and convert it
			try
			{
				Object resultAsObject = resultSet.getObject(indice);
				if (resultAsObject == null)
				{
					return null;
				}
				if (resultAsObject instanceof Integer)
				{
					return (Integer) resultAsObject;
				}
				else if (!(resultAsObject instanceof Number))
				{
					throw new InvalidCodeException(
							"Unable to convert type "
									+ resultAsObject.getClass().getName()
									+ " to Integer.");
				}
				// Other numeric types are narrowed with intValue, so a BigDecimal 2.9 becomes 2
				// and a Long beyond the int range wraps.
				final Number number = (Number) resultAsObject;
				return number.intValue();
			}
			catch (SQLException e1)
			{
				throw new InvalidCodeException(
						"For field " + field.getObjectType().getName() + "." + field.getName(),
						e1);
			}
		}
	}

	@Override
	public String getString(ResultSet resultSet, int indice, Field field)
	{
		try
		{
			// A NULL column casts to null. A non-String value such as an Integer fails the cast
			// and is reported with the field's name.
			return (String) resultSet.getObject(indice);
		}
		catch (ClassCastException e)
		{
			throw new InvalidCodeException(
					"Invalid type for :" + field.getObjectType() + "." + field.getName(), e);
		}
		catch (SQLException e)
		{
			throw new InvalidCodeException(
					field.getObjectType() + ". " + field.getName(), e);
		}
	}
}
