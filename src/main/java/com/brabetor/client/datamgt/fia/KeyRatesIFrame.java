/*
 * Internal frame for screen code IN14 that hosts a key rates panel with apply and close buttons.
 * It passes modification checks and commits to that panel. The frame manager annotations mark the
 * no-argument builder and the init method, which takes a date range, an instrument id and a data
 * provider id. They also mark the frame name "KEY_RATES".
 */
package com.brabetor.client.datamgt.fia;

import com.brabetor.client.datamgt.instrument.instrData.keyRates.KeyRatesPanel;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.JComponentUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class KeyRatesIFrame extends ATRInternalFrame {

  private final KeyRatesPanel keyRatesPanel;

  @FrameBuilder
  public KeyRatesIFrame() {
    // The no-argument builder takes both the unit right and the screen code from the IN14
    // configuration.
    this(ScreenCodeConfig.IN14.getUnitRightType(), ScreenCodeConfig.IN14.getScreenCodeType());
  }

  public KeyRatesIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
    super(ScreenCodeConfig.IN14, ButtonConfiguration.APPLY_CLOSE, unitRightMo, codeMo);
    // moAccess and isRightReadOnly are inherited and are read only after the super constructor has
    // run, so the panel is built with the rights of this screen.
    keyRatesPanel = new KeyRatesPanel(moAccess, new MoSelectionHandler(), TechWrapper.getInstance(),
        isRightReadOnly);
    getContentPane().add(keyRatesPanel, BorderLayout.CENTER);
    // pack runs before the size limits are set, so the starting size comes from the panel's layout
    // rather than from the maximum preferred size set after it.
    pack();
    setHelpIDProvider(keyRatesPanel.getHelpIDProvider());
    setMinimumSize(new Dimension(900, 600));
    setPreferredSize(JComponentUtils.MAX_DIMENSION);
  }

  @FrameInit
  public void displayKeyRates(@FrameParameter("fromDate") final Date fromDate,
      @FrameParameter("toDate") final Date toDate, @FrameParameter("instrumentId") final Integer instrId,
      @FrameParameter("dataProviderId") final Integer dataProviderId) {
    if (keyRatesPanel != null) {
      keyRatesPanel.showInstrData(fromDate, toDate, instrId, dataProviderId);
    }
  }

  @FrameName
  public static String getFrameName() {
    return "KEY_RATES";
  }

  @Override
  protected boolean isModified() {
    return keyRatesPanel.isModified();
  }

  @Override
  protected boolean commit() {
    try {
      // The busy state is switched off in the finally block, so it is cleared on success, on a
      // false result and on an exception alike.
      GUIUtils.busyOn(this);
      return keyRatesPanel.commit();
    } catch (final Exception ex) {
      // Any exception from the panel's commit is shown in a dialog and reported to the caller as a
      // failed commit instead of being thrown further.
      ExceptionDialog.showException(ex);
      return false;
    } finally {
      GUIUtils.busyOff(this);
    }
  }

}
