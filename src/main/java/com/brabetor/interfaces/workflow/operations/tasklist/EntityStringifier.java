/*
 * Produces the display text of the entity a user task refers to, by resolving the entity's object
 * type from its type id, finding the entity in the given MoSet by a single-field key and
 * delegating to that type's registered stringifier.
 */
package com.brabetor.interfaces.workflow.operations.tasklist;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class EntityStringifier implements MoStringifier {
    @Override
    public String toString(ManagedObject userTaskMo, ReadOnlyMoSet moSet) {
        Integer entityTypeId = userTaskMo.get(UserTaskType.ENTITY_TYPE_ID);
        // Returns an empty string when either the entity type or the entity id is missing.
        if (entityTypeId == null) {
            return "";
        }
        Integer entityId = userTaskMo.get(UserTaskType.ENTITY_ID);
        if (entityId == null) {
            return "";
        }
        ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        MoStringifier entityStringifier = TypeStringifiers.getStringifier(entityObjectType);
        // Whatever the lookup returns is passed on to the entity stringifier unchecked.
        ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(entityObjectType, entityId));
        return entityStringifier.toString(entityMo, moSet);
    }
}
