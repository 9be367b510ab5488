package com.brabetor.client.composites.gips.settings.strategy.utils;

import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Wraps a JMoTablePanel and adds a toolBar to the top position of a JPanel with a BorderLayout.
 */
public class JMoTablePanelWithToolBar extends JPanel {
  private final JMoTablePanel jMoTablePanel;

  JMoTablePanelWithToolBar(JMoTablePanel jMoTablePanel, JPanel toolBar) {
    super(new BorderLayout());
    this.jMoTablePanel = jMoTablePanel;
    add(toolBar, BorderLayout.NORTH);
    add(jMoTablePanel, BorderLayout.CENTER);
  }

  public JMoTable getTable() {
    return jMoTablePanel.getTable();
  }

  /**
   * Refreshes the table and the table panel, then lays out and repaints this panel.
   */
  public void refresh() {
    // The table is refreshed before its panel; layout is then recomputed and the panel repainted
    // so row changes show up.
    jMoTablePanel.getTable().refresh();
    jMoTablePanel.refresh();
    this.validate();
    this.repaint();
    this.revalidate();
  }

}
