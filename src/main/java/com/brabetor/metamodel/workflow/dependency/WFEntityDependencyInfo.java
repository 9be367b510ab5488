/*
 * Per-object-type configuration, stored under ID as additional data, naming the table and the key
 * fields that identify an entity's dependency node; the second and third fields default to absent.
 */
package com.brabetor.metamodel.workflow.dependency;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;

import static com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator.createKey;

public interface WFEntityDependencyInfo {
    KeyInfo<WFEntityDependencyInfo> ID = createKey();

    String getTableName();
    Field<Integer> getEntityId1Field();

    default Field<Integer> getEntityId2Field(){
        return null;
    }

    default Field<Integer> getEntityId3Field(){
        return null;
    }
}
