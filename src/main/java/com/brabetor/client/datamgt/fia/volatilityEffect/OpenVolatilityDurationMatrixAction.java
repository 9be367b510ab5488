/*
 * Action that opens the volatility duration matrix frame for a date and a data provider supplied
 * by a RequiredInfo callback. The label, icon and tooltip come from resources. Access is bound to
 * the VIEW_VOLATILITY_DURATION right, and setEnabled cannot turn the action on while that right is
 * missing.
 */
package com.brabetor.client.datamgt.fia.volatilityEffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ViewVolatilityDurationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

public class OpenVolatilityDurationMatrixAction extends MoOpenFrameAction {
  private final RequiredInfo requiredInfo;

  /**
   * Read on each actionPerformed call, so the frame opens with the values in place at click time,
   * not at construction.
   */
  public interface RequiredInfo {
    Date getDate();

    ManagedObject getDataProviderMo();
  }

  public OpenVolatilityDurationMatrixAction(final RequiredInfo infoProvider, final MoAccess moAccess) {
    requiredInfo = infoProvider;

    putValue(Action.NAME, ATRResource.getString("menu.volatility.duration.matrices") + "...");
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("volatility.duration"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("menu.volatility.duration.matrices")
        + "...");
    // Access is worked out once here from moAccess and its locale. It is not checked again when
    // the action fires.
    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
        TechUnitRightType.VIEW_VOLATILITY_DURATION));
  }

  @Override
  public void actionPerformed() {
    ManagedObject frameMo = ViewVolatilityDurationFrameType.frameMo(requiredInfo.getDate(), requiredInfo.getDataProviderMo());
    FrameManager.open(frameMo);
  }

  @Override
  public void setEnabled(final boolean isEnabled) {
    // Example: setEnabled(true) without the right still leaves the action disabled.
    super.setEnabled(isEnabled && isAccessible());
  }
}
