/*
 * Abstracts how each diff type is built, so code that compares schemas can produce changes without
 * calling concrete constructors. Each method returns one specific diff class.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;

public interface RepositoryDiffFactory {

    CreateTable createTable(ObjectType newObjectType);

    DeleteTable deleteTable(ObjectType newObjectType);

    RemoveField removeField(Field from);

    NewField newField(ObjectType objectType, Field field);

    ChangeFieldType changeFieldType(Field oldField, Field newField);

    /**
     * The new field comes first and the old field last here, which is the reverse of the
     * FieldValueChange constructor, where the old field comes first.
     */
    FieldValueChange changeFieldValue(Field newField, boolean nullableChange, boolean changedDefaultValue, Field oldField);

    StringLengthChange changeStringSize(StringField newStringField, StringField oldStringField);

    /**
     * Like changeStringSize, these take the new version before the old one.
     */
    PkDiff pkDiff(ObjectType newObjectType, ObjectType oldObjectType);

    PkDiffOrder pkDiffOrder(ObjectType newObjectType, ObjectType oldObjectType);

    DeleteConstraint deleteConstraint(ObjectType.Constraint c, ObjectType newObjectType);

    CreateConstraint createConstraint(ObjectType.Constraint c, ObjectType newObjectType, ObjectType oldObjectType);

    /**
     * This and missingIndexInTo differ only in which side is recorded as lacking the index.
     */
    IndexDiff missingIndexInFrom(ObjectType.Index index);

    IndexDiff missingIndexInTo(ObjectType.Index index);
}
