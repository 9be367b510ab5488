/*
 * Static helpers that follow a total-return setting's ENTITY_TYPE_ID and ENTITY_ID to the object
 * it targets in a MoSet: a portfolio share class, its portfolio, a benchmark or a composite index,
 * plus a currency lookup by ID. Most lookups use findMo with a single-field key and return null
 * when an input is null or the entity type does not match, so chained calls such as
 * getPortfolioFromSetting pass that null along. getPortfolioFromSelectedSettingMo instead throws
 * when the selected setting is not a share-class setting. filterClosingDateForBenchmarkIndex is a
 * predicate that returns false for closed benchmarks and indices.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

public class TotalReturnSettingsUtils {

    /**
     * Starts from the last selected setting and resolves the share, then the portfolio, through
     * link fields with MoLinkUtils rather than key lookups.
     */
    public static ManagedObject getPortfolioFromSelectedSettingMo(final MoSelectionHandler selectionHandler, final MoSet moSet) {
        // Get settings selected
        final ManagedObject settingMo = selectionHandler.getLastSelectedMo(TotalReturnSettingType.INSTANCE);
        // Get share mo linked to settings (entity type PORTF_SHARE)
        final Integer entityTypeId = (Integer) settingMo.get((Field) TotalReturnSettingType.ENTITY_TYPE_ID);
        // Only entity type PORTF_SHARE (share class) has a portfolio reachable through the share.
        if (TEntityTypeType.PORTF_SHARE != entityTypeId.intValue()) {
            throw new InvalidCodeException("Wrong entity type on setting : " + entityTypeId);
        }
        // After the check above, the entity type is the share type; the object type derived from
        // it tells findTargetMo what ENTITY_ID points to.
        final ObjectType entityObjectType = TEntityTypeType.getObjectTypeFromEntityType(entityTypeId);
        final ManagedObject shareMo = MoLinkUtils.findTargetMo(settingMo, (Field) TotalReturnSettingType.ENTITY_ID, entityObjectType, moSet);

        // Get Portfolio Mo
        return MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
    }

    /**
     * Returns false only in the BENCHMARK_INDEX view, when the setting targets an existing
     * benchmark or composite index and DateUtils.isAfter reports now after its close date. Every
     * other case returns true, including a missing target, a null date, another entity type or
     * another settings type. Example: an index closed last month gives false under
     * BENCHMARK_INDEX, and the same setting under another settings type gives true.
     */
    public static boolean filterClosingDateForBenchmarkIndex(final MoSet moSet, final ManagedObject settingMo,
            final TotalReturnSettingFrameType.TotalReturnSettings settingsType) {
        if (TotalReturnSettingFrameType.TotalReturnSettings.BENCHMARK_INDEX == settingsType) {
            // Entity type 2: benchmark
            if (IntegerUtils.equals((Integer) settingMo.get((Field) TotalReturnSettingType.ENTITY_TYPE_ID), Integer.valueOf(TEntityTypeType.BENCHMARK))) {
                final ManagedObject benchmarkMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE,
                        (Integer) settingMo.get((Field) TotalReturnSettingType.ENTITY_ID)));
                // A benchmark missing from the set keeps the row rather than hiding it.
                if (benchmarkMo == null) {
                    return true;
                }

                final Date closingDate = (Date) benchmarkMo.get((Field) BenchmarkType.CLOSING_DATE);
                if (closingDate == null) {
                    return true;
                }

                // A closing date not yet passed falls through to the final return true.
                if (DateUtils.isAfter(new Date(), closingDate)) {
                    return false;
                }

            // Entity type 4: composite index
            } else if (IntegerUtils.equals((Integer) settingMo.get((Field) TotalReturnSettingType.ENTITY_TYPE_ID), Integer.valueOf(TEntityTypeType.INDEX))) {
                final ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE,
                        (Integer) settingMo.get((Field) TotalReturnSettingType.ENTITY_ID)));
                if (indexMo == null) {
                    return true;
                }

                final Date closeDate = (Date) indexMo.get((Field) CompositeIndexType.CLOSE_DATE);
                if (closeDate == null) {
                    return true;
                }

                if (DateUtils.isAfter(new Date(), closeDate)) {
                    return false;
                }
            } else {
                // Settings with any other entity type are never filtered out.
                return true;
            }
        }
        return true;
    }

    /**
     * @param settingMo
     * @param moSet
     * @return Portfolio linked to the share targeted by the setting
     */
    public static ManagedObject getPortfolioFromSetting(final ManagedObject settingMo, final MoSet moSet) {
        return getPortfolioFromShare(getShareFromSetting(settingMo, moSet), moSet);
    }

    /**
     * Returns null for a null setting or for any entity type other than share class; otherwise
     * ENTITY_ID is used as the share's single key.
     */
    public static ManagedObject getShareFromSetting(final ManagedObject settingMo, final MoSet moSet) {
        if (settingMo == null) {
            return null;
        }
        if (!IntegerUtils.equals(Integer.valueOf(TEntityTypeType.PORTF_SHARE), (Integer) settingMo.get((Field) TotalReturnSettingType.ENTITY_TYPE_ID))) {
            return null;
        }
        return moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, (Integer) settingMo.get((Field) TotalReturnSettingType.ENTITY_ID)));
    }

    public static ManagedObject getPortfolioFromShare(final ManagedObject shareMo, final MoSet moSet) {
        if (shareMo == null) {
            return null;
        }
        // The share's PORTF_ID is used as the portfolio's single key.
        return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, (Integer) shareMo.get((Field) PortfolioShareClassType.PORTF_ID)));
    }

    public static ManagedObject getCurrencyMo(final Integer currencyId, final MoSet moSet) {
        // A null ID returns null before any key is built.
        if (currencyId == null) {
            return null;
        }

        return moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, currencyId));
    }
}
