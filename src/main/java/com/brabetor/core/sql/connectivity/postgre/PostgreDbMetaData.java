/*
 * Supplies PostgreSQL dialect pieces for generated SQL: column type names, ALTER and DROP
 * keywords, the statement terminator, date literals and a null-to-zero expression. Catalog and
 * schema are both null. Advanced metadata reuses the PostgreDb's connection.
 */
package com.brabetor.core.sql.connectivity.postgre;

import com.brabetor.core.sql.AdvancedDbMetaData;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.AbstractDbMetaData;
import com.brabetor.core.util.DateUtils;

import java.util.Date;

public class PostgreDbMetaData extends AbstractDbMetaData
{

	private final PostgreDb postgreDb;

	private static final String NAME = null;

	private static final String SCHEMA = null;

	public static final String END_REQUEST = ";\n";

	public PostgreDbMetaData(PostgreDb postgreDb)
	{
		this.postgreDb = postgreDb;
	}

	@Override
	public String getCatalog()
	{
		return NAME;
	}

	@Override
	public String getSchema()
	{
		return SCHEMA;
	}

	@Override
	public String getDatabaseName()
	{
		// The schema constant is null, so the database name is null as well.
		return getSchema();
	}

	@Override
	public AdvancedDbMetaData getAdvancedMetaData()
	{
		// Each call creates a new PostgreAdvancedDbMetaData with a null catalog and schema.
		return new PostgreAdvancedDbMetaData(postgreDb.connection, getCatalog(), getSchema());
	}

	@Override
	public String getAlterColumn()
	{
		return " ALTER COLUMN";
	}

	@Override
	public String getDropColumn()
	{
		return "DROP COLUMN";
	}

	@Override
	public String getEndRequest()
	{
		return END_REQUEST;
	}

	@Override
	public String getDefaultForDate()
	{
		return "localtimestamp";
	}

	@Override
	public String convert(Date date, boolean isDateTime)
	{
		// The date is written as text and parsed with the pattern DD/MM/YYYY; when isDateTime
		// is set, the time of day is written too and parsed as a timestamp.
		if (isDateTime)
			return "TO_TIMESTAMP('" + DateUtils.formatTime(date) + "', 'DD/MM/YYYY HH24:MI:SS')";
		// DateUtils.format must yield day, month and year in DD/MM/YYYY order for TO_DATE to parse
		// it; formatTime must likewise match the timestamp pattern above.
		return "TO_DATE('" +DateUtils.format(date)+ "', 'DD/MM/YYYY')";
	}

	@Override
	public String getBoolean()
	{
		// Booleans are stored as INTEGER, which PostGreResultSetFieldConverter reads back with
		// non-zero as true and zero as false.
		return " INTEGER";
	}

	@Override
	public String getDateTime()
	{
		return " TIMESTAMP";
	}

	@Override
	public String getDate()
	{
		return " DATE";
	}

	@Override
	public String getInteger()
	{
		return " INTEGER";
	}

	@Override
	public String getLong()
	{
		return " BIGINT";
	}

	@Override
	public String getLink()
	{
		return " INTEGER";
	}

	@Override
	public String getLongLink()
	{
		return " BIGINT";
	}

	@Override
	public String getShort()
	{
		return " INTEGER";
	}

	@Override
	public String getString()
	{
		return " VARCHAR";
	}

	@Override
	public String getDouble()
	{
		return " FLOAT8";
	}

	@Override
	public String getFloat()
	{
		return " FLOAT8";
	}

	@Override
	public String getText()
	{
		return " text";
	}

	@Override
	public String getIsNull(String operand)
	{
		// Replaces NULL with 0, so the operand amount becomes COALESCE(amount,0); the zero default
		// fits numeric operands.
		return "COALESCE(" + operand + ",0)";
	}

	@Override
	public void visit(DbMetaData.MetaDataVisitor visitor)
	{
		// Double dispatch: the visitor receives this concrete type, so it can apply
		// Postgre-specific handling.
		visitor.visit(this);
	}

	@Override
	public boolean supportOutputBigInt() {
		return true;
	}
}
