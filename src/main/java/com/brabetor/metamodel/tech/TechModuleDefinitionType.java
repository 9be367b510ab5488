/*
 * Defines the TECH_MODULE_DEFINITION system type and seeds twelve module rows with ids 1 to 12.
 * Each row is created through the nested writable object, whose constructor adds it to the
 * builder. The registered stringifier turns a module into a localised label by passing its stored
 * NAME, with the type's own name as context, to the model content resource for the current locale.
 * Because static fields initialise in text order, the key, index and stringifier are in place
 * before the seeded rows at the end are built.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

import java.util.Locale;

public class TechModuleDefinitionType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechModuleDefinition").setTableName("TECH_MODULE_DEFINITION").setAsSystem();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "MODULE_ID").setNullAllowed(false).asInteger();
    public static final StringField NAME = FieldFactory.init(builder, "name", "MODULE_NAME").asString();
    /**
     * MODULE_KEY is stored as text, and every seeded row below carries the value "1".
     */
    public static final StringField MODULE_KEY = FieldFactory.init(builder, "key", "MODULE_KEY").asText();

    static {
        builder.addKey(ID);
        builder.createIndexFromPk();

        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject moduleMo, ReadOnlyMoSet moSet) {
                if (moduleMo == null) {
                    return "";
                }
                // Uses the set's locale when a set is given and the JVM default otherwise, so a
                // null set still yields a translated label.
                Locale currentLocale = moSet == null ? Locale.getDefault() : moSet.getCurrentLocale();
                return TechModuleDefinitionType.toString(moduleMo.<String>get(TechModuleDefinitionType.NAME), currentLocale);
            }
        });
    }

    public static class MoTechModuleDefinition extends WritableManagedObject {
        /**
         * Sets id, name and key, then adds this object to the builder, so every instance created
         * becomes one of the type's rows.
         */
        public MoTechModuleDefinition(int id, String name, String key) {
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            set(MODULE_KEY, key);

            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }

        public String getName() {
            return get(NAME);
        }
    }

    /**
     * Twelve rows with consecutive ids 1 to 12. Each NAME value is also the key that toString
     * translates.
     */
    public static final MoTechModuleDefinition DATA_MANAGEMENT = new MoTechModuleDefinition(1, "DATA_MANAGEMENT", "1");
    public static final MoTechModuleDefinition TOTAL_RETURN = new MoTechModuleDefinition(2, "TOTAL_RETURN", "1");
    public static final MoTechModuleDefinition EQUITY_ATTRIB = new MoTechModuleDefinition(3, "EQUITY_ATTRIB", "1");
    public static final MoTechModuleDefinition FIA = new MoTechModuleDefinition(4, "FIA", "1");
    public static final MoTechModuleDefinition REPORTING = new MoTechModuleDefinition(5, "REPORTING", "1");
    public static final MoTechModuleDefinition RISK = new MoTechModuleDefinition(6, "RISK", "1");
    public static final MoTechModuleDefinition WORKFLOW = new MoTechModuleDefinition(7, "WORKFLOW", "1");
    public static final MoTechModuleDefinition GIPS = new MoTechModuleDefinition(8, "GIPS", "1");
    public static final MoTechModuleDefinition B_PORTAL = new MoTechModuleDefinition(9, "B_PORTAL", "1");
    public static final MoTechModuleDefinition DATA_EXTRACT = new MoTechModuleDefinition(10, "DATA_EXTRACT", "1");
    public static final MoTechModuleDefinition ASSET_ALLOCATION = new MoTechModuleDefinition(11, "ASSET_ALLOCATION", "1");
    public static final MoTechModuleDefinition DATA_CHECK = new MoTechModuleDefinition(12, "DATA_CHECK", "1");

    /**
     * Gets the resource for the given locale and translates moduleName within the context of this
     * type's name. For example, "RISK" is looked up under the TechModuleDefinition type name.
     */
    public static String toString(String moduleName, Locale currentLocale) {
        ModelContentResource resource = ModelContentResource.getResource(currentLocale);
        return resource.translate(INSTANCE.getName(), moduleName);
    }
}
