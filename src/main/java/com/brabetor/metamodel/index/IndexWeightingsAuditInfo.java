/*
 * Connects audit rows of AttrAuditWeightingsType to the IndexWeightingsType rows they describe,
 * whose key is index, instrument and date. The constructor hands the audit table's columns to
 * AbstractAuditInfo. getKeyMapping and getValue together pair each audit key column with the
 * weighting key field of the same meaning. getAuditedEntityConstraints expresses that same pairing
 * as an AND of equalities, and stringifyKey renders a weighting key for display.
 * IndexWeightingsType registers an instance of this class in its static block.
 */
package com.brabetor.metamodel.index;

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

public class IndexWeightingsAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	public IndexWeightingsAuditInfo() {
		super(
				2,
				AttrAuditWeightingsType.FIELD_NAME,
				AttrAuditWeightingsType.ID,
				AttrAuditWeightingsType.MODIF_DATE,
				AttrAuditWeightingsType.TECH_GUID,
				AttrAuditWeightingsType.NEW_VALUE,
				AttrAuditWeightingsType.OLD_VALUE,
				AttrAuditWeightingsType.DI_SESSION_ID,
				AttrAuditWeightingsType.INDEX_ID);
	}

	/**
	 * Mapping of {@link AttrAuditWeightingsType} to {@link IndexWeightingsType} key.
	 */
	@Override
	public List<Field> getKeyMapping() {
		// The order here is index, instrument, date, matching the branches of getValue and the
		// constraints below. This differs from the weighting type's own key order of index, date,
		// instrument.
		return Arrays.asList(
				AttrAuditWeightingsType.INDEX_ID,
				AttrAuditWeightingsType.INSTR_ID,
				AttrAuditWeightingsType.IDXW_DATE
		);
	}

	/**
	 * Mapping of fields of {@link AttrAuditWeightingsType} to fields of {@link IndexWeightingsType}
	 */
	@Override
	public Object getValue(Key auditedEntityKey, Field auditEntityField) {
		// Fields are matched with equals. Any audit field outside the three key columns, such as
		// NEW_VALUE or ATFI_ID, falls through to null.
		if (AttrAuditWeightingsType.INDEX_ID.equals(auditEntityField)) {
			return auditedEntityKey.getValue(IndexWeightingsType.INDEX_ID);
		} else if (AttrAuditWeightingsType.INSTR_ID.equals(auditEntityField)) {
			return auditedEntityKey.getValue(IndexWeightingsType.INSTRUMENT_ID);
		} else if (AttrAuditWeightingsType.IDXW_DATE.equals(auditEntityField)) {
			return auditedEntityKey.getValue(IndexWeightingsType.IDXW_DATE);
		}

		return null;
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
		// The locale comes from Locale.getDefault, not from a moSet, so the type name follows the
		// JVM default.
		final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());

		// This yields text shaped like "<type name> [<index>,<instrument>,<date>]", with each part
		// formatted by AuditUtils.
		return descriptionHandler.getName(key.getObjectType())
				+ " [" + AuditUtils.format(IndexWeightingsType.INDEX_ID, key)
				+ "," + AuditUtils.format(IndexWeightingsType.INSTRUMENT_ID, key)
				+ "," + AuditUtils.format(IndexWeightingsType.IDXW_DATE, key) + "]";
	}

	@Override
	public Constraint getAuditedEntityConstraints(ObjectType originalEntity, String streamType) {
		// The three equalities join each audit key column to its weighting column. They are
		// combined with AND, so an audit row matches a weighting only when index, instrument and
		// date all agree.
		final List<Constraint> constraints = new ArrayList<>();

		constraints.add(Constraints.equal(AttrAuditWeightingsType.INDEX_ID, IndexWeightingsType.INDEX_ID));
		constraints.add(Constraints.equal(AttrAuditWeightingsType.INSTR_ID, IndexWeightingsType.INSTRUMENT_ID));
		constraints.add(Constraints.equal(AttrAuditWeightingsType.IDXW_DATE, IndexWeightingsType.IDXW_DATE));

		return Constraints.and(constraints);
	}

	@Override
	public Field getOldEntityIdField() {
		// The index id alone serves as the old entity id, not the full three-part key.
		return AttrAuditWeightingsType.INDEX_ID;
	}

	@Override
	public Integer getOldEntityTypeId() {
		return 4;
	}

}
