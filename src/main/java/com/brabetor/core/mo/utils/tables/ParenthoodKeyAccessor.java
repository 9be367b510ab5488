/*
 * Holds the configuration of a column that reaches a distant mo through a key, an ancestor key and
 * a level field, and exposes every part through getters. It computes no values itself. Apart from
 * getSortingField, which sorts on distantKeyField, the stored fields are read only by their
 * getters, so the walk from source to ancestor is left to code that visits it through
 * acceptParenthoodKey. It has no operation and is read-only.
 */
package com.brabetor.core.mo.utils.tables;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;

public class ParenthoodKeyAccessor<T> implements TableModels.Accessor {

    private final Field<T> modelField;
    private final Field sourceKeyField;
    private final Field distantKeyField;
    private final Field distantAncestorKeyField;
    private final Field<T> displayedField;
    private final IntegerField distantLevelField;
    /**
     * currentLevel and firstLevel are plain ints stored as given; nothing here checks their range
     * or their order.
     */
    private final int currentLevel;
    private final int firstLevel;


    public ParenthoodKeyAccessor(Field<T> modelField, Field sourceKeyField, Field distantKeyField, Field distantAncestorKeyField,
                                 Field<T> displayedField, IntegerField distantLevelField, int currentLevel, int firstLevel) {
        this.modelField = modelField;
        this.sourceKeyField = sourceKeyField;
        this.distantKeyField = distantKeyField;
        this.distantAncestorKeyField = distantAncestorKeyField;
        this.displayedField = displayedField;
        this.distantLevelField = distantLevelField;
        this.currentLevel = currentLevel;
        this.firstLevel = firstLevel;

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

    public Field getDistantAncestorKeyField() {
        return distantAncestorKeyField;
    }

    public Field<T> getDisplayedField() {
        return displayedField;
    }

    public IntegerField getDistantLevelField() {
        return distantLevelField;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getFirstLevel() {
        return firstLevel;
    }


    @Override
    public void safeVisit(TableModels.AccessorVisitor visitor) {
        visitor.acceptParenthoodKey(this);
    }

    @Override
    public Field getSortingField() {
        return distantKeyField;
    }

    @Override
    public Operation getOperation() {
        // No operation
        return Ops.NULL;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
