/*
 * Turns a JDBC result set into a serializable Result: column names and display sizes go into
 * MetaData, then each remaining row becomes a Row, and the Result counts the rows. The int factory
 * wraps only a line count.
 */
package com.brabetor.interfaces.datamgt.ws.util.db.datawrapper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResultBuilder {

	public static Result create(ResultSet resultSet) throws SQLException {
		MetaData metaData = createMetaData(resultSet);
		List<Row> rowList = new ArrayList<Row>();
		// Reads from the current cursor position to the end, leaving the result set exhausted.
		while(resultSet.next()) {
			Row row = new Row(resultSet);
			rowList.add(row);
		}
		
		return new Result(metaData, rowList.toArray(new Row[rowList.size()]));
	}
	
	public static Result create(int lineCount) {
		return new Result(lineCount);
	}

	private static MetaData createMetaData(ResultSet resultSet) throws SQLException {
		MetaData metaData = new MetaData();
		ResultSetMetaData resMeta = resultSet.getMetaData();
		int colNb = resMeta.getColumnCount();
		String[] name = new String[colNb];
		int[] displaySize = new int[colNb];
		// JDBC columns are 1-based and these arrays 0-based, hence i + 1.
		for (int i = 0; i < colNb; i++) {
			name[i] = resMeta.getColumnName(i + 1);
			displaySize[i] = resMeta.getColumnDisplaySize(i + 1);
		}
		metaData.setDisplaySize(displaySize);
		metaData.setName(name);
		return metaData;
	}

}
