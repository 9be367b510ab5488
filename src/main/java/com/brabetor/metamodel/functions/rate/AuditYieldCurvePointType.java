/*
 * Declares the audit type for the AUDIT_YIELD_CURVE_POINT table, whose rows locate a curve point
 * by curve, curve date and maturity. Each row also holds old and new values, the changed field
 * name, a user, a date and a session. The static block builds the fields, keys the type on
 * AUDIT_ID and indexes the session column. It then registers two display rules: one for
 * FIELD_NAME, built with YieldCurvePointType, and one for whole rows that joins curve, maturity
 * and curve date. The row rule reuses whatever stringifier is registered for the curve's own type,
 * so changing that rule also changes these labels.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.tech.TechUserType;

public class AuditYieldCurvePointType
{

    public static final ObjectType INSTANCE;

    public static final IntegerField ID;

    public static final LinkField CURVE_ID;

    public static final DateField CURVE_DATE;

    public static final DoubleField MATURITY;

    public static final StringField OLD_VALUE;

    public static final StringField NEW_VALUE;

    public static final StringField FIELD_NAME;

    public static final LinkField TECH_USER_ID;

    public static final DateField MODIF_DATE;

    public static final LinkField DI_SESSION_ID;

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "AuditYieldCurvePoint" ).setTableName( "AUDIT_YIELD_CURVE_POINT" );
    static
    {
        INSTANCE = builder.getObjectType();

        ID = FieldFactory.init( builder, "id", "AUDIT_ID" ).setNullAllowed( false ).asInteger();
        // Curve, curve date and maturity are all declared non-null, and the row label prints all
        // three.
        CURVE_ID = FieldFactory.init( builder,  "curveId", "CURVE_ID" ).setNullAllowed( false ).asSoftLink( YieldCurveType.INSTANCE );
        CURVE_DATE = FieldFactory.init( builder, "curveDate", "CURVE_DATE" ).setNullAllowed( false ).asDate();
        MATURITY = FieldFactory.init( builder, "maturity", "MATURITY" ).setNullAllowed( false ).asDouble();
        OLD_VALUE = FieldFactory.init( builder, "oldValue", "OLD_VALUE" ).asString( 255 );
        NEW_VALUE = FieldFactory.init( builder, "newValue", "NEW_VALUE" ).asString( 255 );
        FIELD_NAME = FieldFactory.init( builder, "fieldName", "FIELD_NAME" ).asString( 120 );
        TECH_USER_ID = FieldFactory.init( builder, "techUserId", "TECH_USER_ID" ).asLink( TechUserType.INSTANCE );
        MODIF_DATE = FieldFactory.init( builder, "modifDate", "MODIF_DATE" ).setNullAllowed( false ).asCreationDate();
        DI_SESSION_ID = FieldFactory.init( builder, "diSessionId", "DI_SESSION_ID" ).setNullAllowed( true ).asSoftLink( DISessionType.INSTANCE );

        builder.addKey( AuditYieldCurvePointType.ID );
        builder.createIndexFromPk();
        // Index named AUDIT_YC_POINT_SESS_ID on DI_SESSION_ID alone, added next to the primary-key
        // index.
        builder.createIndex( "AUDIT_YC_POINT_SESS_ID" ).add( DI_SESSION_ID );

        // The field-name stringifier from AuditUtils is given YieldCurvePointType rather than this
        // audit type, together with this FIELD_NAME column.
        FieldStringifiers.registerStringifier( FIELD_NAME,
                new AuditUtils.SimpleFieldNameStringifier( YieldCurvePointType.INSTANCE, FIELD_NAME ) );

        // Displays an audited point as "<curve> - <maturity> - <curve date>"
        TypeStringifiers.registerStringifier( INSTANCE, new MoStringifier() {

            // Example: if curve 12 is absent from the MO set and the maturity is 2.5, the label
            // starts "12 - 2.5 - " and ends with the curve date as formatted by DateUtils.format.
            // The maturity is appended in its default string form.
            @Override
            public String toString( final ManagedObject mo, final ReadOnlyMoSet moSet )
            {
                // If the curve is not in the MO set, curveMo is null and the curve id is shown
                // instead.
                final ManagedObject curveMo = moSet.findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, mo.get(CURVE_ID)));

                final StringBuilder buffer = new StringBuilder();
                if ( curveMo == null )
                {
                    buffer.append( mo.get( CURVE_ID ) );
                }
                else
                {
                    // The curve is labelled by the stringifier registered for its actual object
                    // type, which is looked up on each call.
                    final MoStringifier stringifier = TypeStringifiers.getStringifier(curveMo.getObjectType());
                    buffer.append( stringifier.toString( curveMo, moSet ));
                }
                buffer.append( " - " );
				buffer.append(mo.get(MATURITY));
				buffer.append( " - " );
                buffer.append( DateUtils.format( mo.get( CURVE_DATE ) ) );
                return buffer.toString();
            }
        });
    }

}
