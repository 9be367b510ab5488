/*
 * Defines an object type, kept out of the database, that links a task category to a treatment
 * definition. The two link fields form its composite key, and its stringifier renders an instance
 * through the treatment definition link, using the treatment definition type's own stringifier.
 */
package com.brabetor.metamodel.workflow.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.workflow.TTaskCategoryType;

public class CategoryTreatmentDefLinkType {

    /**
     * Must stay declared first: static initialisers run in textual order, and the type, both link
     * fields and the key setup below all use this builder.
     */
    private static final ObjectTypeBuilder builder  = new ObjectTypeBuilder("CategoryTreatmentDefLink").setNotInDatabase();

    public static final ObjectType         INSTANCE = builder.getObjectType();

    public static final LinkField          CATEGORY_ID   = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").asLink(TTaskCategoryType.INSTANCE);
    public static final LinkField          TREATMENT_DEF_ID    = FieldFactory.init(builder, "treatmentDefId", "TREATMENT_DEF_ID").asLink(TreatmentDefinitionType.INSTANCE);

    static {
        builder.addKey(CATEGORY_ID);
        builder.addKey(TREATMENT_DEF_ID);
        TypeStringifiers.registerStringifier(INSTANCE, new MoLinkStringifier(TREATMENT_DEF_ID, TypeStringifiers.getStringifier(TreatmentDefinitionType.INSTANCE)));

    }

}
