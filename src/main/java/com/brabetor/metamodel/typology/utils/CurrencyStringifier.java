/*
 * Renders a currency object as text: its ISO code, optionally followed by " - " and the text that
 * the valuation point type's registered stringifier gives for a chosen valuation point. toString
 * handles the null, undefined-currency and Integer.MIN_VALUE cases first, then hands the choice of
 * point to findValuationPointMo, whose outcome depends on the flag fixed at construction.
 */
package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;

/**
 * Stringifier de TCURRENCYTYPE
 **/
public class CurrencyStringifier implements MoStringifier {
    /**
     * When true, a default valuation point is shown, and is looked up in the set if the currency
     * links to none; when false, a default point is never shown.
     */
    private final boolean showDefaultValuationPoint;

    /**
     * Instancie un nouveau stringifier montrant le point de valorisation par defaut.
     */
    public CurrencyStringifier() {
        // Defaulting to true means a currency with no linked point still gets the set's default
        // point appended.
        this(true);
    }

    /**
     * Instancie un nouveau stringifier pour le champ.
     *
     * @param showDefaultValuationPoint true si le stringifier doit afficher la valorisation par defaut (si pas de valorisation).
     */
    public CurrencyStringifier(boolean showDefaultValuationPoint) {
        this.showDefaultValuationPoint = showDefaultValuationPoint;
    }

    @Override
    public String toString(ManagedObject currencyMo, ReadOnlyMoSet moSet) {
        if (currencyMo == null) {
            return "";
        }
        String isoCode = CurrencyIsoCodeStringifier.getCurrencyIsoCode(currencyMo);
        // The undefined currency and the Integer.MIN_VALUE id both yield the bare code, with no
        // valuation point lookup.
        if (TCurrencyType.UNDEFINED_CURRENCY.equals(currencyMo.get(TCurrencyType.ID)) ||
                Integer.MIN_VALUE == currencyMo.get(TCurrencyType.ID).intValue()) {
            return isoCode;
        } else {
            ManagedObject valuationPointMo = findValuationPointMo(currencyMo, showDefaultValuationPoint, moSet);
            if (valuationPointMo == null) {
                return isoCode;
            } else {
                MoStringifier valuationPointStringifier = TypeStringifiers.getStringifier(TValuationPointType.INSTANCE);
                // For example, code EUR with a non-default linked point gives "EUR - " followed by
                // that point's text.
                return isoCode + " - " + valuationPointStringifier.toString(valuationPointMo, moSet);
            }
        }
    }

    private static ManagedObject findValuationPointMo(ManagedObject currencyMo, boolean showDefaultValuationPoint, ReadOnlyMoSet moSet) {
        ManagedObject valuationPointMo = MoLinkUtils.findTargetMo(currencyMo, TCurrencyType.VALUATION_POINT_ID, moSet);
        if (valuationPointMo != null) {
            // A linked point flagged as default is hidden when the flag is false, so the output
            // falls back to the bare code.
            if (!showDefaultValuationPoint && BooleanUtils.getBoolean(valuationPointMo.get(TValuationPointType.IS_DEFAULT))) {
                return null;
            }
            return valuationPointMo;
        } else {
            if (showDefaultValuationPoint) {
                // Reached only when the currency links to no point: the first default point in the
                // set is used, or null if the set has none.
                return moSet.find(TValuationPointType.INSTANCE, TValuationPointType.IS_DEFAULT, Boolean.TRUE).getFirstOrNull();
            }
        }
        return null;
    }
}
