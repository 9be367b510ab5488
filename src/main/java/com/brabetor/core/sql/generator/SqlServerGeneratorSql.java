/*
 * Builds SQL Server schema and data scripts as text made of `exec` calls to stored procedures
 * (ADD_TABLE, ADD_COLUMN, ADD_PK, the index procedures, ADD_FK, MODIFY_*, DROP_*), each followed
 * by `recordDelimiter`. Arguments are passed as single-quoted strings. Each public generator fills
 * a fresh `DumpIndentBuffer` and returns its dumped text. `generateTableSql` chains table,
 * columns, primary key and indexes into one buffer in that order. Data inserts and updates are
 * handed to `GenerateAddDataPatch` and `GenerateUpdateDataPatch`, which share this class's
 * metadata and delimiter.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.PkObjectTypeUtils;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.ConnectivityType;
import com.brabetor.core.sql.connectivity.sqlserver.SqlServerDb;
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

public class SqlServerGeneratorSql extends AbstractGeneratorSQL implements GeneratorSql {

    /**
     * SQL Server metadata, taken from a `SqlServerDb` built with a null argument; it is shared by
     * every generator here for column type generation and data patches.
     */
    private final DbMetaData metaData = new SqlServerDb(null).getMetaData();

    public SqlServerGeneratorSql() {
        this(true);
    }

    public SqlServerGeneratorSql(boolean withDiez) {
        super(withDiez);
    }

    @Override
    public DbMetaData getDbMetaData() {
        return metaData;
    }

    @Override
    protected DefaultDateValueConverter createDefaultDateValueConverter() {
        // Wraps the formatted default date in a SQL Server `convert` to datetime with style code
        // 103. The quotes are doubled because the expression can itself end up inside a quoted
        // procedure argument, as in `generateModifyColumn`.
        return (field) -> {
            var value = DateUtils.format(field.getDefaultValue());
            return "convert(datetime, ''" + value + "'', 103)";
        };
    }

    @Override
    public void visit(GeneratorSqlVisitor visitor) {
        // Double dispatch: the visitor receives this concrete type, so it can treat SQL Server
        // generation separately from other dialects.
        visitor.visit(this);
    }

    @Override
    public String generateTableSql(ObjectType objectType, boolean keyFieldsOnly) {
        // ADD_TABLE is written first because the column, primary key and index calls that follow
        // all refer to the table it creates.
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // The returned list is all non-key fields, whether or not `keyFieldsOnly` is set, so any
        // non-empty list leads to ADD_COLUMN calls below.
        Collection<Field> otherFields = generateAddTable(objectType, dumpBuffer, keyFieldsOnly);
        if (!otherFields.isEmpty()) {
            dumpBuffer.writeLines(generateAddColumn(otherFields));
        }
        generateAddPk(objectType, dumpBuffer);
        writeIndexes(objectType, new WriteIndexFunctor(dumpBuffer));
        return dumpBuffer.dump();
    }

    /**
     * Callback handed to `writeIndexes`; for each index it writes one `exec` call into the shared
     * buffer, the procedure name first and then the argument line.
     */
    private class WriteIndexFunctor implements Functor {
        private final DumpIndentBuffer dumpBuffer;

        private WriteIndexFunctor(DumpIndentBuffer dumpBuffer) {
            this.dumpBuffer = dumpBuffer;
        }

        @Override
        public void writeIndex(String tableName, String columnList, String columnIncludedList, ObjectType.Index index) {
            // The visitor only chooses the procedure name; the arguments below complete the same
            // `exec` line.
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
            // Index names are cut to 30 characters, e.g. a 35-character name keeps its first 30.
            // Two indexes whose names share those 30 characters get the same name.
            if (indexName.length() > 30) {
                indexName = indexName.substring(0, 30);
            }
            // The included-column list becomes a fourth argument only when non-empty, e.g. 'T',
            // 'IX', 'A, B' without it and 'T', 'IX', 'A, B', 'C' with it.
            dumpBuffer.writeLn("'" + tableName + "', '" + indexName + "', '" + columnList + "'" + (StringUtils.isNotEmpty(columnIncludedList) ? ", '" + columnIncludedList + "'" : ""));
            dumpBuffer.writeLn(recordDelimiter);
        }

        /**
         * Writes only the `exec NAME ` prefix with a trailing space and no newline, so the caller
         * must write the arguments right after. A type outside these four cases writes nothing.
         */
        @NotNull
        private void writeIndexProcedure(ObjectType.Index.IndexType type) {
            switch (type) {
                case CLUSTERED:
                    dumpBuffer.write("exec ADD_CLUSTERED_INDEX ");
                    break;
                case UNIQUE:
                    dumpBuffer.write("exec ADD_UNIQUE_INDEX ");
                    break;
                case STANDARD:
                    dumpBuffer.write("exec ADD_INDEX ");
                    break;
                case STANDARD_WITH_INCLUDE:
                    dumpBuffer.write("exec ADD_INDEX_WITH_INCLUDE ");
                    break;
            }
        }

    }


    /**
     * All key columns go in one quoted argument, e.g. `exec ADD_PK 'T', 'PK_T', 'ID, CODE'`.
     */
    @Override
    public void generateAddPk(String tableName, String pkName, String columns, DumpIndentBuffer dumpBuffer) {
        dumpBuffer.write("exec ADD_PK '" + tableName + "', '" + pkName + "', '");
        dumpBuffer.write(columns);
        dumpBuffer.writeLn("'");
        dumpBuffer.writeLn(recordDelimiter);
    }

    private void generateAddPk(ObjectType objectType, DumpIndentBuffer dumpBuffer) {
        // A primary key is emitted only when the type has key fields and no soft key; otherwise
        // nothing is written.
        if (!objectType.getKeyFields().isEmpty() && !objectType.hasSoftKey()) {
            String pkName = PkObjectTypeUtils.getPkName(objectType);

            // Same 30-character cut as index names; generateDropPk below applies the same cut.
            if (pkName.length() > 30) {
                pkName = pkName.substring(0, 30);
            }

            // Column order follows `getKeyFields()`, which sets the column order of the primary
            // key.
            String columns = objectType.getKeyFields().stream().map(Field::getColumnName).collect(Collectors.joining(", "));
            generateAddPk(objectType.getTableName(), pkName, columns, dumpBuffer);
        }
    }

    /**
     * Writes ADD_TABLE with the column definitions as its second quoted argument, spread over
     * indented lines. With `keyFieldsOnly`, an empty list replaces the other fields so only key
     * columns are defined.
     */
    private Collection<Field> generateAddTable(ObjectType objectType, DumpIndentBuffer dumpBuffer, boolean keyFieldsOnly) {
        dumpBuffer.writeLn("exec ADD_TABLE '" + objectType.getTableName() + "', '");
        dumpBuffer.indent();
        var keyFields = objectType.getKeyFields();
        var otherFields = objectType.getFieldsWithoutKeyFields();

        String columnsToAdd = getColumnsToAdd(keyFields, (keyFieldsOnly ? new ArrayList<>() : otherFields), this, metaData);
        dumpBuffer.writeLines(columnsToAdd);
        dumpBuffer.deIndent();

        dumpBuffer.writeLn("'");
        dumpBuffer.writeLn(recordDelimiter);
        return otherFields;
    }


    @Override
    public String generateAddColumn(Collection<Field> fields) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        for (Field field : fields) {
            dumpBuffer.write("exec ADD_COLUMN ");

            dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
            dumpBuffer.write(", ");
            dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
            dumpBuffer.write(", ");

            dumpBuffer.write("'");
            // FULL generation writes the complete column type inside the quotes, unlike
            // MODIFY_COLUMN, which passes the default separately.
            generateFieldType(field, FieldTypeGeneration.FULL, metaData, dumpBuffer);
            dumpBuffer.writeLn("'");
            dumpBuffer.writeLn(recordDelimiter);
        }

        return dumpBuffer.dump();
    }

    @Override
    public String generateModifyColumn(Field field, Change change) {
        DumpIndentBuffer dumpBuffer = startTransaction();

        dumpBuffer.write("exec MODIFY_COLUMN ");

        dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
        dumpBuffer.write(", ");
        dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
        dumpBuffer.write(", ");

        dumpBuffer.write("'");
        generateFieldType(field, FieldTypeGeneration.WITHOUT_DEFAULT_VALUE, metaData, dumpBuffer);
        dumpBuffer.write("'");
        dumpBuffer.write(", ");
        if (hasDefaultValue(field)) {
            // String concatenation turns a null conversion result into the text "null" instead of
            // throwing.
            dumpBuffer.writeWithSurroundingQuotes("" + convertDefaultValueToSql(field));
            dumpBuffer.writeLn("");
        } else {
            dumpBuffer.writeLn("''");
        }
        dumpBuffer.writeLn(recordDelimiter);

        endTransaction(dumpBuffer);
        return dumpBuffer.dump();
    }

    @Override
    public String generateModifyColumn(Collection<StringField> fields) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        for (StringField field : fields) {
            dumpBuffer.write("exec MODIFY_VARCHAR_COLUMN_TEXT ");

            dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
            dumpBuffer.write(", ");
            dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
            dumpBuffer.write(", ");

            dumpBuffer.write("'");
            dumpBuffer.write("VARCHAR(");
            dumpBuffer.write(String.valueOf(field.getMaxLength()));
            dumpBuffer.writeLn(")'");
            dumpBuffer.writeLn(recordDelimiter);
        }

        return dumpBuffer.dump();
    }

    @Override
    public String generateForeignKeySql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = startTransaction();

        Map<String, ObjectType.Constraint> addConstraint = objectType.getAdditionnalConstraint();
        // Constraint names are sorted so that the foreign keys come out in a stable order from run
        // to run, whatever the map's iteration order.
        SortedSet<String> sortedKeySet = new TreeSet<>(addConstraint.keySet());
        String tableName = objectType.getTableName();
        for (String constraintName : sortedKeySet) {
            ObjectType.Constraint constraint = addConstraint.get(constraintName);

            List<ObjectType.FieldPairConstraint> fieldsPair = constraint.getFieldsPair();
            // A constraint with no field pairs has no columns to link, so it is skipped without
            // output.
            if (fieldsPair.isEmpty()) {
                continue;
            }

            ObjectType.FieldPairConstraint firstFieldPair = fieldsPair.get(0);
            // The referenced table is read from the first pair only.
            String distantTableName = firstFieldPair.getToField().getObjectType().getTableName();

            // Source and target columns are joined in the same pair order, so position n on each
            // side forms one link.
            String fromFields = fieldsPair.stream().map(fp -> fp.getFromField().getColumnName()).collect(Collectors.joining(", "));
            String toFields = fieldsPair.stream().map(fp -> fp.getToField().getColumnName()).collect(Collectors.joining(", "));

            addFk(dumpBuffer, tableName, constraintName, distantTableName, fromFields, toFields, fieldsPair.size() > 1);
        }

        return dumpBuffer.dump();

    }

    @Override
    public void addFk(DumpIndentBuffer dumpBuffer, String tableName, String constraintName, String distantTableName, String fromFields, String toFields, boolean isMultipleKey) {

        // Composite keys go through ADD_FK with the constraint name; a single-column key uses
        // ADD_FK_BY_FIELD, which receives no constraint name.
        if (isMultipleKey) {
            dumpBuffer.write("exec ADD_FK '" + tableName + "', '" + constraintName + "', '");
            dumpBuffer.write(fromFields);
            dumpBuffer.write("', '" + distantTableName + "', '");
            dumpBuffer.write(toFields);
            dumpBuffer.writeLn("'");
            dumpBuffer.writeLn(recordDelimiter);
        } else {
            dumpBuffer.write("exec ADD_FK_BY_FIELD '" + tableName + "', '");
            dumpBuffer.write(fromFields);
            dumpBuffer.write("', '" + distantTableName + "', '");
            dumpBuffer.write(toFields);
            dumpBuffer.writeLn("'");
            dumpBuffer.writeLn(recordDelimiter);
        }
    }

    /*
     * This method generates insert command for specified objectType.
     *
     * {@inheritDoc}
     */
    @Override
    public String generateAddDataSql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // The update patch writes into the same buffer; its `generateUpdate` is passed as the add
        // patch's callback, so anything it writes lands in the same script.
        GenerateUpdateDataPatch generateUpdateDataPatch = GenerateUpdateDataPatch.init(dumpBuffer, metaData, recordDelimiter);
        GenerateAddDataPatch.init(dumpBuffer, metaData, recordDelimiter).generateSqlServer(getFilteredInitialMos(objectType), generateUpdateDataPatch::generateUpdate);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddDataSql(List<ManagedObject> mos) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // Uses the given objects as they are, without `getFilteredInitialMos`, and passes the
        // DEFAULT callback instead of an update patch.
        GenerateAddDataPatch.init(dumpBuffer, metaData, recordDelimiter).generateSqlServer(mos, GenerateAddDataPatch.Functor.DEFAULT);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddData(String tableName, String columnsName, String columnsValue, String ifNotExist) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // A single insert is delegated to the SQL Server variant of the add-data patch;
        // `ifNotExist` is passed through unchanged.
        new GenerateAddDataPatch.SqlServerAddData().add(tableName, columnsName, columnsValue, ifNotExist, dumpBuffer, recordDelimiter);

        return dumpBuffer.dump();
    }

    @Override
    public @NotNull DumpIndentBuffer startTransaction() {
        // No BEGIN statement is written, and `endTransaction` writes nothing, so the
        // "transactional" generators emit plain procedure calls.
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        return dumpBuffer;
    }

    @Override
    public void endTransaction(DumpIndentBuffer dumpBuffer) {
    }

    /**
     * Generate sql request to update data (not ADD)
     * <p>
     * {@inheritDoc}
     */
    @Override
    public String generateUpdateDataSql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // Unlike `generateAddDataSql`, only update statements are written for the filtered initial
        // objects.
        GenerateUpdateDataPatch.init(dumpBuffer, metaData, recordDelimiter).generateUpdate(getFilteredInitialMos(objectType));
        return dumpBuffer.dump();
    }

    @Override
    public String generateDropTable(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // Drops the table by name only, through a single procedure call.
        dumpBuffer.writeLn("exec DROP_TABLE '" + objectType.getTableName() + "'");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateDropColumn(Field field) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        dumpBuffer.writeLn("exec DROP_COLUMN '" + field.getObjectType().getTableName() + "', '" + field.getColumnName() + "'");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateDropPk(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        String pkName = PkObjectTypeUtils.getPkName(objectType);
        // Applies the same 30-character cut as `generateAddPk`, so the dropped name matches the
        // one created. `Math.min` keeps shorter names whole. No soft-key check is made here.
        dumpBuffer.writeLn("exec DROP_PK '" + objectType.getTableName() + "', '" + pkName.substring(0, Math.min(30, pkName.length())) + "'");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateDrop(String tableName, String name, Concept concept) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // The procedure name is built from the enum constant's name, e.g. a constant named X gives
        // exec DROP_X 'T', 'N'.
        dumpBuffer.writeLn("exec DROP_" + concept.name() + " '" + tableName + "', '" + name + "'");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddIndex(String indexName, String columnsName, String tableName, ObjectType.Index.IndexType type) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // Reuses the functor's procedure-name prefix. Unlike the functor path, the index name is
        // not cut to 30 characters and no included columns are written.
        new WriteIndexFunctor(dumpBuffer).writeIndexProcedure(type);
        dumpBuffer.writeLn("'" + tableName + "', '" + indexName + "', '" + columnsName + "'");
        dumpBuffer.writeLn(recordDelimiter);
        return dumpBuffer.dump();
    }

    @Override
    public ConnectivityType getConnectivity() {
        // Identifies this generator as the SQL Server dialect for callers choosing by
        // connectivity.
        return ConnectivityType.SQL_SERVER;
    }
}
