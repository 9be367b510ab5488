/*
 * Supplies an old entity id field and an integer entity type id.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.metamodel.Field;

public interface OldAuditInfo {
    Field getOldEntityIdField();
    Integer getOldEntityTypeId();
}
