/*
 * Looks up the id for an external key with one reusable query on the transco table, filtered by a
 * fixed constraint and equality on the external field. Results are cached per combination of key
 * and current operand values. setOperands is meant to run before lookups for each record: it
 * evaluates every constraint operand and records the values used in the cache key. close releases
 * the query, which is built as not auto-closed.
 */
package com.brabetor.di.engine.transcos.providers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.operation.InputOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectProvider implements TranscodedValueProvider, AutoCloseable {

	private final Field idField;
	private final List<InputOperation.ConstraintOperand> operands;

	private final Map<Object, Object> assoc = new HashMap<>();
	private final ValueOperand operand;
	private final Query query;
	private boolean invalidConstraintOperand = false;

	private final Map<Field, Object> currentFixedValues = new HashMap<>();

	public DirectProvider(ObjectType transcoTable, Constraint fixedKeyConstraint, Field externalDrimField, Field idField,
			Db db, List<InputOperation.ConstraintOperand> operands) {
		this.idField = idField;
		this.operands = operands;
		operand = new ValueOperand(externalDrimField);
		// The ValueOperand is bound to each key via setValue just before execution, so the query
		// is built once and reused.
		query = db.getQueryBuilder(transcoTable, Constraints.and(fixedKeyConstraint, Constraints.equal(operand)))
				.select(idField).getNotAutoClosedQuery();
	}

	@Override
	public void setOperands(TranscoOperandsAccessor operandsAccessor, Db db, Dictionary.StreamField field,
			FollowupHandler followupHandler) {
		currentFixedValues.clear();
		// Reset first so a failure from the previous record does not carry over.
		invalidConstraintOperand = false;
		try {
			for (InputOperation.ConstraintOperand constraintOperand : operands) {
				Object value = constraintOperand.set(operandsAccessor
						.getValueFromDISTable(constraintOperand.getStreamField()), db, field, followupHandler);
				currentFixedValues.put(constraintOperand.getStreamField(), value);
			}
		} catch (Exception e) {
			// Values recorded before the failing operand stay in currentFixedValues and still form
			// part of the cache key.
			invalidConstraintOperand = true;
		}
	}

	@Override
	public Object getTranscodedValue(Object key) {

		Object compositekey = createKey(key);
		// Cache hits are returned even when the operands failed to evaluate.
		if (assoc.containsKey(compositekey)) {
			return assoc.get(compositekey);
		}

		if (invalidConstraintOperand) {
			return null;
		}

		operand.setValue(key);

		List<ManagedObject> list = query.executeAsMoList();

		// Misses are not cached, so the same key queries the table again on the next call.
		if (list.isEmpty()) {
			return null;
		}

		// If several rows match, only the first is used.
		ManagedObject mo = list.get(0);

		Object value = mo.get(idField);

		assoc.put(compositekey, value);

		return value;
	}

	private Object createKey(Object key) {
		HashMap<Field, Object> hashMap = new HashMap<>(currentFixedValues);
		// The null map key holds the external key beside the operand values: operands {F1=10} and
		// key "A" give {F1=10, null="A"}, a separate entry from the same key with F1=11.
		hashMap.put(null, key);
		return hashMap;
	}

	@Override
	public void put(Object key, Object id) {
		Object compositekey = createKey(key);
		assoc.put(compositekey, id);
	}

	@Override
	public void close() {
		try {
			query.close();
		} catch (Exception e) {
		}
	}

}
