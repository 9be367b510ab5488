/*
 * Declares the WFTaskLg object type, stored in table WF_TASK_LG, which holds a task name per
 * language: each row pairs a workflow task link with a language ISO code of at most three
 * characters.
 */
package com.brabetor.metamodel.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;

public class WFTaskLgType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("WFTaskLg").setTableName("WF_TASK_LG");

    public static final ObjectType INSTANCE = builder.getObjectType();

    /** Id de la tache de workflow associée. */
    public static final LinkField ID = FieldFactory.init(builder, "id", "WF_TASK_ID").asLink(WFTaskType.INSTANCE);

    /** code iso de la locale... surchargeable. */
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);

    /** Le nom de la tache. */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);

    static {
        // The key is (language code, task), so there is one name per task and language; the
        // language code is added first, so it leads the key and the index built from it.
        builder.addKey(LANGUAGE_ISO_CODE);
        builder.addKey(ID);
        builder.createIndexFromPk();
    }
}
