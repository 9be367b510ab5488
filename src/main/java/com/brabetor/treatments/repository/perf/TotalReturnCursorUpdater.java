/*
 * Keeps result-cursor rows in line with the stored total-return, statistics and KIID results for
 * every total-return setting tied to a treatment's entity. moveCursors first collects the
 * settings: from a setting group, from a portfolio's share classes, or by matching the entity
 * directly. For each setting it reads the smallest begin date and the largest end date from one
 * result table. It then inserts, rewrites or deletes the cursor rows for that entity and result
 * type. Which result types are handled depends on the constructor used and on the treatment's
 * launch flags.
 */
package com.brabetor.treatments.repository.perf;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.perf.setting.SettingGroupManager;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPerfSettingCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;
import java.util.List;

class TotalReturnCursorUpdater implements ResultCursorUpdater {

    private final IntegerField entityIdField;
    private final LinkField entityTypeIdField;
    private final BooleanField launchTotalReturnField;
    private final BooleanField launchStatisticsField;
    /**
     * Only the KIID constructor can set this to true; when true, all three cursor kinds are
     * refreshed and the launch flags are ignored.
     */
    private final boolean updateAll;
    /**
     * When true and updateAll is false, only the KIID cursor is refreshed.
     */
    private final boolean isKIID;

    /**
     * Non-KIID path: the two launch fields are read from each treatment to decide whether total
     * return and statistics cursors are refreshed.
     */
    TotalReturnCursorUpdater(IntegerField entityIdField, LinkField entityTypeIdField, BooleanField launchTotalReturnField,
                             BooleanField launchStatisticsField) {
        this.entityIdField = entityIdField;
        this.entityTypeIdField = entityTypeIdField;
        this.launchTotalReturnField = launchTotalReturnField;
        this.launchStatisticsField = launchStatisticsField;
        this.isKIID = false;
        this.updateAll = false;
    }

    /**
     * With the launch fields set to null, the flag checks in updateEntityCursors are never
     * reached, because isKIID routes every setting to the first two branches.
     */
    TotalReturnCursorUpdater(IntegerField entityIdField, LinkField entityTypeIdField, boolean updateAll) {
        this.entityIdField = entityIdField;
        this.entityTypeIdField = entityTypeIdField;
        this.launchTotalReturnField = null;
        this.launchStatisticsField = null;
        this.isKIID = true;
        this.updateAll = updateAll;
    }

    /**
     * The commit runs in finally, so cursor changes already written for earlier settings are
     * committed even when a later setting throws; the exception still propagates to the caller.
     */
    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        try {
            List<ManagedObject> settingMos = getSettingMos(treatmentMo, db);
            for (ManagedObject settingMo : settingMos) {
                updateEntityCursors(treatmentMo, db, settingMo);
            }
        } finally {
            db.commit();
        }
    }

    private List<ManagedObject> getSettingMos(ManagedObject treatmentMo, Db db) {
        Integer entityTypeId = treatmentMo.get(entityTypeIdField);
        // 31: setting group, 1: portfolio
        if (IntegerUtils.equals(31, entityTypeId)) {
            return SettingGroupManager.init(db, treatmentMo.get(entityIdField)).findSettingMosFromGroup();
        } else if (IntegerUtils.equals(1, entityTypeId)) {
            return getSettingMosFromPortfolio(treatmentMo, db);
        }
        // Any other entity type, including a null type, falls back to a direct match on the
        // treatment's entity id and type.
        return getSettingMosFromEntity(treatmentMo, db);
    }

    private List<ManagedObject> getSettingMosFromPortfolio(ManagedObject treatmentMo, Db db) {
        // Joins share classes to settings on PORTF_SHARE_ID = ENTITY_ID, so it returns the
        // external-performance settings attached to the share classes of the treatment's
        // portfolio, not to the portfolio itself. The three selected columns are the only ones the
        // cursor updaters read.
        return db.getQueryBuilder(TotalReturnSettingType.INSTANCE,
                Constraints.and(
                        Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, TotalReturnSettingType.ENTITY_ID),
                        Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                        Constraints.equal(PortfolioShareClassType.PORTF_ID, treatmentMo.get(entityIdField)),
                        Constraints.equal(TotalReturnSettingType.CATEGORY_ID, TPerfSettingCategoryType.EXTERNAL_PERF_ID)))
                .select(TotalReturnSettingType.ENTITY_ID)
                .select(TotalReturnSettingType.ENTITY_TYPE_ID)
                .select(TotalReturnSettingType.ID)
                .getQuery().executeAsMoList();
    }

    private List<ManagedObject> getSettingMosFromEntity(ManagedObject treatmentMo, Db db) {
        return db.getQueryBuilder(TotalReturnSettingType.INSTANCE,
                Constraints.and(
                        Constraints.equal(TotalReturnSettingType.ENTITY_ID, treatmentMo.get(entityIdField)),
                        Constraints.equal(TotalReturnSettingType.ENTITY_TYPE_ID, treatmentMo.get(entityTypeIdField)),
                        Constraints.equal(TotalReturnSettingType.CATEGORY_ID, TPerfSettingCategoryType.EXTERNAL_PERF_ID)))
                .select(TotalReturnSettingType.ENTITY_ID)
                .select(TotalReturnSettingType.ENTITY_TYPE_ID)
                .select(TotalReturnSettingType.ID)
                .getQuery().executeAsMoList();
    }

    /**
     * For each setting, chooses which result types to refresh.
     */
    private void updateEntityCursors(ManagedObject treatmentMo, Db db, ManagedObject settingMo) {
        if (updateAll) {
            updateKIIDCursor(settingMo, db);
            updateTotalReturnCursor(settingMo, db);
            updateStatisticsCursor(settingMo, db);
        } else if (isKIID) {
            updateKIIDCursor(settingMo, db);
        } else {
            // A null launch field counts as enabled; a flag that is null or false on the treatment
            // skips that cursor.
            if (launchTotalReturnField == null || Boolean.TRUE.equals(treatmentMo.get(launchTotalReturnField))) {
                updateTotalReturnCursor(settingMo, db);
            }
            if (launchStatisticsField == null || Boolean.TRUE.equals(treatmentMo.get(launchStatisticsField))) {
                updateStatisticsCursor(settingMo, db);
            }
        }
    }

    private void updateTotalReturnCursor(ManagedObject settingMo, Db db) {
        Integer entityTypeId = settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
        Integer entityId = settingMo.get(TotalReturnSettingType.ENTITY_ID);
        Integer settingId = settingMo.get(TotalReturnSettingType.ID);
        // The same constraint feeds both aggregates, so both dates come from the same set of
        // result rows.
        Constraint constraint = Constraints.and(
                Constraints.equal(PortfolioPerformancesType.ENTITY_ID, entityId),
                Constraints.equal(PortfolioPerformancesType.ENTITY_TYPE_ID, entityTypeId));
        // With no matching result rows both aggregates come back empty, and updateCursor then
        // deletes the cursor rows.
        Date maxEndDate = db.getAggregateBuilder(PortfolioPerformancesType.INSTANCE, constraint)
                .getMaxQuery(PortfolioPerformancesType.PATTR_END_DATE).getUniqueValue();
        Date minBeginDate = db.getAggregateBuilder(PortfolioPerformancesType.INSTANCE, constraint)
                .getMinQuery(PortfolioPerformancesType.PATTR_BEGIN_DATE).getUniqueValue();
        // 8: total return result type
        updateCursor(entityId, entityTypeId, settingId, minBeginDate, maxEndDate, 8, db);
    }

    private void updateStatisticsCursor(ManagedObject settingMo, Db db) {
        Integer entityTypeId = settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
        Integer entityId = settingMo.get(TotalReturnSettingType.ENTITY_ID);
        Integer settingId = settingMo.get(TotalReturnSettingType.ID);
        Constraint constraint = Constraints.and(
                Constraints.equal(PortfOverPeriodIndicType.ENTITY_ID, entityId),
                Constraints.equal(PortfOverPeriodIndicType.ENTITY_TYPE_ID, entityTypeId));
        // Statistics follow the same steps as total return but read the period-indicator table.
        Date maxEndDate = db.getAggregateBuilder(PortfOverPeriodIndicType.INSTANCE, constraint)
                .getMaxQuery(PortfOverPeriodIndicType.END_DATE).getUniqueValue();
        Date minBeginDate = db.getAggregateBuilder(PortfOverPeriodIndicType.INSTANCE, constraint)
                .getMinQuery(PortfOverPeriodIndicType.BEGIN_DATE).getUniqueValue();
        // 9: statistics result type
        updateCursor(entityId, entityTypeId, settingId, minBeginDate, maxEndDate, 9, db);
    }

    private void updateKIIDCursor(ManagedObject settingMo, Db db) {
        Integer entityTypeId = settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
        Integer entityId = settingMo.get(TotalReturnSettingType.ENTITY_ID);
        Integer settingId = settingMo.get(TotalReturnSettingType.ID);
        Constraint constraint = Constraints.and(
                Constraints.equal(PortfolioKIIDResultType.ENTITY_ID, entityId),
                Constraints.equal(PortfolioKIIDResultType.ENTITY_TYPE_ID, entityTypeId));
        // KIID follows the same steps, reading the KIID result table.
        Date maxEndDate = db.getAggregateBuilder(PortfolioKIIDResultType.INSTANCE, constraint)
                .getMaxQuery(PortfolioKIIDResultType.END_DATE).getUniqueValue();
        Date minBeginDate = db.getAggregateBuilder(PortfolioKIIDResultType.INSTANCE, constraint)
                .getMinQuery(PortfolioKIIDResultType.BEGIN_DATE).getUniqueValue();
        // 10: KIID result type
        updateCursor(entityId, entityTypeId, settingId, minBeginDate, maxEndDate, 10, db);
    }

    /**
     * Brings the cursors for one entity and result type in line with the given date span.
     */
    private void updateCursor(Integer entityId, Integer entityTypeId, Integer settingId, Date minBeginDate, Date maxEndDate, int resultType, Db db) {
        // The setting id is left out on purpose, so this scope covers the cursor rows of every
        // setting on this entity and result type. Delete, read and update all act on that whole
        // set.
        Constraint withoutSettingConstraint = Constraints.and(
                Constraints.equal(ResultCursorType.ENTITY_ID, entityId),
                Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, entityTypeId),
                Constraints.equal(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.SETTING),
                Constraints.equal(ResultCursorType.RESULT_TYPE_ID, resultType));
        // A missing bound means there are no results, so every cursor row in scope is removed,
        // including rows that belong to other settings.
        if (minBeginDate == null || maxEndDate == null) {
            db.getDeleteBuilder(ResultCursorType.INSTANCE, withoutSettingConstraint)
                    .getDeleter()
                    .delete();
        } else {
            List<ManagedObject> cursorMos = db.getQueryBuilder(ResultCursorType.INSTANCE, withoutSettingConstraint)
                    .selectAll()
                    .getQuery().executeAsMoList();
            // A row is inserted only when none exists for this setting. It is created with the new
            // span already set.
            if (cursorMos.stream().noneMatch(mo -> settingId.equals(mo.get(ResultCursorType.SETTING_ID)))) {
                db.getCreateBuilder(ResultCursorType.INSTANCE)
                        .insert(ResultCursorType.ENTITY_ID, entityId)
                        .insert(ResultCursorType.ENTITY_TYPE_ID, entityTypeId)
                        .insert(ResultCursorType.SETTING_ID, settingId)
                        .insert(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.SETTING)
                        .insert(ResultCursorType.RESULT_TYPE_ID, resultType)
                        .insert(ResultCursorType.FROM_DATE, minBeginDate)
                        .insert(ResultCursorType.TO_DATE, maxEndDate)
                        .getCreator().create();
            }
            // cursorMos was read before the insert, so a newly created row never triggers this
            // update. If any older row differs, every row in scope is rewritten, the new one
            // included. Example: rows for settings 5 and 7, where only 7's TO_DATE lags behind
            // maxEndDate, cause both rows to be set to the new span.
            if (needsToBeUpdated(minBeginDate, maxEndDate, cursorMos)) {
                db.getUpdateBuilder(ResultCursorType.INSTANCE, withoutSettingConstraint)
                        .update(ResultCursorType.FROM_DATE, minBeginDate)
                        .update(ResultCursorType.TO_DATE, maxEndDate)
                        .getUpdater().update();
            }
        }
    }

    /**
     * True as soon as one row's FROM_DATE or TO_DATE differs from the given span; an empty list
     * gives false.
     */
    private boolean needsToBeUpdated(Date minBeginDate, Date maxEndDate, List<ManagedObject> cursorMos) {
        return cursorMos.stream().anyMatch(mo ->
                !DateUtils.equals(minBeginDate, mo.get(ResultCursorType.FROM_DATE)) ||
                        !DateUtils.equals(maxEndDate, mo.get(ResultCursorType.TO_DATE)));
    }

}
