/*
 * Declares the TYPOGEN_CLASS typology type (id, entity type, code, order, optional parent class
 * and French and English names) and fills it with predefined rows when the class loads. The first
 * static block keys the type on the id and entity type pair. It also registers a display
 * stringifier that picks the name by locale, a functional key on code and entity type, and a
 * filter on the entity type link. Each MoTTypogenClassType constructor adds itself to the builder,
 * so every constant and every object created in the last static block becomes a row. Some rows
 * point to a parent class through PARENT_CLASS.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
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
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Locale;

public class TTypogenClassType
{
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTypogenClass")
            .setTableName("TYPOGEN_CLASS")
            .setAsTypology();

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID")
            .setNullAllowed(false)
            .asInteger();

    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);

    public static final StringField CODE = FieldFactory.init(builder, "code", "CODE")
            .asString(40);

    public static final IntegerField ORDER = FieldFactory.init(builder, "order", "CLASS_ORDER")
            .setNullAllowed(false)
            .asInteger();

    /**
     * Holds a parent class id such as SECTOR_CLASS_ID as a plain integer, not a link, and is left
     * unset for top-level classes.
     */
    public static final IntegerField PARENT_CLASS = FieldFactory.init(builder, "parentClass", "PARENT_CLASS")
    		.setNullAllowed(true)
    		.asInteger();
	
    public static final StringField NAME_FR = FieldFactory.init(builder, "nameFr", "NAME_FR")
            .asString(255);

    public static final StringField NAME_EN = FieldFactory.init(builder, "nameEn", "NAME_EN")
            .asString(255);

    // identifiants de classes
    public static final int SECTOR_CLASS_ID			    = -3;
    /**
     * Standard and additional children carry their parent's digits: -31 sits under -3, -21 and -22
     * under -2, and -41 and -42 under -4. SECTOR_UD_CLASS_ID, 1, is also a child of -3 but does
     * not follow that pattern.
     */
    public static final int SECTOR_STANDARD_CLASS_ID	= -31;
    public static final int RATING_CLASS_ID 		    = -2;
    public static final int RATING_STANDARD_CLASS_ID	= -21;
    public static final int RATING_UD_CLASS_ID		    = -22;
    public static final int ADDITIONAL_CHARAC_ID		= -4;
    public static final int ADDITIONAL_CHARAC_FIA_ID	= -41;
    public static final int ADDITIONAL_CHARAC_OTHER_ID  = -42;
    public static final int MAIN_CHARAC_ID			    = -5;
    /**
     * Shared by several rows with different entity types; they stay distinct because the key is
     * the id together with the entity type.
     */
    public static final int DEFAULT_CLASS_ID 		    = -1;
    public static final int SECTOR_UD_CLASS_ID		    = 1;


    
    private static class TypogenClassStringifier implements MoStringifier
    {
        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet)
        {
            if (mo == null)
            {
                return "";
            }

            String name;

            // Only the language is compared, so any French locale picks NAME_FR and every other
            // language uses NAME_EN.
            if (Locale.FRENCH.getLanguage().equals(moSet.getCurrentLocale().getLanguage()))
            {
                name = mo.get(TTypogenClassType.NAME_FR);
            }
            else
            {
                name = mo.get(TTypogenClassType.NAME_EN);
            }

            // When the localized name is empty, the code is shown instead.
            if (StringUtils.isEmptyString(name))
            {
                return mo.get(TTypogenClassType.CODE);
            }
            else
            {
                return name;
            }
        }
    }

    static
    {
        // With the key being the pair (ID, ENTITY_TYPE_ID), id -1 can appear for security,
        // portfolio, index, benchmark, ratings and others.
        builder.addKey(ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.createIndexFromPk();

        TypeStringifiers.registerStringifier(INSTANCE, new TypogenClassStringifier());

        TypeStringifiers.setCodeField(builder, CODE);
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, CODE, ENTITY_TYPE_ID);

        // Only entity types whose ID is in TTypogenTypeType.ALLOWED_ENTITY_TYPE_IDS pass the link
        // filter.
        LinkFieldFilters.register(ENTITY_TYPE_ID, mo -> TTypogenTypeType.ALLOWED_ENTITY_TYPE_IDS.contains(mo.get(TEntityTypeType.ID)));
    }

    /**
     * Retourne vrai si le typogenClassTypeMo identifie la classe des ratings tiers (id -1, type d'entité 104)
     * @param typogenClassTypeMo classe à tester, peut être null
     * @return boolean
     */
    public static boolean isThirdPartyClass(ManagedObject typogenClassTypeMo)
    {
        if (typogenClassTypeMo == null)
        {
            return false;
        }
 
        // MO_THIRD_PARTY_RATING, with id -1 and entity type 104, gives true; MO_INSTRUMENT, with
        // id -1 and entity type 3, gives false.
        return IntegerUtils.equals(DEFAULT_CLASS_ID, typogenClassTypeMo.get(ID)) && IntegerUtils.equals(104, typogenClassTypeMo.get(ENTITY_TYPE_ID));
    }



    /**
     * Constructing an instance adds it to the shared builder as a predefined row. The builder and
     * fields used here are declared earlier in the class, so they are set before any instance
     * below is created.
     */
    public static class MoTTypogenClassType extends WritableManagedObject
    {
        MoTTypogenClassType(int id, int entityTypeId, String code, int order, String nameEn, String nameFr)
        {
            super(INSTANCE);

            set(ID, id);
            set(ENTITY_TYPE_ID, entityTypeId);
            set(CODE, code);
            set(ORDER, order);
            set(NAME_EN, nameEn);
            set(NAME_FR, nameFr);

            builder.add(this);
        }

        /**
         * Like the constructor above, plus PARENT_CLASS, which that constructor leaves unset.
         */
        MoTTypogenClassType(int id, int entityTypeId, String code, int order, String nameEn, String nameFr, int parentId)
        {
            super(INSTANCE);

            set(ID, id);
            set(ENTITY_TYPE_ID, entityTypeId);
            set(CODE, code);
            set(ORDER, order);
            set(NAME_EN, nameEn);
            set(NAME_FR, nameFr);
            set(PARENT_CLASS, parentId);

            builder.add(this);
        }

        public Integer getId()
        {
            return get(ID);
        }
    }

    /**
     * Uses -1 as both the id and the entity type, which keeps its key apart from every other -1
     * row.
     */
    public static final MoTTypogenClassType MO_UNDEFINED = new MoTTypogenClassType(-1,-1,"UNDEFINED",-1,"Undefined","Indéfini");

    public static final MoTTypogenClassType MO_AGGREGATED_PTF = new MoTTypogenClassType(-1,55, "AGGREGATED_PTF", 5, "Aggregated Portfolio","Portefeuille consolidé");
    /**
     * Despite its positive id, this row is a child of the sector class -3.
     */
    public static final MoTTypogenClassType MO_UD_CLASSIF = new MoTTypogenClassType(SECTOR_UD_CLASS_ID,3, "UD_CLASSIF", 11, "User Defined Sectors","Secteurs utilisateurs", SECTOR_CLASS_ID);

    public static final MoTTypogenClassType MO_THIRD_PARTY_RATING = new MoTTypogenClassType(DEFAULT_CLASS_ID, 104, "Ratings", 0, "Ratings","Ratings");
    public static final MoTTypogenClassType MO_INSTRUMENT = new MoTTypogenClassType(DEFAULT_CLASS_ID, 3, "SECURITY", 1,"Security","Instrument");
    public static final MoTTypogenClassType MO_INSTRUMENT_RATING = new MoTTypogenClassType(RATING_CLASS_ID, 3, "RATING_CLASS", 1,"Ratings","Agences de notation");
    public static final MoTTypogenClassType MO_INSTR_STANDARD_RATINGS = new MoTTypogenClassType(RATING_STANDARD_CLASS_ID, 3, "RATING_STANDARD_CLASS", 20,"Standard Ratings","Agences de notation standards", RATING_CLASS_ID);
    public static final MoTTypogenClassType MO_INSTR_UD_RATINGS = new MoTTypogenClassType(RATING_UD_CLASS_ID, 3, "RATING_UD_CLASS", 21,"User Defined Ratings","Agences de notation utilisateurs", RATING_CLASS_ID);


	// Autres classes prédéfinies, sans constante publique
    static
    {
    	// parent class
    	new MoTTypogenClassType(ADDITIONAL_CHARAC_ID, 3, "ADDITIONAL_CHARAC", 2,"Additional Characteristics","Caracteristiques additionnelles");
    	// Rows without constants are created only for the constructor's self-registration; no
    	// reference to them is kept.
    	new MoTTypogenClassType(ADDITIONAL_CHARAC_FIA_ID, 3, "ADDITIONAL_CHARAC_FIA", 30,"Fixed Income Classification","Classification produits de taux", ADDITIONAL_CHARAC_ID);
    	new MoTTypogenClassType(ADDITIONAL_CHARAC_OTHER_ID, 3, "ADDITIONAL_CHARAC_OTHER", 31,"Other","Autre", ADDITIONAL_CHARAC_ID);
    	new MoTTypogenClassType(MAIN_CHARAC_ID, 3, "MAIN_CHARAC", 3,"Main Characteristics","Caractéristiques principales");

		// Default-class rows for entity types 1, 4 and 2; the pair key keeps them apart from
		// MO_INSTRUMENT, which is -1 with entity type 3.
		new MoTTypogenClassType(DEFAULT_CLASS_ID, 1, "PORTFOLIO", 2,"Portfolio","Portefeuille");
		new MoTTypogenClassType(DEFAULT_CLASS_ID, 4, "INDEX", 3,"Index","Indice");
		new MoTTypogenClassType(DEFAULT_CLASS_ID, 2, "BENCHMARK", 4,"Benchmark","Référence");

		// parent class
    	new MoTTypogenClassType(SECTOR_CLASS_ID, 3, "INSTRUMENT_SECTOR", 0,"Sectors","Secteurs");
    	// This row is a child of SECTOR_CLASS_ID, as is MO_UD_CLASSIF.
    	new MoTTypogenClassType(SECTOR_STANDARD_CLASS_ID, 3, "SECTOR_STANDARD_CLASS", 10,"Standard Sectors","Secteurs standards", SECTOR_CLASS_ID);

    }
}
