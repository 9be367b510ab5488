/*
 * Builds a fixed-size popup panel with a table of the candidate filter values plus a leading "all"
 * line. Each value becomes a row of a private object type keyed by ORDER: the "all" row has ORDER
 * 0 and the values get 1, 2, … in the order given. A row starts checked when its value is not in
 * the shared FilteredValuesContainer. When a row is toggled, SelectedItemsContainer updates that
 * row's STATUS and the container, keeps the "all" row consistent, then hands the same container to
 * the OnChange callback.
 */
package com.brabetor.gui.mo.table.filter.column;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Panel that displays filter popup menu
 */
public class JMoFilterColumnPanel extends JPanel {
	/** width of the popup menu */
	private static final int WIDTH = 150;
	/** MO set that stores lines of popup menu */
	private final MoSet moSet;
	/** selection handler for lines */
	private final MoSelectionHandler selectionHandler = new MoSelectionHandler();
	/** description handler */
	private final MoDescriptionHandler descriptionHandler;
	/** filtered values container */
	private final FilteredValuesContainer filteredValuesContainer;
	/** callback to be called on modification */
	private final OnChange onChange;
	/** max width for the column of values */
	private int maxWidth = 0;

	/**
	 * Constructor
	 */
	public JMoFilterColumnPanel(final MoDescriptionHandler descriptionHandler,
			final FilteredValuesContainer filteredValuesContainer,
			final List<String> orderedDisplayedValues,
			final OnChange onChange) {
		super(new BorderLayout());
		this.descriptionHandler = descriptionHandler;
		this.filteredValuesContainer = filteredValuesContainer;
		this.onChange = onChange;
		// Must run before createJTable, which reads both moSet and the maxWidth this step
		// computes.
		this.moSet = createMoSet(orderedDisplayedValues);
		add(createJTable(), BorderLayout.CENTER);
	}

	/**
	 * Creates the MO set
	 */
	private MoSet createMoSet(final List<String> orderedDisplayedValues) {
		final MoSetBuilder builder = MoSetBuilder.init(getLocale());
		// Starts at 1 because ORDER 0 is kept for the "all" row.
		int order = 1;
		boolean allSelected = true;
		for (final String orderedDisplayedValue : orderedDisplayedValues) {
			// Pixel width in the panel's current font; maxWidth ends as the widest value and later
			// decides the column sizing.
			maxWidth = Math.max(getFontMetrics(getFont()).stringWidth(orderedDisplayedValue), maxWidth);
			final boolean filtered = filteredValuesContainer.isFiltered(orderedDisplayedValue);
			// STATUS true means the value is shown, that is, not filtered out.
			builder.add(ManagedObjectBuilder.init(LineType.INSTANCE)
					.set(LineType.VALUE, orderedDisplayedValue)
					.set(LineType.STATUS, !filtered).set(LineType.ORDER, order++)
					.getMo());

			if (filtered) {
				allSelected = false;
			}
		}
		// The "all" row is checked only when none of the listed values is filtered; with an empty
		// list it starts checked.
		builder.add(ManagedObjectBuilder.init(LineType.INSTANCE)
				.set(LineType.VALUE, ATRResource.getString("infos.all") + "...")
				.set(LineType.STATUS, allSelected).set(LineType.ORDER, 0)
				.getMo());

		return builder.getMoSet();
	}

	/**
	 * create and configure JTable
	 */
	private JScrollPane createJTable() {
		// The first column reads and writes each row's STATUS through SelectedItemsContainer. The
		// value column compares rows by ORDER, so the "all" row (0) comes first and the values
		// keep their given order.
		final JMoTable table = JMoTableBuilder
				.init(LineType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
				.addContainmentColumn("", new SelectedItemsContainer(moSet, filteredValuesContainer, onChange)).sortOnNextColumn()
				.addColumn(LineType.VALUE).setCurrentColumnComparableProvider(new MoComparableProviderImpl(LineType.ORDER))
				.disableSort()
				.getTable();

		// no headers
		table.setTableHeader(null);
		// configure column width : small for icons
		TableUtils.resizeIconColumn(table, 0);

		// show full description values
		if ((maxWidth + 10) >= WIDTH) {
			// Triggers when the widest value is 140 px or more: a 160 px value gives 170 ≥ 150, so
			// the column becomes 165 px and auto-resize is switched off, which lets the scroll
			// pane scroll horizontally instead of squeezing the text.
			TableUtils.resizeColumn(table, 1,  maxWidth + 5);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}

		// add scroll pane
		final JScrollPane jScrollPane = new JScrollPane(table);

		// Setting all four sizes pins the popup at 150×200 px whatever the number of values.
		final Dimension scrollSize = new Dimension(WIDTH, 200);

		jScrollPane.setSize(scrollSize);
		jScrollPane.setMinimumSize(scrollSize);
		jScrollPane.setMaximumSize(scrollSize);
		jScrollPane.setPreferredSize(scrollSize);

		return jScrollPane;
	}

	/**
	 * Callback on modifications
	 */
	public static interface OnChange {
		void clicked(FilteredValuesContainer filteredValuesContainer);
	}

	/**
	 * Line type
	 */
	private static class LineType {
		/**
		 * ORDER is the key, so KeyBuilder.createSingle(INSTANCE, 0) always addresses the "all"
		 * row.
		 */
		private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("LineType")
		.setTableName("LINE");

		public static final ObjectType INSTANCE = builder.getObjectType();
		public static final StringField VALUE = FieldFactory.init(builder, "value", "VALUE")
				.setAsUnique()
				.asString();
		public static final BooleanField STATUS = FieldFactory.init(builder, "status", "STATUS").asBoolean();
		public static final IntegerField ORDER = FieldFactory.init(builder, "order", "ORDER").asInteger();

		static {
			builder.addKey(ORDER);
			builder.createIndexFromPk();
			TypeStringifiers.setNamingField(builder, VALUE);
		}
	}

	/**
	 * Store and manage line selection
	 */
	private static class SelectedItemsContainer implements MoContainer {
		private final MoSet moSet;
		private final FilteredValuesContainer filteredValuesContainer;
		private final OnChange onChange;

		private SelectedItemsContainer(final MoSet moSet, final FilteredValuesContainer filteredValuesContainer,
				final OnChange onChange) {
			super();
			this.moSet = moSet;
			this.filteredValuesContainer = filteredValuesContainer;
			this.onChange = onChange;
		}

		@Override
		public boolean isDisplayed(final ManagedObject mo) {
			return true;
		}

		@Override
		public boolean isEnabled(final ManagedObject mo) {
			return true;
		}

		@Override
		public boolean contains(final ManagedObject mo) {
			// A row counts as checked only when STATUS is exactly TRUE; null counts as unchecked.
			return Boolean.TRUE.equals(mo.get(LineType.STATUS));
		}

		@Override
		public void add(final ManagedObject mo) {
			moSet.update(mo.getKey(), LineType.STATUS, true);
			final int order = mo.get(LineType.ORDER).intValue();
			// select all item ?
			if (order != 0) {
				// Checking a value row unfilters its value, then the "all" row is rechecked or
				// unchecked according to computeAll.
				filteredValuesContainer.remove(mo.get(LineType.VALUE));
				moSet.update(KeyBuilder.createSingle(LineType.INSTANCE, 0), LineType.STATUS, computeAll());
			} else {
				// Checking the "all" row checks every value row and removes all of their values
				// from the container.
				selectAllItemsIfNeeded(true);
			}
			// Runs after every toggle, whichever row was clicked, with the shared container.
			onChange.clicked(filteredValuesContainer);
		}

		@Override
		public void remove(final ManagedObject mo) {
			moSet.update(mo.getKey(), LineType.STATUS, false);
			final int order = mo.get(LineType.ORDER).intValue();
			// select all item ?
			if (order != 0) {
				// Unchecking a value row filters its value, which also unchecks the "all" row
				// through computeAll.
				filteredValuesContainer.add(mo.get(LineType.VALUE));
				moSet.update(KeyBuilder.createSingle(LineType.INSTANCE, 0), LineType.STATUS, computeAll());
			} else {
				selectAllItemsIfNeeded(false);
			}
			onChange.clicked(filteredValuesContainer);
		}

		/**
		 * Returns false as soon as a value row has STATUS exactly FALSE, skipping the "all" row.
		 * Rows a(true), b(false) give false; a null STATUS counts as selected here, unlike in
		 * contains.
		 */
		private boolean computeAll() {
			final MoList all = moSet.getAll(LineType.INSTANCE);
			for (final ManagedObject mo : all) {
				final int order = mo.get(LineType.ORDER).intValue();
				if ((order == 0) || !Boolean.FALSE.equals(mo.get(LineType.STATUS))) {
					continue;
				}
				return false;
			}

			return true;
		}

		public List<ManagedObject> getMos() {
			// Always empty, whatever the row statuses.
			return Collections.emptyList();
		}

		/**
		 * Sets every value row to the given state and mirrors it in the container: unselecting
		 * filters out every listed value, and selecting clears them all.
		 */
		private void selectAllItemsIfNeeded(final boolean select) {
			final MoList all = moSet.getAll(LineType.INSTANCE);
			for (final ManagedObject others : all) {
				final int order = others.get(LineType.ORDER).intValue();
				if (order == 0) {
					continue;
				}
				moSet.update(others.getKey(), LineType.STATUS, select);

				if (select) {
					filteredValuesContainer.remove(others.get(LineType.VALUE));
				} else {
					filteredValuesContainer.add(others.get(LineType.VALUE));
				}
			}
		}
	}
}
