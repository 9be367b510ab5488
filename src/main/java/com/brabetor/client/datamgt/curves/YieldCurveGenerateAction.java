/*
 * Action that opens the curve generation frame for the yield curve last selected in the given
 * selection handler. It is enabled only when the user holds the right to launch yield curves.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.YieldCurveFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.YieldCurveType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class YieldCurveGenerateAction extends MoOpenFrameAction {

  /**
   * actionPerformed uses this handler with no null check, so create must receive a non-null
   * handler.
   */
  private final MoSelectionHandler selectionHandler;

  public static YieldCurveGenerateAction create(MoAccess moAccess, MoSelectionHandler selectionHandler) {
    return new YieldCurveGenerateAction("generate", moAccess, selectionHandler);
  }

  private YieldCurveGenerateAction(String label, MoAccess moAccess, MoSelectionHandler selectionHandler) {
    this.selectionHandler = selectionHandler;
    putValue(NAME, ATRResource.getString(label) + "...");
    changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.LAUNCH_YIELD_CURVE));
  }

  @Override
  public void actionPerformed() {
    // The curve is read when the action fires, not when it is built, so it follows the current
    // selection.
    showLaunchYieldCurveIFrame(selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE));
  }

  /**
   * Builds a frame descriptor for the curve and hands it to FrameManager to open.
   */
  private static void showLaunchYieldCurveIFrame(ManagedObject curveMo) {
    ManagedObject frameMo = YieldCurveFrameType.generate(curveMo);
    FrameManager.open(frameMo);
  }
}
