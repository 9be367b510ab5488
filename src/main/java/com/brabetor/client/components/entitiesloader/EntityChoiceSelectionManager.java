package com.brabetor.client.components.entitiesloader;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

/**
 * Permet de sélectionner un objet métier dans un choix et d'inclure les différentes actions possibles selon les besoins.
 */
public interface EntityChoiceSelectionManager
{
    /**
     * Permet de faire la sélection d'une entité.
     *
     * @param entitySelectionMode entité à sélectionner
     * @param candidateKey clef de l'entité à sélectionner
     * @param readOnlyMoSet set de mo contenant l'entité à sélectionner
     * @param isReload définit si l'entité doit être rechargée
     */
    void select( EntitySelectionMode entitySelectionMode, Key candidateKey, ReadOnlyMoSet readOnlyMoSet, boolean isReload );

    /**
     * Permet d'attendre la fin des différents chargements pouvant avoir lieu.
     *
     * @param entitySelectionMode entité à sélectionner
     */
    void waitForLoad( EntitySelectionMode entitySelectionMode );
}
