/*
 * Defines an object type kept out of the database that holds per-language display names for the
 * modification counterparty typology. A static block fills in English and French names for both
 * counterparties, and TModifCounterPartyType attaches this type as its translation table in its
 * deferred post-init step.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TModifCounterPartyLgType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TModifCounterPartyLg").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Links to TModifCounterPartyType, the typology of the counterparty ids stored here.
     */
    public static final LinkField ID = FieldFactory.init(builder, "id", "ID").asLink(TModifCounterPartyType.INSTANCE);
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

    static {
        // The key combines language and counterparty id, so each counterparty has one name per
        // language.
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.addKey(ID);
    }

    static class MoTModifCounterPartyLgType extends WritableManagedObject {

        public MoTModifCounterPartyLgType(int id, String isoCode, String name) {
            super(INSTANCE);
            set(ID, id);
            set(LANGUAGE_ISO_CODE, isoCode);
            set(NAME, name);
            builder.add(this);
        }
    }

    static {
        // CASH and RE_WEIGHT are compile-time constants inlined here, so reading them does not
        // initialize TModifCounterPartyType.
        new MoTModifCounterPartyLgType(TModifCounterPartyType.CASH, "en", "Cash");
        new MoTModifCounterPartyLgType(TModifCounterPartyType.CASH, "fr", "Cash");

        new MoTModifCounterPartyLgType(TModifCounterPartyType.RE_WEIGHT, "en", "Re-Weight");
        new MoTModifCounterPartyLgType(TModifCounterPartyType.RE_WEIGHT, "fr", "Re-Balancement");
    }
}
