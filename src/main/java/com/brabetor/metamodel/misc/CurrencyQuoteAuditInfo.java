/*
 * Tells the audit machinery how a currency quote change maps to its audit row. A quote is
 * identified by its currency and its date, so the key mapping, the value lookup and the join
 * constraint all use exactly those two fields, kept in the same order. stringifyKey renders the
 * same pair as text for display.
 */
package com.brabetor.metamodel.misc;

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

public class CurrencyQuoteAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	public CurrencyQuoteAuditInfo() {
		// Passes the audit table's id, date, user, value, session and currency fields to the
		// shared audit base.
		super(15, CurrencyQuoteAuditType.FIELD_NAME, CurrencyQuoteAuditType.ID, CurrencyQuoteAuditType.MODIF_DATE,
				CurrencyQuoteAuditType.TECH_USER_ID, CurrencyQuoteAuditType.NEW_VALUE, CurrencyQuoteAuditType.OLD_VALUE,
				CurrencyQuoteAuditType.DI_SESSION_ID, CurrencyQuoteAuditType.CURRENCY_ID);
	}

	/**
	 * Lists the audit columns in the order of the quote's primary key, currency then date, as the
	 * key is declared in CurrencyQuoteType.
	 */
	public List<Field> getKeyMapping() {
		return Arrays.asList((Field) CurrencyQuoteAuditType.CURRENCY_ID, CurrencyQuoteAuditType.DATE);
	}

	/**
	 * Copies the matching part of a quote key into an audit field. Any field other than currency
	 * or quote date returns null.
	 */
	public Object getValue(Key key, Field field) {
		if (CurrencyQuoteAuditType.CURRENCY_ID.equals(field)) {
			return key.getValue(CurrencyQuoteType.CURRENCY_ID);
		}
		if (CurrencyQuoteAuditType.DATE.equals(field)) {
			return key.getValue(CurrencyQuoteType.DATE);
		}
		return null;
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
		// Uses the JVM default locale rather than a caller-supplied one.
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler
				.getInstanceForCurrent(Locale.getDefault());
		// Produces text of the form "<type name> [<formatted currency>,<formatted date>]".
		return descriptionHandler.getName(key.getObjectType()) + " ["
				+ AuditUtils.format(CurrencyQuoteType.CURRENCY_ID, key) + ","
				+ AuditUtils.format(CurrencyQuoteType.DATE, key) + "]";
	}

	@Override
	public Constraint getAuditedEntityConstraints(ObjectType auditedObjectType, String streamType) {
		List<Constraint> constraints = new ArrayList<Constraint>();
		constraints.add(Constraints.equal(CurrencyQuoteAuditType.CURRENCY_ID, CurrencyQuoteType.CURRENCY_ID));
		constraints.add(Constraints.equal(CurrencyQuoteAuditType.DATE, CurrencyQuoteType.DATE));
		return Constraints.and(constraints);
	}

	@Override
	public Field getOldEntityIdField() {
		return CurrencyQuoteAuditType.CURRENCY_ID;
	}

	@Override
	public Integer getOldEntityTypeId() {
		return 19;
	}

}
