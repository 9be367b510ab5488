/*
 * Identifies one plan set by object type and an optional stream field, and collects the stream
 * fields prepared for it. Equality and hashing use the type and the stream field's name rather
 * than the field object, so two fields with the same name give equal keys. The list of impacted
 * fields takes no part in either.
 */
package com.brabetor.di.engine.load.plans;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.di.dictionaries.Dictionary;

import java.util.ArrayList;
import java.util.List;

public class PlanificationKey {
    private final ObjectType objectType;
    private final Dictionary.StreamField streamField;
    private final List<Dictionary.StreamField> impactedStreamFields = new ArrayList<>();

    public PlanificationKey(ObjectType objectType, Dictionary.StreamField streamField) {
        this.objectType = objectType;
        this.streamField = streamField;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public Dictionary.StreamField getStreamField() {
        return streamField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlanificationKey that = (PlanificationKey) o;

        if (objectType != null ? !objectType.equals(that.objectType) : that.objectType != null) return false;
        // A null stream field is equal only to another null stream field.
        if (streamField == null) {
            return that.streamField == null;
        } else {
            if (that.streamField == null) {
                return false;
            }
            return streamField.getName().equals(that.streamField.getName());
        }

    }

    @Override
    public int hashCode() {
        int result = objectType != null ? objectType.hashCode() : 0;
        // A null field contributes 0, which matches equals treating two null fields as equal.
        result = 29 * result + (streamField != null ? streamField.getName().hashCode() : 0);
        return result;
    }

    /**
     * Only code in this package can append, and MoOperationContainer appends fields in the order
     * it prepares them.
     */
    void addImpactedStreamField(Dictionary.StreamField streamField) {
        impactedStreamFields.add(streamField);
    }

    List<Dictionary.StreamField> getImpactedStreamFields() {
        return impactedStreamFields;
    }
}
