package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.services.StatelessService;

import java.util.List;

/**
 * Resolves the currencies that make up a composition currency. The typology type selects which
 * kind of currency is returned.
 */
public interface CurrencyLotCompositionService extends StatelessService<CurrencyLotCompositionService> {

    /**
     * Rend la liste des devises appartenant à la devise fournie.
     *
     * @param currencyId l'identifiant de la devise de composition
     * @param typogenTypeId le type de typologie (et donc le type de devise)
     * @return la liste des devises correspondantes.
     */
    List<Integer> resolve(Integer currencyId, int typogenTypeId);

}
