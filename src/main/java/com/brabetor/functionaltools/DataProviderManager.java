/*
 * Declares the lookups of data provider ids and names per instrument and date, plus the calls that
 * change a manager's state (ingoing or outgoing instrument, forced providers, quote providers).
 * The built-in DEFAULT implementation is used when no real provider configuration exists. In it,
 * every id lookup returns -1, every name lookup returns the undefined provider's external name,
 * and every state-changing method does nothing.
 */
package com.brabetor.functionaltools;

import com.brabetor.metamodel.typology.TDataProviderType;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public interface DataProviderManager {

    /**
     * The mutators of this fallback ignore their arguments, so one shared instance can be handed
     * to any caller and no caller's calls affect another.
     */
    DataProviderManager DEFAULT = new DataProviderManager() {

        @Override
        public Set<Integer> getAllDataProviderIds() {
            // Builds a fresh mutable HashSet around the single -1 on each call, unlike the
            // immutable singleton lists returned by the other lookups.
            return new HashSet<>(Collections.singletonList(-1));
        }

        @Override
        public List<Integer> getOrderedDataProviderIdsWithQuote() {
            return Collections.singletonList(-1);
        }

        @Override
        public List<Integer> getOrderedDataProviderIdsFromCalculDate(Integer instrId, Date calculDate, Date elementaryEndDate,
                                                                     boolean filterDataProvidersOnAuditedInstrument) {
            return Collections.singletonList(-1);
        }

        @Override
        public Integer getIndexDataProviderId(Integer instrId, Date date, boolean filterDataProvidersOnAuditedInstrument) {
            return -1;
        }

        @Override
        public Integer getPortfolioDataProviderId(Integer instrId, Date date, boolean filterDataProvidersOnAuditedInstrument) {
            return -1;
        }

        @Override
        public String getDataProviderNamesWithQuote() {
            // The name is read from the undefined data provider record rather than written as a
            // literal, so it always matches that record's external name.
            return TDataProviderType.MO_UNDEFINED.get(TDataProviderType.EXT_NAME);
        }

        @Override
        public String getDataProviderNames(Integer instrId, Integer fatherInstrId, Date date, boolean filterDataProvidersOnAuditedInstrument) {
            return TDataProviderType.MO_UNDEFINED.get(TDataProviderType.EXT_NAME);
        }

        @Override
        public void updateForIngoingOrOutgoingInstrument(boolean isOutgoingOrIngoing) {
            // Do nothing
        }

        // Forcing ids has no effect here, so getQuoteDataProvider still returns -1 afterwards.
        @Override
        public void forceDataProviderIds(Integer instrumentId, Date date, Integer portfolioDataProviderId, Integer quoteDataProviderId) {

        }

        @Override
        public void resetOutgoingOrIngoing() {

        }

        @Override
        public void addQuoteDataProvider(Integer instrId, Date date, Integer providerId) {

        }

        @Override
        public Integer getQuoteDataProvider(Integer instrId, Date date) {
            return -1;
        }

        // Returning true lets callers tell this fallback apart from a configured manager, since
        // every id it hands out is the placeholder -1.
        @Override
        public boolean isDefault() {
            return true;
        }
    };

    Set<Integer> getAllDataProviderIds();

    List<Integer> getOrderedDataProviderIdsWithQuote();

    List<Integer> getOrderedDataProviderIdsFromCalculDate(Integer instrId, Date calculDate, Date elementaryEndDate,
                                                          boolean filterDataProvidersOnAuditedInstrument);

    Integer getIndexDataProviderId(Integer instrId, Date date, boolean filterDataProvidersOnAuditedInstrument);

    Integer getPortfolioDataProviderId(Integer instrId, Date date, boolean filterDataProvidersOnAuditedInstrument);

    String getDataProviderNamesWithQuote();

    String getDataProviderNames(Integer instrId, Integer fatherInstrId, Date date, boolean filterDataProvidersOnAuditedInstrument);

    /**
     * Allows the manager to adapt the behavior depending on if the instrument is outgoing or ingoing.
     */
    void updateForIngoingOrOutgoingInstrument(boolean isOutgoingOrIngoing);

    void forceDataProviderIds(Integer instrumentId, Date date, Integer portfolioDataProviderId, Integer quoteDataProviderId);

    void resetOutgoingOrIngoing();

    void addQuoteDataProvider(Integer instrId, Date date, Integer providerId);

    Integer getQuoteDataProvider(Integer instrId, Date date);

    boolean isDefault();
}
