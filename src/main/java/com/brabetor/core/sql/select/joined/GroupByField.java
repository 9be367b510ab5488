/*
 * Group-by entry for a field under a table alias. An empty alias becomes 'MAIN', so getColumnAlias
 * gives 'MAIN.NAME' for column NAME.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.StringUtils;

public class GroupByField implements GroupBy {

	private final Field field;
	private final String tableAlias;

	public GroupByField(Field field, String tableAlias) {
		this.field = field;
		if(StringUtils.isEmptyString(tableAlias)) {
			this.tableAlias = "MAIN";
		} else {
			this.tableAlias = tableAlias;
		}
	}

	@Override
	public String getColumnAlias() {
		return tableAlias + "." + field.getColumnName();
	}

	@Override
	public String getTableAlias() {
		return tableAlias;
	}

	@Override
	public Field getField() {
		return field;
	}
}
