/*
 * Internal frame that hosts the risk ampere settings panel, shows Apply instead of OK, and hands
 * its modified check and commit to that panel.
 */
package com.brabetor.client.risk.ampere.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class RiskAmpereSettingsFrame extends ATRInternalFrame {

  /**
   * Field initializers run after the superclass constructor, so the inherited moAccess and
   * isRightReadOnly are read once that constructor has finished.
   */
  private final RiskAmpereSettingsPanel riskAmpereSettingsPanel = new RiskAmpereSettingsPanel(moAccess, isRightReadOnly);

  public RiskAmpereSettingsFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
    super(unitRightMo, screenCodeMo);

    getBtApply().setVisible(true);
    getBtOk().setVisible(false);

    setTitle(ATRResource.getString("risk.ampere.settings"));
    getContentPane().add(riskAmpereSettingsPanel, BorderLayout.CENTER);

    setPreferredSize(JComponentUtils.MAX_DIMENSION);
    setMinimumSize(new Dimension(800, 500));
    pack();
  }

  @Override
  protected boolean isModified() {
    return riskAmpereSettingsPanel.isModified();
  }

  @Override
  protected boolean commit() {
    return riskAmpereSettingsPanel.commit();
  }

}
