/*
 * Builds PostgreSQL schema and data scripts as text, emitting calls to database helper functions
 * such as ADD_TABLE, ADD_COLUMN, ADD_PK, MODIFY_COLUMN, ADD_INDEX and DROP_* rather than raw DDL.
 * Each public method fills a fresh DumpIndentBuffer, ends each statement with the inherited
 * recordDelimiter (the batch MODIFY_COLUMN method is the exception), and returns the buffer's
 * dump(). Table creation runs ADD_TABLE, then ADD_COLUMN for the non-key fields, then ADD_PK, then
 * one index call per index through the inner WriteIndexFunctor. Column types and data patches all
 * read the same metaData, taken once from a PostgreDb in the constructor.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.PkObjectTypeUtils;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.ConnectivityType;
import com.brabetor.core.sql.connectivity.postgre.PostgreDb;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("Duplicates")
public class PostgreGeneratorSql extends AbstractGeneratorSQL implements GeneratorSql {
    /**
     * Shared by every type and data generation call in this class, so all column types follow the
     * PostgreSQL metadata.
     */
    private final DbMetaData metaData;

    /**
     * Delegates with withDiez set to true.
     */
    public PostgreGeneratorSql() {
        this(true);
    }

    public PostgreGeneratorSql(boolean withDiez) {
        super(withDiez);
        metaData = new PostgreDb(null).getMetaData();
    }

    @Override
    public DbMetaData getDbMetaData() {
        return metaData;
    }

    @Override
    protected DefaultDateValueConverter createDefaultDateValueConverter() {
        // The quotes are doubled because the default value ends up inside a single-quoted
        // helper-function argument, where '' is an escaped quote. The TO_DATE pattern is
        // DD/MM/YYYY, so the database reads the formatted value in that day/month/year layout.
        return field -> "TO_DATE(''" + DateUtils.format(field.getDefaultValue()) + "'', ''DD/MM/YYYY'')";
    }

    @Override
    public void visit(GeneratorSqlVisitor visitor) {
        // Double dispatch: the visitor receives this concrete type and can choose its
        // PostgreSQL-specific handling.
        visitor.visit(this);
    }

    @Override
    public String generateTableSql(ObjectType objectType, boolean keyFieldsOnly) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // Non-key fields are computed once and used twice: as the table's optional columns and as
        // the ADD_COLUMN list written by generateAddPk.
        Collection<Field> otherFields = objectType.getFieldsWithoutKeyFields();
        generateAddTable(objectType, dumpBuffer, otherFields, keyFieldsOnly);

        // Ends the ADD_TABLE statement, because generateAddTable writes no delimiter of its own.
        dumpBuffer.writeLn(recordDelimiter);

        generateAddPk(objectType, dumpBuffer, otherFields);

        // The inherited writeIndexes calls the functor once per index, and each call appends to
        // this same buffer after the primary key.
        writeIndexes(objectType, new WriteIndexFunctor(dumpBuffer));
        return dumpBuffer.dump();
    }


    private void generateAddPk(ObjectType objectType, DumpIndentBuffer dumpBuffer, Collection<Field> otherFields) {
        // Skipping an empty collection avoids writing the empty dump of generateAddColumn.
        if (!otherFields.isEmpty()) {
            dumpBuffer.writeLines(generateAddColumn(otherFields));
        }

        // Tables with a soft key get no physical primary key
        if (!objectType.getKeyFields().isEmpty() && !objectType.hasSoftKey()) {
            String pkName = PkObjectTypeUtils.getPkName(objectType);
            // Names are cut to 30 characters. A 35-character name keeps its first 30, and
            // generateDropPk must cut it the same way to find the key again.
            if (pkName.length() > 30) {
                pkName = pkName.substring(0, 30);
            }

            // The key columns are joined with ", " in the order getKeyFields returns them, which
            // sets the column order of the primary key.
            String columns = objectType.getKeyFields().stream().map(Field::getColumnName).collect(Collectors.joining(", "));
            generateAddPk(objectType.getTableName(), pkName, columns, dumpBuffer);
        }
    }

    private void generateAddTable(ObjectType objectType, DumpIndentBuffer dumpBuffer, Collection<Field> otherFields, boolean keyFieldsOnly) {
        dumpBuffer.writeLn("SELECT ADD_TABLE ('" + objectType.getTableName() + "', '");
        dumpBuffer.indent();
        Collection<Field> keyFields = objectType.getKeyFields();
        // With keyFieldsOnly an empty list replaces the other fields, so the created table holds
        // only its key columns.
        dumpBuffer.writeLines(getColumnsToAdd(keyFields, keyFieldsOnly ? new ArrayList<>() : otherFields, this, metaData));
        dumpBuffer.writeLn("');");
        dumpBuffer.deIndent();
    }


    @Override
    public void generateAddPk(String tableName, String pkName, String columns, DumpIndentBuffer dumpBuffer) {
        // The argument order is table, constraint name, column list, all passed as single-quoted
        // strings.
        dumpBuffer.write("SELECT ADD_PK ('" + tableName + "', '" + pkName + "', '");
        dumpBuffer.write(columns);
        dumpBuffer.writeLn("');");
        dumpBuffer.writeLn(recordDelimiter);
    }


    @Override
    public String generateAddColumn(Collection<Field> fields) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        // Each field produces its own ADD_COLUMN call and delimiter, so an empty collection yields
        // an empty string.
        for (Field field : fields) {
            dumpBuffer.write("SELECT ADD_COLUMN (");
            dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
            dumpBuffer.write(", ");
            dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
            dumpBuffer.write(", ");
            // The full type is wrapped in single quotes so it reaches ADD_COLUMN as one string
            // argument.
            dumpBuffer.write("'");
            generateFieldType(field, FieldTypeGeneration.FULL, metaData, dumpBuffer);
            dumpBuffer.write("'");
            dumpBuffer.writeLn(");");
            dumpBuffer.writeLn(recordDelimiter);
        }
        return dumpBuffer.dump();
    }

    @Override
    public String generateModifyColumn(Field field, Change change) {
        // startTransaction and endTransaction add nothing here, so the result is the single
        // MODIFY_COLUMN statement and its delimiter.
        DumpIndentBuffer dumpBuffer = startTransaction();

        dumpBuffer.write("SELECT MODIFY_COLUMN (");
        dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
        dumpBuffer.write(", ");
        dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
        dumpBuffer.write(", ");
        dumpBuffer.write("'");
        generateFieldType(field, FieldTypeGeneration.FULL, metaData, dumpBuffer);
        dumpBuffer.write("'");
        dumpBuffer.writeLn(");");
        dumpBuffer.writeLn(recordDelimiter);

        endTransaction(dumpBuffer);
        return dumpBuffer.dump();
    }

    @Override
    public String generateModifyColumn(Collection<StringField> fields) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        // Every field becomes VARCHAR of its maxLength, so a maxLength of 255 writes
        // 'VARCHAR(255)'. Statements are separated only by line breaks, with no recordDelimiter.
        for (StringField field : fields) {
            dumpBuffer.write("SELECT MODIFY_COLUMN (");
            dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
            dumpBuffer.write(", ");
            dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
            dumpBuffer.write(", ");
            dumpBuffer.write("'VARCHAR(");
            dumpBuffer.write(String.valueOf(field.getMaxLength()));
            dumpBuffer.write(")'");
            dumpBuffer.writeLn(");");
        }
        return dumpBuffer.dump();
    }

    @Override
    public String generateForeignKeySql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = startTransaction();

        Map<String, ObjectType.Constraint> addConstraint = objectType.getAdditionnalConstraint();

        // A type without additional constraints returns an empty string before anything is written
        // to the buffer.
        if (addConstraint.isEmpty()) {
            return "";
        }

        // Sorting the constraint names gives the same output order on every run, whatever order
        // the map iterates in.
        SortedSet<String> treeSet = new TreeSet<>(addConstraint.keySet());
        String tableName = objectType.getTableName();
        for (String constraintName : treeSet) {
            ObjectType.Constraint constraint = addConstraint.get(constraintName);
            List<ObjectType.FieldPairConstraint> fieldsPair = constraint.getFieldsPair();
            // A constraint with no field pairs would have no columns, so it is skipped.
            if (fieldsPair.isEmpty()) {
                continue;
            }
            ObjectType.FieldPairConstraint fieldPair = fieldsPair.get(0);

            // The referenced table is read from the first pair only, so every pair of one
            // constraint is taken to point at that table.
            String distantTableName = fieldPair.getToField().getObjectType().getTableName();

            // Both lists are built in pair order, so the n-th source column lines up with the n-th
            // target column in the generated key.
            String sourceLinks = fieldsPair.stream().map(fp -> fp.getFromField().getColumnName()).collect(Collectors.joining(", "));
            String targetLinks = fieldsPair.stream().map(fp -> fp.getToField().getColumnName()).collect(Collectors.joining(", "));

            // A constraint with more than one pair counts as a composite key, which selects the
            // ADD_CONSTRAINT form in addFk.
            addFk(dumpBuffer, tableName, constraintName, distantTableName, sourceLinks, targetLinks, fieldsPair.size() > 1);
        }

        return dumpBuffer.dump();
    }

    @Override
    public void addFk(DumpIndentBuffer dumpBuffer, String tableName, String constraintName, String distantTableName, String fromFields, String toFields, boolean isMultipleKey) {
        // Both branches write a recordDelimiter after their statement.
        if (isMultipleKey) {
            // Composite keys pass a full FOREIGN KEY ... REFERENCES clause as a string, and
            // constraintName becomes the constraint's name.
            dumpBuffer.write("SELECT ADD_CONSTRAINT('" + constraintName + "','" + tableName + "','");
            dumpBuffer.write("FOREIGN KEY (");
            dumpBuffer.write(fromFields);
            dumpBuffer.write(") REFERENCES " + distantTableName + " (");
            dumpBuffer.write(toFields);
            dumpBuffer.writeLn(") ');");
            dumpBuffer.writeLn(recordDelimiter);
        } else {
            // The single-column form passes only tables and columns. constraintName is not written
            // here.
            dumpBuffer.write("SELECT ADD_FK_BY_FIELD ('" + tableName + "', '" + fromFields + "', '" + distantTableName + "', '" + toFields);
            dumpBuffer.writeLn("');");
            dumpBuffer.writeLn(recordDelimiter);
        }
    }

    @Override
    public String generateAddDataSql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        // The update generator is built on the same buffer so that its output lands in line with
        // the inserts.
        GenerateUpdateDataPatch generateUpdateDataPatch = GenerateUpdateDataPatch.init(dumpBuffer, metaData, recordDelimiter);

        // Initial objects are filtered by the inherited getFilteredInitialMos, and generateUpdate
        // is passed as the functor for the add-data patch.
        GenerateAddDataPatch.init(dumpBuffer, metaData, recordDelimiter).generatePostgre(getFilteredInitialMos(objectType), generateUpdateDataPatch::generateUpdate);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddDataSql(List<ManagedObject> mos) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // The objects are taken as given, with no filtering, and the default functor replaces the
        // update callback.
        GenerateAddDataPatch.init(dumpBuffer, metaData, recordDelimiter).generatePostgre(mos, GenerateAddDataPatch.Functor.DEFAULT);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddData(String tableName, String columnsName, String columnsValue, String ifNotExist) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        GenerateAddDataPatch.PostgreAddData addData = new GenerateAddDataPatch.PostgreAddData();
        // PostgreAddData writes the insert and the recordDelimiter into this buffer.
        addData.add(tableName, columnsName, columnsValue, ifNotExist, dumpBuffer, recordDelimiter);

        return dumpBuffer.dump();
    }

    @NotNull
    @Override
    public DumpIndentBuffer startTransaction() {
        return new DumpIndentBuffer();
    }

    @Override
    public void endTransaction(DumpIndentBuffer dumpBuffer) {
        // nothing to do
    }


    @Override
    public String generateUpdateDataSql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        // Uses the same filtered initial objects as generateAddDataSql(ObjectType), but produces
        // only update statements.
        GenerateUpdateDataPatch.init(dumpBuffer, metaData, recordDelimiter).generateUpdate(getFilteredInitialMos(objectType));

        return dumpBuffer.dump();
    }

    @Override
    public String generateDropTable(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        dumpBuffer.writeLn("SELECT DROP_TABLE ('" + objectType.getTableName() + "');");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateDropColumn(Field field) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        dumpBuffer.writeLn("SELECT DROP_COLUMN ('" + field.getObjectType().getTableName() + "', '" + field.getColumnName() + "');");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateDropPk(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // As in generateAddPk, the name is cut to 30 characters so it matches the name the key
        // was created under.
        String pkName = PkObjectTypeUtils.getPkName(objectType);
        if (pkName.length() > 30) {
            pkName = pkName.substring(0, 30);
        }
        dumpBuffer.writeLn("SELECT DROP_PK ('" + objectType.getTableName() + "', '" + pkName + "');");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateDrop(String tableName, String name, Concept concept) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // The helper name comes from the enum constant's name, so a Concept constant named X
        // produces SELECT DROP_X.
        dumpBuffer.writeLn("SELECT DROP_" + concept.name() + " ('" + tableName + "', '" + name + "');");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddIndex(String indexName, String columnsName, String tableName, ObjectType.Index.IndexType type) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        WriteIndexFunctor functor = new WriteIndexFunctor(dumpBuffer);

        // The function prefix comes from the functor. Unlike writeIndex, this method neither cuts
        // the index name nor writes an include list.
        functor.writeIndexProcedure(type);

        dumpBuffer.writeLn("'" + tableName + "', '" + indexName + "', '" + columnsName + "');");
        dumpBuffer.writeLn(recordDelimiter);

        return dumpBuffer.dump();
    }

    @Override
    public ConnectivityType getConnectivity() {
        return ConnectivityType.POSTGRE;
    }

    /**
     * Writes one index call per writeIndex call into the buffer it was built with. It is an inner
     * class because it reads the outer recordDelimiter.
     */
    private class WriteIndexFunctor implements Functor {
        private final DumpIndentBuffer dumpBuffer;

        WriteIndexFunctor(DumpIndentBuffer dumpBuffer) {
            this.dumpBuffer = dumpBuffer;
        }

        @Override
        public void writeIndex(String tableName, String columnList, String columnIncludedList, ObjectType.Index index) {
            // The visitor only maps the index kind to an IndexType, and writeIndexProcedure then
            // writes the matching "SELECT ADD_..._INDEX (" prefix.
            index.visit(new ObjectType.Index.IndexTypeVisitor() {
                @Override
                public void visitClustered(ObjectType.Index index) {
                    writeIndexProcedure(ObjectType.Index.IndexType.CLUSTERED);
                }

                @Override
                public void visitStandard(ObjectType.Index index) {
                    writeIndexProcedure(ObjectType.Index.IndexType.STANDARD);
                }

                @Override
                public void visitStandardWithInclude(ObjectType.Index index) {
                    writeIndexProcedure(ObjectType.Index.IndexType.STANDARD_WITH_INCLUDE);
                }

                @Override
                public void visitUnique(ObjectType.Index index) {
                    writeIndexProcedure(ObjectType.Index.IndexType.UNIQUE);
                }
            });

            String indexName = index.getName();
            // Cut to 30 characters, the same limit used for primary key names.
            if (indexName.length() > 30) {
                indexName = indexName.substring(0, 30);
            }

            // The included-column list becomes a fourth argument only when it is non-empty. With
            // "a, b" and "c" the call ends 'a, b', 'c');.
            dumpBuffer.writeLn("'" + tableName + "', '" + indexName + "', '" + columnList + "'" + (StringUtils.isNotEmpty(columnIncludedList) ? ", '" + columnIncludedList + "'" : "") + ");");
            dumpBuffer.writeLn(recordDelimiter);
        }

        private void writeIndexProcedure(ObjectType.Index.IndexType type) {
            // An IndexType that matches no case writes no prefix, which would leave the argument
            // line without a function call.
            switch (type) {
                case CLUSTERED:
                    dumpBuffer.write("SELECT ADD_CLUSTERED_INDEX (");
                    break;
                case UNIQUE:
                    dumpBuffer.write("SELECT ADD_UNIQUE_INDEX (");
                    break;
                case STANDARD_WITH_INCLUDE:
                    dumpBuffer.write("SELECT ADD_INDEX_WITH_INCLUDE (");
                    break;
                case STANDARD:
                    dumpBuffer.write("SELECT ADD_INDEX (");
                    break;
            }
        }
    }
}
