/*
 * Builds one parameterized UPDATE statement for a table from a map of fields to operands and an
 * optional constraint. The statement is prepared once in the constructor and then bound and run on
 * each update call. update binds the SET values in map order through a ValueSetStatement, then
 * lets the constraint bind its WHERE values after them. In batch mode it queues the row instead,
 * and applyAll sends all queued rows. The prepared statement is shared state: close sets it to
 * null, after which update throws.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.JdbcDb;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.BindValueToPreparedStatement;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.select.SqlRequestQuery;
import com.brabetor.core.sql.select.WhereConstraintVisitor;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.sql.utils.StringQueryWriter;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlUpdateQuery implements BatchUpdater, ValueSetStatement.DebugInfo {
  private static final Log log = LogFactory.getLog(SqlUpdateQuery.class);
  private final JdbcDb jdbcDb;
  /**
   * Iterated both to write the SET clause and to bind its parameters, so its iteration order must
   * not change after construction or values land on the wrong columns.
   */
  private final Map<Field, UpdateOperand> fields;
  private PreparedStatement preparedStatement;
  private final ObjectType type;
  private final Constraint constraint;
  private final boolean autoClose;
  private final boolean batch;
  private String queryForDebug;
  /**
   * Rows queued by addBatch since the last applyAll; zero lets applyAll skip executeBatch
   * entirely.
   */
  private int batchDone = 0;

  public SqlUpdateQuery(JdbcDb jdbcDb, ObjectType type,
      Map<Field, UpdateOperand> fields, Constraint constraint, boolean autoClose, boolean isBatch) {
    this.jdbcDb = jdbcDb;
    this.fields = fields;
    this.type = type;
    this.constraint = constraint;
    this.autoClose = autoClose;
    batch = isBatch;
    // Runs after constraint is assigned because the method reads that field to write the WHERE
    // clause; it also sets queryForDebug.
    preparedStatement = prepareStatementForUpdate(type.getTableName(), fields);
  }

  public int update() {
    if (preparedStatement == null) {
      FormatedQueryWriter buffer = new FormatedQueryWriter();
      getDebugRequest(buffer);
      throw new InvalidCodeException("Request closed : " + buffer.toString());
    }
    try {
      ValueSetStatement fieldSetVisitor = new ValueSetStatement(preparedStatement, this);

      // JDBC parameters are 1-based; with two fields they take indexes 1 and 2, and the loop
      // leaves paramIndex at 3 for the first WHERE value.
      int paramIndex = 1;
      for (Entry<Field, UpdateOperand> entry : fields.entrySet()) {
        Field field = entry.getKey();
        Object value = entry.getValue().getValue();
        // Stores index and value first; the field's visit then picks the setter matching its type.
        fieldSetVisitor.set(paramIndex, value);
        field.safeVisitField(fieldSetVisitor);

        paramIndex++;
      }

      if (constraint != null) {
        constraint.visit(new BindValueToPreparedStatement(paramIndex, preparedStatement, queryForDebug));
      }

      if (batch) {
        preparedStatement.addBatch();
        batchDone++;
        // No row count exists until applyAll executes the batch, so -1 is returned.
        return -1;
      } else {
        return preparedStatement.executeUpdate();
      }
    } catch (SQLException e) {
      throw new InvalidCodeException("fail to execute query : '" + queryForDebug + "'", e);
    } finally {
      // Runs on success and failure alike, so an auto-closing query allows one update call; a
      // second one throws "Request closed".
      if (autoClose) {
        close();
      }
    }
  }

  public void close() {
    try {
      if (preparedStatement != null) {
        preparedStatement.close();
        preparedStatement = null;
      }

      SqlRequestQuery.closeSubQueries(constraint);
    } catch (SQLException e) {
      throw new InvalidCodeException("fail to close statement : '" + queryForDebug + "'", e);
    }
  }

  private PreparedStatement prepareStatementForUpdate(String tableName,
      Map<Field, UpdateOperand> fields) {
    try {
      QueryWriter writer = new StringQueryWriter();
      writer.append("UPDATE ").append(tableName);
      writer.append(" SET ");
      for (Iterator<Field> iterator = fields.keySet().iterator(); iterator.hasNext();) {
        Field field = iterator.next();
        writer.append(field.getColumnName());
        writer.appendWithComma(" = ? ", iterator.hasNext());
      }
      if (constraint != null) {
        writer.append(" WHERE ");
        constraint.visit(new WhereConstraintVisitor(writer));
      }
      queryForDebug = writer.getQuery();
      return jdbcDb.getConnection().prepareStatement(queryForDebug);
    } catch (SQLException e) {
      throw new InvalidCodeException("fail to prepareStatement : '" + queryForDebug + "'", e);
    }

  }

  /**
   * Writes the query as readable text with each value rendered inline instead of a placeholder, so
   * error messages show what was sent; ValueSetStatement reaches it through DebugInfo.
   */
  public void getDebugRequest(QueryWriter buffer) {
    buffer.append("'UPDATE ").append(type.getTableName()).append(" SET ");

    ReadableWhereConstraintVisitor readableWhereConstraintVisitor = new ReadableWhereConstraintVisitor(
        buffer);

    for (Iterator iterator = fields.entrySet().iterator(); iterator.hasNext();) {
      Entry entry = (Entry) iterator.next();
      Object value = ((UpdateOperand) entry.getValue()).getValue();
      Field field = (Field) entry.getKey();
      buffer.append(field.getColumnName()).append("=").appendWithComma(
          readableWhereConstraintVisitor.getReadableValue(field, value), iterator.hasNext());
    }

    if (constraint != null) {
      buffer.newLine().append(" WHERE ");
      constraint.visit(new ReadableWhereConstraintVisitor(buffer));
    }
  }

  public BatchCount applyAll() {
    // Without batch mode nothing is ever queued, so an empty count is returned after logging.
    if (!batch) {
      log.error("Apply on non batch ");
      return new BatchCount(new int[0]);
    }

    try {
      if (batchDone > 0) {
        return new BatchCount(preparedStatement.executeBatch());
      } else {
        return new BatchCount(new int[0]);
      }
    } catch (BatchUpdateException bue) {
      return new BatchCount(bue.getUpdateCounts(), bue);
    } catch (SQLException e) {
      log.error("An error occured while applying data in ApplyAll method. For statement:"
          + queryForDebug, e);
      throw new InvalidCodeException(e);
    } finally {
      // Cleared on every path, including a failure, so the next applyAll only counts rows added
      // afterwards.
      batchDone = 0;
    }
  }

}
