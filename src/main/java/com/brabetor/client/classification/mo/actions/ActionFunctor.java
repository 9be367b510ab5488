/*
 * Callback contract: process() runs a step; isEnabled() reports whether it may.
 */
package com.brabetor.client.classification.mo.actions;

public interface ActionFunctor {
    void process();
    boolean isEnabled();
}
