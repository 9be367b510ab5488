/*
 * Describes a string attribute that refers to another object through that object's code field
 * instead of an id. The link always reports itself as soft and resolves its target by searching a
 * MoSet for an object of the target type whose code equals this field's value.
 */
package com.brabetor.core.metamodel.fields;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.datatypes.LinkType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;

public class StringLinkField extends StringField implements LinkType {
    private final StringField targetCodeField;

    public StringLinkField(ObjectTypeBuilder builder, String fieldName, String columnName, StringField targetCodeField, boolean isNullAllowed, String defaultValue) {
        // Copying the target's maximum length keeps stored codes within what the target accepts;
        // auditable is fixed to false and the position comes from the builder's attribute count.
        super(builder.getObjectType(), fieldName, columnName, isNullAllowed, false, targetCodeField.getMaxLength(), defaultValue, builder.getAttrCount());
        this.targetCodeField = targetCodeField;
    }

    public StringField getTargetCodeField() {
        return targetCodeField;
    }

    @Override
    public Field getTargetField() {
        return targetCodeField;
    }

    @Override
    public ObjectType getTargetType() {
        return targetCodeField.getObjectType();

    }

    @Override
    public boolean isSoftLink() {
        return true;
    }

    @Override
    public ManagedObject findTargetMo(MoSet moSet, ManagedObject mo) {
        return moSet.find(getTargetType(), targetCodeField, mo.get(this)).getFirstOrNull();
    }
}
