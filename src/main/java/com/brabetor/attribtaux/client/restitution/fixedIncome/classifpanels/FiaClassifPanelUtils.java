/*
 * Static helpers shared by the fixed-income classification panels. They map a result object type
 * to its table type and its portfolio-weight field, and they append a currency ISO code to a panel
 * title. In simulation mode the currency comes from the attribution parameters. Otherwise it comes
 * from the portfolio/benchmark link object that matches the configuration id.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.client.eqafia.restitution.AbstractRestitutionPeriodPanel;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;
import com.brabetor.tablemodel.restitution.keyrates.AttxKeyRatesTableType;
import com.brabetor.tablemodel.restitution.spread.AttxPerfEffectsTableType;

public class FiaClassifPanelUtils {

    /**
     * Only AttxPerfEffectsType maps to the performance-effects table. Any other type, null
     * included, falls back to the key-rates table.
     */
    static ObjectType getTableType(ObjectType objectType) {
        if (AttxPerfEffectsType.INSTANCE.equals(objectType)) {
            return AttxPerfEffectsTableType.INSTANCE;
        }
        return AttxKeyRatesTableType.INSTANCE;
    }

    /**
     * Follows the same rule as getTableType, so the weight field always belongs to the table
     * chosen there.
     */
    static DoubleField getPortfWeighting(ObjectType objectType) {
        if (AttxPerfEffectsType.INSTANCE.equals(objectType)) {
            return AttxPerfEffectsType.PORTF_WEIGHTING;
        }
        return AttxKeyRatesEffectsType.PTF_WEIGHT;
    }

    /**
     * The title is returned unchanged when no matching link object exists outside simulation. For
     * example, "Effects" with code "EUR" becomes "Effects - EUR".
     */
    public static String getTitleWithCurrencyWithIsoCode(String title, final MoSet moSet, AttributionParameters parameters, boolean simulation, Integer configId) {
        if (simulation) {
            Integer currencyId = parameters.getCurrencyWithValuationPointForEquitySimu();
            CurrencyStringifier currencyStringifier;
            ManagedObject currencyMo;
            // A currency set with a valuation point uses a stringifier built with true. Otherwise
            // the third currency is used, with a stringifier built with false.
            if (currencyId != null) {
                currencyStringifier = new CurrencyStringifier(true);
                currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, parameters.getCurrencyWithValuationPointForEquitySimu()));
            } else {
                currencyStringifier = new CurrencyStringifier(false);
                currencyMo = moSet.findMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, parameters.getThirdCurrencyId()));
            }

            String currencyIsoCode = currencyStringifier.toString(currencyMo, moSet);
            title += " - " + currencyIsoCode;
        }
        else {
            // Keeps only link objects whose PORTF_CONFIG_ID equals configId. The first match
            // supplies the currency.
            MoList configMos = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId));
            if (configMos.isNotEmpty()) {
                ManagedObject linkAttrPtfBenchMo = configMos.get(0);
                String currencyIsoCode = AbstractRestitutionPeriodPanel.getCurrencyIsoCode(linkAttrPtfBenchMo, moSet);
                title += " - " + currencyIsoCode;
            }
        }
        return title;
    }
}
