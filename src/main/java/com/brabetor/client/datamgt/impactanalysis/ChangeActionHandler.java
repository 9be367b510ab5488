/*
 * Callbacks through which a caller supplies its parent panel and reloads its transactions after a
 * save.
 */
package com.brabetor.client.datamgt.impactanalysis;

import javax.swing.JComponent;

public interface ChangeActionHandler {
  boolean isAggregatedSelected();

  JComponent getParentPanel();

  void reloadTransactions();
}
