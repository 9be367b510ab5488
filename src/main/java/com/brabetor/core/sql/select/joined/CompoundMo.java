/*
 * Wraps one row of a compound result and reads its values by the original field: the compound
 * result maps the field plus a table alias ('MAIN' by default) to the row's compound field.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

public class CompoundMo {

	private final JoinedQuery.MoCompoundResult compoundResult;
	private final ManagedObject rowMo;

	public CompoundMo(JoinedQuery.MoCompoundResult compoundResult, ManagedObject rowMo) {
		this.compoundResult = compoundResult;
		this.rowMo = rowMo;
	}

	public <T> T get(Field<T> field) {
		return rowMo.get(compoundResult.getCompoundFieldForField(field, "MAIN"));
	}

	public <T> T get(Field<T> field, String tableAlias) {
		return rowMo.get(compoundResult.getCompoundFieldForField(field, tableAlias));
	}
}
