/*
 * Maps audit rows of BenchmarkTypogenAuditType to the benchmark–typogen records they track, whose
 * key is the pair of bench id and typogen type id. getKeyMapping, getValue and
 * getAuditedEntityConstraints all use that same pair, so the audit side and the entity side stay
 * matched field by field.
 */
package com.brabetor.metamodel.benchmark;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BenchmarkTypogenAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	public BenchmarkTypogenAuditInfo() {
		super(23, BenchmarkTypogenAuditType.FIELD_NAME, BenchmarkTypogenAuditType.ID, BenchmarkTypogenAuditType.MODIF_DATE, BenchmarkTypogenAuditType.TECH_USER_ID,
		        BenchmarkTypogenAuditType.NEW_VALUE, BenchmarkTypogenAuditType.OLD_VALUE, BenchmarkTypogenAuditType.DI_SESSION_ID, BenchmarkTypogenAuditType.BENCH_ID);
	}

	public List<Field> getKeyMapping() {
		// Lists the audit-side key fields in the same order as the entity key used by getValue and
		// stringifyKey.
		return Arrays.asList(new Field[] { BenchmarkTypogenAuditType.BENCH_ID, BenchmarkTypogenAuditType.TYPOGEN_TYPE_ID });
	}

	/**
	 * Copies the matching part of an entity key into an audit field; any field other than the two
	 * key fields yields null.
	 */
	public Object getValue(Key key, Field field) {
		if (BenchmarkTypogenAuditType.BENCH_ID.equals(field)) {
			return key.getValue(BenchmarkTypogenType.BENCH_ID);
		} else if (BenchmarkTypogenAuditType.TYPOGEN_TYPE_ID.equals(field)) {
			return key.getValue(BenchmarkTypogenType.TYPOGEN_TYPE_ID);
		}

		return null;
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
		final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		return descriptionHandler.getName(key.getObjectType()) + " [" + AuditUtils.format(BenchmarkTypogenType.BENCH_ID, key) + ","
		        + AuditUtils.format(BenchmarkTypogenType.TYPOGEN_TYPE_ID, key) + ",]";
	}

	/**
	 * Joins audit rows to the entity on both key fields with AND; the objectType and streamType
	 * arguments are ignored.
	 */
	public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType) {
		List<Constraint> constraints = new ArrayList<Constraint>();
		constraints.add(Constraints.equal(BenchmarkTypogenAuditType.BENCH_ID, BenchmarkTypogenType.BENCH_ID));
		constraints.add(Constraints.equal(BenchmarkTypogenAuditType.TYPOGEN_TYPE_ID, BenchmarkTypogenType.TYPOGEN_TYPE_ID));
		return Constraints.and(constraints);
	}

	public Field getOldEntityIdField() {
		return BenchmarkTypogenAuditType.BENCH_ID;
	}

	public Integer getOldEntityTypeId() {
		return 2;
	}

}
