/*
 * A no-argument, no-result callback; because it has a single method, a lambda can implement it.
 */
package com.brabetor.client.framemanager.types;

public interface OnApplyFunctor {
    void process();
}
