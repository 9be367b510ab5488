/*
 * Fetches the audit rows for one managed object, ordered by modification date, and keeps the last
 * result so that consecutive calls for the same key run only one query. The query constraint
 * matches the audit key mapping to the object's key values. Except for the instrument typogen
 * type, it also limits the audited field name to the columns registered through addFieldConstraint
 * for that object type, so those columns are expected to be registered before any lookup.
 */
package com.brabetor.di.engine.load.plans.queries.builders;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;

import java.util.ArrayList;
import java.util.List;

public class AuditCache {
	private final Db db;
	private Key previousKey;
	/**
	 * Result for previousKey, reused until a different key arrives.
	 */
	private MoList allAuditMos;

	private final MultiValuesHashMap<ObjectType, String> columnsByObjectType = new MultiValuesHashMap<ObjectType, String>();

	public AuditCache(Db db) {
		super();
		this.db = db;
	}

	public MoList getAllAuditMos(ManagedObject toBeUpdatedMo) {
		Key key = toBeUpdatedMo.getKey();
		// Calls with keys K1, K1, K2 run the query twice. previousKey starts null, so under the
		// equals contract the first call always queries. A type without audit info caches an empty
		// list instead.
		if (hasToRefreshCache(key)) {
			final AuditInfo auditInfo = AuditUtils.getAuditInfo(toBeUpdatedMo.getObjectType());
			if (auditInfo == null) {
				allAuditMos = MoList.empty();
			} else {
				allAuditMos = db.getQueryBuilder(auditInfo.getAuditId().getObjectType(), getAuditConstraint(key, auditInfo)).selectAll()
						.orderBy(auditInfo.getModifDate()).getQuery().executeAsMoList();
			}
			previousKey = key;
		}
		return allAuditMos;
	}

	private Constraint getAuditConstraint(Key key, AuditInfo auditInfo) {
		final List<Field> auditKeyFields = auditInfo.getKeyMapping();
		final List<Constraint> constraintsList = new ArrayList<Constraint>();
		// Each key mapping field is matched to the key's value, using an IS NULL test when that
		// value is null.
		for (Field auditKeyField : auditKeyFields) {
			Object value = auditInfo.getValue(key, auditKeyField);
			if (value == null) {
				constraintsList.add(Constraints.isNull(auditKeyField));
			} else {
				constraintsList.add(Constraints.equal(auditKeyField, value));
			}
			final ObjectType objectType = key.getObjectType();
			if (!InstrumentTypogenType.INSTANCE.equals(objectType)) {
				final List<String> columns = columnsByObjectType.get(objectType);

				// One registered column gives an equality test and several give an IN list, so
				// columns A and B yield field name IN (A, B).
				if (columns.size() == 1) {
					constraintsList.add(Constraints.equal(auditInfo.getFieldName(), columns.get(0)));

				} else {
					constraintsList.add(Constraints.in(auditInfo.getFieldName(), columns));
				}
			}
		}
		return Constraints.and(constraintsList);
	}

	private boolean hasToRefreshCache(Key key) {
		return !key.equals(previousKey);
	}

	public void addFieldConstraint(Field<?> targetedDrimField) {
		columnsByObjectType.add(targetedDrimField.getObjectType(), targetedDrimField.getColumnName());
	}
}
