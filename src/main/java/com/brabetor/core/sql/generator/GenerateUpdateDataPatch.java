/*
 * Turns a list of managed objects into UPDATE statements written to a shared indent buffer.
 * generateUpdate hands the list to dump. For each object, dump builds the SET text from the
 * object's non-null non-key fields and the WHERE text from its key constraint, then passes table
 * name and both texts to UpdaterData, which writes them out. Dates and key values are formatted by
 * FieldStringifierVisitor using the database metadata, and other values by DataFieldVisitor.
 * toString returns the buffer's dump.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.writer.FieldStringifierVisitor;

import java.util.List;

/**
 * Builds one UPDATE statement per managed object that has a non-key value, setting every non-key field that holds a value
 * and keying the WHERE clause on the object's key, each followed by the record delimiter.
 */
public class GenerateUpdateDataPatch {
    /**
     * Output target shared with the caller; every statement is appended here and toString reads it
     * back.
     */
    private final DumpIndentBuffer dumpBuffer;
    private final DbMetaData metaData;
    /**
     * Written on its own line after each statement to separate records.
     */
    private final String recordDelimiter;

    /**
     * Only way to build an instance, since the constructor is private.
     */
    public static GenerateUpdateDataPatch init(DumpIndentBuffer dumpBuffer, DbMetaData metaData, String recordDelimiter) {
        return new GenerateUpdateDataPatch(dumpBuffer, metaData, recordDelimiter);
    }

    private GenerateUpdateDataPatch(DumpIndentBuffer dumpBuffer, DbMetaData metaData, String recordDelimiter) {
        this.dumpBuffer = dumpBuffer;
        this.metaData = metaData;
        this.recordDelimiter = recordDelimiter;
    }

    /**
     * An empty list writes nothing; otherwise each object yields at most one statement.
     */
    public void generateUpdate(List<ManagedObject> mos) {
        if (mos.isEmpty()) return;

        UpdateData updateData = new UpdaterData();

        dump(mos, updateData);
    }

	/**
	 * Fields come from getFieldsWithoutKeyFields, so the SET list follows that order and key
	 * columns never appear in it.
	 */
	private void dump(List<ManagedObject> mos, UpdateData updateData) {
        for (ManagedObject mo : mos) {
            StringBuilder buffer = new StringBuilder();
            List<Field> fields = mo.getObjectType().getFieldsWithoutKeyFields();
            int count = 0;
            for (Field field : fields) {
                // Null values are skipped entirely, leaving that column unchanged by the UPDATE.
                if (mo.get(field) != null) {
                    buffer.append(field.getColumnName()).append("=");
                    // Dates go through the metadata-aware stringifier so the literal suits the
                    // target database, whereas DataFieldVisitor would append the raw value.
                    if (field instanceof DateField) {
                        FieldStringifierVisitor dateStringifier = new FieldStringifierVisitor(mo.get(field), metaData);
                        field.safeVisitField(dateStringifier);
                        buffer.append(dateStringifier.getStringifiedValue());
                    } else {
                        field.safeVisitField(new DataFieldVisitor(mo, buffer));
                    }
                    // count advances for every field, null or not, so the separator depends on
                    // position in the whole list: with fields a, b, c where only c is null, the
                    // text becomes "a=1, b=2, " and UpdaterData strips the trailing separator.
                    if (count < fields.size() - 1) {
                        buffer.append(", ");
                    }
                    count++;
                } else {
                    count++;
                }
            }
            // An object whose non-key fields are all null produces no statement.
            if (buffer.length() == 0) continue;
            // The WHERE clause is built from the key alone, so the statement targets only the row
            // with this key.
            Constraint constraintFromKey = Constraints.getConstraintFromKey(mo.getKey());
            FormatedQueryWriter output = new FormatedQueryWriter();

            // Key values are rendered with the same metadata-aware stringifier used for dates,
            // overriding the visitor's default rendering.
            constraintFromKey.visit(new ReadableWhereConstraintVisitor(output) {
                @Override
                public String getReadableValue(Field field, Object value) {
                    FieldStringifierVisitor fieldStringifierVisitor = new FieldStringifierVisitor(value, metaData);
                    field.safeVisitField(fieldStringifierVisitor);
                    return fieldStringifierVisitor.getStringifiedValue();
                }
            });

            updateData.updateData(mo.getObjectType().getTableName(), buffer.toString(), output.getQuery());
        }
    }

    /**
     * Receives the table name, SET text and WHERE text for one object.
     */
    private interface UpdateData {
        void updateData(String tableName, String values, String where);
    }

    private class UpdaterData implements UpdateData {


        /**
         * Writes the UPDATE, SET and WHERE pieces as one line, then a line break and the record
         * delimiter.
         */
        public void updateData(String tableName, String values, String where) {
            dumpBuffer.write("UPDATE " + tableName);
            String buffer = " SET " + values + " WHERE ";
            // drops the trailing separator left when the last fields are null
            dumpBuffer.write(buffer.replaceAll(",  WHERE", "  WHERE"));
            // Line breaks from the formatted WHERE writer are removed so the whole statement stays
            // on one line.
            dumpBuffer.write(where.replaceAll("\n", ""));
            dumpBuffer.writeLn("");
            dumpBuffer.writeLn(recordDelimiter);
        }
    }

    /**
     * Appends a SQL literal for one field's value to the shared SET buffer; dump calls it only for
     * non-null values.
     */
    static class DataFieldVisitor implements FieldVisitor {
        private final ManagedObject mo;
        private final StringBuilder values;

        DataFieldVisitor(ManagedObject mo, StringBuilder values) {
            this.mo = mo;
            this.values = values;
        }

        @Override
        public void visitDate(DateField field) throws Exception {
            values.append((Object) mo.get(field));
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            // Booleans become numeric literals, and any value other than TRUE yields 0.
            values.append(Boolean.TRUE.equals(mo.get(field)) ? "1" : "0");
        }

        @Override
        public void visitInteger(IntegerField field) throws Exception {
            values.append((Object) mo.get(field));
        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            values.append((Object) mo.get(field));
        }

        @Override
        public void visitString(StringField field) throws Exception {
            // Single quotes are doubled, so it's becomes 'it''s'.
            values.append("'").append(mo.get(field).replaceAll("'", "''")).append("'");
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            // Float and double values have no rendering here and raise InvalidDataException
            // instead of appending anything.
            throw new InvalidDataException(Message.error("msg.technicalError").set("MSG", "Default value for float field???"));
        }

        @Override
        public void visitDouble(DoubleField field) throws Exception {
            throw new InvalidDataException(Message.error("msg.technicalError").set("MSG", "Default value for double field???"));
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            values.append((Object) mo.get(field));
        }

        @Override
        public void visitLong(LongField field) throws Exception {
            values.append((Object) mo.get(field));
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            values.append((Object) mo.get(field));
        }
    }

	/**
	 * Returns the buffer's dump when a buffer was supplied, otherwise the default Object text.
	 */
	@Override
    public String toString() {
		if(dumpBuffer!=null)return dumpBuffer.dump();
        return super.toString();
    }

}
