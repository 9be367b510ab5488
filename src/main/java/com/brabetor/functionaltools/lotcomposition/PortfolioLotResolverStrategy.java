package com.brabetor.functionaltools.lotcomposition;

import java.util.List;

public interface PortfolioLotResolverStrategy {
    /**
     * Rend la liste des lots résolus par la stratégie
     *
     * @param lotCompositionService le service de résolution des lots
     * @param typogenTypeId le type de typologie
     * @return la liste des lots correspondants.
     */
    List<Integer> resolve(PortfolioLotCompositionService lotCompositionService, int typogenTypeId);
}
