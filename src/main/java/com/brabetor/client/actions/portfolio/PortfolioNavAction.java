package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.HoldingMainFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

/**
 * Action to open the nav frame
 * 
 */
public class PortfolioNavAction extends MoOpenFrameAction {
	/**
	 * to interface the portfolio needed stuff
	 * 
	 */
	public interface Functor {
		/**
		 * null implementation for any purposes
		 */
		Functor NULL = new Functor() {

			// Every value is null, so a frame opened with NULL gets no portfolio, share or date
			// filter.
			public Date getBeginDate() {
				return null;
			}

			public Date getEndDate() {
				return null;
			}

			public Integer getShareId() {
				return null;
			}

			public Integer getPortfolioId() {
				return null;
			}
		};

		/**
		 * @return the begin date
		 */
		Date getBeginDate();

		/**
		 * @return the end date
		 */
		Date getEndDate();

		/**
		 * @return the share id
		 */
		Integer getShareId();

		/**
		 * @return a portfolio id
		 */
		Integer getPortfolioId();
	}

	/**
	 * @param moAccess
	 * @param functor
	 * @return an action using moAccess as security output and functor for the
	 *         portfolio datas
	 */
	public static PortfolioNavAction create(MoAccess moAccess, Functor functor) {
		// Rights are resolved here with the caller's locale; the private constructor only receives
		// the ready factory.
		return new PortfolioNavAction(functor, AccessFactory.init(moAccess, moAccess.getLocale()));
	}

	/**
	 * Queried at each click, so the frame reflects the functor's current values, not those at
	 * construction.
	 */
	private final Functor functor;

	private PortfolioNavAction(Functor functor, AccessFactory accessFactory) {
		this.functor = functor;
		putValue(Action.NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Nav"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.nav"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.nav"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.vl"));
		// Guarded by the VL_HOLDINGS right.
		changeAccess(accessFactory.accessible(TechUnitRightType.VL_HOLDINGS));
	}

	@Override
	public void actionPerformed() {
		final ManagedObject frameMo = HoldingMainFrameType.frameMoWithDates(functor.getPortfolioId(),
				functor.getShareId(), functor.getBeginDate(), functor.getEndDate());
		FrameManager.open(frameMo);
	}
}
