/*
 * Declares the translation table for report query types and seeds a French and an English label
 * for each of the three ids defined in TRepQueryTypeType. ID links to that type, so loading this
 * class initializes TRepQueryTypeType first. The seed rows in the static block need INSTANCE, ID,
 * NAME and LANGUAGE_ISO_CODE to be set already, which holds because Java runs static initializers
 * top to bottom.
 */
package com.brabetor.metamodel.reporting.input;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class TRepQueryTypeLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TRepQueryTypeLg")
            .setTableName("T_REP_QUERY_TYPE_LG");
    public static final ObjectType INSTANCE = builder.getObjectType();
    public static final LinkField ID = init(builder, "id", "REP_QUERY_TYPE_ID").asLink(TRepQueryTypeType.INSTANCE, "FK_T_REP_QUERY_TYPE_LG_ID");
    public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString(255);
    public static final StringField LANGUAGE_ISO_CODE = init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    static {
        // ID and LANGUAGE_ISO_CODE are both added as keys, so one type id can carry several rows
        // as long as their language codes differ, e.g. id 1 with "fr" and with "en".
        builder.addKey(ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.createIndexFromPk();

        new MoTRepQueryTypeLg(TRepQueryTypeType.UNDEFINED_TYPE_ID, "-", "fr");
        new MoTRepQueryTypeLg(TRepQueryTypeType.UNDEFINED_TYPE_ID, "-", "en");
        new MoTRepQueryTypeLg(TRepQueryTypeType.EXPERT_GENERATION_TYPE_ID, "Génération experte", "fr");
        new MoTRepQueryTypeLg(TRepQueryTypeType.EXPERT_GENERATION_TYPE_ID, "Expert generation", "en");
        new MoTRepQueryTypeLg(TRepQueryTypeType.LOV_SQL_TYPE_ID, "Liste de valeurs", "fr");
        // This code is lower case like the others; lookups that compare codes exactly
        // will match it with "en".
        new MoTRepQueryTypeLg(TRepQueryTypeType.LOV_SQL_TYPE_ID, "List of values", "en");
    }

    static class MoTRepQueryTypeLg extends WritableManagedObject {
        public MoTRepQueryTypeLg(Integer typeId, String name, String languageIsoCode) {
            super(INSTANCE);
            set(ID, typeId);
            set(NAME, name);
            set(LANGUAGE_ISO_CODE, languageIsoCode);

            // The object adds itself to the builder, so calling new is enough to seed a row and
            // the created object need not be kept.
            builder.add(this);
        }
    }

}
