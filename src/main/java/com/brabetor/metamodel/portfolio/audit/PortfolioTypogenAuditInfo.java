/*
 * Ties portfolio typogen records to their rows in the PortfolioTypogenAuditType table. The
 * constructor gives the base class the audit columns. getKeyMapping and getValue copy the record's
 * two key parts, the portfolio id and the typogen type id, into the matching audit columns.
 * getAuditedEntityConstraints joins audit rows back to the record on those same two columns, and
 * stringifyKey renders the key as a label. The old-entity methods pair the portfolio id column
 * with a fixed type id for the OldAuditInfo contract.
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
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The audit helper functions for the portfolio typogen fields audit trail.
 */
public class PortfolioTypogenAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	public PortfolioTypogenAuditInfo() {
		// Passes the integer 20 and the audit columns to the base class; TYPOGEN_TYPE_ID is not in
		// this list and appears only in the key mapping below.
		super(20,
				PortfolioTypogenAuditType.FIELD_NAME, PortfolioTypogenAuditType.ID, PortfolioTypogenAuditType.MODIF_DATE,
				PortfolioTypogenAuditType.TECH_USER_ID, PortfolioTypogenAuditType.NEW_VALUE,
				PortfolioTypogenAuditType.OLD_VALUE, PortfolioTypogenAuditType.DI_SESSION_ID, PortfolioTypogenAuditType.PORTF_ID);
	}
	
	@Override
	public List<Field> getKeyMapping() {
		// Lists portfolio id first, then typogen type id; getValue and getAuditedEntityConstraints
		// handle exactly these two columns.
		return Arrays.asList((Field) PortfolioTypogenAuditType.PORTF_ID, PortfolioTypogenAuditType.TYPOGEN_TYPE_ID);
	}
	
	@Override
	public Object getValue(Key key, Field f) {
		// Stays null for any field other than the two key columns, so non-key audit columns get no
		// value from the key.
		Object value = null;
		
		if(PortfolioTypogenAuditType.PORTF_ID.equals(f)) {
			value = key.getValue(PortfolioTypogenType.PORTF_ID);
		} else if(PortfolioTypogenAuditType.TYPOGEN_TYPE_ID.equals(f)) {
			value = key.getValue(PortfolioTypogenType.TYPOGEN_TYPE_ID);
		}
		
		return value;
	}	
	
	@Override
	public String stringifyKey(Db db, Key entityKey, ManagedObject modifiedMo) {
		final MoDescriptionHandler desc = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		// Uses the JVM default locale, not a request locale, so the label's language follows the
		// server setting; each key part is formatted by AuditUtils.
		return desc.getName(entityKey.getObjectType()) + " ["
				+ AuditUtils.format(PortfolioTypogenType.PORTF_ID, entityKey) + ","
				+ AuditUtils.format(PortfolioTypogenType.TYPOGEN_TYPE_ID, entityKey) + ","
				+ "]";
	}
	

	@Override
	public Constraint getAuditedEntityConstraints(ObjectType auditedOt, String entityAlias) {
		final List<Constraint> csts = new ArrayList<>();

		// Both equalities must hold under the AND, so an audit row matches a record only when the
		// portfolio and the typogen type are both equal.
		csts.add(Constraints.equal(PortfolioTypogenAuditType.PORTF_ID, PortfolioTypogenType.PORTF_ID));
		csts.add(Constraints.equal(PortfolioTypogenAuditType.TYPOGEN_TYPE_ID, PortfolioTypogenType.TYPOGEN_TYPE_ID));
		
		return Constraints.and(csts);
	}

	@Override
	public Field getOldEntityIdField() {
		// The portfolio id column names the entity for the old audit format, paired with the fixed
		// type id returned below.
		return PortfolioTypogenAuditType.PORTF_ID;
	}

	@Override
	public Integer getOldEntityTypeId() {
		return 1;
	}
}
