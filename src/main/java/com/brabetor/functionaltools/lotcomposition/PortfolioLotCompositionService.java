package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.services.StatelessService;

import java.util.Date;
import java.util.List;

/**
 * Resolves portfolio lots with no date, at a date, or over a period, either from one portfolio or
 * from an XML filter over portfolio type entities.
 */
public interface PortfolioLotCompositionService extends StatelessService<PortfolioLotCompositionService> {

    /**
     * Rend la liste des typtyps du portfolio spécifié sur toutes les périodes existantes.
     *
     * @param portfolioId l'identifiant du portfolio
     * @param typogenTypeId le type de typologie (et donc de portfolio)
     * @return la liste des typtyps correspondants sur une période non spécifiée
     */
    List<Integer> resolveNoDate(Integer portfolioId, int typogenTypeId);

    /**
     * Rend la liste des typtyps du portfolio spécifié à la date donnée.
     *
     * @param portfolioId l'identifiant du portfolio
     * @param date la date d'administration, la compo à la date
     * @param typogenTypeId le type de typologie (et donc de portfolio)
     * @return la liste des typtyps correspondants à la date donnée
     */
    List<Integer> resolveAtDate(Integer portfolioId, Date date, int typogenTypeId);

    /**
     * Rend la liste des typtyps du portfolio spécifié sur la période donnée.
     *
     * @param portfolioId l'identifiant du portfolio
     * @param beginDate la date de début, la compo est donnée après la fermeture de cette date
     * @param endDate la date de fin, la compo est donnée avant la fermeture de cette date
     * @param typogenTypeId le type de typologie (et donc de portfolio)
     * @return la liste des typtyps correspondants sur la période donnée
     */
    List<Integer> resolveForPeriod(Integer portfolioId, Date beginDate, Date endDate, int typogenTypeId);

    /**
     * Rend la liste des typtyps correspondant à un filtre XML sur toutes les périodes existantes.
     * <p>
     * Le filtre XML permet de filtrer les TGeneralPtfType.
     *
     * @param xmlFilter le filtre à utiliser
     * @param typogenTypeId le type de typologie (et donc le type de portfolio)
     * @return la liste des typtyps correspondants à une période non précisée
     */
    List<Integer> resolveWithXmlFilterNoDate(String xmlFilter, int typogenTypeId);

    /**
     * Rend la liste des typtyps correspondant à un filtre XML à la date donnée.
     * <p>
     * Le filtre XML permet de filtrer les TGeneralPtfType.
     *
     * @param xmlFilter le filtre à utiliser
     * @param date la date d'administration, la compo à la date
     * @param typogenTypeId le type de typologie (et donc le type de portfolio)
     * @return la liste des typtyps correspondants à la date donnée
     */
    List<Integer> resolveWithXmlFilterAtDate(String xmlFilter, Date date, int typogenTypeId);

    /**
     * Rend la liste des typtyps correspondant à un filtre XML sur la période donnée.
     * <p>
     * Le filtre XML permet de filtrer les TGeneralPtfType.
     *
     * @param xmlFilter le filtre à utiliser
     * @param beginDate la date de début, la compo est donnée après la fermeture de cette date
     * @param endDate la date de fin, la compo est donnée avant la fermeture de cette date
     * @param typogenTypeId le type de typologie (et donc le type de portfolio)
     * @return la liste des typtyps correspondants sur la période donnée
     */
    List<Integer> resolveWithXmlFilterForPeriod(String xmlFilter, Date beginDate, Date endDate, int typogenTypeId);
}
