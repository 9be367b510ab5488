/*
 * Holds one selected column: the accessor that reads it and the alias of the table it comes from.
 * An optional variable name, formula and compound column can be set after construction.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.sql.accessors.FieldSqlRetrievedAccessor;

public class TableAliasedAccessor {
	private final String tableAlias;
	private final FieldSqlRetrievedAccessor sqlRetrievedAccessor;
	/**
	 * When non-empty, formulas may use this name, and the joined query replaces it with
	 * alias.COLUMN.
	 */
	private String optionalVariableName = null;
	/**
	 * When set, the select list holds this formula and its alias instead of the plain column.
	 */
	private Formula optionalFormula = null;
	private CompoundColumn compoundColumn = null;

	public TableAliasedAccessor(String tableAlias, FieldSqlRetrievedAccessor sqlRetrievedAccessor) {
		this.tableAlias = tableAlias;
		this.sqlRetrievedAccessor = sqlRetrievedAccessor;
	}

	public void setOptionalVariableName(String optionalVariableName) {
		this.optionalVariableName = optionalVariableName;
	}

	public void setOptionalFormula(Formula optionalFormula) {
		this.optionalFormula = optionalFormula;
	}

	void setCompoundColumn(CompoundColumn compoundColumn) {
		this.compoundColumn = compoundColumn;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public FieldSqlRetrievedAccessor getSqlRetrievedAccessor() {
		return sqlRetrievedAccessor;
	}

	public String getOptionalVariableName() {
		return optionalVariableName;
	}

	public Formula getOptionalFormula() {
		return optionalFormula;
	}

	CompoundColumn getCompoundColumn() {
		return compoundColumn;
	}
}
