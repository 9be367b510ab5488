/*
 * A checkbox column that shows and edits whether each row's managed object belongs to a
 * MoContainer. The displayed value, the export text and the sort key all come from
 * container.contains. A tick goes through updateValue, which adds or removes the object only when
 * the container reports it as displayed and enabled. The read-only flag given at construction
 * turns editing off for the whole column.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.utils.BooleanJMoTableCellRenderer;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Classe de gestion de la colonne de filtrage pour les JMoTable
 *
 */
public class JMoTableContainmentColumn extends AbstractColumn {

	private final MoContainer container;

	private final boolean isRightReadOnly;

	public JMoTableContainmentColumn(final String name, final MoContainer container, final boolean isRightReadOnly, final MoSet moSet) {
		super(name, moSet);
		header.setCurrentColumnHeaderToolTip(name);
		this.container = container;
		this.isRightReadOnly = isRightReadOnly;
		// The sort key is the string "true" or "false" for membership, so rows are ordered by
		// comparing those strings.
		setProvider(new MoComparableProviderImpl((MoStringifier) (mo, set) -> hasMo(mo).toString()));
	}

	@Override
	public Field getField() {
		return null;
	}

	@Override
	public Field getSortingField() {
		return null;
	}

	@Override
	public TableModels.Accessor getAccessor() {
		return null;
	}

	@Override
	public Object getDisplayedValue(final ManagedObject mo) {
		return hasMo(mo);
	}

	@Override
	public String getExportedValue(final ManagedObject mo) {
		return StringUtils.toString(getDisplayedValue(mo));
	}

	@Override
	public TableCellRenderer getSpecificRenderer(final JTable table) {
		return new BooleanJMoTableCellRenderer(table, container);
	}

	/**
	 * Methode pour savoir si cette colonne a le droit a l'edition.
	 *
	 * @return droit a l'edition, <code>false</code> si colonne en lecture
	 */
	@Override
	public boolean isEditable() {
		// Editable unless the column was built with read-only rights.
		return !isRightReadOnly;
	}

	@Override
	public void updateValue(final Object value, final ManagedObject mo) {
		// Changes to rows the container reports as hidden or disabled are ignored; for example,
		// ticking a disabled row leaves the container unchanged.
		if (container.isDisplayed(mo) && container.isEnabled(mo)) {
			// Any value other than Boolean.TRUE, including null, removes the object.
			if (Boolean.TRUE.equals(value)) {
				container.add(mo);
			} else {
				container.remove(mo);
			}
		}
	}

	@Override
	public TableCellEditor getSpecificEditor() {
		JCheckBox checkBox = new JCheckBox();
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setName("checkBoxContained");
		return new DefaultCellEditor(checkBox) {
			@Override
			public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int rowIndex,
														 final int columnIndex) {
				// The cell value is the ManagedObject, so the checkbox state is set from
				// membership instead of from the value given to super.
				final Boolean displayedValue = (Boolean) getDisplayedValue((ManagedObject) value);
				final JCheckBox editor = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected, rowIndex, columnIndex);
				editor.setSelected(Boolean.TRUE.equals(displayedValue));
				editor.setEnabled(container.isEnabled((ManagedObject) value));
				// For a row the container does not display, the editor returns an empty opaque
				// label in the selection colour instead of the checkbox.
				if (!container.isDisplayed((ManagedObject) value)) {
					return getEmptyCell(table);
				}
				return editor;
			}
		};
	}

	/** Default cell when an object should not be edited **/
	private Component getEmptyCell(final JTable table) {
		final JLabel emptyLabel = new JLabel();
		emptyLabel.setOpaque(true);
		emptyLabel.setBackground(table.getSelectionBackground());
		return emptyLabel;
	}

	@Override
	public void visit(Column.ColumnVisitor visitor) {
		visitor.acceptContainmentColumn(this);
	}

	@Override
	public int getAlignment() {
		return SwingConstants.CENTER;
	}

	private Boolean hasMo(final ManagedObject mo) {
		// Returns the shared Boolean constants, so the value always works with Boolean.TRUE.equals
		// in updateValue and the editor.
		return container.contains(mo) ? Boolean.TRUE : Boolean.FALSE;
	}
}
