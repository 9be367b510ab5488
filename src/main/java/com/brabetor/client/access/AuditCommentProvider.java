/*
 * Declares a source of audit comments for a set of managed objects, together with a do-nothing
 * default.
 */
package com.brabetor.client.access;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

public interface AuditCommentProvider {
    public String getAuditCommentIfNeeded(final MoSet moSet, final MoAccess moAccess, final ObjectType... excludedObjectTypes);

    /**
     * Empty Null implementation
     */
    public static final AuditCommentProvider NULL = new AuditCommentProvider() {

        @Override
        public String getAuditCommentIfNeeded(final MoSet moSet, final MoAccess moAccess, final ObjectType... excludedObjectTypes) {
            // Returns an empty string, not null, whatever the arguments.
            return "";
        }
    };
}
