/*
 * Opens the view of portfolio-manager assignments for the portfolio most recently passed to
 * moSelected. The constructor labels the action with the portfolio-manager type name and gates it
 * on the PORTFOLIO_MANAGER right.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ViewPortfolioManagerAssignationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.gips.PortfolioManagerType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

public class ViewPtfManagerAssociationAction extends MoOpenFrameAction {

	/**
	 * Mutable and null until moSelected is first called. actionPerformed passes whatever value it
	 * holds at that moment to the frame type.
	 */
	private ManagedObject portfolioMo;

	public ViewPtfManagerAssociationAction (MoAccess moAccess) {
		String label = moAccess.getDescriptionHandler().getName(PortfolioManagerType.INSTANCE);
		putValue(Action.NAME, label + "...");
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("portfolio.managers.belongings") + "...");
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("portfolio.managers.belongings") + "...");
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("portfolio.manager"));
		
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.PORTFOLIO_MANAGER));
	}
	
	public void actionPerformed() {
		ManagedObject frameMo = ViewPortfolioManagerAssignationFrameType.frameMo(this.portfolioMo);
		FrameManager.open(frameMo);
	}
	
	/**
	 * Each call replaces the stored portfolio, so only the latest one is used when the action
	 * fires.
	 */
	public void moSelected(ManagedObject portfolioMo) {
		this.portfolioMo = portfolioMo;
	}
}
