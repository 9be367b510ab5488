/*
 * Internal frame for screen SV02 with save and cancel buttons that holds a single
 * MixedSourceManagementPanel sized to the maximum dimension. It hands its modified check and its
 * commit to that panel.
 */
package com.brabetor.client.datamgt.source;

import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;

/**
 * Frame implementing mixed source management features.
 */
public class MixedSourceManagementFrame extends ATRInternalFrame {

  /**
   * Constructor.
   */
  @FrameBuilder
  public MixedSourceManagementFrame() {
    // The no-argument constructor takes the unit right and screen code from the SV02
    // configuration.
    this(ScreenCodeConfig.SV02.getUnitRightType(), ScreenCodeConfig.SV02.getScreenCodeType());
  }

  public MixedSourceManagementFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
    super(ScreenCodeConfig.SV02, ButtonConfiguration.SAVE_CANCEL, unitRightMo, screenCodeMo);
    // Runs after super because it reads the moAccess and isRightReadOnly fields inherited from the
    // superclass.
    initSourceManagement();
  }

  /**
   * Assigned only in initSourceManagement; isModified and commit call it directly.
   */
  private MixedSourceManagementPanel mixedSourceManagementPanel;

  /**
   * Initialises UI components.
   */
  private void initSourceManagement() {
    mixedSourceManagementPanel = new MixedSourceManagementPanel(moAccess, isRightReadOnly);
    getContentPane().add(mixedSourceManagementPanel, BorderLayout.CENTER);

    setMinimumSize(JComponentUtils.MAX_DIMENSION);
    setPreferredSize(JComponentUtils.MAX_DIMENSION);

    revalidate();
    pack();
    // The help provider comes from the panel, so help follows the panel's content.
    setHelpIDProvider(mixedSourceManagementPanel.getHelpIDProvider());
    repaint();
  }

  @Override
  protected boolean isModified() {
    return mixedSourceManagementPanel.isModified();
  }

  @Override
  protected boolean commit() {
    return mixedSourceManagementPanel.commit();
  }

}
