/*
 * Checks three ways the parameter panels fill a multi-selection currency combo: selecting all,
 * selecting by row index and selecting object by object. Each combo is built over its own set and
 * selection handler. The first case also checks that selecting all reports the single currency to
 * the shared handler. The second checks that a row index picks one object and becomes the combo's
 * shown item. The third checks that selecting every currency in turn counts as all items selected.
 */
package com.brabetor.gui.mo.combo;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * The check-box combo as the parameter panels fill it from stored choices: select all, given
 * rows, or given objects.
 */
public class JMoMultiSelectionComboBoxTest {

	private static ManagedObject currency(int id, String code) {
		return ManagedObjectBuilder.init(TCurrencyType.INSTANCE)
				.set(TCurrencyType.ID, id)
				.set(TCurrencyType.EXT_CODE, code)
				.getMo();
	}

	/**
	 * Builds a currency combo over the given set and handler, with English descriptions.
	 */
	private static JMoMultiSelectionComboBox combo(MoSet moSet, MoSelectionHandler selectionHandler) {
		return JMoMultiSelectionComboBoxBuilder.init(TCurrencyType.INSTANCE, moSet, selectionHandler,
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH)).get();
	}

	@Test
	public void storedChoicesStayChecked() {
		ManagedObject euro = currency(1, "EUR");
		MoSet oneCurrency = MoSetBuilder.init().add(euro).getMoSet();
		MoSelectionHandler selectionHandler = new MoSelectionHandler();
		JMoMultiSelectionComboBox all = combo(oneCurrency, selectionHandler);
		all.selectAll();
		assertEquals(1, all.getSelectedMos().size());
		// Selecting all also passes through the shared handler, whose last selected currency must
		// be the euro; the comparison is by key.
		assertEquals(euro.getKey(), selectionHandler.getLastSelectedMo(TCurrencyType.INSTANCE).getKey());

		MoSet twoCurrencies = MoSetBuilder.init().add(euro).add(currency(2, "USD")).getMoSet();
		JMoMultiSelectionComboBox rows = combo(twoCurrencies, new MoSelectionHandler());
		// Index 3 lies past the two currencies, so the model holds other rows besides them.
		// Selecting it must still yield exactly one selected object, and that row must become the
		// combo's selected item.
		rows.setSelectedIndices(new int[] {3});
		assertEquals(1, rows.getSelectedMos().size());
		assertEquals(rows.getModel().getElementAt(3), rows.getSelectedItem());

		JMoMultiSelectionComboBox objects = combo(twoCurrencies, new MoSelectionHandler());
		// Selects each currency of the set one call at a time, not through selectAll.
		for (ManagedObject mo : twoCurrencies.getAll(TCurrencyType.INSTANCE)) {
			objects.setSelectedMo(mo);
		}
		// The codes come back in the order the currencies were added. With both selected, the
		// combo must report that all its items are selected.
		assertEquals(Arrays.asList("EUR", "USD"), objects.getSelectedMos().getValues(TCurrencyType.EXT_CODE));
		assertEquals(true, objects.areAllItemsSelected());
	}
}
