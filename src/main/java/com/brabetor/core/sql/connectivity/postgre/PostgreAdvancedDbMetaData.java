/*
 * Adapts generic metadata reading to PostgreSQL. Tables are listed with auto-commit temporarily
 * on. Names are lower-cased toward the database and upper-cased back. Column defaults lose their
 * type cast.
 */
package com.brabetor.core.sql.connectivity.postgre;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.sql.DefaultAdvancedDbMetaData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

class PostgreAdvancedDbMetaData extends DefaultAdvancedDbMetaData
{

	public PostgreAdvancedDbMetaData(Connection connection, String catalog, String schema)
	{
		super(connection, catalog, schema);
	}

	@Override
	public Set<String> getAllTablesOrSynonyms()
	{
		try
		{
			final boolean oldValue = this.connection.getAutoCommit();
			// The previous auto-commit value is restored in the finally block even when the
			// listing throws; an SQLException from any of these steps is wrapped.
			this.connection.setAutoCommit(true);
			try
			{
				return super.getAllTablesOrSynonyms();
			}
			finally
			{
				this.connection.setAutoCommit(oldValue);
			}
		}
		catch (SQLException e)
		{
			throw new InvalidCodeException("Unable to get tables list ", e);
		}
	}
	
	@Override
	protected String boneModelToDbModel(String nameInBoneMetamodel)
	{
		// Round trip example: Customer is sent as customer and read back as CUSTOMER.
		return nameInBoneMetamodel != null ? nameInBoneMetamodel.toLowerCase() : null;
	}
	
	@Override
	protected String dbModelToBoneModel(String nameInDb)
	{
		return nameInDb != null ? nameInDb.toUpperCase() : null;
	}


	@Override
	protected String handleDefaultValue(String columnDef)
			throws SQLException
	{
		if(columnDef == null)
		{
			return null;
		}
		if(columnDef.contains("::"))
		{
			// A default such as 'active'::character varying is cut at the first :: to 'active'
			// before it reaches removeQuotes.
			final String columnDefWihoutDataType = columnDef.substring(0, columnDef.indexOf("::"));
			return removeQuotes(columnDefWihoutDataType);
		}
		else
		{
			return columnDef;
		}
	}
	
}
