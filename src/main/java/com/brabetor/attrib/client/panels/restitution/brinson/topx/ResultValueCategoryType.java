/*
 * Defines an in-memory object type for categories of result values, with an integer key and an
 * external name, and creates eleven constants whose ids come from a counter in declaration order.
 * The type is named by its external name and gets its translations from ResultValueCategoryLgType
 * through a post-init callback. It also registers a comparator provider built on the id.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Category of a result value. Not stored in the database; the values are
 * defined as constants below.
 */
class ResultValueCategoryType {
    /**
     * Not backed by a table, so the type's rows are supplied by the constants below, which each
     * add themselves to the builder.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ResultValueCategory").setNotInDatabase();
    public static final ObjectType INSTANCE = builder.getObjectType();

    private static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    private static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString();

    static {
        builder.addKey(ID);

        TypeStringifiers.setNamingField(builder, EXT_NAME);

        // Deferred to a callback, so ResultValueCategoryLgType, whose constants read ids from this
        // class, is not touched while this static block runs.
        builder.postInit(new ObjectType.CompleteInit() {
            public void complete() {
                builder.createLg(ResultValueCategoryLgType.INSTANCE).translateName(ResultValueCategoryLgType.NAME);
            }
        });

        Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));
    }

    /**
     * Ids run from 0 to 10 in this order, for example MO_WEIGHT 0, MO_INDICATORS 7 and
     * MO_DIFF_EFFECT 10; reordering these lines renumbers them, and the Lg rows follow because
     * they read the ids through getId.
     */
    static final MoResultValueCategoryType MO_WEIGHT = new MoResultValueCategoryType("Weight");
    static final MoResultValueCategoryType MO_RETURN = new MoResultValueCategoryType("Return");
    static final MoResultValueCategoryType MO_CONTRIB = new MoResultValueCategoryType("Contribution");
    static final MoResultValueCategoryType MO_EFFECT_ABS = new MoResultValueCategoryType("Absolute Effects");
    static final MoResultValueCategoryType MO_EFFECT_REL = new MoResultValueCategoryType("Relative Effects");
    static final MoResultValueCategoryType MO_EFFECT_HIER = new MoResultValueCategoryType("Hierarchical Effects");
    static final MoResultValueCategoryType MO_VALUATION = new MoResultValueCategoryType("Valuation");
    static final MoResultValueCategoryType MO_INDICATORS = new MoResultValueCategoryType("Indicators");
    static final MoResultValueCategoryType MO_OTHER = new MoResultValueCategoryType("Other");
    static final MoResultValueCategoryType MO_PTF_EFFECT = new MoResultValueCategoryType("Portfolio Effects");
    static final MoResultValueCategoryType MO_DIFF_EFFECT = new MoResultValueCategoryType("Diff Effects");

    static class MoResultValueCategoryType extends WritableManagedObject {
        /**
         * Static, so one counter is shared by all instances and starts at 0 with the first
         * constant constructed.
         */
        private static int idCounter = 0;

        MoResultValueCategoryType(final String name) {
            super(INSTANCE);

            set(ID, idCounter++);
            set(EXT_NAME, name);

            builder.add(this);
        }

        /**
         * Returns the key value that ResultValueCategoryLgType links its rows to.
         */
        int getId() {
            return get(ID);
        }
    }
}
