/*
 * Common contract for findings: visitor dispatch, entity id and entity setup.
 */
package com.brabetor.checks.entities.data;

public interface InspectionData {
    void visit(InspectionDataVisitor visitor);

    Integer getEntityId();

    void initEntity(AbstractEntityInspectionData entityInspectionData);
}
