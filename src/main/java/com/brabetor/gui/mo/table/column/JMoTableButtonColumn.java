/*
 * A column whose cells show an action icon for each managed object and become a clickable button
 * when the ActionConverter reports an action for it. The table passes the ManagedObject itself as
 * the cell value, and both the renderer and the editor cast it back. Each of them asks the
 * converter for hasAction, isEnabled, isVisible and the tooltip. With no action they show a plain
 * centred icon label, an invisible button falls back to an ordinary label, and otherwise they show
 * the button. Clicking the editor's button stops editing and calls process on the row's object; no
 * value is ever stored back.
 */
package com.brabetor.gui.mo.table.column;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.renderers.ActionConverter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class JMoTableButtonColumn extends AbstractColumn {

	private final ActionConverter actionConverter;

	public JMoTableButtonColumn(final String name, final String headerToolTip, final ActionConverter actionConverter, final MoSet moSet) {
		super(name, moSet);
		header.setCurrentColumnHeaderToolTip(headerToolTip);
		this.actionConverter = actionConverter;
		// Rows are sorted by the text from the converter's stringifier, the same stringifier
		// getExportedValue prefers.
		setProvider(new MoComparableProviderImpl(actionConverter.getStringifier()));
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
		// The displayed value is an Icon, which the renderer and the editor cast back from this
		// result.
		return actionConverter.toIcon(mo);
	}

	@Override
	public String getExportedValue(final ManagedObject mo) {
		final MoStringifier stringifier = actionConverter.getStringifier();
		// Without a stringifier, the export falls back to the string form of the icon.
		if (stringifier == null) {
			return StringUtils.toString(getDisplayedValue(mo));
		}
		return stringifier.toString(mo, moSet);
	}

	@Override
	public TableCellRenderer getSpecificRenderer(final JTable table) {
		return new ButtonTableCellRenderer(this);
	}

	/**
	 * Methode pour savoir si cette colonne a le droit a l'edition.
	 *
	 * @return droit a l'edition, <code>false</code> si colonne en lecture
	 */
	@Override
	public boolean isEditable() {
		// Always true because clicks reach the button only through the cell editor; the editor
		// returns a null value and updateValue ignores it, so editing never changes data.
		return true;
	}

	@Override
	public void updateValue(final Object value, final ManagedObject mo) {
		// no updates on button column
	}

	@Override
	public TableCellEditor getSpecificEditor() {
		return new ButtonColumnEditor(actionConverter, this);
	}

	@Override
	public void visit(Column.ColumnVisitor visitor) {
		visitor.acceptButtonColumn(this);
	}

	@Override
	public int getAlignment() {
		return SwingConstants.CENTER;
	}

	/**
	 * Editeur de la cellule en cours d'edition
	 *
	 */
	private static class ButtonColumnEditor extends AbstractCellEditor implements TableCellEditor {
		/**
		 * One button serves every row this editor edits; editedMo records which object it
		 * currently stands for and is replaced on each getTableCellEditorComponent call.
		 */
		private final JButton editButton = new JButton("");
		private ManagedObject editedMo;
		private final JMoTableButtonColumn tableColumn;

		private ButtonColumnEditor(final ActionConverter buttonAction, final JMoTableButtonColumn jMoTableButtonColumn) {
			this.tableColumn = jMoTableButtonColumn;
			editButton.setFocusPainted(false);
			// Editing is stopped before the action runs, and editedMo still holds the object set
			// by the last getTableCellEditorComponent call.
			editButton.addActionListener(e -> {
				fireEditingStopped();
				buttonAction.process(editedMo);
			});
		}

		@Override
		public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
													 final int column) {
			this.editedMo = (ManagedObject) value;

			final boolean hasAction = tableColumn.actionConverter.hasAction(editedMo);
			final Icon defaultIcon = (Icon) tableColumn.getDisplayedValue(editedMo);
			// A row without an action gets a non-interactive centred icon label, always painted
			// with the selection background.
			if (!hasAction) {
				final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
				defaultTableCellRenderer.setText(null);
				defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
				defaultTableCellRenderer.setIcon(defaultIcon);
				defaultTableCellRenderer.setBackground(table.getSelectionBackground());
				return defaultTableCellRenderer;
			}
			final boolean enabled = tableColumn.actionConverter.isEnabled(editedMo);
			final boolean visible = tableColumn.actionConverter.isVisible(editedMo);
			editButton.setIcon(defaultIcon);
			editButton.setEnabled(enabled);
			editButton.setToolTipText(tableColumn.actionConverter.getToolTip(editedMo));
			// When the converter marks the button invisible, the editor shows the renderer's
			// selected-state output so the cell looks as it does when not being edited.
			if (!visible) {
				//TODO : trouver comment regler ce probleme qui fait qu'un bouton invisible
				// reste visible en etat d'edition
				ButtonTableCellRenderer cellRenderer = new ButtonTableCellRenderer(tableColumn);
				return cellRenderer.getTableCellRendererComponent(table, value, true, false, row, column);
			}
			return editButton;
		}

		public JButton getEditButton() {
			return editButton;
		}

		@Override
		public Object getCellEditorValue() {
			return null;
		}
	}

	/**
	 * Renderer des cellules non-editees
	 *
	 */
	public static class ButtonTableCellRenderer extends DefaultTableCellRenderer {
		/**
		 * This field is named like the int column parameter of getTableCellRendererComponent, so
		 * that method reads it through the local tableColumn.
		 */
		private final JMoTableButtonColumn column;
		private final JButton button = new JButton("");

		public ButtonTableCellRenderer(final JMoTableButtonColumn column) {
			this.column = column;
			button.setName(column.getName());
			button.setSize(16, 20);
			button.setOpaque(true);
			button.setForeground(Color.BLACK);
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
													   final int row, final int column) {
			final ManagedObject mo = (ManagedObject) value;

			final JMoTableButtonColumn tableColumn = this.column;
			final boolean hasAction = tableColumn.actionConverter.hasAction(mo);
			final Icon defaultIcon = (Icon) tableColumn.getDisplayedValue(mo);
			if (!hasAction) {
				final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
				defaultTableCellRenderer.setText(null);
				defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
				defaultTableCellRenderer.setIcon(defaultIcon);
				if (isSelected) {
					defaultTableCellRenderer.setBackground(table.getSelectionBackground());
				} else {
					defaultTableCellRenderer.setBackground(table.getBackground());
				}
				return defaultTableCellRenderer;
			} else {
				final boolean enabled = tableColumn.actionConverter.isEnabled(mo);
				final boolean visible = tableColumn.actionConverter.isVisible(mo);
				button.setIcon(defaultIcon);
				// The same button is reused for every rendered row, so its selected state, enabled
				// state, icon, background and tooltip are all reset on each call.
				button.setSelected(false);
				button.setEnabled(enabled);
				if (isSelected) {
					button.setBackground(table.getSelectionBackground());
				} else {
					button.setBackground(table.getBackground());
				}
				//Precendence des toolTip de la sous couleur sur la meta tooltip
				final String specificToolTip = tableColumn.getSpecificToolTip(mo);
				final String toolTip = tableColumn.actionConverter.getToolTip(mo);
				// The column's own tooltip from AbstractColumn wins when it is not empty;
				// otherwise the converter's tooltip is shown.
				if (!StringUtils.isEmptyString(specificToolTip)) {
					button.setToolTipText(specificToolTip);
				} else {
					button.setToolTipText(toolTip);
				}

				if (!visible) {
					//TODO : cacher le bouton a l'utilisateur a condition de pouvoir appeler filterechange pour mettre a jour
					// le mo si l'on appelle fireEditingStopped, cela permet de passer en etat d'edition meme
					// si ce n'est pas demande, ni voulu
					final Component rendererComponent = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
					if ((rendererComponent instanceof JLabel) && !StringUtils.isEmptyString(toolTip)) {
						((JLabel) rendererComponent).setToolTipText(toolTip);
					}
					return rendererComponent;
				}
				return button;
			}
		}

		public JButton getButton() {
			return button;
		}
	}
}
