/*
 * Menu action that opens the yield curve administration frame for one curve, enabled only when the
 * user holds the yield curve administration right. Each instance gets its curve in one of two
 * ways: from a selection handler, read at the moment the action fires, or from a curve fixed at
 * creation. An optional date, set through setDate, is passed along with the curve to build the
 * frame descriptor that FrameManager opens.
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

import java.util.Date;

public class YieldCurveAdministrationAction extends MoOpenFrameAction {
    /**
     * Each factory sets only one of selectionHandler and curveMo, and a non-null selectionHandler
     * takes precedence in actionPerformed.
     */
    private MoSelectionHandler selectionHandler = null;
    /**
     * Stays null unless setDate is called before the action runs; it is passed as is to
     * YieldCurveFrameType.admin.
     */
    private Date date;
    private ManagedObject curveMo;

    public static YieldCurveAdministrationAction create(MoAccess moAccess, MoSelectionHandler selectionHandler) {
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        return new YieldCurveAdministrationAction("administration", selectionHandler, accessFactory);
    }

    public static YieldCurveAdministrationAction create(MoAccess moAccess, ManagedObject curveMo) {
        AccessFactory accessFactory = AccessFactory.init(moAccess, moAccess.getLocale());
        return new YieldCurveAdministrationAction("administration", curveMo, accessFactory);
    }

    private YieldCurveAdministrationAction(String label, MoSelectionHandler selectionHandler, AccessFactory accessFactory) {
        this.selectionHandler = selectionHandler;
        putValue(NAME, ATRResource.getString(label) + "...");
        changeAccess(accessFactory.accessible(TechUnitRightType.YIELD_CURVE_ADMINISTRATION));
    }

    private YieldCurveAdministrationAction(String label, ManagedObject curveMo, AccessFactory accessFactory) {
        this.curveMo = curveMo;
        putValue(NAME, ATRResource.getString(label) + "...");
        changeAccess(accessFactory.accessible(TechUnitRightType.YIELD_CURVE_ADMINISTRATION));
    }

    @Override
    public void actionPerformed() {
        ManagedObject curveMoToShow;
        // Reads the last selected yield curve at click time, so later selection changes are picked
        // up; without a handler the curve fixed at creation is used.
        if (selectionHandler != null) {
            curveMoToShow = selectionHandler.getLastSelectedMo(YieldCurveType.INSTANCE);
        } else {
            curveMoToShow = curveMo;
        }
        showYieldCurveAdministrationIFrame(curveMoToShow);
    }

    void showYieldCurveAdministrationIFrame(ManagedObject curveMo) {
        ManagedObject frameMo = YieldCurveFrameType.admin(curveMo, date);
        FrameManager.open(frameMo);
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
