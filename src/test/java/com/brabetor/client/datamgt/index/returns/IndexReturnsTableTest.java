/*
 * Drives IndexReturnsTable through a MoAccess dynamic proxy whose every method returns one MoQuery
 * proxy. That query returns itself for builder calls and, on execute, the month-end DTime rows the
 * table offers as dates. The first test stores a January row for index 7 and creates a new row. It
 * picks February and types 2.5, then checks the new row's performance under key 101: dated
 * February, index 7, return 0.025. The stored row must keep its January date. The second test has
 * no rows and checks that the date editor preselects the latest of three dates. Both tests need a
 * display.
 */
package com.brabetor.client.datamgt.index.returns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.metamodel.misc.DTimeType;
import com.brabetor.model.drim.CompositeIndex;
import com.brabetor.model.drim.IndexPerformances;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Test;

/**
 * A new row of the index returns table, entered as on the screen, holds the returns that the panel
 * then creates, under the row's date and the index.
 */
public class IndexReturnsTableTest {

	@Test
	public void aReturnEnteredOnANewRowIsHeldUnderItsDateAndIndex() {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Date january = new GregorianCalendar(2025, 0, 31).getTime();
		Date february = new GregorianCalendar(2025, 1, 28).getTime();
		MoList monthEnds = new MoList();
		for (Date date : new Date[] {january, february}) {
			monthEnds.add(ManagedObjectBuilder.init(DTimeType.INSTANCE).set(DTimeType.ID, date).getMo());
		}
		// Builder calls return the query itself, so any chain of them ends at execute with
		// monthEnds.
		MoQuery query = (MoQuery) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoQuery.class},
				(proxy, method, args) -> "execute".equals(method.getName()) ? monthEnds : proxy);
		// Every MoAccess call, whatever its name, answers the same query.
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> query);

		IndexReturnsTable table = new IndexReturnsTable(false, moAccess);
		CompositeIndex index = new CompositeIndex();
		index.setId(7);
		table.setCompositeIndex(index);
		IndexPerfsRow stored = new IndexPerfsRow();
		stored.setIndexId(7);
		stored.setDate(january);
		stored.setReturnOver1Month(stored.getReturnOver1Month());
		stored.getReturnOver1Month().setReturnOverThePeriod(0.01);
		table.getIndexReturnsTableModel().setObjects(Collections.singletonList(stored));
		((TableSorter) table.getModel()).sortByColumn(0, true);

		table.create(); // shown first, as it has no date yet
		// Column 0 holds the date editor, a combo box of the month-end dates.
		assertTrue(table.editCellAt(0, 0));
		((JComboBox<?>) table.getEditorComponent()).setSelectedItem(february); // ends the edit
		assertTrue(table.editCellAt(0, 1));
		((JTextField) table.getEditorComponent()).setText("2.5");
		table.getCellEditor().stopCellEditing();

		// In model order the created row follows the stored one at index 1, although the sorted
		// view shows it first.
		IndexPerfsRow created = (IndexPerfsRow) table.getIndexReturnsTableModel().getRowObject(1);
		IndexPerformances entered = created.getIndexPerformancesTable().get(101);
		assertEquals(february, entered.getPk().getPerfDate());
		assertEquals(Integer.valueOf(7), entered.getPk().getIndexId());
		assertEquals(0.025, entered.getReturnOverThePeriod(), 1e-9);
		// Editing the new row must leave both the stored row's date and its return's date on
		// January.
		assertEquals(january, stored.getDate());
		assertEquals(january, stored.getReturnOver1Month().getPk().getPerfDate());
	}

	/**
	 * With no stored rows, the date combo of a new row must start on March, the latest of the
	 * three dates.
	 */
	@Test
	public void aNewRowsDateDefaultsToTheLatestDateWhenAllDatesLieBeforeToday() {
		Assume.assumeFalse("needs a display, e.g. xvfb-run", GraphicsEnvironment.isHeadless());
		Date january = new GregorianCalendar(2025, 0, 31).getTime();
		Date february = new GregorianCalendar(2025, 1, 28).getTime();
		Date march = new GregorianCalendar(2025, 2, 31).getTime();
		MoList monthEnds = new MoList();
		for (Date date : new Date[] {january, february, march}) {
			monthEnds.add(ManagedObjectBuilder.init(DTimeType.INSTANCE).set(DTimeType.ID, date).getMo());
		}
		MoQuery query = (MoQuery) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoQuery.class},
				(proxy, method, args) -> "execute".equals(method.getName()) ? monthEnds : proxy);
		MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
				(proxy, method, args) -> query);

		IndexReturnsTable table = new IndexReturnsTable(false, moAccess);
		CompositeIndex index = new CompositeIndex();
		index.setId(7);
		table.setCompositeIndex(index);

		table.create();
		assertTrue(table.editCellAt(0, 0));
		assertEquals(march, ((JComboBox<?>) table.getEditorComponent()).getSelectedItem());
	}
}
