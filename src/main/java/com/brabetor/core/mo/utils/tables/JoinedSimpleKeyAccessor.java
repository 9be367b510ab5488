/*
 * Column accessor that follows a single source field to a distant mo and shows one of its fields.
 * getValueOf finds the target through MoLinkUtils when the target type has a one-field key.
 * Otherwise it builds a key that holds only the target's id field. getOperation provides a
 * distant-value operation for numeric displayed fields, and getSortingField sorts on
 * distantKeyField.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

public class JoinedSimpleKeyAccessor<T> implements TableModels.Accessor {

    private final Field<T> modelField;
    private final Field sourceKeyField;
    private final Field distantKeyField;
    private final Field<T> displayedField;

    public JoinedSimpleKeyAccessor(Field<T> modelField, Field sourceKeyField, Field distantKeyField, Field<T> displayedField) {
        this.modelField = modelField;
        this.sourceKeyField = sourceKeyField;
        this.distantKeyField = distantKeyField;
        this.displayedField = displayedField;
    }

    @Override
    public Field getModelField() {
        return modelField;
    }

    public Field getSourceKeyField() {
        return sourceKeyField;
    }

    public Field getDistantKeyField() {
        return distantKeyField;
    }

    public Field<T> getDisplayedField() {
        return displayedField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptJoinedSimpleKey(this);
    }

    @Override
    public Field getSortingField() {
        return distantKeyField;
    }

    @Override
    public Operation getOperation() {
        if (displayedField instanceof DoubleField) {
            return Ops.distantValue(sourceKeyField, distantKeyField, (DoubleField) displayedField);
        } else {
            return Ops.NULL;
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }


    public Object getValueOf(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo == null) {
            return null;
        }
        // The target type is the type that owns distantKeyField.
        ObjectType targetType = getDistantKeyField().getObjectType();
        ManagedObject targetMo;
        if (targetType.getKeyFields().size() == 1) {
            targetMo = MoLinkUtils.findTargetMo(mo,
                    getSourceKeyField(), targetType, moSet);
        } else {
            // Composite target key: only the id field is set, from the source field's value, and
            // the other key parts stay unset.
            targetMo = moSet.findMo(KeyBuilder.init(targetType)
                    .set(targetType.getIdField(), mo.get(getSourceKeyField()))
                    .getKey());
        }
        // When no target is found the result is null rather than an error.
        if (targetMo == null) {
            return null;
        }
        return targetMo.get(getDisplayedField());
    }
}
