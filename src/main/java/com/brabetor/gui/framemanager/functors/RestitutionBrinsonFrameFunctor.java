/*
 * Opens one of three Brinson restitution internal frames for RestitutionBrinsonFrameType requests.
 * openFrame reads a screen selector, a result object, attribution parameters and a unit right
 * object from the frame object. It then builds the frame that matches the screen and adds it to
 * the GUI application. The singleton reports its type and an empty init qualifier, and showDialog
 * is rejected with InvalidCodeException.
 */
package com.brabetor.gui.framemanager.functors;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonMultiPeriodFrame;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonPeriodFrame;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.RestitutionBrinsonClassifFrame;
import com.brabetor.client.framemanager.OpenFrameFunctor;
import com.brabetor.client.framemanager.types.RestitutionBrinsonFrameType;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;

import java.awt.Component;

public class RestitutionBrinsonFrameFunctor implements OpenFrameFunctor {
    public static final OpenFrameFunctor INSTANCE = new RestitutionBrinsonFrameFunctor();

    private RestitutionBrinsonFrameFunctor() {
    }

    @Override
    public ObjectType getType() {
        return RestitutionBrinsonFrameType.INSTANCE;
    }

    @Override
    public String getInitQualifier() {
        return "";
    }

    @Override
    public void openFrame(ManagedObject frameMo, GUIApplication guiApplication) {
        RestitutionBrinsonFrameType.Screen screen = frameMo.get(RestitutionBrinsonFrameType.SCREEN);
        ManagedObject resultMo = frameMo.get(RestitutionBrinsonFrameType.RESULT_MO);
        AttributionParameters parameters = frameMo.get(RestitutionBrinsonFrameType.PARAMETERS);
        ManagedObject unitRight = frameMo.get(RestitutionBrinsonFrameType.UNIT_RIGHT);

        // The three checks are separate ifs on one enum value, so at most one of them matches. A
        // null or any other screen value opens nothing and returns without error. The
        // classification and period frames both take the result object, the parameters and the
        // unit right object.
        if (screen == RestitutionBrinsonFrameType.Screen.CLASSIF) {
            RestitutionBrinsonClassifFrame frame = new RestitutionBrinsonClassifFrame(resultMo, parameters, unitRight);
            guiApplication.addInternalFrame(frame);
        }

        if (screen == RestitutionBrinsonFrameType.Screen.PERIOD) {
            RestitutionBrinsonPeriodFrame frame = new RestitutionBrinsonPeriodFrame(resultMo, parameters, unitRight);
            guiApplication.addInternalFrame(frame);
        }

        // The multi-period frame is built without the unit right object, so the UNIT_RIGHT value
        // read above is unused on this path.
        if (screen == RestitutionBrinsonFrameType.Screen.MULTI_PERIOD) {
            RestitutionBrinsonMultiPeriodFrame restitutionBrinsonMultiPeriodFrame = new RestitutionBrinsonMultiPeriodFrame(resultMo, parameters);
            guiApplication.addInternalFrame(restitutionBrinsonMultiPeriodFrame);
        }
    }

    @Override
    public void showDialog(ManagedObject dialogMo, Component parentPanel) {
        throw new InvalidCodeException("Should not be there");
    }
}
