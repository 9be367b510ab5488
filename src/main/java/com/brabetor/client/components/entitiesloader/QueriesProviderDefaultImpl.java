package com.brabetor.client.components.entitiesloader;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;

import java.util.List;

/**
 * Permet de construire les requetes associees a un type d'Object en fonction de l'{@link EntitySelectionModeUtils.EntitySelectionModeVisitor}.
 */
public class QueriesProviderDefaultImpl implements EntitiesLoader.QueriesProvider {
    private final MoAccess moAccess;
    private final EntitiesQueriesVisitor entitiesQueriesVisitor;

    private ObjectType[] entitiesToReset;
    private List<MoQuery> entityQueriesToRun;

    /**
     * Objet permettant de fabriquer les {@link MoQuery} a executer en fonction du {@link EntitySelectionMode}
     */
    public interface EntitiesQueriesVisitor extends EntitySelectionModeUtils.EntitySelectionModeVisitor {
        /** @return l'ensemble des types d'object a recharger */
        ObjectType[] getEntitiesToReset();

        /** @return la liste des queries a executer */
        List<MoQuery> getEntityQueriesToRun();

        /**
         * permet de remettre a zero les attributs de cet objet
         */
        void reset();
    }

    /**
     * @param moAccess : acces aux donnees
     * @param entitiesQueriesVisitor : objet permettant de creer les {@link MoQuery} a executer en fonction d'un {@link EntitySelectionMode}
     */
    public QueriesProviderDefaultImpl(MoAccess moAccess, EntitiesQueriesVisitor entitiesQueriesVisitor) {
        this.moAccess = moAccess;
        this.entitiesQueriesVisitor = entitiesQueriesVisitor;
    }

    @Override
    public void processEntity(EntitySelectionMode selectedEntity) {
        // Clears the list left by the previous entity first; otherwise the last entity's queries
        // would run again.
        entitiesQueriesVisitor.reset();
        EntitySelectionModeUtils.safeVisit(selectedEntity, entitiesQueriesVisitor);
        // Read after the visit, so these hold the results for this entity only; getEntityMos
        // before any processEntity call hits a null list.
        this.entitiesToReset = this.entitiesQueriesVisitor.getEntitiesToReset();
        this.entityQueriesToRun = this.entitiesQueriesVisitor.getEntityQueriesToRun();
    }

    @Override
    public List<ManagedObject> getEntityMos() {
        // Runs every collected query in one call; with no query collected an empty array is
        // passed.
        return this.moAccess.runQueries(this.entityQueriesToRun.toArray(new MoQuery[this.entityQueriesToRun.size()]));
    }

    @Override
    public ObjectType[] getEntitiesToReset() {
        return this.entitiesToReset;
    }

}
