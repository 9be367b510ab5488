/*
 * Builds HSQLDB-flavoured SQL text for schema changes: CREATE and DROP TABLE, added and dropped
 * columns, foreign keys, primary-key drops, indexes and drops by concept. Column types, the date
 * default, the drop-column keyword and the statement terminator all come from the dialect's
 * DbMetaData, so generated text changes with that metadata. A column is written in two steps:
 * dumpField appends the name and type, then dumpValue appends the default and nullability. A link
 * to a type with no key fields becomes an SQL comment and skips the second step. The foreign-key
 * name counter is the one piece of state kept between calls.
 */
package com.brabetor.core.sql.generator;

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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.ConnectivityType;
import com.brabetor.core.sql.connectivity.hsqldb.Hsqldb;
import com.brabetor.core.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Generator for the HSQLDB dialect. Many operations throw "Not yet implemented", and
 * generateModifyColumn(Collection) returns a placeholder string.
 */
public class HSqlGeneratorSql extends AbstractGeneratorSQL implements GeneratorSql {
    /**
     * Set once in the constructor and read by every generator method for type names and
     * terminators.
     */
    private final DbMetaData dbMetaData;
    /**
     * Counter appended to generated foreign-key names, so unnamed constraints get distinct names
     * within one generator instance.
     */
    private int uniqueFkId = 1;
    public HSqlGeneratorSql() {
        super(true);
        // Metadata comes from an Hsqldb built with a null argument and is used only for type names
        // and statement terminators.
        this.dbMetaData = new Hsqldb(null).getMetaData();
    }

    @Override
    public DbMetaData getDbMetaData() {
        return dbMetaData;
    }

    @Override
    public void visit(GeneratorSqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String generateDropTable(ObjectType objectType) {
        // Produces a leading newline, then DROP TABLE, the table name and the metadata terminator.
        return "\nDROP TABLE " +
                objectType.getTableName() +
                dbMetaData.getEndRequest();
    }

    @Override
    public String generateTableSql(ObjectType objectType, boolean keyFieldsOnly) {
        StringBuilder output = new StringBuilder();
        // The opening parenthesis is followed by a newline and tab, so the first column written by
        // dumpObjectType is indented without any separator before it.
        output.append("\nCREATE TABLE ").append(objectType.getTableName()).append(" (\n\t");
        try {
            // With fields A (integer, not null), L (link to a keyless type) and B, this appends
            // A's column, then L's comment with no comma, then ",\n\t" and B's column.
            dumpObjectType(output, objectType, dbMetaData);
            List<Field> keys = objectType.getKeyFields();
            // The PRIMARY KEY clause is only emitted when the type has key fields, with the
            // columns separated by commas.
            if (!keys.isEmpty()) {
                output.append(",\n\tPRIMARY KEY(");
                // With keys ID and CODE, the loop writes PRIMARY KEY(ID,CODE), because a comma
                // follows only a key that has another after it.
                for (Iterator<Field> iterator = keys.iterator(); iterator.hasNext(); ) {
                    Field fieldKey = iterator.next();
                    output.append(fieldKey.getColumnName());
                    output.append(iterator.hasNext() ? "," : "");
                }
                output.append(")");
            }
            output.append("\n)").append(dbMetaData.getEndRequest());

        } catch (Exception e) {
            // Any exception from the field visitors aborts the whole statement. No partial CREATE
            // text is returned, and the table name is kept in the message.
            throw new IllegalStateException("Cannot generate SQL for table " + objectType.getTableName(), e);
        }
        return output.toString();
    }

    @Override
    public void generateAddPk(String tableName, String pkName, String columns, DumpIndentBuffer dumpBuffer) {
        throw new InvalidCodeException("Not yet implemented");
    }

    @Override
    public String generateDropColumn(Field field) {
        // For a field COL on table T, this yields a REMOVE FIELD comment line, then ALTER TABLE T,
        // the metadata drop-column keyword, COL and the terminator.
        return "\n-- REMOVE FIELD\n" +
                "ALTER TABLE " +
                field.getObjectType().getTableName() +
                " " +
                dbMetaData.getDropColumn() + " " +
                field.getColumnName() +
                dbMetaData.getEndRequest();
    }

    @Override
    public String generateAddColumn(Collection<Field> fields) {
        StringBuilder output = new StringBuilder();
        try {
            output.append("\n-- NEW FIELD\n");
            for (Field field : fields) {
                // A keyless link gets no ALTER TABLE of its own. Only its comment and a newline
                // are written, and it has no default or terminator.
                if (isKeylessLink(field)) {
                    dumpField(output, field, dbMetaData);
                    output.append("\n");
                    continue;
                }
                // Each remaining field becomes its own statement, for example ALTER TABLE T ADD
                // followed by the column, DEFAULT 5 NOT NULL and the terminator.
                output.append("ALTER TABLE ").append(field.getObjectType().getTableName()).append(" ADD ");
                dumpField(output, field, dbMetaData);
                dumpValue(output, field);
                output.append(dbMetaData.getEndRequest());
            }
        } catch (Exception e) {
            // A failure on one field discards the text already built for the earlier fields in the
            // collection.
            throw new IllegalStateException("Cannot generate SQL for new fields", e);
        }
        return output.toString();
    }

    @Override
    public String generateModifyColumn(Collection<StringField> fields) {
        return "not implemented for hsql";
    }

    @Override
    public String generateForeignKeySql(ObjectType objectType) {
        // Statements come out in the iteration order of this map, and each map entry is a separate
        // constraint.
        Map<String, ObjectType.Constraint> constraintByName = objectType.getAdditionnalConstraint();
        StringBuilder output = new StringBuilder();
        // One ALTER TABLE is generated per constraint, and constraints with no field pairs are
        // skipped.
        for (Map.Entry<String, ObjectType.Constraint> stringConstraintEntry : constraintByName.entrySet()) {
            ObjectType.Constraint constraint = stringConstraintEntry.getValue();
            List<ObjectType.FieldPairConstraint> fieldPairConstraints = constraint.getFieldsPair();
            if (fieldPairConstraints.isEmpty()) {
                continue;
            }
            // The from and to tables are taken from the first pair, so every pair in a constraint
            // is assumed to link the same two tables.
            String fromTableName = fieldPairConstraints.get(0).getFromField().getObjectType().getTableName();
            String toTableName = fieldPairConstraints.get(0).getToField().getObjectType().getTableName();
            String fkName = constraint.getName();
            // The generated name is used only when the constraint's own name is empty. A named
            // constraint keeps its name and does not move the counter.
            if (StringUtils.isEmptyString(fkName)) {
                // An unnamed constraint is named FK_<from>_<to>_<n>, for example
                // FK_ORDERS_CLIENT_1, and the counter then moves to 2.
                fkName = "FK_" + fromTableName + "_" + toTableName + "_" + uniqueFkId++;
            }
            // A pair CLIENT_ID to CLIENT.ID on table ORDERS gives ALTER TABLE ORDERS ADD
            // CONSTRAINT <name> FOREIGN KEY (CLIENT_ID) REFERENCES CLIENT(ID) followed by the
            // terminator.
            output.append("ALTER TABLE ").append(fromTableName);
            output.append(" ADD CONSTRAINT ").append(fkName);
            output.append(" FOREIGN KEY (");
            for (Iterator<ObjectType.FieldPairConstraint> iterator = fieldPairConstraints.iterator(); iterator.hasNext(); ) {
                ObjectType.FieldPairConstraint pairConstraint = iterator.next();
                output.append(pairConstraint.getFromField().getColumnName());
                if (iterator.hasNext()) {
                    output.append(",");
                }
            }
            output.append(")").append(" REFERENCES ").append(toTableName).append("(");
            // The referenced columns are listed in the same pair order as the local columns, so
            // the positions match.
            for (Iterator<ObjectType.FieldPairConstraint> iterator = fieldPairConstraints.iterator(); iterator.hasNext(); ) {
                ObjectType.FieldPairConstraint pairConstraint = iterator.next();
                output.append(pairConstraint.getToField().getColumnName());
                if (iterator.hasNext()) {
                    output.append(",");
                }
            }
            output.append(")").append(dbMetaData.getEndRequest());
        }
        return output.toString();
    }

    @Override
    public String generateDropPk(ObjectType objectType) {
        StringBuilder output = new StringBuilder();
        // Only the size of the key list matters here. The key columns themselves are not named in
        // the DROP PRIMARY KEY statement.
        List oldKeys = objectType.getKeyFields();
        String tableName = objectType.getTableName();
        // Emits nothing when the type has no key fields.
        if (!oldKeys.isEmpty()) {
            output.append("ALTER TABLE ").append(tableName).append(" DROP PRIMARY KEY").append(dbMetaData.getEndRequest());
        }
        return output.toString();
    }

    @Override
    public String generateDrop(String tableName, String indexName, GeneratorSql.Concept concept) {
        // The enum constant's name is used as the SQL keyword, so the concept's name decides which
        // kind of object is dropped.
        return "\nDROP " + concept.name() +
                " " +
                indexName +
                dbMetaData.getEndRequest();
    }

    @Override
    public String generateAddIndex(String indexName, String columnsName, String tableName, ObjectType.Index.IndexType indexType) {
        // The columns are inserted between the parentheses exactly as given. Callers must
        // therefore pass an already comma-separated list.
        return "\nCREATE INDEX " + indexName +
                " ON " +
                tableName +
                "(" + columnsName + ")" +
                dbMetaData.getEndRequest();
    }

    @Override
    public String generateAddData(String tableName, String columnsName, String columnsValue, String ifNotExist) {
        throw new InvalidCodeException("Not yet implemented");
    }


    @NotNull
    @Override
    public DumpIndentBuffer startTransaction() {
        throw new InvalidCodeException("Not yet implemented");
    }

    @Override
    public void endTransaction(DumpIndentBuffer dumpBuffer) {
        throw new InvalidCodeException("Not yet implemented");
    }

    @Override
    public String generateModifyColumn(Field field, Change change) {
        throw new InvalidCodeException("Not yet implemented");
    }

    @Override
    public void addFk(DumpIndentBuffer dumpBuffer, String tableName, String fkName, String distantTableName, String distantColumns, String columnsValue, boolean onUpdateCascade) {
        throw new InvalidCodeException("Not yet implemented");
    }

    @Override
    public String generateAddDataSql(ObjectType objectType) {
        throw new InvalidCodeException("Not yet implemented");
    }

    @Override
    public String generateAddDataSql(List<ManagedObject> values) {
        throw new InvalidCodeException("Not yet implemented");
    }

    @Override
    public String generateUpdateDataSql(ObjectType objectType) {
        throw new InvalidCodeException("Not yet implemented");
    }


    @Override
    public ConnectivityType getConnectivity() {
        // Identifies this generator as the HSQLDB one to code that selects behaviour by
        // connectivity type.
        return ConnectivityType.HSQLDB;
    }

    /**
     * Columns appear in the order returned by getFields, separated by a comma and tab, with no
     * separator after the last one.
     */
    private static void dumpObjectType(StringBuilder output, ObjectType objectType, DbMetaData dbMetaData) throws Exception {
        // The raw collection is cast element by element, so each element must be a Field or a
        // ClassCastException is thrown.
        Collection fields = objectType.getFields();
        boolean hasColumn = false;
        for (Iterator iterator = fields.iterator(); iterator.hasNext(); ) {
            Field field = (Field) iterator.next();
            if (isKeylessLink(field)) {
                dumpField(output, field, dbMetaData);
                continue;
            }
            // hasColumn is set only after a real column, so a keyless link never causes a
            // separator before the next column.
            if (hasColumn) {
                output.append(",\n\t");
            }
            dumpField(output, field, dbMetaData);
            dumpValue(output, field);
            hasColumn = true;
        }
    }

    /**
     * This must give the same answer as the key checks in visitLink and visitLongLink. The callers
     * rely on it to skip the separator, the default and the terminator whenever the visitor wrote
     * a comment in place of a column.
     */
    private static boolean isKeylessLink(Field field) {
        return (field instanceof LinkField && ((LinkField) field).getTargetType().getKeyFields().isEmpty())
                || (field instanceof LongLinkField && ((LongLinkField) field).getTargetType().getKeyFields().isEmpty());
    }

    private static void dumpField(final StringBuilder output, Field field, final DbMetaData dbMetaData) throws Exception {
        // Each visit method appends the column name directly followed by the metadata type text,
        // with no space added between them here.
        field.visitField(new FieldVisitor() {
            public void visitDate(DateField field) {
                // Only datetime creation-date fields get the database's date default. Plain dates
                // get no default.
                if (field.isDateTime()) {
                    output.append(field.getColumnName()).append(dbMetaData.getDateTime());
                    if (field.isCreationDate()) {
                        output.append(" DEFAULT ").append(dbMetaData.getDefaultForDate());
                    }
                } else {
                    output.append(field.getColumnName()).append(dbMetaData.getDate());
                }
            }

            public void visitBoolean(BooleanField field) {
                output.append(field.getColumnName()).append(dbMetaData.getBoolean());
            }

            public void visitInteger(IntegerField field) {
                output.append(field.getColumnName()).append(dbMetaData.getInteger());
            }

            public void visitShort(ShortField field) {
                output.append(field.getColumnName()).append(dbMetaData.getShort());
            }

            public void visitString(StringField field) {
                if (field.isText()) {
                    output.append(field.getColumnName()).append(dbMetaData.getText());
                } else {
                    // A non-text string of maximum length 50 becomes the column name, the metadata
                    // string type and (50).
                    output.append(field.getColumnName()).append(dbMetaData.getString()).append("(").append(field.getMaxLength()).append(")");
                }
            }

            public void visitFloat(FloatField field) {
                output.append(field.getColumnName()).append(dbMetaData.getFloat());
            }

            public void visitDouble(DoubleField field) {
                output.append(field.getColumnName()).append(dbMetaData.getDouble());
            }

            public void visitLink(LinkField field) {
                // A link whose target has no key is emitted as an SQL comment instead of a column;
                // the callers write no separator, default or terminator for it.
                if (field.getTargetType().getKeyFields().isEmpty()) {
                    output.append(" /* target ")
                            .append(field.getTargetType().getTableName())
                            .append(" hasn't got any key */");
                } else {
                    // A link to a keyed target uses the metadata link type. It is not the type of
                    // the target's key field.
                    output.append(field.getColumnName()).append(dbMetaData.getLink());
                }
            }

            public void visitLong(LongField field) {
                output.append(field.getColumnName()).append(dbMetaData.getLong());
            }

            public void visitLongLink(LongLinkField field) {
                if (field.getTargetType().getKeyFields().isEmpty()) {
                    output.append(" /* target ")
                            .append(field.getTargetType().getTableName())
                            .append(" hasn't got any key */");
                } else {
                    output.append(field.getColumnName()).append(dbMetaData.getLongLink());
                }
            }
        });
    }

    /**
     * The default is taken from the value's string form. "true" and "false" become 1 and 0, and
     * strings are quoted without escaping. Date defaults are never written.
     */
    private static void dumpValue(StringBuilder output, Field field) {
        // The string form of the default is compared with "true" and "false" for every field type.
        // A string field whose default is the text true is therefore written as '1'.
        if ((field.getDefaultValue() != null) && !(field instanceof DateField)) {
            String def = field.getDefaultValue().toString();
            if (def.compareTo("true") == 0) {
                def = "1";
            } else if (def.compareTo("false") == 0) {
                def = "0";
            }
            output.append(" DEFAULT ");
            if (field instanceof StringField) {
                // Quotes are added after the true/false mapping, so a string default abc becomes
                // DEFAULT 'abc', followed by NULL or NOT NULL.
                def = "'" + def + "'";
            }
            output.append(def);
        }
        // NULL or NOT NULL is always appended, even when there is no default.
        output.append(field.isNullAllowed() ? " NULL" : " NOT NULL");
    }
}
