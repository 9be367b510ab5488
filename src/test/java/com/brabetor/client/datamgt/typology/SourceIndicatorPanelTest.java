/*
 * Puts an indicator type with TYPE 0 and no field into a MoSet and selects it in
 * SourceIndicatorPanel. It then reads the combo named tableCombo. The combo must show QuoteType's
 * table, and the indicator type's TYPE in the set must still be 0.
 */
package com.brabetor.client.datamgt.typology;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;

import java.awt.Component;
import java.util.Locale;

import org.junit.Test;

/**
 * An indicator type whose table was picked without a field is shown again with its table chosen.
 */
public class SourceIndicatorPanelTest {

	@Test
	public void anIndicatorTypeWithATableButNoFieldShowsItsTable() {
		ManagedObject indicatorTypeMo = ManagedObjectBuilder.init(TIndicatorTypeType.INSTANCE)
				.set(TIndicatorTypeType.ID, 1)
				.set(TIndicatorTypeType.TYPE, 0)
				.getMo();
		MoSet moSet = MoSetBuilder.init().add(indicatorTypeMo).getMoSet();
		SourceIndicatorPanel panel = new SourceIndicatorPanel(
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), moSet);

		// Selecting the indicator type is expected to fill the combos from it.
		panel.select(indicatorTypeMo);

		// The combo is found by its component name; its selected item is read as a ManagedObject
		// carrying a table name.
		ManagedObject tableMo = (ManagedObject) findCombo(panel, "tableCombo").getSelectedItem();
		assertEquals(QuoteType.INSTANCE.getTableName(), tableMo.get(SourceIndicatorPanel.TableIndicatorType.TABLE_NAME));
		// The value is read from moSet rather than from the local object, to check that select did
		// not write another TYPE back.
		assertEquals(Integer.valueOf(0), moSet.getMo(indicatorTypeMo.getKey()).get(TIndicatorTypeType.TYPE));
	}

	/**
	 * Looks only at the panel's direct children and throws AssertionError naming the component if
	 * none has that name.
	 */
	private static JMoComboBox findCombo(SourceIndicatorPanel panel, String name) {
		for (Component component : panel.getComponents()) {
			if (name.equals(component.getName())) {
				return (JMoComboBox) component;
			}
		}
		throw new AssertionError("no component " + name);
	}
}
