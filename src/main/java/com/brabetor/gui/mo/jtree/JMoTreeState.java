/*
 * Declares a tree state that is applied to a JMoTree with apply and restored separately with
 * restore.
 */
package com.brabetor.gui.mo.jtree;

public interface JMoTreeState {
    public void restore();

    public void apply(JMoTree moTree);
}
