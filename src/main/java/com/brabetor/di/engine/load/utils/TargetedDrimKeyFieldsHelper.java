/*
 * Finds which key fields of a given type a stream field writes. It combines the fields the stream
 * field's main operation targets with its declared targeted fields. It then keeps only those that
 * belong to the type and are among its key fields.
 */
package com.brabetor.di.engine.load.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.operation.FieldOperation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TargetedDrimKeyFieldsHelper {
    public static Set<Field> getAllTargetedKeyFields(Dictionary.StreamField impactedStreamField, ObjectType targetedType) {
        Set<Field> targetedKeyFields = new HashSet<>();
        for (Field targetedDrimField : getAllTargetedFields(impactedStreamField)) {
            if (targetedDrimField.getObjectType().equals(targetedType)
                    && targetedType.getKeyFields().contains(targetedDrimField)) {
                targetedKeyFields.add(targetedDrimField);
            }
        }
        return targetedKeyFields;
    }

    private static Set<Field> getAllTargetedFields(Dictionary.StreamField impactedStreamField) {
        FieldOperation operation = impactedStreamField.getMainOperation();
        DetectTargetedFields visitor = new DetectTargetedFields();
        operation.visit(visitor);
        // Adds to the visitor's own set, which getSet returns directly, so duplicates between the
        // two sources collapse.
        visitor.getSet().addAll(Arrays.asList(impactedStreamField.getTargetedDrimFields()));
        return visitor.getSet();
    }

}
