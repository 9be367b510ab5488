/*
 * Callback given the key of a deleted managed object; NULL ignores every such notification.
 */
package com.brabetor.di.rules;

import com.brabetor.core.mo.Key;

public interface CancelAndReplaceDeletedMo {

    public static final CancelAndReplaceDeletedMo NULL = new CancelAndReplaceDeletedMo() {
        public void managedObjectDeleted(Key deletedKey) {}
    };
    public void managedObjectDeleted(Key deletedKey);

}
