/*
 * Turns a transaction's cash flag into a localized label: only Boolean.TRUE shows the cash text,
 * and false or null shows the stock text.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.view;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.tablemodel.data.transaction.TransactionType;

class IsCashStringifier implements MoStringifier {

	/**
	 * Both labels are read once, when the class loads.
	 */
	private static final String CASH = ATRResource.getString("transaction.cash");
	private static final String STOCK = ATRResource.getString("transaction.stock");

	@Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		if (Boolean.TRUE.equals(mo.get(TransactionType.IS_CASH))) {
			return CASH;
		} else {
			return STOCK;
		}
	}
	
}
