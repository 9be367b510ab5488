/*
 * Contract for a dialect-specific SQL generator that produces DDL for tables, columns, keys,
 * indexes and drops, as well as data scripts. Each result is either returned as a string or
 * written into a DumpIndentBuffer. Callers can obtain an instance from GeneratorSqlFactory and
 * branch on the concrete dialect by passing a GeneratorSqlVisitor to visit.
 */
package com.brabetor.core.sql.generator;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.ConnectivityType;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GeneratorSql {
    DbMetaData getDbMetaData();
    void visit(GeneratorSqlVisitor visitor);
    String generateTableSql(ObjectType objectType, boolean anotherDatasource);
    String generateAddColumn(Collection<Field> fields);
    String generateModifyColumn(Collection<StringField> fields);
    String generateForeignKeySql(ObjectType objectType);
    void addFk(DumpIndentBuffer dumpBuffer, String table, String fkName, String targetTable, String fromField, String joinKeys, boolean b);
    String generateAddDataSql(ObjectType objectType);
    String generateAddDataSql(List<ManagedObject> values);
    String generateUpdateDataSql(ObjectType objectType);
    String generateDropTable(ObjectType objectType);
    ConnectivityType getConnectivity();

    String generateDropColumn(Field field);

    String generateDropPk(ObjectType objectType);
    /**
     * Kind of column alteration requested from generateModifyColumn(Field, Change).
     */
    enum Change { SIZE, DEFAULT_VALUE, NULLITY, SIZE_AND_NULLITY }
    void generateAddPk(String tableName, String fieldName, String keyFields, DumpIndentBuffer dumpBuffer);
    String generateDrop(String fkName, String tableName, Concept concept);

    String generateAddIndex(String indexName, String columnsName, String tableName, ObjectType.Index.IndexType indexType);


    /**
     * Interface constants are implicitly public static final, so every implementation shares this
     * limit.
     */
    int MAX_NAME_LENGTH = 30;

    String generateAddData(String tableName, String columnsName, String columnsValue, String ifNotExist);

    /**
     * Selects which kind of database object generateDrop removes.
     */
    enum Concept {
        INDEX, COLUMN, PK, FK, FK_BY_FIELD
    }

    /**
     * Annotated as never null; the returned buffer is the one later passed to endTransaction.
     */
    @NotNull
    DumpIndentBuffer startTransaction();

    void endTransaction(DumpIndentBuffer dumpBuffer);

    String generateModifyColumn(Field field, Change change );
}
