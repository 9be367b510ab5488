package com.brabetor.treatments.taskFunctor;

import java.util.Date;

/**
 * Data class used to organise the period computation.
 * All informations related to the entity are stored inside this data class.
 */
public class EntityPeriod {

    /**
     * Unique id of the entity
     */
    private Integer entityId;

    /**
     * Type of the entity
     */
    private Integer entityType;

    /**
     * First date of the period
     */
    private Date beginDate;

    /**
     * End date of the period
     */
    private Date endDate;

    /** Periodicity ID */
    private final Integer periodId;

    /**
     * @param entityId   unique id of the entity
     * @param entityType type of the entity
     * @param beginDate  first date of the period
     * @param endDate    end date of the period
     * @param periodId   periodicity ID
     */
    public EntityPeriod(Integer entityId, Integer entityType, Date beginDate, Date endDate, Integer periodId) {
        this.entityId = entityId;
        this.entityType = entityType;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.periodId = periodId;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public Integer getEntityType() {
        return entityType;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this period.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getPeriodId() {
        return periodId;
    }
}
