/*
 * Callback run on save, with a do-nothing default and an optional cancel hook.
 */
package com.brabetor.core.mo;

public interface AuditCommentFunctor {
    AuditCommentFunctor DEFAULT = () -> {};
    void onSave();
    default void onCancelWithoutSaving() {
    }
}
