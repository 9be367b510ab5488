package com.brabetor.gui.mo.table.editor;

import com.brabetor.core.mo.ManagedObject;

/**
 * Cette interface permet de determiner si un editeur doit etre readonly pour un mo donne.
 * 
 */
public interface ReadOnlyProvider {

    /**
     * Null objet pattern. L'objet null va autoriser l'edition car il renvoie toujours false.
     */
    public static final ReadOnlyProvider NULL = new ReadOnlyProvider() {
        @Override
        public boolean isReadOnly(ManagedObject mo) {
            // Always false, so no mo is read-only.
            return false;
        }
    };

    /**
     * Indique si l'editeur de la colonne d'un mo donne doit etre en lecture seule.
     * 
     * @param mo le mo sur lequel on souhaite editer la colonne.
     * @return true si l'editeur doit etre readOnly, faux sinon
     */
    public boolean isReadOnly(ManagedObject mo);
}
