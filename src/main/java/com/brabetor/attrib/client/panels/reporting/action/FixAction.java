package com.brabetor.attrib.client.panels.reporting.action;

import com.brabetor.core.metamodel.ObjectType;

/**
 * Action de correction d'un objet.
 * 
 */
public interface FixAction {
    /**
     * Corrige l'objet.
     * 
     * @param objectType
     *            Type
     * @param objectId
     *            Identifiant
     * @param book
     *            livre
     */
    void fix(ObjectType objectType, Integer objectId, boolean book);

    /**
   * Corrige l'objet.
   * 
   * @param objectType
   *          Type
   * @param objectId
   *          Identifiant
   */
    void fix(ObjectType objectType, Integer objectId);
    
    /**
     * Indique si l'action est accessible.
     * 
     * @param book
     *            livre
     * @return boolean
     */
    boolean isAccessible(boolean book);
}
