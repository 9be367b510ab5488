/*
 * Opens the classification frame on a given classification and group, with both ids read from a
 * GroupProvider each time the action runs. Unlike OpenClassificationFrameAction, it sets a visible
 * NAME, uses the "view.sector" texts, and takes its provider through a public constructor. Access
 * is tied to the CLASSIFICATION right.
 */
package com.brabetor.client.actions.classif;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ClassificationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

/**
 * This class implements a user action to show the classification GUI
 * Provides, by default, an action name with letters "..." at the end.
 */
public class OpenClassificationGroupFrameAction extends MoOpenFrameAction {

    private final GroupProvider groupProvider;

    public OpenClassificationGroupFrameAction(MoAccess moAccess, GroupProvider groupProvider) {
        this.groupProvider = groupProvider;
        this.putValue(SMALL_ICON, IconsResource.getImageIcon("Classification"));
        this.putValue(NAME, ATRResource.getStringWithEllipse("view.sector"));
        this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.sector"));
        this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.sector"));
        this.changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CLASSIFICATION));
    }

    @Override
    public void actionPerformed() {
        // Both ids are read afresh and passed straight to frameMo; neither is checked for null
        // here.
        Integer classifId = groupProvider.getClassifId();
        Integer udGroupId = groupProvider.getUdGroupId();
        ManagedObject frameMo = ClassificationFrameType.frameMo(classifId, udGroupId);
        FrameManager.open(frameMo);
    }

    /**
     * Supplies the classification and group ids when the action runs, not when it is built.
     */
    public static interface GroupProvider {
        Integer getClassifId();
        Integer getUdGroupId();
    }

}
