/*
 * Opens a yield-curve simulation frame for a chosen curve at a chosen date. The curve arrives
 * through moSelected, and the date either through setDate or, when a functor is set, from that
 * functor each time the action fires. A functor's date replaces any date given earlier.
 * Construction goes through create, which labels the action from a resource key and ties it to the
 * simulation right.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.YieldCurveFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.util.Date;

import javax.swing.Action;

public class YieldCurveSimulationAction extends MoOpenFrameAction {

    private ManagedObject yieldCurveMo;

    private Date date;
    /**
     * When non-null, run() is called on every action and its result replaces date; a null result
     * means no frame opens.
     */
    private SimulationFunctor previousFunctor;


    public static YieldCurveSimulationAction create(MoAccess moAccess) {
        return new YieldCurveSimulationAction("yield.simulation", moAccess);
    }


    private YieldCurveSimulationAction(String label, MoAccess moAccess) {
        putValue(Action.NAME, ATRResource.getString(label) + "...");
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.YIELD_CURVE_SIMULATION));
    }

    /*
     * If a previousFunctor is set, it supplies the simulation date; otherwise the date set directly is used.
     * The simulation frame is opened for the selected yield curve only when a date is available.
     */
    @Override
    public void actionPerformed() {
        try {
            if (previousFunctor != null) {
                // The field itself is overwritten, so a null from the functor also clears a date
                // given earlier through setDate.
                date = previousFunctor.run();
            }
            if (date != null) {
                showSimulationYieldCurveIFrame();
            }
        } catch (Exception e) {
            // Any exception from the functor or from opening the frame is shown in a dialog
            // instead of propagating to the caller.
            ExceptionDialog.showException(e);
        }
    }

    private void showSimulationYieldCurveIFrame() {
        ManagedObject frameMo = YieldCurveFrameType.simulation(yieldCurveMo, date);
        FrameManager.open(frameMo);
    }

    @Override
    public void moSelected(ManagedObject yieldCurveMo) {
        this.yieldCurveMo = yieldCurveMo;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPreviousFunctor(SimulationFunctor previousFunctor) {
        this.previousFunctor = previousFunctor;
    }


    public interface SimulationFunctor {
        Date run();
    }

}
