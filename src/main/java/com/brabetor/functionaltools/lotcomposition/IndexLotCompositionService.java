package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.services.StatelessService;

import java.util.List;

/**
 * Resolves index lots, either from one index or from an XML filter over index type entities. The
 * typology type selects which kind of index is read.
 */
public interface IndexLotCompositionService extends StatelessService<IndexLotCompositionService> {
    /**
     * Rend la liste des typcots de l'index fourni
     *
     * @param indexId l'identifiant de l'index
     * @param typogenTypeId le type de typologie (et donc le type d'index)
     * @return la liste des typcots correspondants.
     */
    List<Integer> resolve(Integer indexId, int typogenTypeId);

    /**
     * Rend la liste des typcots correspondant à un filtre XML.
     * <p>
     * Le filtre XML permet de filtrer les TIndx*TypeEntity.
     *
     * @param xmlFilter le filtre à utiliser
     * @param typogenTypeId le type de typologie (et donc le type d'index)
     * @return la liste des typcots correspondants.
     */
    List<Integer> resolveWithXmlFilter(String xmlFilter, int typogenTypeId);
}
