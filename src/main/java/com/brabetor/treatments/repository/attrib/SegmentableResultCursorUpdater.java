/*
 * Recomputes result cursors for a portfolio. For each result type from the ResultTypeProvider, it
 * finds the result object type and expands the configuration into a list of ids. For each id it
 * reads the minimum and maximum calculation date of the matching results. Those dates are written
 * to the FROM_DATE and TO_DATE of the cursor row; the row is created if absent and deleted when no
 * results match. The config provider starts as NO_CONFIG and is replaced by
 * byConfigWithAllConfigs.
 */
package com.brabetor.treatments.repository.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.results.SegmentableResult;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SegmentableResultCursorUpdater implements ResultCursorUpdater {

    /**
     * Returns the config id to use, ALL_CONFIGS, or null. NO_CONFIG returns null, which the
     * updater treats as a single null configuration rather than as every configuration.
     */
    public static interface ConfigProvider {
        public static final ConfigProvider NO_CONFIG = new ConfigProvider() {
            @Override
            public Integer getConfiguration(ManagedObject treatmentMo, Db db) {
                return null;
            }
        };

        public Integer getConfiguration(ManagedObject treatmentMo, Db db);
    }

    /**
     * NO_CLASSIF returns null for any treatment.
     */
    public static interface ClassificationProvider {
        public static final ClassificationProvider NO_CLASSIF = new ClassificationProvider() {
            @Override
            public Integer getClassification(ManagedObject treatmentMo, Db db) {
                return null;
            }
        };

        public Integer getClassification(ManagedObject treatmentMo, Db db);
    }

    /**
     * Each id in the returned array gets its own cursor pass and its own commit.
     */
    public static interface ResultTypeProvider {
        public int[] getResultType(ManagedObject treatmentMo);
    }

    private static final Log log = LogFactory.getLog(SegmentableResultCursorUpdater.class);

    private final LinkField portfolioIdField;
    /**
     * Not final because byConfigWithAllConfigs replaces it, so that call must happen before
     * moveCursors.
     */
    private ConfigProvider configProvider = ConfigProvider.NO_CONFIG;
    private final ResultTypeProvider resultTypeProvider;

    /**
     * Wraps a fixed result type in a provider that always returns a one-element array.
     */
    public SegmentableResultCursorUpdater(final LinkField portfolioIdField, final int resultType) {
        this.portfolioIdField = portfolioIdField;
        resultTypeProvider = new ResultTypeProvider() {
            @Override
            public int[] getResultType(ManagedObject treatmentMo) {
                return new int[] {resultType};
            }};
    }

    public SegmentableResultCursorUpdater(final LinkField portfolioIdField, final ResultTypeProvider resultTypeProvider) {
        this.resultTypeProvider = resultTypeProvider;
        this.portfolioIdField = portfolioIdField;
    }

    /**
     * Returns this for chaining. A null field or a null stored value both yield ALL_CONFIGS;
     * otherwise the treatment's own config id is used.
     */
    public SegmentableResultCursorUpdater byConfigWithAllConfigs(final LinkField configIdField) {
        configProvider = new ConfigProvider() {
            @Override
            public Integer getConfiguration(ManagedObject treatmentMo, Db db) {
                if (configIdField == null) {
                    return ResultCursorUpdater.ALL_CONFIGS;
                }
                final Integer configId = treatmentMo.get(configIdField);
                return configId == null ? ResultCursorUpdater.ALL_CONFIGS : configId;
            }
        };
        return this;
    }

    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        final int[] resultTypes = resultTypeProvider.getResultType(treatmentMo);
        for (final int resultType : resultTypes) {
            updateCursorForResultType(resultType, treatmentMo, db);
        }
    }

    /**
     * Any exception is logged and swallowed here, so a failure for one result type does not stop
     * the loop in moveCursors. A failure before commit leaves that type's changes uncommitted.
     */
    private void updateCursorForResultType(final int resultType, ManagedObject treatmentMo, Db db) {
        try {
            final ObjectType resultObjectType = TResultCursorType.getResultObjectType(resultType);
            final SegmentableResult segmentableResult = resultObjectType.getAdditionalData(SegmentableResult.ID);
            final Integer portfolioId = treatmentMo.get(portfolioIdField);
            Integer configId = configProvider.getConfiguration(treatmentMo, db);
            final List<Integer> configIds = new ArrayList<Integer>();
            // Only the ALL_CONFIGS marker expands into every TPortfConfigType id. A null from
            // NO_CONFIG goes to the else branch; for example, NO_CONFIG gives the list [null] and
            // one pass with configId null.
            if (ResultCursorUpdater.ALL_CONFIGS.equals(configId)) {
                final List<ManagedObject> configMos = db.getQueryBuilder(TPortfConfigType.INSTANCE).getQuery().executeAsMoList();
                for (final ManagedObject configMo : configMos) {
                    configIds.add(configMo.get(TPortfConfigType.ID));
                }
            } else {
                configIds.add(configId);
            }
            for (final Integer currentConfigId : configIds) {
                configId = currentConfigId;
                updateCursorForConfig(segmentableResult, portfolioId, configId, db, resultObjectType, resultType);
            }
            // One commit per result type, after every configuration of that type has been
            // processed.
            db.commit();
        } catch (final Exception e) {
            log.error("Unable to update result cursors", e); //$NON-NLS-1$
        }
    }

    private void updateCursorForConfig(final SegmentableResult segmentableResult,
            final Integer portfolioId,
            Integer configId,
            Db db,
            final ObjectType resultObjectType,
            final int resultType) {
        // With no configuration filter, results are matched on portfolio alone.
        Constraint configConstraint = Constraint.NULL_CONSTRAINT;
        // Example: a result type with no configuration field and configId 7 queries all of the
        // portfolio's results but stores the cursor under setting 7. A null configId is stored as
        // ALL_CONFIGS.
        if (configId == null || segmentableResult.getConfigurationField() == null) {
            configId = configId == null ? ResultCursorUpdater.ALL_CONFIGS : configId; /*if configId is null we need all_configs because THE constraint will always be null*/
        } else {
            configConstraint = Constraints.equal(segmentableResult.getConfigurationField(), configId);
        }
        final Constraint constraint = Constraints.and(
                Constraints.equal(segmentableResult.getPortfolioField(), portfolioId),
                configConstraint);
        // The minimum and maximum come from two separate aggregate queries with the same
        // constraint.
        final Date maxCalculDate = db.getAggregateBuilder(resultObjectType, constraint).getMaxQuery(segmentableResult.getCalculDateField()).getUniqueValue();
        final Date minCalculDate = db.getAggregateBuilder(resultObjectType, constraint).getMinQuery(segmentableResult.getCalculDateField()).getUniqueValue();

        // A cursor row is keyed by portfolio, entity type PORTFOLIO, setting id, setting type
        // CONFIG and result type.
        final Constraint cursorConstraint = Constraints.and(
                Constraints.equal(ResultCursorType.ENTITY_ID, portfolioId),
                Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                Constraints.equal(ResultCursorType.SETTING_ID, configId),
                Constraints.equal(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.CONFIG),
                Constraints.equal(ResultCursorType.RESULT_TYPE_ID, resultType)
                );
        // No matching results are left, so the cursor row is removed instead of being given null
        // dates.
        if (minCalculDate == null || maxCalculDate == null) {
            db.getDeleteBuilder(ResultCursorType.INSTANCE, cursorConstraint).getDeleter().delete();
        } else {
            final List<ManagedObject> cursorMos = db.getQueryBuilder(ResultCursorType.INSTANCE, cursorConstraint).getQuery().executeAsMoList();
            // Creates the row when none exists. Otherwise the update sets the dates on every row
            // matching the key, including any duplicates.
            if (cursorMos.isEmpty()) {
                db.getCreateBuilder(ResultCursorType.INSTANCE).insert(ResultCursorType.ENTITY_ID, portfolioId)
                        .insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)
                        .insert(ResultCursorType.SETTING_ID, configId)
                        .insert(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.CONFIG)
                        .insert(ResultCursorType.RESULT_TYPE_ID, resultType)
                        .insert(ResultCursorType.FROM_DATE, minCalculDate)
                        .insert(ResultCursorType.TO_DATE, maxCalculDate).getCreator().create();
            } else {
                db.getUpdateBuilder(ResultCursorType.INSTANCE, cursorConstraint).update(ResultCursorType.FROM_DATE, minCalculDate)
                        .update(ResultCursorType.TO_DATE, maxCalculDate).getUpdater().update();
            }
        }
    }
}
