/*
 * Internal frame for screen AA01, with Save and Cancel buttons, that hosts the asset-allocation
 * settings panel. It passes modification checks and commits on to that panel. The panel is built
 * read-only when the unit right grants only read access.
 */
package com.brabetor.client.assetallocation.settings;

import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;

public class AssetAllocationSettingFrame extends ATRInternalFrame {
  private final AssetAllocationSettingPanel panel;

  @FrameBuilder
  public AssetAllocationSettingFrame() {
    // The no-argument form takes the unit right and the screen code from the AA01 configuration.
    this(ScreenCodeConfig.AA01.getUnitRightType(), ScreenCodeConfig.AA01.getScreenCodeType());
  }

  public AssetAllocationSettingFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
    super(ScreenCodeConfig.AA01, ButtonConfiguration.SAVE_CANCEL, unitRightMo, codeMo);
    panel = new AssetAllocationSettingPanel(moAccess, moAccess.isRightReadOnly(unitRightMo));
    getContentPane().add(panel, BorderLayout.CENTER);
    setMaximizable(true);
    setResizable(true);
    pack();
    setHelpIDProvider(panel.getHelpIDProvider());
    // These are applied after pack, so they do not change the size that pack has already computed.
    setMinimumSize(JComponentUtils.MAX_DIMENSION);
    setPreferredSize(JComponentUtils.MAX_DIMENSION);
  }

  /**
   * Receives the componentId and templateId frame parameters and passes them to the panel, which
   * uses them to preselect a setting.
   */
  @FrameInit
  public void selectSetting(
      @FrameParameter("componentId") Integer componentId,
      @FrameParameter("templateId") Integer templateId) {
    this.panel.selectSetting(componentId, templateId);
  }

  @Override
  protected boolean isModified() {
    return panel.isModified();
  }

  @Override
  protected boolean commit() {
    return panel.commit();
  }
}
