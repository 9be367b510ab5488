/*
 * Resolves the managed object that holds one instrument's indicator value at a date, choosing the
 * source by the object type of the requested double field. The public entry reads the indicator
 * type's id and lag, builds group parameters from the portfolio and config, then routes to the
 * key-rate, quote, instrument-indicator or free-indicator manager from the shared manager
 * provider. While a manager still uses its default data provider it gets the built parameters and,
 * except for key rates, -1; otherwise it gets InstrumentGroupParameters.NULL and null. Fields of
 * any other object type produce null.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.instrument.IndicatorUtils;
import com.brabetor.functionaltools.instrument.InstrumentFreeIndicatorManager;
import com.brabetor.functionaltools.instrument.InstrumentIndicatorManager;
import com.brabetor.functionaltools.instrument.KeyRatesManager;
import com.brabetor.functionaltools.instrument.QuoteManager;
import com.brabetor.metamodel.instrument.InstrFreeIndicatorsType;
import com.brabetor.metamodel.instrument.InstrumentIndicatorsType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.bound.FreeTypoBoundClassManager;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.treatments.LogTechnicalMessageHandler;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up indicators on the shared managers. The instrument group of the portfolio view is
 * applied only while the manager still has its default data provider.
 */
public class DynamicFreeIndicatorTypologyAccessorImpl extends DynamicFreeIndicatorTypologyAccessor {

    private static final Log LOG = LogFactory.getLog(DynamicFreeIndicatorTypologyAccessorImpl.class);
    /**
     * Kept here as well as passed to the parent because group-parameter resolution hands it to the
     * IndicatorUtils helpers.
     */
    private final ServicesRepository servicesRepository;

    public DynamicFreeIndicatorTypologyAccessorImpl(FreeTypoBoundClassManager freeTypoBoundClassManager,
                                                    ManagerProvider managerProvider,
                                                    ServicesRepository servicesRepository) {
        super(freeTypoBoundClassManager, managerProvider, servicesRepository);
        this.servicesRepository = servicesRepository;
    }

    @Override
    public ManagedObject getIndicatorMo(ManagedObject ptfMo, Integer configId, Date currentDate, Integer instrId, DoubleField field, ManagedObject indicatorTypeMo) {
        // indicatorTypeMo is dereferenced without a check, so it must be non-null; its ID travels
        // inside the group parameters and its LAG is passed unchanged to whichever manager is
        // chosen.
        Integer indicatorTypeId = indicatorTypeMo.get(TIndicatorTypeType.ID);
        Integer lag = indicatorTypeMo.get(TIndicatorTypeType.LAG);
        // Resolved on every call, which means one portfolio and config lookup per instrument.
        InstrumentGroupParametersImpl instrumentGroupParameters = getInstrumentGroupParameters(ptfMo, configId, indicatorTypeId);

        return getIndicatorMo(currentDate, instrId, lag, field, instrumentGroupParameters);
    }

    /**
     * The manager is fetched from the provider at call time, so the clear acts on whatever
     * free-indicator manager the provider returns at that moment.
     */
    public void clearInstrumentFreeIndicatorManager() {
        managerProvider.getInstrumentFreeIndicatorManager().clear();
    }

    /**
     * Never returns null: even without a portfolio, the result still carries the indicator type
     * id.
     */
    @NotNull
    private InstrumentGroupParametersImpl getInstrumentGroupParameters(ManagedObject ptfMo, Integer configId,
                                                                       Integer indicatorTypeId) {
        InstrumentGroup viewInstrumentGroup = InstrumentGroup.NULL;
        Integer portfolioSourceId = null;
        // With no portfolio, the null instrument group and a null source id are used.
        if (ptfMo != null) {
            int portfolioId = ptfMo.get(PortfolioType.ID);
            // The config source id comes from configId and the portfolio id together, and it alone
            // selects the view's instrument group; the portfolio's own source id is looked up
            // separately.
            int portfolioConfigSourceId = IndicatorUtils.getPortfolioConfigSourceIdOrDefault(configId, portfolioId, servicesRepository);
            // Messages raised during the group lookup are routed to this class's logger through
            // the wrapping handler.
            viewInstrumentGroup = IndicatorUtils.getViewInstrumentGroup(portfolioConfigSourceId, servicesRepository, new LogTechnicalMessageHandler(LOG));
            // Stays null if the portfolio has no source id.
            portfolioSourceId = IndicatorUtils.getPortfolioSourceId(portfolioId, servicesRepository);
        }

        return new InstrumentGroupParametersImpl(viewInstrumentGroup, portfolioSourceId, indicatorTypeId);
    }

    @Nullable
    private ManagedObject getIndicatorMo(Date currentDate, Integer instrId, Integer lag, DoubleField field, InstrumentGroupParametersImpl instrumentGroupParameters) {
        // Only the field's object type picks the manager, tested by equals against each type's
        // INSTANCE in the order key rates, quotes, instrument indicators, free indicators.
        ObjectType objectType = field.getObjectType();
        if (KeyRatesType.INSTANCE.equals(objectType)) {
            KeyRatesManager keyRatesManager = managerProvider.getKeyRatesManager();
            // Once a custom data provider is installed, for example a KeyRatesDataProviderManager,
            // group parameters are replaced by NULL so the provider's own scope applies.
            if (keyRatesManager.isDefaultDataProviderManager()) {
                return keyRatesManager.findKeyRate(instrId, currentDate, lag, field, instrumentGroupParameters);
            } else {
                return keyRatesManager.findKeyRate(instrId, currentDate, lag, field, InstrumentGroupParameters.NULL);
            }
        } else if (QuoteType.INSTANCE.equals(objectType)) {
            QuoteManager quoteManager = managerProvider.getQuoteManager();
            // For example, a quote field with the default provider becomes getQuote(instrId, -1,
            // currentDate, lag, field, instrumentGroupParameters); with a custom provider the same
            // call carries null and InstrumentGroupParameters.NULL.
            if (quoteManager.isDefaultDataProviderManager()) {
                // -1 is passed when the default data provider is in use and null otherwise. This
                // mirrors the paired calls in the branches below.
                return quoteManager.getQuote(instrId, -1, currentDate, lag, field, instrumentGroupParameters);
            } else {
                return quoteManager.getQuote(instrId, null, currentDate, lag, field, InstrumentGroupParameters.NULL);
            }
        } else if (InstrumentIndicatorsType.INSTANCE.equals(objectType)) {
            InstrumentIndicatorManager instrumentIndicatorManager = managerProvider.getInstrumentIndicatorManager();
            if (instrumentIndicatorManager.isDefaultDataProviderManager()) {
                // The second argument is null in both branches; only the third switches between -1
                // and null.
                return instrumentIndicatorManager.getInstrumentIndicators(instrId, null, -1, currentDate, lag, field, instrumentGroupParameters);
            } else {
                return instrumentIndicatorManager.getInstrumentIndicators(instrId, null, null, currentDate, lag, field, InstrumentGroupParameters.NULL);
            }
        } else if (InstrFreeIndicatorsType.INSTANCE.equals(objectType)) {
            InstrumentFreeIndicatorManager instrumentFreeIndicatorManager = managerProvider.getInstrumentFreeIndicatorManager();
            if (instrumentFreeIndicatorManager.isDefaultDataProviderManager()) {
                // The indicator type id is read from the built parameters in both branches, so it
                // still reaches the manager when NULL replaces those parameters in the call.
                return instrumentFreeIndicatorManager.getFreeInstrumentIndicators(instrId, -1, instrumentGroupParameters.getIndicatorTypeId(), currentDate, lag, instrumentGroupParameters);
            } else {
                return instrumentFreeIndicatorManager.getFreeInstrumentIndicators(instrId, null, instrumentGroupParameters.getIndicatorTypeId(), currentDate, lag, InstrumentGroupParameters.NULL);
            }
        }
        // Indicator fields of any other object type yield null, which makes the caller fall back
        // to the stored typogen value.
        return null;
    }
}
