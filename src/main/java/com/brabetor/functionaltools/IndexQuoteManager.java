package com.brabetor.functionaltools;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.functions.rate.AttxForwardRatesType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Lazily loads and caches index quotes per id for a date range that grows to cover any requested
 * date. Each cache holds an open query until close() is called, so instances must be closed.
 * Getters return null when no quote exists for the exact date.
 */
public class IndexQuoteManager implements AutoCloseable {

    private final Date beginDate;
    private final Date endDate;
    private final Db db;

    private Container forwardRateContainer;
    private Container inflationCoefContainer;
    private Container indexContainer;
    private Container riskFreeRateContainer;

    public IndexQuoteManager(Date beginDate, Date endDate, Db db) {
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.db = db;
    }

    @Override
    public void close() {
        // Containers are created lazily on first use, so only those that exist are closed.
        Optional.ofNullable(indexContainer).ifPresent(Container::close);
        Optional.ofNullable(riskFreeRateContainer).ifPresent(Container::close);
        Optional.ofNullable(inflationCoefContainer).ifPresent(Container::close);
        Optional.ofNullable(forwardRateContainer).ifPresent(Container::close);
    }

    /**
     * Get the forward rate for a currency. The currency id must be the currency
     * of the Financial instrument for which we want the Forward rate.
     * @param currencyId id of the currency of interest.
     * @param date date of the value.
     * @return the forward rate.
     */
    public Double getForwardRate(Integer currencyId, Date date) {
        if (forwardRateContainer == null) {
            createForwardRateContainer();
        }
        return forwardRateContainer.getRate(currencyId, date);
    }

    /**
     * Get the forward value for a currency. The currency id must be the currency
     * of the Financial instrument for which we want the Forward value.
     * @param currencyId id of the currency of interest.
     * @param date date of the value.
     * @return the forward value.
     */
    public Double getForwardValue(Integer currencyId, Date date) {
        if (forwardRateContainer == null) {
            createForwardRateContainer();
        }
        return forwardRateContainer.getValue(currencyId, date);
    }
    
    /**
     * Get the inflation value for an instrument.
     * @param instrId id of the instrument of interest.
     * @param date date of the value.
     * @return the inflation value.
     */
    public Double getInflationValue(Integer instrId, Date date) {
        if (inflationCoefContainer == null) {
            createInflationCoefContainer();
        }
        return inflationCoefContainer.getValue(instrId, date);
    }
    
    /**
     * Get the riskFree value for an index.
     * @param indexId id of the index of interest.
     * @param date date of the value.
     * @return the riskFree value.
     */
    public Double getRiskFreeValue(Integer indexId, Date date) {
        if (indexContainer == null) {
            createIndexContainer();
        }
        return indexContainer.getValue(indexId, date);
    }
    
    /**
     * Get the unhedged value for an index.
     * @param indexId id of the index of interest.
     * @param date date of the value.
     * @return the unhedged value.
     */
    public Double getUnhedgedValue(Integer indexId, Date date) {
        if (indexContainer == null) {
            createIndexContainer();
        }
        return indexContainer.getUnhedgedValue(indexId, date);
    }
    
    /**
     * Get the local value for an index.
     * @param indexId id of the index of interest.
     * @param date date of the value.
     * @return local value.
     */
    public Double getRiskFreeLocalValue(Integer indexId, Date date) {
        if (indexContainer == null) {
            createIndexContainer();
        }
        return indexContainer.getLocalValue(indexId, date);
    }

    /**
     * Get the quote rate for an index.
     * @param indexId id of the index of interest.
     * @param date date of the value.
     * @return the quote rate.
     */
    public Double getIndexQuoteRate(Integer indexId, Date date) {
        if (indexContainer == null) {
            createIndexContainer();
        }
        return indexContainer.getRate(indexId, date);
    }

    
    /**
     * Get the marketCap for an index.
     * @param indexId id of the index of interest.
     * @param date date of the value.
     * @return the marketCap.
     */
    public Double getIndexMarketCap(Integer indexId, Date date) {
        if (indexContainer == null) {
            createIndexContainer();
        }
        return indexContainer.getMarketCap(indexId, date);
    }

    /**
     * Get the risk free rate for a currency. The currency id must be the currency
     * of the Financial instrument for which we want the rate.
     * @param currencyId id of the currency of interest.
     * @param date date of the value.
     * @return the risk free rate.
     */
    public Double getRiskFreeRate(Integer currencyId, Date date) {
        if (riskFreeRateContainer == null) {
            createRiskFreeRateContainer();
        }
        return riskFreeRateContainer.getRate(currencyId, date);
    }

    /**
     * Get the risk free rate value for a currency. The currency id must be the currency
     * of the Financial instrument for which we want the rate.
     * @param currencyId id of the currency of interest.
     * @param date date of the value.
     * @return the risk free rate value.
     */
    public Double getRiskFreeRateValue(Integer currencyId, Date date) {
        if (riskFreeRateContainer == null) {
            createRiskFreeRateContainer();
        }
        return riskFreeRateContainer.getValue(currencyId, date);
    }

    private void createRiskFreeRateContainer() {
        // Keyed by currency id. A currency's quotes are found through the index linked to it by
        // INDEX_ID.
        riskFreeRateContainer = new Container(TCurrencyType.ID, beginDate, endDate, db,
                (b, e) -> Constraints.and(
                        Constraints.equal(TCurrencyType.INDEX_ID, IndexQuoteType.INDEX_ID),
                        Constraints.greaterThan(IndexQuoteType.IDXQ_DATE, b),
                        Constraints.lesserThan(IndexQuoteType.IDXQ_DATE, e))
        );
    }
    
    private void createIndexContainer() {
    	// Keyed directly by the quote's index id. This container is shared by the risk-free,
    	// unhedged, local, rate and market-cap getters, which differ only in the field they read.
    	indexContainer = new Container(IndexQuoteType.INDEX_ID, beginDate, endDate, db,
                (b, e) -> Constraints.and(
                        Constraints.greaterThan(IndexQuoteType.IDXQ_DATE, b),
                        Constraints.lesserThan(IndexQuoteType.IDXQ_DATE, e))
        );
    }
    
    /**
     * Besides quotes inside the range, this also loads the quote dated on the instrument's issue
     * date, wherever that date falls. Only instruments passing the enabled constraint are
     * included.
     */
    private void createInflationCoefContainer() {
    	inflationCoefContainer = new Container(ATTRInstrumentType.ID, beginDate, endDate, db,
                (b, e) -> Constraints.and(
                		Constraints.equal(IndexQuoteType.INDEX_ID, ATTRInstrumentType.INDEX_ID),
                		ATTRInstrumentType.getInstrumentEnabledConstraint(),
                		Constraints.or(
                				Constraints.and(
                							Constraints.greaterThan(IndexQuoteType.IDXQ_DATE, b),
                							Constraints.lesserThan(IndexQuoteType.IDXQ_DATE, e)),
                				Constraints.equal(ATTRInstrumentType.ISSUE_DATE, IndexQuoteType.IDXQ_DATE)
                			)
                		)
        );
    }

    private void createForwardRateContainer() {
        // Keyed by the currency id of the forward-rate record, joined to quotes on its INDEX_ID.
        forwardRateContainer = new Container(AttxForwardRatesType.CURRENCY_ID, beginDate, endDate, db,
                (b, e) -> Constraints.and(
                        Constraints.equal(AttxForwardRatesType.INDEX_ID, IndexQuoteType.INDEX_ID),
                        Constraints.greaterThan(IndexQuoteType.IDXQ_DATE, b),
                        Constraints.lesserThan(IndexQuoteType.IDXQ_DATE, e))
        );
    }

    /**
     * Builds the part of the quote constraint that depends on the date range, so a container can
     * rebuild its query when the range grows.
     */
    private interface ConstraintBuilder {
        Constraint create(Date beginDate, Date endDate);
    }

    /**
     * Caches all quotes of one id within (beginDate, endDate), keyed by quote date, and holds one
     * reusable parameterised query for loading further ids.
     */
    private static class Container {
        private final ValueOperand idOperand;
        private final Map<Integer, Map<Date, ManagedObject>> quotesById = new HashMap<>();
        private final Db db;
        private final ConstraintBuilder constraintBuilder;
        
        private Date beginDate;
        private Date endDate;
        private Query query;

        /**
         * Builds the query immediately, so the Db is used at construction time.
         */
        private Container(Field idField, Date beginDate, Date endDate, Db db, ConstraintBuilder constraintBuilder) {
            this.beginDate = beginDate;
            this.endDate = endDate;
            this.idOperand = new ValueOperand(idField);
            this.constraintBuilder = constraintBuilder;
            this.db = db;
            createQuery();
        }

        public Double getRate(Integer id, Date date) {
            return getValue(id, date, IndexQuoteType.IDXQ_RATE);
        }

        public Double getValue(Integer id, Date date) {
            return getValue(id, date, IndexQuoteType.IDXQ_VALUE);
        }
        
        Double getUnhedgedValue(Integer id, Date date) {
        	return getValue(id, date, IndexQuoteType.IDXQ_VALUE_UNHEDGED);
        }
        
        Double getLocalValue(Integer id, Date date) {
        	return getValue(id, date, IndexQuoteType.IDXQ_LOCAL_VALUE);
        }
        
        Double getMarketCap(Integer id, Date date) {
        	return getValue(id, date, IndexQuoteType.IDXQ_MARKET_CAP);
        }

        /**
         * Returns the field of the quote dated exactly on the given date, or null when no such
         * quote exists. There is no fallback to a nearby date. The cache only ever widens the date
         * range, never narrows it.
         */
        private Double getValue(Integer id, Date date, DoubleField field) {
            // If the date range expands then the cache is dropped and the query recreated
            if (date.before(beginDate)) {
                // Widening the range invalidates every cached id, because each list was loaded for
                // the old bounds. The whole cache is dropped rather than only the affected id.
                beginDate = date;
                quotesById.clear();
                createQuery();
            }
            if (date.after(endDate)) {
                endDate = date;
                quotesById.clear();
                createQuery();
            }

            // An id already loaded is served from the cache even when its map is empty, so an id
            // with no quotes costs one query per range.
            if (quotesById.containsKey(id)) {
                return findFieldData(field, date, quotesById.get(id));
            }

            // Convert the execution list to a map where the key is the quote date
            idOperand.setValue(id);
            MoList listQuotes = query.executeAsMoList();
            Map<Date, ManagedObject> tmp = createMapByDate(listQuotes);
            quotesById.put(id, tmp);

            // And finally get value
            return findFieldData(field, date, tmp);
        }

        private void createQuery() {
            // Releases the previous query before replacing it. The query is built with
            // getNotAutoClosedQuery, so it stays open until closed here or in close().
            close();
            // Query getting all index quotes for one id between two dates
            query = db.getQueryBuilder(IndexQuoteType.INSTANCE,
                        Constraints.and(
                                constraintBuilder.create(beginDate, endDate),
                                // Restrict to the requested id
                                Constraints.equal(idOperand)
                        )
                    )
                    .selectAll()
                    .getNotAutoClosedQuery();
        }

        /**
         * Keys quotes by their date. If two quotes share a date, the later one in the list
         * replaces the earlier.
         */
        private Map<Date, ManagedObject> createMapByDate(List<ManagedObject> listQuotes) {
            HashMap<Date, ManagedObject> tmp = new HashMap<>();
            for (ManagedObject quoteMo : listQuotes) {
                tmp.put(quoteMo.get(IndexQuoteType.IDXQ_DATE), quoteMo);
            }
            return tmp;
        }

        private Double findFieldData(DoubleField field, Date date, Map<Date, ManagedObject> quotes) {
            ManagedObject quoteMo = quotes.get(date);
            if (quoteMo == null) {
                return null;
            }
            return quoteMo.get(field);
        }

        public void close() {
            if (query == null) {
                return;
            }
            // Errors on close are swallowed so that one failing query does not stop the manager
            // from closing the others.
            try {
                query.close();
            }
            catch (Exception ignored) {
            }
        }
    }
}
