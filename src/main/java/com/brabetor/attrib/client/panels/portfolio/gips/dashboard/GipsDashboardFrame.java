/*
 * Internal frame hosting the GIPS composite dashboard panel, with Apply shown and OK hidden. Its
 * modified check and commit are both passed straight to the panel, which receives the frame's
 * access object and read-only right.
 */
package com.brabetor.attrib.client.panels.portfolio.gips.dashboard;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class GipsDashboardFrame extends ATRInternalFrame {

  private GipsDashboardPanel gipsDashboardPanel;

  public GipsDashboardFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
    super(unitRightMo, screenCodeMo);

    createPanel();
  }

  private void createPanel() {
    setTitle(ATRResource.getString("gips.composite.Dashboard"));

    // Only Apply is offered, so committing leaves the frame open.
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);

    gipsDashboardPanel = new GipsDashboardPanel(moAccess, isRightReadOnly);
    getContentPane().add(gipsDashboardPanel, BorderLayout.CENTER);

    setMinimumSize(new Dimension(650, 600));
    setPreferredSize(new Dimension(650, 600));
    pack();
  }

  @Override
  protected boolean isModified() {
    return gipsDashboardPanel.isModified();
  }

  @Override
  protected boolean commit() {
    return gipsDashboardPanel.commit();
  }
  
}
