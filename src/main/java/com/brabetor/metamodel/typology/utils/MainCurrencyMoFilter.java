package com.brabetor.metamodel.typology.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TValuationPointType;

/**
 * Un filtre pour savoir si un mo est une devise utilisee par le projet.
 **/
public class MainCurrencyMoFilter implements MoFilter {

    /** Le filtre des devises liees au point de valorisation par defaut. **/
    private final MoFilter currencyMoFilter;

    /**
     * Construit un objet selectionnant l'ensble des devises valorisees dans le moSet.
     *
     * @param moSet the moSet
     * @return le filtre
     */
    public static MoFilter onlyMainCurrencies(MoSet moSet) {
        return new MainCurrencyMoFilter(moSet.getAll(TValuationPointType.INSTANCE));
    }

    /**
     * Construit un objet selectionnant l'ensble des devises valorisees dans le moSet.
     * Sans le mo par defaut.
     *
     * @param moSet the moSet
     * @return le filtre
     */
    public static MoFilter onlyMainCurrenciesWithoutDefaultMo(MoSet moSet) {
        // The default currency is excluded in addition to the main-currency filter.
        return new AndFilter(new MoFilter[]{new NoDefaultMoFilter(TCurrencyType.ID), onlyMainCurrencies(moSet)});
    }

    /**
     * Constructor.
     *
     * @param valuationPointMos La liste de points de valorisations configurés
     */
    public MainCurrencyMoFilter(MoList valuationPointMos) {
        // With a default point configured, "main" currencies are those linked to it or linked to
        // no point at all.
        ManagedObject defaultValuationPointMo = valuationPointMos.findMo(TValuationPointType.IS_DEFAULT, true);
        if (defaultValuationPointMo != null) {
            currencyMoFilter = new OrFilter(new MoFieldFilter(TCurrencyType.VALUATION_POINT_ID,
                    defaultValuationPointMo.get(TValuationPointType.ID)), new IsNullFilter(TCurrencyType.VALUATION_POINT_ID));
        } else {
            // With no default point, every currency counts as main.
            currencyMoFilter = MoFilter.ALL;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.brabetor.core.mo.utils.MoFilter#accept(com.brabetor.core.mo.ManagedObject)
     */
    @Override
    public boolean accept(ManagedObject mo) {
        return currencyMoFilter.accept(mo);
    }
}
