/*
 * Writes up to ten indicator result rows for each asset allocation report result that is created
 * or updated, reading them from numbered input fields such as IND_TYPE_CODE_1 to IND_TYPE_CODE_10.
 * Each code is resolved to an indicator type id through a cache loaded from the database. When
 * creation is enabled, an unknown code first inserts a new indicator type. Rows are inserted
 * through batch creators whose columns are bound to reusable accessors: run sets the accessor
 * values, then create queues a row and applyAll writes it. The creators are rebuilt on each run
 * and flushed and closed by the on-commit functor.
 */
package com.brabetor.di.rules.modification.assetallocation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.mo.utils.nextid.NextIdUtils;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportIndicatorResultType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class AssetAllocationIndicatorResultCreationRuleFunctor implements LoadFunctor.LoadFunctorWithUpdatedFieldsAndPreviousMo {
    private static final String INDICATOR_TYPE_CREATION = "IndicatorTypeCreation";
    private static final String INDICATOR_TYPE_CODE_FIELD_PREFIX = "IND_TYPE_CODE_";
    private static final String INDICATOR_PTF_VALUE_FIELD_PREFIX = "IND_PTF_VALUE_";
    private static final String INDICATOR_PTF_WEIGHTED_VALUE_FIELD_PREFIX = "IND_PTF_WEIGHTED_VALUE_";
    private static final String INDICATOR_BMK_VALUE_FIELD_PREFIX = "IND_BMK_VALUE_";
    private static final String INDICATOR_BMK_WEIGHTED_VALUE_FIELD_PREFIX = "IND_BMK_WEIGHTED_VALUE_";
    private static final int INDICATOR_COUNT = 10;

    /**
     * One accessor per column of the indicator result type; the value held when create() is called
     * is what the inserted row gets, so the whole map is reset before each row.
     */
    private final Map<Field, UpdatableGenericAccessor> indicatorResultUpdatableAccessorByField = new HashMap<>();
    private final Map<Field, UpdatableGenericAccessor> indicatorTypeUpdatableAccessorByField = new HashMap<>();
    /**
     * Cache from indicator code, stored truncated to the code column length, to type id; loaded
     * from the database, then extended by createIndicatorType so a new code is inserted only once.
     */
    private final Map<String, Integer> indicatorTypeIdByCode = new HashMap<>();
    private final boolean isIndicatorTypeCreation;

    /**
     * Both creators are null before the first run and after applyAllAndClose, which checks for
     * null before flushing.
     */
    private BatchCreator indicatorTypeBatchCreator;
    private BatchCreator indicatorResultBatchCreator;

    AssetAllocationIndicatorResultCreationRuleFunctor(Rule.RuleParameter[] parameters) {
        this.isIndicatorTypeCreation = getIndicatorTypeCreation(parameters);
    }

    @Override
    public void run(ManagedObject newMo, ManagedObject previousMo, Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        // A fresh id provider with a step of one is taken on each run and is used only when a
        // missing indicator type has to be created.
        NextIdProvider indicatorTypeIdProvider = NextIdUtils.getNextIdProvider(1, TIndicatorTypeType.INSTANCE, db);

        // The table is queried only while the cache is empty, normally once; if the table has no
        // rows and no type gets created, the query repeats on each run.
        if (indicatorTypeIdByCode.isEmpty()) {
            MoList indicatorTypeMos = db.getQueryBuilder(TIndicatorTypeType.INSTANCE)
                    .select(TIndicatorTypeType.EXT_CODE)
                    .getQuery()
                    .executeAsMoList();

            indicatorTypeMos.forEach((mo) -> indicatorTypeIdByCode.put(mo.getCode(), mo.get(TIndicatorTypeType.ID)));
        }

        // Called on every run, so the accessor maps and batch creators are rebuilt each time; the
        // fields set below must belong to these fresh creators. The previous creators are closed first.
        applyAllAndClose();
        initBatchCreators(db);

        // The parent result id is written into REP_ASSET_ALLOC_RESULT_ID of every indicator row
        // created for this result.
        Long resultId = newMo.get(AssetAllocationReportResultType.ID);

        // Slots run from 1 to 10 inclusive; the slot number is appended to each prefix, so slot 3
        // reads IND_PTF_VALUE_3, IND_BMK_VALUE_3 and the other numbered fields.
        for (int count = 1; count <= INDICATOR_COUNT; count++) {
            String indicatorTypeCode = getFieldStringValue(rulesContext, count);
            Double indicatorPtfValue = getFieldDoubleValue(rulesContext, count, INDICATOR_PTF_VALUE_FIELD_PREFIX);
            Double indicatorPtfWeightedValue = getFieldDoubleValue(rulesContext, count, INDICATOR_PTF_WEIGHTED_VALUE_FIELD_PREFIX);
            Double indicatorBmkValue = getFieldDoubleValue(rulesContext, count, INDICATOR_BMK_VALUE_FIELD_PREFIX);
            Double indicatorBmkWeightedValue = getFieldDoubleValue(rulesContext, count, INDICATOR_BMK_WEIGHTED_VALUE_FIELD_PREFIX);

            // A slot is skipped when its code is null, which covers both a stream without that
            // field and an empty input value; its numeric values are then ignored.
            if (indicatorTypeCode != null) {
                // Truncating before the lookup makes long codes match what is stored; for example,
                // with a maximum length of 10, ABCDEFGHIJKL and ABCDEFGHIJXY both resolve to
                // ABCDEFGHIJ and share one type.
                String truncatedIndicatorCode = StringUtils.truncate(indicatorTypeCode, TIndicatorTypeType.EXT_CODE.getMaxLength());
                Integer indicatorTypeId = indicatorTypeIdByCode.get(truncatedIndicatorCode);

                // With creation disabled, an unknown code leaves indicatorTypeId null and the row
                // is still written with an empty INDICATOR.
                if (isIndicatorTypeCreation && indicatorTypeId == null) {
                    // We have to create a new indicator type
                    indicatorTypeId = createIndicatorType(rulesContext, indicatorTypeIdProvider, indicatorTypeCode, truncatedIndicatorCode);
                }

                // Resetting every column to its default keeps values from the previous slot out of
                // columns that are not set below.
                for (Field field : indicatorResultUpdatableAccessorByField.keySet()) {
                	indicatorResultUpdatableAccessorByField.get(field).setValue(field.getDefaultValue());
                }
                
                indicatorResultUpdatableAccessorByField.get(AssetAllocationReportIndicatorResultType.REP_ASSET_ALLOC_RESULT_ID).setValue(resultId);
                indicatorResultUpdatableAccessorByField.get(AssetAllocationReportIndicatorResultType.INDICATOR).setValue(indicatorTypeId);
                indicatorResultUpdatableAccessorByField.get(AssetAllocationReportIndicatorResultType.PTF_VALUE).setValue(indicatorPtfValue);
                indicatorResultUpdatableAccessorByField.get(AssetAllocationReportIndicatorResultType.PTF_WEIGHTED_VALUE).setValue(indicatorPtfWeightedValue);
                indicatorResultUpdatableAccessorByField.get(AssetAllocationReportIndicatorResultType.BMK_VALUE).setValue(indicatorBmkValue);
                indicatorResultUpdatableAccessorByField.get(AssetAllocationReportIndicatorResultType.BMK_WEIGHTED_VALUE).setValue(indicatorBmkWeightedValue);
                
                // Each row is flushed right after it is queued, so the accessors can be
                // overwritten for the next slot without losing this row.
                indicatorResultBatchCreator.create();
                indicatorResultBatchCreator.applyAll();

                rulesContext.getFollowupHandler().entryCreated(AssetAllocationReportIndicatorResultType.INSTANCE);
            }
        }
    }

    /**
     * Takes the next id, inserts the type with its code and name truncated separately to their own
     * column lengths, and caches the id under the truncated code so later slots and runs reuse it.
     */
    private Integer createIndicatorType(RulesManager.RulesContext rulesContext, NextIdProvider indicatorTypeIdProvider, String indicatorTypeCode, String truncatedIndicatorCode) {
        int newIndicatorTypeId = indicatorTypeIdProvider.nextId();
        
        for (Field field : indicatorTypeUpdatableAccessorByField.keySet()) {
        	indicatorTypeUpdatableAccessorByField.get(field).setValue(field.getDefaultValue());
        }
        
        indicatorTypeUpdatableAccessorByField.get(TIndicatorTypeType.ID).setValue(newIndicatorTypeId);
        indicatorTypeUpdatableAccessorByField.get(TIndicatorTypeType.EXT_CODE).setValue(truncatedIndicatorCode);
        indicatorTypeUpdatableAccessorByField.get(TIndicatorTypeType.EXT_NAME).setValue(StringUtils.truncate(indicatorTypeCode, TIndicatorTypeType.EXT_NAME.getMaxLength()));
        
        indicatorTypeBatchCreator.create();
        indicatorTypeBatchCreator.applyAll();

        rulesContext.getFollowupHandler().entryCreated(TIndicatorTypeType.INSTANCE);

        indicatorTypeIdByCode.put(truncatedIndicatorCode, newIndicatorTypeId);
        return newIndicatorTypeId;
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        // On commit, the creators left open by the last run are flushed and closed.
        return (followupHandler) -> applyAllAndClose();
    }

    /**
     * Binds every column of both types to a new accessor, replacing the map entries under the same
     * field keys, so the maps always feed the creators built here.
     */
    private void initBatchCreators(Db db) {
        CreateBuilder indicatorResultCreateBuilder = db.getCreateBuilder(AssetAllocationReportIndicatorResultType.INSTANCE);
        for(Field field : AssetAllocationReportIndicatorResultType.INSTANCE.getFields()) {
        	UpdatableGenericAccessor accessor = new UpdatableGenericAccessor();
        	indicatorResultUpdatableAccessorByField.put(field, accessor);
        	indicatorResultCreateBuilder.insertWithAccessor(field, accessor);
        }
        indicatorResultBatchCreator = indicatorResultCreateBuilder.getBatchCreator();

        CreateBuilder indicatorTypeCreateBuilder = db.getCreateBuilder(TIndicatorTypeType.INSTANCE);
        for(Field field : TIndicatorTypeType.INSTANCE.getFields()) {
        	UpdatableGenericAccessor accessor = new UpdatableGenericAccessor();
        	indicatorTypeUpdatableAccessorByField.put(field, accessor);
        	indicatorTypeCreateBuilder.insertWithAccessor(field, accessor);
        }
        indicatorTypeBatchCreator = indicatorTypeCreateBuilder.getBatchCreator();
    }

    @Nullable
    private String getFieldStringValue(RulesManager.RulesContext rulesContext, int count) {
        String fieldValue = null;

        // Returns null when the stream has no field for this slot, which makes run skip the slot.
        Dictionary.StreamField streamField = getStreamField(rulesContext, count, INDICATOR_TYPE_CODE_FIELD_PREFIX);
        if (streamField != null) {
            fieldValue = (String) rulesContext.getCurrentDISLine().getValue(streamField.getFormattedDataField());
        }
        return fieldValue;
    }

    private Double getFieldDoubleValue(RulesManager.RulesContext rulesContext, int count, String indicatorFieldPrefix) {
        Double fieldValue = null;
        Dictionary.StreamField streamField = getStreamField(rulesContext, count, indicatorFieldPrefix);

        if (streamField != null) {
            // The numeric fields arrive as strings in the formatted data and are parsed here; a
            // missing field gives null.
            fieldValue = DoubleUtils.parseDouble((String) rulesContext.getCurrentDISLine().getValue(streamField.getFormattedDataField()));
        }
        return fieldValue;
    }

    private Dictionary.StreamField getStreamField(RulesManager.RulesContext rulesContext, int count, String indicatorFieldPrefix) {
        return rulesContext.getCurrentDISLine().getStream().getField(indicatorFieldPrefix + count);
    }

    private boolean getIndicatorTypeCreation(Rule.RuleParameter[] parameters) {
        // Indicator types are created by default, unless the IndicatorTypeCreation parameter disables it
        boolean indicatorTypeCreation = true;
        String isIndicatorCreationValue = RulesRepository.getParamValue(INDICATOR_TYPE_CREATION, parameters);
        if (StringUtils.isNotEmpty(isIndicatorCreationValue)) {
            // Any non-empty value is parsed as a boolean, with true as the fallback.
            indicatorTypeCreation = BooleanUtils.getBooleanValue(isIndicatorCreationValue, true);
        }
        return indicatorTypeCreation;
    }

    /**
     * Flushes any queued rows before closing, and nulls each creator so a second call does
     * nothing.
     */
    private void applyAllAndClose() {
        if (indicatorResultBatchCreator != null) {
            indicatorResultBatchCreator.applyAll();
            indicatorResultBatchCreator.close();
            indicatorResultBatchCreator = null;
        }

        if (indicatorTypeBatchCreator != null) {
            indicatorTypeBatchCreator.applyAll();
            indicatorTypeBatchCreator.close();
            indicatorTypeBatchCreator = null;
        }
    }
}
