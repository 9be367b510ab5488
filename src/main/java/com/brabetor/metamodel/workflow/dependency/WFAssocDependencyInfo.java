/*
 * Describes where one object type's dependency links come from: the source table, link fields
 * grouped by target table, and an optional entity type field and dates; each optional getter
 * returns null unless overridden.
 */
package com.brabetor.metamodel.workflow.dependency;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.List;
import java.util.Map;

public interface WFAssocDependencyInfo {
    KeyInfo<WFAssocDependencyInfo> ID = TypeKeyInfoGenerator.createKey();
    /**
     * Target table key resolved per row through getEntityTypeIdField.
     */
    String USE_ENTITY_TYPE = "USE_ENTITY_TYPE";

    String getFromTableName();

    Map<String, List<Field<Integer>>> getTargetLinksByTableName();

    default LinkField getEntityTypeIdField() {
        return null;
    }

    default DateField getBeginDateField() {
        return null;
    }

    default DateField getEndDateField() {
        return null;
    }
}
