/*
 * Keeps the list of currency managed objects picked in a dual-table panel, and gives that panel
 * its leading type, its columns and the filter on which rows it shows. The panel's callbacks add,
 * remove and test membership in the one list. addAll seeds the list from outside.
 * getSelectedCurrencyMos hands the list out and refuses an empty selection.
 */
package com.brabetor.client.totalreturn.externalperf.launch.simulation.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyLgStringifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A specific functor for a currency list
 */
public class CurrencySelectionFunctor implements JMoDualTablePanel.DualTableFunctor {

	/**
	 * A list, not a set: addMo and addAll never check for duplicates, so a mo added twice appears
	 * twice, and removeMo drops only its first occurrence. contains and remove go through
	 * ManagedObject equality.
	 */
	private final List<ManagedObject> selectedCurrencyMos = new ArrayList<ManagedObject>();
	private final MoDescriptionHandler descriptionHandler;

	public CurrencySelectionFunctor(MoDescriptionHandler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
	}

	@Override
	public ObjectType getLeadingObjectType() {
		return TCurrencyType.INSTANCE;
	}

	@Override
	public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
		// The ISO code column comes first and is the sort column. Its tooltip shows the long name
		// through CurrencyLgStringifier, which also fills the second column.
		builder.sortOnNextColumn()
				.addColumn(
						descriptionHandler.getName((Field) TCurrencyType.CURRENCY_ISO_CODE),
						TypeStringifiers.getStringifier(TCurrencyType.INSTANCE),
						Comparators.getComparatorProvider(TCurrencyType.INSTANCE))
				.setCurrentColumnToolTip(new CurrencyLgStringifier());
		builder.addColumn(
				descriptionHandler.getName((Field) TCurrencyType.EXT_NAME),
				new CurrencyLgStringifier());
	}

	@Override
	public boolean isAssociated(ManagedObject mo) {
		return selectedCurrencyMos.contains(mo);
	}

	@Override
	public void addMo(ManagedObject mo) {
		selectedCurrencyMos.add(mo);
	}

	@Override
	public void removeMo(ManagedObject mo) {
		selectedCurrencyMos.remove(mo);
	}

	@Override
	public boolean isDisplayed(ManagedObject mo) {
		// Hides only the undefined currency. Because equals is called on the constant, a mo whose
		// ID is null is still displayed.
		return !TCurrencyType.UNDEFINED_CURRENCY.equals(mo.get((Field) TCurrencyType.ID));
	}

	public void addAll(List<ManagedObject> mos) {
		selectedCurrencyMos.addAll(mos);
	}

	/**
	 * Retrieves the mos of the selected currencies. It throws an exception if
	 * no currency has been selected
	 * 
	 * @return The selected currency MOs
	 */
	public List<ManagedObject> getSelectedCurrencyMos() {
		// Callers get a CheckException with a localized message rather than an empty list.
		// Otherwise they get the live internal list, so changing it changes the selection itself.
		if (selectedCurrencyMos.isEmpty()) {
			throw new TotalReturnLauncherPanel.CheckException(
					ATRResource.getString("externalPerf.noCurrency"));
		}
		return selectedCurrencyMos;
	}
}
