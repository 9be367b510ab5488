/*
 * Defines the names of thirteen risk attribution effects in English and French, as a type that
 * setNotInDatabase marks as having no table. Each row is keyed by the effect id, a link to
 * TRiskAmpereEffectType, together with the language code. The static block creates every row
 * through MoRiskAmpereEffectLgType, whose constructor fills the three fields and adds the object
 * to the builder.
 */
package com.brabetor.metamodel.results.riskampere;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TRiskAmpereEffectLgType {

    /**
     * Static initializers run in textual order, so builder, INSTANCE and every field are set
     * before the static block below constructs rows that use them.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TRiskAmpereEffectLg").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final LinkField ID = FieldFactory.init(builder, "id", "ID").asLink(TRiskAmpereEffectType.INSTANCE);

    /**
     * This field is part of the two-column key with ID, is limited to three characters and is
     * declared non-null.
     */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
            .setNullAllowed(false).asString(3);

    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(45);

    static {
        builder.addKey(ID);
        // Two keys make the pair of ID and LANGUAGE_ISO_CODE identify a row, so each effect id
        // appears once per language, as ids 1 to 13 below each have one en row and one fr row.
        builder.addKey(LANGUAGE_ISO_CODE);
        // Thirteen effect ids, each with English and French names; adding an effect needs one row
        // per language, and names must fit 45 characters.
        new MoRiskAmpereEffectLgType(1, "en", "Market Allocation");
        new MoRiskAmpereEffectLgType(1, "fr", "Allocation marchés");
        new MoRiskAmpereEffectLgType(2, "en", "Multi-Management");
        new MoRiskAmpereEffectLgType(2, "fr", "Multi-gestion");
        new MoRiskAmpereEffectLgType(3, "en", "Alpha");
        new MoRiskAmpereEffectLgType(3, "fr", "Alphas de gestion spécialisée");
        new MoRiskAmpereEffectLgType(4, "en", "Currency Allocation");
        new MoRiskAmpereEffectLgType(4, "fr", "Allocation devises");
        new MoRiskAmpereEffectLgType(5, "en", "Market/Alpha");
        new MoRiskAmpereEffectLgType(5, "fr", "Synchronisation Marchés/Alphas");
        new MoRiskAmpereEffectLgType(6, "en", "Cross Effects");
        new MoRiskAmpereEffectLgType(6, "fr", "Autres effets croisés");
        new MoRiskAmpereEffectLgType(7, "en", "Currency");
        new MoRiskAmpereEffectLgType(7, "fr", "Devise");
        new MoRiskAmpereEffectLgType(8, "en", "Market/Multi-Management");
        new MoRiskAmpereEffectLgType(8, "fr", "Multi-gestion/Indices du benchmark");
        new MoRiskAmpereEffectLgType(9, "en", "Ptf Local Return/Adjusted Currency Return");
        new MoRiskAmpereEffectLgType(9, "fr", "Performance fonds/Performance devise modifiée");
        new MoRiskAmpereEffectLgType(10, "en", "Currency Return/Adjusted Currency Return");
        new MoRiskAmpereEffectLgType(10, "fr", "Performance devise/Performance devise croisée");
        new MoRiskAmpereEffectLgType(11, "en", "Market/Currency");
        new MoRiskAmpereEffectLgType(11, "fr", "Allocations croisées marchés/Devises");
        new MoRiskAmpereEffectLgType(12, "en", "Multi-Management/Alpha/Currency");
        new MoRiskAmpereEffectLgType(12, "fr", "Soldes effets gestion spécialisée");
        new MoRiskAmpereEffectLgType(13, "en", "Hybrid Effects Allocation/Alpha");
        new MoRiskAmpereEffectLgType(13, "fr", "Effets hybrides allocation/alphas");
    }

    /**
     * A writable row for this type. Each construction registers itself with the builder, so any
     * instance made after class initialization also adds a row.
     */
    static class MoRiskAmpereEffectLgType extends WritableManagedObject {

        public MoRiskAmpereEffectLgType(int id, String isoCode, String name) {
            super(INSTANCE);
            set(TRiskAmpereEffectLgType.ID, id);
            set(TRiskAmpereEffectLgType.LANGUAGE_ISO_CODE, isoCode);
            set(TRiskAmpereEffectLgType.NAME, name);
            // Registration comes last, after all three fields are set, so the builder never
            // receives a partly filled row.
            builder.add(this);
        }
    }
}
