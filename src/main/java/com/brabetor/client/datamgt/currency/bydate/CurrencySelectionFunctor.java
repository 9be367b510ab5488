/*
 * Supplies the dual-table selection panel with the currency type, its two columns, and the add,
 * remove and default hooks for currencies. The selection is stored only as a list of ISO codes.
 * getSelectedCurrencyMos turns those codes back into currency objects from the shared MoSet on
 * every call, filtered by the valuation point the provider currently reports. Membership checks
 * therefore follow a change of valuation point without any extra bookkeeping.
 */
package com.brabetor.client.datamgt.currency.bydate;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.interfaces.datamgt.types.exchangerate.ExchangeCurrencyUtils;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;

import java.util.ArrayList;
import java.util.List;

class CurrencySelectionFunctor implements JMoDualTablePanel.DualTableFunctor {

	/**
	 * Holds ISO codes rather than objects, and duplicates are allowed. removeMo drops only the
	 * first matching code.
	 */
	private final List<String> selectedCurrencyIsoCodes = new ArrayList<String>();
	private final MoDescriptionHandler descriptionHandler;
	private final MoSet moSet;
	private final ValuationPointProvider valuationPointProvider;

	CurrencySelectionFunctor(MoDescriptionHandler pDescriptionHandler, MoSet pMoSet, ValuationPointProvider pValuationPointProvider) {
		super();
		descriptionHandler = pDescriptionHandler;
		moSet = pMoSet;
		valuationPointProvider = pValuationPointProvider;
	}

	public ObjectType getLeadingObjectType() {
		return TCurrencyType.INSTANCE;
	}

	/**
	 * The same two columns are built for both tables. The first column is the ISO code column,
	 * which sorts the table and shows the long name as its tooltip.
	 */
	public void addColumns(JMoTableBuilder columnBuilder, boolean pLeftTable) {
		columnBuilder.sortOnNextColumn()
				.addColumn(descriptionHandler.getName(TCurrencyType.CURRENCY_ISO_CODE), TypeStringifiers.getStringifier(TCurrencyType.INSTANCE),
						Comparators.getComparatorProvider(TCurrencyType.INSTANCE))
				.setCurrentColumnToolTip(new CurrencyLgStringifier());
		columnBuilder.addColumn(descriptionHandler.getName(TCurrencyType.EXT_NAME), new CurrencyLgStringifier());
	}

	/**
	 * This rebuilds the filtered list on each call, so a currency whose code is selected but which
	 * falls outside the current valuation point counts as not associated.
	 */
	public boolean isAssociated(ManagedObject pMo) {
		return getSelectedCurrencyMos().contains(pMo);
	}

	public void addMo(ManagedObject pMo) {
		selectedCurrencyIsoCodes.add(pMo.get(TCurrencyType.CURRENCY_ISO_CODE));

	}

	public void removeMo(ManagedObject pMo) {
		selectedCurrencyIsoCodes.remove(pMo.get(TCurrencyType.CURRENCY_ISO_CODE));
	}

	public boolean isDisplayed(ManagedObject pMo) {
		// Hides the undefined-currency entry from both tables.
		return !TCurrencyType.UNDEFINED_CURRENCY.equals(pMo.get(TCurrencyType.ID));
	}

	public void initDefault(MoList pDefaultMos) {
		// Only distinct codes from the defaults are added, but they are appended to any codes
		// already held.
		selectedCurrencyIsoCodes.addAll(pDefaultMos.getUniqueValues(TCurrencyType.CURRENCY_ISO_CODE));
	}

	public List<ManagedObject> getSelectedCurrencyMos() {
		MoFilter valuationPointFilter = ExchangeCurrencyUtils.getValuationPointFilter(valuationPointProvider.getValuationPointId(), moSet);
		// A currency must match both a selected ISO code and the filter for the provider's current
		// valuation point.
		return moSet.getAll(TCurrencyType.INSTANCE,
				new AndFilter(new MoFilter[] { new InMoFilter(TCurrencyType.CURRENCY_ISO_CODE, selectedCurrencyIsoCodes), valuationPointFilter }));
	}

	/**
	 * Lets the owner report which valuation point is current at the moment getSelectedCurrencyMos
	 * is called.
	 */
	public static interface ValuationPointProvider {
		Integer getValuationPointId();
	}

}
