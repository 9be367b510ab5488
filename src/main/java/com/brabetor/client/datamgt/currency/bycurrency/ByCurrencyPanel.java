/*
 * Lets a user choose two currencies, a valuation point and a date range, loads the matching
 * currency quotes, quote audits and index data into one MoSet, and derives exchange-rate objects
 * from them for display and editing. The FilterPanel callback checks the criteria, offers to save
 * pending edits, then reloads data and asks RatesResultsPanel to show it. Home or foreign rates
 * edited in the table come back through a change listener. It recomputes the rates and returns for
 * the edited day and its neighbours, and copies the value into a currency quote object. commit()
 * hands the set to MoAccess.applyChanges and, once that is done, reloads the audit rows for the
 * current filter.
 */
package com.brabetor.client.datamgt.currency.bycurrency;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.currency.CurrenciesPanelUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateCalculator;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeRateType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.misc.ATTRParamType;
import com.brabetor.metamodel.misc.CurrencyQuoteAuditType;
import com.brabetor.metamodel.misc.CurrencyQuoteType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panel managing a set of exchange rates for a pair of currencies
 */
public class ByCurrencyPanel extends AbstractJMoPanel {

    /**
     * Built by createRatesResultsPanel; the filter callback, commit and the change listener all
     * refresh it.
     */
    private RatesResultsPanel ratesResultsPanel;

    /**
     * Built by createFilterPanel; its current selection drives every query, and resetRatesMos
     * throws if it is still null.
     */
    private FilterPanel filterPanel;

    private final MoAccess moAccess;

    /**
     * Only its ATTRParamType objects are read, once, in loadData.
     */
    private final ReadOnlyMoSet externalMoSet;

    /**
     * Passed unchanged to RatesResultsPanel.
     */
    private final boolean rightReadOnly;

    /**
     * The single set shared with FilterPanel and RatesResultsPanel. Both receive this reference
     * when they are built, so the field must be filled before createLayout runs.
     */
    private MoSet moSet;

    public ByCurrencyPanel(MoAccess argMoAccess, boolean argRightReadOnly, ReadOnlyMoSet argExternalMoSet) {
        super();
        moAccess = argMoAccess;
        externalMoSet = argExternalMoSet;
        // Runs before loadData, which reads currency, currency-lg and valuation point types from
        // the MoAccess cache.
        moAccess.loadCurrenciesWithValuationPoint();
        rightReadOnly = argRightReadOnly;

        // Order matters: loadData builds moSet, createLayout hands that set to both child panels,
        // and addUpdateListener registers on the same set.
        loadData();
        createLayout();
        addUpdateListener();
    }

    @Override
    protected void loadData() {
        // Merges the cached valuation points, currencies and currency-lg objects with the
        // parameter objects of the external set into a new set in the MoAccess locale.
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(
                moAccess.getFromCache(TValuationPointType.INSTANCE, TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE))
                .addAll(externalMoSet.getAll(ATTRParamType.INSTANCE)).getMoSet();
    }

    protected void createLayout() {

        this.setLayout(new BorderLayout());

        add(createFilterPanel(), BorderLayout.NORTH);
        add(createRatesResultsPanel(), BorderLayout.CENTER);
    }

    @Override
    public boolean isModified() {
        final ObjectType[] types = moSet.getChangedTypes();
        // Exchange-rate objects are derived, so a set whose only changed type is ExchangeRateType
        // counts as unmodified. For example, changed types [ExchangeRateType] gives false, while
        // [ExchangeRateType, CurrencyQuoteType] gives the result of containsChanges. A rate edit
        // also writes a currency quote, so it normally counts as a change.
        return !(types.length == 1 && ExchangeRateType.INSTANCE.equals(types[0])) && moSet.containsChanges();
    }

    @Override
    public boolean commit() {
        // The lambda is the follow-up step: it resolves the currency ids from the filter's current
        // selection, reloads the audit rows and refreshes the table. ExchangeRateType is passed as
        // the third argument.
        return moAccess.applyChanges(moSet, () -> {
            final ExchangeCurrencyUtils.CurrencyParameters currencies = ExchangeCurrencyUtils.getCurrencies(filterPanel.getHomeCurrencyIsoCode(),
                    filterPanel.getForeignCurrencyIsoCode(), filterPanel.getValuationPointId(), moSet);

            final MoQuery auditQuery = createAuditQuery(filterPanel.getFromDate(), filterPanel.getToDate(),
                    currencies.getDomesticCurrencyId(), currencies.getForeignCurrencyId());

            // Only CurrencyQuoteAuditType objects are replaced; the quotes and computed rates
            // already in the set stay as they are.
            moSet.reset(new ObjectType[] { CurrencyQuoteAuditType.INSTANCE }, auditQuery.execute());

            ratesResultsPanel.refresh();
        }, new ObjectType[] { ExchangeRateType.INSTANCE });

    }

    public void selectCurrency(ManagedObject currencyMo, Date fromDate, Date toDate) {
        // Delegates the selection to the filter panel, then makes the table show week-end rows.
        filterPanel.selectCurrency(currencyMo, fromDate, toDate);
        ratesResultsPanel.showWeekEnds();
    }

    private JPanel createFilterPanel() {
        filterPanel = new FilterPanel(moSet, moAccess, new FilterPanel.ShowResultFunctor() {

            @Override
            public void showResults(QuotationMode quotationMode, String homeCurrencyIsoCode, String foreignCurrencyIsoCode,
                    Integer valuationPointId, Date fromDate, Date toDate) {
                // Pending edits trigger a yes/no prompt before anything is reloaded; answering yes
                // commits them first.
                if (isModified()) {
                    int choice = JOptionPane.showConfirmDialog(ByCurrencyPanel.this,
                            ATRResource.getString("answer.message.doYouWantToSaveModif"),
                            ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (choice == JOptionPane.YES_OPTION) {
                        commit();
                    }
                }

                // Both codes are required; a missing one shows a warning and nothing is loaded.
                if (homeCurrencyIsoCode == null || foreignCurrencyIsoCode == null) {
                    MessageDialog.showMessageWarningDialog(ByCurrencyPanel.this,
                            ATRResource.getString("MessageDialog.Message.CritereIncompleted"),
                            ATRResource.getString("select.currency"));
                    return;
                }
                // Asking for a currency against itself is rejected the same way.
                if (Utils.equals(homeCurrencyIsoCode, foreignCurrencyIsoCode)) {
                    MessageDialog.showMessageWarningDialog(ByCurrencyPanel.this,
                            ATRResource.getString("MessageDialog.Message.CritereIncompleted"),
                            ATRResource.getString("select.different.currencies"));
                    return;
                }

                // Currency ids are resolved from the filter panel's getters and the shared set,
                // not from this callback's parameters.
                final ExchangeCurrencyUtils.CurrencyParameters currencies = ExchangeCurrencyUtils.getCurrencies(filterPanel.getHomeCurrencyIsoCode(),
                        filterPanel.getForeignCurrencyIsoCode(), filterPanel.getValuationPointId(), moSet);

                final Integer homeCurrencyId = currencies.getDomesticCurrencyId();

                // A true result from checkCurrency ends the callback without loading; the same
                // check follows for the foreign currency.
                if (CurrenciesPanelUtils.checkCurrency(homeCurrencyIsoCode, homeCurrencyId, valuationPointId, moSet,
                        moAccess.getDescriptionHandler(), ByCurrencyPanel.this)) {
                    return;
                }

                final Integer foreignCurrencyId = currencies.getForeignCurrencyId();

                if (CurrenciesPanelUtils.checkCurrency(foreignCurrencyIsoCode, foreignCurrencyId, valuationPointId, moSet,
                        moAccess.getDescriptionHandler(), ByCurrencyPanel.this)) {
                    return;
                }

                // A start date after the end date is rejected.
                if (DateUtils.isAfter(fromDate, toDate)) {
                    MessageDialog.showMessageWarningDialog(ByCurrencyPanel.this,
                            ATRResource.getString("MessageDialog.Message.CritereIncompleted"),
                            ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"));
                    return;
                }

                // Data must be loaded before showResults, which displays what is in the shared
                // set.
                loadAndComputeRates(fromDate, toDate, homeCurrencyId, foreignCurrencyId);

                ratesResultsPanel.showResults(quotationMode, fromDate, toDate, homeCurrencyId, foreignCurrencyId);
            }

            /**
             * When shifting from chart to table quotationMode, new currencyId may have been selected,
             * ratesResultsPanel has to be refreshed
             */
            @Override
            public void switchQuotationMode(QuotationMode argQuotationMode, Integer homeCcyId, Integer foreignCcyId) {
                ratesResultsPanel.refresh(argQuotationMode, homeCcyId, foreignCcyId);
            }
        });
        return filterPanel;
    }

    private RatesResultsPanel createRatesResultsPanel() {
        // Shares the same moSet, so resets made here are what the table shows.
        ratesResultsPanel = new RatesResultsPanel(moSet, moAccess, rightReadOnly);
        ratesResultsPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("exchange.rates")));
        return ratesResultsPanel;
    }

    private void loadAndComputeRates(Date fromDate, Date toDate, Integer homeCurrencyId, Integer foreignCurrencyId) {

        // Quotes and index data are reset first because computeExchangeRate reads them from moSet.
        resetRatesMos(fromDate, toDate, homeCurrencyId, foreignCurrencyId);

        final List<ManagedObject> exchangeRateMos = createExchangeRateMos(fromDate, toDate, homeCurrencyId, foreignCurrencyId);
        // The computed objects replace every ExchangeRateType object in the set.
        moSet.reset(new ObjectType[] { ExchangeRateType.INSTANCE }, exchangeRateMos);
    }

    private void resetRatesMos(Date fromDate, Date toDate, Integer homeCurrencyId, Integer foreignCurrencyId) {

        if (filterPanel == null) {
            throw new InvalidCodeException("Filter Panel is not instanciated");
        }
        if (homeCurrencyId == null || foreignCurrencyId == null) {
            throw new InvalidCodeException("a currency is null");
        }

        // These four types are reset together with the combined results of runQueries below.
        final ObjectType[] objectTypes = new ObjectType[] { CurrencyQuoteType.INSTANCE, CurrencyQuoteAuditType.INSTANCE, IndexQuoteType.INSTANCE, CompositeIndexType.INSTANCE };

        final MoQuery[] queries = new MoQuery[4];
        queries[0] = createAuditQuery(fromDate, toDate, homeCurrencyId, foreignCurrencyId);
        // Currency quotes whose DATE is compared against fromDate and toDate; which currency ids
        // are used depends on getCurrencyConstraint.
        queries[1] = moAccess.startQuery(CurrencyQuoteType.INSTANCE,
                and(getCurrencyConstraint(homeCurrencyId, foreignCurrencyId), greaterThan(CurrencyQuoteType.DATE, fromDate), lesserThan(CurrencyQuoteType.DATE, toDate)))
                .select(CurrencyQuoteType.RATE);
        // Composite indexes linked, through TCurrencyType.INDEX_ID, to either currency.
        queries[2] = moAccess
                .startQuery(CompositeIndexType.INSTANCE,
                        and(or(equal(TCurrencyType.ID, homeCurrencyId), equal(TCurrencyType.ID, foreignCurrencyId)), equal(TCurrencyType.INDEX_ID, CompositeIndexType.ID)))
                .select(CompositeIndexType.INDEX_NAME);
        // Index quotes of those same linked indexes, compared against the date range on IDXQ_DATE.
        queries[3] = moAccess.startQuery(IndexQuoteType.INSTANCE,
                and(or(equal(TCurrencyType.ID, homeCurrencyId), equal(TCurrencyType.ID, foreignCurrencyId)), equal(TCurrencyType.INDEX_ID, CompositeIndexType.ID),
                        equal(CompositeIndexType.ID, IndexQuoteType.INDEX_ID), greaterThan(IndexQuoteType.IDXQ_DATE, fromDate), lesserThan(IndexQuoteType.IDXQ_DATE, toDate)))
                .select(IndexQuoteType.IDXQ_RATE);

        moSet.reset(objectTypes, moAccess.runQueries(queries));
    }

    private MoQuery createAuditQuery(Date fromDate, Date toDate, Integer homeCurrencyId, Integer foreignCurrencyId) {
        // Selects all columns of audit rows for either currency, compared against the date range
        // on DATE; commit reuses this query.
        return moAccess
                .startQuery(
                        CurrencyQuoteAuditType.INSTANCE,
                        and(or(equal(CurrencyQuoteAuditType.CURRENCY_ID, homeCurrencyId), equal(
                                CurrencyQuoteAuditType.CURRENCY_ID, foreignCurrencyId)), greaterThan(CurrencyQuoteAuditType.DATE,
                                fromDate), lesserThan(CurrencyQuoteAuditType.DATE, toDate))).selectAll();
    }

    private List<ManagedObject> createExchangeRateMos(Date fromDate, Date toDate, Integer homeCcyId, Integer foreignCcyId) {
        // The result is built from the data currently in moSet, using the filter's
        // currency-parameter setting.
        return ExchangeRateCalculator.computeExchangeRate(homeCcyId, foreignCcyId, fromDate, toDate,
                filterPanel.getCurrencyParamEquality(), moSet);
    }

    private Constraint getCurrencyConstraint(Integer homeCurrencyId, Integer foreignCurrencyId) {
        // Picks which quotes are needed. When the foreign currency is the reference currency only
        // home quotes are fetched, and the reverse holds for the home currency. With OTHER, quotes
        // for both ids are fetched. Any other value yields null.
        switch (filterPanel.getCurrencyParamEquality()) {
        case FOREIGN_CURRENCY_IS_REFERENCE_CURRENCY:
            return equal(CurrencyQuoteType.CURRENCY_ID, homeCurrencyId);
        case HOME_CURRENCY_IS_REFERENCE_CURRENCY:
            return equal(CurrencyQuoteType.CURRENCY_ID, foreignCurrencyId);
        case OTHER:
            return or(equal(CurrencyQuoteType.CURRENCY_ID, homeCurrencyId), equal(CurrencyQuoteType.CURRENCY_ID, foreignCurrencyId));
        default:
            return null;
        }
    }

    /**
     * add a change listener to the exchange rate Mos: when a home or foreign rate is entered in the table,
     * the computed rates and returns are updated, as well as the matching currency quote Mos
     */
    private void addUpdateListener() {

        // Only HOME_RATE and FOREIGN_RATE notifications continue. Notifications for the rate and
        // return fields that the handlers below write stop here.
        moSet.addUpdateChangeListener(ExchangeRateType.INSTANCE, (mo, field, value) -> {
            if (!ExchangeRateType.HOME_RATE.equals(field) && !ExchangeRateType.FOREIGN_RATE.equals(field)) {
                return;
            }
            updateExchangeRateMo(mo, field, value);
            updateCurrencyQuoteMos(mo, field, value);
        });

    }

    /**
     * - calculate the new directRate and undirectRate of the updated exchangeRate mo<br/>
     * - calculate its directReturn and undirectReturn from the preceding exchangeRate mo<br/>
     * - calculate the new directReturn and undirectReturn of the exchangeRate mo following the one that is updated
     */
    private void updateExchangeRateMo(ManagedObject mo, Field field, Object value) {

        Double homeRate = null;
        Double foreignRate = null;

        // The changed field takes the new value from the notification, and the other rate is read
        // from the object.
        if (ExchangeRateType.HOME_RATE.equals(field)) {
            homeRate = (Double) value;
            foreignRate = mo.get(ExchangeRateType.FOREIGN_RATE);
        } else if (ExchangeRateType.FOREIGN_RATE.equals(field)) {
            homeRate = mo.get(ExchangeRateType.HOME_RATE);
            foreignRate = (Double) value;
        } else {
            return;
        }

        final Date date = mo.get(ExchangeRateType.DATE);

        // Writes the recomputed direct and undirect rates to the series-0 object for this date.
        updateExchangeRate(date, homeRate, foreignRate);

        // The edited day's returns are computed against the nearest earlier day that is not an
        // empty week-end day.
        final ManagedObject previousExchangeRateMo = findPreviousExchangeRateMo(date);
        if (previousExchangeRateMo != null) {
            updateExchangeReturn(previousExchangeRateMo, mo);
        }

        final ManagedObject nextExchangeRateMo = findNextExchangeRateMo(date);
        if (nextExchangeRateMo != null) {
            // The next non-empty day's returns are recomputed against the edited day.
            updateExchangeReturn(mo, nextExchangeRateMo);

            // when the updated mo is an empty week-end day, the returns of the following mo
            // are computed from the preceding one
            if (previousExchangeRateMo != null && isWeekEndDayWithEmptyValues(date, mo)) {
                updateExchangeReturn(previousExchangeRateMo, nextExchangeRateMo);
            }

        }

        // Redraws the table with the filter's current mode and the edited object's currency pair.
        ratesResultsPanel.refresh(filterPanel.getQuotationMode(), mo.get(ExchangeRateType.HOME_CURRENCY_ID),
                mo.get(ExchangeRateType.FOREIGN_CURRENCY_ID));
    }

    private ManagedObject findNextExchangeRateMo(Date date) {
        // Steps forward one day at a time while the found object is a week-end day with both rates
        // null. It stops at the first missing object, returning null, or at any other object.
        final Date nextDate = DateUtils.addDays(date, 1);
        // only the exchange rate with series index 0 is looked up

        Key nextKey = KeyBuilder.init(ExchangeRateType.INSTANCE).set(ExchangeRateType.DATE, nextDate).set(ExchangeRateType.SERIE_INDEX, 0).getKey();

        ManagedObject exchangeRateMo = moSet.findMo(nextKey);

        if (!isWeekEndDayWithEmptyValues(nextDate, exchangeRateMo)) {
            return exchangeRateMo;
        } else {
            return findNextExchangeRateMo(nextDate);
        }

    }

    private ManagedObject findPreviousExchangeRateMo(Date date) {
        // Mirror of findNextExchangeRateMo, stepping backward one day; it returns null once no
        // object exists for the date.
        final Date previousDate = DateUtils.removeDaysFromDate(date, 1);
        // only the exchange rate with series index 0 is looked up

        Key previousKey = KeyBuilder.init(ExchangeRateType.INSTANCE).set(ExchangeRateType.DATE, previousDate).set(ExchangeRateType.SERIE_INDEX, 0).getKey();

        ManagedObject exchangeRateMo = moSet.findMo(previousKey);

        if (!isWeekEndDayWithEmptyValues(previousDate, exchangeRateMo)) {
            return exchangeRateMo;
        } else {
            return findPreviousExchangeRateMo(previousDate);
        }
    }

    /**
     * @return true if the mo exists, its date is a week-end day and both its direct and undirect rates are null
     */
    private boolean isWeekEndDayWithEmptyValues(Date previousDate, ManagedObject exchangeRateMo) {
        // A null object yields false, which is what ends the recursive searches at the edge of the
        // loaded range.
        return exchangeRateMo != null && DateUtils.isWeekEndDay(previousDate)
                && exchangeRateMo.get(ExchangeRateType.DIRECT_RATE) == null
                && exchangeRateMo.get(ExchangeRateType.UNDIRECT_RATE) == null;
    }

    /**
     * update the currency quote mo that is based on the value of the exchange rate mo
     */
    private void updateCurrencyQuoteMos(ManagedObject mo, Field field, Object value) {

        final Date date = mo.get(ExchangeRateType.DATE);
        final Integer currencyId;
        // The quote to update belongs to the currency whose rate was edited.
        if (ExchangeRateType.HOME_RATE.equals(field)) {
            currencyId = mo.get(ExchangeRateType.HOME_CURRENCY_ID);
        } else if (ExchangeRateType.FOREIGN_RATE.equals(field)) {
            currencyId = mo.get(ExchangeRateType.FOREIGN_CURRENCY_ID);
        } else {
            return;
        }

        // Quotes are keyed by date and currency id.
        Key key = KeyBuilder.init(CurrencyQuoteType.INSTANCE).set(CurrencyQuoteType.DATE, date).set(CurrencyQuoteType.CURRENCY_ID, currencyId).getKey();

        // Clearing a rate removes its quote. When there is no quote to remove, nothing is
        // stored.
        if (value == null) {
            if (moSet.contains(key)) {
                moSet.delete(key);
            }
            return;
        }
        // A missing quote is created before its rate is set. For example, a first home rate of 1.2
        // entered for a date creates the quote and then stores 1.2.
        if (!moSet.contains(key)) {
            moSet.create(key);
        }

        moSet.update(key, CurrencyQuoteType.RATE, (Double) value);
    }

    private void updateExchangeRate(Date date, Double newHomeRate, Double foreignRate) {

        // The same calculator is called twice with the arguments swapped: (home, foreign) gives
        // the undirect rate and (foreign, home) gives the direct rate.
        final Double undirectRate = ExchangeRateCalculator.computeRate(newHomeRate, foreignRate);
        final Double directRate = ExchangeRateCalculator.computeRate(foreignRate, newHomeRate);

        // Only the series-0 object for the date is updated.
        Key key = KeyBuilder.init(ExchangeRateType.INSTANCE).set(ExchangeRateType.DATE, date).set(ExchangeRateType.SERIE_INDEX, 0).getKey();

        moSet.update(key, ExchangeRateType.UNDIRECT_RATE, undirectRate);
        moSet.update(key, ExchangeRateType.DIRECT_RATE, directRate);
    }

    private void updateExchangeReturn(ManagedObject previousExchangeRateMo, ManagedObject exchangeRateMo) {

        // getRate turns a missing object into null rates, which are passed to computeReturn as
        // they are.
        final Double undirectRate = getRate(exchangeRateMo, ExchangeRateType.UNDIRECT_RATE);
        final Double directRate = getRate(exchangeRateMo, ExchangeRateType.DIRECT_RATE);
        final Double previousUndirectRate = getRate(previousExchangeRateMo, ExchangeRateType.UNDIRECT_RATE);
        final Double previousDirectRate = getRate(previousExchangeRateMo, ExchangeRateType.DIRECT_RATE);

        final Double undirectReturn = ExchangeRateCalculator.computeReturn(undirectRate, previousUndirectRate);
        final Double directReturn = ExchangeRateCalculator.computeReturn(directRate, previousDirectRate);

        // Only the later object's returns are written; the earlier object is read but never
        // changed.
        moSet.update(exchangeRateMo.getKey(), ExchangeRateType.UNDIRECT_RETURN, undirectReturn);
        moSet.update(exchangeRateMo.getKey(), ExchangeRateType.DIRECT_RETURN, directReturn);
    }

    private Double getRate(ManagedObject exchangeRateMo, DoubleField rateField) {
        // Lets callers pass a neighbour that may not exist.
        if (exchangeRateMo == null) {
            return null;
        }
        return exchangeRateMo.get(rateField);
    }

}
