/*
 * Opens the internal frame for DILaunchFrameType requests. The singleton reports that type and an
 * empty init qualifier. openFrame reads a format id and a session id from the frame object, then
 * chooses between a new launch frame and a retry frame for an existing session. Showing this type
 * as a dialog is not supported and throws InvalidCodeException.
 */
package com.brabetor.gui.framemanager.functors;

import com.brabetor.client.di.DILaunchFrame;
import com.brabetor.client.di.DIRetryFrame;
import com.brabetor.client.framemanager.OpenFrameFunctor;
import com.brabetor.client.framemanager.types.DILaunchFrameType;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIApplication;

import java.awt.Component;

public class DILaunchFrameFunctor implements OpenFrameFunctor {
    public static final OpenFrameFunctor INSTANCE = new DILaunchFrameFunctor();

    private DILaunchFrameFunctor() {
    }

    @Override
    public ObjectType getType() {
        return DILaunchFrameType.INSTANCE;
    }

    @Override
    public String getInitQualifier() {
        return "";
    }

    @Override
    public void openFrame(ManagedObject frameMo, GUIApplication guiApplication) {
        Integer formatId = frameMo.get(DILaunchFrameType.FORMAT_ID);
        Integer sessionId = frameMo.get(DILaunchFrameType.SESSION_ID);
        // A null session id means a new launch, and the launch frame opens with the format id
        // preselected. Any other id, for example 42, opens a retry frame for session 42, and the
        // format id is ignored.
        if (sessionId == null) {
            DILaunchFrame iFrame = new DILaunchFrame();
            iFrame.selectFormat(formatId);
            guiApplication.addInternalFrame(iFrame);
        } else {
            DIRetryFrame iFrame = new DIRetryFrame(sessionId);
            guiApplication.addInternalFrame(iFrame);
        }
    }

    @Override
    public void showDialog(ManagedObject dialogMo, Component parentPanel) {
        throw new InvalidCodeException("Should not be there");
    }
}
