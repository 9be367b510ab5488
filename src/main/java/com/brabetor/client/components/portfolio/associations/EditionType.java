package com.brabetor.client.components.portfolio.associations;

/**
 * Représente le type d'association à éditer (c'est à dire quelles informations modifiées/saisies).
 */
public enum EditionType {
    /**
     * Only the begin date can be entered.
     */
    BEGIN_DATE,
    END_DATE,
    /**
     * Both dates can be entered, together with the associated entity when it is unknown.
     */
    BOTH
}
