/*
 * Predicate choosing which table names are processed; ALL accepts every name, and NONE rejects
 * every name.
 */
package com.brabetor.core.sql.diff;

public interface TableFilter {

	boolean accept(String tableName);

	TableFilter ALL = new TableFilter() {
		@Override
		public boolean accept(String tableName) {
			return true;
		}
	};

	TableFilter NONE = new TableFilter() {
		@Override
		public boolean accept(String tableName) {
			return false;
		}
	};

}
