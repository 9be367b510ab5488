/*
 * Reads column values from a JDBC ResultSet for SQL Server by overriding three conversions of the
 * shared converter and inheriting the rest. SQL failures are rethrown as InvalidCodeException with
 * the field identified in the message.
 */
package com.brabetor.core.sql.connectivity.sqlserver;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.internal.ResultSetFieldConverterImpl;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL Server specific conversions: doubles may be returned as BigDecimal, booleans are stored as integers and text
 * fields are read from CLOBs.
 */
class SqlServerResultSetFieldConverter extends ResultSetFieldConverterImpl {

    @Override
    public Double getDouble(final ResultSet resultSet, final int indice, final Field field) {
        try {
            // getObject is used so the column can arrive either as a Double or as a BigDecimal;
            // for example, a BigDecimal 12.50 becomes 12.5.
            final Object object = resultSet.getObject(indice);
            if (object == null) {
                return null;
            } else if (object instanceof Double) {
                return (Double) object;
            } else if (object instanceof BigDecimal) {
                return ((BigDecimal) object).doubleValue();
            } else {
                // Any other type, including Integer, is rejected with its class name in the
                // message.
                throw new InvalidCodeException("Unable to convert type " + object.getClass().getName() + " to Double.");
            }
        } catch (SQLException e) {
            throw new InvalidCodeException(field.getObjectType() + ". " + field.getName(), e);
        }
    }

    @Override
    public Boolean getBoolean(final ResultSet resultSet, final int indice, final Field field) {
        // Reading through the inherited integer conversion lets a SQL NULL give a null Boolean
        // instead of false.
        final Integer value = super.getInteger(resultSet, indice, field);
        if (value == null) {
            return null;
        }
        // 0 maps to FALSE; any other value, such as 1 or -1, maps to TRUE.
        return value.intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
    }

    @Override
    public String getString(final ResultSet resultSet, final int indice, final Field field) {
        // The field must be a StringField, or this cast fails. Only text fields are read from a
        // CLOB.
        if (((StringField) field).isText()) {
            try {
                String valueString;
                final Clob valueObject = resultSet.getClob(indice);
                if (valueObject == null) {
                    valueString = null;
                } else {
                    final int length = (int) valueObject.length();
                    if (length == 0) {
                        // An empty CLOB gives null when the field allows null, and "" otherwise.
                        valueString = field.isNullAllowed() ? null : "";
                    } else {
                        // getSubString is 1-based, so starting at 1 with the full length returns
                        // the whole content.
                        valueString = valueObject.getSubString(1, length);
                    }
                }
                return valueString;
            } catch (SQLException e) {
                throw new InvalidCodeException("For field " + field.getObjectType().getName() + "." + field.getName(),
                        e);
            }
        }
        // Non-text string fields use the inherited conversion.
        return super.getString(resultSet, indice, field);
    }
}
