/*
 * Defines the system object type TechModuleLang, stored in table TECH_MODULE_LANG, which pairs a
 * language ISO code with a module link. The static block first builds the type on a shared
 * builder. It then makes both fields the key and registers a stringifier that renders a row
 * through the matching TLanguageType object. Last, it creates two initial rows.
 * MoTechModuleLangType adds itself to that builder, so it can only be created once builder has
 * been assigned.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TLanguageType;

public class TechModuleLangType {

    private static final ObjectTypeBuilder builder;
    public static final ObjectType INSTANCE;

    public static final LinkField TECH_BRABETOR_MODULE_ID;
    public static final StringField LANGUAGE_ISO_CODE;

    static {
        builder = new ObjectTypeBuilder("TechModuleLang").setTableName("TECH_MODULE_LANG").setAsSystem();
        INSTANCE = builder.getObjectType();

        TECH_BRABETOR_MODULE_ID = FieldFactory.init(builder, "techBrabetorModuleId", "TECH_BRABETOR_MODULE_ID").asLink(TechBrabetorModuleType.INSTANCE);
        // The ISO code is mandatory and at most 3 characters long.
        LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

        // Both fields are added as key fields, so a language can appear once per module; en and fr
        // for B_ONE are two distinct keys.
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.addKey(TECH_BRABETOR_MODULE_ID);
        builder.createIndexFromPk();

        TypeStringifiers.registerStringifier(builder.getObjectType(), new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                // A null object renders as an empty string, before any lookup.
                if (mo == null) return "";
                final String lg = mo.get(LANGUAGE_ISO_CODE);
                // Builds a TLanguageType key from this row's code and finds that object in moSet.
                // For example, "fr" finds the language keyed by "fr", which is then rendered with
                // the stringifier registered for TLanguageType.
                final ManagedObject moLg = moSet.findMo(KeyBuilder.init(TLanguageType.INSTANCE).set(TLanguageType.ID_ISO_CODE, lg).getKey());
                final MoStringifier stringifier = TypeStringifiers.getStringifier(TLanguageType.INSTANCE);
                return stringifier.toString(moLg, moSet);
            }
        });

        // Initial Mos
        new MoTechModuleLangType("en", TechBrabetorModuleType.B_ONE);
        new MoTechModuleLangType("fr", TechBrabetorModuleType.B_ONE);

    }

    static class MoTechModuleLangType extends WritableManagedObject {

        public MoTechModuleLangType(String languageIsoCode, Integer techBrabetorModuleId) {
            super(INSTANCE);
            set(LANGUAGE_ISO_CODE, languageIsoCode);
            set(TECH_BRABETOR_MODULE_ID, techBrabetorModuleId);

            // Adding to the shared builder is what records the row for the type, so it needs
            // builder to be assigned first, as it is for the two rows above.
            builder.add(this);
        }

    }


}
