/*
 * Read-only four-column Swing table model listing cash flows kept sorted in a TreeSet, with date,
 * interest, principal and net amount columns. Rows are addressed by position in sort order: the
 * add and remove methods fire row events at the index found in a sorted copy of the set, and
 * getValueAt walks the set to reach a row.
 */
package com.brabetor.client.fia.cashflows;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.model.drim.CashFlow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

class CashFlowTableModel extends AbstractTableModel {
	/**
	 * A TreeSet without a comparator relies on CashFlow's natural ordering, and flows that compare
	 * equal are kept only once.
	 */
	private Set<CashFlow> cashFlows = new TreeSet<CashFlow>();

	public void setCashFlowList(List<CashFlow> compoList) {
		cashFlows = new TreeSet<CashFlow>(compoList);
		// Replaces the whole set, so the whole table is signalled as changed.
		fireTableDataChanged();
	}

	public void addCashFlow(CashFlow cashFlow) {
		cashFlows.add(cashFlow);
		// The index is looked up after insertion so the event names the row where sort order
		// placed the new flow.
		int row = getCashFlowList().indexOf(cashFlow);
		fireTableRowsInserted(row, row);
	}

	public void removeCashFlow(CashFlow cashFlow) {
		// The row is found before removal, since the flow has no index once it is gone.
		int row = getCashFlowList().indexOf(cashFlow);
		cashFlows.remove(cashFlow);
		fireTableRowsDeleted(row, row);
	}

	public List<CashFlow> getCashFlowList() {
		return new ArrayList<CashFlow>(cashFlows);
	}

	/**
	 * @param i index of the cash flow in sorted order
	 * @return the cash flow at this index, or null if out of range
	 */
	public CashFlow getCashFlow(int i) {
		// Linear walk in sort order: with three flows, i=2 returns the third and i=3 returns null.
		int n = 0;
		for (CashFlow cashFlow : cashFlows) {
			if (n == i)
				return cashFlow;
			++n;
		}
		return null;
	}

	@Override
	public String getColumnName(int col){
		String colName="";
		switch(col){
			case 0:
				colName=ATRResource.getString("CashFlowsFrame.CashFlowTableModel.column.Date");
				break;
			case 1:
				colName=ATRResource.getString("CashFlowsFrame.CashFlowTableModel.column.Interets");
				break;
			case 2:
				colName=ATRResource.getString("CashFlowsFrame.CashFlowTableModel.column.Principal");
				break;
			case 3:
				colName=ATRResource.getString("CashFlowsFrame.Total");
				break;
		}
		return colName;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int colIndex){
		CashFlow cashFlow = getCashFlow(rowIndex);
		Object value;
		switch(colIndex){
			case 0:
				value= cashFlow.getPk().getDate();
				break;
			case 1:
				value=cashFlow.getInterestAmount();
				break;
			case 2:
				value=cashFlow.getPrincipalAmount();
				break;
			case 3:
				value=cashFlow.getNetAmount();
				break;
			default:
				value=null;
				break;
		}
		return value;
	}

	@Override
	public Class getColumnClass(int col){
		switch(col){
			case 0:
				return Date.class;
			case 1: 
			case 2:
			case 3:
				return Double.class;
		}
		// Column 0 holds dates; any other index, including unknown ones, reports Double.
		return Double.class;
	}

	@Override
	public int getColumnCount(){
		return 4;
	}
	
	@Override
	public int getRowCount(){
		return cashFlows!=null?cashFlows.size():0;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex){
		return false;
	}

}
