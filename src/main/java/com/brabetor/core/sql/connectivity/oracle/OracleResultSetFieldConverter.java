/*
 * Reads numeric columns from Oracle result sets as boxed values, giving null for SQL NULL. Double,
 * Integer and Float first try the primitive getter and call wasNull only when the value is zero.
 * If the getter throws, they retry through getObject and accept the exact boxed type or a
 * BigDecimal narrowed to the target. Boolean reuses getInteger, and Short always goes through
 * getObject.
 */
package com.brabetor.core.sql.connectivity.oracle;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.internal.ResultSetFieldConverterImpl;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

class OracleResultSetFieldConverter extends ResultSetFieldConverterImpl {

	@Override
	public Double getDouble(ResultSet resultSet, int indice, Field field) {
		try {
			double aDouble = resultSet.getDouble(indice);
			// Primitive getters return 0 for NULL, so only a zero needs the wasNull check.
			// Non-zero values skip that extra call.
			if (aDouble == 0 && resultSet.wasNull()) {
				return null;
			}
			return aDouble;
		} catch (SQLException ex) {
			try {
				// Fallback after the primitive getter fails. Null, Double and BigDecimal are
				// handled, and any other type raises InvalidCodeException.
				Object object = resultSet.getObject(indice);
				if (object == null) {
					return null;
				}
				if (object instanceof Double) {
					return (Double) object;
				}
				if (object instanceof BigDecimal) {
					return ((BigDecimal) object).doubleValue();
				}
				throw new InvalidCodeException("Unable to convert type " + object.getClass().getName() + " to Double.");
			} catch (SQLException e) {
				// Rethrows with the object type and field name, such as Order.amount, so the
				// failing column can be found.
				throw new InvalidCodeException(
						"For field " + field.getObjectType().getName() + "." + field.getName(), e);
			}

		}
	}

	@Override
	public Boolean getBoolean(ResultSet resultSet, int indice, Field field) {
		// Non-zero means TRUE, so 2 gives TRUE, 0 gives FALSE, and NULL stays null.
		Integer result = getInteger(resultSet, indice, field);
		if (result == null) {
			return null;
		}
		return result != 0 ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public Integer getInteger(ResultSet resultSet, int indice, Field field) {
		try {
			int anInt = resultSet.getInt(indice);
			if (anInt == 0 && resultSet.wasNull()) {
				return null;
			}
			return anInt;
		} catch (SQLException ex) {
			try {
				Object object = resultSet.getObject(indice);
				if (object == null) {
					return null;
				}
				if (object instanceof Integer) {
					return (Integer) object;
				}
				if (object instanceof BigDecimal) {
					// intValue drops the fraction and keeps the low 32 bits, so 3.9 becomes 3.
					return ((BigDecimal) object).intValue();
				}
				throw new InvalidCodeException("Unable to convert type " + object.getClass().getName() + " to Integer.");
			} catch (SQLException e) {
				throw new InvalidCodeException(
						"For field " + field.getObjectType().getName() + "." + field.getName(), e);
			}

		}
	}

	@Override
	public Float getFloat(ResultSet resultSet, int indice, Field field) {
		try {
			float aFloat = resultSet.getFloat(indice);
			if (aFloat == 0 && resultSet.wasNull()) {
				return null;
			}
			return aFloat;
		} catch (SQLException ex) {
			try {
				Object object = resultSet.getObject(indice);
				if (object == null) {
					return null;
				}
				if (object instanceof Float) {
					return (Float) object;
				}
				if (object instanceof BigDecimal) {
					return ((BigDecimal) object).floatValue();
				}
				throw new InvalidCodeException("Unable to convert type " + object.getClass().getName() + " to Integer.");
			} catch (SQLException e) {
				throw new InvalidCodeException(
						"For field " + field.getObjectType().getName() + "." + field.getName(), e);
			}
		}

	}

	@Override
	public Short getShort(ResultSet resultSet, int indice, Field field) {
		try {
			// No primitive attempt here. shortValue keeps the low 16 bits, so 70000 becomes 4464.
			Object object = resultSet.getObject(indice);
			if (object == null) {
				return null;
			}
			if (object instanceof Short) {
				return (Short) object;
			}
			if (object instanceof BigDecimal) {
				return ((BigDecimal) object).shortValue();
			}
			throw new InvalidCodeException("Unable to convert type " + object.getClass().getName() + " to Integer.");
		} catch (SQLException e) {
			throw new InvalidCodeException("For field " + field.getObjectType().getName() + "." + field.getName(), e);
		}
	}

}
