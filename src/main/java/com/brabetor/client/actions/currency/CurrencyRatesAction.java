package com.brabetor.client.actions.currency;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CurrencyFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;

/**
 * Currency action allowing to see the values of the currency depending of a date range
 * 
 */
public class CurrencyRatesAction extends MoOpenFrameAction {

	
	/** Provide the data used to open the new currency screen */ 
	private final CurrencyFrameParameterProvider parametersProvider;

	
	/**
	 * Constructor for the {@link CurrencyRatesAction}
	 * 
	 * @param parametersProvider	The provider of parameters used for this action
	 * @param moAccess				The access used to open the currency rates details
	 */
	public CurrencyRatesAction(CurrencyFrameParameterProvider parametersProvider, MoAccess moAccess) {
		
		this.parametersProvider = parametersProvider;
		// Name, long and short description all use the same resource key, so the menu label and
		// tooltips stay identical.
		putValue(SMALL_ICON, IconsResource.getImageIcon("item.devise"));
		putValue(Action.NAME, ATRResource.getStringWithEllipse("view.currency.rates"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.currency.rates"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.currency.rates"));
		setEnabled(true);
		// The action starts enabled, but changeAccess is then applied with the currency right, so
		// that right is what finally governs the action for this access and locale.
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.CURRENCY));
	}

	
	/* (non-Javadoc)
	 * @see com.brabetor.gui.mo.framebuttons.MoOpenFrameAction#actionPerformed()
	 */
	@Override
	public void actionPerformed() {

		// The provider is read each time the action fires, so the currency and date range reflect
		// the current selection rather than the state at construction.
		final ManagedObject frameMo = CurrencyFrameType.frameMo(parametersProvider.getCurrencyMo(), parametersProvider.getFromDate(), parametersProvider.getToDate());
		FrameManager.open(frameMo);
	}
	
	
	
	/**
	 * Provider allowing to get the data used to compute the currency rates
	 * 
	 */
	public static interface CurrencyFrameParameterProvider {

		/**
		 * Get the mo containing the initialized currency data 
		 * 
		 * @return The currency mo
		 */
		public ManagedObject getCurrencyMo();

		/**
		 * Get the date used to open the currency rates details option
		 * 
		 * @return The selected start date
		 */
		public Date getFromDate();

		/**
		 * Get the date used to open the currency rates details option
		 * 
		 * @return The selected end date
		 */
		public Date getToDate();
	}
	
	
}
