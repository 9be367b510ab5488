/*
 * Generates SQL DDL text from an ObjectType and forwards table-inspection queries to
 * getAdvancedMetaData(). createRequest writes one CREATE TABLE statement into a shared
 * StringBuilder. SqlCreateFieldVisitor appends each column's type, and for each column a
 * DefaultValueFieldVisitor appends its DEFAULT clause into the same buffer before NULL/NOT NULL is
 * added. An optional PRIMARY KEY clause closes the table statement, followed by one CREATE INDEX
 * statement per index. Column type names come from this instance's DbMetaData getters, and
 * isIncludeSupported and getSynonyms are overridable hooks, so subclasses set the dialect.
 */
package com.brabetor.core.sql.connectivity;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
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
import com.brabetor.core.sql.AdvancedDbMetaData;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.util.DoubleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Subclasses supply getAdvancedMetaData, getSchema and the column type names used by the create
 * visitors.
 */
public abstract class AbstractDbMetaData implements DbMetaData {


    @Override
    public List<String> getCreateTable(ObjectType objectType) {
        // The returned list holds the CREATE TABLE statement first, followed by one index
        // statement per entry of the type's index map.
        return createRequest(objectType);
    }

    @Override
    public Set<String> getAllTablesOrSynonyms() {
        return getAdvancedMetaData().getAllTablesOrSynonyms();
    }

    @Override
    public boolean isTableExists(String tableName) {
        return getAdvancedMetaData().isTableExists(tableName);
    }

    @Override
    public boolean isColumnExists(String tableName, String columnName) {
        return getAdvancedMetaData().isColumnExists(tableName, columnName);
    }

    @Override
    public String getDropTable(ObjectType objectType) {
        return "DROP TABLE " + objectType.getTableName();
    }

    @Override
    public List<String> getDropFk(ObjectType objectType) {
        // Builds one ALTER TABLE ... DROP CONSTRAINT statement per additional constraint, so an
        // empty constraint map gives an empty list.
        List<String> dropfk = new ArrayList<>();
        Map<String, ObjectType.Constraint> additionnalConstraint = objectType.getAdditionnalConstraint();
        for (Map.Entry<String, ObjectType.Constraint> entry : additionnalConstraint.entrySet()) {
            // The statement uses the constraint object's own name, not the map key.
            Object constraintName = entry.getValue().getName();

            QueryWriter request = new FormatedQueryWriter();
            request.append("ALTER TABLE ").append(objectType.getTableName()).append(" DROP CONSTRAINT " + constraintName);

            dropfk.add(request.getQuery());
        }
        return dropfk;
    }

    private List<String> createRequest(ObjectType type) {

        // Fails before anything is written, so no partial statement is ever returned for such a
        // type.
        if (type.isNotInDatabase()) {
            throw new InvalidCodeException("Try to create a table for a NotInDatabase ObjectType (" + type.getName() + ")");
        }

        StringBuilder requestBuffer = new StringBuilder();
        requestBuffer.append("CREATE TABLE ").append(type.getTableName()).append(" ( ");
        // The visitor appends column definitions straight into requestBuffer, in the order
        // getFields returns them.
        SqlCreateFieldVisitor visitor = getCreateTypeFieldVisitor(requestBuffer);

        for (Field field : type.getFields()) {
            field.safeVisitField(visitor);
        }

        List<Field> keyFields = type.getKeyFields();
        ObjectType.Index clusteredIndex = type.getClusteredIndex();
        // The PRIMARY KEY clause is added only when key fields exist, the type has no soft key and
        // no clustered index is defined; otherwise the key columns get no constraint in this
        // statement. For key fields ID and CODE this appends ", PRIMARY KEY (ID, CODE)".
        if (!keyFields.isEmpty() && !type.hasSoftKey() && (clusteredIndex == null)) {
            requestBuffer.append(", PRIMARY KEY (");
            Iterator<Field> iterator = keyFields.iterator();
            while (iterator.hasNext()) {
                Field f = iterator.next();
                requestBuffer.append(f.getColumnName());
                if (iterator.hasNext()) {
                    requestBuffer.append(", ");
                }
            }
            requestBuffer.append(")");
        }

        // Closes the column list opened after the table name.
        requestBuffer.append(")");
        List<String> request = new ArrayList<>();
        request.add(requestBuffer.toString());

        Map<String, ObjectType.Index> indexes = type.getIndexes();
        // Index statements come after the CREATE TABLE so that they run once the table exists;
        // their order follows the map's iteration order.
        for (ObjectType.Index index : indexes.values()) {
            request.add(createIndex(index));
        }

        return request;
    }

    protected String createIndex(ObjectType.Index index) {
        // A one-element array lets the anonymous visitor hand its result back, because a captured
        // local must be effectively final.
        final String[] procedureName = new String[1];
        index.visit(new ObjectType.Index.IndexTypeVisitor() {
            @Override
            public void visitClustered(ObjectType.Index index) {
                // Only the clustered kind gets CLUSTERED; standard and standard-with-include both
                // use a plain prefix, and include columns are added later by the two-argument
                // overload.
                procedureName[0] = "CREATE CLUSTERED INDEX ";
            }

            @Override
            public void visitStandard(ObjectType.Index index) {
                procedureName[0] = "CREATE INDEX ";
            }

            @Override
            public void visitStandardWithInclude(ObjectType.Index index) {
                procedureName[0] = "CREATE INDEX ";
            }

            @Override
            public void visitUnique(ObjectType.Index index) {
                procedureName[0] = "CREATE UNIQUE INDEX ";
            }
        });
        return createIndex(index, procedureName[0]);
    }

    /**
     * Produces "<prefix> <name> ON <table>(<columns>)" plus an optional INCLUDE list. With prefix
     * "CREATE INDEX ", name IX, table T, elements A and B and include field C, the result is
     * "CREATE INDEX  IX ON T(A, B) INCLUDE (C)".
     */
    protected String createIndex(ObjectType.Index index, String createIndexProcedureName) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(createIndexProcedureName);
        buffer.append(" ").append(index.getName()).append(" ON ").append(index.getObjectType().getTableName()).append("(");
        Iterator iterator = index.getIndexElements().iterator();
        while (iterator.hasNext()) {
            ObjectType.IndexElement indexElement = (ObjectType.IndexElement) iterator.next();
            buffer.append(indexElement.getField().getColumnName());
            if (iterator.hasNext()) {
                buffer.append(", ");
            }
        }

        // When the hook returns false or there are no include fields, the include columns are left
        // out and only the closing parenthesis is written.
        if (isIncludeSupported() && !index.getIncludeFields().isEmpty()) {
            buffer.append(") INCLUDE (");
            Iterator includeFieldIterator = index.getIncludeFields().iterator();

            while (includeFieldIterator.hasNext()) {
                Field includeField = (Field) includeFieldIterator.next();
                buffer.append(includeField.getColumnName());
                if (includeFieldIterator.hasNext()) {
                    buffer.append(", ");
                }
            }

            buffer.append(")");
        } else {
            buffer.append(")");
        }

        return buffer.toString();
    }

    /**
     * Subclasses return false here to drop INCLUDE clauses from every generated index.
     */
    protected boolean isIncludeSupported() {
        return true;
    }

    private SqlCreateFieldVisitor getCreateTypeFieldVisitor(StringBuilder request) {
        return new SqlCreateFieldVisitor(request, this);
    }

    @Override
    public List<AdvancedDbMetaData.Primarykey> getPrimaryKeys(String tableName) throws SQLException {
        // A synonym's target table is used when the name is a synonym key; otherwise the name is
        // taken as a table in getSchema().
        DbMetaData.Table table = getSynonymTarget(tableName).orElse(DbMetaData.Table.of(getSchema(), tableName));
        return getAdvancedMetaData().getPrimaryKeys(table);
    }

    @Override
    public List<AdvancedDbMetaData.ForeignKey> getImportedKeys(String tableName) throws SQLException {
        DbMetaData.Table table = getSynonymTarget(tableName).orElse(DbMetaData.Table.of(getSchema(), tableName));
        return getAdvancedMetaData().getImportedKeys(table);
    }

    @Override
    public List<AdvancedDbMetaData.Column> getColumns(String tableName) throws SQLException {
        DbMetaData.Table table = getSynonymTarget(tableName).orElse(DbMetaData.Table.of(getSchema(), tableName));
        return getAdvancedMetaData().getColumns(table);
    }

    /**
     * The lookup is an exact map-key match, and with the default empty synonym map it always
     * returns empty.
     */
    private Optional<DbMetaData.Table> getSynonymTarget(String tableName) {
        Map<String, DbMetaData.Synonym> synonyms = getSynonyms();
        if (synonyms.containsKey(tableName)) {
            return Optional.of(synonyms.get(tableName).getTargetTable());
        }
        return Optional.empty();
    }

    /**
     * By default no synonyms exist, so every name resolves to a table in the current schema.
     */
    protected Map<String, DbMetaData.Synonym> getSynonyms() {
        return Collections.emptyMap();
    }

    @Override
    public List<AdvancedDbMetaData.IndexInfo> getIndexInfo(String tableName) throws SQLException {
        // Unlike the key and column lookups, this passes the raw name on without synonym
        // resolution.
        return getAdvancedMetaData().getIndexInfo(tableName);
    }

    /**
     * Appends a " DEFAULT <value> " fragment for fields that declare a default and writes nothing
     * otherwise.
     */
    private static class DefaultValueFieldVisitor implements FieldVisitor {

        private final DbMetaData dbMetaData;
        private final StringBuilder request;


        private DefaultValueFieldVisitor(DbMetaData dbMetaData, StringBuilder request) {
            this.dbMetaData = dbMetaData;
            this.request = request;
        }

        @Override
        public void visitDate(DateField field) throws Exception {
            // Dates get a default only when flagged as creation date, and the expression comes
            // from getDefaultForDate rather than from a field value.
            if (field.isCreationDate()) {
                updateRequest(dbMetaData.getDefaultForDate());
            }
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            if (field.getDefaultValue() != null) {
                updateRequest(getDefault(field.getDefaultValue()));
            }
        }

        private String getDefault(Boolean value) {
            // Booleans are stored as numeric literals: TRUE gives 1, and any other non-null value
            // gives 0.
            if (Boolean.TRUE.equals(value)) {
                return "1";
            } else {
                return "0";
            }
        }

        @Override
        public void visitInteger(IntegerField field) throws Exception {
            if (field.getDefaultValue() != null) {
                updateRequest(field.getDefaultValue().toString());
            }
        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            if (field.getDefaultValue() != null) {
                updateRequest(field.getDefaultValue().toString());
            }
        }

        @Override
        public void visitString(StringField field) throws Exception {
            if (field.getDefaultValue() != null) {
                // The value is placed between single quotes exactly as stored.
                updateRequest("'" + field.getDefaultValue() + "'"); //$NON-NLS-1$
            }
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            if (field.getDefaultValue() != null) {
                // Float and double defaults are formatted through DoubleUtils rather than by
                // Java's own toString.
                updateRequest(DoubleUtils.toString(field.getDefaultValue()));
            }
        }

        @Override
        public void visitDouble(DoubleField field) throws Exception {
            if (field.getDefaultValue() != null) {
                updateRequest(DoubleUtils.toString(field.getDefaultValue()));
            }
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            if (field.getDefaultValue() != null) {
                updateRequest(field.getDefaultValue().toString());
            }
        }

        @Override
        public void visitLong(LongField field) throws Exception {
            if (field.getDefaultValue() != null) {
                updateRequest(field.getDefaultValue().toString());
            }
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            if (field.getDefaultValue() != null) {
                updateRequest(field.getDefaultValue().toString());
            }
        }

        private void updateRequest(String defaultValue) {
            // The surrounding spaces keep the clause separate from the type before it and the
            // nullability keyword after it.
            request.append(" DEFAULT ").append(defaultValue).append(" ");
        }
    }

    /**
     * Writes one column definition per visited field; isFirst ensures the separator goes only
     * between columns.
     */
    private static class SqlCreateFieldVisitor implements FieldVisitor {
        private final StringBuilder request;
        private boolean isFirst = true;
        private final DbMetaData metaData;

        private SqlCreateFieldVisitor(StringBuilder request, DbMetaData metaData) {
            this.request = request;
            this.metaData = metaData;
        }

        @Override
        public void visitDate(DateField field) throws Exception {
            if (field.isDateTime()) {
                addField(field, metaData.getDateTime());
            } else {
                addField(field, metaData.getDate());
            }
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            addField(field, metaData.getBoolean());
        }

        @Override
        public void visitInteger(IntegerField field) throws Exception {
            addField(field, metaData.getInteger());
        }

        @Override
        public void visitLong(LongField field) throws Exception {
            addField(field, metaData.getLong());
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            addField(field, metaData.getLongLink());
        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            addField(field, metaData.getShort());
        }

        @Override
        public void visitString(StringField field) throws Exception {
            // Text fields use the text type with no length, while other strings get the maximum
            // length appended; for a getString() result S and max length 50 this writes "S( 50)".
            if (field.isText()) {
                addField(field, metaData.getText());
            } else {
                addField(field, metaData.getString() + "( " + field.getMaxLength() + ")");
            }
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            addField(field, metaData.getFloat());
        }

        @Override
        public void visitDouble(DoubleField field) throws Exception {
            addField(field, metaData.getDouble());
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            addField(field, metaData.getLink());
        }

        /**
         * Each column is written as "<column>  <type>[ DEFAULT v ] NULL|NOT NULL". For a non-null
         * integer column QTY with default 0 this gives "QTY  <int type> DEFAULT 0  NOT NULL".
         */
        void addField(Field field, String str) {
            // Columns are joined with ",\n" and the first has no separator, so no trailing comma
            // is left before the PRIMARY KEY clause.
            if (!isFirst) {
                request.append(",\n");
            } else {
                isFirst = false;
            }
            request.append(field.getColumnName()).append("  ").append(str);

            // A new default visitor writes into the same buffer, placing DEFAULT after the type
            // and before the nullability keyword.
            DefaultValueFieldVisitor visitor = new DefaultValueFieldVisitor(metaData, request);
            field.safeVisitField(visitor);

            if (field.isNullAllowed()) {
                request.append(" NULL");
            } else {
                request.append(" NOT NULL");
            }
        }
    }
}
