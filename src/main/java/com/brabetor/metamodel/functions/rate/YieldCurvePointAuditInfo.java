/*
 * Describes how changes to yield curve points are recorded in AuditYieldCurvePoint rows. A point
 * has a three-part key: curve, date and maturity. The key mapping, getValue and the join
 * constraints all pair the same three audit columns with the same three key fields, so all three
 * must change together. stringifyKey renders such a key as a localized label, and the last two
 * methods supply the entity id field and type id that the OldAuditInfo contract asks for.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YieldCurvePointAuditInfo extends AbstractAuditInfo implements OldAuditInfo{

	public YieldCurvePointAuditInfo() {
		// The first argument is a fixed Integer id; the rest are the audit table's columns, in the
		// order the base constructor takes them.
		super(Integer.valueOf(13), AuditYieldCurvePointType.FIELD_NAME, AuditYieldCurvePointType.ID, AuditYieldCurvePointType.MODIF_DATE,
			  AuditYieldCurvePointType.TECH_USER_ID, AuditYieldCurvePointType.NEW_VALUE, 
			  AuditYieldCurvePointType.OLD_VALUE, AuditYieldCurvePointType.DI_SESSION_ID, AuditYieldCurvePointType.CURVE_ID);
	}

	public List<Field> getKeyMapping() {
		// Lists the audit columns that store a point's key, in the same curve, date, maturity
		// order that getValue and stringifyKey use.
		return Arrays.asList((Field)AuditYieldCurvePointType.CURVE_ID, AuditYieldCurvePointType.CURVE_DATE, AuditYieldCurvePointType.MATURITY);
	}

	public Object getValue(Key key, Field auditField) {
		// Copies one part of the point key into the matching audit column; any audit field outside
		// the key mapping yields null.
		if(AuditYieldCurvePointType.CURVE_ID.equals(auditField))
			return key.getValue(YieldCurvePointType.CURVE_ID);
		else if(AuditYieldCurvePointType.CURVE_DATE.equals(auditField))
			return key.getValue(YieldCurvePointType.DATE);
		else if(AuditYieldCurvePointType.MATURITY.equals(auditField))
			return key.getValue(YieldCurvePointType.MATURITY);
			
		else return null;
	}
	
	/**
	 * Both arguments are ignored: the result always joins audit row and point on all three key
	 * columns, combined with AND.
	 */
	public Constraint getAuditedEntityConstraints(ObjectType auditedType, String streamType) {
		List<Constraint> constraints = new ArrayList<>();
		
		constraints.add(Constraints.equal(AuditYieldCurvePointType.CURVE_ID, YieldCurvePointType.CURVE_ID));
		constraints.add(Constraints.equal(AuditYieldCurvePointType.CURVE_DATE, YieldCurvePointType.DATE));
		constraints.add(Constraints.equal(AuditYieldCurvePointType.MATURITY, YieldCurvePointType.MATURITY));
		
		return Constraints.and(constraints);
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject ignoredModifiedMo) {
		// Field names come from the description handler for the JVM default locale.
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		
		Integer curveId = key.getValue(YieldCurvePointType.CURVE_ID);
		Date date =  key.getValue(YieldCurvePointType.DATE);
		Double maturity =  key.getValue(YieldCurvePointType.MATURITY);
		
		
		// For curve 7 and maturity 2.5 the result reads "<type name> [ <curve name> = 7 , <date
		// name> = <formatted date> , <maturity name> = 2.5 ]", with each name localized.
		return descriptionHandler.getName(key.getObjectType()) + " [ "+
			   descriptionHandler.getName(AuditYieldCurvePointType.CURVE_ID)+" = "+ curveId+" , "+
			   descriptionHandler.getName(AuditYieldCurvePointType.CURVE_DATE)+" = "+ DateUtils.format(date)+" , "+
			   descriptionHandler.getName(AuditYieldCurvePointType.MATURITY)+" = "+ maturity+" ]";
	}
	
	public Field getOldEntityIdField() {
		// Only the curve id is exposed as the entity id, so it alone cannot tell apart points of
		// the same curve.
		return  AuditYieldCurvePointType.CURVE_ID;
	}

	public Integer getOldEntityTypeId() {
		return 48;
	}
}
