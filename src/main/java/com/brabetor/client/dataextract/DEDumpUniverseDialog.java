/*
 * Lists the available universes in a dialog: building it runs a dump operation through the given
 * MoAccess, then gives each returned name and text pair its own read-only, scrollable tab.
 * Operation errors are reported by a callback dialog owned by this window.
 */
package com.brabetor.client.dataextract;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.dataextract.operations.DumpUniverseOperationContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

class DEDumpUniverseDialog extends JDialog {

  private final MoAccess moAccess;

  /**
   * The constructor used here makes a modeless dialog, so this returns once it is shown.
   */
  static void show(final Component parent, final MoAccess moAccess) {
    DEDumpUniverseDialog dialog = new DEDumpUniverseDialog(parent, moAccess);
    dialog.setVisible(true);
  }

  private DEDumpUniverseDialog(final Component parent, final MoAccess moAccess) {
    super(SwingUtilities.windowForComponent(parent), "Available universes");
    this.moAccess = moAccess;
    createLayout();
  }

  private void createLayout() {
    // The operation runs before the dialog is shown, so errors appear before the dump window
    // itself.
    DumpUniverseOperationContext context = new DumpUniverseOperationContext(new MoOperationErrorCallbackDialog(this));
    moAccess.runOperation(context);
    Map<String, String> dump = context.getDump();
    GuiTabbedPanelBuilder tabbedPanelBuilder = GuiTabbedPanelBuilder.initHorizontal();
    // Tabs follow the map's iteration order. An empty map gives a panel with no tabs.
    for (Map.Entry<String, String> entry : dump.entrySet()) {
      JTextArea textArea = new JTextArea(entry.getValue());
      textArea.setEditable(false);
      JScrollPane scrollPane = new JScrollPane(textArea);
      tabbedPanelBuilder.add(entry.getKey(), scrollPane);
    }
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(tabbedPanelBuilder.getPanel(), BorderLayout.CENTER);
    setResizable(true);
    setMinimumSize(new Dimension(800, 600));
  }
}
