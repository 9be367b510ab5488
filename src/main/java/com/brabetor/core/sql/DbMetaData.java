/*
 * Describes a database dialect. It supplies string fragments per column type (boolean, integer,
 * date and so on) and for create table, drop table, drop column and drop foreign key statements,
 * plus date literal conversion. It also checks whether tables and columns exist and looks up keys,
 * columns and indexes by plain table name. getAdvancedMetaData exposes the richer lookups that
 * take a Table.
 */
package com.brabetor.core.sql;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.connectivity.hsqldb.HsqlDbMetaData;
import com.brabetor.core.sql.connectivity.oracle.OracleDbMetaData;
import com.brabetor.core.sql.connectivity.postgre.PostgreDbMetaData;
import com.brabetor.core.sql.connectivity.sqlserver.SqlServerDbMetaData;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public interface DbMetaData {
	AdvancedDbMetaData getAdvancedMetaData();

	String getCatalog();

	String getSchema();

	String getDatabaseName();
	
	List<String> getCreateTable(ObjectType moThisType);

	/**
	 * list of table / synonyms
	 * <u>Il faut sanitizer</u>
	 */
	Set<String> getAllTablesOrSynonyms();

	boolean isTableExists(String targetTable);
	
	boolean isColumnExists(String tableName, String columnName);

	String getAlterColumn();

	// supprimer la colonne
	String getDropColumn();

	String getEndRequest();

	String getBoolean();

	String getInteger();

	String getLong();

	String getLink();

	String getLongLink();

	String getShort();

	String getString();

	String getDouble();

	String getFloat();

	String getDateTime();

	String getDate();

	/** valeur par defaut pour un LocalDate */
	String getDefaultForDate();

	/**
	 * valeur d'une date
	 *
	 * @param value
	 *            value a convertir
	 * @param wantTime
	 *            le type de la date ("Time").
	 */
	String convert(Date value, boolean wantTime);

	String getText();

	String getDropTable(ObjectType moThisType);

	String getIsNull(String columnName);

	List<String> getDropFk(ObjectType moThisType);

	/**
	 * MetaDataVisitor has one overload per dialect class: HsqlDb, Oracle, SqlServer and Postgre. A
	 * visitor must therefore handle all four.
	 */
	void visit (MetaDataVisitor metaDataVisitor);

	boolean supportOutputBigInt();

	/**
	 * These take a bare table name, whereas AdvancedDbMetaData takes a Table that also carries the
	 * owner schema.
	 */
	List<AdvancedDbMetaData.Primarykey> getPrimaryKeys(String tableName) throws SQLException;

	List<AdvancedDbMetaData.ForeignKey> getImportedKeys(String tableName) throws SQLException;

	List<AdvancedDbMetaData.Column> getColumns(String tableName) throws SQLException;

	List<AdvancedDbMetaData.IndexInfo> getIndexInfo(String tableName) throws SQLException;

	interface MetaDataVisitor{
		void visit(HsqlDbMetaData hsqlDbMetaData);

		void visit (OracleDbMetaData oracleDbMetaData);

		void visit (SqlServerDbMetaData sqlServerDbmetadata);
		void visit (PostgreDbMetaData postgreDbmetadata);
	}

	/**
	 * Immutable pair of owner schema and table name, built only through of because the constructor
	 * is private.
	 */
	class Table {
		public final String ownerSchema;
		public final String targetTable;

		public static Table of (String owner, String table){
			return new Table(owner, table);
		}

		private Table(String owner, String table){
			this.ownerSchema = owner;
			this.targetTable = table;
		}
	}

	class Synonym {
		public final String name;
		private final Table targetTable;

		/**
		 * Stores the target as a Table built from the owner schema and table name passed in.
		 */
		public Synonym (String name, String targetTableOwnerSchema, String targetTableName){
			this.name = name;
			this.targetTable = Table.of(targetTableOwnerSchema, targetTableName);
		}
		
		public Table getTargetTable(){
			return this.targetTable;
		}
	}


}
