/*
 * Wires a currency selection combo to the CURRENCY_ID of firms through CurrencyComboBuilder and
 * selects one firm. It then changes another firm's currency in the MoSet and checks that the
 * change reached neither the selected firm nor the selected currency. The editor factory, the
 * combo and the assertions all work on one MoSet and one MoSelectionHandler.
 */
package com.brabetor.client.components.currencies;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Locale;

import org.junit.Test;

public class CurrencyComboBuilderTest {

	private static ManagedObject currency(int id, String code) {
		return ManagedObjectBuilder.init(TCurrencyType.INSTANCE)
				.set(TCurrencyType.ID, id)
				.set(TCurrencyType.EXT_CODE, code)
				.getMo();
	}

	private static ManagedObject firm(int id, int currencyId) {
		return ManagedObjectBuilder.init(GipsFirmType.INSTANCE)
				.set(GipsFirmType.ID, id)
				.set(GipsFirmType.NAME, "firm " + id)
				.set(GipsFirmType.CURRENCY_ID, currencyId)
				.getMo();
	}

	/**
	 * Another firm's currency changes while the first firm is selected: the combo and the selected
	 * firm keep the selected firm's currency.
	 */
	@Test
	public void updateOfAnotherObjectLeavesTheSelectedOneAlone() {
		// Both firms start on currency 1, so the combo shows it for either.
		ManagedObject selectedFirm = firm(10, 1);
		ManagedObject otherFirm = firm(11, 1);
		MoSet moSet = MoSetBuilder.init().add(currency(1, "EUR")).add(currency(2, "USD"))
				.add(selectedFirm).add(otherFirm).getMoSet();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), false);
		// The combo itself is not kept; building it ties the selection handler to the firms'
		// CURRENCY_ID in this MoSet.
		CurrencyComboBuilder.init(editorFactory).withSelectionChange(GipsFirmType.CURRENCY_ID, selectionHandler, moSet)
				.getSelectionComboBox();
		selectionHandler.select(selectedFirm);

		// Only the unselected firm moves to currency 2.
		moSet.update(otherFirm.getKey(), GipsFirmType.CURRENCY_ID, 2);

		assertEquals(Integer.valueOf(1), moSet.getMo(selectedFirm.getKey()).get(GipsFirmType.CURRENCY_ID));
		// The last selected currency is still id 1, so the combo did not follow the other firm's
		// change.
		assertEquals(Integer.valueOf(1), selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE).get(TCurrencyType.ID));
	}
}
