/*
 * Defines the metamodel entry for the typogen type table through one shared TypologyTypeBuilder,
 * which supplies its id, code and name fields and also receives the extra columns, the fixed
 * initial rows and the LG instance. Static initializers then add an index on the code, a filter on
 * which entity types may be linked, and a stringifier for the class id. Static initializers run in
 * text order, so the builder and every field must be declared before the initial rows that use
 * them. The helper methods map shared-category fields to the aggregated-portfolio type ids,
 * classify a type as free indicator or multi-sourced, and resolve its characteristic from a MoSet.
 */
package com.brabetor.metamodel.typology.generic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.LinkFieldFilters;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.LgObjectType;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TypologyTypeBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All members are static, and every field and initial row below goes through the single builder
 * declared first.
 */
public class TTypogenTypeType {

    /**
     * This must stay the first static field: each later initializer calls it, and a field placed
     * above it would see it still null. The last argument sets code and name lengths of 40 and 80.
     */
    private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TTypogenType", "T_TYPOGEN_TYPE",
            "TYPOGEN_TYPE_ID", false, true, TypologyTypeBuilder.initCodeNameLength(40, 80));
    /**
     * Key building in findTypogenCharacteristic uses this as the object type.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * The id, code and name fields come from the builder rather than from FieldFactory, so their
     * columns are set by the codeAsUnique call above.
     */
    public static final IntegerField ID = builder.getIdField();
    public static final StringField EXT_CODE = builder.getExtCodeField();
    public static final StringField EXT_NAME = builder.getExtNameField();

    /**
     * Which entity types this may link to is narrowed by the filter registered in the static block
     * below.
     */
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
            .asLink(TEntityTypeType.INSTANCE);
    public static final StringField COMMENT = FieldFactory.init(builder, "comment", "TYPOGEN_TYPE_COMMENT")
            .asString(255);
    /**
     * This is a plain integer, not a link; the stringifier below resolves it to a class object by
     * pairing it with the entity type.
     */
    public static final IntegerField TYPOGEN_CLASS_ID = FieldFactory.init(builder, "typogenClassId", "TYPOGEN_CLASS_ID")
            .setNullAllowed(false).asInteger();
    public static final IntegerField ORDER = FieldFactory.init(builder, "typogenOrder", "TYPOGEN_ORDER")
            .setNullAllowed(false).asInteger();
    /**
     * Null or not null here is what the free-indicator and multi-sourced tests below rely on. None
     * of the initial rows sets it, so they keep the default null.
     */
    public static final LinkField INDICATOR_TYPE_ID = FieldFactory.init(builder, "indicatorTypeId", "INDICATOR_TYPE_ID")
            .setNullAllowed(true).setDefaultValue(null).asLink(TIndicatorTypeType.INSTANCE);
    /**
     * Most initial rows pass -1 here. Only coupon frequency, first call date and fixed interest
     * rate pass 8, 5 and 3. findTypogenCharacteristic reads this value.
     */
    public static final LinkField CHARAC_TYPE_ID = FieldFactory.init(builder, "characTypeId", "CHARAC_TYPE_ID")
            .asSoftLink(TTypogenCharacteristicType.INSTANCE);

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80, true, false);

    /**
     * The filter tests membership with equals on boxed Integers, so an entity type is accepted
     * only when its id equals one of these seven values; Arrays.asList makes the list fixed-size.
     */
    static final List ALLOWED_ENTITY_TYPE_IDS = Arrays.asList(1, 2, 3, 4, 55, 60, 104);

    static {
        builder.createIndex("IDX_T_TYPOGEN_TYPE_CODE").add(EXT_CODE);
        // The predicate is run on the candidate entity type object and reads that object's own ID.
        // For example, an entity type with id 55 passes and one with id 5 does not.
        LinkFieldFilters.register(ENTITY_TYPE_ID,
                mo -> ALLOWED_ENTITY_TYPE_IDS.contains(mo.get(TEntityTypeType.ID)));

        // The stringifier's constructor looks up the class-type stringifier at this point, during
        // class loading, and keeps it.
        FieldStringifiers.registerStringifier(TYPOGEN_CLASS_ID, new TypogenTypeMoStringifier());
    }

    /**
     * A placeholder row with -1 for every number and "-" for every text; it goes through the
     * nine-argument overload.
     */
    public static final MoTTypoType UNDEFINED = newMoTTypoType(-1, "-", "-", "-", -1, "-", -1, -1, -1);
    /**
     * These fourteen rows use entity type 3 and class 1. Their ids are not in code order: UD_1 to
     * UD_4 take ids 11 to 14 and UD_5 to UD_14 take ids 1 to 10. The ORDER value still runs with
     * the code, from -3 for UD_1 up to 10 for UD_14.
     */
    public static final MoTTypoType INSTR_UD_CLASSIF_01 = newMoTTypoType(11, "UD_1", "User Defined Sector 1", "Caractéristique utilisateur 1", 3, "User Defined Sector 1 (Instrument)", 1, -3, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_02 = newMoTTypoType(12, "UD_2", "User Defined Sector 2", "Caractéristique utilisateur 2", 3, "User Defined Sector 2 (Instrument)", 1, -2, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_03 = newMoTTypoType(13, "UD_3", "User Defined Sector 3", "Caractéristique utilisateur 3", 3, "User Defined Sector 3 (Instrument)", 1, -1, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_04 = newMoTTypoType(14, "UD_4", "User Defined Sector 4", "Caractéristique utilisateur 4", 3, "User Defined Sector 4 (Instrument)", 1, 0, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_05 = newMoTTypoType(1, "UD_5", "User Defined Sector 5", "Caractéristique utilisateur 5", 3, "User Defined Sector 5 (Instrument)", 1, 1, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_06 = newMoTTypoType(2, "UD_6", "User Defined Sector 6", "Caractéristique utilisateur 6", 3, "User Defined Sector 6 (Instrument)", 1, 2, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_07 = newMoTTypoType(3, "UD_7", "User Defined Sector 7", "Caractéristique utilisateur 7", 3, "User Defined Sector 7 (Instrument)", 1, 3, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_08 = newMoTTypoType(4, "UD_8", "User Defined Sector 8", "Caractéristique utilisateur 8", 3, "User Defined Sector 8 (Instrument)", 1, 4, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_09 = newMoTTypoType(5, "UD_9", "User Defined Sector 9", "Caractéristique utilisateur 9", 3, "User Defined Sector 9 (Instrument)", 1, 5, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_10 = newMoTTypoType(6, "UD_10", "User Defined Sector 10", "Caractéristique utilisateur 10", 3, "User Defined Sector 10 (Instrument)", 1, 6, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_11 = newMoTTypoType(7, "UD_11", "User Defined Sector 11", "Caractéristique utilisateur 11", 3, "User Defined Sector 11 (Instrument)", 1, 7, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_12 = newMoTTypoType(8, "UD_12", "User Defined Sector 12", "Caractéristique utilisateur 12", 3, "User Defined Sector 12 (Instrument)", 1, 8, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_13 = newMoTTypoType(9, "UD_13", "User Defined Sector 13", "Caractéristique utilisateur 13", 3, "User Defined Sector 13 (Instrument)", 1, 9, -1);
    public static final MoTTypoType INSTR_UD_CLASSIF_14 = newMoTTypoType(10, "UD_14", "User Defined Sector 14", "Caractéristique utilisateur 14", 3, "User Defined Sector 14 (Instrument)", 1, 10, -1);

    /**
     * These five rows use entity type 55, class -1 and orders 1 to 5. They pass an English and a
     * French name besides the external name. getTypogenId returns their ids, 20 to 24.
     */
    public static final MoTTypoType AGGREGATED_PTF_1 = newMoTTypoType(20, "SHARED_1", "Aggregated Ptf Category 1", "Aggregated Portfolio Category 1", "Catégorie de portefeuille consolidé 1", 55, "Comment for Aggregated Ptf Category 1", -1, 1, -1);
    public static final MoTTypoType AGGREGATED_PTF_2 = newMoTTypoType(21, "SHARED_2", "Aggregated Ptf Category 2", "Aggregated Portfolio Category 2", "Catégorie de portefeuille consolidé 2", 55, "Comment for Aggregated Ptf Category 2", -1, 2, -1);
    public static final MoTTypoType AGGREGATED_PTF_3 = newMoTTypoType(22, "SHARED_3", "Aggregated Ptf Category 3", "Aggregated Portfolio Category 3", "Catégorie de portefeuille consolidé 3", 55, "Comment for Aggregated Ptf Category 3", -1, 3, -1);
    public static final MoTTypoType AGGREGATED_PTF_4 = newMoTTypoType(23, "SHARED_4", "Aggregated Ptf Category 4", "Aggregated Portfolio Category 4", "Catégorie de portefeuille consolidé 4", 55, "Comment for Aggregated Ptf Category 4", -1, 4, -1);
    public static final MoTTypoType AGGREGATED_PTF_5 = newMoTTypoType(24, "SHARED_5", "Aggregated Ptf Category 5", "Aggregated Portfolio Category 5", "Catégorie de portefeuille consolidé 5", 55, "Comment for Aggregated Ptf Category 5", -1, 5, -1);

    /**
     * This row takes the short overload with no localized names, under entity type 104, which the
     * third-party rating rows below share.
     */
    public static final MoTTypoType ALL_RATINGS = newMoTTypoType(25, "ALL_RATINGS", "-", 104, "All Ratings", -1, 0, -1);

    /**
     * In each of the standard instrument rows here, ORDER equals the id (102 to 120). Class ids
     * group them: -5, -41, -31, -21, -22, and 1 for the user-defined industrial sector.
     */
    public static final MoTTypoType INSTRUMENT_MATURITY_CLASS_TYPE = newMoTTypoType(102, "STANDARD_MATURITY_CLASS_TYPE", "Standard Maturity Class Type", "Maturity Class", "Classe de maturité", 3, "Maturity Class Type (Instrument)", -5, 102, -1);
    public static final MoTTypoType INSTRUMENT_DURATION_CLASS_TYPE = newMoTTypoType(103, "STANDARD_DURATION_CLASS_TYPE", "Standard Duration Class Type", "Standard Duration Class", "Classe de duration standard", 3, "Duration Class Type (Instrument)", -41, 103, -1);
    public static final MoTTypoType INSTRUMENT_MODIF_DURATION_CLASS_TYPE = newMoTTypoType(104, "STANDARD_MODIF_DURATION_CLASS_TYPE", "Standard Modif Duration Class Type", "Standard Modified Duration Class", "Classe de sensibilité standard", 3, "Modif Duration Class Type (Instrument)", -41, 104, -1);
    public static final MoTTypoType INSTRUMENT_SBF_INDUSTRIAL_SECTOR = newMoTTypoType(105, "STANDARD_SBF_INDUSTRIAL_SECTOR", "Standard Sbf Industrial Sector", "Standard Barclays Sector", "Secteur Barclays standard", 3, "Sbf Industrial Sector (Instrument)", -31, 105, -1);
    public static final MoTTypoType INSTRUMENT_FTSE_SECTORS = newMoTTypoType(106, "STANDARD_FTSE_SECTORS", "Standard Ftse Sectors", "Standard ICB Sector", "Secteur ICB standard", 3, "Ftse Sectors (Instrument)", -31, 106, -1);
    public static final MoTTypoType INSTRUMENT_UD_INDUSTRIAL_SECTORS = newMoTTypoType(107, "STANDARD_UD_INDUSTRIAL_SECTORS", "Standard Ud Industrial Sectors", "Standard User-defined Industrial Sector", "Secteur économique utilisateur standard", 3, "Ud Industrial Sectors (Instrument)", 1, 107, -1);
    public static final MoTTypoType INSTRUMENT_STOXX_SECTORS = newMoTTypoType(108, "STANDARD_STOXX_SECTORS", "Standard Stoxx Sectors", "Standard Merrill Lynch Sector", "Secteur Merrill Lynch standard", 3, "Stoxx Sectors (Instrument)", -31, 108, -1);
    public static final MoTTypoType INSTRUMENT_MSCI_IND_SECTOR = newMoTTypoType(109, "STANDARD_MSCI_IND_SECTOR", "Standard Msci Ind Sector", "Standard GICS Sector", "Secteur MSCI standard", 3, "Msci Ind Sector (Instrument)", -31, 109, -1);
    public static final MoTTypoType INSTRUMENT_SP_RATING = newMoTTypoType(110, "STANDARD_SP_RATING", "Standard SP Rating", "Standard S&P Rating", "Notation S&P standard", 3, "SP Rating (Instrument)", -21, 110, -1);
    public static final MoTTypoType INSTRUMENT_MOOD_RATING = newMoTTypoType(111, "STANDARD_MOOD_RATING", "Standard Mood Rating", "Standard Moodys Rating", "Notation moodys standard", 3, "Mood Rating (Instrument)", -21, 111, -1);
    /**
     * This row passes one name fewer than its neighbours, so it goes through the nine-argument
     * overload and gets only a French name beside the external name.
     */
    public static final MoTTypoType INSTRUMENT_FITCH_RATING = newMoTTypoType(112, "STANDARD_FITCH_RATING", "Standard Fitch Rating", "Notation Fitch standard", 3, "Fitch Rating (Instrument)", -21, 112, -1);
    public static final MoTTypoType INSTRUMENT_UD_RATING = newMoTTypoType(113, "STANDARD_UD_RATING", "Standard User Defined Rating", "Standard Rating 5", "Notation 5 standard", 3, "User Defined Rating (Instrument)", -22, 113, -1);
    public static final MoTTypoType INSTRUMENT_UD1_RATING = newMoTTypoType(114, "STANDARD_UD1_RATING", "Standard User Defined 1 Rating", "Standard Rating 1", "Notation 1 standard", 3, "User Defined 1 Rating (Instrument)", -22, 114, -1);
    public static final MoTTypoType INSTRUMENT_UD2_RATING = newMoTTypoType(115, "STANDARD_UD2_RATING", "Standard User Defined 2 Rating", "Standard Rating 2", "Notation 2 standard", 3, "User Defined 2 Rating (Instrument)", -22, 115, -1);
    public static final MoTTypoType INSTRUMENT_UD3_RATING = newMoTTypoType(116, "STANDARD_UD3_RATING", "Standard User Defined 3 Rating", "Standard Rating 3", "Notation 3 standard", 3, "User Defined 3 Rating (Instrument)", -22, 116, -1);
    public static final MoTTypoType INSTRUMENT_UD4_RATING = newMoTTypoType(117, "STANDARD_UD4_RATING", "Standard User Defined 4 Rating", "Standard Rating 4", "Notation 4 standard", 3, "User Defined 4 Rating (Instrument)", -22, 117, -1);
    /**
     * This row and the next two are the only constants with a characteristic id other than -1,
     * here 8, then 5 and 3.
     */
    public static final MoTTypoType INSTRUMENT_COUPON_FREQUENCY = newMoTTypoType(118, "INSTRUMENT_COUPON_FREQUENCY", "Standard Coupon Frequency", "Coupon Frequency", "Fréquence du coupon", 3, "Coupon Frequency (Instrument)", -5, 118, 8);
    public static final MoTTypoType INSTRUMENT_FIRST_CALL_DATE = newMoTTypoType(119, "INSTRUMENT_FIRST_CALL_DATE", "Standard First Call Date", "Next Call Date", "Prochaine date de rappel", 3, "First Call Date (Instrument)", -5, 119, 5);
    public static final MoTTypoType INSTRUMENT_FIXED_INTEREST_RATE = newMoTTypoType(120, "INSTRUMENT_FIXED_INTEREST_RATE", "Standard Fixed Interest Rate", "Coupon (%)", "Coupon (%)", 3, "Fixed Interest Rate (Instrument)", -5, 120, 3);

    /**
     * The six third-party rating ids run from 10100 to 10600 in steps of 100 and have package
     * access only.
     */
    static final int THIRD_PARTY_RATING_SP_CT_ID = 10100;
    static final int THIRD_PARTY_RATING_SP_LT_ID = 10200;
    static final int THIRD_PARTY_RATING_MOODYS_CT_ID = 10300;
    static final int THIRD_PARTY_RATING_MOODYS_LT_ID = 10400;
    static final int THIRD_PARTY_RATING_FITCH_CT_ID = 10500;
    static final int THIRD_PARTY_RATING_FITCH_LT_ID = 10600;

    // Third-party rating types are registered as initial objects without public constants
    static {
        // The returned objects are thrown away, so these rows can be reached only through the
        // builder's initial objects, by id. They take orders 2 to 7 under entity type 104, beside
        // ALL_RATINGS at order 0.
        newMoTTypoType(THIRD_PARTY_RATING_SP_CT_ID, "RTG_SP_CT", "Rating SP ST", "Rating SP CT", 104, "Rating SP ST", -1, 2, -1);
        newMoTTypoType(THIRD_PARTY_RATING_SP_LT_ID, "RTG_SP_LT", "Rating SP LT", "Rating SP LT", 104, "Rating SP LT", -1, 3, -1);
        newMoTTypoType(THIRD_PARTY_RATING_MOODYS_CT_ID, "RTG_MOODYS_CT", "Rating MOODYS ST", "Rating MOODYS CT", 104, "Rating MOODYS ST", -1, 4, -1);
        newMoTTypoType(THIRD_PARTY_RATING_MOODYS_LT_ID, "RTG_MOODYS_LT", "Rating MOODYS LT", "Rating MOODYS LT", 104, "Rating MOODYS LT", -1, 5, -1);
        // The two Fitch rows use the ten-argument overload, which gives them separate English and
        // French names.
        newMoTTypoType(THIRD_PARTY_RATING_FITCH_CT_ID, "RTG_FITCH_CT", "Rating FITCH ST", "Rating FITCH SP ST", "Rating FITCH SP CT", 104,
                "Rating FITCH ST", -1, 6, -1);
        newMoTTypoType(THIRD_PARTY_RATING_FITCH_LT_ID, "RTG_FITCH_LT", "Rating FITCH LT", "Rating FITCH SP LT", "Rating FITCH SP LT", 104,
                "Rating FITCH LT", -1, 7, -1);
    }

    /**
     * The shortest overload passes only id, code and name to addInitialMo and then chains the five
     * extra columns. The last with call gives the value returned as the constant.
     */
    private static MoTTypoType newMoTTypoType(int typeId, String extCode, String extName, int entityType,
                                              String comment, int typogenClassId, int order, int characId) {
        return builder.addInitialMo(typeId, extCode, extName)
                .with(ENTITY_TYPE_ID, entityType)
                .with(COMMENT, comment)
                .with(TYPOGEN_CLASS_ID, typogenClassId)
                .with(ORDER, order)
                .with(CHARAC_TYPE_ID, characId);
    }

    /**
     * Same as the shortest overload, except that a French name goes to addInitialMo as a fourth
     * argument. The three overloads set the same five columns, so a column added to initial rows
     * must be chained in all three.
     */
    private static MoTTypoType newMoTTypoType(int typeId, String extCode, String extName, String frName, int entityType,
                                              String comment, int typogenClassId, int order, int characId) {
        return builder.addInitialMo(typeId, extCode, extName, frName)
                .with(ENTITY_TYPE_ID, entityType)
                .with(COMMENT, comment)
                .with(TYPOGEN_CLASS_ID, typogenClassId)
                .with(ORDER, order)
                .with(CHARAC_TYPE_ID, characId);
    }

    /**
     * Passes both English and French names to addInitialMo, then sets the same five columns as the
     * other overloads.
     */
    private static MoTTypoType newMoTTypoType(int typeId, String extCode, String extName, String enName, String frName, int entityType,
                                              String comment, int typogenClassId, int order, int characId) {
        return builder.addInitialMo(typeId, extCode, extName, enName, frName)
                .with(ENTITY_TYPE_ID, entityType)
                .with(COMMENT, comment)
                .with(TYPOGEN_CLASS_ID, typogenClassId)
                .with(ORDER, order)
                .with(CHARAC_TYPE_ID, characId);
    }

    /**
     * Shows a typogen type's class id as the text of the matching class object. When no class
     * object in the MoSet matches, it falls back to the number itself.
     */
    private static class TypogenTypeMoStringifier implements MoStringifier {

        /**
         * Fetched once in the constructor and reused for each call.
         */
        private final MoStringifier typoClassStringifier;

        private TypogenTypeMoStringifier() {
            typoClassStringifier = TypeStringifiers.getStringifier(TTypogenClassType.INSTANCE);
        }

        @Override
        public String toString(ManagedObject typeMo, ReadOnlyMoSet moSet) {
            // A null object and the ManagedObject.NULL marker both give the empty string.
            if (typeMo != null && !ManagedObject.NULL.equals(typeMo)) {
                // The predicate below calls equals on both values, so each must be non-null
                // whenever a class object is tested; TYPOGEN_CLASS_ID is declared not-null.
                Integer typogenClassId = typeMo.get(TYPOGEN_CLASS_ID);
                Integer entityTypeId = typeMo.get(ENTITY_TYPE_ID);
                // A class object matches only if both its id and its entity type agree, so class
                // ids are compared within one entity type. For example, class 1 under entity type
                // 3 matches a class object (1, 3) but not (1, 55).
                List typoClassMos = moSet.getAll(TTypogenClassType.INSTANCE,
                        mo -> {
                            if (mo != null) {
                                return typogenClassId.equals(mo.get(TTypogenClassType.ID)) &&
                                        entityTypeId.equals(mo.get(TTypogenClassType.ENTITY_TYPE_ID));
                            }
                            return false;
                        });
                if (typoClassMos.isEmpty()) {
                    // With no match the number is returned as text, for example "-5".
                    return "" + typogenClassId;
                }
                // If several class objects match, only the first in the returned list is used.
                ManagedObject typoClassMo = (ManagedObject) typoClassMos.get(0);
                return typoClassStringifier.toString(typoClassMo, moSet);
            }
            return "";
        }
    }

     /**
      * Maps each of the five shared-category fields, from CompositeIndexType or from
      * PortfolioType, to the id of the matching aggregated-portfolio row. For example,
      * PortfolioType.SHARED_CATEGORY_3 gives 22. Any other field gives null. equals is called on
      * the constants, so a null argument also gives null.
      */
     public static Integer getTypogenId(Field typogenCategoryField) {

        if (CompositeIndexType.SHARED_CATEGORY_1.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_1.getId();
        }
        if (CompositeIndexType.SHARED_CATEGORY_2.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_2.getId();
        }
        if (CompositeIndexType.SHARED_CATEGORY_3.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_3.getId();
        }
        if (CompositeIndexType.SHARED_CATEGORY_4.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_4.getId();
        }
        if (CompositeIndexType.SHARED_CATEGORY_5.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_5.getId();
        }
        if (PortfolioType.SHARED_CATEGORY_1.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_1.getId();
        }
        if (PortfolioType.SHARED_CATEGORY_2.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_2.getId();
        }
        if (PortfolioType.SHARED_CATEGORY_3.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_3.getId();
        }
        if (PortfolioType.SHARED_CATEGORY_4.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_4.getId();
        }
        if (PortfolioType.SHARED_CATEGORY_5.equals(typogenCategoryField)) {
            return AGGREGATED_PTF_5.getId();
        }

        return null;
    }

    /**
     * Returns true when the indicator link is set. The argument must not be null, since get is
     * called on it directly.
     */
    public static boolean isFreeIndicator(ManagedObject typogenTypeMo) {
        return typogenTypeMo.get(INDICATOR_TYPE_ID) != null;
    }

    /**
     * Combines three conditions with and: the id is not in the excluded list, there is no
     * indicator link, and the entity type is instrument.
     */
    public static Constraint getMultiSourcedTypogenTypeConstraints() {
        return Constraints.and(
            Constraints.notIn(ID, TTypogenTypeTypeInitialMoIds.CHARAC_EXCLUDED_OF_MULTI_SOURCE),
            Constraints.isNull(INDICATOR_TYPE_ID),
            Constraints.equal(ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)
        );
    }

    /**
     * Unlike the constraint above, this checks only the excluded ids and the missing indicator,
     * not the entity type. A non-instrument type with neither can therefore return true here while
     * that constraint would leave its row out.
     */
    public static boolean isMultiSourced(ManagedObject typogenTypeMo) {
        if (TTypogenTypeTypeInitialMoIds.CHARAC_EXCLUDED_OF_MULTI_SOURCE.contains(typogenTypeMo.get(ID))) {
            return false;
        }
        return (typogenTypeMo.get(INDICATOR_TYPE_ID) == null);
    }

    /**
     * Collects the excluded ids and then the ids of the given objects that have an indicator link.
     * Only the second part is de-duplicated, so an excluded id that also has an indicator appears
     * twice.
     */
    public static List<Integer> getNonMultiSourcedTypogenTypeIds(MoList typogenTypeMos) {
        List<Integer> multiSourcedTypogenTypeIds = new ArrayList<>();
        multiSourcedTypogenTypeIds.addAll(TTypogenTypeTypeInitialMoIds.CHARAC_EXCLUDED_OF_MULTI_SOURCE);
        multiSourcedTypogenTypeIds.addAll(
            typogenTypeMos.filter(new IsNotNullFilter(INDICATOR_TYPE_ID)).getUniqueValues(ID));
        return multiSourcedTypogenTypeIds;
    }

    /**
     * Finds the type by its single-field key. If it is absent from the MoSet, the result is
     * MO_DEFAULT; otherwise its characteristic id goes to fromId. For example, a loaded row 118
     * passes 8.
     */
    public static TTypogenCharacteristicType.TypogenCharacteristic findTypogenCharacteristic(Integer typogenTypeId, ReadOnlyMoSet moSet) {
        ManagedObject typogenTypeMo = moSet.findMo(KeyBuilder.createSingle(INSTANCE, typogenTypeId));
        if (typogenTypeMo == null) {
            return TTypogenCharacteristicType.TypogenCharacteristic.MO_DEFAULT;
        }
        return TTypogenCharacteristicType.TypogenCharacteristic.fromId(typogenTypeMo.get(CHARAC_TYPE_ID));
    }

}
