/*
 * Action on UdSegmentType that opens the classification frame for the classification its Functor
 * supplies. The action's access is built from the classification right, and specificallyEnabled
 * always returns true. When fired, it asks the Functor for the classification, takes its ID, or
 * null when there is none, builds the frame object from that value and opens it through
 * FrameManager.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ClassificationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class ViewClassificationAction extends MoAction {
    private final Functor functor;

    public ViewClassificationAction(final MoAccess moAccess, final Functor f, final MoSelectionHandler selectionHandler) {
        // getAccess is static so that it can be evaluated as a super argument before the instance
        // exists.
        super(UdSegmentType.INSTANCE, selectionHandler, getAccess(moAccess));

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("Classification"));
        putValue(Action.NAME, ATRResource.getString("Classification"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("Classification"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("Classification"));

        functor = f;
    }

    protected boolean specificallyEnabled() {
        return true;
    }

    @Override
    public void actionPerformed() {
        final ManagedObject classificationMo = functor.getClassificationMo();
        // A missing classification passes null as the ID instead of failing.
        final ManagedObject frameMo = ClassificationFrameType.frameMo(classificationMo != null ? classificationMo.get(UdSegmentType.ID) : null);

        FrameManager.open(frameMo);
    }

    private static Access getAccess(final MoAccess moAccess) {
        return AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CLASSIFICATION);
    }

    public interface Functor {
        ManagedObject getClassificationMo();
    }
}
