/*
 * Opens the portfolio-manager frame for a managed object found through an EntityProvider.
 * Instances are created only by the OpenFrameActionProvider that getOpenFrameProvider returns. Its
 * three overloads differ only in how the EntityProvider is obtained: from a link field over the
 * selection and object set, from an object type over the selection, or passed in directly. The
 * constructor sets the labels, the icon and access from the PORTFOLIO_MANAGER right.
 * actionPerformed asks the provider for the object at click time and opens a frame keyed on it.
 */
package com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.EntityProvider;
import com.brabetor.client.actions.LinkFieldEntityProvider;
import com.brabetor.client.actions.ObjectTypeEntityProvider;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.LOMPortfolioManagerFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.JComponent;

public class PortfolioManagerOpenFrameAction extends MoOpenFrameAction {

	/**
	 * Queried only in actionPerformed, so the frame that opens follows whatever the provider
	 * returns at that moment, not what it held when the action was created.
	 */
	private final EntityProvider entityProvider;
	
	private PortfolioManagerOpenFrameAction(MoAccess moAccess, EntityProvider entityProvider) {
		this.entityProvider = entityProvider;
		
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("portfolio.manager"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getString("portfolio.manager") + "...");
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("portfolio.manager") + "...");
		putValue(Action.NAME, ATRResource.getString("portfolio.manager") + "...");
		
		// Availability is delegated to the access object built here. It asks only that the
		// PORTFOLIO_MANAGER right be accessible; read-only status is not requested.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.PORTFOLIO_MANAGER));
	}
	
	public static OpenFrameActionProvider getOpenFrameProvider() {
		return new OpenFrameActionProvider() {
			public MoOpenFrameAction createOpenFrameAction(LinkField linkField, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
				// The provider combines the selection handler, the link field and the object set
				// to yield the manager object when the action fires.
				LinkFieldEntityProvider entityProvider = new LinkFieldEntityProvider(selectionHandler, linkField, moSet);
				return new PortfolioManagerOpenFrameAction(moAccess, entityProvider);
			}
			
			public MoOpenFrameAction createOpenFrameAction(ObjectType objectType, MoSelectionHandler selectionHandler,
					MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider actionPropertiesProvider) {
				// This variant needs no object set; the provider works from the selection handler
				// and the object type alone.
				ObjectTypeEntityProvider entityProvider = new ObjectTypeEntityProvider(selectionHandler, objectType);
				return new PortfolioManagerOpenFrameAction(moAccess, entityProvider);
			}
			
			@Override
			public MoOpenFrameAction createOpenFrameAction(EntityProvider entityProvider, MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet, JComponent parent, ActionPropertiesProvider propertiesProvider) {
				return new PortfolioManagerOpenFrameAction(moAccess, entityProvider);
			}
		};
	}
	
	public void actionPerformed() {
		ManagedObject portfolioManagerMo = entityProvider.getEntityMo();
		// When the provider yields null, the click does nothing and no frame is opened.
		if (portfolioManagerMo == null) {
			return;
		}
		// Only the key of the manager object is used to build the frame descriptor that
		// FrameManager then opens.
		ManagedObject frameMo = LOMPortfolioManagerFrameType.frameMo(portfolioManagerMo.getKey());
		FrameManager.open(frameMo);
	}
}
