/*
 * Ties share net value records to their rows in AuditShareNetValueType. The constructor gives the
 * base class the audit columns. getKeyMapping and getValue copy the record's four key parts into
 * the matching audit columns: portfolio share, date, NAV currency and source holding.
 * getAuditedEntityConstraints joins audit rows back to the record on those four columns, and
 * stringifyKey renders the key as a label. The old-entity methods pair the portfolio share id
 * column with a fixed type id.
 */
package com.brabetor.metamodel.portfolio.audit;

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
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The audit helper functions for the share net value field audit trail.
 */
public class ShareNetValueAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	public ShareNetValueAuditInfo() {
		// Passes the integer 12 and the audit columns to the base class; only PORTF_SHARE_ID from
		// the key is in this list, and the other three key parts come through the key mapping.
		super(12,
				AuditShareNetValueType.FIELD_NAME, AuditShareNetValueType.ID, AuditShareNetValueType.MODIF_DATE,
				AuditShareNetValueType.TECH_USER_ID, AuditShareNetValueType.NEW_VALUE,
				AuditShareNetValueType.OLD_VALUE, AuditShareNetValueType.DI_SESSION_ID, AuditShareNetValueType.PORTF_SHARE_ID);
	}
	
	@Override
	public List<Field> getKeyMapping() {
		// The four fields here match, in the same order, the cases in getValue, the parts in
		// stringifyKey and the equalities in getAuditedEntityConstraints. Adding a key part means
		// changing all four places.
		return Arrays.asList((Field) AuditShareNetValueType.PORTF_SHARE_ID, AuditShareNetValueType.DATE,
				AuditShareNetValueType.NAV_CURRENCY_ID, AuditShareNetValueType.SOURCE_HOLDING_ID );
	}
	
	@Override
	public Object getValue(Key key, Field f) {
		// Stays null for any field outside the four key columns.
		Object value = null;
		
		if(AuditShareNetValueType.PORTF_SHARE_ID.equals(f)) {
			value = key.getValue(ShareNetValueType.PORTF_SHARE_ID);
		} else if(AuditShareNetValueType.DATE.equals(f)) {
			value = key.getValue(ShareNetValueType.DATE);
		} else if(AuditShareNetValueType.NAV_CURRENCY_ID.equals(f)) {
			value = key.getValue(ShareNetValueType.NAV_CURRENCY_ID);
		} else if(AuditShareNetValueType.SOURCE_HOLDING_ID.equals(f)) {
			value = key.getValue(ShareNetValueType.SOURCE_HOLDING_ID);
		}
		
		return value;
	}	
	
	@Override
	public String stringifyKey(Db db, Key entityKey, ManagedObject modifiedMo) {
		final MoDescriptionHandler desc = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		// Uses the JVM default locale rather than a request locale, and formats each of the four
		// key parts with AuditUtils. The result looks like the type's display name followed by the
		// four parts in brackets, separated by commas.
		return desc.getName(entityKey.getObjectType()) + " ["
				+ AuditUtils.format(ShareNetValueType.PORTF_SHARE_ID, entityKey) + ","
				+ AuditUtils.format(ShareNetValueType.DATE, entityKey) + ","
				+ AuditUtils.format(ShareNetValueType.NAV_CURRENCY_ID, entityKey) + ","
				+ AuditUtils.format(ShareNetValueType.SOURCE_HOLDING_ID, entityKey) + "]";
	}
	

	@Override
	public Constraint getAuditedEntityConstraints(ObjectType auditedOt, String entityAlias) {
		final List<Constraint> csts = new ArrayList<>();

		// All four equalities are joined by AND, so an audit row matches only a record with the
		// same share, date, currency and source holding. A difference in any one part, such as the
		// date, excludes the row.
		csts.add(Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, AuditShareNetValueType.PORTF_SHARE_ID));
		csts.add(Constraints.equal(ShareNetValueType.DATE, AuditShareNetValueType.DATE));
		csts.add(Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, AuditShareNetValueType.NAV_CURRENCY_ID));
		csts.add(Constraints.equal(ShareNetValueType.SOURCE_HOLDING_ID, AuditShareNetValueType.SOURCE_HOLDING_ID));
		
		return Constraints.and(csts);
	}

	@Override
	public Field getOldEntityIdField() {
		// The portfolio share id alone identifies the entity for the old audit format, paired with
		// the fixed type id returned below.
		return AuditShareNetValueType.PORTF_SHARE_ID;
	}

	@Override
	public Integer getOldEntityTypeId() {
		return 8;
	}
}
