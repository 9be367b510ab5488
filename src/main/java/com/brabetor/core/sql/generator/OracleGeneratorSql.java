/*
 * Generates Oracle schema and data migration scripts as text, mostly as calls to named procedures
 * such as ADD_TABLE, ADD_COLUMN, ADD_PK, ADD_FK_BY_FIELD and DROP_TABLE rather than raw DDL. Most
 * public methods open a buffer with startTransaction, which writes BEGIN and indents, append one
 * or more procedure calls, then close it with endTransaction, which writes END; and the record
 * delimiter. A few methods return bare lines with no BEGIN/END so callers can embed them in
 * another block, as generateTableSql does with generateAddColumn. One Oracle metadata object is
 * shared by column-type generation and the data patch helpers.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.PkObjectTypeUtils;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.ConnectivityType;
import com.brabetor.core.sql.connectivity.oracle.OracleDb;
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

public class OracleGeneratorSql extends AbstractGeneratorSQL implements GeneratorSql {

    /**
     * Built once from an OracleDb created with a null argument, then handed to every column-type
     * and data-patch call so all output uses the same Oracle type mapping.
     */
    private final DbMetaData metaData = new OracleDb(null).getMetaData();

    public OracleGeneratorSql() {
        // Defaults withDiez to true.
        this(true);
    }

    public OracleGeneratorSql(boolean withDiez) {
        super(withDiez);
    }

    @Override
    protected DefaultDateValueConverter createDefaultDateValueConverter() {
        // Each quote is doubled, which an Oracle string literal reads as one quote, so the TO_DATE
        // expression can sit inside the quoted column list of a procedure call.
        return field -> "TO_DATE(''" + DateUtils.format(field.getDefaultValue()) + "'', ''DD/MM/YYYY'')";
    }

    @Override
    public DbMetaData getDbMetaData() {
        return metaData;
    }

    @Override
    public void visit(GeneratorSqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String generateTableSql(ObjectType objectType, boolean keyFieldsOnly) {
        // Output order is ADD_TABLE, then ADD_COLUMN lines, then ADD_PK, then indexes, all inside
        // one BEGIN/END block.
        DumpIndentBuffer dumpBuffer = startTransaction();

        // ADD_COLUMN calls for these non-key fields are written whether or not keyFieldsOnly left
        // them out of ADD_TABLE.
        Collection<Field> otherFields = objectType.getFieldsWithoutKeyFields();

        generateAddTable(objectType, dumpBuffer, otherFields, keyFieldsOnly);
        dumpBuffer.writeLines(generateAddColumn(otherFields));
        generateAddPk(objectType, dumpBuffer);
        writeIndexes(objectType, new WriteIndexFunctor(dumpBuffer));

        endTransaction(dumpBuffer);
        return dumpBuffer.dump();
    }

    private void generateAddTable(ObjectType objectType, DumpIndentBuffer dumpBuffer, Collection<Field> otherFields, boolean keyFieldsOnly) {
        // The column definitions go between the opening and closing quote of the second argument,
        // one per line, indented one level.
        dumpBuffer.writeLn("ADD_TABLE('" + objectType.getTableName() + "','");
        dumpBuffer.indent();

        Collection<Field> keyFields = objectType.getKeyFields();

        // With keyFieldsOnly set, an empty list replaces the other fields, so only key columns go
        // into ADD_TABLE.
        dumpBuffer.writeLines(getColumnsToAdd(keyFields, keyFieldsOnly ? new ArrayList<Field>() : otherFields, this, metaData));
        dumpBuffer.writeLn("');");
        dumpBuffer.deIndent();
    }

    private void generateAddPk(final ObjectType objectType, DumpIndentBuffer dumpBuffer) {
        // No primary key is emitted when the type has no key fields or has a soft key.
        if (!objectType.getKeyFields().isEmpty() && !objectType.hasSoftKey()) {
            String pkName = PkObjectTypeUtils.getPkName(objectType);
            // Names longer than 30 characters keep only their first 30, so a 35-character name
            // loses its last 5; generateDropPk cuts the same way so the dropped name matches.
            if (pkName.length() > 30) {
                pkName = pkName.substring(0, 30);
            }
            // Key column names are joined with a comma and a space, so key fields ID and CODE give
            // the argument 'ID, CODE'.
            String columns = objectType.getKeyFields().stream().map(Field::getColumnName).collect(Collectors.joining(", "));
            generateAddPk(objectType.getTableName(), pkName, columns, dumpBuffer);
        }
    }

    @Override
    public void generateAddPk(String tableName, String pkName, String columns, DumpIndentBuffer dumpBuffer) {
        dumpBuffer.write("ADD_PK('" + tableName + "', '" + pkName + "', '");
        dumpBuffer.write(columns);
        dumpBuffer.writeLn("');");
    }

    @Override
    public String generateAddColumn(Collection<Field> fields) {
        // Returns bare ADD_COLUMN lines with no BEGIN/END so they can be written into a block that
        // is already open; nothing is written for an empty collection.
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        for (Field field : fields) {
            generateAddColumn(dumpBuffer, field);
        }

        return dumpBuffer.dump();
    }

    private void generateAddColumn(final DumpIndentBuffer dumpBuffer, final Field field) {
        dumpBuffer.write("ADD_COLUMN(");
        // Arguments are table name, column name, then the full Oracle type from generateFieldType
        // wrapped in single quotes.
        dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
        dumpBuffer.write(", ");
        dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
        dumpBuffer.write(", ");

        dumpBuffer.write("'");
        generateFieldType(field, FieldTypeGeneration.FULL, metaData, dumpBuffer);
        dumpBuffer.write("'");

        dumpBuffer.writeLn(");");
    }

    @Override
    public String generateModifyColumn(Field field, GeneratorSql.Change change) {
        // Same argument layout as ADD_COLUMN, but wrapped in its own BEGIN/END block for a single
        // changed field; the change argument is not read.
        DumpIndentBuffer dumpBuffer = startTransaction();
        dumpBuffer.write("MODIFY_COLUMN(");
        dumpBuffer.writeWithSurroundingQuotes(field.getObjectType().getTableName());
        dumpBuffer.write(", ");
        dumpBuffer.writeWithSurroundingQuotes(field.getColumnName());
        dumpBuffer.write(", ");

        dumpBuffer.write("'");
        generateFieldType(field, FieldTypeGeneration.FULL, metaData, dumpBuffer);
        dumpBuffer.write("'");

        dumpBuffer.writeLn(");");

        endTransaction(dumpBuffer);
        return dumpBuffer.dump();
    }

    @Override
    public String generateModifyColumn(Collection<StringField> fields) {
        // Unlike the single-field overload, this writes no BEGIN/END and sets the type from the
        // maximum length alone: a field with maxLength 50 gets 'VARCHAR(50)'.
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();

        for (StringField field : fields) {
            dumpBuffer.write("MODIFY_COLUMN(");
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
    public String generateForeignKeySql(final ObjectType type) {
        DumpIndentBuffer dumpBuffer = startTransaction();

        final Map<String, ObjectType.Constraint> addConstraint = type.getAdditionnalConstraint();

        // An object type with no extra constraints yields an empty string, not an empty BEGIN/END
        // block.
        if (addConstraint.isEmpty()) {
            return "";
        }

        // Sorting the constraint names makes the output order stable from run to run, whatever
        // order the map keeps.
        final SortedSet<String> treeSet = new TreeSet<>(addConstraint.keySet());

        final String tableName = type.getTableName();

        for (final String constraintName : treeSet) {
            final ObjectType.Constraint constraint = addConstraint.get(constraintName);
            final List<ObjectType.FieldPairConstraint> fieldsPair = constraint.getFieldsPair();
            // A constraint with no field pairs produces no output.
            if (fieldsPair.isEmpty()) {
                continue;
            }

            ObjectType.FieldPairConstraint firstFieldPair = fieldsPair.get(0);

            // The referenced table comes from the first pair only; the column lists are built from
            // every pair in list order, so pairs (A to X) and (B to Y) give fromFields "A, B" and
            // toFields "X, Y".
            final String distantTableName = firstFieldPair.getToField().getObjectType().getTableName();
            final String fromFields = fieldsPair.stream().map(fp->fp.getFromField().getColumnName()).collect(Collectors.joining(", "));
            final String toFields = fieldsPair.stream().map(fp->fp.getToField().getColumnName()).collect(Collectors.joining(", "));

            // More than one pair selects the named ADD_CONSTRAINT form; a single pair selects
            // ADD_FK_BY_FIELD.
            addFk(dumpBuffer, tableName, constraintName, distantTableName, fromFields, toFields, fieldsPair.size() > 1);

        }

        endTransaction(dumpBuffer);
        return dumpBuffer.dump();

    }

    @Override
    @NotNull
    public DumpIndentBuffer startTransaction() {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // The indent set here is undone by endTransaction, so each startTransaction must be paired
        // with exactly one endTransaction on the same buffer.
        dumpBuffer.writeLn("BEGIN");
        dumpBuffer.indent();
        return dumpBuffer;
    }

    @Override
    public void endTransaction(DumpIndentBuffer dumpBuffer) {
        dumpBuffer.deIndent();
        dumpBuffer.writeLn("END;");
        // The record delimiter follows each END; so several generated blocks can be joined into
        // one script and split again.
        dumpBuffer.writeLn(recordDelimiter);
    }

    @Override
    public void addFk(final DumpIndentBuffer dumpBuffer, String tableName, final String constraintName, final String distantTableName, final String fromFields, final String toFields,
                      boolean isMultipleKey) {
        // The composite form passes the constraint name and a full FOREIGN KEY ... REFERENCES
        // clause as one quoted argument; the single-column form passes no constraint name.
        if (isMultipleKey) {
            dumpBuffer.write("ADD_CONSTRAINT('" + constraintName + "','" + tableName + "','");
            dumpBuffer.write("FOREIGN KEY (");
            dumpBuffer.write(fromFields);
            dumpBuffer.write(") REFERENCES " + distantTableName + " (");
            dumpBuffer.write(toFields);
            dumpBuffer.writeLn(") ');");
        } else {
            dumpBuffer.write("ADD_FK_BY_FIELD('" + tableName + "', '" + fromFields + "', '" + distantTableName + "', '"
                    + toFields);
            dumpBuffer.writeLn("');");
        }
    }

    @Override
    public String generateAddDataSql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // The update patch's generateUpdate is given to the add patch as its callback, so both
        // write into the same buffer with the same delimiter; the blocks come from the patch
        // helpers, not from startTransaction.
        GenerateUpdateDataPatch generateUpdateDataPatch = GenerateUpdateDataPatch.init(dumpBuffer, metaData, recordDelimiter);
        GenerateAddDataPatch.init(dumpBuffer, metaData, recordDelimiter).generateOracle(getFilteredInitialMos(objectType), generateUpdateDataPatch::generateUpdate);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddDataSql(List<ManagedObject> mos) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // Uses the given objects as they are, with the default callback instead of the update
        // generator.
        GenerateAddDataPatch.init(dumpBuffer, metaData, recordDelimiter).generateOracle(mos, GenerateAddDataPatch.Functor.DEFAULT);
        return dumpBuffer.dump();
    }

    @Override
    public String generateAddData(String tableName, String columnsName, String columnsValue, String ifNotExist) {
        // Only this overload wraps the insert in its own BEGIN/END block.
        DumpIndentBuffer dumpBuffer = startTransaction();

        GenerateAddDataPatch.OracleAddData addData = new GenerateAddDataPatch.OracleAddData();
        addData.add(tableName, columnsName, columnsValue, ifNotExist, dumpBuffer, recordDelimiter);

        endTransaction(dumpBuffer);

        return dumpBuffer.dump();
    }

    @Override
    public String generateUpdateDataSql(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = new DumpIndentBuffer();
        // Works from the same filtered initial objects as generateAddDataSql(ObjectType).
        GenerateUpdateDataPatch.init(dumpBuffer, metaData, recordDelimiter).generateUpdate(getFilteredInitialMos(objectType));
        return dumpBuffer.dump();
    }

    @Override
    public String generateDropTable(ObjectType objectType) {
        DumpIndentBuffer dumpBuffer = startTransaction();
        dumpBuffer.writeLn("DROP_TABLE ('" + objectType.getTableName() + "');");
        endTransaction(dumpBuffer);

        return dumpBuffer.dump();
    }

    @Override
    public String generateDropColumn(Field field) {
        // Gives a DROP_COLUMN call with the table and column names.
        return generateDrop(field.getObjectType().getTableName(), field.getColumnName(), Concept.COLUMN);
    }

    @Override
    public String generateDropPk(ObjectType objectType) {
        // The primary-key name is trimmed to 30 characters, as it is at creation.
        String pkName = PkObjectTypeUtils.getPkName(objectType);
        if (pkName.length() > 30) {
            pkName = pkName.substring(0, 30);
        }
        return generateDrop(objectType.getTableName(), pkName, Concept.PK);
    }

    @Override
    public String generateDrop(String tableName, String name, Concept concept) {
        DumpIndentBuffer dumpBuffer = startTransaction();
        // The procedure name comes from the enum constant, so Concept.PK with table T and name P
        // writes DROP_PK ('T', 'P');.
        dumpBuffer.writeLn("DROP_" + concept.name() + " ('" + tableName + "', '" + name + "');");
        endTransaction(dumpBuffer);

        return dumpBuffer.dump();
    }

    @Override
    public String generateAddIndex(String indexName, String columnsName, String tableName, ObjectType.Index.IndexType type) {
        DumpIndentBuffer dumpBuffer = startTransaction();

        // Writes only the opening procedure name, with no line break; the next line supplies the
        // arguments and closing parenthesis.
        new WriteIndexFunctor(dumpBuffer).writeIndexProcedure(type);
        dumpBuffer.writeLn("'" + tableName + "', '" + indexName + "', '" + columnsName + "');");

        endTransaction(dumpBuffer);

        return dumpBuffer.dump();
    }

    @Override
    public ConnectivityType getConnectivity() {
        return ConnectivityType.ORACLE;
    }

    /**
     * Writes one index call per index into a buffer that is already open, used while
     * generateTableSql builds its block.
     */
    private static class WriteIndexFunctor implements Functor {
        private final DumpIndentBuffer dumpIndentBuffer;

        private WriteIndexFunctor(DumpIndentBuffer dumpIndentBuffer) {
            this.dumpIndentBuffer = dumpIndentBuffer;
        }

        @Override
        public void writeIndex(String tableName, String columnList, String columnIncludedList, ObjectType.Index index) {
            // The visitor turns the index's kind back into an IndexType so the matching procedure
            // opening is written before the arguments.
            index.visit(new ObjectType.Index.IndexTypeVisitor() {
                @Override
                public void visitClustered(ObjectType.Index index) {
                    WriteIndexFunctor.this.writeIndexProcedure(ObjectType.Index.IndexType.CLUSTERED);
                }

                @Override
                public void visitStandard(ObjectType.Index index) {
                    WriteIndexFunctor.this.writeIndexProcedure(ObjectType.Index.IndexType.STANDARD);
                }

                @Override
                public void visitStandardWithInclude(ObjectType.Index index) {
                    WriteIndexFunctor.this.writeIndexProcedure(ObjectType.Index.IndexType.STANDARD_WITH_INCLUDE);
                }

                @Override
                public void visitUnique(ObjectType.Index index) {
                    WriteIndexFunctor.this.writeIndexProcedure(ObjectType.Index.IndexType.UNIQUE);
                }
            });

            String indexName = index.getName();
            // Index names over 30 characters keep only their first 30.
            if (indexName.length() > 30) {
                indexName = indexName.substring(0, 30);
            }

            // Included columns are appended to the key columns, so columnList "A" with included
            // "B" gives 'A, B'.
            if (StringUtils.isNotEmpty(columnIncludedList)) {
                columnList = columnList + ", " + columnIncludedList;
            }

            dumpIndentBuffer.writeLn("'" + tableName + "', '" + indexName + "', '" + columnList + "');");

        }

        @NotNull
        private void writeIndexProcedure(ObjectType.Index.IndexType type) {
            // Standard, clustered and include indexes all map to ADD_INDEX; only UNIQUE maps to
            // ADD_UNIQUE_INDEX.
            switch (type) {
                case STANDARD:
                case CLUSTERED:
                case STANDARD_WITH_INCLUDE:
                    dumpIndentBuffer.write("ADD_INDEX(");
                    break;
                case UNIQUE:
                    dumpIndentBuffer.write("ADD_UNIQUE_INDEX(");
                    break;
                default:
                    break;
            }
        }

    }
}
