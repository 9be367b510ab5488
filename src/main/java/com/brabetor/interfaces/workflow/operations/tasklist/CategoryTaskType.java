/*
 * Defines a metamodel object type, kept out of the database, that ties a task and a user task to a
 * task category under a display name. The static block makes ID the only key and NAME the naming
 * field used when objects of this type are turned into text.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.workflow.TTaskCategoryType;
import com.brabetor.metamodel.workflow.WFTaskType;

public class CategoryTaskType {

    private static final ObjectTypeBuilder  builder = new ObjectTypeBuilder("categoryTask").setNotInDatabase();

    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * ID, NAME and CATEGORY_ID are marked as not allowing null, and NAME is limited to 255
     * characters.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
    public static final LinkField TASK_ID = FieldFactory.init(builder, "taskId", "TASK_ID").asLink(WFTaskType.INSTANCE);
    public static final LinkField USER_TASK_ID = FieldFactory.init(builder, "userTaskId", "USER_TASK_ID").asLink(UserTaskType.INSTANCE);
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").setNullAllowed(false).asString(255);
    public static final LinkField CATEGORY_ID = FieldFactory.init(builder, "categoryId", "CATEGORY_ID").
            setNullAllowed(false).asLink(TTaskCategoryType.INSTANCE);

    static {
        builder.addKey(ID);
        TypeStringifiers.setNamingField(builder, NAME);
    }

}
