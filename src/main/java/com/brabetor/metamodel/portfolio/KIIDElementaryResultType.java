/*
 * Defines the persistent "KIIDElementaryResult" type, stored in table KIID_ELEM_RESULT. Each row
 * holds a portfolio performance and a reference performance for one entity over a date range,
 * together with frequency, currency, NAV and holding-source settings. The static block registers
 * text renderers for the entity, reference and currency fields. It also builds a twelve-field
 * primary key with its index. Finally it attaches a TotalReturnResult adapter to INSTANCE as
 * additional data, so code that reads that data through the interface gets this type's field
 * objects.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TNavPriceAssocType;
import com.brabetor.metamodel.typology.TNavTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

public class KIIDElementaryResultType {

    /**
     * Declared before INSTANCE and all fields because static initializers run in text order and
     * each of them calls this builder.
     */
    private static final ObjectTypeBuilder builder = (new ObjectTypeBuilder("KIIDElementaryResult")).setTableName("KIID_ELEM_RESULT");
    public static final ObjectType INSTANCE = KIIDElementaryResultType.builder.getObjectType();

    /**
     * Non-null with default -1; it pairs with ENTITY_TYPE_ID, and the stringifier registered below
     * needs both fields to render the entity.
     */
    public static final IntegerField ENTITY_ID = FieldFactory.<IntegerField> init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.<LinkField> init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
    /**
     * Nullable soft link that is left out of the key, so it does not tell rows apart.
     */
    public static final LinkField PORTF_SHARE_ID = FieldFactory.<LinkField> init(builder, "portfShare", "PORTF_SHARE_ID").setNullAllowed(true).asSoftLink(PortfolioShareClassType.INSTANCE);
    public static final LinkField FREQUENCY_ID =
        FieldFactory.<LinkField> init(builder, "frequency", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);

    /**
     * REF_ENTITY_TYPE_ID and REF_ID identify the reference the same way ENTITY_TYPE_ID and
     * ENTITY_ID identify the entity; REF_ID also defaults to -1 and is non-null.
     */
    public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.<LinkField> init(builder, "refEntityType", "REF_ENTITY_TYPE_ID").asSoftLink(TEntityTypeType.INSTANCE);
    public static final IntegerField REF_ID = FieldFactory.<IntegerField> init(builder, "refEntity", "REF_ID").setNullAllowed(false).setDefaultValue(-1).asInteger();

    public static final LinkField PERF_CURRENCY_ID = FieldFactory.<LinkField> init(builder, "perfCurrency", "PERF_CURRENCY_ID").asLink(TCurrencyType.INSTANCE);
    public static final LinkField NAV_PRICE_ASSOC_ID = FieldFactory.<LinkField> init(builder, "navPriceAssoc", "NAV_PRICE_ASSOC_ID").asLink(TNavPriceAssocType.INSTANCE);
    public static final LinkField SOURCE_HOLDING_ID = FieldFactory.<LinkField> init(builder, "sourceHolding", "SOURCE_HOLDING_ID").asLink(TSourceHoldingType.INSTANCE);
    public static final LinkField NAV_TYPE_ID = FieldFactory.<LinkField> init(builder, "navType", "NAV_TYPE_ID").asLink(TNavTypeType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.<DateField> init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();
    public static final DateField END_DATE = FieldFactory.<DateField> init(builder, "endDate", "END_DATE").setNullAllowed(false).asDate();

    /**
     * The two performance figures are stored as percentages and are the measured values, not part
     * of the key.
     */
    public static final DoubleField PTF_PERF = FieldFactory.<DoubleField> init(builder, "ptfPerf", "PTF_PERF").asDouble(DoubleFormat.PERCENT);
    public static final DoubleField REF_PERF = FieldFactory.<DoubleField> init(builder, "refPerf", "REF_PERF").asDouble(DoubleFormat.PERCENT);

    /**
     * The proxy type and id are neither in the key nor returned by any accessor of the adapter
     * below.
     */
    public static final LinkField PROXY_TYPE_ID = FieldFactory.<LinkField> init(builder, "proxyTypeId", "PROXY_TYPE_ID").asSoftLink(TEntityTypeType.INSTANCE);
    public static final IntegerField PROXY_ID = FieldFactory.<IntegerField> init(builder, "proxyId", "PROXY_ID").setNullAllowed(true).asInteger();
    /**
     * Both flags are non-null with default false and are key fields, so results that differ only
     * in whether backfill or B-to-A was used are kept as separate rows.
     */
    public static final BooleanField BACKFILL_USED = FieldFactory.<BooleanField> init(builder, "backfillUsed", "BACKFILL_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();
    public static final BooleanField B_TO_A_USED = FieldFactory.<BooleanField> init(builder, "bToAUsed", "B_TO_A_USED").setNullAllowed(false).setDefaultValue(false).asBoolean();

    /**
     * Stateless adapter that maps each TotalReturnResult accessor to a field of this type; a
     * single instance is attached to INSTANCE in the static block.
     */
    private static class KIIDElementaryResult implements TotalReturnResult {

        @Override
        public ObjectType getObjectType() {
            return KIIDElementaryResultType.INSTANCE;
        }

        @Override
        public IntegerField getEntityIdField() {
            return KIIDElementaryResultType.ENTITY_ID;
        }

        @Override
        public LinkField getEntityTypeIdField() {
            return KIIDElementaryResultType.ENTITY_TYPE_ID;
        }

        @Override
        public DateField getBeginDateField() {
            return KIIDElementaryResultType.BEGIN_DATE;
        }

        @Override
        public DateField getEndDateField() {
            return KIIDElementaryResultType.END_DATE;
        }

        /**
         * This type has no calculation-date field, so null is returned; the frequency,
         * to-be-calculated, impact-id and valuation-type accessors below likewise return null.
         */
        @Override
        public DateField getCalculDateField() {
            return null;
        }

        @Override
        public LinkField getRefEntityTypeField() {
            return KIIDElementaryResultType.REF_ENTITY_TYPE_ID;
        }

        @Override
        public IntegerField getRefField() {
            return KIIDElementaryResultType.REF_ID;
        }

        @Override
        public LinkField getFrequencyField() {
            // The type's only frequency field is returned by getPerfFrequencyField instead, which
            // leaves this accessor with nothing to return.
            return null;
        }

        @Override
        public LinkField getPerfFrequencyField() {
            // FREQUENCY_ID is a key field, so each frequency gets its own result row.
            return KIIDElementaryResultType.FREQUENCY_ID;
        }

        @Override
        public LinkField getPerfCurrencyField() {
            return KIIDElementaryResultType.PERF_CURRENCY_ID;
        }

        @Override
        public LinkField getNavPriceAssocField() {
            return KIIDElementaryResultType.NAV_PRICE_ASSOC_ID;
        }

        @Override
        public LinkField getNavTypeField() {
            return KIIDElementaryResultType.NAV_TYPE_ID;
        }

        @Override
        public LinkField getSourceHoldingField() {
            return KIIDElementaryResultType.SOURCE_HOLDING_ID;
        }

        @Override
        public BooleanField getToBeCalculatedField() {
            return null;
        }

        @Override
        public LongField getImpactIdField() {
            return null;
        }

        @Override
        public BooleanField getBackfillUsedField() {
            return KIIDElementaryResultType.BACKFILL_USED;
        }

        @Override
        public BooleanField getBToAUsedField() {
            return KIIDElementaryResultType.B_TO_A_USED;
        }

        @Override
        public LinkField getValuationTypeField() {
            return null;
        }
    }

    static {
        // The reference renderer is given both the type field and the id field, so an id is shown
        // according to the kind of entity it refers to.
        FieldStringifiers.registerStringifier(REF_ID, new EntityStringifierUtils.RefEntityStringifier(REF_ENTITY_TYPE_ID, REF_ID));

        FieldStringifiers.registerStringifier(ENTITY_ID, new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID));

        // Twelve key fields in total. BEGIN_DATE is not among them, so rows that differ only in
        // begin date share a key, while END_DATE does tell rows apart.
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.ENTITY_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.ENTITY_TYPE_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.END_DATE);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.REF_ENTITY_TYPE_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.REF_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.FREQUENCY_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.PERF_CURRENCY_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.NAV_PRICE_ASSOC_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.NAV_TYPE_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.SOURCE_HOLDING_ID);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.BACKFILL_USED);
        KIIDElementaryResultType.builder.addKey(KIIDElementaryResultType.B_TO_A_USED);

        // Called after all twelve addKey calls so that the index covers the complete key.
        KIIDElementaryResultType.builder.createIndexFromPk();

        // Stored under TotalReturnResult.ID, the key under which this adapter is registered on
        // INSTANCE.
        KIIDElementaryResultType.INSTANCE.registerAdditionalData(TotalReturnResult.ID, new KIIDElementaryResultType.KIIDElementaryResult());

        // PERF_CURRENCY_ID is rendered by following its link and formatting the target with
        // CurrencyStringifier.
        FieldStringifiers.registerStringifier(PERF_CURRENCY_ID, new MoLinkStringifier(PERF_CURRENCY_ID, new CurrencyStringifier()));
    }
}
