/*
 * Swing action that opens the portfolio-shares frame for one portfolio, optionally with a share
 * ID. The portfolio comes from one of two sources. If a functor was given to the constructor, the
 * functor supplies it; otherwise it is the last value pushed in through moSelected. The functor
 * also supplies the share ID, and without a functor the frame gets null for that argument.
 */
package com.brabetor.client.actions.share;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioShareFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * A specific action to open a portfolio's shares frame
 *
 */
public class PortfolioSharesAction extends MoOpenFrameAction {
	
	/**
	 * Set only through moSelected, and ignored whenever a functor is present.
	 */
	private ManagedObject portfolioMo;
	private PortfolioSharesFunctor functor;

	public PortfolioSharesAction(MoAccess moAccess, boolean noLabel) {

		if (!noLabel) {
			putValue(Action.NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Shares"));
		}
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.portfShare"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.shares"));
		
		//init access
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.PORTFOLIO_SHARE)
				);
	}

	/**
	 * Chains to the other constructor so labels and access are set up the same way, then installs
	 * the functor, which takes precedence over moSelected.
	 */
	public PortfolioSharesAction(MoAccess moAccess, PortfolioSharesFunctor functor, boolean noLabel) {
		this(moAccess, noLabel);
		this.functor = functor;
	}
	
	@Override
	public void actionPerformed() {
		ManagedObject portfMo = getPortfolioMo();
		// No portfolio means nothing to open, for example before the first moSelected call or when
		// the functor returns null.
		if (portfMo == null) {
			return;
		}
		ManagedObject frameMo = PortfolioShareFrameType.frameMo(portfMo, functor == null ? null : functor.getPortfShareId());
		FrameManager.open(frameMo);
	}
	
	public void moSelected(ManagedObject portfolioMo) {
		this.portfolioMo = portfolioMo;
	}
	
	private ManagedObject getPortfolioMo() {
		if (functor != null) {
			return functor.getPortfolioMo();
		}
		return portfolioMo;
	}
	
	public interface PortfolioSharesFunctor {
		ManagedObject getPortfolioMo();
		Integer getPortfShareId();
	}
}
