/*
 * Builds each diff directly with its constructor and reorders arguments where the factory
 * interface and the constructors disagree. It holds no fields, so a single instance can serve any
 * number of callers.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;

public class RepositoryDiffFactoryImpl implements RepositoryDiffFactory {

    @Override
    public CreateTable createTable(ObjectType objectType) {
        return new CreateTable(objectType);
    }

    @Override
    public DeleteTable deleteTable(ObjectType objectType) {
        return new DeleteTable(objectType);
    }

    @Override
    public RemoveField removeField(Field from) {
        return new RemoveField(from);
    }

    @Override
    public NewField newField(ObjectType objectType, Field field) {
        return new NewField(objectType, field);
    }

    @Override
    public ChangeFieldType changeFieldType(Field oldField, Field newField) {
        return new ChangeFieldType(oldField, newField);
    }

    /**
     * The interface supplies the new field first, but the constructor wants the old one first. For
     * example, changeFieldValue(n, true, false, o) yields a diff whose getFromField is o and
     * getToField is n, with the nullable change set to true and the default change set to false.
     */
    @Override
    public FieldValueChange changeFieldValue(Field newField, boolean nullableChange, boolean changedDefaultValue, Field oldField) {
        return new FieldValueChange(oldField, newField, nullableChange, changedDefaultValue);
    }

    /**
     * Reverses the arguments to old-then-new, so getFromField returns the old string field and
     * getToField returns the new one.
     */
    @Override
    public StringLengthChange changeStringSize(StringField newStringField, StringField oldStringField) {
        return new StringLengthChange(oldStringField, newStringField);
    }

    /**
     * Reverses the arguments so that from is the old type and to is the new one: pkDiff(n, o)
     * gives getFromObjectType() == o and getToObjectType() == n.
     */
    @Override
    public PkDiff pkDiff(ObjectType newObjectType, ObjectType oldObjectType) {
        return new PkDiff(oldObjectType, newObjectType);
    }

    /**
     * Uses the same reversal as pkDiff, so the old type becomes from and the new type becomes to.
     */
    @Override
    public PkDiffOrder pkDiffOrder(ObjectType newObjectType, ObjectType oldObjectType) {
        return new PkDiffOrder(oldObjectType, newObjectType);
    }

    @Override
    public DeleteConstraint deleteConstraint(ObjectType.Constraint c, ObjectType newObjectType) {
        return new DeleteConstraint(c, newObjectType);
    }

    @Override
    public CreateConstraint createConstraint(ObjectType.Constraint c, ObjectType newObjectType,
                                             ObjectType oldObjectType) {
        // Passes the arguments on in the order they were received.
        return new CreateConstraint(c, newObjectType, oldObjectType);
    }

    @Override
    public IndexDiff missingIndexInFrom(ObjectType.Index index) {
        // True marks the index as missing on the from side, and isFrom reads it back.
        return new IndexDiff(index, true);
    }

    @Override
    public IndexDiff missingIndexInTo(ObjectType.Index index) {
        // False marks the index as missing on the to side, so isFrom returns false.
        return new IndexDiff(index, false);
    }
}
