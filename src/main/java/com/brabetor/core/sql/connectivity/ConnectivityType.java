/*
 * Lists the database connection kinds, each with a display name, driver class name, URL fragment
 * used for detection and dialect-specific SQL for key-value initialization and max-id insertion.
 * findConnectivityFromUrl picks a constant by substring match on the lowercased URL.
 * getInsertMaxIdQuery fills a %s template with the table name and the key column. visit dispatches
 * a constant to a Visitor callback. HSQLDB and NONE carry empty strings, so their query getters
 * return empty text.
 */
package com.brabetor.core.sql.connectivity;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.util.StringUtils;

import java.util.List;

public enum ConnectivityType {

    /**
     * Arguments in order are display name, driver, URL fragment, three initialization statements,
     * then the int-key and long-key max-id templates, each taking table then column.
     */
    ORACLE("Oracle", "oracle.jdbc.driver.OracleDriver", "oracle", "BEGIN Init_Sys_Key_Values; END;",
        "BEGIN Init_Sys_Key_Values_Table; END;", "BEGIN Init_Sys_Key_Values_Dis_Table; END;", "BEGIN INSERT_MAX_ID('%s', '%s', 0); END;",
        "BEGIN INSERT_MAX_ID('%s', '%s', 1); END;"),
    SQL_SERVER("Sql Server", "com.microsoft.sqlserver.jdbc.SQLServerDriver", ":sqlserver:", "exec init_sys_key_values",
        "exec init_sys_key_values_table", "exec init_sys_key_values_dis_table", "exec INSERT_MAX_ID '%s', '%s'",
        "exec INSERT_MAX_ID_LONG '%s', '%s'\n"),
    HSQLDB("hsqldb", "org.hsqldb.jdbcDriver", ":mem:", "", "", "", "", ""),
    POSTGRE("postgresql", "org.postgresql.Driver", ":postgresql:", "call init_sys_key_values();",
        "call init_sys_key_values_table();", "call init_sys_key_values_dis_table();", "perform INSERT_MAX_ID('%s', '%s', 0);",
        "perform INSERT_MAX_ID('%s', '%s', 1);"),
    /**
     * Fallback constant; its empty URL fragment is contained in any string.
     */
    NONE("none", "", "", "", "", "", "", "");


    private final String connectivityName;
    private final String driver;
    private final String urlFragment;
    private final String initSysKeyValueQuery;
    private final String initSysKeyValueForTableQuery;
    private final String initSysKeyValueForDisQuery;
    private final String insertMaxIdQuery;
    private final String insertMaxIdLongQuery;

    ConnectivityType(String connectivityName, String driver, String urlFragment,    String initSysKeyValueQuery,
                     String initSysKeyValueForTableQuery, String initSysKeyValueForDisQuery, String insertMaxIdQuery, String insertMaxIdLongQuery) {
        this.connectivityName = connectivityName;
        this.driver = driver;
        this.urlFragment = urlFragment;
        this.initSysKeyValueQuery = initSysKeyValueQuery;
        this.initSysKeyValueForTableQuery = initSysKeyValueForTableQuery;
        this.initSysKeyValueForDisQuery = initSysKeyValueForDisQuery;
        this.insertMaxIdQuery = insertMaxIdQuery;
        this.insertMaxIdLongQuery = insertMaxIdLongQuery;
    }

    public String getConnectivityName() {
        return connectivityName;
    }

    public String getDriver() {
        return driver;
    }

    @Override
    public String toString() {
        // Lowercases the display name and removes spaces, so "Sql Server" becomes "sqlserver".
        return connectivityName.toLowerCase().replaceAll(" ", "");
    }

    public String getInitSysKeyValueQuery() {
        return this.initSysKeyValueQuery;
    }

    public String getInitSysKeyValueForTableQuery() {
        return this.initSysKeyValueForTableQuery;
    }

    public String getInitSysKeyValueForDisTablesQuery() {
        return this.initSysKeyValueForDisQuery;
    }

    /**
     * Returns "" for a null type, for a type that does not have exactly one key field, and for key
     * types other than the four handled. For table T with IntegerField key ID under POSTGRE, the
     * result is "perform INSERT_MAX_ID('T', 'ID', 0);".
     */
    public String getInsertMaxIdQuery(ObjectType objectType) {
        if (objectType == null) {
            return "";
        }
        List<Field> keyFields = objectType.getKeyFields();
        if (keyFields.size() != 1) {
            return "";
        }
        Field keyField = keyFields.get(0);
        if (keyField instanceof IntegerField || keyField instanceof LinkField) {
            return String.format(insertMaxIdQuery, objectType.getTableName(), keyField.getColumnName());
        }

        // Long and long-link keys use the second template; the same table under POSTGRE gives
        // "perform INSERT_MAX_ID('T', 'ID', 1);".
        if (keyField instanceof LongField || keyField instanceof LongLinkField) {
            return String.format(insertMaxIdLongQuery, objectType.getTableName(), keyField.getColumnName());
        }

        return "";
    }

    private String getInsertMaxIdQuery(Field keyField, String columnName, String tableName) {
        if (keyField instanceof IntegerField) {
            return String.format(insertMaxIdQuery, tableName, columnName);
        }

        if (keyField instanceof LongField) {
            return String.format(insertMaxIdLongQuery, tableName, columnName);
        }

        return "";
    }


    public static ConnectivityType findConnectivityFromUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            for (ConnectivityType connectivityType : ConnectivityType.values()) {
                if (url.toLowerCase().contains(connectivityType.urlFragment)) {
                    return connectivityType;
                }
            }
        }
        return NONE;
    }


    /**
     * Both NONE and null throw InvalidCodeException, so callers must have a real database kind
     * before dispatching.
     */
    public static void visit(ConnectivityType connectivityType, Visitor visitor) {
        if (connectivityType != null) {
            switch (connectivityType) {
                case ORACLE:
                    visitor.visitOracle();
                    break;
                case SQL_SERVER:
                    visitor.visitSqlServer();
                    break;
                case HSQLDB:
                    visitor.visitHsql();
                    break;
                case POSTGRE:
                    visitor.visitPostgre();
                    break;
                case NONE:
                default:
                    throw new InvalidCodeException("unknown connectivity");
            }
        } else {
            throw new InvalidCodeException("unknown connectivity");
        }
    }

    /**
     * Implementations must handle all four concrete database kinds, because visit calls exactly
     * one of these methods.
     */
    public interface Visitor {

        void visitOracle();

        void visitSqlServer();

        void visitPostgre();

        void visitHsql();
    }
}
