/*
 * Binds one value to one parameter of a prepared statement according to the field's type. A caller
 * first calls set with the parameter index and value, then makes the field visit this object. The
 * visit method for that field type calls the matching JDBC setter, or setNull with the matching
 * SQL type when the value is null. Index and value are held between the two calls, so one instance
 * can be reused across a row's columns as long as each visit follows its own set.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.util.DoubleUtils;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class ValueSetStatement implements FieldVisitor {

  private int paramIndex;
  private Object value;
  private final PreparedStatement preparedStatement;
  private final DebugInfo debugInfo;

  public ValueSetStatement(PreparedStatement preparedStatement, DebugInfo debugInfo) {
    this.preparedStatement = preparedStatement;
    this.debugInfo = debugInfo;
  }

  public void set(int paramIndex, Object value) {
    this.paramIndex = paramIndex;
    this.value = value;
  }

  public void visitDate(DateField field) throws Exception {
    // Date-time columns get a Timestamp built from the value's milliseconds; other date columns
    // get a java.sql.Date built from the same millisecond value.
    if (field.isDateTime()) {
      if (value != null) {
        preparedStatement.setTimestamp(paramIndex, new Timestamp(((Date) value).getTime()));
      } else {
        preparedStatement.setNull(paramIndex, Types.TIMESTAMP);
      }
    } else {
      if (value != null) {
        preparedStatement.setDate(paramIndex, new java.sql.Date(((Date) value).getTime()));
      } else {
        preparedStatement.setNull(paramIndex, Types.DATE);
      }
    }
  }

  public void visitBoolean(BooleanField field) throws Exception {
    if (value != null) {
      // Booleans are stored as integers: only Boolean.TRUE gives 1, so any other non-null value,
      // even the string "true", gives 0.
      preparedStatement.setInt(paramIndex, Boolean.TRUE.equals(value) ? 1 : 0);
    } else {
      preparedStatement.setNull(paramIndex, Types.INTEGER);
    }
  }

  public void visitInteger(IntegerField field) throws Exception {
    if (value != null) {
      // Any Number is accepted and narrowed with intValue, so a Long beyond int range wraps; a
      // value that is not a Number throws ClassCastException.
      preparedStatement.setInt(paramIndex, ((Number) value).intValue());
    } else {
      preparedStatement.setNull(paramIndex, Types.INTEGER);
    }
  }

  public void visitShort(ShortField field) throws Exception {
    if (value != null) {
      // shortValue narrows silently: 40000 becomes -25536.
      preparedStatement.setShort(paramIndex, ((Number) value).shortValue());
    } else {
      preparedStatement.setNull(paramIndex, Types.SMALLINT);
    }
  }

  public void visitString(StringField field) throws Exception {
    if (value != null) {
      preparedStatement.setString(paramIndex, (String) value);
    } else {
      preparedStatement.setNull(paramIndex, Types.VARCHAR);
    }
  }

  public void visitFloat(FloatField field) throws Exception {
    if (value != null) {
      Float converted = DoubleUtils.convertToFloat(value);
      // Infinite and NaN values are bound as NULL rather than as a float.
      if (converted.isInfinite() || converted.isNaN()) {
        FormatedQueryWriter queryWriter = new FormatedQueryWriter();
        queryWriter.append("attent to insert ").append(
            converted.isInfinite() ? " infinite " : " Not a Number").append(" value in ").append(
            field.getColumnName()).append(" replace by NULL").newLine().append("Request is :");
        debugInfo.getDebugRequest(queryWriter);
        preparedStatement.setNull(paramIndex, Types.FLOAT);
      } else {
        preparedStatement.setFloat(paramIndex, converted);
      }
    } else {
      preparedStatement.setNull(paramIndex, Types.FLOAT);
    }
  }

  public void visitDouble(DoubleField field) throws Exception {
    if (value != null) {
      Double converted = DoubleUtils.convertToDouble(value);
      // Same rule as for floats: a non-finite double is bound as NULL.
      if (converted.isInfinite() || converted.isNaN()) {
        FormatedQueryWriter queryWriter = new FormatedQueryWriter();
        queryWriter.append("attent to insert ").append(
            converted.isInfinite() ? " infinite " : " Not a Number").append(" value in ").append(
            field.getColumnName()).append(" replace by NULL").newLine().append("Request is :");
        debugInfo.getDebugRequest(queryWriter);
        preparedStatement.setNull(paramIndex, Types.DOUBLE);
      } else {
        preparedStatement.setDouble(paramIndex, converted);
      }
    } else {
      preparedStatement.setNull(paramIndex, Types.DOUBLE);
    }
  }

  /**
   * Link values are bound as int ids, like IntegerField, and LongLink values below as long ids.
   */
  public void visitLink(LinkField field) throws Exception {
    if (value != null) {
      preparedStatement.setInt(paramIndex, ((Number) value).intValue());
    } else {
      preparedStatement.setNull(paramIndex, Types.INTEGER);
    }
  }

  public void visitLong(LongField field) throws Exception {
    if (value != null) {
      preparedStatement.setLong(paramIndex, ((Number) value).longValue());
    } else {
      preparedStatement.setNull(paramIndex, Types.BIGINT);
    }
  }

  public void visitLongLink(LongLinkField field) throws Exception {
    if (value != null) {
      preparedStatement.setLong(paramIndex, ((Number) value).longValue());
    } else {
      preparedStatement.setNull(paramIndex, Types.BIGINT);
    }
  }

  /**
   * Implemented by SqlUpdateQuery to write its request in readable form.
   */
  public interface DebugInfo {
    void getDebugRequest(QueryWriter queryWriter);
  }
}
