/*
 * Describes the HSQLDB dialect to the shared SQL generator: the fixed PUBLIC schema with no
 * catalog, the keywords for altering and dropping columns, the statement terminator, column type
 * names, date literal formatting and index creation. Most answers are constant strings. Only
 * getAdvancedMetaData and createIndex reach outside: the first passes the wrapped Hsqldb's
 * connection to the advanced reader, and the second asks a visitor for the index procedure name.
 */
package com.brabetor.core.sql.connectivity.hsqldb;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.AdvancedDbMetaData;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.AbstractDbMetaData;
import com.brabetor.core.sql.connectivity.IndexProcedureNameForOracleAndHsqlDbVisitor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HsqlDbMetaData extends AbstractDbMetaData {
	
	public static final String SCHEMA_NAME = "PUBLIC";

	/**
	 * Held only so its JDBC connection can be handed to the advanced metadata reader.
	 */
	private final Hsqldb hsqldb;

	public HsqlDbMetaData(Hsqldb hsqldb) {
        this.hsqldb = hsqldb;
    }

	@Override
	public String getCatalog() {
		// Null is what getAdvancedMetaData passes on as the catalog, so lookups rely on the schema
		// alone.
		return null;
	}

	@Override
	public String getSchema() {
		return SCHEMA_NAME;
	}

	@Override
	public String getDatabaseName() {
		return getSchema();
	}

	@Override
    public AdvancedDbMetaData getAdvancedMetaData() {
        return new HsqlAdvancedDbMetaData(hsqldb.connection, getCatalog(), getSchema());
    }

    @Override
    public String getAlterColumn() {
        return "ALTER COLUMN";
    }

    @Override
    public String getDropColumn() {
        return "DROP COLUMN";
    }

    @Override
    public String getEndRequest() {
        return ";\n";
    }

    @Override
    public String getDefaultForDate() {
        return "SYSDATE";
    }

    @Override
    public String convert(Date date, boolean dateTime) {
		// Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
		// With dateTime true the hours, minutes and seconds are kept; with false only
		// year-month-day remains. Both results are wrapped in single quotes to form SQL literals.
		String dateAsString;
		if (dateTime) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateAsString = dateFormat.format(date);
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			dateAsString = dateFormat.format(date);
		}
		return "'" + dateAsString + "'";
    }

    /**
     * Type names begin with a space so they can be appended straight after a column name.
     */
    @Override
    public String getBoolean() {
        return " BOOLEAN";
    }

    @Override
    public String getDateTime() {
        return " TIMESTAMP";
    }

    @Override
    public String getDate() {
        return " DATE";
    }

    @Override
    public String getInteger() {
        return " INTEGER";
    }

    @Override
    public String getLong() {
        return " BIGINT";
    }

    @Override
    public String getLink() {
        // Link columns use the same type as integer columns, and long links the same as long
        // columns.
        return " INTEGER";
    }

    @Override
    public String getLongLink() {
        return " BIGINT";
    }

    @Override
    public String getShort() {
        // Short values get a full INTEGER column.
        return " INTEGER";
    }

    @Override
    public String getString() {
        return " VARCHAR";
    }

    @Override
    public String getDouble() {
        // Double and float both map to FLOAT.
        return " FLOAT";
    }

    @Override
    public String getFloat() {
        return " FLOAT";
    }

    @Override
    public String getText() {
        return " VARCHAR(65536)";
    }

    @Override
    public String getIsNull(String variable) {
        // Wraps the expression so that a NULL value reads as 0.
        return "COALESCE(" + variable + ",0)";
    }

    @Override
    public void visit(DbMetaData.MetaDataVisitor metaDataVisitor) {
        metaDataVisitor.visit(this);
    }

    @Override
    public boolean supportOutputBigInt() {
        return true;
    }

    @Override
    protected String createIndex(ObjectType.Index index) {
        // The index visits this visitor, which records a procedure name; the inherited
        // two-argument createIndex then builds the statement with it.
        IndexProcedureNameForOracleAndHsqlDbVisitor indexProcedureNameForOracleAndHsqlDbVisitor = new IndexProcedureNameForOracleAndHsqlDbVisitor();
        index.visit(indexProcedureNameForOracleAndHsqlDbVisitor);

        return createIndex(index, indexProcedureNameForOracleAndHsqlDbVisitor.getProcedureName());
    }

    @Override
    protected boolean isIncludeSupported() {
        // Reports to the inherited index code that INCLUDE columns are not available here.
        return false;
    }

}
