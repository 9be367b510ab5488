/*
 * Table model showing a list of basket compositions as three columns: instrument, conversion
 * factor and OMCL flag. Unless the model is read-only, the last two columns are editable. Turning
 * OMCL on for one row first turns it off on every row that has it, so an edit through the model
 * leaves exactly one flagged row. The list is held by reference, so removeCompo and clear change
 * the caller's list too.
 */
package com.brabetor.client.fia.basket;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.model.attr.ATTRInstrRef;
import com.brabetor.model.drim.InstrBasketCompo;

import java.util.List;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
class BasketCompoTableModel extends AbstractTableModel {

	/**
	 * Null until setCompoList is called. getRowCount treats null as zero rows, but getCompo,
	 * removeCompo and clear need a list.
	 */
	private List<InstrBasketCompo> compoList;

	private final boolean isReadOnly;

	BasketCompoTableModel(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * Permet d'affecter au model une nouvelle liste de compositions
	 * 
	 * @param c liste des compositions
	 */
	public void setCompoList(List<InstrBasketCompo> c) {
		// Keeps the caller's list itself, so later changes made on either side are shared.
		compoList = c;
		fireTableDataChanged();
	}

	public void removeCompo(InstrBasketCompo c) {
		compoList.remove(c);
		fireTableDataChanged();
	}

	public List<InstrBasketCompo> getCompoList() {
		return compoList;
	}

	public void clear() {
		compoList.clear();
		fireTableDataChanged();
	}

	/**
	 * renvoie la composition donnée par l'index spécifié de la liste de compositions contenue dans le modèle
	 * 
	 * @param i index d'une composition
	 */
	public InstrBasketCompo getCompo(int i) {
		return compoList.get(i);
	}

	public String getColumnName(int column) {
		switch (column) {
			case 0:
				return ATRResource.getString("BasketFrame.tlBasketCompo.columns.instrument");
			case 1:
				return ATRResource.getString("BasketFrame.tlBasketCompo.columns.convFactor");
			case 2:
				return ATRResource.getString("BasketFrame.tlBasketCompo.columns.OMCL");
			default:
				// Any index past the three columns gets an empty header.
				return "";
		}
	}

	public Object getValueAt(int rowIndex, int colIndex) {
		InstrBasketCompo compo = getCompo(rowIndex);
		switch (colIndex) {
			case 0:
				return compo.getPk().getInstrument();
			case 1:
				return compo.getConvFactor();
			case 2:
				return compo.isOmcl() ? Boolean.TRUE : Boolean.FALSE;
		}
		return null;
	}

	/**
	 * Other columns are ignored but still fire an update for the cell. Example: rows 0–2 with row
	 * 0 flagged and row 2 set to true. Row 0 is cleared and repainted, row 2 is flagged, then row
	 * 2 is repainted.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		InstrBasketCompo compo = getCompo(rowIndex);
		switch (columnIndex) {
			case 1:
				compo.setConvFactor((Double) aValue);
				break;
			case 2:
				boolean flag = ((Boolean) aValue).booleanValue();
				if (flag) {
					// The loop also visits the edited row; if it was already flagged it is cleared
					// and then set again just below.
					for (int i = 0; i < compoList.size(); i++) {
						InstrBasketCompo c = compoList.get(i);
						if (c.isOmcl()) {
							c.setOmclFlag(Boolean.FALSE);
							fireTableCellUpdated(i, columnIndex);
						}
					}
					compo.setOmclFlag(Boolean.TRUE);
				} else {
					compo.setOmclFlag(Boolean.FALSE);
				}
				break;
		}
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * JTable picks its default renderer and editor from these classes, so Boolean shows as a
	 * checkbox and Double as a number.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return ATTRInstrRef.class;
			case 1:
				return Double.class;
			case 2:
				return Boolean.class;
		}
		return Object.class;
	}

	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return (compoList != null) ? compoList.size() : 0;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (isReadOnly)
			return false;
		if (columnIndex == 1 || columnIndex == 2)
			return true;
		return false;
	}

}
