package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.gui.restitution.SummaryRestitutionStateProvider;

/**
 * A listener of changes done in a pagination panel.
 */
interface TransposedPaginationChangeListener {

  /**
   * Method triggered when a change occurs in a pagination panel.
   * 
   * @param state the new state of the panel
   */
  void changeOccured(SummaryRestitutionStateProvider.State state);
}
