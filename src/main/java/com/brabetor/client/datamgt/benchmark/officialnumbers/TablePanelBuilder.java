/*
 * Wraps a JMoTable in a scroll pane inside a BorderLayout panel, attaching the default table popup
 * menu. A toolbar is created on demand, or taken from a JMoTablePanel. Each added action goes into
 * both the toolbar and the popup menu. The setters return the builder so calls can be chained, and
 * getTablePanel returns the finished panel.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class TablePanelBuilder {
  private final JPanel tablePanel = new JPanel(new BorderLayout());
  private final JMoTable table;
  /**
   * This stays null until addAction or the JMoTablePanel constructor installs a toolbar in the
   * NORTH slot.
   */
  private JToolBar toolBar = null;
  private final JMoPopupMenu popupMenu;

  public TablePanelBuilder(JMoTable table, String name) {
    this.table = table;
    // The same popup menu is kept so that addAction can add entries to it later.
    this.popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(table);
    table.setPopupMenu(popupMenu);
    tablePanel.setName(name);
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setPreferredSize(new Dimension(80, 200));
    tablePanel.add(scrollPane, BorderLayout.CENTER);
  }

  public TablePanelBuilder(JMoTablePanel moTablePanel, String name) {
    this(moTablePanel.getTable(), name);
    // The existing toolbar is reused, so a later addAction adds to it instead of creating a second
    // one.
    initToolbar(moTablePanel.getToolBar());
  }

  public TablePanelBuilder setBorderTitle(String borderTitle) {
    tablePanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
    return this;
  }

  public TablePanelBuilder addAction(MoAction moAction) {
    if (toolBar == null) {
      initToolbar(new JToolBar());
    }
    toolBar.add(moAction);
    // Each action appears in two places, the toolbar button and the popup menu entry.
    popupMenu.addAction(moAction);
    return this;
  }

  private void initToolbar(JToolBar tBar) {
    toolBar = tBar;
    toolBar.setFloatable(false);
    tablePanel.add(toolBar, BorderLayout.NORTH);
  }

  public TablePanelBuilder resize(int minWidth, int minHeight, int maxWidth, int maxHeight) {
    tablePanel.setMinimumSize(new Dimension(minWidth, minHeight));
    tablePanel.setMaximumSize(new Dimension(maxWidth, maxHeight));
    // The preferred size is the integer midpoint of minimum and maximum; for example, resize(100,
    // 200, 301, 400) gives 200 by 300.
    tablePanel.setPreferredSize(new Dimension((maxWidth + minWidth) / 2, (maxHeight + minHeight) / 2));
    return this;
  }

  public JPanel getTablePanel() {
    return tablePanel;
  }

  public JMoTable getTable() {
    return table;
  }

}
