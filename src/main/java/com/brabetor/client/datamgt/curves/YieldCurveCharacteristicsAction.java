/*
 * Action that opens the yield curve characteristics frame, either for a new curve or for the curve
 * most recently passed to moSelected. It is enabled only when the user holds the yield curve
 * right.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.YieldCurveFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class YieldCurveCharacteristicsAction extends MoOpenFrameAction {

  private final boolean isCreation;
  /**
   * Set only by moSelected. Before any selection it is null, so an edit action then makes the same
   * call the creation path makes.
   */
  private ManagedObject yieldCurveMo;

  public static YieldCurveCharacteristicsAction edit(MoAccess moAccess) {
    return new YieldCurveCharacteristicsAction("dashboard.Characteristics", false, moAccess);
  }

  public static YieldCurveCharacteristicsAction create(MoAccess moAccess) {
    return new YieldCurveCharacteristicsAction("dashboard.Create", true, moAccess);
  }

  private YieldCurveCharacteristicsAction(String label, boolean isCreation, MoAccess moAccess) {
    this.isCreation = isCreation;
    putValue(NAME, ATRResource.getStringWithEllipse(label));
    // Only the edit variant gets the curve icon.
    if (!isCreation) {
      putValue(SMALL_ICON, IconsResource.getImageIcon("courbe"));
    }
    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.YIELD_CURVE));
  }

  @Override
  public void actionPerformed() {
    // The creation variant ignores any selected curve and always passes null.
    if (isCreation) {
      showYieldCurveIFrame(null);
    } else {
      showYieldCurveIFrame(yieldCurveMo);
    }
  }

  /**
   * Static, so it can open the frame for a given curve without an action instance.
   */
  public static void showYieldCurveIFrame(ManagedObject yieldCurveMo) {
    ManagedObject frameMo = YieldCurveFrameType.charac(yieldCurveMo);
    FrameManager.open(frameMo);
  }


  @Override
  public void moSelected(ManagedObject yieldCurveMo) {
    this.yieldCurveMo = yieldCurveMo;
  }
}
