/*
 * Opens the fees-by-share frame for whatever entity the provider describes, under the
 * FEES_DASHBOARD right. The shown code adds no selection listener and never calls setEnabled, so
 * its enabled state is left to the base class and the access check.
 */
package com.brabetor.client.datamgt.fees.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FeeEntityProvider;
import com.brabetor.client.framemanager.types.FeesByShareFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

/**
 * Use to view fee associations for a specific entity type
 * The fee associations are opened in a frame
 */
public class FeeTransposedViewAction extends MoOpenFrameAction {

    /**
     * Passed to the frame descriptor each time the action runs.
     */
    private final FeeEntityProvider entityProvider;

    /**
     * The only factory; it sets no visible name, so the action shows just its icon and
     * descriptions.
     */
    public static FeeTransposedViewAction initWithoutName(FeeEntityProvider entityProvider, MoAccess moAccess) {
        return new FeeTransposedViewAction(entityProvider, moAccess);
    }

    private FeeTransposedViewAction(FeeEntityProvider entityProvider, MoAccess moAccess) {
        this.entityProvider = entityProvider;
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("fees.byShare.assocs"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("fees.byShare.assocs"));
        putValue(Action.SMALL_ICON, IconRepository.FEE_BY_SHARE_ICON);
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.FEES_DASHBOARD));

    }

    @Override
    public void actionPerformed() {
        // A new frame descriptor is built from the provider each time the action runs.
        FrameManager.open(FeesByShareFrameType.frameMo(entityProvider));
    }
}
