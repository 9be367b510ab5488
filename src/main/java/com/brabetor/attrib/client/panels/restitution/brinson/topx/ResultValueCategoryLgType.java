/*
 * Defines the object type for the per-language names of result value categories, mapped to the
 * RESULT_VALUE_CATEGORY_LG table, and creates one English and one French row for each category
 * constant of ResultValueCategoryType. Rows are keyed by language code plus the linked category
 * id, which each constructor call copies from the matching category constant. Static fields run in
 * textual order, so the builder and fields must stay above the row constants that use them.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

/**
 * Translated version of {@link ResultValueCategoryType}
 */
class ResultValueCategoryLgType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ResultValueCategoryLg")
            .setTableName("RESULT_VALUE_CATEGORY_LG");
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * Links each row to its category, so the int passed to the constructor must be an id assigned
     * by ResultValueCategoryType.
     */
    private static final LinkField ID = FieldFactory.init(builder, "id", "CATEGORY_ID").asLink(ResultValueCategoryType.INSTANCE);
    /**
     * Non-null and declared with length 3, which fits the two-letter codes "en" and "fr" used
     * below.
     */
    private static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
            .setNullAllowed(false).asString(3);

    /**
     * Public because ResultValueCategoryType passes it to translateName as the translated name
     * field; it is declared with length 40, and the longest label here, "Effets hiérarchiques",
     * has 20 characters.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

    static {
        // Composite key of language code and category id, so each category can have one row per
        // language.
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.addKey(ID);
    }

    /**
     * Reading MO_WEIGHT.getId() here initializes ResultValueCategoryType if it is not already
     * initialized; its counter starts at 0, so these rows get category id 0, the MO_RETURN rows
     * get 1, and so on in that class's declaration order.
     */
    static final MoResultValueCategoryLgType MO_WEIGHT_EN = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_WEIGHT.getId(), "en",
            "Weight");
    static final MoResultValueCategoryLgType MO_WEIGHT_FR = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_WEIGHT.getId(), "fr",
            "Poids");

    static final MoResultValueCategoryLgType MO_RETURN_EN = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_RETURN.getId(), "en",
            "Return");
    static final MoResultValueCategoryLgType MO_RETURN_FR = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_RETURN.getId(), "fr",
            "Performance");

    static final MoResultValueCategoryLgType MO_CONTRIB_EN = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_CONTRIB.getId(), "en",
            "Contribution");
    /**
     * The French label is the same as the English one for this category.
     */
    static final MoResultValueCategoryLgType MO_CONTRIB_FR = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_CONTRIB.getId(), "fr",
            "Contribution");

    static final MoResultValueCategoryLgType MO_EFFECT_ABS_EN = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_EFFECT_ABS.getId(),
            "en", "Absolute Effects");
    static final MoResultValueCategoryLgType MO_EFFECT_ABS_FR = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_EFFECT_ABS.getId(),
            "fr", "Effets absolus");

    static final MoResultValueCategoryLgType MO_EFFECT_REL_EN = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_EFFECT_REL.getId(),
            "en", "Relative Effects");
    static final MoResultValueCategoryLgType MO_EFFECT_REL_FR = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_EFFECT_REL.getId(),
            "fr", "Effets relatifs");

    static final MoResultValueCategoryLgType MO_EFFECT_HIERA_EN = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_EFFECT_HIER.getId(), "en", "Hierarchical Effects");
    static final MoResultValueCategoryLgType MO_EFFECT_HIERA_FR = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_EFFECT_HIER.getId(), "fr", "Effets hiérarchiques");

    static final MoResultValueCategoryLgType MO_VALUATION_EN = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_VALUATION.getId(), "en", "Valuation");
    static final MoResultValueCategoryLgType MO_VALUATION_FR = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_VALUATION.getId(), "fr", "Valorisation");

    static final MoResultValueCategoryLgType MO_INDICATORS_EN = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_INDICATORS.getId(), "en", "Indicators");
    static final MoResultValueCategoryLgType MO_INDICATORS_FR = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_INDICATORS.getId(), "fr", "Indicateurs");

    static final MoResultValueCategoryLgType MO_PTF_EFFECT_EN = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_PTF_EFFECT.getId(), "en", "Portfolio Effects");
    static final MoResultValueCategoryLgType MO_PTF_EFFECT_FR = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_PTF_EFFECT.getId(), "fr", "Effets Portefeuille");

    static final MoResultValueCategoryLgType MO_DIFF_EFFECT_EN = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_DIFF_EFFECT.getId(), "en", "Diff Effects");
    static final MoResultValueCategoryLgType MO_DIFF_EFFECT_FR = new MoResultValueCategoryLgType(
            ResultValueCategoryType.MO_DIFF_EFFECT.getId(), "fr", "Effets Diff");

    /**
     * MO_OTHER is declared before MO_PTF_EFFECT in ResultValueCategoryType, so these rows carry id
     * 8, while the portfolio and diff effect rows above carry 9 and 10.
     */
    static final MoResultValueCategoryLgType MO_OTHER_EN = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_OTHER.getId(), "en",
            "Other");
    static final MoResultValueCategoryLgType MO_OTHER_FR = new MoResultValueCategoryLgType(ResultValueCategoryType.MO_OTHER.getId(), "fr",
            "Autre");

    /**
     * One translated row; each constant above registers itself through this constructor.
     */
    static class MoResultValueCategoryLgType extends WritableManagedObject {
        MoResultValueCategoryLgType(final int id, final String languageIsoCode, final String name) {
            // Binds the row to INSTANCE, which is already set because it is declared above all row
            // constants.
            super(INSTANCE);

            set(ID, id);
            set(LANGUAGE_ISO_CODE, languageIsoCode);
            set(NAME, name);

            // Adds the row to this type's builder only after all three fields are set, so the row
            // is complete when it is added.
            builder.add(this);
        }
    }
}
