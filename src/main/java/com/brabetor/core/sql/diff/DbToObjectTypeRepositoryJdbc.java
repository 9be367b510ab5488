/*
 * Builds an ObjectTypesRepository from a live database's JDBC metadata, with one object type per
 * table and one field per column. readDatabase creates a fresh instance and getRepository runs the
 * phases in order: it registers the accepted tables, reads foreign keys, primary keys and,
 * optionally, indexes into the multi-value maps, then turns each column into a field. A column's
 * field kind depends on its SQL type and on the foreign key maps. Once every field exists, the
 * stored primary keys, composite foreign keys and indexes are attached to the builders. The
 * foreign key checker singleton is set to CHECKER while this runs and set back to NULL afterwards.
 */
package com.brabetor.core.sql.diff;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FkChecker;
import com.brabetor.core.metamodel.FkCheckerSingleton;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.sql.AdvancedDbMetaData;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.Serializable;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DbToObjectTypeRepositoryJdbc {
	private final DbMetaData dbMetaData;
	/**
	 * Keyed by source table and constraint name, with one value per column of that constraint. A
	 * list of size 1 marks a single-column foreign key, and a larger list marks a composite one.
	 */
	private final MultiValuesHashMap<ConstraintsKey, ConstraintsValue> fkValuesByName = new MultiValuesHashMap<ConstraintsKey, ConstraintsValue>();
	/**
	 * Filled only when readIndexes is true; its keys are the table names iterated by readIndex.
	 */
	private final MultiValuesHashMap<String, Index> indexByTableName = new MultiValuesHashMap<String, Index>();
	/**
	 * Primary key columns of each table, with their key position, keyed by the table name the
	 * metadata reports.
	 */
	private final MultiValuesHashMap<String, Pkey> pkByTableName = new MultiValuesHashMap<String, Pkey>();
	/**
	 * Keyed by source table and column; a column that belongs to several constraints gets several
	 * target values, kept in the order readFkKeys met them.
	 */
	private final MultiValuesHashMap<FkKey, FkValue> fk = new MultiValuesHashMap<FkKey, FkValue>();
	/**
	 * Holds the filtered tables plus any table that a foreign key references or comes from, so
	 * later phases also read columns and keys for those extra tables.
	 */
	private final Map<String, ObjectTypeBuilder> objectTypeBuilderByTable = new HashMap<String, ObjectTypeBuilder>();
	private final LoggHandler loggHandler;
	/**
	 * Created in getRepository once the table count is known, so it cannot be final.
	 */
	private CountLogger countLogger;
	/**
	 * Entries take the form "TABLE.COLUMN", for example "ORDERS.CUSTOMER_ID". A matching INTEGER,
	 * DECIMAL or NUMERIC column is read as a long instead of an integer.
	 */
	private final Set<String> columnsInLong;
	private final TableFilter tableFilter;
	private final boolean readIndexes;


	/**
	 * Reads all tables and their indexes.
	 */
	public static ObjectTypesRepository readDatabase(Db db, LoggHandler loggHandler, Set<String> columnsInLong) {
		return readDatabase(db, loggHandler, columnsInLong, TableFilter.ALL, true);
	}

	/**
	 * Each call uses a new instance, so the maps never carry state between reads. A SQLException
	 * is logged and rethrown wrapped in a RuntimeException.
	 */
	public static ObjectTypesRepository readDatabase(Db db, LoggHandler loggHandler, Set<String> columnsInLong, TableFilter tableFilter, boolean readIndexes) {
		DbToObjectTypeRepositoryJdbc dbToObjectTypeRepositoryJdbc = new DbToObjectTypeRepositoryJdbc(db, loggHandler, columnsInLong, tableFilter, readIndexes);
		try {
			loggHandler.info("Loading database shema");
			return dbToObjectTypeRepositoryJdbc.getRepository();
		} catch (SQLException e) {
			loggHandler.error("Unable to read database metamodel", e);
			throw new RuntimeException(e);
		}
	}

	private DbToObjectTypeRepositoryJdbc(Db db, LoggHandler loggHandler, Set<String> columnsInLong, TableFilter tableFilter, boolean readIndexes) {
		this.loggHandler = loggHandler;
		this.columnsInLong = columnsInLong;
		this.tableFilter = tableFilter;
		this.readIndexes = readIndexes;
		this.dbMetaData = db.getMetaData();
	}


	private ObjectTypesRepository getRepository() throws SQLException {
		loggHandler.info("§§§§§§§§§§ CATALOG: " + dbMetaData.getCatalog() + " -  SCHEMA: " + dbMetaData.getSchema());

		// On doit d'abord récupérer les tables !!
		ObjectTypeRepositoryBuilder objectTypesRepository = ObjectTypeRepositoryBuilder.init();
		// Each object type is named after its table.
		Set<String> existingTables = dbMetaData.getAllTablesOrSynonyms();
		SortedSet<String> tables = new TreeSet<>();
		for (String existingTable : existingTables) {
			if (!tableFilter.accept(existingTable)) {
				continue;
			}
			ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder(existingTable).setTableName(existingTable);
			objectTypeBuilderByTable.put(existingTable, objectTypeBuilder);
			objectTypesRepository.add(objectTypeBuilder.getObjectType());
			tables.add(existingTable);
		}        // On peut ensuite compléter les lien
		loggHandler.info("---------------->" + tables.size() + " tables found");
		countLogger = new CountLogger(tables.size(), loggHandler);

		// The checker stays active from here through all link and foreign key creation below.
		FkCheckerSingleton.setCurrentChecker(FkChecker.CHECKER);

		// Must run before readTableColumns, because parseInteger and parseLong decide between link
		// and plain number by consulting fk and fkValuesByName.
		readFkKeys(tables, objectTypesRepository);
		readPk();
		if (readIndexes) {
			readIndex();
		}
		readTableColumns();

		loggHandler.info("\tload completed");

		// Runs only after readTableColumns, because findFieldForColumn needs the fields to exist
		// already.
		completePrimaryKeys();
		completeForeignKeys();
		completeIndexes();


		FkCheckerSingleton.setCurrentChecker(FkChecker.NULL);


		objectTypesRepository.postInit();
		return objectTypesRepository.getRepository();
	}


	private void readTableColumns() throws SQLException {
		loggHandler.info("\tload table columns");
		for (Map.Entry<String, ObjectTypeBuilder> entry : objectTypeBuilderByTable.entrySet()) {
			// A column is skipped when the table name it reports has no registered builder.
			for (AdvancedDbMetaData.Column column : dbMetaData.getColumns(entry.getKey())) {
				ObjectTypeBuilder objectTypeBuilder = objectTypeBuilderByTable.get(column.tableName);
				if (objectTypeBuilder != null) {
					// Only columnNullable counts as nullable; columnNullableUnknown and
					// columnNoNulls both give a not-null field.
					boolean isNull = column.nullable == DatabaseMetaData.columnNullable;
					FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder, column.columnName, column.columnName).setNullAllowed(isNull);
					parseDataType(fieldFactory, column, new FkKey(column.tableName, column.columnName));
				}
			}
		}
	}

	/**
	 * LONGVARCHAR, LONGNVARCHAR and CLOB become text fields. INTEGER, DECIMAL and NUMERIC become
	 * integer or long fields, and BIGINT always becomes a long field. Any type code not listed
	 * goes to handleOtherFields.
	 */
	private void parseDataType(FieldFactory fieldFactory, AdvancedDbMetaData.Column column, FkKey fkKey) throws SQLException {
		switch (column.datatype) {
			case Types.LONGNVARCHAR:
			case Types.LONGVARCHAR:
				createClobField(fieldFactory, column.defaultValue);
				break;
			case Types.CLOB: {
				createClobField(fieldFactory, column.defaultValue);
				break;
			}
			case Types.INTEGER:
			case Types.DECIMAL:
			case Types.NUMERIC: {
				createNumericField(fieldFactory, fkKey, column.defaultValue);
				break;
			}
			case Types.DATE: {
				createDateField(fieldFactory, column.defaultValue);
				break;
			}
			case Types.TIMESTAMP: {
				createTimeStampField(fieldFactory, column.defaultValue);
				break;
			}
			case Types.BOOLEAN: {
				createBooleanField(fieldFactory, column.defaultValue);
				break;
			}
			case Types.CHAR: {
				createStringField(fieldFactory, column);
				break;
			}
			// VARCHAR passes the column size once, whereas CHAR, through createStringField, passes
			// it twice.
			case Types.VARCHAR: {
				fieldFactory.setDefaultValue(column.defaultValue);
				fieldFactory.asString(column.columnSize);
				break;
			}
			case Types.FLOAT: {
				createFloatField(fieldFactory, column.defaultValue);
				break;
			}
			case Types.DOUBLE: {
				createDoubleField(fieldFactory, column.defaultValue);
				break;
			}
			case Types.BIGINT: {
				parseLong(column.defaultValue, fieldFactory, fkKey);
				break;
			}
			default:
				handleOtherFields(fieldFactory, column, fkKey);
				break;
		}
	}

	private void handleOtherFields(FieldFactory fieldFactory, AdvancedDbMetaData.Column column, FkKey fkKey) throws SQLException {
		// NCLOB is recognised by its type name here because its type code has no case in
		// parseDataType.
		if ("NCLOB".equalsIgnoreCase(column.typeName)) {
			fieldFactory.setDefaultValue(column.defaultValue);
			fieldFactory.asText();
		} else {
			// An unsupported column becomes a 2000-character string, and its default value is set
			// to a message naming the type code, column and table.
			fieldFactory.setDefaultValue("SQLTYPE "+column.datatype+ " NOT MANAGED for " + fkKey.columnName + " on " + fkKey.tableName).asString(2000);
		}
	}

	private void createClobField(FieldFactory fieldFactory, String defaultValue) {
		fieldFactory.setDefaultValue(defaultValue);
		fieldFactory.asText();
	}

	private void createTimeStampField(FieldFactory fieldFactory, String defaultValue) {
		// A null default gives false here, so the column becomes a plain date-time. No default
		// value is set on the field either way.
		if (dbMetaData.getDefaultForDate().equalsIgnoreCase(defaultValue)) {
			fieldFactory.asCreationDate();
		} else {
			fieldFactory.asDateTime();
		}
	}

	private void createFloatField(FieldFactory fieldFactory, String defaultValue) {
		if (defaultValue != null) {
			// Float.parseFloat throws NumberFormatException when the default text is not a number.
			fieldFactory.setDefaultValue(new Float(Float.parseFloat(defaultValue)));
		}
		fieldFactory.asFloat();
	}

	private void createDoubleField(FieldFactory fieldFactory, String defaultValue) {
		if (defaultValue != null) {
			fieldFactory.setDefaultValue(Double.parseDouble(defaultValue));
		}
		fieldFactory.asDouble();
	}

	private void createNumericField(FieldFactory fieldFactory, FkKey fkKey, final String defaultValue) {
		// The lookup is an exact, case-sensitive string match on the names as the metadata reports
		// them.
		if (columnsInLong.contains(fkKey.tableName + "." + fkKey.columnName)) {
			parseLong(defaultValue, fieldFactory, fkKey);
		} else {
			parseInteger(defaultValue, fieldFactory, fkKey);
		}
	}

	private void createDateField(FieldFactory fieldFactory, String defaultValue) {
		if (dbMetaData.getDefaultForDate().equalsIgnoreCase(defaultValue)) {
			fieldFactory.asCreationDate();
		} else {
			fieldFactory.asDate();
		}
	}


	private void createBooleanField(FieldFactory fieldFactory, final String defaultValue) {

		// Only the exact strings "true" and "1" give TRUE. Null, "TRUE", "false" and "0" all give
		// FALSE, so a default is always set.
		fieldFactory.setDefaultValue(Boolean.valueOf("true".equals(defaultValue) || "1".equals(defaultValue)));
		fieldFactory.asBoolean();
	}

	private void createStringField(FieldFactory fieldFactory, AdvancedDbMetaData.Column column) throws SQLException {
		int datasize = column.columnSize;
		fieldFactory.setDefaultValue(column.defaultValue);
		fieldFactory.asString(datasize, datasize);
	}


	/**
	 * A column with no foreign key becomes an integer. Otherwise the first of its constraints that
	 * has a single column makes it a hard link to that constraint's target, under the constraint's
	 * name. If the column sits only in composite constraints, the foreign key chain is followed
	 * instead, and the field becomes a soft link when the final table has exactly one primary key
	 * column, or an integer when it does not.
	 */
	private void parseInteger(String defaultValue, FieldFactory fieldFactory, FkKey fkKey) {
		fieldFactory.setDefaultValue(IntegerUtils.getInteger(defaultValue));
		if (!fk.containsKey(fkKey)) {
			fieldFactory.asInteger();
		} else {
			List<FkValue> fkValues = fk.get(fkKey);
			for (FkValue fkValue : fkValues) {
				// A list size of 1 means this constraint covers only this column.
				if (fkValuesByName.get(new ConstraintsKey(fkKey.tableName, fkValue.fkName)).size() == 1) {
					fieldFactory.asLink(getTargetOjectTypeBuilder(fkValue.tableName).getObjectType(), fkValue.fkName);
					return;
				}
			}

			// Example: A.X is part of a composite key pointing to B.Y, and B.Y points to C.Z, so
			// this resolves to C. If C's key is its one column, A.X becomes a soft link to C.
			String lastTargetTable = getLastTargetTableName(fkKey.tableName, fkKey.columnName);
			// A target table with no recorded primary key columns cannot take a soft link.
			if (!pkByTableName.containsKey(lastTargetTable)) {
				fieldFactory.asInteger();
				return;
			}
			if (pkByTableName.get(lastTargetTable).size() == 1) {
				fieldFactory.asSoftLink(getTargetOjectTypeBuilder(lastTargetTable).getObjectType());
			} else {
				fieldFactory.asInteger();
			}

		}
	}

	/**
	 * Uses the same decision steps as parseInteger, with the long, long-link and soft long-link
	 * variants.
	 */
	private void parseLong(String defaultValue, FieldFactory fieldFactory, FkKey fkKey) {
		fieldFactory.setDefaultValue(IntegerUtils.getLong(defaultValue));
		if (!fk.containsKey(fkKey)) {
			fieldFactory.asLong();
		} else {
			List<FkValue> fkValues = fk.get(fkKey);
			for (FkValue fkValue : fkValues) {
				if (fkValuesByName.get(new ConstraintsKey(fkKey.tableName, fkValue.fkName)).size() == 1) {
					fieldFactory.asLongLink(getTargetOjectTypeBuilder(fkValue.tableName).getObjectType(), fkValue.fkName);
					return;
				}
			}

			String lastTargetTable = getLastTargetTableName(fkKey.tableName, fkKey.columnName);
			if (pkByTableName.containsKey(lastTargetTable)) {
				if (pkByTableName.get(lastTargetTable).size() == 1) {
					fieldFactory.asSoftLongLink(getTargetOjectTypeBuilder(lastTargetTable).getObjectType());
				} else {
					fieldFactory.asLong();
				}
			} else {
				fieldFactory.asLong();
			}

		}
	}

	/**
	 * Follows the first recorded foreign key of each column until it reaches a column without one,
	 * then returns that column's table. A column with no foreign key returns its own table.
	 */
	private String getLastTargetTableName(String tableName, String columnName) {
		FkKey fkKey = new FkKey(tableName, columnName);
		if (fk.containsKey(fkKey)) {
			List<FkValue> fkValues = fk.get(fkKey);
			FkValue fkValue = fkValues.get(0);
			return getLastTargetTableName(fkValue.tableName, fkValue.columnName);
		} else {
			return tableName;
		}
	}


	/**
	 * An index is attached only when check finds a field for each of its columns. An element with
	 * no direction is added without asc or desc.
	 */
	private void completeIndexes() {
		for (Map.Entry<String, List<Index>> entry : indexByTableName.entries()) {
			ObjectTypeBuilder objectTypeBuilder = objectTypeBuilderByTable.get(entry.getKey());
			List<Index> indexes = entry.getValue();
			for (Index index : indexes) {
				if (index.check(objectTypeBuilder)) {
					ObjectTypeBuilder.IndexBuilder indexBuilder;
					if (index.unique) {
						indexBuilder = objectTypeBuilder.createIndexUnique(index.indexName);
					} else {
						indexBuilder = objectTypeBuilder.createIndex(index.indexName);
					}
					for (IndexElement indexElement : index.indexElements) {
						Field fieldForColumn = objectTypeBuilder.getObjectType().findFieldForColumn(indexElement.columnName);
						if (indexElement.asc == null) {
							indexBuilder.add(fieldForColumn);
						} else if (indexElement.asc) {
							indexBuilder.addAsc(fieldForColumn);
						} else {
							indexBuilder.addDesc(fieldForColumn);
						}
					}
				}
			}

		}
	}

	/**
	 * Only composite constraints (more than one column) become explicit foreign keys here, because
	 * single-column ones already became links in parseInteger or parseLong.
	 */
	private void completeForeignKeys() {
		for (Map.Entry<ConstraintsKey, List<ConstraintsValue>> entry : fkValuesByName.entries()) {
			List<ConstraintsValue> constraintsValues = entry.getValue();
			if (constraintsValues.size() > 1) {
				// The comparator compares o2 against o1, so columns go in descending key position;
				// positions 1, 2, 3 are added as 3, 2, 1.
				constraintsValues.sort((o1, o2) -> Utils.compare(o2.fkValue.pos, o1.fkValue.pos));
				ConstraintsKey constraintsKey = entry.getKey();
				ObjectTypeBuilder objectTypeBuilder = objectTypeBuilderByTable.get(constraintsKey.tableName);
				ObjectTypeBuilder.ConstraintsBuilder constraints = objectTypeBuilder.createForeignKey(constraintsKey.constraintName);
				for (ConstraintsValue constraintsValue : constraintsValues) {
					ObjectTypeBuilder fkObjectTypeBuilder = objectTypeBuilderByTable.get(constraintsValue.fkValue.tableName);
					// Throws through getFieldFromColumnName if either the source or the target
					// column has no field.
					constraints.add(getFieldFromColumnName(constraintsValue.fkKey.columnName, objectTypeBuilder.getObjectType()), getFieldFromColumnName(constraintsValue.fkValue.columnName, fkObjectTypeBuilder.getObjectType()));
				}
			}
		}
	}

	private void completePrimaryKeys() {
		for (Map.Entry<String, ObjectTypeBuilder> entry : objectTypeBuilderByTable.entrySet()) {
			ObjectTypeBuilder objectTypeBuilder = entry.getValue();
			ObjectType objectType = objectTypeBuilder.getObjectType();

			// Sorting the copy leaves the list stored in pkByTableName in its original order. Key
			// columns are added in ascending key position.
			List<Pkey> pks = new ArrayList<>(pkByTableName.get(entry.getKey()));
			pks.sort((o1, o2) -> Utils.compare(o1.order, o2.order));

			for (Pkey pkey : pks) {
				Field fieldForColumn = objectType.findFieldForColumn(pkey.columnName);
				// A key column with no matching field is left out of the key, and the remaining
				// columns are still added.
				if (fieldForColumn == null) {
					continue;
				}
				objectTypeBuilder.addKey(fieldForColumn);
			}
		}
	}


	/**
	 * Matches column names exactly and case-sensitively, and throws rather than returning null
	 * when no field matches.
	 */
	private Field getFieldFromColumnName(String columnName, ObjectType objectType) {
		for (Field field : objectType.getFields()) {
			if (field.getColumnName().equals(columnName)) {
				return field;
			}
		}
		throw new RuntimeException("Missing column " + columnName + " on " + objectType.getTableName());

	}

	/**
	 * For each table, records every imported key in both fk and fkValuesByName, with one entry per
	 * key column.
	 */
	private void readFkKeys(Collection<String> tableNames, ObjectTypeRepositoryBuilder objectTypesRepository) throws SQLException {
		loggHandler.info("\tload FKs");
		countLogger.clear();
		for (String tableName : tableNames) {
			if (!tableFilter.accept(tableName)) {
				continue;
			}

			countLogger.log();
			// On peut ensuite compléter les liens
			for (AdvancedDbMetaData.ForeignKey importedKey : dbMetaData.getImportedKeys(tableName)) {

				// A referenced table outside the filter still gets a builder, so the link has an
				// object type to point to and later phases read its columns and keys.
				if (!objectTypeBuilderByTable.containsKey(importedKey.targetTableName)) {
					ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder(importedKey.targetTableName).setTableName(importedKey.targetTableName);
					objectTypeBuilderByTable.put(importedKey.targetTableName, objectTypeBuilder);
					objectTypesRepository.add(objectTypeBuilder.getObjectType());
				}
				if (!objectTypeBuilderByTable.containsKey(importedKey.fromTableName)) {
					ObjectTypeBuilder objectTypeBuilder = new ObjectTypeBuilder(importedKey.fromTableName).setTableName(importedKey.fromTableName);
					objectTypeBuilderByTable.put(importedKey.fromTableName, objectTypeBuilder);
					objectTypesRepository.add(objectTypeBuilder.getObjectType());
				}

				FkKey key = new FkKey(importedKey.fromTableName, importedKey.fromColumnName);
				FkValue value = new FkValue(importedKey.targetTableName, importedKey.targetColumnName, importedKey.pos, importedKey.name);
				fk.add(key, value);
				fkValuesByName.add(new ConstraintsKey(importedKey.fromTableName, importedKey.name), new ConstraintsValue(key, value));
			}
		}
	}

	/**
	 * Iterates every registered builder, including the tables added by readFkKeys.
	 */
	private void readPk() throws SQLException {
		loggHandler.info("\tload PKs");
		countLogger.clear();
		for (String tableName : objectTypeBuilderByTable.keySet()) {
			countLogger.log();
			// A null table name ends the loop, so no table after it is read.
			if (tableName == null) {
				break;
			}
			for (AdvancedDbMetaData.Primarykey primaryKey : dbMetaData.getPrimaryKeys(tableName)) {
				pkByTableName.add(primaryKey.tableName, new Pkey(primaryKey.columnName, primaryKey.order));
			}
		}

	}

	/**
	 * Groups the index metadata rows by index name into Index objects, keeping the order in which
	 * the columns are returned.
	 */
	private void readIndex() throws SQLException {
		loggHandler.info("\tload indexes");
		countLogger.clear();
		for (String tableName : objectTypeBuilderByTable.keySet()) {
			countLogger.log();
			List<AdvancedDbMetaData.IndexInfo> indexInfos = dbMetaData.getIndexInfo(tableName);
			for (AdvancedDbMetaData.IndexInfo indexInfo : indexInfos) {
				// Statistic rows and rows without an index name describe no index.
				if (indexInfo.type == DatabaseMetaData.tableIndexStatistic || indexInfo.indexName == null) {
					// Ce n'est pas un index, on l'ignore
					continue;
				}

				// On cherche notre index
				Index index = null;
				// Looks through this table's indexes linearly for one with the same name; index
				// ends up null when none matches.
				for (Index tableIndex : indexByTableName.get(tableName)) {
					index = tableIndex;
					if (index.indexName.equals(indexInfo.indexName)) {
						break;
					} else {
						index = null;
					}
				}
				if (index == null) {
					// On l'a pas trouvé, on le créé
					index = new Index(indexInfo.indexName);
					indexByTableName.add(tableName, index);
				}
				// Unique is the negation of the metadata's nonUnique flag.
				index.addElement(indexInfo.columnName, indexInfo.ascOrDesc, !indexInfo.nonUnique);


			}
		}
	}


	/**
	 * Targets passed from parseInteger and parseLong come from fk entries, and readFkKeys
	 * registers a builder for each such table, so the lookup finds one.
	 */
	private ObjectTypeBuilder getTargetOjectTypeBuilder(String tableName) {
		return objectTypeBuilderByTable.get(tableName);
	}


	private static class Index {
		final String indexName;
		boolean unique;
		final List<IndexElement> indexElements = new ArrayList<IndexElement>();

		Index(String indexName) {
			this.indexName = indexName;
		}

		public void addElement(String columnName, String asc, boolean unique) {
			// All rows of one index must agree on uniqueness; a mismatch after the first column
			// throws.
			if (!indexElements.isEmpty() && this.unique != unique) {
				throw new RuntimeException("Unique or not ? for " + indexName);
			}
			this.unique = unique;
			indexElements.add(new IndexElement(columnName, asc));
		}

		/**
		 * Returns false as soon as any column has no field, so half-resolved indexes are skipped.
		 */
		public boolean check(ObjectTypeBuilder objectTypeBuilder) {
			for (IndexElement indexElement : indexElements) {
				Field fieldForColumn = objectTypeBuilder.getObjectType().findFieldForColumn(indexElement.columnName);
				if (fieldForColumn == null) {
					return false;
				}
			}
			return true;
		}
	}

	private static class IndexElement {
		private final String columnName;
		private Boolean asc;

		/**
		 * "A" means ascending and "D" means descending. Any other value, including null, leaves
		 * asc null, which means no direction.
		 */
		IndexElement(String columnName, String asc) {
			this.columnName = columnName;
			if ("A".equals(asc)) {
				this.asc = Boolean.TRUE;
			} else if ("D".equals(asc)) {
				this.asc = Boolean.FALSE;
			}
		}


	}

	/**
	 * One primary key column, with its position in the key.
	 */
	private static class Pkey implements Serializable {
		private final String columnName;
		private final short order;

		Pkey(String columnName, short order) {
			this.columnName = columnName;
			this.order = order;
		}
	}


	/**
	 * Identifies a source column by table and column name, with equals and hashCode that allow
	 * null parts.
	 */
	private static class FkKey implements Serializable {
		private final String tableName;
		private final String columnName;

		FkKey(String tableName, String columnName) {
			this.tableName = tableName;
			this.columnName = columnName;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || !getClass().equals(o.getClass())) return false;

			FkKey fkKey = (FkKey) o;

			if (columnName != null ? !columnName.equals(fkKey.columnName) : fkKey.columnName != null) return false;
			return tableName != null ? tableName.equals(fkKey.tableName) : fkKey.tableName == null;

		}

		@Override
		public int hashCode() {
			int result = tableName != null ? tableName.hashCode() : 0;
			// Combines the two hashes with a multiplier of 29, so the same names in swapped roles
			// usually hash differently.
			result = 29 * result + (columnName != null ? columnName.hashCode() : 0);
			return result;
		}
	}

	/**
	 * The target side of one foreign key column, with its position in the constraint and the
	 * constraint name; the short position is widened to int.
	 */
	private static class FkValue implements Serializable {
		private final String tableName;
		private final String columnName;
		private final int pos;
		private final String fkName;

		FkValue(String tableName, String columnName, short pos, String fkName) {
			this.columnName = columnName;
			this.tableName = tableName;
			this.pos = pos;
			this.fkName = fkName;
		}

	}

	/**
	 * Identifies a constraint by the table it starts from and its name, with equals and hashCode
	 * that allow null parts.
	 */
	private static class ConstraintsKey implements Serializable {
		final String tableName;
		final String constraintName;

		ConstraintsKey(String tableName, String constraintName) {
			this.tableName = tableName;
			this.constraintName = constraintName;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || !getClass().equals(o.getClass())) return false;

			ConstraintsKey that = (ConstraintsKey) o;

			if (constraintName != null ? !constraintName.equals(that.constraintName) : that.constraintName != null)
				return false;
			return tableName != null ? tableName.equals(that.tableName) : that.tableName == null;

		}

		@Override
		public int hashCode() {
			int result = tableName != null ? tableName.hashCode() : 0;
			result = 29 * result + (constraintName != null ? constraintName.hashCode() : 0);
			return result;
		}
	}


	/**
	 * Pairs the source column and target column of one column in a constraint, so
	 * completeForeignKeys can rebuild both sides.
	 */
	private static class ConstraintsValue implements Serializable {
		final FkKey fkKey;
		final FkValue fkValue;

		ConstraintsValue(FkKey fkKey, FkValue fkValue) {
			this.fkKey = fkKey;
			this.fkValue = fkValue;
		}
	}


	/**
	 * Logs progress each time the count reaches a multiple of 100.
	 */
	private static class CountLogger {
		private final int size;
		private final LoggHandler loggHandler;
		private int count = 1;

		private CountLogger(int size, LoggHandler loggHandler) {
			this.size = size;
			this.loggHandler = loggHandler;
		}

		public void log() {
			// count starts at 1 and is raised before the check, so the first message comes on the
			// 99th call. With 250 tables, "100/250" and "200/250" are logged at the 99th and 199th
			// calls.
			count++;
			if (count % 100 == 0) {
				loggHandler.info("\t\t" + count + "/" + size);
			}
		}

		/**
		 * Called at the start of each read phase so that each phase counts from the beginning.
		 */
		public void clear() {
			count = 1;
		}
	}

}
