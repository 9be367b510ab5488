/*
 * Loads yield curves, their dated points, filtered instruments and portfolio curve affectations
 * from the database on first request, and keeps them in one shared MoSet for the manager's
 * lifetime. Callers ask for a curve by id, or by portfolio and currency, which picks an
 * affectation row by falling back from the most specific match to the default. Two prepared
 * queries, bound through value operands, are reused: one fetches curve points inside the date
 * window given at construction, the other fetches key points to derive a curve's key maturities.
 * Each load records its id so later calls skip the database, and close releases both prepared
 * queries.
 */
package com.brabetor.functionaltools.yieldcurve;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.Utils;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.metamodel.functions.rate.AttxYieldCurveAffectType;
import com.brabetor.metamodel.functions.rate.YieldCurveFilteredInstrType;
import com.brabetor.metamodel.functions.rate.YieldCurveKPType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class YieldCurveManager implements AutoCloseable {
    
    private final Db db;
    
    /**
     * Bound to a curve id just before each run of pointsQuery; the inner point index sets it too.
     */
    private final ValueOperand curveIdOperand;
    /**
     * Both date bounds are strict, so points dated exactly beginDate or endDate are not loaded.
     * Rows come ordered by date then maturity, so each per-date list built from them is in
     * ascending maturity.
     */
    private final Query pointsQuery;
    
    /**
     * One set holds the loaded objects of every type, so resetting a type in it touches every
     * curve.
     */
    private final MoSetBuilder moSetBuilder = MoSetBuilder.init();
    
    /**
     * Portfolio ids whose affectation rows are loaded; null stands for the rows that have no
     * portfolio.
     */
    private final List<Integer> loadedPortfolios = new ArrayList<>();
    /**
     * Ids whose curve row, points and filtered instruments have all been added.
     */
    private final List<Integer> loadedCurves = new ArrayList<>();
    
    private final ValueOperand keyCurveIdOperand;
    private final Query keyPointQuery;
    /**
     * The stored set is the one handed back to callers, so they all share it; resetCurveData does
     * not clear this cache.
     */
    private final Map<Integer, Set<Double>> keyMaturityByCurveId = new HashMap<>();
    
    private final ParamManager paramManager;
    
    private final YieldCurvePointMosByCurveIdAndDate ycPointMosByCurveIdAndDate;
    
    public YieldCurveManager(Date beginDate, Date endDate, Db db, ServicesRepository servicesRepository) {
        this.db = db;
        
        curveIdOperand = new ValueOperand(YieldCurvePointType.CURVE_ID);
        pointsQuery = db.getQueryBuilder(YieldCurvePointType.INSTANCE, Constraints.and(
                Constraints.lesserThan(YieldCurvePointType.DATE, endDate), Constraints.greaterThan(YieldCurvePointType.DATE, beginDate),
                Constraints.equal(curveIdOperand)))
                .selectAll()
                .orderBy(YieldCurvePointType.DATE)
                .orderBy(YieldCurvePointType.MATURITY)
                .getNotAutoClosedQuery();
        
        keyCurveIdOperand = new ValueOperand(YieldCurveKPType.CURVE_ID);
        keyPointQuery = db.getQueryBuilder(YieldCurveKPType.INSTANCE, Constraints.equal(keyCurveIdOperand))
                .selectAll()
                .getNotAutoClosedQuery();
        
        // Supplies the standard key maturities used when a curve yields none of its own.
        paramManager = servicesRepository.get(ParamManager.class);
        
        ycPointMosByCurveIdAndDate = new YieldCurvePointMosByCurveIdAndDate();
    }
    
    @Override
    public void close() {
        safeClose(keyPointQuery);
        safeClose(pointsQuery);
    }
    
    private void safeClose(Query query) {
        try {
            query.close();
        } catch(Exception e) {}
    }
    
    /**
     * Codes 1, 2 and 4 pick the yield, swap or real curve column. Each branch returns, so only the
     * first affectation row is read; any other code gives null, as does finding no row at any
     * fallback level.
     */
    public ManagedObject getYieldCurve(Integer portfId, Integer currencyId, Integer curveTypeId) {
        List<ManagedObject> affectCurves = getPortfolioAffectedCurves(portfId, currencyId);
        
        for(ManagedObject affectCurveMo : affectCurves) {
            if(1 == curveTypeId.intValue()) {
                return getYieldCurve(affectCurveMo.get(AttxYieldCurveAffectType.YIELD_CURVE_ID));
            } else if(2 == curveTypeId.intValue()) {
                return getYieldCurve(affectCurveMo.get(AttxYieldCurveAffectType.SWAP_CURVE_ID));
            } else if(4 == curveTypeId.intValue()) {
                return getYieldCurve(affectCurveMo.get(AttxYieldCurveAffectType.REAL_CURVE_ID));
            }
        }
        
        return null;
    }
    
    /**
     * A null id returns before any loading; otherwise the curve is looked up in the set by a
     * single key of curve type and id.
     */
    public ManagedObject getYieldCurve(Integer curveId) {
        if(curveId==null) return null;
        
        if(!loadedCurves.contains(curveId)) {
            loadYieldCurveAndPoints(curveId);
        }
        
        return moSetBuilder.getMoSet().findMo(KeyBuilder.createSingle(YieldCurveType.INSTANCE, curveId));
    }
    
    /**
     * The date is part of a hash key, so it must equal a loaded point date exactly; the list
     * handed back is the cached one itself, or an empty list.
     */
    public List<ManagedObject> getOrderedCurvePointMos(Integer curveId, Date date) {
        if(!loadedCurves.contains(curveId)) {
            loadYieldCurveAndPoints(curveId);
        }
        return ycPointMosByCurveIdAndDate.getOrderedCurvePointMos(curveId, date);
    }
    
    /**
     * Returns the filtered instrument objects whose curve id field equals curveId.
     */
    public List<ManagedObject> getExcludedInstruments(Integer curveId) {
        if(!loadedCurves.contains(curveId)) {
            loadYieldCurveAndPoints(curveId);
        }
        return moSetBuilder.getMoSet().getAll(YieldCurveFilteredInstrType.INSTANCE,
                new MoFieldFilter(YieldCurveFilteredInstrType.CURVE_ID, curveId));
    }

    /**
     * Reset drops every loaded curve and filtered instrument from the set, not only this curve's.
     * The other loaded curves are therefore cleared and reloaded along with this one.
     */
    public void resetCurveData(Integer curveId) {
        if(loadedCurves.contains(curveId)) {
            // The other curves lose their objects too, so they are reloaded here.
            Set<Integer> otherCurveIds = new HashSet<>(loadedCurves);
            otherCurveIds.remove(curveId);
            moSetBuilder.getMoSet().reset(new ObjectType[]{YieldCurveType.INSTANCE, YieldCurveFilteredInstrType.INSTANCE}, Collections.emptyList());
            ycPointMosByCurveIdAndDate.clear(curveId);
            // Emptied so that each reload below records its id again.
            loadedCurves.clear();
            for(Integer otherCurveId : otherCurveIds) {
                ycPointMosByCurveIdAndDate.clear(otherCurveId);
                loadYieldCurveAndPoints(otherCurveId);
            }
        }
        // Reloads even when the curve was never loaded.
        loadYieldCurveAndPoints(curveId);
    }
    
    /**
     * The first call per id runs the key point query through getMaturities; later calls return the
     * cached set.
     */
    public Set<Double> getCurveMaturities(Integer curveId) {
        if(keyMaturityByCurveId.containsKey(curveId))  {
            return keyMaturityByCurveId.get(curveId);
        }
        
        Set<Double> maturities = getMaturities(curveId);
        keyMaturityByCurveId.put(curveId, maturities);
        return maturities;
    }
    
    /**
     * Loads the curve first if needed and returns the stored flag as is, which may be null.
     */
    public Boolean isGeneratedWithShortTerm(Integer curveId) {
        ManagedObject yieldCurveMo = getYieldCurve(curveId);
        return yieldCurveMo.get(YieldCurveType.IS_GENERATED_WITH_SHORT_TERM);
    }
    
    // Most specific match first: portfolio and currency, then portfolio only, then currency only, then default
    private List<ManagedObject> getPortfolioAffectedCurves(Integer portfId, Integer currencyId) {
        // Affectations are loaded per portfolio, once. The rows with a null portfolio, used by the
        // fallback levels, are loaded once as well.
        if(!loadedPortfolios.contains(portfId)) {
            loadYieldCurveAffect(portfId);
        }
        // Once any portfolio has been resolved, the null-portfolio rows stay loaded for every
        // later call.
        if(!loadedPortfolios.contains(null)) {
            loadYieldCurveAffect(null);
        }
        
        List<ManagedObject> affectMos = moSetBuilder.getMoSet().getAll(AttxYieldCurveAffectType.INSTANCE,
                new CurveAffectMoFilter(portfId, currencyId));
        // Example: for portfolio 7 and currency 3 with no (7, 3) row but a (7, null) row, the
        // second query returns that row. A null argument asks for rows whose field is null, not
        // rows with any value.
        if(!affectMos.isEmpty()) return affectMos;
        
        affectMos = moSetBuilder.getMoSet().getAll(AttxYieldCurveAffectType.INSTANCE,
                new CurveAffectMoFilter(portfId, null));
        if(!affectMos.isEmpty()) return affectMos;
        
        affectMos = moSetBuilder.getMoSet().getAll(AttxYieldCurveAffectType.INSTANCE,
                new CurveAffectMoFilter(null, currencyId));
        if(!affectMos.isEmpty()) return affectMos;
        
        // Default level with both fields null; this list may be empty, which getYieldCurve turns
        // into null.
        affectMos = moSetBuilder.getMoSet().getAll(AttxYieldCurveAffectType.INSTANCE,
                new CurveAffectMoFilter(null, null));
        
        return affectMos;
    }
    
    private void loadYieldCurveAffect(Integer portfId) {
        // A null portfolio selects rows whose portfolio column is null rather than comparing equal
        // to a value.
        moSetBuilder.addAll(db.getQueryBuilder(AttxYieldCurveAffectType.INSTANCE, portfId == null
                ? Constraints.isNull(AttxYieldCurveAffectType.PORTFOLIO_ID)
                : Constraints.equal(AttxYieldCurveAffectType.PORTFOLIO_ID, portfId)).selectAll().getQuery().executeAsMoList());
        loadedPortfolios.add(portfId);
    }
    
    private void loadYieldCurveAndPoints(Integer curveId) {
        // Unlike the points and key point queries, these queries are built and run once per call.
        moSetBuilder.addAll(db.getQueryBuilder(YieldCurveType.INSTANCE,
            Constraints.equal(YieldCurveType.ID, curveId)).selectAll().getQuery().executeAsMoList());
    
        ycPointMosByCurveIdAndDate.loadCurvePointMos(curveId);
    
        moSetBuilder.addAll(db.getQueryBuilder(YieldCurveFilteredInstrType.INSTANCE,
                Constraints.equal(YieldCurveFilteredInstrType.CURVE_ID, curveId)).selectAll().getQuery().executeAsMoList());
        
        // Recorded only after all three loads have run.
        loadedCurves.add(curveId);
    }
    
    private Set<Double> getMaturities(Integer curveId) {
        // The shared operand is set before each run, so the prepared query answers for this curve.
        keyCurveIdOperand.setValue(curveId);
        List<ManagedObject> keyMaturityPointsMos = keyPointQuery.executeAsMoList();
        
        if(keyMaturityPointsMos.isEmpty()) {
            // With no key points, the standard maturities are copied into a new set and the
            // short-term flag is not checked.
            return new HashSet<>(paramManager.getStandardKeyMaturities());
        }
        
        Set<Double> maturities = keyMaturityPointsMos.stream()
                .map(keyMaturityPointsMo -> keyMaturityPointsMo.get(YieldCurveKPType.MATURITY))
                .collect(Collectors.toSet());

        // Boolean.TRUE.equals treats a null flag as false; this call loads the curve if it is not
        // yet loaded.
        if(Boolean.TRUE.equals(isGeneratedWithShortTerm(curveId))) {
            return maturities;
        }
        
        // Example: key points {0.25, 0.5, 2, 5} give {2, 5}; key points {0.5} leave an empty set,
        // so the standard maturities are used.
        return getLongTermMaturities(maturities);
    }

    private HashSet<Double> getLongTermMaturities(Set<Double> keyMaturities) {
        // The set passed in is edited in place; here it is the fresh set collected in
        // getMaturities.
        HashSet<Double> customMaturities = new HashSet<>(removeShortTerm(keyMaturities));
        
        if(!customMaturities.isEmpty()) {
            return customMaturities;
        }
        
        return new HashSet<>(paramManager.getStandardKeyMaturities());
    }

    private Set<Double> removeShortTerm(Set<Double> keyMaturities) {
        for(Iterator<Double> iterator = keyMaturities.iterator(); iterator.hasNext();) {
            Double keyMaturity = iterator.next();
            
            // Maturities under 1 count as short term; a maturity of exactly 1 is kept.
            if(keyMaturity<1) {
                iterator.remove();
            }
        }
        
        return keyMaturities;
    }

    /**
     * Matches a row only when both its portfolio and its currency equal the given values as
     * compared by Utils.equals; there is no wildcard branch, so a null argument is compared
     * against the stored field.
     */
    private static class CurveAffectMoFilter implements MoFilter {
        private final Integer portfId;
        private final Integer currencyId;
    
        CurveAffectMoFilter(Integer portfId, Integer currencyId) {
            this.portfId = portfId;
            this.currencyId = currencyId;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            if(Utils.equals(mo.get(AttxYieldCurveAffectType.PORTFOLIO_ID), portfId)
                    && Utils.equals(mo.get(AttxYieldCurveAffectType.CURRENCY_ID), currencyId)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Groups loaded points by curve id and point date, each list keeping the query's ascending
     * maturity order.
     */
    private class YieldCurvePointMosByCurveIdAndDate {
        private final Map<KeyPair<Integer, Date>, List<ManagedObject>> orderedCurvePointMosByCurveIdAndDate = new HashMap<>();
    
        void loadCurvePointMos(Integer curveId) {
            curveIdOperand.setValue(curveId);
            List<ManagedObject> curvePointMos = pointsQuery.executeAsMoList();

            for(ManagedObject curvePointMo : curvePointMos) {
                KeyPair<Integer, Date> keyPair = new KeyPair<>(curveId, curvePointMo.get(YieldCurvePointType.DATE));

                // Points are appended in query order, so a list stays sorted by maturity for that
                // date.
                List<ManagedObject> mos = orderedCurvePointMosByCurveIdAndDate.computeIfAbsent(keyPair, k->new ArrayList<>());
                mos.add(curvePointMo);
            }
        }
        
        List<ManagedObject> getOrderedCurvePointMos(Integer curveId, Date date) {
            List<ManagedObject> curvePointMos = orderedCurvePointMosByCurveIdAndDate.get(new KeyPair<>(curveId, date));
            
            if(curvePointMos==null) {
                return Collections.emptyList();
            }
            
            return curvePointMos;
        }

        /**
         * Empties the matching lists but keeps their keys, so lookups for those dates return an
         * empty list until points are loaded again; lists already handed to callers are emptied as
         * well.
         */
        public void clear(Integer curveId) {
            final Set<KeyPair<Integer, Date>> curveIdAndDates = orderedCurvePointMosByCurveIdAndDate.keySet();
            curveIdAndDates.stream()
                    .filter(keyPair -> curveId.equals(keyPair.getFirst()))
                    .forEach(keyPair -> {
                        List<ManagedObject> mos = orderedCurvePointMosByCurveIdAndDate.get(keyPair);
                        mos.clear();
                    });
        }
    }
}
