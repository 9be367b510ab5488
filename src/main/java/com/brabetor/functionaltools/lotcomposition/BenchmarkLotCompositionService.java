package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.services.StatelessService;

import java.util.List;

/**
 * Resolves benchmark lots, either from one benchmark or from an XML filter over benchmark type
 * entities. The typology type selects which kind of benchmark is read.
 */
public interface BenchmarkLotCompositionService extends StatelessService<BenchmarkLotCompositionService> {
    /**
     * Rend la liste des typtyps du benchmark spécifié.
     *
     * @param benchmarkId l'identifiant du benchmark
     * @param typogenTypeId le type de typologie (et donc de benchmark)
     * @return la liste des typtyps correspondants.
     */
    List<Integer> resolve(Integer benchmarkId, int typogenTypeId);

    /**
     * Rend la liste des typtyps correspondant à un filtre XML.
     * <p>
     * Le filtre XML permet de filtrer les TBench*TypeEntity.
     *
     * @param xmlFilter le filtre à utiliser
     * @param typogenTypeId le type de typologie (et donc le type de benchmark)
     * @return la liste des typtyps correspondants.
     */
    List<Integer> resolveWithXmlFilter(String xmlFilter, int typogenTypeId);
}
