package com.brabetor.gui.mo;

/**
 * A marker interface for mo components.
 */
public interface AbstractMoComponent {
}
