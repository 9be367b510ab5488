/*
 * Maps changes to InstrumentTypogenType rows onto their audit table in the same way as the
 * instrument attribute variant, but with a three-part key of instrument, typogen type and source.
 * getKeyMapping and getValue pair the audit key columns with the entity key parts in one order,
 * getAuditedEntityConstraints joins on them and stringifyKey renders them. The audit column fields
 * come from InstrumentTypogenAuditType.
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
import com.brabetor.metamodel.instrument.InstrumentTypogenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class InstrumentTypogenAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	/**
	 * Instantiates a new instrument typogen audit info.
	 */
	public InstrumentTypogenAuditInfo() {
		super(18, InstrumentTypogenAuditType.FIELD_NAME, InstrumentTypogenAuditType.ID,
				InstrumentTypogenAuditType.MODIF_DATE, InstrumentTypogenAuditType.TECH_USER_ID,
				InstrumentTypogenAuditType.NEW_VALUE, InstrumentTypogenAuditType.OLD_VALUE,
				InstrumentTypogenAuditType.DI_SESSION_ID, InstrumentTypogenAuditType.INSTR_ID);
	}

	@Override
	public List<Field> getKeyMapping() {
		// Same order as getValue and stringifyKey; unlike AttrInstrumentTypogenAuditInfo, there is
		// no release number or begin date in this key.
		return Arrays.asList((Field) InstrumentTypogenAuditType.INSTR_ID, InstrumentTypogenAuditType.TYPOGEN_TYPE_ID,
				InstrumentTypogenAuditType.SOURCE_ID);
	}

	@Override
	public Object getValue(Key key, Field mappedField) {
		// Returns the entity key value for each mapped audit column, and null for any other field
		// such as FIELD_NAME.
		if (InstrumentTypogenAuditType.INSTR_ID.equals(mappedField)) {
			return key.getValue(InstrumentTypogenType.INSTR_ID);
		} else if (InstrumentTypogenAuditType.TYPOGEN_TYPE_ID.equals(mappedField)) {
			return key.getValue(InstrumentTypogenType.TYPOGEN_TYPE_ID);
		} else if (InstrumentTypogenAuditType.SOURCE_ID.equals(mappedField)) {
			return key.getValue(InstrumentTypogenType.SOURCE_ID);
		}

		return null;
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
		// Uses the JVM default locale for the type name rather than anything taken from db or
		// modifiedMo.
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		StringBuilder sb = new StringBuilder();
		// The readable key lists instrument, typogen type and source, e.g. "Name [12,7,3,]".
		sb.append(descriptionHandler.getName(key.getObjectType())).append(" [");
		sb.append(AuditUtils.format(InstrumentTypogenType.INSTR_ID, key)).append(",");
		sb.append(AuditUtils.format(InstrumentTypogenType.TYPOGEN_TYPE_ID, key)).append(",");
		sb.append(AuditUtils.format(InstrumentTypogenType.SOURCE_ID, key)).append(",");
		sb.append("]");

		return sb.toString();
	}

	@Override
	public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType) {
		// All three key parts are joined, including source.
		List<Constraint> constraints = new ArrayList<Constraint>();
		// Each equality ties an audit column to the entity column of the same key part, so the
		// combined AND only matches audit rows of one instrument, typogen type and source triple.
		constraints.add(Constraints.equal(InstrumentTypogenAuditType.INSTR_ID, InstrumentTypogenType.INSTR_ID));
		constraints.add(Constraints.equal(InstrumentTypogenAuditType.TYPOGEN_TYPE_ID,
				InstrumentTypogenType.TYPOGEN_TYPE_ID));
		constraints.add(Constraints.equal(InstrumentTypogenAuditType.SOURCE_ID, InstrumentTypogenType.SOURCE_ID));

		return Constraints.and(constraints);
	}

	@Override
	public Field getOldEntityIdField() {
		// The instrument id alone is reported as the old entity id; typogen type and source are
		// not part of it.
		return InstrumentTypogenAuditType.INSTR_ID;
	}

	@Override
	public Integer getOldEntityTypeId() {
		return 3;
	}
}
