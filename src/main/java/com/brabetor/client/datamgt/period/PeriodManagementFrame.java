/*
 * Shows the period-management settings window and hands its editing to a PeriodManagementPanel,
 * which handles modified state, saving and the initial selection. The buttons are reduced to
 * Apply, relabelled Save with OK's icon, and Cancel, which carries Close's label.
 */
package com.brabetor.client.datamgt.period;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

public class PeriodManagementFrame extends ATRInternalFrame {

  private final PeriodManagementPanel panel;

  /**
   * No-argument form used by the frame manager, fixed to the period-management right and screen
   * code.
   */
  @FrameBuilder
  public PeriodManagementFrame() {
    this(TechUnitRightType.PERIOD_MANAGEMENT, ScreenCodesType.PERIOD_MANAGEMENT_SETTINGS);
  }

  public PeriodManagementFrame(ManagedObject unitRightMo,
                               ManagedObject screenCodeMo) {
    super(unitRightMo, screenCodeMo);
    getBtApply().setVisible(true);
    getBtOk().setVisible(false);
    getBtClose().setVisible(false);
    getBtCancel().setVisible(true);
    // OK's icon and Close's text are still read after those buttons are hidden.
    getBtApply().setIcon(getBtOk().getIcon());
    getBtApply().setText(ATRResource.getString("button.Save"));
    getBtCancel().setText(getBtClose().getText());
    setTitle(ATRResource.getString("menus.periodManagement.name"));
    setFrameIcon(IconsResource.getImageIcon("period.settings"));
    // moAccess and isRightReadOnly come from the superclass, so the panel can only be built after
    // super runs.
    panel = new PeriodManagementPanel(moAccess, isRightReadOnly);
    getContentPane().add(panel, "Center");
    setMinimumSize(new Dimension(860, 630));
    setPreferredSize(new Dimension(1200, 630));
    pack();
  }

  protected boolean isModified() {
    return panel.isModified();
  }

  protected boolean commit() {
    return panel.commit();
  }

  /**
   * Forwards the periodSettingId frame parameter given at opening to the panel.
   */
  @FrameInit
  public void selectPeriodSetting(@FrameParameter("periodSettingId") Integer periodSettingId) {
    panel.select(periodSettingId);
  }

  @FrameName
  public static String getFrameName() {
    return "PERIOD_MANAGEMENT_COMMAND";
  }
}
