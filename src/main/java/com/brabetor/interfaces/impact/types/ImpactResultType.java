/*
 * Declares the metamodel of an ImpactResult object marked as not stored in the database, covering
 * entity, setting, result type, modification and calculation dates, an impact flag and a change
 * type. Every field is defined through FieldFactory on one shared builder, and the static block
 * registers every field except IMPACT_CASE as the key.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;

public class ImpactResultType {
    /**
     * Uses the same name, ImpactResult, as ImpactTriggerResultType, which builds its own type on a
     * separate builder.
     */
    private static final ObjectTypeBuilder builder =
            new ObjectTypeBuilder("ImpactResult").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID")
            .setDefaultValue(-1).setNullAllowed(false).asInteger();

    /**
     * Sets no null rule here, so the FieldFactory default applies, unlike the other fields.
     */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);

    public static final IntegerField SETTING_ID = FieldFactory.init(builder, "settingId", "SETTING_ID")
            .setNullAllowed(false).asInteger();

    public static final LinkField SETTING_TYPE_ID = FieldFactory.init(builder, "settingTypeId", "SETTING_TYPE_ID")
            .setNullAllowed(true).asLink(TSettingTypeType.INSTANCE);

    public static final IntegerField RESULT_TYPE_ID = FieldFactory.init(builder, "resultTypeId", "RESULT_TYPE_ID")
            .setNullAllowed(false).asInteger();

    public static final DateField MODIFICATION_DATE = FieldFactory.init(builder, "modifDate", "MODIFICATION_DATE")
            .setNullAllowed(false).asDate();

    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE")
            .setNullAllowed(false).asDate();

    public static final BooleanField IMPACT_CASE = FieldFactory.init(builder, "impactCase", "IMPACT_CASE")
            .setNullAllowed(false).asBoolean();

    public static final StringField CHANGE_TYPE = FieldFactory.init(builder, "changeType", "CHANGE_TYPE")
            .setNullAllowed(false).asString();

    static {
        // Static initialisers run in textual order, so this block must stay below the field
        // declarations or addKey would get null fields. The key leaves out IMPACT_CASE, so two
        // results that differ only in that flag share a key.
        builder.addKey(ENTITY_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(SETTING_ID);
        builder.addKey(SETTING_TYPE_ID);
        builder.addKey(RESULT_TYPE_ID);
        builder.addKey(CHANGE_TYPE);
        builder.addKey(MODIFICATION_DATE);
        builder.addKey(CALCUL_DATE);
    }


}
