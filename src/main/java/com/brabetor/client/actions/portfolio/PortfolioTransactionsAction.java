package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TransactionFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

/**
 * Redirect to the transaction frame
 * 
 * 
 */
public class PortfolioTransactionsAction extends MoOpenFrameAction {

	/**
	 * Not final: setFunctor can swap the source of filter values after creation; must not be set
	 * to null, use Functor.NULL instead.
	 */
	private Functor functor;

	/**
	 * Define stuffs to interface different needs
	 */
	public interface Functor {
		/**
		 * To avoid null test
		 */
		Functor NULL = new Functor() {

			// All getters return null, meaning the transaction frame opens without portfolio,
			// instrument or date filters.
			public Integer getInstrumentId() {
				return null;
			}

			public Integer getPortfolioId() {
				return null;
			}

			public Date getStartDate() {
				return null;
			}

			public Date getEndDate() {
				return null;
			}
		};

		/**
		 * @return the id of the instrument to filter
		 */
		Integer getInstrumentId();

		/**
		 * @return the id of the portfolio to filter
		 */
		Integer getPortfolioId();

		/**
		 * @return the start date
		 */
		Date getStartDate();

		/**
		 * @return the end date
		 */
		Date getEndDate();
	}

	/**
	 * factory method
	 * 
	 * @param moAccess
	 * @param functor
	 * @return a new action to the provided values
	 */
	public static PortfolioTransactionsAction create(MoAccess moAccess, Functor functor) {
		return new PortfolioTransactionsAction(moAccess, functor);
	}

	/**
	 * @param functor
	 */
	public void setFunctor(Functor functor) {
		this.functor = functor;
	}

	private PortfolioTransactionsAction(MoAccess moAccess, Functor functor) {
		this.functor = functor;
		putValue(Action.NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Transactions"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.transactions"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.transactions"));
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("PF15"));
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(
				TechUnitRightType.PORTFOLIO_TRANSACTION));
	}

	@Override
	public void actionPerformed() {
		// Values are read at click time, so changes in the functor or a swap via setFunctor take
		// effect on the next open.
		final ManagedObject frameMo = TransactionFrameType.frameMo(functor.getPortfolioId(),
				functor.getInstrumentId(), functor.getStartDate(), functor.getEndDate());
		FrameManager.open(frameMo);
	}
}
