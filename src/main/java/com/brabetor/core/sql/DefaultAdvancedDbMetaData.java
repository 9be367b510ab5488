/*
 * Answers schema questions (does a table or column exist, which tables exist, and what are a
 * table's primary keys, foreign keys, columns and indexes) by querying the JDBC DatabaseMetaData
 * of one Connection. Every name sent to the driver goes through boneModelToDbModel, and every name
 * read back goes through dbModelToBoneModel. Both are identity here, so subclasses can override
 * them to map naming conventions in both directions. The existence and listing methods wrap
 * SQLException in InvalidCodeException, while the key, column and index methods let it propagate
 * to the caller.
 */
package com.brabetor.core.sql;

import com.brabetor.core.exception.InvalidCodeException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DefaultAdvancedDbMetaData implements AdvancedDbMetaData {
    /**
     * Used as the JDBC match-everything pattern, both as the schema default and as the column-name
     * pattern in getColumns.
     */
    public static final String ALL = "%";
    protected final Connection connection;
    private final String schema;
    private final String catalog;

    public DefaultAdvancedDbMetaData(Connection connection, String catalog, String schema) {
        this.connection = connection;
        // A null schema is turned into "%" so table and column lookups match every schema, whereas
        // a null catalog is passed on unchanged.
        this.schema = schema == null ? ALL : schema;
        this.catalog = catalog;
    }

    public boolean isTableExists(String tableName) {
        try {
            DatabaseMetaData meta = connection.getMetaData();
            // True as soon as the driver returns one row; the "TABLE" type filter keeps views and
            // synonyms from counting as existing tables.
            try (ResultSet resultSet = meta.getTables(catalog, schema, boneModelToDbModel(tableName), new String[]{"TABLE"})) {
                return resultSet.next();
            }
        } catch (SQLException e) {
            throw new InvalidCodeException("Unable to get table named " + tableName, e);
        }
    }

    @Override
    public boolean isColumnExists(String tableName, String columnName) {
        try {
            DatabaseMetaData meta = connection.getMetaData();
            // Both names go through boneModelToDbModel, and true is returned when at least one
            // matching column row comes back.
            try (ResultSet resultSet = meta.getColumns(catalog, schema, boneModelToDbModel(tableName), boneModelToDbModel(columnName))) {
                return resultSet.next();
            }
        } catch (SQLException e) {
            throw new InvalidCodeException("Unable to get column '" + columnName + "' from table '" + tableName + "'", e);
        }
    }

    @Override
    public Set<String> getAllTables() {
        return getTables(new String[]{"TABLE"});
    }

    @Override
    public Set<String> getAllTablesOrSynonyms() {
        // Adds "SYNONYM" to the type filter, so a synonym name is listed alongside real table
        // names.
        return getTables(new String[]{"TABLE", "SYNONYM"});
    }

    @Override
    public DbMetaDataInfo getDbMetaDataInfo() {
        try {
            // Built from the live metadata on each call, not cached.
            return new DbMetaDataInfo(connection.getMetaData());
        } catch (SQLException e) {
            throw new InvalidCodeException(e);
        }
    }


    public List<Primarykey> getPrimaryKeys(DbMetaData.Table table) throws SQLException {
        List<Primarykey> primaryKeys = new ArrayList<>();
        // Uses the table's own ownerSchema rather than the instance schema, and yields one row per
        // key column.
        try (ResultSet resultSet = connection.getMetaData().getPrimaryKeys(catalog, table.ownerSchema, boneModelToDbModel(table.targetTable))) {
            while (resultSet.next()) {
                // KEY_SEQ keeps the column's position in a composite key; for a key on (a, b), a
                // gets 1 and b gets 2.
                primaryKeys.add(new Primarykey(
                    dbModelToBoneModel(resultSet.getString("TABLE_NAME")),
                    dbModelToBoneModel(resultSet.getString("COLUMN_NAME")),
                    resultSet.getShort("KEY_SEQ")));
            }
        }
        return primaryKeys;
    }

    public List<ForeignKey> getImportedKeys(DbMetaData.Table table) throws SQLException {
        List<ForeignKey> foreignKeys = new ArrayList<>();
        // Returns the foreign keys that this table declares toward other tables, one row per
        // column of each key, with KEY_SEQ giving the column's position within that key.
        try (ResultSet resultSet = connection.getMetaData().getImportedKeys(catalog, table.ownerSchema, boneModelToDbModel(table.targetTable))) {
            while (resultSet.next()) {
                foreignKeys.add(new ForeignKey(
                    dbModelToBoneModel(resultSet.getString("FK_NAME")),
                    resultSet.getShort("KEY_SEQ"),
                    dbModelToBoneModel(resultSet.getString("FKTABLE_NAME")),
                    dbModelToBoneModel(resultSet.getString("FKCOLUMN_NAME")),
                    dbModelToBoneModel(resultSet.getString("PKTABLE_NAME")),
                    dbModelToBoneModel(resultSet.getString("PKCOLUMN_NAME"))
                ));
            }
        }
        return foreignKeys;
    }

    public List<Column> getColumns(DbMetaData.Table table) throws SQLException {
        List<Column> columns = new ArrayList<Column>();
        // Passing ALL as the column pattern returns every column of the table.
        try (ResultSet resultSet = connection.getMetaData().getColumns(catalog, table.ownerSchema, boneModelToDbModel(table.targetTable), ALL)) {
            while (resultSet.next()) {
                columns.add(new Column(
                    dbModelToBoneModel(resultSet.getString("TABLE_NAME")),
                    dbModelToBoneModel(resultSet.getString("COLUMN_NAME")),
                    resultSet.getInt("DATA_TYPE"),
                    resultSet.getInt("NULLABLE"),
                    dbModelToBoneModel(resultSet.getString("TYPE_NAME")),
                    handleDefaultValue(resultSet.getString("COLUMN_DEF")),
                    resultSet.getInt("COLUMN_SIZE")));
            }
        }
        return columns;
    }

    public List<IndexInfo> getIndexInfo(String tableName) throws SQLException {
        List<IndexInfo> indexInfos = new ArrayList<IndexInfo>();
        // Catalog and schema are null here, so the instance's catalog and schema do not narrow the
        // search; unique=false asks for all indexes, and approximate=true allows cached
        // statistics.
        try (ResultSet resultSet = connection.getMetaData().getIndexInfo(null, null, boneModelToDbModel(tableName), false, true)) {
            while (resultSet.next()) {
                indexInfos.add(new IndexInfo(
                    dbModelToBoneModel(resultSet.getString("INDEX_NAME")),
                    dbModelToBoneModel(resultSet.getString("COLUMN_NAME")),
                    resultSet.getShort("TYPE"),
                    resultSet.getBoolean("NON_UNIQUE"),
                    resultSet.getString("ASC_OR_DESC")
                ));
            }
        }
        return indexInfos;
    }

    /**
     * convert a name from bone MM to DB
     *
     * @param nameInBoneMetamodel name in bone metamodel
     * @return name in DB
     */
    protected String boneModelToDbModel(String nameInBoneMetamodel) {
        // Identity by default; subclasses override it to map names into the database's naming
        // convention.
        return nameInBoneMetamodel;
    }

    /**
     * convert a name from db to bone metamodel
     *
     * @param nameInDb - name in db
     * @return name in bone metamodel
     */
    protected String dbModelToBoneModel(String nameInDb) {
        // Identity by default; it is the inverse of boneModelToDbModel and is applied to every
        // name read from a result set.
        return nameInDb;
    }

    /**
     * Strips at most one leading and one trailing single quote, checked separately: "'abc'" gives
     * "abc", "'x" gives "x", and a lone "'" gives an empty string.
     */
    protected String removeQuotes(String defaultValue) {
        if (defaultValue == null) {
            return null;
        }
        if (defaultValue.startsWith("'")) {
            defaultValue = defaultValue.substring(1);
        }
        if (defaultValue.endsWith("'")) {
            defaultValue = defaultValue.substring(0, defaultValue.length() - 1);
        }
        return defaultValue;
    }

    protected String handleDefaultValue(String columnDef) throws SQLException {
        // Hook that returns the driver's default text unchanged; subclasses may use removeQuotes
        // here.
        return columnDef;
    }

    @NotNull
    private Set<String> getTables(String[] types) {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            try (ResultSet tablesResult = metaData.getTables(catalog, schema, "%", types)) {
                // A set drops duplicate names, such as one table name found in two schemas when
                // the schema is "%", and does not keep the driver's order.
                Set<String> tables = new HashSet<String>();
                while (tablesResult.next()) {
                    tables.add(dbModelToBoneModel(tablesResult.getString("TABLE_NAME")));
                }
                return tables;
            }
        } catch (SQLException e) {
            throw new InvalidCodeException("Unable to get tables list ", e);
        }
    }
}
