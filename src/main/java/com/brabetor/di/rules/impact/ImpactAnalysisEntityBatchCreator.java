/*
 * Buffers rows for the impact analysis entity table and inserts them in batches through one
 * BatchCreator. The constructor binds one mutable accessor per column to the create builder. Each
 * create call takes a new id from the database, fills the accessors, and asks the batch creator to
 * queue a row from their current values. Every hundredth queued row triggers applyAll; callers
 * must call applyAll for the remaining rows and then close.
 */
package com.brabetor.di.rules.impact;

import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;

import java.util.Date;

class ImpactAnalysisEntityBatchCreator {
    /**
     * Each accessor is a holder that the batch creator reads when a row is queued, so the value
     * set just before create() decides that row's column.
     */
    private final UpdatableGenericAccessor<Integer> idAccessor;
    private final UpdatableGenericAccessor<Integer> entityTypeIdAccessor;
    private final UpdatableGenericAccessor<Integer> entityIdAccessor;
    private final UpdatableGenericAccessor<Integer> refEntityTypeIdAccessor;
    private final UpdatableGenericAccessor<Integer> refEntityIdAccessor;
    private final UpdatableGenericAccessor<Integer> triggerTypeIdAccessor;
    private final UpdatableGenericAccessor<Date> fromDateAccessor;
    private final UpdatableGenericAccessor<Date> toDateAccessor;

    private final BatchCreator impactAnalysisEntityCreator;
    private final Db db;

    /**
     * Counts rows queued since construction and is never reset, so automatic flushes happen at
     * 100, 200, 300 rows and so on, even when applyAll is also called in between.
     */
    private int count = 0;

    ImpactAnalysisEntityBatchCreator(Db db) {
        this.db = db;
        idAccessor = new UpdatableGenericAccessor<Integer>();
        entityTypeIdAccessor = new UpdatableGenericAccessor<Integer>();
        entityIdAccessor = new UpdatableGenericAccessor<Integer>();
        refEntityTypeIdAccessor = new UpdatableGenericAccessor<Integer>();
        refEntityIdAccessor = new UpdatableGenericAccessor<Integer>();
        triggerTypeIdAccessor = new UpdatableGenericAccessor<Integer>();
        fromDateAccessor = new UpdatableGenericAccessor<Date>();
        toDateAccessor = new UpdatableGenericAccessor<Date>();

        // The accessors are registered only once, here; later create calls change only their
        // values, which is why the fields must keep these same instances.
        impactAnalysisEntityCreator = db
                .getCreateBuilder(ImpactAnalysisEntityType.INSTANCE)
                .insertWithAccessor(ImpactAnalysisEntityType.ID, idAccessor)
                .insertWithAccessor(ImpactAnalysisEntityType.ENTITY_TYPE_ID,
                        entityTypeIdAccessor)
                .insertWithAccessor(ImpactAnalysisEntityType.ENTITY_ID, entityIdAccessor)
                .insertWithAccessor(ImpactAnalysisEntityType.REF_ENTITY_TYPE_ID, refEntityTypeIdAccessor)
                .insertWithAccessor(ImpactAnalysisEntityType.REF_ENTITY_ID, refEntityIdAccessor)
                .insertWithAccessor(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, triggerTypeIdAccessor)
                .insertWithAccessor(ImpactAnalysisEntityType.FROM_CHANGE_DATE, fromDateAccessor)
                .insertWithAccessor(ImpactAnalysisEntityType.TO_CHANGE_DATE, toDateAccessor).getBatchCreator();
    }

    /**
     * Queues one row for an entity, a trigger type and a change period, drawing one new id from
     * the database for this type before setting the values.
     */
    public void create(int entityTypeId, int entityId, int triggerTypeId, Date fromChangeDate, Date toChangeDate) {
        // id
        int currentId = db.getNextId(ImpactAnalysisEntityType.INSTANCE, 1);
        idAccessor.setValue(currentId);

        entityTypeIdAccessor.setValue(entityTypeId);
        entityIdAccessor.setValue(entityId);
        triggerTypeIdAccessor.setValue(triggerTypeId);
        fromDateAccessor.setValue(fromChangeDate);
        toDateAccessor.setValue(toChangeDate);

        impactAnalysisEntityCreator.create();

        // The counter is incremented after the row is queued, so on the 100th call count is 100
        // and the 100 queued rows are flushed.
        count++;

        // flush the batch every 100 rows
        if (count % 100 == 0) {
            applyAll();
        }
    }

    /**
     * Queues one row linking an entity to a referenced entity with a start date, following the
     * same id, queue and flush steps as the other overload.
     */
    public void create(int entityTypeId, int entityId, int refEntityTypeId, int refEntityId,
                       int triggerTypeId, Date fromChangeDate) {
        // id
        int currentId = db.getNextId(ImpactAnalysisEntityType.INSTANCE, 1);
        idAccessor.setValue(currentId);

        entityTypeIdAccessor.setValue(entityTypeId);
        entityIdAccessor.setValue(entityId);
        triggerTypeIdAccessor.setValue(triggerTypeId);
        fromDateAccessor.setValue(fromChangeDate);
        refEntityTypeIdAccessor.setValue(refEntityTypeId);
        refEntityIdAccessor.setValue(refEntityId);

        impactAnalysisEntityCreator.create();

        count++;

        // flush the batch every 100 rows
        if (count % 100 == 0) {
            applyAll();
        }
    }

    /**
     * Sends all queued rows to the database; it is needed at the end because fewer than 100
     * trailing rows are never flushed by create.
     */
    public void applyAll() {
        impactAnalysisEntityCreator.applyAll();
    }

    /**
     * Releases the batch creator; the commit handler in LifePeriodImpactAnalysisFunctor calls it
     * after applyAll, inside a finally block.
     */
    public void close() {
        impactAnalysisEntityCreator.close();
    }
}
