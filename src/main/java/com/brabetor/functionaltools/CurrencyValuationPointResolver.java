package com.brabetor.functionaltools;

import com.brabetor.bfw.exception.BsmSystemException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.KeyPair;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;

import java.util.HashMap;
import java.util.Map;

/**
 * Currency management class with specific methods for the case where several {@link com.brabetor.metamodel.typology.TCurrencyType} may exists for one {@link
 * com.brabetor.metamodel.typology.TCurrencyType#getCurrencyIsoCode()} and  {@link com.brabetor.metamodel.typology.TCurrencyType#getValuationPointId()}.
 */
public class CurrencyValuationPointResolver {

    /**
     * Strategy used to handle the missing case of a currency with some specific valuation point.
     */
    public interface MissingValuationPointHandler {
        void missingValuationPoint(Message errorMsg);
    }

    /**
     * Keyed by currency ID, so the map holds every currency row, including several rows that share
     * an ISO code.
     */
    private final Map<Integer, ManagedObject> currencyMoByCurrencyId = new HashMap<>();
    private final Map<Integer, ManagedObject> valuationPointMoById = new HashMap<>();
    /**
     * Key is (ISO code, effective valuation point); a currency with a null valuation point is
     * stored under the default one, and a later row with the same key replaces an earlier one.
     */
    private final Map<KeyPair<String, Integer>, Integer> currencyIdByIsoCodeAndValuationPointId = new HashMap<>();

    private final Integer defaultValuationPointId;
    private final MissingValuationPointHandler missingValuationPointHandler;

    /**
     * Uses a handler that throws, so a missing (ISO code, valuation point) pair fails the call
     * instead of returning null.
     */
    public CurrencyValuationPointResolver(Db db) {
        this(db, message -> {
            throw new BsmSystemException(message);
        });
    }

    public CurrencyValuationPointResolver(Db db, MissingValuationPointHandler missingValuationPointHandler) {
        this.missingValuationPointHandler = missingValuationPointHandler;

        // Valuation points are loaded before currencies because currency keys are built from the
        // default valuation point.
        MoList valuationPointMos = db.getQueryBuilder(TValuationPointType.INSTANCE).selectAll().getQuery().executeAsMoList();
        for (ManagedObject valuationPointMo : valuationPointMos) {
            valuationPointMoById.put(valuationPointMo.get(TValuationPointType.ID), valuationPointMo);
        }

        // Stays null when no valuation point is flagged default; a currency without its own
        // valuation point is then keyed with a null valuation point.
        defaultValuationPointId = loadDefaultValuationPointId(valuationPointMos);

        MoList currencyMos = db.getQueryBuilder(TCurrencyType.INSTANCE).selectAll().getQuery().executeAsMoList();
        for (ManagedObject currencyMo : currencyMos) {
            String isoCode = currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);
            Integer currencyId = currencyMo.get(TCurrencyType.ID);
            // Uses the effective valuation point, so a null column and the default ID give the
            // same key.
            Integer valuationPointId = getValuationPointId(currencyMo);

            KeyPair<String, Integer> key = new KeyPair<>(isoCode, valuationPointId);
            currencyIdByIsoCodeAndValuationPointId.put(key, currencyId);
            currencyMoByCurrencyId.put(currencyMo.get(TCurrencyType.ID), currencyMo);
        }
    }

    /**
     * @see TCurrencyType#areSiblings(ManagedObject, ManagedObject)
     */
    public boolean areSameCurrency(Currency sourceCurrency, Currency targetCurrency) {
        if (sourceCurrency.equals(targetCurrency)) {
            return true;
        }
        // If currency are not the same, we compare ISO code, which may returns a match when the valuation point is not the same.
        // But we consider undefined currency to be different from any other currency.
        if (TCurrencyType.UNDEFINED_CURRENCY.equals(sourceCurrency.getCurrencyId())) {
            return false;
        }
        if (TCurrencyType.UNDEFINED_CURRENCY.equals(targetCurrency.getCurrencyId())) {
            return false;
        }

        // Both lookups return null for an ID not loaded at construction.
        return TCurrencyType.areSiblings(getCurrencyMo(sourceCurrency), getCurrencyMo(targetCurrency));
    }

    /**
     * @param currencyWithValuationPoint Currency whose valuation point is used; null to use the default valuation point.
     */
    public Currency getCurrencyWithSameValuationPoint(Currency sourceCurrency, Currency currencyWithValuationPoint) {
        // A null argument or a null currency ID both select the default valuation point.
        Integer valuationPointId = extractValuationPointId(currencyWithValuationPoint);
        // Throws NullPointerException if the source currency ID was not loaded at construction.
        ManagedObject sourceCurrencyMo = getCurrencyMo(sourceCurrency);
        String sourceCurrencyIsoCode = sourceCurrencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);

        KeyPair<String, Integer> key = new KeyPair<>(sourceCurrencyIsoCode, valuationPointId);
        if (currencyIdByIsoCodeAndValuationPointId.containsKey(key)) {
            Integer currencyIdWithSameValuationPoint = currencyIdByIsoCodeAndValuationPointId.get(key);
            return sourceCurrency.clone(currencyIdWithSameValuationPoint);
        }

        // Throws NullPointerException if the valuation point ID is null or unknown, for example
        // when no default valuation point exists.
        missingValuationPointHandler.missingValuationPoint(Message.error("msg.no.valuation.point.for.currency")
                                                                  .set("VALUATION_POINT", valuationPointMoById.get(valuationPointId).get(TValuationPointType.EXT_CODE))
                                                                  .set("ISO_CODE", sourceCurrencyIsoCode));

        // Reached only when the handler returns without throwing.
        return null;
    }

    /**
     * Create a new {@link Currency} with the same ISO code as the source {@link Currency} but with the default valuation point
     * (having {@link TValuationPointType#getIsDefault()} = true.<br>
     * Source currency does not need the default valuation point.
     */
    public Currency getCurrencyWithDefaultValuationPoint(Currency sourceCurrency) {
        return getCurrencyWithSameValuationPoint(sourceCurrency, null);
    }

    /**
     * @return Asked {@link Currency} if it is the main currency, or null if it isn't (belong to several valuation point).
     */
    public Currency getMainCurrencyId(Currency currency) {
        ManagedObject currencyMo = getCurrencyMo(currency);
        String isoCode = currencyMo.get(TCurrencyType.CURRENCY_ISO_CODE);

        // Looks up the currency keyed with the default valuation point (null when no default
        // valuation point was loaded).
        Integer mainCurrencyId = currencyIdByIsoCodeAndValuationPointId.get(new KeyPair<>(isoCode, getDefaultValuationPointId()));

        if (mainCurrencyId == null) {
            return null;
        }
        // FIXME: it should probably return a currency with the valuation point_id = default valuation point
        return currency;
    }

    /**
     * @return A {@link ManagedObject} representing the {@link TCurrencyType} attached to the given currencyId.
     */
    public ManagedObject getCurrencyMo(Currency currency) {
        return currencyMoByCurrencyId.get(currency.getCurrencyId());
    }

    /**
     * Load default valuationPointId from the static data.
     */
    private Integer loadDefaultValuationPointId(MoList valuationPointMos) {
        // If several valuation points are flagged default, only the first in query order is used.
        ManagedObject defaultValuationPointMo = valuationPointMos.filter(TValuationPointType.IS_DEFAULT, true).getFirstOrNull();
        if (defaultValuationPointMo == null) {
            return null;
        }
        return defaultValuationPointMo.get(TValuationPointType.ID);
    }

    /**
     * Extract the {@link TValuationPointType#ID} from {@link Currency#getCurrencyId()} of given currencyWithValuationPoint.<br/>
     * If passed currencyWithValuationPoint is null, returns the {@link #getDefaultValuationPointId()}.
     */
    private Integer extractValuationPointId(Currency currencyIdWithValuationPoint) {
        final Integer valuationPointId;
        if (currencyIdWithValuationPoint != null && currencyIdWithValuationPoint.getCurrencyId() != null) {
            ManagedObject currencyWithValuationPointMo = getCurrencyMo(currencyIdWithValuationPoint);
            valuationPointId = getValuationPointId(currencyWithValuationPointMo);

        } else {
            valuationPointId = getDefaultValuationPointId();
        }
        return valuationPointId;
    }

    /**
     * @return Current {@link TValuationPointType#getId()} of the given currency. Or {@link #getDefaultValuationPointId()} if the currency has a null
     * value.
     */
    private Integer getValuationPointId(ManagedObject currencyMo) {
        Integer valuationPointId = currencyMo.get(TCurrencyType.VALUATION_POINT_ID);
        if (valuationPointId != null) {
            return valuationPointId;
        }
        return defaultValuationPointId;
    }

    /**
     * @return Current default {@link TValuationPointType#getId()}.
     */
    private Integer getDefaultValuationPointId() {
        return defaultValuationPointId;
    }
}
