/*
 * Declares the metamodel object type RepoAttrResult, mapped to table REPO_ATTR_RESULT. Each row is
 * keyed by a link to a result version, a group id and an instrument id. On top of that key it
 * carries nine MAIN_ and nine REF_ double measures, two booleans, an instrument code, 100 nullable
 * double indicator columns and 20 nullable string indicator columns. All fields hang on one static
 * builder. Static initialisation first runs the field constants in textual order, then the static
 * block, which adds the generic indicators, the composite key, an index and the chaining
 * registrations.
 */
package com.brabetor.metamodel.factset;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.ChainingFormulaUtils;
import com.brabetor.metamodel.segmentation.UdGroupType;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds no instance state: everything is static metamodel definition, reached through INSTANCE and
 * the field constants.
 */
public class RepoAttrResultType {

    /**
     * Must stay above every field constant, because static initialisers run top to bottom; a field
     * declared above it would see a null builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoAttrResult").setTableName("REPO_ATTR_RESULT").asDocumentable(DocCategory.RESULTS);

    /**
     * Read before any field is declared, so it relies on getObjectType returning the object that
     * the later field and key calls on the builder fill in.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Mandatory hard link to the owning result version; it is the first component of the composite
     * key added in the static block.
     */
    public static final LinkField REPO_RESULT_VERSION_ID = FieldFactory.init(builder, "repoResultVersionId", "RESULT_VERSION_ID").setNullAllowed(false).asLink(RepoResultVersionType.INSTANCE);

    /**
     * Mandatory soft link to a user-defined group; it is the second key component and is what the
     * Result adapter exposes as the user-defined group field.
     */
    public static final LinkField BUCKET_ID = FieldFactory.init(builder, "bucketId", "BUCKET_ID").setNullAllowed(false).asSoftLink(UdGroupType.INSTANCE);

    /**
     * Third key component. It is non-null but defaults to InstrumentType.ALL_INSTRUMENTS_ID, so a
     * row written without an instrument still gets a key value.
     */
    public static final LinkField ATINS_ID = FieldFactory.init(builder, "atinsId", "ATINS_ID").setNullAllowed(false).setDefaultValue(InstrumentType.ALL_INSTRUMENTS_ID).asSoftLink(InstrumentType.INSTANCE);

    //Effets
    public static final DoubleField MAIN_WEIGHTING = FieldFactory.init(builder, "mainWeighting", "MAIN_WEIGHTING").setNullAllowed(true).asDouble();
    /**
     * The begin/end pair sits beside MAIN_WEIGHTING; all three are nullable, so a row may carry
     * any subset of them.
     */
    public static final DoubleField MAIN_BEGIN_WEIGHTING = FieldFactory.init(builder, "mainBeginWeighting", "MAIN_BEGIN_WEIGHTING").setNullAllowed(true).asDouble();
    public static final DoubleField MAIN_END_WEIGHTING = FieldFactory.init(builder, "mainEndWeighting", "MAIN_END_WEIGHTING").setNullAllowed(true).asDouble();

    /**
     * Return and contribution come in total, local and currency variants. The REF_ block below
     * mirrors these nine MAIN_ columns one for one.
     */
    public static final DoubleField MAIN_RETURN = FieldFactory.init(builder, "mainReturn", "MAIN_RETURN").setNullAllowed(true).asDouble();
    public static final DoubleField MAIN_CONTRIB = FieldFactory.init(builder, "mainContrib", "MAIN_CONTRIB").setNullAllowed(true).asDouble();
    public static final DoubleField MAIN_LOCAL_RETURN = FieldFactory.init(builder, "mainLocalReturn", "MAIN_LOCAL_RETURN").setNullAllowed(true).asDouble();
    public static final DoubleField MAIN_LOCAL_CONTRIB = FieldFactory.init(builder, "mainLocalContrib", "MAIN_LOCAL_CONTRIB").setNullAllowed(true).asDouble();
    public static final DoubleField MAIN_CURRENCY_RETURN = FieldFactory.init(builder, "mainCurrencyReturn", "MAIN_CURRENCY_RETURN").setNullAllowed(true).asDouble();
    public static final DoubleField MAIN_CURRENCY_CONTRIB = FieldFactory.init(builder, "mainCurrencyContrib", "MAIN_CURRENCY_CONTRIB").setNullAllowed(true).asDouble();

    /**
     * Reference-side counterparts of the MAIN_ measures, with the same nine names under a REF_
     * prefix. As DoubleFields, all of them are dropped by allWithoutEffectsFields.
     */
    public static final DoubleField REF_WEIGHTING = FieldFactory.init(builder, "refWeighting", "REF_WEIGHTING").setNullAllowed(true).asDouble();
    public static final DoubleField REF_BEGIN_WEIGHTING = FieldFactory.init(builder, "refBeginWeighting", "REF_BEGIN_WEIGHTING").setNullAllowed(true).asDouble();
    public static final DoubleField REF_END_WEIGHTING = FieldFactory.init(builder, "refEndWeighting", "REF_END_WEIGHTING").setNullAllowed(true).asDouble();
    public static final DoubleField REF_RETURN = FieldFactory.init(builder, "refReturn", "REF_RETURN").setNullAllowed(true).asDouble();
    public static final DoubleField REF_CONTRIB = FieldFactory.init(builder, "refContrib","REF_CONTRIB").setNullAllowed(true).asDouble();
    public static final DoubleField REF_LOCAL_RETURN = FieldFactory.init(builder, "refLocalReturn", "REF_LOCAL_RETURN").setNullAllowed(true).asDouble();
    public static final DoubleField REF_LOCAL_CONTRIB = FieldFactory.init(builder, "refLocalContrib", "REF_LOCAL_CONTRIB").setNullAllowed(true).asDouble();
    public static final DoubleField REF_CURRENCY_RETURN = FieldFactory.init(builder, "refCurrencyReturn", "REF_CURRENCY_RETURN").setNullAllowed(true).asDouble();
    public static final DoubleField REF_CURRENCY_CONTRIB = FieldFactory.init(builder, "refCurrencyContrib", "REF_CURRENCY_CONTRIB").setNullAllowed(true).asDouble();

    //booleens
    public static final BooleanField IN_REF_ONLY = FieldFactory.init(builder, "inRefOnly", "IN_REF_ONLY").asBoolean();
    /**
     * IN_REF_ONLY and IS_CASH are the two fields passed together to
     * ChainingFormulaUtils.registerLogicalAndIgnoreNull in the static block.
     */
    public static final BooleanField IS_CASH = FieldFactory.init(builder, "isCash", "IS_CASH").asBoolean();

    //Codes
    public static final StringField INSTR_EXT_CODE = FieldFactory.init(builder, "instrExtCode", "INSTR_EXT_CODE").asString(80);

    //indicateurs génériques
    static {
        // Runs after every static field above, so the 100 numeric indicators and then the 20
        // string indicators are added to the builder after the named fields.
        initGenericIndicatorFields();
        initGenericIndicatorStringFields();
        // The key is added only once all fields exist. It is the triple (result version, bucket,
        // instrument), so two rows with the same three ids share one key.
        builder.addKey(REPO_RESULT_VERSION_ID);
        builder.addKey(BUCKET_ID);
        builder.addKey(ATINS_ID);
        // Derives its index from the key just added, so it must follow the three addKey calls;
        // called earlier, it would index an incomplete key.
        builder.createIndexFromPk();

        // Attaches the Result adapter under AttrResult.ID, so code that works on AttrResult can
        // look up, from INSTANCE alone, which fields play the instrument and group roles.
        INSTANCE.registerAdditionalData(AttrResult.ID, new Result());
        ChainingFormulaUtils.registerLogicalAndIgnoreNull(IN_REF_ONLY, IS_CASH);
        // Only INSTR_EXT_CODE is registered with registerAtEndNa; the string indicators get no
        // chaining registration here.
        ChainingFormulaUtils.registerAtEndNa(INSTR_EXT_CODE);
    }

    /**
     * Declares exactly 100 numeric indicators: field attrIndic_n on column ATTR_INDIC_n for n from
     * 1 to 100, always with the same number in both names.
     */
    private static void initGenericIndicatorFields() {
        addGenericIndicator("attrIndic_1", "ATTR_INDIC_1");
        addGenericIndicator("attrIndic_2", "ATTR_INDIC_2");
        addGenericIndicator("attrIndic_3", "ATTR_INDIC_3");
        addGenericIndicator("attrIndic_4", "ATTR_INDIC_4");
        addGenericIndicator("attrIndic_5", "ATTR_INDIC_5");
        addGenericIndicator("attrIndic_6", "ATTR_INDIC_6");
        addGenericIndicator("attrIndic_7", "ATTR_INDIC_7");
        addGenericIndicator("attrIndic_8", "ATTR_INDIC_8");
        addGenericIndicator("attrIndic_9", "ATTR_INDIC_9");
        addGenericIndicator("attrIndic_10", "ATTR_INDIC_10");
        addGenericIndicator("attrIndic_11", "ATTR_INDIC_11");
        addGenericIndicator("attrIndic_12", "ATTR_INDIC_12");
        addGenericIndicator("attrIndic_13", "ATTR_INDIC_13");
        addGenericIndicator("attrIndic_14", "ATTR_INDIC_14");
        addGenericIndicator("attrIndic_15", "ATTR_INDIC_15");
        addGenericIndicator("attrIndic_16", "ATTR_INDIC_16");
        addGenericIndicator("attrIndic_17", "ATTR_INDIC_17");
        addGenericIndicator("attrIndic_18", "ATTR_INDIC_18");
        addGenericIndicator("attrIndic_19", "ATTR_INDIC_19");
        addGenericIndicator("attrIndic_20", "ATTR_INDIC_20");
        addGenericIndicator("attrIndic_21", "ATTR_INDIC_21");
        addGenericIndicator("attrIndic_22", "ATTR_INDIC_22");
        addGenericIndicator("attrIndic_23", "ATTR_INDIC_23");
        addGenericIndicator("attrIndic_24", "ATTR_INDIC_24");
        addGenericIndicator("attrIndic_25", "ATTR_INDIC_25");
        addGenericIndicator("attrIndic_26", "ATTR_INDIC_26");
        addGenericIndicator("attrIndic_27", "ATTR_INDIC_27");
        addGenericIndicator("attrIndic_28", "ATTR_INDIC_28");
        addGenericIndicator("attrIndic_29", "ATTR_INDIC_29");
        addGenericIndicator("attrIndic_30", "ATTR_INDIC_30");
        addGenericIndicator("attrIndic_31", "ATTR_INDIC_31");
        addGenericIndicator("attrIndic_32", "ATTR_INDIC_32");
        addGenericIndicator("attrIndic_33", "ATTR_INDIC_33");
        addGenericIndicator("attrIndic_34", "ATTR_INDIC_34");
        addGenericIndicator("attrIndic_35", "ATTR_INDIC_35");
        addGenericIndicator("attrIndic_36", "ATTR_INDIC_36");
        addGenericIndicator("attrIndic_37", "ATTR_INDIC_37");
        addGenericIndicator("attrIndic_38", "ATTR_INDIC_38");
        addGenericIndicator("attrIndic_39", "ATTR_INDIC_39");
        addGenericIndicator("attrIndic_40", "ATTR_INDIC_40");
        addGenericIndicator("attrIndic_41", "ATTR_INDIC_41");
        addGenericIndicator("attrIndic_42", "ATTR_INDIC_42");
        addGenericIndicator("attrIndic_43", "ATTR_INDIC_43");
        addGenericIndicator("attrIndic_44", "ATTR_INDIC_44");
        addGenericIndicator("attrIndic_45", "ATTR_INDIC_45");
        addGenericIndicator("attrIndic_46", "ATTR_INDIC_46");
        addGenericIndicator("attrIndic_47", "ATTR_INDIC_47");
        addGenericIndicator("attrIndic_48", "ATTR_INDIC_48");
        addGenericIndicator("attrIndic_49", "ATTR_INDIC_49");
        addGenericIndicator("attrIndic_50", "ATTR_INDIC_50");
        addGenericIndicator("attrIndic_51", "ATTR_INDIC_51");
        addGenericIndicator("attrIndic_52", "ATTR_INDIC_52");
        addGenericIndicator("attrIndic_53", "ATTR_INDIC_53");
        addGenericIndicator("attrIndic_54", "ATTR_INDIC_54");
        addGenericIndicator("attrIndic_55", "ATTR_INDIC_55");
        addGenericIndicator("attrIndic_56", "ATTR_INDIC_56");
        addGenericIndicator("attrIndic_57", "ATTR_INDIC_57");
        addGenericIndicator("attrIndic_58", "ATTR_INDIC_58");
        addGenericIndicator("attrIndic_59", "ATTR_INDIC_59");
        addGenericIndicator("attrIndic_60", "ATTR_INDIC_60");
        addGenericIndicator("attrIndic_61", "ATTR_INDIC_61");
        addGenericIndicator("attrIndic_62", "ATTR_INDIC_62");
        addGenericIndicator("attrIndic_63", "ATTR_INDIC_63");
        addGenericIndicator("attrIndic_64", "ATTR_INDIC_64");
        addGenericIndicator("attrIndic_65", "ATTR_INDIC_65");
        addGenericIndicator("attrIndic_66", "ATTR_INDIC_66");
        addGenericIndicator("attrIndic_67", "ATTR_INDIC_67");
        addGenericIndicator("attrIndic_68", "ATTR_INDIC_68");
        addGenericIndicator("attrIndic_69", "ATTR_INDIC_69");
        addGenericIndicator("attrIndic_70", "ATTR_INDIC_70");
        addGenericIndicator("attrIndic_71", "ATTR_INDIC_71");
        addGenericIndicator("attrIndic_72", "ATTR_INDIC_72");
        addGenericIndicator("attrIndic_73", "ATTR_INDIC_73");
        addGenericIndicator("attrIndic_74", "ATTR_INDIC_74");
        addGenericIndicator("attrIndic_75", "ATTR_INDIC_75");
        addGenericIndicator("attrIndic_76", "ATTR_INDIC_76");
        addGenericIndicator("attrIndic_77", "ATTR_INDIC_77");
        addGenericIndicator("attrIndic_78", "ATTR_INDIC_78");
        addGenericIndicator("attrIndic_79", "ATTR_INDIC_79");
        addGenericIndicator("attrIndic_80", "ATTR_INDIC_80");
        addGenericIndicator("attrIndic_81", "ATTR_INDIC_81");
        addGenericIndicator("attrIndic_82", "ATTR_INDIC_82");
        addGenericIndicator("attrIndic_83", "ATTR_INDIC_83");
        addGenericIndicator("attrIndic_84", "ATTR_INDIC_84");
        addGenericIndicator("attrIndic_85", "ATTR_INDIC_85");
        addGenericIndicator("attrIndic_86", "ATTR_INDIC_86");
        addGenericIndicator("attrIndic_87", "ATTR_INDIC_87");
        addGenericIndicator("attrIndic_88", "ATTR_INDIC_88");
        addGenericIndicator("attrIndic_89", "ATTR_INDIC_89");
        addGenericIndicator("attrIndic_90", "ATTR_INDIC_90");
        addGenericIndicator("attrIndic_91", "ATTR_INDIC_91");
        addGenericIndicator("attrIndic_92", "ATTR_INDIC_92");
        addGenericIndicator("attrIndic_93", "ATTR_INDIC_93");
        addGenericIndicator("attrIndic_94", "ATTR_INDIC_94");
        addGenericIndicator("attrIndic_95", "ATTR_INDIC_95");
        addGenericIndicator("attrIndic_96", "ATTR_INDIC_96");
        addGenericIndicator("attrIndic_97", "ATTR_INDIC_97");
        addGenericIndicator("attrIndic_98", "ATTR_INDIC_98");
        addGenericIndicator("attrIndic_99", "ATTR_INDIC_99");
        addGenericIndicator("attrIndic_100", "ATTR_INDIC_100");
    }

    /**
     * The field returned by the factory is not stored in any constant, so these indicators can
     * only be reached through the object type's field list or by name. Each is a nullable double.
     */
    private static void addGenericIndicator(String attrIndicName, String attrIndicColumnName) {
        FieldFactory.init(builder, attrIndicName, attrIndicColumnName).setNullAllowed(true).asDouble();
    }

    /**
     * Declares 20 string indicators. Note that field and column names differ in shape:
     * attrIndicString_n maps to ATTR_INDIC_S_n, n from 1 to 20.
     */
    private static void initGenericIndicatorStringFields() {
        addGenericStringIndicator("attrIndicString_1", "ATTR_INDIC_S_1");
        addGenericStringIndicator("attrIndicString_2", "ATTR_INDIC_S_2");
        addGenericStringIndicator("attrIndicString_3", "ATTR_INDIC_S_3");
        addGenericStringIndicator("attrIndicString_4", "ATTR_INDIC_S_4");
        addGenericStringIndicator("attrIndicString_5", "ATTR_INDIC_S_5");
        addGenericStringIndicator("attrIndicString_6", "ATTR_INDIC_S_6");
        addGenericStringIndicator("attrIndicString_7", "ATTR_INDIC_S_7");
        addGenericStringIndicator("attrIndicString_8", "ATTR_INDIC_S_8");
        addGenericStringIndicator("attrIndicString_9", "ATTR_INDIC_S_9");
        addGenericStringIndicator("attrIndicString_10", "ATTR_INDIC_S_10");
        addGenericStringIndicator("attrIndicString_11", "ATTR_INDIC_S_11");
        addGenericStringIndicator("attrIndicString_12", "ATTR_INDIC_S_12");
        addGenericStringIndicator("attrIndicString_13", "ATTR_INDIC_S_13");
        addGenericStringIndicator("attrIndicString_14", "ATTR_INDIC_S_14");
        addGenericStringIndicator("attrIndicString_15", "ATTR_INDIC_S_15");
        addGenericStringIndicator("attrIndicString_16", "ATTR_INDIC_S_16");
        addGenericStringIndicator("attrIndicString_17", "ATTR_INDIC_S_17");
        addGenericStringIndicator("attrIndicString_18", "ATTR_INDIC_S_18");
        addGenericStringIndicator("attrIndicString_19", "ATTR_INDIC_S_19");
        addGenericStringIndicator("attrIndicString_20", "ATTR_INDIC_S_20");
    }

    /**
     * Nullable string capped at 200 characters, a wider cap than the 80 used for INSTR_EXT_CODE;
     * the returned field is likewise discarded.
     */
    private static void addGenericStringIndicator(String attrIndicName, String attrIndicColumnName) {
        FieldFactory.init(builder, attrIndicName, attrIndicColumnName).setNullAllowed(true).asString(200);
    }

    /**
     * Returns a fresh HashSet on each call, so callers may modify it freely, but iteration order
     * is not that of the declaration.
     */
    public static Set<Field> allWithoutEffectsFields() {
        Set<Field> allWithoutEffectsFields = new HashSet<>();
        for (final Field field : INSTANCE.getFields()) {
            // The type test is the only filter, so every DoubleField is excluded: the 18
            // MAIN_/REF_ measures and all 100 numeric indicators. Of the fields declared here,
            // what remains is the three links, the two booleans, INSTR_EXT_CODE and the 20 string
            // indicators. Any double field added later is dropped automatically.
            if (field instanceof DoubleField) {
                continue;
            }
            allWithoutEffectsFields.add(field);
        }

        return allWithoutEffectsFields;
    }

    /**
     * Adapter registered on INSTANCE that tells generic result code which of this type's fields
     * fill each AttrResult role. Only the object type, the instrument field and the user-defined
     * group field are non-null; every other accessor returns null, so callers must check for null.
     */
    private static class Result implements AttrResult {

        @Override
        public ObjectType getObjectType() {
            return INSTANCE;
        }

        /**
         * The type declares no LongField id; its rows are identified by the three-link key
         * instead, so there is no id field to return.
         */
        @Override
        public LongField getId() {
            return null;
        }

        /**
         * The portfolio, configuration and benchmark roles have no column on this type, hence
         * null.
         */
        @Override
        public LinkField getPortfolioField() {
            return null;
        }

        @Override
        public LinkField getConfigurationField() {
            return null;
        }

        @Override
        public LinkField getBenchmarkField() {
            return null;
        }

        /**
         * ATINS_ID fills the instrument role, so it carries the all-instruments default when no
         * instrument was given.
         */
        @Override
        public LinkField getInstrumentField() {
            return ATINS_ID;
        }

        @Override
        public IntegerField getInstrReleaseNumberField() {
            return null;
        }

        @Override
        public LinkField getUdSegmentField() {
            return null;
        }

        /**
         * The bucket link fills the user-defined group role, while the segment role above stays
         * null.
         */
        @Override
        public LinkField getUserDefinedGroupField() {
            return BUCKET_ID;
        }

        /**
         * None of the date roles (calculation, begin, end, running) has a DateField on this type,
         * so all of them return null.
         */
        @Override
        public DateField getCalculDateField() {
            return null;
        }

        @Override
        public DateField getBeginDateField() {
            return null;
        }

        @Override
        public DateField getEndDateField() {
            return null;
        }

        @Override
        public LinkField getFrequencyField() {
            return null;
        }

        @Override
        public LinkField getChildPortfolioField() {
            return null;
        }

        /**
         * The head-stock link and flag, class currency, sampling frequency and user roles have no
         * field here and return null.
         */
        @Override
        public LinkField getHeadStockIdField() {
            return null;
        }

        @Override
        public BooleanField getIsHeadStockField() {
            return null;
        }

        @Override
        public LinkField getClassCurrencyField() {
            return null;
        }

        @Override
        public Field getSamplingFrequencyField() {
            return null;
        }

        @Override
        public LinkField getUserField() {
            return null;
        }

        @Override
        public DateField getRunningDateField() {
            return null;
        }

        /**
         * Returns a BooleanField rather than a boolean; null here means there is no such field,
         * not a false flag.
         */
        @Override
        public BooleanField isVintageField() {
            return null;
        }
    }
}
