/*
 * Offers an action that opens the association dialog in creation mode for one given portfolio, so
 * an association can be added to it. The constructor captures the portfolio, id provider, object
 * set, description handler, parent panel and association helper, and reads the user's
 * portfolio-manager rights once. actionPerformed passes all of them to EditAssociationDialog and
 * shows the dialog.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.associations.EditAssociationDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.gips.PortfolioAssoc;
import com.brabetor.gips.datalocking.DataLockingManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JPanel;

public class CreateAssociationFromPortfolioManagerAction extends CustomAbstractAction {
	
	private final ManagedObject portfolioMo;
	private final NextIdProvider portfolioManagerAssocNextIdProvider;
	private final MoSet mainMoSet;
	private final MoDescriptionHandler descriptionHandler;
	private final JPanel parent;
	
	/**
	 * Both rights flags are read once when the action is built, so a later change in the user's
	 * portfolio-manager rights is not seen by isEnabled.
	 */
	private final boolean isAccessible;
	private final boolean isRightReadOnly;
	private final PortfolioAssoc portfolioAssoc;

	public CreateAssociationFromPortfolioManagerAction(ManagedObject portfolioMo, NextIdProvider portfolioManagerNextIdProvider, 
			MoSet mainMoSet, MoAccess moAccess, JPanel parent, PortfolioAssoc portfolioAssoc) {
		this.portfolioMo = portfolioMo;
		this.portfolioManagerAssocNextIdProvider = portfolioManagerNextIdProvider;
		this.mainMoSet = mainMoSet;
		this.portfolioAssoc = portfolioAssoc;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.parent = parent;
		
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("add"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("Portfolio.manager.compositions.new") + "...");
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("Portfolio.manager.compositions.new") + "...");
		
		this.isAccessible = moAccess.isAccessible(TechUnitRightType.PORTFOLIO_MANAGER);
		this.isRightReadOnly = moAccess.isRightReadOnly(TechUnitRightType.PORTFOLIO_MANAGER);
		
		setEnabled(false);
	}
	
	/**
	 * Enablement is computed from the cached rights rather than from the stored enabled flag.
	 * Accessible and writable gives true; accessible but read-only, or not accessible at all,
	 * gives false.
	 */
	@Override
	public boolean isEnabled() {
		return this.isAccessible && !this.isRightReadOnly;
	}
	
	public void actionPerformed() {
		// The portfolio is wrapped in a one-element MoList as the associated side, and ids for the
		// new association come from the manager id provider. The NULL data-locking manager is
		// passed, and the dialog returned by the factory is displayed at once.
		EditAssociationDialog
				.initForCreationFromAssociated(new MoList(this.portfolioMo), 
						this.portfolioManagerAssocNextIdProvider, 
														this.mainMoSet, 
														this.descriptionHandler, 
														DataLockingManager.NULL, 
														this.parent, 
														this.portfolioAssoc)
				.display();
	}
}
