package com.brabetor.attribtaux.client.restitution;

import com.brabetor.model.attr.AttxPerfEffects;

/**
 * Implemented by windows that display attribution effects loaded by the restitution.
 */
public interface AttxRestitutionFrame {
    /*—————————————————————————————————
     *	Les donnees utiles aux fenetres filles
     /—————————————————————————————————*/

    /**
     * Charge la table des donnees
     *
     * @param effects les effets a charger
     */
    void loadPerfEffects(AttxPerfEffects effects);
}
