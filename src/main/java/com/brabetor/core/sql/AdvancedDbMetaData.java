/*
 * Lets callers inspect a live schema: existence checks, table listings, driver information, and
 * the primary keys, foreign keys, columns and indexes of a table. Key and column lookups take a
 * DbMetaData.Table, which pairs an owner schema with a table name, while the index lookup takes a
 * bare name. Results come back as small value classes with public fields.
 */
package com.brabetor.core.sql;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface AdvancedDbMetaData {

	boolean isTableExists(String tableName);
	
	boolean isColumnExists(String tableName, String columnName);

	Set<String> getAllTables();

	/**
	 * retourne tous les objets d'un schema
	 * 	<u>il faut sanitizeer le retour entre tables et synonyme</u>
	 */
	Set<String> getAllTablesOrSynonyms();

	DbMetaDataInfo getDbMetaDataInfo();

	List<AdvancedDbMetaData.Primarykey> getPrimaryKeys(DbMetaData.Table table) throws SQLException;

	List<AdvancedDbMetaData.ForeignKey> getImportedKeys(DbMetaData.Table table) throws SQLException;

	List<AdvancedDbMetaData.Column> getColumns(DbMetaData.Table table) throws SQLException;
	
	List<IndexInfo> getIndexInfo(String tableName) throws SQLException;

	class Primarykey {
		public final String tableName;
		public final String columnName;
		public final short order;

		/**
		 * Package-private, so only code in com.brabetor.core.sql can build primary key entries.
		 */
		Primarykey(String tableName, String columnName, short order) {
			this.tableName = tableName;
			this.columnName = columnName;
			this.order = order;
		}
	}

	class ForeignKey {
		public final String fromTableName;
		public final String fromColumnName;
		public final String name;
		public final short pos;
		public final String targetTableName;
		public final String targetColumnName;

		/**
		 * Parameter order differs from field order: name and pos come first, then the source and
		 * target table and column.
		 */
		public ForeignKey(String name, short pos, String fromTableName, String fromColumnName, String targetTableName,
				String targetColumnName) {
			this.fromTableName = fromTableName;
			this.fromColumnName = fromColumnName;
			this.name = name;
			this.pos = pos;
			this.targetTableName = targetTableName;
			this.targetColumnName = targetColumnName;
		}
	}

	/**
	 * Unlike the other result classes, its fields are public and mutable.
	 */
	class IndexInfo {
		public short type;
		public String indexName;
		public String columnName;
		public String ascOrDesc;
		public boolean nonUnique;

		/**
		 * nonUnique is a Boolean that is unboxed into a boolean field, so a null value throws
		 * NullPointerException. The arguments also come in a different order from the fields.
		 */
		public IndexInfo(String indexName, String columnName, short type, Boolean nonUnique, String ascOrDesc) {
			super();
			this.type = type;
			this.indexName = indexName;
			this.columnName = columnName;
			this.ascOrDesc = ascOrDesc;
			this.nonUnique = nonUnique;
		}
	}

	class Column {
		public final String tableName;
		public final String columnName;
		public final int datatype;
		/**
		 * An int code rather than a boolean.
		 */
		public final int nullable;
		public final String typeName;
		public final String defaultValue;
		public final int columnSize;

		public Column(String tableName, String columnName,
		              int datatype, int nullable,
		              String typeName, String defaultValue,
		              int columnSize) {
			this.tableName = tableName;
			this.columnName = columnName;
			this.datatype = datatype;
			this.nullable = nullable;
			this.typeName = typeName;
			this.defaultValue = defaultValue;
			this.columnSize = columnSize;
		}
	}


}
