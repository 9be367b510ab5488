/*
 * Action that opens the volatility surface matrix frame for a date, a data provider and a currency
 * supplied by a RequiredInfo callback. The label, icon and tooltip come from resources. Access is
 * bound to the VIEW_VOLATILITY_SURFACE right, and setEnabled cannot turn the action on while that
 * right is missing.
 */
package com.brabetor.client.datamgt.fia.volatilityEffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ViewVolatilitySurfaceFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

public class OpenVolatilitySurfacesMatrixAction extends MoOpenFrameAction {
  private final RequiredInfo requiredInfo;

  /**
   * The three getters are called on each actionPerformed, so the frame reflects the provider's
   * values at click time rather than at construction.
   */
  public interface RequiredInfo {
    Date getDate();

    ManagedObject getDataProviderMo();

    ManagedObject getCurrencyMo();
  }

  public OpenVolatilitySurfacesMatrixAction(final RequiredInfo volatilitySurfacesMatriceProvider, final MoAccess moAccess) {
    requiredInfo = volatilitySurfacesMatriceProvider;

    putValue(Action.NAME, ATRResource.getString("menu.volatility.surface.matrices") + "...");
    putValue(Action.SMALL_ICON, IconsResource.getImageIcon("volatility.surface"));
    putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("menu.volatility.surface.matrices")
        + "...");
    // Access is decided once in the constructor from moAccess and its locale.
    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
        TechUnitRightType.VIEW_VOLATILITY_SURFACE));
  }

  @Override
  public void actionPerformed() {
    // The argument order of date, data provider and currency must match what the frame type's
    // frameMo expects.
    ManagedObject frameMo = ViewVolatilitySurfaceFrameType.frameMo(requiredInfo.getDate(), requiredInfo.getDataProviderMo(),
        requiredInfo.getCurrencyMo());
    FrameManager.open(frameMo);
  }

  @Override
  public void setEnabled(final boolean isEnabled) {
    // Example: setEnabled(true) without the right still leaves the action disabled.
    super.setEnabled(isEnabled && isAccessible());
  }
}
