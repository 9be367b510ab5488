/*
 * Resolves a share's fees ratios and fee checks by delegating to a FeesService for one fixed
 * share. The share comes either directly or from a portfolio share id looked up in the
 * PortfolioManager, and the service either directly or from a ServicesRepository.
 * getSortedFeesRatios guards the period order before calling the service, and hasTerFeesRatio asks
 * the service whether fees exist before the begin date. The missing-value flag is the only mutable
 * state; checks built by hasTerFeesRatio read it when queried, not when built.
 */
package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FeesRatioProviderImpl implements FeesRatioProvider  {

    private final TechnicalMessageHandler messageHandler;
    private final ManagedObject shareMo;
    /**
     * Starts false and is set only through setFeesRatioValueMissing; it is reported back by checks
     * and never changes a lookup.
     */
    private boolean feesRatioValueMissing = false;
    private final FeesService feesService;

    public static FeesRatioProvider init(int portfShareId, TechnicalMessageHandler messageHandler, ServicesRepository servicesRepository) {
        return new FeesRatioProviderImpl(portfShareId, messageHandler, servicesRepository);
    }

    public static FeesRatioProvider init(ManagedObject shareMo, TechnicalMessageHandler messageHandler, ServicesRepository servicesRepository) {
        return new FeesRatioProviderImpl(shareMo, messageHandler, servicesRepository.get(FeesService.class));
    }
    
    public static FeesRatioProvider init(ManagedObject shareMo, TechnicalMessageHandler messageHandler, FeesService feesService) {
        return new FeesRatioProviderImpl(shareMo, messageHandler, feesService);
    }
    
    /**
     * Looks the share up through the repository's PortfolioManager before delegating, so the share
     * is fixed at construction.
     */
    private FeesRatioProviderImpl(int portfShareId, TechnicalMessageHandler messageHandler, ServicesRepository servicesRepository) {
        this(getShareMo(portfShareId, servicesRepository), messageHandler, servicesRepository.get(FeesService.class));
    }

    private static ManagedObject getShareMo(int portfShareId, ServicesRepository servicesRepository) {
        PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);
        return portfolioManager.getPortfShare(portfShareId);
    }

    @Override
    public void setFeesRatioValueMissing(boolean feesRatioValueMissing) {
        this.feesRatioValueMissing = feesRatioValueMissing;
    }

    private FeesRatioProviderImpl(ManagedObject shareMo, TechnicalMessageHandler messageHandler, FeesService feesService) {
        this.shareMo = shareMo;
        this.messageHandler = messageHandler;
        this.feesService = feesService;
    }

    @Override
    public List<FeesRatio> getSortedFeesRatios(FeesService.MarketValueProvider marketValueProvider, Date periodBeginDate, Date periodEndDate) {
        // Passes -1 as the fee category; its meaning is left to the FeesService.
        return getSortedFeesRatios(marketValueProvider, periodBeginDate, periodEndDate, -1);
    }
        
    @Override
    public List<FeesRatio> getSortedFeesRatios(FeesService.MarketValueProvider marketValueProvider, Date periodBeginDate, Date periodEndDate, int feeCategoryId) {
        // An inverted period short-circuits to an empty immutable list, so the service is never
        // asked for it.
        if (DateUtils.isAfter(periodBeginDate, periodEndDate)) {
            return Collections.emptyList();
        }
        return feesService.getSortedFeesRatios(shareMo, feeCategoryId, periodBeginDate, periodEndDate, marketValueProvider, messageHandler);
    }

    @Override
    public FeesCheck hasTerFeesRatio(Date beginDate, Date endDate) {
        // When the service finds no fees before beginDate the check reports no ratio; otherwise it
        // reports one. Both variants expose the same share and beginDate and read
        // feesRatioValueMissing live, so a later setFeesRatioValueMissing call changes what an
        // earlier check returns.
        if (!feesService.hasFeesBefore(shareMo, beginDate)) {
            return new FeesCheck() {

                @Override
                public boolean hasFeesRatio() {
                    return false;
                }

                @Override
                public boolean isFeesRatioValueMissing() {
                    return feesRatioValueMissing;
                }
                
                @Override
                public ManagedObject erroneousShareMo() {
                    return FeesRatioProviderImpl.this.shareMo;
                }
                
                @Override
                public Date getErroneousDate() {
                    return beginDate;
                }
            };
        }
        
        return new FeesCheck() {

            @Override
            public boolean hasFeesRatio() {
                return true;
            }

            @Override
            public boolean isFeesRatioValueMissing() {
                return feesRatioValueMissing;
            }
            
            @Override
            public ManagedObject erroneousShareMo() {
                return FeesRatioProviderImpl.this.shareMo;
            }
            
            @Override
            public Date getErroneousDate() {
                return beginDate;
            }
        };
    }
}
