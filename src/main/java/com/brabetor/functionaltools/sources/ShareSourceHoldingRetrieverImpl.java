/*
 * Chooses, for one share class and one holding source, the share-source-holding record that best
 * matches a target currency, and answers questions about it by falling back from that record to
 * the share class and then to the portfolio. The constructor loads everything up front: currency
 * lookup tables, the chosen holding, its currency schema, the net values stored on the schema's
 * currency changing dates, and the portfolio's historic frequencies. The later calls work from
 * these loaded values. The currency schema splits time into periods, each with its own NAV
 * currency. The methods build database constraints from those periods, pick the currency for a
 * date and check that a net value exists on both sides of every changing date.
 */
package com.brabetor.functionaltools.sources;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaData;
import com.brabetor.functionaltools.currencySchema.CurrencySchemaFactory;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.internaltypology.TGipsHistoricCharacTypeType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShareSourceHoldingRetrieverImpl implements ShareSourceHoldingRetriever {

    private final ManagedObject shareMo;
    private final ManagedObject portfolioMo;
    private final ManagedObject shareSourceHoldingMo;
    /**
     * Holds only net values dated on a currency changing date, in either neighbouring period's
     * currency; empty when the holding has no currency schema.
     */
    private final MoList shareNetValueMosAtChangingDate;
    private final CurrencySchemaData currencySchemaData;
    /**
     * In GIPS mode, a holding frequency that is not a GIPS calculation frequency is ignored, so
     * lookups fall through to the share or the portfolio.
     */
    private final boolean isForGips;
    private final boolean useBackfill;
    /**
     * Indexed by currency id; when ids repeat, the last currency loaded wins.
     */
    private final Map<Integer, ManagedObject> currencyMoByCurrencyId = new HashMap<>();
    /**
     * Several currency records can share one ISO code, so this keeps every record per code; the
     * holding search uses it to accept an equivalent currency.
     */
    private final MultiValuesHashMap<String, ManagedObject> currencyMosByIsoCode = new MultiValuesHashMap<>();
    private final Integer targetCurrencyId;
    private final Integer sourceHoldingId;
    private final Db db;
    private final ServicesRepository servicesRepository;
    private final PortfolioManager portfolioManager;
    /**
     * Historic portfolio frequency records covering all dates, loaded once at construction.
     */
    private final MoList histoCharacMos;

    /**
     * Builds a retriever from a total return setting, reading the share, target currency and
     * source from it, with GIPS mode off. Backfill is on only when the setting's flag is exactly
     * Boolean.TRUE, so a null flag means no backfill.
     */
    public static ShareSourceHoldingRetriever init(ManagedObject settingMo, Db db, MoFilter sourceFilter,
            ServicesRepository servicesRepository) {
        return new ShareSourceHoldingRetrieverImpl(settingMo.get(TotalReturnSettingType.ENTITY_ID),
                settingMo.get(TotalReturnSettingType.TARGET_CURRENCY_ID),
                settingMo.get(TotalReturnSettingType.SOURCE_HOLDING_ID), false,
                Boolean.TRUE.equals(settingMo.get(TotalReturnSettingType.USE_BACKFILL)), db, sourceFilter, servicesRepository);
    }

    /**
     * Builds a retriever without a setting: backfill is off and every holding of the share and
     * source is considered (MoFilter.ALL).
     */
    public static ShareSourceHoldingRetriever init(Integer shareId, Integer targetCurrencyId, Integer sourceHoldingId,
            boolean isForGips, Db db, ServicesRepository servicesRepository) {
        return new ShareSourceHoldingRetrieverImpl(shareId, targetCurrencyId, sourceHoldingId, isForGips, false,
                db, MoFilter.ALL, servicesRepository);
    }

    /**
     * The order of the assignments matters. The currency maps must exist before the holding is
     * chosen, because the ISO-code fallback reads them. The holding must exist before its schema
     * is built. Both the schema and useBackfill must be set before the changing-date net values
     * are queried, since that query reads them through the fields rather than through parameters.
     */
    private ShareSourceHoldingRetrieverImpl(Integer shareId, Integer targetCurrencyId, Integer sourceHoldingId,
            boolean isForGips, boolean useBackfill, Db db, MoFilter sourceFilter, ServicesRepository servicesRepository) {
        this.targetCurrencyId = targetCurrencyId;
        this.sourceHoldingId = sourceHoldingId;
        this.db = db;
        this.servicesRepository = servicesRepository;
        this.portfolioManager = servicesRepository.get(PortfolioManager.class);
        this.shareMo = portfolioManager.getPortfShare(shareId);
        this.portfolioMo = portfolioManager.getPortfolioEvenIfClosed(shareMo.get(PortfolioShareClassType.PORTF_ID));
        loadCurrencyMos();
        this.useBackfill = useBackfill;
        this.isForGips = isForGips;
        this.shareSourceHoldingMo = initShareSourceHoldingMo(shareId, sourceHoldingId, targetCurrencyId, sourceFilter);
        this.currencySchemaData = initCurrencySchema(shareSourceHoldingMo, db);
        this.shareNetValueMosAtChangingDate = initShareNetValueMosAtChangingDate(db);
        this.histoCharacMos = loadHistoFrequencies(portfolioMo);
    }

    @Override
    public ManagedObject getShareSourceHoldingMo() {
        return shareSourceHoldingMo;
    }

    @Override
    public ShareSourceHoldingRetriever createForOtherShareSamePortfolio(ManagedObject aShareMo) {
        return init(aShareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), targetCurrencyId, sourceHoldingId, isForGips,
                db, servicesRepository);
    }

    @Override
    public Constraint getNavCurrencyConstraint() {
        if (currencySchemaData.isEmpty()) {
            return Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, getCurrencyWithHierarchy().getCurrencyId());
        }

        List<Constraint> orConstraints = new ArrayList<>();
        Date previousEndDate = null;
        // Each range takes the previous entry's end date as its lower bound, so the ranges fit
        // together only when the map yields end dates in ascending order.
        for (Map.Entry<Date, Currency> currencyIdUntilChangingDate : currencySchemaData.getCurrencyByEndDate().entrySet()) {
            List<Constraint> andConstraints = new ArrayList<>();
            if (previousEndDate != null) {
                andConstraints.add(Constraints.greaterThan(ShareNetValueType.DATE, previousEndDate));
            }

            Date currentEndDate = currencyIdUntilChangingDate.getKey();
            // A null end date marks an open-ended period: no upper bound is added, and
            // previousEndDate keeps its earlier value.
            if (currentEndDate != null) {
                andConstraints.add(Constraints.lesserThan(ShareNetValueType.DATE, currentEndDate));
                previousEndDate = currentEndDate;
            }

            andConstraints.add(Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, currencyIdUntilChangingDate.getValue().getCurrencyId()));
            orConstraints.add(Constraints.and(andConstraints));
        }
        return Constraints.or(orConstraints);
    }

    @Override
    public Date getStartDate() {
        // Both dates are null when no holding record matched the share, source and currency.
        return shareSourceHoldingMo != null ? shareSourceHoldingMo.get(ShareSourceHoldingType.START_DATE) : null;
    }

    @Override
    public Date getEndDate() {
        return shareSourceHoldingMo != null ? shareSourceHoldingMo.get(ShareSourceHoldingType.END_DATE) : null;
    }

    @Override
    public Integer getFrequencyIdWithHierarchy(Date date) {
        Integer shareSourceHoldingFrequencyId = getFrequencyId();
        if (TFrequencyUtils.isFrequencySet(shareSourceHoldingFrequencyId)) {
            return shareSourceHoldingFrequencyId;
        }
        if (TFrequencyUtils.isFrequencySet(shareMo.get(PortfolioShareClassType.FREQUENCY_ID))) {
            return shareMo.get(PortfolioShareClassType.FREQUENCY_ID);
        }
        return getPortfolioFrequency(date);
    }

    /**
     * Starts from the portfolio's current frequency. For a non-null date, it takes the value of
     * the first historic record, in list order, whose end date is on or after the date. Example:
     * records ending D1 (weekly) and D2 (daily), with the date between them, give daily. A null
     * date or no match keeps the current frequency.
     */
    private Integer getPortfolioFrequency(Date date) {
        Integer frequencyId = portfolioMo.get(PortfolioType.FREQUENCY_ID);
        if (date != null) {
            for (ManagedObject histoCharacMo : histoCharacMos) {
                Date characEndDate = histoCharacMo.get(GipsHistoricCharacType.END_DATE);
                if (DateUtils.isBeforeOrEquals(date, characEndDate)) {
                    frequencyId = histoCharacMo.get(GipsHistoricCharacType.INT_VALUE);
                    break;
                }
            }
        }
        return frequencyId;
    }

    private MoList loadHistoFrequencies(ManagedObject portfolioMo) {
        return portfolioManager.getHistoCharacMos(portfolioMo.get(PortfolioType.ID),
                TGipsHistoricCharacTypeType.MO_PTF_FREQUENCY.getId(), DateUtils.MIN_DATE, DateUtils.MAX_DATE);
    }

    @Override
    public boolean isGrossShareValueWithHierarchy() {
        Integer shareSourceHoldingValuationTypeId = shareSourceHoldingMo != null ? shareSourceHoldingMo
                .get(ShareSourceHoldingType.VALUATION_TYPE_ID) : null;
        Integer valuationType;
        if (shareSourceHoldingValuationTypeId != null) {
            valuationType = shareSourceHoldingValuationTypeId;
        } else if (shareMo.get(PortfolioShareClassType.VALUATION_TYPE_ID) != null) {
            valuationType = shareMo.get(PortfolioShareClassType.VALUATION_TYPE_ID);
        } else {
            valuationType = portfolioMo.get(PortfolioType.VALUATION_TYPE_ID);
        }
        return IntegerUtils.equals(1, valuationType);
    }

    @Override
    public boolean checkSettingFrequencyForCalculation(ManagedObject settingMo, MoSet periodMoSet,
            TechnicalMessageHandler messageHandler) {
        ManagedObject calculFrequencyMo = MoLinkUtils.findTargetMo(settingMo,
                TotalReturnSettingType.PERF_FREQUENCY_ID, periodMoSet);
        if (logNoCalculFrequencyWarningMessage(settingMo, messageHandler, calculFrequencyMo)) {
            return false;
        }

        Integer shareSourceHoldingFrequencyId = getFrequencyId();
        boolean isValid;
        // A set holding frequency implies that shareSourceHoldingMo is non-null, so its toString
        // below can be used for the message.
        if (TFrequencyUtils.isFrequencySet(shareSourceHoldingFrequencyId)) {
            Key freqKey = KeyBuilder.createSingle(TFrequencyType.INSTANCE, shareSourceHoldingFrequencyId);
            ManagedObject valuationFrequencyMo = periodMoSet.findMo(freqKey);
            isValid = logFrequencyNotValidWarningMessage(settingMo, messageHandler, calculFrequencyMo, valuationFrequencyMo,
                    ShareSourceHoldingType.INSTANCE.getName(), shareSourceHoldingMo.toString());
        } else if (TFrequencyUtils.isFrequencySet(shareMo.get(PortfolioShareClassType.FREQUENCY_ID))) {
            ManagedObject valuationFrequencyMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.FREQUENCY_ID,
                    periodMoSet);
            isValid = logFrequencyNotValidWarningMessage(settingMo, messageHandler, calculFrequencyMo, valuationFrequencyMo,
                    PortfolioShareClassType.INSTANCE.getName(), shareMo.get(PortfolioShareClassType.NAME));
        } else {
            ManagedObject valuationFrequencyMo = MoLinkUtils.findTargetMo(portfolioMo, PortfolioType.FREQUENCY_ID,
                    periodMoSet);
            String portfolioName = portfolioMo.get(PortfolioType.NAME);
            String portfolioTypeName = PortfolioType.INSTANCE.getName();
            // A portfolio with no valuation frequency only gets a warning, and the check still
            // passes.
            if (logNoValuationFrequencyWarningMessage(settingMo, messageHandler, valuationFrequencyMo, portfolioName,
                    portfolioTypeName)) {
                return true;
            }
            isValid = logFrequencyNotValidWarningMessage(settingMo, messageHandler, calculFrequencyMo, valuationFrequencyMo,
                    portfolioTypeName, portfolioName);
        }
        return isValid;
    }

    @Override
    public ManagedObject getShareNetValueMoAfterChangingDate(Date endDate) {
        Currency currencyAfterChangingDate = currencySchemaData.getCurrencyAfterChangingDate(endDate);
        return shareNetValueMosAtChangingDate.filter(
                new AndFilter(
                        new MoFieldFilter(ShareNetValueType.DATE, endDate),
                        new MoFieldFilter(ShareNetValueType.NAV_CURRENCY_ID, currencyAfterChangingDate.getCurrencyId())))
                        .getFirstOrNull();
    }

    @Override
    public boolean checkMissingShareNetValueMosAtChangingDates(int sourceHoldingId, Date beginDate, Date endDate,
            TechnicalMessageHandler messageHandler) {
        Set<Date> currencyChangingDates = currencySchemaData.getCurrencyChangingDates(beginDate, endDate);
        List<Date> orderedDates = new ArrayList<>(currencyChangingDates);
        // The schema returns a set, so sorting is needed to pair each date with the one before it.
        Collections.sort(orderedDates);
        Date previousDate = null;
        boolean isCheckOk = true;
        for (Date currentEndDate : orderedDates) {
            Currency currentCurrency = currencySchemaData.getCurrencyBeforeChangingDate(currentEndDate);

            if (previousDate != null) {
                // previousDate begins the period of currentCurrency, so a net value in the new
                // currency is also required on that earlier date.
                isCheckOk = isCheckOk && checkMissingShareNetValueForCurrencyAndDate(shareNetValueMosAtChangingDate,
                        previousDate, currentCurrency, shareMo, sourceHoldingId, messageHandler);
            }
            if (currentEndDate != null) {
                isCheckOk = isCheckOk && checkMissingShareNetValueForCurrencyAndDate(shareNetValueMosAtChangingDate,
                        currentEndDate, currentCurrency, shareMo, sourceHoldingId, messageHandler);
            }
            previousDate = currentEndDate;
        }
        // The last changing date also needs a net value in the currency that follows it, which no
        // loop step covers.
        if (previousDate != null) {
            isCheckOk = isCheckOk && checkMissingShareNetValueForCurrencyAndDate(shareNetValueMosAtChangingDate,
                    previousDate, currencySchemaData.getCurrencyAfterChangingDate(previousDate), shareMo, sourceHoldingId,
                    messageHandler);
        }
        return isCheckOk;
    }

    @Override
    public Currency getCurrencyBeforeChangingDate(Date date) {
        // With no schema or no date, there is one currency for all time: the holding's currency,
        // or else the share's.
        if (currencySchemaData.isEmpty() || date == null) {
            return getCurrencyWithHierarchy();
        }
        return currencySchemaData.getCurrencyBeforeChangingDate(date);
    }

    @Override
    public Currency getCurrencyAfterChangingDate(Date date) {
        if (currencySchemaData.isEmpty() || date == null) {
            return getCurrencyWithHierarchy();
        }
        return currencySchemaData.getCurrencyAfterChangingDate(date);
    }

    @Override
    public CurrencySchemaData getCurrencySchemaData() {
        return currencySchemaData;
    }

    private boolean checkMissingShareNetValueForCurrencyAndDate(MoList shareNetValueMosAtChangingDate, Date date,
            Currency currency, ManagedObject shareMo, int sourceHoldingId, TechnicalMessageHandler messageHandler) {
        MoFilter navFilter = new AndFilter(
                new MoFieldFilter(ShareNetValueType.NAV_CURRENCY_ID, currency.getCurrencyId()),
                new MoFieldFilter(ShareNetValueType.DATE, date));
        if (shareNetValueMosAtChangingDate.filter(navFilter).size() != 1) {
            messageHandler.log(Message.error("msg.currencySchema.missingNav")
                    .set("SHARE", shareMo.get(PortfolioShareClassType.NAME))
                    .setLgEntity("SOURCE", KeyBuilder.createSingle(TSourceHoldingType.INSTANCE, sourceHoldingId))
                    .setLgEntity("CURRENCY", currencyMoByCurrencyId.get(currency.getCurrencyId()).getKey())
                    .set("DATE", date));
            return false;
        }
        return true;
    }

    /**
     * Returns true when it logged a warning, that is, when the calculation frequency is not set;
     * callers stop on true.
     */
    static boolean logNoCalculFrequencyWarningMessage(ManagedObject settingMo, TechnicalMessageHandler messageHandler,
            ManagedObject calculFrequencyMo) {
        if (!TFrequencyUtils.isFrequencySet(calculFrequencyMo)) {
            messageHandler.log(Message.warning("msg.indicator.setting.noCalculFrequency")
                    .setLgEntity("SETTING", settingMo.getKey()));
            return true;
        }
        return false;
    }

    /**
     * Unlike its neighbours, this returns the validity itself, so true means no warning was
     * logged.
     */
    static boolean logFrequencyNotValidWarningMessage(ManagedObject settingMo, TechnicalMessageHandler messageHandler,
            ManagedObject calculFrequencyMo, ManagedObject valuationFrequencyMo, String entityTypeName, String entityName) {
        boolean isValid = TFrequencyUtils.isValidFrequency(valuationFrequencyMo, calculFrequencyMo);
        if (!isValid) {
            messageHandler.log(Message.warning("msg.indicator.setting.frequencyNotValid")
                    .setLgEntity("ENTITY_FREQUENCY", valuationFrequencyMo.getKey())
                    .set("ENTITY_TYPE", entityTypeName)
                    .set("ENTITY", entityName)
                    .setLgEntity("SETTING_FREQUENCY", calculFrequencyMo.getKey())
                    .setLgEntity("SETTING", settingMo.getKey()));
        }
        return isValid;
    }

    /**
     * Returns true when it logged the missing-frequency warning.
     */
    static boolean logNoValuationFrequencyWarningMessage(ManagedObject settingMo, TechnicalMessageHandler messageHandler,
            ManagedObject valuationFrequencyMo, String portfolioName, String portfolioTypeName) {
        if (!TFrequencyUtils.isFrequencySet(valuationFrequencyMo)) {
            messageHandler.log(Message.warning("msg.indicator.setting.noValuationFrequency")
                    .set("ENTITY_TYPE", portfolioTypeName)
                    .set("ENTITY", portfolioName)
                    .setLgEntity("SETTING", settingMo.getKey()));
            return true;
        }
        return false;
    }

    private Integer getFrequencyId() {
        if (shareSourceHoldingMo == null) {
            return null;
        }
        Integer frequencyId = shareSourceHoldingMo.get(ShareSourceHoldingType.FREQUENCY_ID);
        // Returning null here makes the hierarchy callers use the share or portfolio frequency
        // instead.
        if (isForGips && !TFrequencyUtils.isGipsCalculationFrequency(frequencyId)) {
            return null;
        }
        return frequencyId;
    }

    private ManagedObject initShareSourceHoldingMo(Integer shareId, Integer sourceHoldingId, Integer targetCurrencyId,
            MoFilter sourceFilter) {
        ShareSettingsService shareSettingService = servicesRepository.get(ShareSettingsService.class);
        MoList shareSourceHoldingMos = shareSettingService.getShareSourceHoldings(shareId, sourceHoldingId);
        shareSourceHoldingMos = shareSourceHoldingMos.filter(sourceFilter);
        if (shareSourceHoldingMos.isEmpty()) {
            return null;
        }

        // Search the ShareSourceHoldingMo with the exact same target currency
        ManagedObject currentShareSourceHoldingMo = MoUtils.filter(shareSourceHoldingMos,
                new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, targetCurrencyId)).getFirstOrNull();

        // Search the ShareSourceHoldingMo with the same ISO code
        if (currentShareSourceHoldingMo == null) {
            ManagedObject targetCurrencyMo = currencyMoByCurrencyId.get(targetCurrencyId);
            // Tries the currency records that share the target's ISO code in stored order, and
            // keeps the first that has a holding. Example: a target id 7 with no holding, whose
            // ISO code is also carried by id 12 with a holding, selects the id 12 holding.
            List<ManagedObject> sameTargetCurrencyMos = currencyMosByIsoCode
                    .get(targetCurrencyMo.get(TCurrencyType.CURRENCY_ISO_CODE));
            for (ManagedObject sameTargetCurrencyMo : sameTargetCurrencyMos) {
                currentShareSourceHoldingMo = MoUtils.filter(shareSourceHoldingMos,
                        new MoFieldFilter(ShareSourceHoldingType.CURRENCY_ID, sameTargetCurrencyMo.get(TCurrencyType.ID)))
                        .getFirstOrNull();
                if (currentShareSourceHoldingMo != null) {
                    break;
                }
            }
        }

        // Search the default ShareSourceHoldingMo if it exists
        if (currentShareSourceHoldingMo == null) {
            currentShareSourceHoldingMo = MoUtils.filter(shareSourceHoldingMos,
                    new MoFieldFilter(ShareSourceHoldingType.IS_MAIN_CURRENCY, 1)).getFirstOrNull();
        }
        return currentShareSourceHoldingMo;
    }

    private CurrencySchemaData initCurrencySchema(ManagedObject shareSourceHoldingMo, Db db) {
        // A missing holding passes a null schema id to the factory.
        return CurrencySchemaFactory.createCurrencySchema(shareSourceHoldingMo == null ? null
                : shareSourceHoldingMo.get(ShareSourceHoldingType.CURRENCY_SCHEMA_ID), db);
    }

    private void loadCurrencyMos() {
        // Loads every currency once per retriever, to fill both lookup tables.
        TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
        MoList currencyMos = typologyManager.getAll(TCurrencyType.INSTANCE);

        for (ManagedObject currencyMo : currencyMos) {
            currencyMoByCurrencyId.put(currencyMo.get(TCurrencyType.ID), currencyMo);
            currencyMosByIsoCode.add(currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE), currencyMo);
        }
    }

    private MoList initShareNetValueMosAtChangingDate(Db db) {
        // Without a schema there are no changing dates, so no query is made.
        if (currencySchemaData.isEmpty()) {
            return MoList.empty();
        }

        Integer shareId = shareSourceHoldingMo.get(ShareSourceHoldingType.PORTF_SHARE_ID);
        Integer sourceId = shareSourceHoldingMo.get(ShareSourceHoldingType.SOURCE_HOLDING_ID);
        // Restricts the query to this holding's share and source, applies the backfill choice, and
        // keeps only the dates and currencies produced by getNavAtChangingDateConstraint.
        return db
                .getQueryBuilder(ShareNetValueType.INSTANCE,
                        Constraints.and(
                                getNavAtChangingDateConstraint(),
                                ShareNetValueType.getUseBackfillConstraint(useBackfill),
                                Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, shareId),
                                Constraints.equal(ShareNetValueType.SOURCE_HOLDING_ID, sourceId)))
                .selectAll().getQuery().executeAsMoList();
    }

    /**
     * For each period, matches net values dated on its start date (the previous end) or its end
     * date, in that period's currency. Each changing date therefore fetches values in both
     * neighbouring currencies. Example: {D1: EUR, null: USD} gives (date = D1, EUR) or (date = D1,
     * USD).
     */
    private Constraint getNavAtChangingDateConstraint() {
        List<Constraint> orConstraints = new ArrayList<>();
        Date previousEndDate = null;
        for (Map.Entry<Date, Currency> currencyIdUntilEndDate : currencySchemaData.getCurrencyByEndDate().entrySet()) {
            List<Constraint> dateConstraints = new ArrayList<>();
            if (previousEndDate != null) {
                dateConstraints.add(Constraints.equal(ShareNetValueType.DATE, previousEndDate));
            }

            Date currentEndDate = currencyIdUntilEndDate.getKey();
            if (currentEndDate != null) {
                dateConstraints.add(Constraints.equal(ShareNetValueType.DATE, currentEndDate));
                previousEndDate = currentEndDate;
            }

            List<Constraint> andConstraints = new ArrayList<>();
            andConstraints.add(Constraints.or(dateConstraints));
            andConstraints.add(Constraints.equal(ShareNetValueType.NAV_CURRENCY_ID, currencyIdUntilEndDate.getValue().getCurrencyId()));
            orConstraints.add(Constraints.and(andConstraints));
        }
        return Constraints.or(orConstraints);
    }

    /**
     * Uses the holding's currency when a holding exists and its currency id is set; otherwise it
     * uses the share's currency.
     */
    private Currency getCurrencyWithHierarchy() {
        if (shareSourceHoldingMo != null) {
            Currency shareSourceHoldingCurrency = Currency.create(shareSourceHoldingMo,
                    ShareSourceHoldingType.CURRENCY_ID);
            if (shareSourceHoldingCurrency.getCurrencyId() != null) {
                return shareSourceHoldingCurrency;
            }
        }
        return Currency.create(shareMo, PortfolioShareClassType.CURRENCY_ID);
    }
}
