/*
 * Checks that copying or exporting the selected row of a pageable table takes the object of the
 * page shown, not the object at that row of the first page. Four currencies are shown two per
 * page. The buttons of the table's pagination panel are collected and the next-page button is
 * clicked. Selecting row 0 there must make the policy's first selected row hold CCC, the third
 * currency.
 */
package com.brabetor.gui.table.excel;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;

import org.junit.Test;

/**
 * Copy or export of the selected rows of a pageable table.
 */
public class ExcelTablePolicyForJMoTableTest {

	private static ManagedObject currency(int id, String code) {
		return ManagedObjectBuilder.init(TCurrencyType.INSTANCE)
				.set(TCurrencyType.ID, id)
				.set(TCurrencyType.EXT_CODE, code)
				.getMo();
	}

	/**
	 * Collects every JButton inside the container depth-first, in component order; a JButton is a
	 * Container too, so it is searched as well.
	 */
	private static void addButtons(Container container, List<JButton> buttons) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton) {
				buttons.add((JButton) component);
			}
			if (component instanceof Container) {
				addButtons((Container) component, buttons);
			}
		}
	}

	@Test
	public void selectedRowOnLaterPageExportsThatRow() {
		MoSet moSet = MoSetBuilder.init().add(currency(1, "AAA")).add(currency(2, "BBB"))
				.add(currency(3, "CCC")).add(currency(4, "DDD")).getMoSet();
		JMoTable table = JMoTableBuilder.init(TCurrencyType.INSTANCE, moSet, new MoSelectionHandler(),
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), null, false)
				.addColumn(TCurrencyType.EXT_CODE).setPageable(2).getTable();
		List<JButton> pageButtons = new ArrayList<>();
		// The panel's buttons act on this table, so clicking them changes its shown page.
		addButtons(table.createPaginationPanel(), pageButtons);
		ExcelTablePolicyForJMoTable policy = new ExcelTablePolicyForJMoTable(table, moSet);

		// buttons: first, previous, next, last
		pageButtons.get(2).doClick();
		// Row 0 of the second page, which holds the third currency.
		table.setRowSelectionInterval(0, 0);

		// Column 0 is the only column added, the code, so the value must be CCC rather than AAA
		// from row 0 of the first page.
		assertEquals("CCC", ((ExcelTablePolicyForJMoTable.RowWithObject) policy.getSelectedRows()[0]).getTypedValue(0));
	}
}
