/*
 * Checks that refreshing one object of a pageable table leaves its column objects and its row
 * selection in place. Four currencies are shown two per page, and row 1 of the shown page is
 * selected. The third currency, which lies on another page, is refreshed by key. The table must
 * still use the very same first column object, and row 1 must still be selected.
 */
package com.brabetor.gui.mo.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.util.Locale;

import javax.swing.table.TableColumn;

import org.junit.Test;

/**
 * Refreshing one object of a pageable table.
 */
public class JMoTableTest {

	private static ManagedObject currency(int id, String code) {
		return ManagedObjectBuilder.init(TCurrencyType.INSTANCE)
				.set(TCurrencyType.ID, id)
				.set(TCurrencyType.EXT_CODE, code)
				.getMo();
	}

	@Test
	public void refreshingAnObjectOnAnotherPageKeepsColumnsAndSelection() {
		ManagedObject third = currency(3, "CCC");
		// Four currencies with a page size of 2 give two pages; CCC is the third.
		MoSet moSet = MoSetBuilder.init().add(currency(1, "AAA")).add(currency(2, "BBB"))
				.add(third).add(currency(4, "DDD")).getMoSet();
		JMoTable table = JMoTableBuilder.init(TCurrencyType.INSTANCE, moSet, new MoSelectionHandler(),
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), null, false)
				.addColumn(TCurrencyType.EXT_CODE).setPageable(2).getTable();
		// The column object is kept so its identity can be checked: a refresh that rebuilt the
		// columns would give a new object, even with equal settings.
		TableColumn column = table.getColumnModel().getColumn(0);
		table.setRowSelectionInterval(1, 1);

		// Refreshes, by key, an object that is not on the page holding the selection.
		table.refresh(third.getKey());

		assertSame(column, table.getColumnModel().getColumn(0));
		assertEquals(1, table.getSelectedRow());
	}
}
