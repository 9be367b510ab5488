/*
 * Declares the metamodel object type for INSTR_FREE_INDICATORS, where each row holds one double
 * indicator value for an instrument, data provider, begin date and indicator type. The static
 * block sets the four-part key and an extra index. It then registers the audit info, the
 * stringifier, the creation and modification user fields, the indicator field provider and the
 * entity-type-id field on INSTANCE. The nested provider maps each generic indicator role onto one
 * of this type's fields. This lets code written against IndicatorFieldProvider read and write this
 * table without naming its fields. Its no-overwrite constraint selects rows whose SOURCE_OVERWRITE
 * is not set to true.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.EntityTypeIdField;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.instrument.utils.InstrDataAuditInfo;
import com.brabetor.metamodel.instrument.utils.InstrDataMoStringifier;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.Map;

public class InstrFreeIndicatorsType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrFreeIndicators").setTableName("INSTR_FREE_INDICATORS");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false).asLink(InstrumentType.INSTANCE);
    /**
     * A row created without a provider gets the default -1, and because DATA_PROVIDER_ID is part
     * of the key, all such rows share that value when keys are compared.
     */
    public static final LinkField DATA_PROVIDER_ID = FieldFactory.init(builder, "dataProviderId", "DATA_PROVIDER_ID").setDefaultValue(-1).asLink(TDataProviderType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final LinkField INDICATOR_TYPE_ID = FieldFactory.init(builder, "indicatorTypeId", "INDICATOR_TYPE_ID").setNullAllowed(false).asLink(TIndicatorTypeType.INSTANCE);
    public static final DoubleField VALUE = FieldFactory.init(builder, "value", "VALUE").asDouble();

    /**
     * Both user links are marked non-auditable. They are registered in the static block under the
     * TechUserType keys that name the creation and modification user fields.
     */
    public static final LinkField CREATION_USER_ID = FieldFactory.init(builder, "creationUserId", "CREATION_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);
    public static final LinkField MODIF_USER_ID = FieldFactory.init(builder, "modifUserId", "MODIF_USER_ID").setAuditable(false).asLink(TechUserType.INSTANCE);
    /**
     * The creation and modification dates are private, so outside this class they are reachable
     * only through the provider's getters.
     */
    private static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").asCreationDate();
    private static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").asModificationDate();

    public static final BooleanField SOURCE_OVERWRITE = FieldFactory.init(builder, "sourceOverwrite", "SOURCE_OVERWRITE").asBoolean();

    static {
        // Because the provider is part of the key, the same instrument, date and indicator type
        // can hold one value per data provider.
        builder.addKey(INSTR_ID);
        builder.addKey(DATA_PROVIDER_ID);
        builder.addKey(BEGIN_DATE);
        builder.addKey(INDICATOR_TYPE_ID);
        builder.createIndexFromPk();

        // The column order is instrument, indicator type, begin date, then value, matching lookups
        // of an indicator's history for one instrument.
        builder.createIndex("INSTR_FREE_INDIC_IDX1").add(INSTR_ID).add(INDICATOR_TYPE_ID).add(BEGIN_DATE).add(VALUE);

        // The audit info receives the key fields, while the stringifier receives them minus the
        // indicator type.
        INSTANCE.registerAdditionalData(AuditInfo.ID, new InstrDataAuditInfo(INSTR_ID, BEGIN_DATE, DATA_PROVIDER_ID, INDICATOR_TYPE_ID));
        TypeStringifiers.registerStringifier(INSTANCE, new InstrDataMoStringifier(INSTR_ID, BEGIN_DATE, DATA_PROVIDER_ID));
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, CREATION_USER_ID);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, MODIF_USER_ID);
        // Callers reach the field mapping through IndicatorFieldProvider.ID on INSTANCE.
        INSTANCE.registerAdditionalData(IndicatorFieldProvider.ID, new IndicatorFieldProviderInstrFreeIndicator());

        // The indicator type link is the field that identifies the entity type of a row.
        INSTANCE.registerAdditionalData(EntityTypeIdField.ID, (EntityTypeIdField) () -> INDICATOR_TYPE_ID);
    }

    /**
     * This provider is stateless: every getter returns one of the outer class's static fields, so
     * one instance serves all callers.
     */
    public static class IndicatorFieldProviderInstrFreeIndicator implements IndicatorFieldProvider {

        @Override
        public DateField getIndicatorDateField() {
            return BEGIN_DATE;
        }

        @Override
        public LinkField getIndicatorDataProviderIdField() {
            return DATA_PROVIDER_ID;
        }

        @Override
        public DateField getIndicatorModifDateField() {
            return MODIF_DATE;
        }

        @Override
        public DateField getIndicatorCreationDateField() {
            return CREATION_DATE;
        }

        @Override
        public LinkField getIndicatorModifUserIdField() {
            return MODIF_USER_ID;
        }

        @Override
        public LinkField getIndicatorCreationUserIdField() {
            return CREATION_USER_ID;
        }

        @Override
        public LinkField getIndicatorInstrIdField() {
            return INSTR_ID;
        }

        @Override
        public LinkField getIndicatorTypeIdField() {
            return INDICATOR_TYPE_ID;
        }

        /**
         * This type has no extra fields that need accessors, so the map passed in is returned to
         * the caller unchanged.
         */
        @Override
        public void initSpecificAccessorFields(Map<Field, UpdatableGenericAccessor> accessorByField) {
            // Do nothing
        }

        @Override
        public Constraint getNoSourceOverwriteConstraint() {
            // The isNull branch makes rows whose flag was never set count as not overwritten, just
            // like rows with false. Only rows with SOURCE_OVERWRITE true are excluded.
            return Constraints.or(Constraints.equal(SOURCE_OVERWRITE, false), Constraints.isNull(SOURCE_OVERWRITE));
        }
    }
}
