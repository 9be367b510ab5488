/*
 * Defines TechModuleOption, a system object type kept out of the database, whose rows name the
 * options of a module definition. The first static block builds the fields and makes ID the key.
 * It also registers a stringifier that translates an option's NAME for the current locale. The
 * second static block creates the three FIA options. It must stay after the first, because each
 * MoTechModuleOption constructor calls builder.add, and Java runs static initialisers in textual
 * order.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

/**
 * Options available for each BRABETOR Module
 */
public class TechModuleOptionType {

    private static final ObjectTypeBuilder builder;
    public static final ObjectType INSTANCE;

    public static final IntegerField ID;
    public static final LinkField MODULE_ID;
    public static final StringField NAME;
    public static final StringField VALUE;

    static {
        builder = new ObjectTypeBuilder("TechModuleOption").setNotInDatabase().setAsSystem();
        INSTANCE = builder.getObjectType();

        ID = FieldFactory.init(builder, "id", "OPTION_ID").setNullAllowed(false).asInteger();
        // MODULE_ID is mandatory and links to a module definition; the constructor fills it from
        // the definition's ID.
        MODULE_ID = FieldFactory.init(builder, "moduleId", "MODULE_ID").setNullAllowed(false).asLink(TechModuleDefinitionType.INSTANCE);
        NAME = FieldFactory.init(builder, "name", "NAME").asString();
        VALUE = FieldFactory.init(builder, "value", "VALUE").asString();

        // ID alone is the key, so each option needs its own id whichever module it belongs to.
        builder.addKey(ID);

        TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier() {
            @Override
            public String toString(ManagedObject unitRightMo, ReadOnlyMoSet moSet) {
                // A null object renders as an empty string.
                if (unitRightMo == null)
                    return "";
                final ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
                // The type's name serves as the translation context and NAME as the entry. For
                // example, FIA_OBLI becomes translate(type name, "ObliMethod") for the locale of
                // moSet.
                return resource.translate(INSTANCE.getName(), unitRightMo.get(NAME));
            }
        });

    }


    public static class MoTechModuleOption extends WritableManagedObject {

        /**
         * Stores the module by copying its ID into MODULE_ID, so module must not be null. The new
         * option then adds itself to the shared builder.
         */
        public MoTechModuleOption(int id, TechModuleDefinitionType.MoTechModuleDefinition module, String name) {
            super(INSTANCE);

            set(ID, id);
            set(MODULE_ID, module.get(TechModuleDefinitionType.ID));
            set(NAME, name);

            builder.add(this);
        }

        public Integer getId() {
            return get(ID);
        }

        public String getName() {
            return get(NAME);
        }

    }

    public static final MoTechModuleOption FIA_SPREAD_METHOD;
    public static final MoTechModuleOption FIA_OBLI;
    public static final MoTechModuleOption FIA_OBLI_KR;

    static {
        // All three options belong to FIA, and their key ids are 1, 3 and 4.
        FIA_SPREAD_METHOD = new MoTechModuleOption(1, TechModuleDefinitionType.FIA, "SpreadMethod");
        FIA_OBLI = new MoTechModuleOption(3, TechModuleDefinitionType.FIA, "ObliMethod");
        FIA_OBLI_KR = new MoTechModuleOption(4, TechModuleDefinitionType.FIA, "ObliMethodKeyRate");
    }

}
