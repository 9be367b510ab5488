/*
 * Declares the WFTaskPrompt object type, table WF_TASK_PROMPT, whose rows hang off a WFTaskParam
 * row and carry a field type, a prompt type and a value of up to 2000 characters. The key is the
 * pair of parameter link and prompt id, and getAllPrompts reads every row that shares one
 * parameter.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;

public class WFTaskPromptType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTaskPrompt").setTableName("WF_TASK_PROMPT");
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField PROMPT_ID = FieldFactory.init(builder, "promptId", "PROMPT_ID").setNullAllowed(false).asInteger();
    public static final LinkField TASK_PARAM_ID = FieldFactory.init(builder, "taskParamId", "PARAM_ID").asLink(WFTaskParamType.INSTANCE);
    public static final LinkField FIELD_TYPE_ID = FieldFactory.init(builder, "fieldTypeId", "FIELD_TYPE_ID").asLink(TFieldTypeType.INSTANCE);
    public static final LinkField PROMPT_TYPE_ID = FieldFactory.init(builder, "promptTypeId", "PROMPT_TYPE_ID").asLink(TPromptTypeType.INSTANCE);
    public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE").setNullAllowed(true).asString(2000);


    static {
        // The key order is parameter link then prompt id, while the functional key below lists
        // them the other way round. Because the key is composite, a prompt id identifies a row
        // only together with its parameter.
        builder.addKey(TASK_PARAM_ID);
        builder.addKey(PROMPT_ID);
        FunctionalKeyUtils.registerFunctionalKey(INSTANCE, PROMPT_ID, TASK_PARAM_ID);

        builder.createIndexFromPk();

    }

    /**
     * Filters on equality with the ID read from taskParamMo, so taskParamMo must be a WFTaskParam
     * object. A null taskParamMo throws NullPointerException before any query is built.
     */
    public static MoList getAllPrompts(ManagedObject taskParamMo, Db db) {
        return db.getQueryBuilder(INSTANCE, Constraints.equal(TASK_PARAM_ID, taskParamMo.get(WFTaskParamType.ID)))
                .selectAll()
                .getQuery()
                .executeAsMoList();
    }
}
