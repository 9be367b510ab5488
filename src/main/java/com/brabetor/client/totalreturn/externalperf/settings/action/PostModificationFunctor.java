/*
 * Callback that is told whether a modification finished successfully.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

public interface PostModificationFunctor {

    void modificationFinished(boolean success);

}
