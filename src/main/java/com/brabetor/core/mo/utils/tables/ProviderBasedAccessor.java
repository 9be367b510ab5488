/*
 * Column accessor whose display comes from an external stringifier provider instead of a stored
 * field path. getStringifier forwards the model field, locale, floor and precision to the supplied
 * FieldStringifierProvider and returns what it yields. The accessor has no sorting and no
 * operation, and it is read-only.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

import java.util.Locale;

public class ProviderBasedAccessor implements TableModels.Accessor {
    private final Field modelField;

    public ProviderBasedAccessor(Field modelField) {
        this.modelField = modelField;
    }

    @Override
    public Field getModelField() {
        return modelField;
    }

    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptProviderBasedAccessor(this);
    }

    @Override
    public Field getSortingField() {
        //no sorting
        return null;
    }

    @Override
    public Operation getOperation() {
        return Ops.NULL;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * The provider is passed in on each call rather than held, so the same accessor can be
     * rendered under different locales and precisions.
     */
    public MoStringifier getStringifier(TableModels.FieldStringifierProvider stringifierProvider, Locale currentLocale, OpStringifierProperties.Floor floor, OpStringifierProperties.ExternalPrecision precision) {
        return stringifierProvider.getStringifier(modelField, currentLocale, floor, precision);
    }
}
