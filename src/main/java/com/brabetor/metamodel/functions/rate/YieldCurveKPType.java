/*
 * Declares the YieldCurveKP object type on table YIELD_CURVE_KP. Each row is a point keyed by a
 * non-null integer POINT_ID, linked to a yield curve through CURVE_ID, and carrying a maturity and
 * a text code. The static block sets the key and indexes. It attaches audit data that files point
 * changes under the linked curve and labels each point by its CODE. It also registers a
 * stringifier that shows a point as its curve's text followed by its code.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.audit.AuditLinkedType;

public class YieldCurveKPType 
{
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveKP")
		.setTableName("YIELD_CURVE_KP");

	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField POINT_ID = FieldFactory.init(builder, "pointId", "POINT_ID")
		.setNullAllowed(false)
		.asInteger();
	
	public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "CURVE_ID")
		.asLink(YieldCurveType.INSTANCE);
	
	public static final DoubleField MATURITY = FieldFactory.init(builder, "maturity", "MATURITY")
		.asDouble();

	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE")
		.asString();
	
	static{
		 // POINT_ID alone is the primary key, so CURVE_ID gets its own index for finding all
		 // points of one curve.
		 builder.addKey(POINT_ID);
		 builder.createIndexFromPk();
		 builder.createIndex("CURVE_ID_IDX").add(CURVE_ID);
		 
		 
		 INSTANCE.registerAdditionalData(
		    	AuditInfo.ID,
		    	new AuditLinkedType.LinkedAuditInfo(CURVE_ID, new AuditLinkedType.AuditKeyStringifier(){
					@Override
					public String stringifyKey(Db db, Key auditedEntityKey) {
						// Loads the audited point by its key; getFirstOrNull leaves pointMo null
						// when no row matches.
						ManagedObject pointMo = db.getQueryBuilder(INSTANCE, Constraints.getConstraintFromKey(auditedEntityKey)).selectAll().getQuery().executeAsMoList().getFirstOrNull();
						if( pointMo == null ){
							// Falls back to the key's own text so the audit entry still gets a
							// label when the point row cannot be found.
							return String.valueOf(auditedEntityKey);
						} else {
							return pointMo.get(CODE);
						}
					}
		    	})
		 );	
		
		 TypeStringifiers.registerStringifier(INSTANCE , new MoStringifier() 
			{
				@Override
				public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
				{	
					if(mo==null)
						return "";
					// Resolves the owning curve from the objects already loaded rather than from
					// the database; the curve must be in moSet, since its type is read next
					// without a check.
					ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, mo.get(CURVE_ID)));
					StringBuilder buffer = new StringBuilder();
					MoStringifier stringifier = TypeStringifiers.getStringifier(curveMo.getObjectType());
					buffer.append(stringifier.toString(curveMo, moSet));
					buffer.append(" - ");
					// Appends the point's own CODE so points of one curve can be told apart.
					buffer.append(mo.get(CODE));
					// A curve rendered as "EUR" and a CODE of "10Y" give "EUR - 10Y".
					return buffer.toString();
				}

			});
	}
}
