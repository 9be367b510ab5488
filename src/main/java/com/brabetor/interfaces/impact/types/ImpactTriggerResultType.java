/*
 * Declares the metamodel of a non-database object, also named ImpactResult, for one trigger
 * result. It covers entity and setting identity, a soft-linked result type, a modification date
 * range, calculation date, impact flag, trigger type, impact id, referenced entity, source holding
 * and currency. Fields are defined on one builder, and a static block marks nine of them as the
 * key.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.impact.TTriggerType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;

public class ImpactTriggerResultType {
    /**
     * Default for ENTITY_ID, REF_ENTITY_ID, REF_ENTITY_TYPE_ID, SOURCE_HOLDING_ID and CURRENCY_ID,
     * so those fields start at -999 instead of null.
     */
    private static final int UNDEFINED = -999;
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("ImpactResult").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID")
            .setDefaultValue(UNDEFINED).setNullAllowed(false).asInteger();

    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);

    public static final IntegerField SETTING_ID = FieldFactory.init(builder, "settingId", "SETTING_ID")
            .setNullAllowed(false).asInteger();

    public static final LinkField SETTING_TYPE_ID = FieldFactory.init(builder, "settingTypeId", "SETTING_TYPE_ID")
            .setNullAllowed(true).asLink(TSettingTypeType.INSTANCE);

    /**
     * The only field with a null default and the only soft link, to TResultCursorType; it is still
     * part of the key.
     */
    public static final LinkField RESULT_TYPE_ID = FieldFactory.init(builder, "resultTypeId", "RESULT_TYPE_ID").setDefaultValue(null)
            .asSoftLink(TResultCursorType.INSTANCE);

    public static final DateField MODIFICATION_BEGIN_DATE = FieldFactory.init(builder, "modifBeginDate", "MODIFICATION_BEGIN_DATE")
            .setNullAllowed(false).asDate();

    public static final DateField MODIFICATION_END_DATE = FieldFactory.init(builder, "modifEndDate", "MODIFICATION_END_DATE")
            .setNullAllowed(false).asDate();

    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
            .setNullAllowed(false).asDate();

    public static final BooleanField IMPACT_CASE = FieldFactory.init(builder, "impactCase", "IMPACT_CASE")
            .setNullAllowed(false).asBoolean();

    public static final LinkField TRIGGER_TYPE = FieldFactory.init(builder, "triggerType", "TRIGGER_TYPE")
            .setNullAllowed(false).asLink(TTriggerType.INSTANCE);

    /**
     * getResultMos in ImpactAnalysisDependencyMosUpdater rewrites this field from a provisional
     * impact id to the real id of the paired root dependency.
     */
    public static final IntegerField IMPACT_ID = FieldFactory.init(builder, "impactId", "IMPACT_ID")
            .setNullAllowed(false).asInteger();

    /**
     * This field and the three links below carry the -999 default, set no null rule and stay out
     * of the key.
     */
    public static final IntegerField REF_ENTITY_ID = FieldFactory.init(builder, "refEntityId", "REF_ENTITY_ID")
            .setDefaultValue(UNDEFINED).asInteger();

    public static final LinkField REF_ENTITY_TYPE_ID = FieldFactory.init(builder, "refEntityTypeId", "REF_ENTITY_TYPE_ID").setDefaultValue(UNDEFINED)
            .asLink(TEntityTypeType.INSTANCE);

    public static final LinkField SOURCE_HOLDING_ID = FieldFactory.init(builder, "sourceHoldingId", "SOURCE_HOLDING_ID").setDefaultValue(UNDEFINED)
            .asLink(TSourceHoldingType.INSTANCE);

    public static final LinkField CURRENCY_ID = FieldFactory.init(builder, "currencyId", "CURRENCY_ID").setDefaultValue(UNDEFINED)
            .asLink(TCurrencyType.INSTANCE);

    static {
        // Must stay after all field declarations, because static initialisers run in order. The
        // key leaves out CALCUL_DATE, IMPACT_CASE, the referenced entity, source holding and
        // currency, so unlike ImpactResultType the calculation date does not tell two rows apart.
        builder.addKey(ENTITY_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(SETTING_ID);
        builder.addKey(SETTING_TYPE_ID);
        builder.addKey(RESULT_TYPE_ID);
        builder.addKey(TRIGGER_TYPE);
        builder.addKey(IMPACT_ID);
        builder.addKey(MODIFICATION_BEGIN_DATE);
        builder.addKey(MODIFICATION_END_DATE);
    }


}
