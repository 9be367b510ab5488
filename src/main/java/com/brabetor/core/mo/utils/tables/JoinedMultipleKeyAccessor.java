/*
 * Column accessor that displays a field of an extended object type, reached by building that
 * type's key from a source mo. getDistantKey maps source key values onto the extended key.
 * getValueOf looks the resulting key up in a ReadOnlyMoSet and reads displayedField. getOperation
 * offers a distant-value operation only for numeric displayed fields. The column has no sorting
 * and is read-only.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

public class JoinedMultipleKeyAccessor implements TableModels.Accessor {

    private final Field modelField;
    private final ObjectType extendedType;
    private final Field displayedField;

    public JoinedMultipleKeyAccessor(Field modelField, ObjectType extendedType, Field displayedField) {
        this.modelField = modelField;
        this.extendedType = extendedType;
        this.displayedField = displayedField;
    }

    @Override
    public Field getModelField() {
        return modelField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptJoinedMultipleKey(this);
    }

    @Override
    public Field getSortingField() {
        //no sorting
        return null;
    }

    @Override
    public Operation getOperation() {
        if (displayedField instanceof DoubleField) {
            return Ops.distantValue(extendedType, (DoubleField) displayedField);
        } else {
            return Ops.NULL;
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    public Field getDisplayedField() {
        return displayedField;
    }

    public Key getDistantKey(ManagedObject sourceMo) {
        return getDistantKey(sourceMo, extendedType);
    }

    public static Key getDistantKey(ManagedObject sourceMo, ObjectType extendedType) {
        KeyBuilder extendedKeyBuilder = KeyBuilder.init(extendedType);
        Key sourceKey = sourceMo.getKey();
        // Equal key sizes: each source key value is copied onto the extended field with the same
        // column name. For example, a source key (site, product) fills the extended key (site,
        // product) column by column.
        if (sourceKey.getObjectType().getKeyFields().size() == extendedType.getKeyFields().size()) {
            for (Field keyField : sourceKey.getObjectType().getKeyFields()) {
                extendedKeyBuilder.set(extendedType.getFieldForColumn(keyField.getColumnName()), sourceKey.getValue(keyField));
            }
        } else {
            //complete the cache key with filled values in source
            ObjectType objectType = sourceMo.getObjectType();
            // Different sizes: each extended key field is filled by name from the source mo. For
            // example, a source keyed by (product) fills the product part of an extended key
            // (product, language).
            for (Field extendedKeyField : extendedType.getKeyFields()) {
                if (objectType.hasField(extendedKeyField.getName())) {
                    //here it means same name (can be two same column with different model field name)
                    Field targetKeyField = objectType.getField(extendedKeyField.getName());

                    extendedKeyBuilder.set(extendedKeyField, sourceMo.get(targetKeyField));
                } else {
                    //it is the case where the extendedKeyFied is a translated field for ex, so we have to ask for the main type field value
                    Field targetKeyField = (Field) extendedKeyField.getAdditionalData(TableModels.EXTENDED_COLUMN_SOURCE_MODEL_KEY);
                    // If no source field is recorded under EXTENDED_COLUMN_SOURCE_MODEL_KEY, that
                    // part is left unset in the built key.
                    if (targetKeyField != null) {
                        extendedKeyBuilder.set(extendedKeyField, sourceMo.get(targetKeyField));
                    }
                }
            }
        }
        return extendedKeyBuilder.getKey();
    }

    public Object getValueOf(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo == null) {
            return null;
        }
        // A null mo and a key with no matching mo both give null rather than throwing.
        Key distantKey = getDistantKey(mo);
        ManagedObject targetMo = moSet.findMo(distantKey);
        if (targetMo == null)
            return null;
        return targetMo.get(getDisplayedField());
    }
}
