/*
 * Orders by an entity field qualified with a table alias, falling back to the main alias.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.StringUtils;

public class OrderByField implements OrderBy {

	private final Field field;
	private final String tableAlias;

	public OrderByField(Field field, String tableAlias) {
		super();
		this.field = field;
		if (StringUtils.isEmptyString(tableAlias)) {
			this.tableAlias = JoinedQueryBuilder.MAIN_TYPE;
		} else {
			this.tableAlias = tableAlias;
		}
	}

	@Override
	public String getColumnAlias() {
		// For example, alias "c" with column "name" gives "c.name"; an empty alias gives
		// "MAIN.name".
		return tableAlias + "." + field.getColumnName();
	}

	public Field getField() {
		return field;
	}
}
