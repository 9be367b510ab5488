/*
 * Writes insert scripts for managed objects as ADD_DATA calls, one per object, in the Oracle, SQL
 * Server or PostgreSQL syntax supplied by an AddData implementation. dump builds each object's
 * column list, value list and key-based where clause, leaving out null values. Self-referencing
 * link values are left out and cause the batch to be passed to the Functor afterwards. Values over
 * 500 characters become separate UPDATE statements written after the batch. Everything goes into
 * one shared DumpIndentBuffer obtained through init, whose text toString returns.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.writer.FieldStringifierVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenerateAddDataPatch {

    /**
     * Called with the whole batch when any of its objects had a self-referencing link value;
     * DEFAULT does nothing.
     */
    interface Functor {
        public static final Functor DEFAULT = new Functor() {
            @Override
            public void generateUpdateData(final List<ManagedObject> mos) {
            }
        };

        void generateUpdateData(List<ManagedObject> mos);
    }

    public interface AddData {
        public void add(String tableName, String columnNames, String values, String whereClause,
                DumpIndentBuffer dumpIndentBuffer, String recordDelimiter);
    }

    public static GenerateAddDataPatch init(final DumpIndentBuffer dumpBuffer, final DbMetaData metaData,
            final String recordDelimiter) {
        return new GenerateAddDataPatch(dumpBuffer, metaData, recordDelimiter);
    }

    private final DumpIndentBuffer dumpBuffer;

    private final DbMetaData metaData;
    private final String recordDelimiter;

    private GenerateAddDataPatch(final DumpIndentBuffer dumpBuffer, final DbMetaData metaData,
            final String recordDelimiter) {
        this.dumpBuffer = dumpBuffer;
        this.metaData = metaData;
        this.recordDelimiter = recordDelimiter;
    }

    /**
     * Splits the list into chunks of at most 1000 objects, each in its own BEGIN/END block,
     * recursing on the rest; e.g. 2500 objects give blocks of 1000, 1000 and 500.
     */
    void generateOracle(final List<ManagedObject> mos, final Functor functor) {
        if (mos.isEmpty()) {
            return;
        }
        if (mos.size() <= 1000) {
            generateAddDataForOracle(mos, functor);
        } else {
            generateAddDataForOracle(mos.subList(0, 1000), functor);
            generateOracle(mos.subList(1000, mos.size()), functor);
        }
    }

    private void generateAddDataForOracle(final List<ManagedObject> mos, final Functor functor) {
        if (mos.isEmpty()) {
            return;
        }
        dumpBuffer.writeLn("BEGIN");
        dumpBuffer.indent();
        PostTransactionInfo postTransactionInfo = dump(mos, new OracleAddData());
        dumpBuffer.deIndent();
        dumpBuffer.writeLn("END;");

        // The delimiter follows the whole block, because OracleAddData writes none per call,
        // unlike the other two dialects.
        dumpBuffer.writeLn(recordDelimiter);

        // Deferred work runs after the block: first the functor for self-referencing links, then
        // the UPDATE lines for long values.
        if (postTransactionInfo.hasRestrictedField()) {
            functor.generateUpdateData(mos);
        }
        for (String line : postTransactionInfo.getUpdatesLines()) {
            dumpBuffer.writeLn(line);
        }
    }

    /**
     * Same flow as Oracle but with no block wrapper and no chunking; each ADD_DATA call writes its
     * own delimiter.
     */
    void generateSqlServer(final List<ManagedObject> mos, final Functor functor) {
        if (mos.isEmpty()) {
            return;
        }
        PostTransactionInfo postTransactionInfo = dump(mos, new SqlServerAddData());

        if (postTransactionInfo.hasRestrictedField()) {
            functor.generateUpdateData(mos);
        }

        for (String line : postTransactionInfo.getUpdatesLines()) {
            dumpBuffer.writeLn(line);
        }
    }

    void generatePostgre(final List<ManagedObject> mos, final Functor functor) {
        if (mos.isEmpty()) {
            return;
        }
        PostTransactionInfo postTransactionInfo = dump(mos, new PostgreAddData());

        if (postTransactionInfo.hasRestrictedField()) {
            functor.generateUpdateData(mos);
        }

        for (String line : postTransactionInfo.getUpdatesLines()) {
            dumpBuffer.writeLn(line);
        }
    }

    /**
     * For each object, null values are skipped for both the column list and the value list, so the
     * two stay aligned. The where clause is computed from the key before the fields, so long
     * values can reuse it in their UPDATE.
     */
    private PostTransactionInfo dump(final List<ManagedObject> mos, final AddData addData) {
        PostTransactionInfo postTransactionInfo = new PostTransactionInfo();
        for (ManagedObject mo : mos) {
            Collection<Field> fields = mo.getObjectType().getFields();
            StringBuilder columnNames = new StringBuilder();
            StringBuilder values = new StringBuilder();
            boolean firstField = true;

            String whereClause = addConstraint(mo, metaData);

            for (Field field : fields) {
                Object value = mo.get(field);

                if (value != null) {
                    boolean restricted = isRestricted(field);
                    if (restricted) {
                        postTransactionInfo.withRestrictedField();
                    } else {
                        String stringValue = FieldStringifierVisitor.getStringifiedValue(field, value, metaData);
                        // A stringified value longer than 500 characters, e.g. a 600-character
                        // string, is kept out of the ADD_DATA call and set by a separate UPDATE on
                        // the same key.
                        if (stringValue.length() > 500) {
                            postTransactionInfo.addUpdateField(field, stringValue, whereClause, recordDelimiter);
                            continue;
                        }
                        // Separators go before every kept column except the first; that column
                        // need not be the first field when earlier ones were skipped.
                        if (!firstField) {
                            columnNames.append(", ");
                            values.append(", ");
                        }
                        columnNames.append(field.getColumnName());
                        values.append(stringValue);
                        firstField = false;
                    }
                }
            }
            addData.add(mo.getObjectType().getTableName(), columnNames.toString(), values.toString(), whereClause,
                    dumpBuffer, recordDelimiter);
        }
        return postTransactionInfo;
    }

    /**
     * Builds a single-line where clause from the object's key constraint, formatting each key
     * value through FieldStringifierVisitor; newlines are removed so the clause fits in one quoted
     * argument.
     */
    public static String addConstraint(final ManagedObject mo, final DbMetaData metaData) {
        Constraint constraintFromKey = Constraints.getConstraintFromKey(mo.getKey());
        FormatedQueryWriter queryWriter = new FormatedQueryWriter();
        constraintFromKey.visit(new ReadableWhereConstraintVisitor(queryWriter) {

            @Override
            public String getReadableValue(final Field field, final Object value) {
                FieldStringifierVisitor fieldStringifierVisitor = new FieldStringifierVisitor(value, metaData);
                field.safeVisitField(fieldStringifierVisitor);
                return fieldStringifierVisitor.getStringifiedValue();
            }
        });
        return queryWriter.getQuery().replaceAll("\n", "");
    }

    /**
     * Collects what must run after the ADD_DATA calls of a batch: a flag for self-referencing
     * links and the lines of UPDATE statements for long values.
     */
    private static class PostTransactionInfo {
        @SuppressWarnings("synthetic-access")
        private boolean hasRestrictedField = false;

        @SuppressWarnings("synthetic-access")
        private final List<String> updatesLines = new ArrayList<String>();

        @SuppressWarnings("synthetic-access")
        boolean hasRestrictedField() {
            return hasRestrictedField;
        }

        @SuppressWarnings("synthetic-access")
        void withRestrictedField() {
            hasRestrictedField = true;
        }

        @SuppressWarnings("synthetic-access")
        List<String> getUpdatesLines() {
            return updatesLines;
        }

        /**
         * Adds four lines per long value: UPDATE table, SET column=value, WHERE clause, and the
         * delimiter; the generate methods write them after the batch.
         */
        @SuppressWarnings("synthetic-access")
        private void addUpdateField(final Field field, final String stringValue, final String whereClause,
                final String recordDelimiter) {
            updatesLines.add("UPDATE " + field.getObjectType().getTableName());
            updatesLines.add("  SET " + field.getColumnName() + "=" + stringValue);
            updatesLines.add("  WHERE " + whereClause);
            updatesLines.add(recordDelimiter);
        }
    }

    /**
     * A link field is restricted when it targets its own object type, that is, a row referring to
     * a row of the same table.
     */
    public static boolean isRestricted(final Field field) {
        return field instanceof LinkField && ((LinkField) field).getTargetType().equals(field.getObjectType());
    }

    /**
     * Writes ADD_DATA('table', 'columns', followed by the values and the where clause on indented
     * lines; each part goes through writeWithQuote, so embedded quotes are doubled inside the
     * string literals.
     */
    public static class OracleAddData implements AddData {
        @Override
        public void add(final String tableName, final String columnNames, final String values,
                final String whereClause, final DumpIndentBuffer dumpBuffer, final String recordDelimiter) {
            dumpBuffer.write("ADD_DATA('" + tableName + "', '");
            dumpBuffer.writeWithQuote(columnNames);
            dumpBuffer.writeLn("',");
            dumpBuffer.indent();
            dumpBuffer.write("'");
            dumpBuffer.writeWithQuote(values);
            dumpBuffer.writeLn("',");
            dumpBuffer.write("'");
            dumpBuffer.writeWithQuote(whereClause);
            dumpBuffer.writeLn("');");
            dumpBuffer.deIndent();
        }
    }

    /**
     * Same arguments as Oracle, written as a SELECT ADD_DATA(...) statement and followed by the
     * delimiter.
     */
    public static class PostgreAddData implements AddData {
        @Override
        public void add(final String tableName, final String columnNames, final String values,
                final String whereClause, final DumpIndentBuffer dumpBuffer, final String recordDelimiter) {
            dumpBuffer.write("SELECT ADD_DATA('" + tableName + "', '");
            dumpBuffer.writeWithQuote(columnNames);
            dumpBuffer.writeLn("',");
            dumpBuffer.indent();
            dumpBuffer.write("'");
            dumpBuffer.writeWithQuote(values);
            dumpBuffer.writeLn("',");
            dumpBuffer.write("'");
            dumpBuffer.writeWithQuote(whereClause);
            dumpBuffer.writeLn("');");
            dumpBuffer.deIndent();
            dumpBuffer.writeLn(recordDelimiter);
        }
    }

    /**
     * Uses exec ADD_DATA with unparenthesized arguments and no closing semicolon, ending with the
     * delimiter.
     */
    public static class SqlServerAddData implements AddData {
        @Override
        public void add(final String tableName, final String columnNames, final String values,
                final String whereClause, final DumpIndentBuffer dumpBuffer, final String recordDelimiter) {
            dumpBuffer.write("exec ADD_DATA '" + tableName + "', '");
            dumpBuffer.writeWithQuote(columnNames);
            dumpBuffer.writeLn("',");
            dumpBuffer.indent();
            dumpBuffer.write("'");
            dumpBuffer.writeWithQuote(values);
            dumpBuffer.writeLn("',");
            dumpBuffer.write("'");
            dumpBuffer.writeWithQuote(whereClause);
            dumpBuffer.writeLn("'");
            dumpBuffer.deIndent();
            dumpBuffer.writeLn(recordDelimiter);
        }
    }

    /**
     * Returns the script generated so far.
     */
    @Override
    public String toString() {
        if (dumpBuffer != null) {
            return dumpBuffer.dump();
        } else {
            return super.toString();
        }
    }
}
