/*
 * Chooses a row style for each total return setting in a table: rows whose entity is a closed
 * benchmark, a closed composite index, or a share or portfolio that is not alive get
 * DeletedTableStyle, and all others get Style.NULL. getStyle dispatches on ENTITY_TYPE_ID to one
 * helper per entity kind, and each helper resolves the entity through the shared MoSet.
 */
package com.brabetor.client.totalreturn.externalperf.settings.panels;

import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsUtils;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.table.renderers.DeletedTableStyle;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

public class SettingsTableRendererParameters implements RendererParameters {

    private final MoSet moSet;

    public SettingsTableRendererParameters(MoSet moSet) {
        this.moSet = moSet;
    }

    public Style getStyle(ManagedObject settingMo) {

        // ENTITY_TYPE_ID is unboxed here, so the setting must have it set.
        int entityTypeId = settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID).intValue();

        switch (entityTypeId) {
        case TEntityTypeType.BENCHMARK:
            return getStyleForBenchmark(settingMo);

        case TEntityTypeType.INDEX:
            return getStyleForIndex(settingMo);

        case TEntityTypeType.PORTF_SHARE:
            return getStyleForShares(settingMo);
        // Entity types other than benchmark, index and portfolio share get no special style.
        default:
            return Style.NULL;
        }
    }

    private Style getStyleForShares(ManagedObject settingMo) {
        ManagedObject shareMo = TotalReturnSettingsUtils.getShareFromSetting(settingMo, moSet);
        // IS_ALIVE counts as dead unless it is exactly TRUE, so a null flag also marks the row
        // deleted.
        if ((shareMo != null) && !Boolean.TRUE.equals(shareMo.get(PortfolioShareClassType.IS_ALIVE))){
            return DeletedTableStyle.STYLE;
        }
        // The portfolio is checked only once the share itself has passed as alive or not found.
        ManagedObject portfolioMo = TotalReturnSettingsUtils.getPortfolioFromShare(shareMo, moSet);
        if ((portfolioMo != null ) && !Boolean.TRUE.equals(portfolioMo.get(PortfolioType.IS_ALIVE))){
            return DeletedTableStyle.STYLE;
        }
        return Style.NULL;
    }

    private Style getStyleForBenchmark(ManagedObject settingMo) {
        // ENTITY_ID is used as the benchmark key; a benchmark not found in the MoSet gets the
        // normal style.
        ManagedObject benchmarkMo = moSet.findMo(KeyBuilder.createSingle(BenchmarkType.INSTANCE, settingMo
                .get(TotalReturnSettingType.ENTITY_ID)));
        if (benchmarkMo != null) {
            Date closingDate = benchmarkMo.get(BenchmarkType.CLOSING_DATE);
            Date now = new Date();
            // The check uses the current time on each render, e.g. a closing date of yesterday
            // gives the deleted style, while a null closing date never does.
            if ((closingDate != null) && DateUtils.isAfter(now, closingDate)) {
                return DeletedTableStyle.STYLE;
            }
        }
        return Style.NULL;
    }

    private Style getStyleForIndex(ManagedObject settingMo) {
        // Same rule as for benchmarks, keyed on a composite index and its CLOSE_DATE.
        ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, settingMo
                .get(TotalReturnSettingType.ENTITY_ID)));
        if (indexMo != null) {
            Date closeDate = indexMo.get(CompositeIndexType.CLOSE_DATE);
            Date now = new Date();
            if ((closeDate != null) && DateUtils.isAfter(now, closeDate)) {
                return DeletedTableStyle.STYLE;
            }
        }
        return Style.NULL;
    }

}
