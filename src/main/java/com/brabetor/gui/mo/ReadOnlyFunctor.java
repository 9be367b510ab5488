/*
 * Reports whether something is read-only; NULL always answers that it is not.
 */
package com.brabetor.gui.mo;

public interface ReadOnlyFunctor {
    ReadOnlyFunctor NULL = () -> false;

    public boolean isReadOnly();
}
