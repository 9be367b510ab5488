/*
 * Declares what a benchmark constituent exposes: its entity and benchmark records, dates, weights,
 * currency and day offsets, and access to its value series. Values can be preloaded for a key and
 * date range, and loadOrGetConstituentValo returns the series used for valuation. The visit method
 * lets callers branch on the concrete kind of constituent.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.BenchmarkStructureManager;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;

public interface Constituent {
    ManagedObject getEntityMo();
    Key getSourceKey();

    Integer getEntityId();

    Integer getEntityTypeId();

    Date getConstituentBeginDate();

    Date getConstituentEndDate();

    Date getFirstRebalanceDate();

    Double getWeight();

    Double getWeight(Date rebalanceDate, Integer numberOfShares, Db db);

    int getComposition();

    int getDayOffset();

    int getCurrencyDayOffset();

    boolean isLocalCurrency();

    Currency getCurrency();

    //preload constituentsValoCache
    void preloadConstituentValo(Key constituentKey, Date begingDate, Date endDate);

    ConstituentSerie loadOrGetConstituentValo(Date beginDate, Date endDate, int maxOffset, BenchmarkStructureManager bsm, int offsetMaxCurrency);

    int getFrequencyId();

    Integer getCalendarId();

    String getConstituentName();

    Double computeGrossUpNetDownReturn(Double netReturn, Date previousDate, Date date);

    ConstituentKey getKey();

    boolean isHurdleRateAlgorithmActivated();

    ManagedObject getBenchMo();

    int getMaxMissingValues();

    /**
     * The IndexConstituent implementation calls visitor.accept(this), so the overload that matches
     * the concrete type runs.
     */
    void visit(ConstituentVisitor visitor);

    Double getDayConvention();

    Double getHurdleRatePercentage();
}
