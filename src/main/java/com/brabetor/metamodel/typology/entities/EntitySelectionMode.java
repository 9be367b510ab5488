/*
 * Enumerates entity selection modes, each tied to a display label, a numeric entity type id and
 * the metamodel ObjectType of that entity. Most labels come from ATRResource once, when the enum
 * class loads, so a later change of resources does not change them. EntitySelectionModeUtils maps
 * a type id back to a constant and dispatches each constant to a visitor method.
 */
package com.brabetor.metamodel.typology.entities;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;

public enum EntitySelectionMode {

    /**
     * EMPTY has an empty label, type id -1 and no object type, so getObjectType returns null for
     * it.
     */
    EMPTY("", -1, null),
    /**
     * ALL_PORTFOLIOS and PORTFOLIO share type id 1 and PortfolioType, so a lookup that scans
     * values in declaration order finds ALL_PORTFOLIOS first.
     */
    ALL_PORTFOLIOS(ATRResource.getString("AllPortfolios"), 1, PortfolioType.INSTANCE),
    SETTING_GROUP(ATRResource.getString("settingGroup"), 31, SettingGroupType.INSTANCE),
    PORTFOLIO(ATRResource.getString("portfolio"), 1, PortfolioType.INSTANCE),
    SHARE(ATRResource.getString("portfShare"), 11, PortfolioShareClassType.INSTANCE),
    INDEX(ATRResource.getString("Index"), 4, CompositeIndexType.INSTANCE),
    INDEX_LOT(ATRResource.getString("group.index"), 52, IndexLotType.INSTANCE),
    BENCHMARK(ATRResource.getString("Benchmark"), 2, BenchmarkType.INSTANCE),
    BENCHMARK_LOT(ATRResource.getString("group.benchmarks"), 15, BenchmarkLotType.INSTANCE),
    PORTFOLIO_LOT(ATRResource.getString("group.portfolios"), 13, PortfolioLotType.INSTANCE),
    FIRM(ATRResource.getString("firm"), 58, GipsFirmType.INSTANCE),
    COMPOSITE(ATRResource.getString("Composite"), 60, GipsCompositeType.INSTANCE),
    COMPOSITE_LOT(ATRResource.getString("group.composite"), 73, CompositeLotType.INSTANCE),
    /**
     * XPERF uses a literal label instead of a resource lookup and, like EMPTY, has no object type.
     */
    XPERF("XPerf", 96, null),
    THIRD_PARTY(ATRResource.getString("thirdParty"), 104, ThirdPartyType.INSTANCE);

    private final String translation;
    private final int entityTypeId;
    private final ObjectType objectType;

    private EntitySelectionMode(String translation, int entityTypeId, ObjectType objectType) {

        this.translation = translation;
        this.entityTypeId = entityTypeId;
        this.objectType = objectType;
    }

    /**
     * Returns the label fixed at construction, so a list that renders constants through toString
     * shows it; EMPTY shows as an empty string.
     */
    @Override
    public String toString() {

        return translation;
    }

    public int getEntityTypeId() {

        return entityTypeId;
    }

    public ObjectType getObjectType() {

        return objectType;
    }
}
