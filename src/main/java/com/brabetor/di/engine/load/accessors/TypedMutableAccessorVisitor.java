/*
 * Double-dispatch target: an accessor's visit calls the matching method here with itself, so a
 * visitor can handle each accessor kind without type checks, and each new accessor kind needs a
 * new method.
 */
package com.brabetor.di.engine.load.accessors;

public interface TypedMutableAccessorVisitor {

    void visitConstantAccessor(ConstantAccessor constantAccessor);
    void visitMutableObjectAccessor(MutableObjectAccessor mutableObjectAccessor);

    void visitDoNotUpdateManualChangesAccessor(DoNotUpdateManualChangesAccessor doNotUpdateManualChangesAccessor);
    void visitUpdateNonNullOnly(DoNotUpdateWithNullAccessor doNotUpdateWithNullAccessor);
    void visitUpdateNonNullAndNoManualChanges(DoNotUpdateWithNullOrManualChangesAccessor doNotUpdateWithNullOrManualChangesAccessor);
    void visitUpdateIfOldValueIsNullAccessor(UpdateIfOldValueIsNullAccessor updateIfOldValueIsNullAccessor);
}
