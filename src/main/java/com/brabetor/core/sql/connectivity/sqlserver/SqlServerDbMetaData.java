/*
 * Supplies the SQL Server dialect pieces used to build statements: column type names, ALTER and
 * DROP column keywords, the statement terminator, date literals and null substitution. The catalog
 * is read from the owning SqlServerDb's connection on each call, the schema is always null, and
 * the database name is the catalog.
 */
package com.brabetor.core.sql.connectivity.sqlserver;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.sql.AdvancedDbMetaData;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.AbstractDbMetaData;
import com.brabetor.core.util.DateUtils;

import java.sql.SQLException;
import java.util.Date;

public class SqlServerDbMetaData extends AbstractDbMetaData {

    private final SqlServerDb sqlServerDb;

    /**
     * Every generated statement ends with a semicolon followed by a newline.
     */
    public static final String END_REQUEST = ";\n";

    public SqlServerDbMetaData(final SqlServerDb sqlServerDb) {
        this.sqlServerDb = sqlServerDb;
    }

    @Override
    public String getCatalog() {
        try {
            // A SQLException is wrapped in an unchecked InvalidCodeException so the getter needs
            // no throws clause.
            return sqlServerDb.connection.getCatalog();
        } catch (SQLException e) {
            throw new InvalidCodeException(e);
        }
    }

    @Override
    public String getSchema() {
        return null;
    }

    @Override
    public String getDatabaseName() {
        return getCatalog();
    }

    @Override
    public AdvancedDbMetaData getAdvancedMetaData() {
        // The catalog is fetched from the connection again each time, and the schema passed is
        // always null.
        return new SqlServerAdvancedDbMetaData(sqlServerDb.connection, getCatalog(), getSchema());
    }

    @Override
    public String getAlterColumn() {
        // Unlike getDropColumn, this keyword begins with a space.
        return " ALTER COLUMN";
    }

    @Override
    public String getDropColumn() {
        return "DROP COLUMN";
    }

    @Override
    public String getEndRequest() {
        return END_REQUEST;
    }

    @Override
    public String getDefaultForDate() {
        // SQL Server's getDate() function serves as the default value for date columns.
        return "getDate()";
    }

    @Override
    public String convert(final Date date, final boolean isDateTime) {
        // Style 103 tells convert to parse the literal as dd/mm/yyyy, so DateUtils.format must
        // produce that layout. With isDateTime, style 120 (yyyy-mm-dd hh:mi:ss) keeps the time.
        if (isDateTime) {
            return "convert(datetime, '" + DateUtils.format(date, "yyyy-MM-dd HH:mm:ss") + "', 120)";
        }
        return "convert(datetime, '" + DateUtils.format(date) + "', 103)";
    }

    @Override
    public String getBoolean() {
        // Booleans are stored as INT, and SqlServerResultSetFieldConverter reads them back as 0
        // for false and any other value for true.
        return " INT";
    }

    @Override
    public String getDateTime() {
        return " DATETIME";
    }

    @Override
    public String getDate() {
        return " DATETIME";
    }

    @Override
    public String getInteger() {
        return " INT";
    }

    @Override
    public String getLong() {
        return " BIGINT";
    }

    @Override
    public String getLink() {
        return " INT";
    }

    @Override
    public String getLongLink() {
        return " BIGINT";
    }

    @Override
    public String getShort() {
        return " INT";
    }

    @Override
    public String getString() {
        return " VARCHAR";
    }

    @Override
    public String getDouble() {
        return " FLOAT";
    }

    @Override
    public String getFloat() {
        return " FLOAT";
    }

    @Override
    public String getText() {
        return " NTEXT";
    }

    @Override
    public String getIsNull(final String operand) {
        // Wraps the operand so a null becomes 0; for example, operand "amount" gives
        // "ISNULL(amount,0)".
        return "ISNULL(" + operand + ",0)";
    }

    @Override
    public void visit(final DbMetaData.MetaDataVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean supportOutputBigInt() {
        return false;
    }
}
