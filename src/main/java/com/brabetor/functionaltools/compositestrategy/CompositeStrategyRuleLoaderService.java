package com.brabetor.functionaltools.compositestrategy;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;

import java.util.Date;

/**
 * Service qui permet de charger les règles d'une stratégie composite
 */
public interface CompositeStrategyRuleLoaderService extends StatelessService<CompositeStrategyRuleLoaderService> {

    /**
     * Charge toutes les règles de la base de données.
     *
     * @return objet contenant toutes les règles de la base de données
     */
    MoList loadAllRules();

    /**
     * Charge uniquement les règles attachées à une stratégie composite.
     *
     * @param parent la stratégie composite parente
     * @return la liste des règles chargées
     */
    MoList loadAssociatedRules(Integer parent);

    /**
     * Permet, à partir d'un {@link BenchStrategyType}, de charger la relation entre la stratégie et son {@link CompositeStrategyType}
     * ayant la date donnée, ainsi que sa stratégie fille.
     *
     * @param parentId     l'objet stratégie de benchmark à qui retrouver les stratégies composites associées
     * @param administDate la date de validité des relations
     * @return objet Mo contenant la relation trouvée
     */
    MoList loadAssocs(Integer parentId, Date administDate);

    /**
     * Crée un Mo pour représenter la stratégie appliquées selon le type de stratégie passé.
     * <p>
     * Cette méthode permet d'exploiter le polymorphisme d'une stratégie passée généralisée en paramètre,
     * tel une stratégie composite qui est une stratégie bien qu'elle encapsule une autre,
     * tout en retournant un objet bien défini dans son propre type, et non dans son type générique.
     *
     * @param bench le mo représentant une stratégie
     * @return le mo représentant la stratégie selon son type
     */
    ManagedObject convert(ManagedObject bench);
}
