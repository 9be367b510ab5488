/*
 * Builds the sorted list of distinct display strings that a column filter offers, taken from every
 * row of a full table model. The factory stores the column, its model index, the objects to leave
 * out and a full model built once from the given FullMoModel. Each call to
 * getOrderedDisplayedValues lets the column dispatch itself to a new visitor by its kind and
 * returns what that visitor gathered. Button, containment and icon columns give an empty list,
 * while default and editable columns are scanned row by row.
 */
package com.brabetor.gui.mo.table.filter.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.column.JMoTableButtonColumn;
import com.brabetor.gui.mo.table.column.JMoTableContainmentColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumn;
import com.brabetor.gui.mo.table.column.JMoTableIconColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.table.TableModel;

/**
 * Column values collector
 */
public class ColumnValuesCollector {
	/** column */
	private final Column column;
	/** index */
	private final int index;
	/** full model */
	private final TableModel model;
	/** list of unfilterable mos to exclude in displayed values */
	private final MoList unfilterableMos;

	private ColumnValuesCollector(final Column column, final int index, final MoList unfilterableMos, final MoTable.FullMoModel fullModel) {
		this.column = column;
		this.index = index;
		this.unfilterableMos = unfilterableMos;
		// Built once per collector and reused by every later call to getOrderedDisplayedValues.
		this.model = fullModel.createFullModel(false);
	}

	/**
	 * init factory
	 */
	public static ColumnValuesCollector init(final Column column, final int index, final MoList unfilterableValues,
			final MoTable.FullMoModel fullModel) {
		return new ColumnValuesCollector(column, index, unfilterableValues, fullModel);
	}

	/**
	 * gets the ordered values for filter displayed values
	 */
	public List<String> getOrderedDisplayedValues() {
		// A fresh visitor for each call, so values never pile up across repeated calls.
		final ColumnVisitorImpl visitor = new ColumnVisitorImpl(index, model, unfilterableMos);
		column.visit(visitor);
		return visitor.values;
	}

	/**
	 * collects values for each type of column
	 */
	private static class ColumnVisitorImpl implements Column.ColumnVisitor {
		private final List<String> values = new ArrayList<String>();
		private final int index;
		private final MoList unfilterableMos;
		private final TableModel model;

		private ColumnVisitorImpl(final int index, final TableModel model, final MoList unfilterableMos) {
			super();
			this.model = model;
			this.index = index;
			this.unfilterableMos = unfilterableMos;
		}

		@Override
		public void acceptButtonColumn(final JMoTableButtonColumn column) {
			// nothing (it is impossible to filter a button column)
		}

		@Override
		public void acceptContainmentColumn(final JMoTableContainmentColumn column) {
			// nothing (it is impossible to filter a containment column)
		}

		@Override
		public void acceptDefaultColumn(final JMoTableDefaultColumn column) {
			collect(column);
		}

		@Override
		public void acceptEditableColumn(final JMoTableEditableColumn column) {
			collect(column);
		}

		@Override
		public void acceptIconColumn(final JMoTableIconColumn column) {
			// nothing (it is impossible to filter an icon column)
		}

		/**
		 * collects
		 */
		private void collect(final Column column) {
			final Field field = column.getField();
			// There are two orderings. When the column has both a field and an accessor, objects
			// are ordered by comparing that field. Otherwise their display strings are ordered
			// alphabetically.
			if ((field != null) && (column.getAccessor() != null)) {
				// column is sorted by mo: get mos
				final SortedSet<ManagedObject> tmp = new TreeSet<ManagedObject>(MoFieldsComparatorBuilder
						.init().compareField(field).get());
				for (int i = 0; i < model.getRowCount(); i++) {
					final Object valueAt = model.getValueAt(i, index);
					// Null cells, cells that are not ManagedObject instances and excluded objects
					// are all skipped.
					if ((valueAt instanceof ManagedObject) && !unfilterableMos.contains(valueAt)) {
						// The TreeSet keeps one object per distinct comparator result, so two
						// objects with equal field values give a single entry.
						tmp.add((ManagedObject) valueAt);
					}
				}

				// build descriptions
				for (final ManagedObject managedObject : tmp) {
					final Object displayedValue = column.getDisplayedValue(managedObject);

					// add line only if filterable
					if (!unfilterableMos.contains(managedObject)) {
						// The cast needs getDisplayedValue to return a String (or null); any other
						// type throws ClassCastException.
						values.add((String) displayedValue);
					}
				}
			} else {
				// column is sorted by description
				final SortedSet<String> tmp = new TreeSet<String>();

				for (int i = 0; i < model.getRowCount(); i++) {
					final Object valueAt = model.getValueAt(i, index);
					if ((valueAt instanceof ManagedObject) && !unfilterableMos.contains(valueAt)) {
						// Display strings go into a TreeSet, which drops repeats; a null string
						// would throw NullPointerException under natural ordering.
						final Object displayedValue = column.getDisplayedValue((ManagedObject) valueAt);
						tmp.add((String) displayedValue);
					}
				}
				// The result is in ascending string order, with duplicates already gone: cells
				// showing "b", "a", "b" yield ["a", "b"].
				values.addAll(tmp);
			}
		}
	}
}
