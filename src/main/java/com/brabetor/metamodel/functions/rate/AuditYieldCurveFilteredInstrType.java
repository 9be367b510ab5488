/*
 * Declares the audit type for the AUDIT_CURVE_FILT_INSTR table, whose rows hold a curve, an
 * instrument, old and new values, a field name, a user, a date and a session. The static block
 * builds the fields, keys the type on AUDIT_ID, indexes DI_SESSION_ID, and then registers one
 * AuditedFieldMoStringifier for each value column. When a value is displayed, the stringifier
 * looks up the stored text as a table name and shows a translated "excluded" or "included" message
 * instead of the raw text.
 */
package com.brabetor.metamodel.functions.rate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.resources.ModelContentResource;
import com.brabetor.metamodel.tech.TechUserType;

public class AuditYieldCurveFilteredInstrType
{

    public static final ObjectType INSTANCE;

    public static final IntegerField ID;

    public static final LinkField CURVE_ID;

    public static final LinkField INSTR_ID;

    public static final StringField OLD_VALUE;

    public static final StringField NEW_VALUE;

    public static final StringField FIELD_NAME;

    public static final LinkField TECH_USER_ID;

    public static final DateField MODIF_DATE;

    public static final LinkField DI_SESSION_ID;

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder( "AuditYieldCurveFilteredInstr" ).setTableName( "AUDIT_CURVE_FILT_INSTR" );
    static
    {
        INSTANCE = builder.getObjectType();

        ID = FieldFactory.init( builder, "id", "AUDIT_ID" ).setNullAllowed( false ).asInteger();
        // Curve and instrument are required soft links, while the user is a plain link and the
        // session is a nullable soft link.
        CURVE_ID = FieldFactory.init( builder,  "curveId", "CURVE_ID" ).setNullAllowed( false ).asSoftLink( YieldCurveType.INSTANCE );
        INSTR_ID = FieldFactory.init( builder,  "instrId", "INSTR_ID" ).setNullAllowed( false ).asSoftLink( InstrumentType.INSTANCE );
        OLD_VALUE = FieldFactory.init( builder, "oldValue", "OLD_VALUE" ).asString( 255 );
        NEW_VALUE = FieldFactory.init( builder, "newValue", "NEW_VALUE" ).asString( 255 );
        FIELD_NAME = FieldFactory.init( builder, "fieldName", "FIELD_NAME" ).asString( 120 );
        TECH_USER_ID = FieldFactory.init( builder, "techUserId", "TECH_USER_ID" ).asLink( TechUserType.INSTANCE );
        MODIF_DATE = FieldFactory.init( builder, "modifDate", "MODIF_DATE" ).setNullAllowed( false ).asCreationDate();
        DI_SESSION_ID = FieldFactory.init( builder, "diSessionId", "DI_SESSION_ID" ).setNullAllowed( true ).asSoftLink( DISessionType.INSTANCE );

        builder.addKey( AuditYieldCurveFilteredInstrType.ID );
        builder.createIndexFromPk();
        // A second index, on DI_SESSION_ID alone, added next to the primary-key index.
        builder.createIndex( "AUDIT_CURVE_FILT_INSTR_IDX" ).add( DI_SESSION_ID );

        // Each value column gets its own instance, so it reads the right column and uses its own
        // message key: OLD_VALUE maps to "excluded" and NEW_VALUE maps to "included".
        FieldStringifiers.registerStringifier( OLD_VALUE, new AuditedFieldMoStringifier( OLD_VALUE, "excluded" ) );
        FieldStringifiers.registerStringifier( NEW_VALUE, new AuditedFieldMoStringifier( NEW_VALUE, "included" ) );
    }

    /**
     * Shows the translated message when the audited value names a known table, an empty string otherwise.
     */
    private static class AuditedFieldMoStringifier
        implements MoStringifier
    {
        /**
         * Column whose stored text is looked up as a table name.
         */
        private final StringField valueField;

        /**
         * Message key that is translated under this type's name when the table lookup succeeds.
         */
        private final String messageKey;

        AuditedFieldMoStringifier( final StringField valueField, final String messageKey )
        {
            this.messageKey = messageKey;
            this.valueField = valueField;
        }

        /**
         * The result never contains the stored value itself. If OLD_VALUE holds a name the
         * repository knows as a table, the result is this locale's translation of "excluded" for
         * AuditYieldCurveFilteredInstr. If no table is found, the result is an empty string.
         */
        @Override
        public String toString( final ManagedObject auditMo, final ReadOnlyMoSet moSet )
        {
            final ModelContentResource modelContentResource = ModelContentResource.getResource( moSet.getCurrentLocale() );
            final String value = auditMo.get( this.valueField );

            // The stored text is matched against table names, not object type names.
            final ObjectType auditedType  = BrabetorTypesRepository.get().findObjectTypeFromTable(value);

            if (auditedType == null) {
                return "";
            }

            return modelContentResource.translate( AuditYieldCurveFilteredInstrType.INSTANCE.getName(), this.messageKey );
        }
    }

}
