/*
 * Describes how changes to AttrInstrumentTypogenType rows are recorded in, and read back from, the
 * AttrInstrumentTypogenAudit table. The constructor hands the audit type's bookkeeping fields to
 * AbstractAuditInfo. getKeyMapping and getValue pair the five audit key columns with the audited
 * entity's key parts, getAuditedEntityConstraints joins the two tables on those same five parts,
 * and stringifyKey renders them for display. The key parts appear in the same order in each of
 * these methods, so adding or removing a key part means changing all of them together.
 */
package com.brabetor.metamodel.instrument.audit;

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
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AttrInstrumentTypogenAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	/**
	 * Instantiates a new attr instr typogen audit info.
	 */
	public AttrInstrumentTypogenAuditInfo() {
		super(4, AttrInstrumentTypogenAuditType.FIELD_NAME, AttrInstrumentTypogenAuditType.ID,
				AttrInstrumentTypogenAuditType.MODIF_DATE, AttrInstrumentTypogenAuditType.TECH_USER_ID, AttrInstrumentTypogenAuditType.NEW_VALUE,
				AttrInstrumentTypogenAuditType.OLD_VALUE, AttrInstrumentTypogenAuditType.DI_SESSION_ID, AttrInstrumentTypogenAuditType.ATINS_ID);
	}

	@Override
	public List<Field> getKeyMapping() {
		// The order here matches the branches of getValue, the parts written by stringifyKey and
		// the columns of index IDX_ATTR_INSTR_TYPOGEN_AUDIT.
		return Arrays.asList((Field) AttrInstrumentTypogenAuditType.ATINS_ID, AttrInstrumentTypogenAuditType.RELEASE_NUMBER,
				AttrInstrumentTypogenAuditType.TYPOGEN_TYPE_ID, AttrInstrumentTypogenAuditType.SOURCE_ID, AttrInstrumentTypogenAuditType.BEGIN_DATE);
	}

	@Override
	public Object getValue(Key key, Field mappedField) {
		// Copies one key part of the audited entity into the matching audit column; any field
		// outside the key mapping, such as FIELD_NAME, falls through to null.
		if (AttrInstrumentTypogenAuditType.ATINS_ID.equals(mappedField)) {
			return key.getValue(AttrInstrumentTypogenType.ATINS_ID);
		} else if (AttrInstrumentTypogenAuditType.RELEASE_NUMBER.equals(mappedField)) {
			return key.getValue(AttrInstrumentTypogenType.RELEASE_NUMBER);
		} else if (AttrInstrumentTypogenAuditType.TYPOGEN_TYPE_ID.equals(mappedField)) {
			return key.getValue(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID);
		} else if (AttrInstrumentTypogenAuditType.SOURCE_ID.equals(mappedField)) {
			return key.getValue(AttrInstrumentTypogenType.SOURCE_ID);
		} else if (AttrInstrumentTypogenAuditType.BEGIN_DATE.equals(mappedField)) {
			return key.getValue(AttrInstrumentTypogenType.BEGIN_DATE);
		}

		return null;
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
		// The type name is resolved with the JVM default locale, not a per-user one. With
		// formatted parts a to e the result reads "Name [a,b,c,d,e,]", the last part also followed
		// by a comma.
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		StringBuilder sb = new StringBuilder();
		sb.append(descriptionHandler.getName(key.getObjectType())).append(" [");
		sb.append(AuditUtils.format(AttrInstrumentTypogenType.ATINS_ID, key)).append(",");
		sb.append(AuditUtils.format(AttrInstrumentTypogenType.RELEASE_NUMBER, key)).append(",");
		sb.append(AuditUtils.format(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, key)).append(",");
		sb.append(AuditUtils.format(AttrInstrumentTypogenType.SOURCE_ID, key)).append(",");
		sb.append(AuditUtils.format(AttrInstrumentTypogenType.BEGIN_DATE, key)).append(",");
		sb.append("]");

		return sb.toString();
	}

	@Override
	public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType) {
		// Each audit column is equated with the entity column of the same key part and the five
		// conditions are combined with AND, so an audit row joins only to the entity row with the
		// same instrument attribute, release number, typogen type, source and begin date.
		List<Constraint> constraints = new ArrayList<Constraint>();
		constraints
				.add(Constraints.equal(AttrInstrumentTypogenAuditType.ATINS_ID, AttrInstrumentTypogenType.ATINS_ID));
		constraints.add(Constraints.equal(AttrInstrumentTypogenAuditType.RELEASE_NUMBER,
				AttrInstrumentTypogenType.RELEASE_NUMBER));
		constraints.add(Constraints.equal(AttrInstrumentTypogenAuditType.TYPOGEN_TYPE_ID,
				AttrInstrumentTypogenType.TYPOGEN_TYPE_ID));
		constraints.add(Constraints.equal(AttrInstrumentTypogenAuditType.SOURCE_ID,
				AttrInstrumentTypogenType.SOURCE_ID));
		constraints.add(Constraints.equal(AttrInstrumentTypogenAuditType.BEGIN_DATE,
				AttrInstrumentTypogenType.BEGIN_DATE));

		return Constraints.and(constraints);
	}

	@Override
	public Field getOldEntityIdField() {
		// Only ATINS_ID is given as the old entity id, not the other four key parts.
		return AttrInstrumentTypogenAuditType.ATINS_ID;
	}

	@Override
	public Integer getOldEntityTypeId() {
		return 3;
	}
}
