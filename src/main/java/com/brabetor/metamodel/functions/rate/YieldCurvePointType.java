/*
 * Declares the YieldCurvePoint type on table YIELD_CURVE_DATA. There is one row per curve, date
 * and maturity, holding a zero-coupon yield and a yield, both formatted as percentages, plus a
 * comment of up to 255 characters. The static block sets the three-part key and its index and
 * registers a stringifier that renders a point as curve text, maturity and date. It also attaches
 * YieldCurvePointAuditInfo, so changes are audited against that same key.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;

/**
 * Structure de données : Ligne d'une courbe d'investissement
 */
public class YieldCurvePointType 
{
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurvePoint")
		.setTableName("YIELD_CURVE_DATA");

	public static final ObjectType INSTANCE = builder.getObjectType();

	
	/**
	 * The field is named curveId but maps to column YIELD_CURVE_ID; the audit mapping reads this
	 * field to fill the audit table's CURVE_ID.
	 */
	public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "YIELD_CURVE_ID")
		.asLink(YieldCurveType.INSTANCE);
	
	public static final DateField DATE = FieldFactory.init(builder, "date", "CURVE_DATE")
		.setNullAllowed(false)
		.asDate();
	
	public static final DoubleField MATURITY = FieldFactory.init(builder, "maturity", "MATURITY")
		.setNullAllowed(false)
		.asDouble();
	
	public static final DoubleField ZC_YIELD_VALUE = FieldFactory.init(builder, "zcYieldValue", "ZC_YIELD_VALUE")
		.asDouble(DoubleFormat.PERCENT);
	
	public static final DoubleField YIELD_VALUE = FieldFactory.init(builder, "yieldValue", "YIELD_VALUE")
		.asDouble(DoubleFormat.PERCENT);
	
	public static final StringField COMMENTS = FieldFactory.init(builder, "comments", "COMMENTS")
		.asString(255);
	
	static{

		
		 // The primary key is curve, date and maturity together, so one curve can hold many points
		 // per date, one for each maturity.
		 builder.addKey(CURVE_ID);
		 builder.addKey(DATE);
		 builder.addKey(MATURITY);
		 
		 builder.createIndexFromPk();
		 
		 TypeStringifiers.registerStringifier(INSTANCE , new MoStringifier() 
			{
				@Override
				public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
				{	
					// mo must not be null here, and the linked curve must already be in moSet,
					// since both are used without checks.
					ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, mo.get(CURVE_ID)));
					StringBuilder buffer = new StringBuilder();
					MoStringifier stringifier = TypeStringifiers.getStringifier(curveMo.getObjectType());
					buffer.append(stringifier.toString(curveMo, moSet));
					buffer.append(" - ");
					buffer.append(mo.get(MATURITY));
					buffer.append(" - ");
					// A curve rendered as "EUR" with maturity 2.5 gives "EUR - 2.5 - " followed by
					// the text of the date value.
					buffer.append(mo.get(DATE));
					
					return buffer.toString();
				}

			});
	
			 // YieldCurvePointAuditInfo reads CURVE_ID, DATE and MATURITY from keys of this type,
			 // so it depends on the three-field key set above.
			 INSTANCE.registerAdditionalData(
			    	AuditInfo.ID,
			    	new YieldCurvePointAuditInfo()
			 );
			
		
	}
}
