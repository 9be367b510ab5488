/*
 * Builds one SQL UPDATE statement as text and hands it to an AddRequest instead of running it
 * directly. update() turns each field's current accessor value into a SQL literal through
 * FieldStringifierVisitor, adds an optional WHERE clause rendered from the Constraint, then queues
 * the text. In batch mode statements pile up in addRequest until applyAll() is called; otherwise
 * each update flushes immediately.
 */
package com.brabetor.core.sql.writer;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.utils.FormatedQueryWriter;

import java.util.Iterator;
import java.util.Map;

class UpdaterWriter implements BatchUpdater {

  /**
   * Keys are Field column descriptors and values are Accessor objects read at update time, as the
   * casts in update() require.
   */
  private final Map                                     fields;
  private final DbMetaData                              metaData;
  private final AddRequest                              addRequest;
  private final ObjectType                              type;
  private final Constraint                              constraint;
  /**
   * When false, every update() call also flushes addRequest, so queued statements run one at a
   * time.
   */
  private final boolean                                 isBatch;

  UpdaterWriter(Map fields, DbMetaData metaData, AddRequest addRequest, ObjectType type, Constraint constraint, boolean isBatch) {
    this.fields = fields;
    this.metaData = metaData;
    this.addRequest = addRequest;
    this.type = type;
    this.constraint = constraint;
    this.isBatch = isBatch;
  }

  public int update() {
    FormatedQueryWriter queryWriter = new FormatedQueryWriter();
    queryWriter.append("UPDATE ").append(type.getTableName()).append(" SET ");

    // Assignments follow the map's iteration order, and appendWithComma is told whether more
    // entries follow, so a separator goes after every pair except the last.
    Iterator iterator = fields.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String stringifiedValue;
      Object value = ((Accessor) entry.getValue()).get();
      // A null value becomes the SQL keyword NULL without visiting the field, so no stringifier
      // ever sees null.
      if (value != null) {
        FieldStringifierVisitor fieldStringifierVisitor = new FieldStringifierVisitor(value, metaData);
        ((Field) entry.getKey()).safeVisitField(fieldStringifierVisitor);
        stringifiedValue = fieldStringifierVisitor.getStringifiedValue();
      } else {
        stringifiedValue = "NULL";
      }
      queryWriter.append(((Field) entry.getKey()).getColumnName()).append("=").appendWithComma(stringifiedValue, iterator.hasNext());
    }

    if (constraint != null) {
      queryWriter.append(" WHERE ");
      // Constraint values are rendered with the same stringifier and metaData as the SET values,
      // so both clauses format literals identically.
      constraint.visit(new ReadableWhereConstraintVisitor(queryWriter) {
        public String getReadableValue(Field field, Object value) {
          FieldStringifierVisitor fieldStringifierVisitor = new FieldStringifierVisitor(value, UpdaterWriter.this.metaData);
          field.safeVisitField(fieldStringifierVisitor);
          return fieldStringifierVisitor.getStringifiedValue();
        }
      });
    }

    addRequest.add(queryWriter.toString());
    if (!isBatch) {
      addRequest.applyAll();
    }
    // Returns -1 in every case; the statement is only queued as text and no row count is read
    // back.
    return -1;
  }

  /**
   * Holds no resources of its own, so there is nothing to release.
   */
  public void close() {
  }

  public BatchCount applyAll() {
    addRequest.applyAll();
    // The count array is empty, so callers get no per-statement row counts.
    return new BatchCount(new int[0]);
  }
}
