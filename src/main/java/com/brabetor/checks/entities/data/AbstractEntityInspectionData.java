/*
 * Base record for one inspection finding: it holds an entity type id, an entity id and a status
 * code. Status changes go through setStatus, which merges a new code with the current one so that
 * some codes cannot overwrite others. Subclasses add the finding's own fields.
 */
package com.brabetor.checks.entities.data;

public abstract class AbstractEntityInspectionData {
    private Integer entityTypeId;
    private Integer entityId;
    private int status = 2;

    protected AbstractEntityInspectionData() {
    }

    /**
     * Assigns the status directly, skipping the merge rules of setStatus.
     */
    protected AbstractEntityInspectionData(int status) {
        this.status = status;
    }

    protected AbstractEntityInspectionData(final Integer entityId, final int entityTypeId) {
        this.entityId = entityId;
        this.entityTypeId = entityTypeId;
    }

    /**
     * Copies both ids from the argument into this object, then merges this object's status into
     * the argument. For example, if this holds 3 and the argument holds 2, the argument ends with
     * 3; in the reverse case the argument keeps its 3.
     */
    public void initEntity(final AbstractEntityInspectionData entityInspectionData) {
        entityTypeId = entityInspectionData.getEntityTypeId();
        entityId = entityInspectionData.getEntityId();

        entityInspectionData.setStatus(status);
    }

    public Integer getEntityTypeId() {
        return entityTypeId;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public int getStatus() {
        return status;
    }

    // -1 and 3 always apply; 1 only replaces -1; 2 never replaces 3
    public void setStatus(int status) {
        switch (status) {
            case -1:
                this.status = status;
                break;
            case 1:
                if (this.status == -1) {
                    this.status = status;
                }
                break;
            case 2:
                if (this.status != 3) {
                    this.status = status;
                }
                break;
            case 3:
                this.status = status;
                break;
            default:
                break;
        }
    }

}
