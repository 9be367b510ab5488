/*
 * Internal frame hosting the yield curve dashboard panel. isModified, commit and dispose are
 * handed to that panel, and it uses the same Apply and Close button arrangement as the
 * characteristics frame.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class YieldCurveDashboardIFrame extends ATRInternalFrame {

  private final YieldCurveDashboardPanel dashboardPanel;

  public YieldCurveDashboardIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
    super(unitRightMo, codeMo);

    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtApply().setIcon(getBtOk().getIcon());
    getBtClose().setIcon(getBtCancel().getIcon());
    pnCommand.remove(btCancel);
    getBtClose().setVisible(true);

    setTitle(ATRResource.getString("YieldCurve.Dashboard"));

    dashboardPanel = new YieldCurveDashboardPanel(moAccess, isRightReadOnly);
    getContentPane().add(dashboardPanel, BorderLayout.CENTER);

    setFrameIcon(IconsResource.getImageIcon("courbe"));
    // The frame is at least 600 by 450 and opens at 700 by 500 once pack applies the preferred
    // size.
    setMinimumSize(new Dimension(600, 450));
    setPreferredSize(new Dimension(700, 500));
    pack();
  }

  protected boolean isModified() {
    return dashboardPanel.isModified();
  }

  protected boolean commit() {
    return dashboardPanel.commit();
  }

  @Override
  public void dispose() {
    dashboardPanel.dispose();
    super.dispose();
  }
}
