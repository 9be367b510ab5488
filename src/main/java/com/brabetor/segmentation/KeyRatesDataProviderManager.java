/*
 * Answers each data-provider id and name query with the one provider set in a portfolio's
 * fixed-income options, whatever instrument, index or date is asked about. The constructor
 * resolves that id once from the portfolio configuration. Id methods return it, name methods look
 * it up in the typology, and the update, force, reset and add methods do nothing. Without a
 * portfolio the id stays -1.
 */
package com.brabetor.segmentation;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.StringUtils;
import com.brabetor.functionaltools.DataProviderManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyRatesDataProviderManager implements DataProviderManager {

    /**
     * Stays -1 when no portfolio is given.
     */
    private Integer dataProviderId = -1;
    private final ServicesRepository servicesRepository;

    public KeyRatesDataProviderManager(ManagedObject ptfMo, Integer configurationId, ServicesRepository servicesRepository) {
        this.servicesRepository = servicesRepository;
        // With a null portfolio no configuration is read and the default id is kept.
        if (ptfMo == null) {
            return;
        }

        Integer portfId = ptfMo.get(PortfolioType.ID);
        PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
        // The configuration is chosen by configurationId; the id read here is unboxed by the later
        // intValue calls.
        dataProviderId = portfolioManager.getPortfolioConfiguration(portfId, configurationId).getFixedIncomeOptions()
                .getDataProviderId();


    }

    @Override
    public Set<Integer> getAllDataProviderIds() {
        // A one-element set holding the configured id.
        return new HashSet<>(Collections.singletonList(dataProviderId.intValue()));
    }

    @Override
    public List<Integer> getOrderedDataProviderIdsWithQuote() {
        return Collections.singletonList(dataProviderId.intValue());
    }

    @Override
    public List<Integer> getOrderedDataProviderIdsFromCalculDate(Integer instrId, Date calculDate, Date elementaryEndDate,
                                                                 boolean filterDataProvidersOnAuditedInstrument) {

        return Collections.singletonList(dataProviderId.intValue());
    }

    @Override
    public Integer getIndexDataProviderId(Integer indexId, Date calculDate, boolean filterDataProvidersOnAuditedInstrument) {
        return dataProviderId.intValue();
    }

    @Override
    public Integer getPortfolioDataProviderId(Integer instrId, Date calculDate, boolean filterDataProvidersOnAuditedInstrument) {
        return dataProviderId.intValue();
    }

    @Override
    public String getDataProviderNamesWithQuote() {
        return getDataProviderName();
    }

    @Override
    public String getDataProviderNames(Integer instrId, Integer fatherMatchInstr, Date calculDate, boolean filterDataProvidersOnAuditedInstrument) {
        return getDataProviderName();
    }

    /**
     * No-ops, since the single provider never changes per instrument or quote.
     */
    @Override
    public void updateForIngoingOrOutgoingInstrument(boolean outgoingInstrument) {
    }

    @Override
    public void forceDataProviderIds(Integer instrId, Date calculDate, Integer anyValueBecauseNotUsed, Integer quoteDataProviderId) {
    }

    @Override
    public void resetOutgoingOrIngoing() {
    }

    @Override
    public void addQuoteDataProvider(Integer candidateInstrId, Date endDate, Integer quoteDataProviderId) {
    }

    @Override
    public Integer getQuoteDataProvider(Integer indexInstrId, Date calculDate) {
        return dataProviderId.intValue();
    }

    /**
     * Reports false.
     */
    @Override
    public boolean isDefault() {
        return false;
    }

    /**
     * Looks up the typology object for the provider id and returns its EXT_NAME, falling back to
     * EXT_CODE when the name is empty.
     */
    private String getDataProviderName() {
        final TypologyManager typoManager = this.servicesRepository.get(TypologyManager.class);
        ManagedObject input = typoManager.getTypologyMo(KeyBuilder.createSingle(TDataProviderType.INSTANCE, dataProviderId));
        String name = input.get(TDataProviderType.EXT_NAME);
        if (StringUtils.isEmptyString(name)) {
            name = input.get(TDataProviderType.EXT_CODE);
        }
        return name;
    }
}
