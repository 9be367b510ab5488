/*
 * Supplies the Oracle SQL dialect pieces used to generate DDL and expressions: column type names,
 * ALTER keywords, the statement terminator, date literals and NVL. It also reads schema
 * information through the connection of the wrapped OracleDb. The schema is the connection's user
 * name, the catalog is null, and the database name equals the schema. Synonyms are loaded once per
 * instance from USER_SYNONYMS on first use.
 */
package com.brabetor.core.sql.connectivity.oracle;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.AdvancedDbMetaData;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.connectivity.AbstractDbMetaData;
import com.brabetor.core.sql.connectivity.IndexProcedureNameForOracleAndHsqlDbVisitor;
import com.brabetor.core.util.DateUtils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class OracleDbMetaData extends AbstractDbMetaData {

	private final OracleDb oracleDb;

	/**
	 * Terminator appended after each generated statement: a semicolon followed by a newline.
	 */
	public static final String END_REQUEST = ";\n";
	/**
	 * Null until getSynonyms first runs; it then holds the loaded map for the life of this
	 * instance.
	 */
	private Map<String, DbMetaData.Synonym> synonyms;

	public OracleDbMetaData(OracleDb oracleDb) {
		super();
		this.oracleDb = oracleDb;
	}

	@Override
	public String getCatalog() {
		return null;
	}

	@Override
	public String getSchema() {
		try {
			// Oracle maps schemas to users, so the login name serves as the schema, and a
			// SQLException becomes an InvalidCodeException.
			return getInternalDatabaseMetaData().getUserName();
		} catch (SQLException e) {
			throw new InvalidCodeException(e);
		}
	}

	@Override
	public String getDatabaseName() {
		return getSchema();
	}

	@Override
	protected Map<String, DbMetaData.Synonym> getSynonyms() {
		if (synonyms == null) {
			synonyms = loadSynonyms(oracleDb);
		}
		return synonyms;
	}

	@NotNull
	private static HashMap<String, DbMetaData.Synonym> loadSynonyms(OracleDb oracleDb) {
		HashMap<String, DbMetaData.Synonym> synonyms = new HashMap<>();
		// Keyed by synonym name, so a later row with the same name replaces an earlier one. Each
		// entry records the owner and the table it points to.
		try (Db.Result result = oracleDb
				.executeQuery("select SYNONYM_NAME, TABLE_OWNER, TABLE_NAME from USER_SYNONYMS ")) {
			ResultSet resultSet = result.getResultSet();
			while (resultSet.next()) {
				String synonymName = resultSet.getString("SYNONYM_NAME");
				synonyms.put(synonymName, new DbMetaData.Synonym(synonymName, resultSet.getString("TABLE_OWNER"),
						resultSet.getString("TABLE_NAME")));
			}
		} catch (SQLException e) {
			throw new InvalidCodeException(e);
		}
		return synonyms;
	}

	private DatabaseMetaData getInternalDatabaseMetaData() {
		try {
			return this.oracleDb.connection.getMetaData();
		} catch (SQLException e) {
			throw new InvalidCodeException(e);
		}
	}

	@Override
	public AdvancedDbMetaData getAdvancedMetaData() {
		// Passes a null catalog and the user-name schema, matching getCatalog and getSchema.
		return new OracleAdvancedDbMetaData(oracleDb.connection, getCatalog(), getSchema());
	}

	@Override
	public String getAlterColumn() {
		return "MODIFY";
	}

	@Override
	public String getDropColumn() {
		return "DROP";
	}

	@Override
	public String getEndRequest() {
		return END_REQUEST;
	}

	@Override
	public String getDefaultForDate() {
		return "SYSDATE";
	}

	/**
	 * The text from DateUtils is parsed by the given mask, so its layout must match DD/MM/YYYY, or
	 * DD/MM/YYYY HH24:MI:SS when isDateTime is true.
	 */
	@Override
	public String convert(Date date, boolean isDateTime) {
		// Only day, month and year are written, unless isDateTime asks for the time of day too.
		if (isDateTime) {
			return "TO_DATE('" + DateUtils.formatTime(date) + "', 'DD/MM/YYYY HH24:MI:SS')";
		}
		return "TO_DATE('" + DateUtils.format(date) + "', 'DD/MM/YYYY')";
	}

	@Override
	public String getBoolean() {
		// The type names start with a space so they can be appended straight after a column name,
		// and booleans are stored as NUMBER.
		return " NUMBER";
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
		return " NUMBER";
	}

	@Override
	public String getLink() {
		return " NUMBER";
	}

	@Override
	public String getLongLink() {
		return " NUMBER";
	}

	@Override
	public String getShort() {
		return " NUMBER";
	}

	@Override
	public String getString() {
		return " VARCHAR2";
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
	public String getLong() {
		return " NUMBER";
	}

	@Override
	public String getText() {
		return " NCLOB";
	}

	@Override
	public String getIsNull(String operand) {
		// Replaces NULL with zero, so getIsNull("PRICE") yields NVL(PRICE,0).
		return "NVL(" + operand + ",0)";
	}

	@Override
	public void visit(DbMetaData.MetaDataVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public boolean supportOutputBigInt() {
		return true;
	}

	@Override
	protected String createIndex(ObjectType.Index index) {
		// The visitor picks the procedure name that fits the kind of index, and the two-argument
		// overload builds the statement with it.
		IndexProcedureNameForOracleAndHsqlDbVisitor indexProcedureNameVisitor = new IndexProcedureNameForOracleAndHsqlDbVisitor();
		index.visit(indexProcedureNameVisitor);
		return createIndex(index, indexProcedureNameVisitor.getProcedureName());
	}

	@Override
	protected boolean isIncludeSupported() {
		// Returning false tells the base class not to emit an INCLUDE clause for indexes.
		return false;
	}
}
