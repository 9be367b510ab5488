/*
 * Describes the REP_GEN_FUSION_VARIABLE table. Its rows tie a report generation to a template
 * variable, and each row is keyed by its own integer id.
 */
package com.brabetor.metamodel.reporting.generation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

public class RepGenerationFusionVariableType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepGenerationFusionVariable").setTableName("REP_GEN_FUSION_VARIABLE");

    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ID = FieldFactory.init(builder, "id", "REP_GEN_FUSION_VARIABLE_ID")
            .setNullAllowed(false)
            .asInteger();

    public static final LinkField GENERATION_ID = FieldFactory.init(builder, "generationId", "GENERATION_ID")
            .asLink(RepGenerationType.INSTANCE);

    public static final LinkField TEMPLATE_VARIABLE_ID = FieldFactory.init(builder, "variableId", "TEMPLATE_VARIABLE_ID")
            .asLink(RepTemplateVariableType.INSTANCE);


    static {
        // The key is the surrogate ID alone; the pairing rule is carried by the unique index
        // below.
        builder.addKey(ID);
        builder.createIndexFromPk();
        // A unique index over the pair lets a given template variable be linked at most once per
        // generation, e.g. a second row with generationId 5 and variableId 12 is refused.
        builder.createIndexUnique("REP_GEN_FUSION_VARIABLE_IDX1")
                .add(GENERATION_ID).add(TEMPLATE_VARIABLE_ID);
    }
}
