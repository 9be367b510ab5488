/*
 * Declares the YieldCurveKeyPoint type on table YIELD_CURVE_KEY_POINT: a link to a curve plus a
 * maturity held as text of up to 500 characters. The static block keys the type on CURVE_ID, ties
 * its audit trail to that curve and registers a stringifier that renders a row as its curve's
 * text, a dash and the maturity text.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;

/**
 * Structure de données : point d'une courbe
 * 
 */
@Deprecated
public class YieldCurveKeyPointType 
{
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("YieldCurveKeyPoint").setTableName("YIELD_CURVE_KEY_POINT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	
	public static final LinkField CURVE_ID = FieldFactory.init(builder, "curveId", "CURVE_ID").asLink(YieldCurveType.INSTANCE);
	
	public static final StringField MATURITY = FieldFactory.init(builder, "maturity", "MATURITY")
			.asString(500);

	static{
		
		// With CURVE_ID as the only key, each curve holds at most one row of this type; the
		// maturity text is not part of the key.
		builder.addKey(CURVE_ID);
		
		builder.createIndexFromPk();
	    
		
			 // Audit entries for these rows are filed under the curve named by CURVE_ID.
			 INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(CURVE_ID));	
		
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier()
			{
				@Override
				public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
				{	
					if(mo==null)
						return "";
					// The curve is looked up in moSet and must be there, because its type is read
					// without a null check.
					ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, mo.get(CURVE_ID)));
					StringBuilder buffer = new StringBuilder();
					
					MoStringifier stringifier = TypeStringifiers.getStringifier(curveMo.getObjectType());
					buffer.append(stringifier.toString(curveMo, moSet));
					buffer.append(" - ");
					// A curve rendered as "EUR" and a maturity text "5Y" give "EUR - 5Y".
					buffer.append(mo.get(MATURITY));
	
					
					return buffer.toString();
				}

			});
	}
}
