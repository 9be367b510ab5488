/*
 * Opens the frame showing which GIPS composites a portfolio belongs to. The owner pushes the
 * current portfolio in through moSelected, and actionPerformed opens the frame for whatever was
 * stored last, so moSelected must be called first. Access is fixed once at construction from the
 * composite-viewing unit right.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ViewPortfolioCompositeAssignationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class PortfolioCompositesAction extends MoOpenFrameAction {

    /**
     * Null until moSelected is called, and then passed to frameMo as is.
     */
    private ManagedObject portfolioMo;

    public PortfolioCompositesAction(MoAccess moAccess) {
        // The ellipsis is appended by hand here, rather than through getStringWithEllipse as in
        // the other actions.
        putValue(NAME, ATRResource.getString("gips.composites") + "...");
        putValue(SHORT_DESCRIPTION, ATRResource.getString("gips.composites.belongings") + "...");
        putValue(LONG_DESCRIPTION, ATRResource.getString("gips.composites.belongings") + "...");
        putValue(SMALL_ICON, IconsResource.getImageIcon("portfolio.charac.composite"));

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_VIEW_PTF_COMPOSITES));
    }

    @Override
    public void actionPerformed() {
        ManagedObject frameMo = ViewPortfolioCompositeAssignationFrameType.frameMo(portfolioMo);
        FrameManager.open(frameMo);
    }

    /**
     * Nothing in this class registers a listener, so the owner has to call this on each selection
     * change or the frame opens for a stale portfolio.
     */
    public void moSelected(ManagedObject portfolioMo) {
        this.portfolioMo = portfolioMo;
    }
}
