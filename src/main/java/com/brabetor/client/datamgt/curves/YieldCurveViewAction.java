/*
 * Opens a view frame for the yield curve last selected in a shared selection handler. The handler
 * is captured at construction and queried only when the action fires, so the button follows
 * whatever curve is selected at click time. The static showViewYieldCurveIFrame lets other code
 * open the same frame for a curve it already holds, without an action instance.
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
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class YieldCurveViewAction extends MoOpenFrameAction {

    private final MoSelectionHandler selectionHandler;

    public static YieldCurveViewAction create(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        return new YieldCurveViewAction("view.button", moAccess, selectionHandler);
    }

    private YieldCurveViewAction(String label, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
        putValue(Action.NAME, ATRResource.getString(label) + "...");
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("preview.icon"));

        // The action's accessibility is tied to the yield-curve view right for this access and its
        // locale.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.YIELD_CURVE_VIEW));
    }


    @Override
    public void actionPerformed() {
        // Only the most recently selected object of the yield-curve type is used, even if several
        // are selected.
        ManagedObject yieldCurveMo = selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
        showViewYieldCurveIFrame(yieldCurveMo);
    }


    public static void showViewYieldCurveIFrame(ManagedObject yieldCurveMo) {
        ManagedObject frameMo = YieldCurveFrameType.view(yieldCurveMo);
        FrameManager.open(frameMo);
    }

}
