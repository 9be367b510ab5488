/*
 * Receives each pending change by key; creates and updates also get the changed field values and
 * how many fields changed.
 */
package com.brabetor.core.mo;

import com.brabetor.core.metamodel.FieldValueSet;

public interface ChangeSetVisitor {
    void visitCreate(Key moKey, FieldValueSet fieldValueSet, int attributesChangesCount) throws Exception;
    void visitUpdate(Key moKey, FieldValueSet fieldValueSet, int attributesChangesCount) throws Exception;
    void visitDelete(Key moKey) throws Exception;
}
