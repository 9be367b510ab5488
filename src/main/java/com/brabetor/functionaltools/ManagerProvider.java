/*
 * Creates and holds the managers a service uses to read currencies, instruments, quotes,
 * indicators, key rates, yield curves, cash flows and futures. All date-bounded managers share one
 * begin and end date, taken from the period at construction. Each getter builds its manager on the
 * first call and returns the same instance afterwards. Some getters build the managers they depend
 * on: getKeyRatesManager builds the future manager, which in turn builds the instrument type and
 * instrument managers. The static factories choose which constructor chain runs, and so which
 * indicator fields, lags and data provider id the managers receive. close shuts down the managers
 * built here and clears their fields, so a later getter call builds a fresh one.
 */
package com.brabetor.functionaltools;

import com.brabetor.checks.entities.InspectionCategory;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.cashflow.CashFlowManager;
import com.brabetor.functionaltools.cashflow.SecurityInspection;
import com.brabetor.functionaltools.classification.loader.DefaultSegmentationLoader;
import com.brabetor.functionaltools.instrument.InstrumentFreeIndicatorManager;
import com.brabetor.functionaltools.instrument.InstrumentIndicatorManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.functionaltools.instrument.KeyRatesManager;
import com.brabetor.functionaltools.instrument.KeyRatesManagerImpl;
import com.brabetor.functionaltools.instrument.QuoteManager;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.functionaltools.util.TIndicatorTypeLoader;
import com.brabetor.functionaltools.yieldcurve.YieldCurveManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Manager management centralization for a service.<br/>
 * Lazy pattern : the needed managers are loaded on demand.<br/>
 */
public class ManagerProvider implements AutoCloseable {
    /**
     * Copied from the period once; every date-bounded manager is created with these same two
     * bounds.
     */
    private final Date beginDate;
    private final Date endDate;
    private final Db db;
    private final ServicesRepository servicesRepository;
    private final List<Field> instrumentFields;
    private final List<DoubleField> instrumentIndicatorFields;
    /**
     * Stays -1 unless a constructor path overwrites it. The four-argument initialise sets it to
     * null instead.
     */
    private Integer dataProviderId = -1;
    /**
     * Stays empty unless an indicator type loader supplies quote fields.
     */
    private List<DoubleField> quoteFields = Collections.emptyList();
    private final int instrumentSourceId;
    /**
     * The instrument, quote and free instrument lags stay null unless the loader path sets them,
     * whereas the key rate lag starts at 0.
     */
    private Integer maxLagInstrIndicators;
    private Integer maxLagQuoteIndicator;
    private Integer maxLagKeyRate = 0;
    private Integer maxLagFreeInstrIndicator;

    private CurrencyManager currencyManager;
    private InstrumentManager instrumentManager;
    private IndexQuoteManager indexQuoteManager;
    private InstrumentFreeIndicatorManager instrumentFreeIndicatorManager;
    private InstrumentIndicatorManager instrumentIndicatorManager;
    private KeyRatesManager keyRatesManager;
    private QuoteManager quoteManager;
    private YieldCurveManager yieldCurveManager;
    private CashFlowManager cashFlowManager;
    private PortfolioInstrumentsManager portfolioInstrumentsManager;
    private QuotePriceManager quotePriceManager;
    /**
     * When set, this manager takes precedence over the internally built currency manager, and
     * close does not close it.
     */
    private CurrencyManager externalCurrencyManager;
    private FutureManager futureManager;
    private InstrumentTypeManager instrumentTypeManager;

    /**
     * Closes the given provider, if any, then builds a replacement with data provider id -1 and
     * empty instrument and indicator field lists. Passing null just builds a new provider.
     */
    public static ManagerProvider closeAndInitialiseNewOne(ManagerProvider managerProvider,
                                                           int instrumentSourceId,
                                                           PeriodImpl viewActivationPeriod,
                                                           TechnicalContext technicalContext) {
        if (managerProvider != null) {
            managerProvider.close();
        }
        return new ManagerProvider(-1, Collections.emptyList(), Collections.emptyList(),
                instrumentSourceId, viewActivationPeriod, technicalContext);
    }

    /**
     * Uses the same defaults as closeAndInitialiseNewOne, but closes nothing and accepts any
     * Period implementation.
     */
    public static ManagerProvider initialise(int instrumentSourceId,
                                             Period viewActivationPeriod,
                                             TechnicalContext technicalContext) {
        return new ManagerProvider(-1, Collections.emptyList(), Collections.emptyList(),
                instrumentSourceId, viewActivationPeriod, technicalContext);
    }

    /**
     * @param instrumentFields List<Field> : specific DB fields for the Instrument filter.
     * @return A ManagerProvider
     */
    public static ManagerProvider initialiseWithInstrumentFields(List<Field> instrumentFields,
                                                                 int instrumentSourceId,
                                                                 PeriodImpl viewActivationPeriod,
                                                                 TechnicalContext technicalContext) {
        // Uses the base constructor, so the data provider id keeps its initial -1 and no quote
        // fields or lags are set.
        return new ManagerProvider(instrumentFields, Collections.emptyList(),
                instrumentSourceId, viewActivationPeriod, technicalContext);
    }

    /**
     * @param period                Period
     * @param dataProviderId        Integer
     * @param instrumentFields      List<Field> : specific DB fields for the Instrument filter.
     * @param technicalContext      TechnicalContext
     * @param indicatorTypeLoader   TIndicatorTypeLoader
     * @param instrumentSourceId int
     * @return A ManagerProvider
     */
    public static ManagerProvider initialiseWithFreeDynamicIndicators(Period period,
                                                                      Integer dataProviderId,
                                                                      int instrumentSourceId,
                                                                      List<Field> instrumentFields,
                                                                      TechnicalContext technicalContext,
                                                                      TIndicatorTypeLoader indicatorTypeLoader) {
        // Indicator fields, quote fields and all four lags come from the loader through the
        // loader-based constructor.
        return new ManagerProvider(period, dataProviderId, instrumentSourceId, instrumentFields, technicalContext,
                indicatorTypeLoader);
    }

    /**
     * @param period           Period
     * @param instrumentFields List<Field> : specific DB fields for the Instrument filter.
     * @return A ManagerProvider
     */
    public static ManagerProvider initialiseWithFreeDynamicIndicators(PeriodImpl period,
                                                                      List<Field> instrumentFields,
                                                                      DefaultSegmentationLoader defaultSegmentationLoader,
                                                                      TechnicalContext technicalContext) {
        // The DefaultSegmentationLoader binds to the TIndicatorTypeLoader parameter, so it is a
        // subtype of that loader. Both the data provider id and the instrument source id are set
        // to -1 here.
        return new ManagerProvider(period, -1, -1, instrumentFields, technicalContext, defaultSegmentationLoader);
    }

    /**
     * Base of the constructor chain. Field initializers run in this constructor before its body,
     * which is why the chained constructors can overwrite dataProviderId and the lags afterwards.
     */
    private ManagerProvider(List<Field> instrumentFields,
                            List<DoubleField> instrumentIndicatorFields,
                            int instrumentSourceId,
                            Period period,
                            TechnicalContext technicalContext) {
        this.beginDate = period.getBeginDate();
        this.endDate = period.getEndDate();
        this.instrumentFields = instrumentFields;
        this.instrumentIndicatorFields = instrumentIndicatorFields;
        this.db = technicalContext.getDb();
        this.servicesRepository = technicalContext.getServicesRepository();
        this.instrumentSourceId = instrumentSourceId;
    }

    private ManagerProvider(Integer dataProviderId,
                            List<Field> instrumentFields,
                            List<DoubleField> instrumentIndicatorFields,
                            int instrumentSourceId,
                            Period period,
                            TechnicalContext technicalContext) {
        this(instrumentFields, instrumentIndicatorFields, instrumentSourceId, period, technicalContext);
        this.dataProviderId = dataProviderId;
    }

    private ManagerProvider(Period period,
                            Integer dataProviderId,
                            int instrumentSourceId,
                            List<Field> instrumentFields,
                            TechnicalContext technicalContext,
                            TIndicatorTypeLoader indicatorTypeLoader) {
        // The instrument indicator fields must be read from the loader inside the chained call.
        // The remaining loader values are assigned afterwards and overwrite the field defaults,
        // such as maxLagKeyRate's initial 0.
        this(dataProviderId, instrumentFields, indicatorTypeLoader.getInstrumentIndicatorFields(),
                instrumentSourceId, period, technicalContext);
        this.maxLagInstrIndicators = indicatorTypeLoader.getMaxLagForInstrumentIndicator();
        this.quoteFields = indicatorTypeLoader.getQuoteFields();
        this.maxLagQuoteIndicator = indicatorTypeLoader.getMaxLagForQuoteIndicator();
        this.maxLagFreeInstrIndicator = indicatorTypeLoader.getMaxLagForFreeInstrumentIndicator();
        this.maxLagKeyRate = indicatorTypeLoader.getMaxLagForKeyRateIndicator();
    }

    public static ManagerProvider initialise(List<Field> instrFields,
                                             List<DoubleField> instrIndicatorFields,
                                             PeriodImpl period,
                                             TechnicalContext technicalContext) {
        // Passes null as the data provider id, unlike the other factories, which use -1.
        return new ManagerProvider(null, instrFields, instrIndicatorFields, -1, period, technicalContext);
    }

    public static ManagerProvider initialiseWithFreeDynamicIndicators(Period period,
                                                                      DefaultSegmentationLoader defaultSegmentationLoader,
                                                                      TechnicalContext technicalContext) {
        // Uses no instrument fields and -1 for both ids; the loader supplies the indicator fields
        // and lags.
        return new ManagerProvider(period, -1, -1, Collections.emptyList(), technicalContext, defaultSegmentationLoader);
    }

    public CurrencyManager getCurrencyManager() {
        // An external manager wins even if an internal one was created earlier. That internal
        // manager then stays open until close.
        if (externalCurrencyManager != null) {
            return externalCurrencyManager;
        }
        if (currencyManager == null) {
            // Built with currency laps enabled and with the ParamManager taken from the services
            // repository.
            currencyManager = new CurrencyManager(beginDate, endDate, CurrencyManager.CurrencyLapsMode.CURRENCY_LAPS_ENABLED,
                    db, servicesRepository.get(ParamManager.class));
        }
        return currencyManager;
    }

    public int getInstrumentSourceId() {
        return instrumentSourceId;
    }

    public InstrumentManager getInstrumentManager() {
        if (instrumentManager == null) {
            // The cash flow, portfolio and future managers all obtain this instance through this
            // getter, so they share one instrument manager.
            instrumentManager = new InstrumentManager(db, instrumentFields, instrumentSourceId, servicesRepository);
        }
        return instrumentManager;
    }

    public InstrumentNameProvider getInstrumentNameProvider() {
        // Returns the instrument manager itself, which therefore implements
        // InstrumentNameProvider. Calling this creates the instrument manager if it does not exist
        // yet.
        return getInstrumentManager();
    }

    public IndexQuoteManager getIndexQuoteManager() {
        if (indexQuoteManager == null) {
            indexQuoteManager = new IndexQuoteManager(beginDate, endDate, db);
        }
        return indexQuoteManager;
    }

    public InstrumentIndicatorManager getInstrumentIndicatorManager() {
        if (instrumentIndicatorManager == null) {
            // Receives whatever data provider id and lag the construction path left, which may be
            // -1, null, or values from the loader.
            instrumentIndicatorManager = new InstrumentIndicatorManager(beginDate, endDate, dataProviderId,
                    instrumentIndicatorFields, maxLagInstrIndicators, db);
        }
        return instrumentIndicatorManager;
    }

    public InstrumentFreeIndicatorManager getInstrumentFreeIndicatorManager() {
        if (instrumentFreeIndicatorManager == null) {
            instrumentFreeIndicatorManager = new InstrumentFreeIndicatorManager(beginDate, endDate,
                    maxLagFreeInstrIndicator, db);
        }
        return instrumentFreeIndicatorManager;
    }

    public QuotePriceManager getQuotePriceManager() {
        if (quotePriceManager == null) {
            quotePriceManager = new QuotePriceManager(beginDate, endDate, db);
        }
        return quotePriceManager;
    }

    public QuoteManager getQuoteManager() {
        if (quoteManager == null) {
            quoteManager = new QuoteManager(beginDate, endDate, db, quoteFields, maxLagQuoteIndicator);
        }
        return quoteManager;
    }

    public KeyRatesManager getKeyRatesManager() {
        if (keyRatesManager == null) {
            // Calling this also creates the future manager and, through it, the instrument type
            // and instrument managers.
            keyRatesManager = new KeyRatesManagerImpl(beginDate, endDate, getFutureManager(), maxLagKeyRate, db);
        }
        return keyRatesManager;
    }

    public YieldCurveManager getYieldCurveManager() {
        if (yieldCurveManager == null) {
            yieldCurveManager = new YieldCurveManager(beginDate, endDate, db, servicesRepository);
        }
        return yieldCurveManager;
    }

    public CashFlowManager getCashFlowManager() {
        if (cashFlowManager == null) {
            cashFlowManager = new CashFlowManager(getInstrumentManager(), servicesRepository, true, db);
            // The inspection is set once, at creation, to the default inspection with an empty
            // category; later calls return the same configured instance.
            cashFlowManager.setSecurityInspection(SecurityInspection.DEFAULT, InspectionCategory.EMPTY);
        }
        return cashFlowManager;
    }

    public PortfolioInstrumentsManager getPortfolioInstrumentsManager() {
        if (portfolioInstrumentsManager == null) {
            portfolioInstrumentsManager = new PortfolioInstrumentsManager(db, getInstrumentManager(),
                    getInstrumentTypeManager());
        }
        return portfolioInstrumentsManager;
    }

    @Override
    public void close() {
        // Only the internally built currency manager is closed here, never the external one.
        if (currencyManager != null) {
            currencyManager.close();
            currencyManager = null;
        }

        // Closed managers are set back to null, so if this provider is used again after close, the
        // getters rebuild fresh managers.
        this.closeInstrumentRelatedManagers();
        this.closeQuoteRelatedManagers();

        if (keyRatesManager != null) {
            keyRatesManager.close();
            keyRatesManager = null;
        }
        if (yieldCurveManager != null) {
            yieldCurveManager.close();
            yieldCurveManager = null;
        }
        if (cashFlowManager != null) {
            cashFlowManager.close();
            cashFlowManager = null;
        }
        // The future manager is closed after the key rates manager, which was built holding a
        // reference to it.
        if (futureManager != null) {
            futureManager.close();
            futureManager = null;
        }
    }

    private void closeQuoteRelatedManagers() {
        if (indexQuoteManager != null) {
            indexQuoteManager.close();
            indexQuoteManager = null;
        }
        if (quoteManager != null) {
            quoteManager.close();
            quoteManager = null;
        }
        if (quotePriceManager != null) {
            quotePriceManager.close();
            quotePriceManager = null;
        }
    }

    /**
     * Closes the instrument manager and both indicator managers and clears the portfolio manager
     * reference. The instrument type manager stays cached because it comes from the services
     * repository.
     */
    private void closeInstrumentRelatedManagers() {
        if (instrumentManager != null) {
            instrumentManager.close();
            instrumentManager = null;
        }
        if (portfolioInstrumentsManager != null) {
            portfolioInstrumentsManager = null;
        }
        if (instrumentIndicatorManager != null) {
            instrumentIndicatorManager.close();
            instrumentIndicatorManager = null;
        }
        if (instrumentFreeIndicatorManager != null) {
            instrumentFreeIndicatorManager.close();
            instrumentFreeIndicatorManager = null;
        }
    }

    public FutureManager getFutureManager() {
        if (futureManager == null) {
            futureManager = new FutureManager(db, getInstrumentTypeManager(), getInstrumentManager());
        }
        return futureManager;
    }

    public InstrumentTypeManager getInstrumentTypeManager() {
        if (instrumentTypeManager == null) {
            // Fetched from the services repository rather than constructed, and close never clears
            // it.
            instrumentTypeManager = servicesRepository.get(InstrumentTypeManager.class);
        }
        return instrumentTypeManager;
    }

    public void setExternalCurrencyManager(CurrencyManager externalCurrencyManager) {
        // If set before the first getCurrencyManager call, the internal currency manager is never
        // built.
        this.externalCurrencyManager = externalCurrencyManager;
    }

    public void resetDataProviderManager(DataProviderManager dataProviderManager) {
        // Each getter creates its manager if it is missing, so this call also forces creation of
        // the key rates manager, the future manager, the instrument type and instrument managers,
        // the quote price and quote managers, and both indicator managers before passing them the
        // new data provider manager.
        this.getKeyRatesManager().setDataProviderManager(dataProviderManager);
        this.getQuotePriceManager().setDataProviderManager(dataProviderManager);
        this.getQuoteManager().setDataProviderManager(dataProviderManager);
        this.getInstrumentIndicatorManager().setDataProviderManager(dataProviderManager);
        this.getInstrumentFreeIndicatorManager().setDataProviderManager(dataProviderManager);
    }
}
