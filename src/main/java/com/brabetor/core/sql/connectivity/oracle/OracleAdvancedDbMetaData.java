/*
 * Adapts the generic advanced metadata to Oracle by cleaning up column default text and rewriting
 * index listings. getIndexInfo reads the driver's index metadata for the table name converted to
 * database naming. When a column name starts with the system prefix, it asks the data dictionary
 * through extractRealColumnName for the indexed expression. It then converts index and column
 * names back to model naming.
 */
package com.brabetor.core.sql.connectivity.oracle;

import com.brabetor.core.sql.AdvancedDbMetaData;
import com.brabetor.core.sql.DefaultAdvancedDbMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class OracleAdvancedDbMetaData extends DefaultAdvancedDbMetaData {

	/**
	 * Prefix that identifies the generated column names a function-based index reports in place of
	 * a real column.
	 */
	private static final String ORACLE_COLUMN_NAME_SYSTEM = "SYS_NC";

	OracleAdvancedDbMetaData(Connection connection, String catalog, String schema) {
		super(connection, catalog, schema);
	}

	@Override
	protected String handleDefaultValue(String columnDef) throws SQLException {
		if (columnDef == null) {
			return null;
		} else {
			columnDef = columnDef.trim();
			if ("null".equalsIgnoreCase(columnDef)) {
				return null;
			} else if (columnDef.startsWith("'")) {
				return removeQuotes(columnDef);
			} else {
				return columnDef;
			}

		}
	}

	@Override
	public List<AdvancedDbMetaData.IndexInfo> getIndexInfo(String tableName) throws SQLException {
		ArrayList<AdvancedDbMetaData.IndexInfo> indexInfos = new ArrayList<>();
		// Catalog and schema are null, unique=false asks for every index rather than only unique
		// ones, and approximate=true lets the driver use cached statistics.
		try (ResultSet resultSet = connection.getMetaData().getIndexInfo(null, null, boneModelToDbModel(tableName),
				false, true)) {
			while (resultSet.next()) {
				String columnName = resultSet.getString("COLUMN_NAME");
				// Function-based indexes expose system-generated column names
				if (columnName != null && columnName.startsWith(ORACLE_COLUMN_NAME_SYSTEM)) {
					columnName = extractRealColumnName(tableName, columnName);
				}

				AdvancedDbMetaData.IndexInfo indexInfo = new AdvancedDbMetaData.IndexInfo(
						dbModelToBoneModel(resultSet.getString("INDEX_NAME")), dbModelToBoneModel(columnName),
						resultSet.getShort("TYPE"), Boolean.valueOf(resultSet.getBoolean("NON_UNIQUE")),
						resultSet.getString("ASC_OR_DESC"));
				indexInfos.add(indexInfo);
			}
		}
		return indexInfos;
	}

	/**
	 * Joins all_ind_columns to all_ind_expressions on owner, index name and column position, and
	 * reads only the first row. It strips double quotes from the expression, so UPPER("NAME")
	 * becomes UPPER(NAME). A row with no matching expression yields null, and no row at all
	 * returns the generated name unchanged.
	 */
	private String extractRealColumnName(String tableName, String columnName) throws SQLException {
		PreparedStatement stmt = null;
		String query = "select ie.column_expression from all_ind_columns ic left join all_ind_expressions ie on ie.index_owner = ic.index_owner and ie.index_name = ic.index_name and ie.column_position = ic.column_position where ic.table_name = ? and ic.column_name=?";
		try {
			stmt = connection.prepareStatement(query);
			stmt.setString(1, tableName);
			stmt.setString(2, columnName);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				String realColumnName = rs.getString(1);
				if (realColumnName != null) {
					realColumnName = realColumnName.replace("\"", "");
				}
				return realColumnName;
			}
			return columnName;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}

	}

}
