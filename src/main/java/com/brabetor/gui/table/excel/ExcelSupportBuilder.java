/*
 * Wires Excel copy and export onto tables through static helpers. The fullest path builds a policy
 * for the table and registers one column description per model column on it. It then wraps the
 * policy in an ExcelTableAdapter, binds Ctrl+C to copy and Ctrl+E to export on the table, and adds
 * matching actions to a popup menu when one is given. The tree-table variant also attaches an
 * extended export that names rows by the tree's text, plus an export of visible rows only. The
 * formatted variant builds a FormattedExcelTableAdapter with no key or menu wiring.
 */
package com.brabetor.gui.table.excel;

import com.brabetor.client.table.ExcelSupport;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.actions.CopyMoAction;
import com.brabetor.gui.mo.jtree.actions.CopyWithHeaderMoAction;
import com.brabetor.gui.mo.jtree.actions.ExportMoAction;
import com.brabetor.gui.mo.jtree.actions.ExportOnlyVisibleMoAction;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.table.ExtendedExportForTreeTable;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

/*
 * 	This class allows to add the excel support to JTable based classes. 
 */
public final class ExcelSupportBuilder {

	/**
	 * Keys into the table's action map. Both halves of a tree table register under the same names.
	 */
	static private final String COPY_ACTION_NAME="Copy";
	static private final String EXPORT_ACTION_NAME="Export";
	
	/**
	 * build an excel support on top of a JMoTreeTable and add its popupmenu
	 */
	static public ExcelTableAdapter addExcelSupportToJMo(JTreeTableScrollPane treeTableScrollPane,JPopupMenu popupmenu,MoSet moSet){
		// Root rows are exportable by default.
		return addExcelSupportToJMo(treeTableScrollPane, popupmenu, true,moSet);
	}	

	
	/**
	 * build an excel support on top of a JMoTreeTable and add its popupmenu
	 */
	static public ExcelTableAdapter addExcelSupportToJMo(JTreeTableScrollPane treeTable,JPopupMenu popupmenu, final boolean rootExportable,MoSet moSet){
		// The policy and the columns come from the right-hand table, while the keys are bound on
		// both halves further down.
		final JMoTreeTable incc = treeTable.getRightTable();
		//Policy
		ExcelTablePolicyForJMoTable policy = new ExcelTablePolicyForJMoTable(incc, rootExportable, moSet);
		//Adapter
		final ExcelTableAdapter excelAdapter = addExcelSupportToJMo(incc,policy);
		final DefaultMoTreeModel treeModel = incc.getTree().getModel();
		
		// The extended export names each row by the tree's own text for it; the parent argument is
		// ignored.
		ExtendedExportForTreeTable extendedForTreeTable = new ExtendedExportForTreeTable((mo,parentMo)-> 
			incc.getTree().getStringifiedMo(mo)
		,moSet,treeModel);
		excelAdapter.addExtendedExport(extendedForTreeTable);
		
		//Keyboard support
		registerKeyboardsActions(treeTable, excelAdapter);
		//Popupmenu
		addPopupMenuForTreeTable(popupmenu, excelAdapter);
		
		return excelAdapter;
	}
	
	/**
	 * Build an excel support on top of a JMoTable and add its popupmenu.
	 * @param jMoTable The underlying table.
	 * @return The registred popup menu.
	 */
	static public JMoPopupMenu addExcelSupport(JMoTable jMoTable,MoSet moSet){
		// Creates the default popup menu, installs it on the table, then adds the Excel items to
		// it. The adapter is not returned, so copy and export are reached only through the menu
		// and keys.
		final JMoPopupMenu jMoPopupMenu = JMoPopupMenu.getDefaultTablePopupMenu(jMoTable);
		jMoTable.setPopupMenu(jMoPopupMenu);
		addExcelSupportToJMo(jMoTable,jMoPopupMenu,moSet);
		return jMoPopupMenu;
	}

	/**
	 * Casts the MoTable to JTable, so the implementation must be a JTable or this throws
	 * ClassCastException.
	 */
	static public  ExcelTableAdapter addExcelSupportToJMo(MoTable moTable,JPopupMenu popupmenu,MoSet moSet){
		//Policy
		ExcelTablePolicyForJMoTable policy = new ExcelTablePolicyForJMoTable(moTable,false,moSet);
		//Adapter
		final ExcelTableAdapter excelAdapter = addExcelSupportToJMo(moTable,policy);
		//Keyboard support
		registerKeyboardsActions((JTable)moTable, excelAdapter);
		//Popupmenu
		addPopupMenuForTable(popupmenu, excelAdapter);
		return excelAdapter;
	}	

	
	/**
	 * build an excel support on top of a MoTable
	 */
	static public ExcelTableAdapter addExcelSupportToJMo(MoTable moTable,ExcelTablePolicyForJMoTable policy){
		//Policy
		registerColumns(moTable, policy);
		//Adapter
		return new ExcelTableAdapter(policy);
	}		
	
	/**
	 * JTable support
	 */
	static public ExcelTablePolicyForSwing addExcelSupportForSwing(JTable jtable, JPopupMenu popupmenu){
		//Policy
		ExcelTablePolicyForSwing policy = new ExcelTablePolicyForSwing(jtable);
		//Adapter
		final ExcelTableAdapter excelAdapter = new ExcelTableAdapter(policy);
		//Keyboard support
		registerKeyboardsActions(jtable, excelAdapter);	
		//Popupmenu
		addPopupMenuForTable(popupmenu, excelAdapter);
		
		// Returns the policy, not the adapter; the adapter is reached only through the key
		// bindings and menu actions.
		return policy;
	}
	
	static public FormattedExcelTableAdapter  addFormatedExcelSupport(MoTable moTable,boolean transpose,MoSet moSet){
		// Uses the NULL sheet header.
		return addFormatedExcelSupport(moTable,transpose, FormattedExcelTableAdapter.ExcelSheetHeader.NULL,moSet);
	}
	
	static public FormattedExcelTableAdapter  addFormatedExcelSupport(MoTable moTable,boolean transpose,FormattedExcelTableAdapter.ExcelSheetHeader excelSheetHeader,MoSet moSet){
		ExcelTablePolicyForJMoTable policy = new ExcelTablePolicyForJMoTable(moTable,false,moSet);
		// Unlike the other builders, no keys or popup items are added here.
		final FormattedExcelTableAdapter excelAdapter = new FormattedExcelTableAdapter(policy, transpose, excelSheetHeader);
		registerColumns(moTable, policy);
		return excelAdapter;
	}	
	
	/*
	 * Helper	
	 */
	
	static public void  addPopupMenuForTreeTable(JPopupMenu popupmenu,ExcelSupport excelSupport){
		// With no menu, nothing is added; key bindings are handled separately.
		if(popupmenu==null)return;
		//Copy and export actions common to tree and table
		addPopupMenuForTable(popupmenu, excelSupport);
		//Visible only actions
		ExportOnlyVisibleMoAction action3 = new ExportOnlyVisibleMoAction(excelSupport);
		// Export of visible rows only is offered for tree tables and not for plain tables.
		popupmenu.add(action3);
	}
	
	static public void  addPopupMenuForTable(JPopupMenu popupmenu,ExcelSupport excelSupport){
		if(popupmenu==null)return;
		// These match the bindings in registerKeyboardsActions, so the menu accelerators and the
		// table keys do the same thing.
		final KeyStroke COPY_ACTION_KEY_STROCK = KeyStroke.getKeyStroke( KeyEvent.VK_C,  KeyEvent.CTRL_MASK, false );
		CopyMoAction action1 = new CopyMoAction(excelSupport);
		popupmenu.add(action1).setAccelerator(COPY_ACTION_KEY_STROCK);
		//
		CopyWithHeaderMoAction action2 = new CopyWithHeaderMoAction(excelSupport);
		// Copy with header gets no shortcut.
		popupmenu.add(action2);
		//
		final KeyStroke EXPORT_ACTION_KEY_STROCK = KeyStroke.getKeyStroke( KeyEvent.VK_E,  KeyEvent.CTRL_MASK, false );
		ExportMoAction action3 = new ExportMoAction(excelSupport);
		popupmenu.add(action3).setAccelerator(EXPORT_ACTION_KEY_STROCK);
	}
	
	static public void  registerKeyboardsActions(JTreeTableScrollPane incc,ExcelSupport excelSupport){
		// Both halves get the bindings so the keys work whichever half has focus.
		registerKeyboardsActions(incc.getLeftTable(), excelSupport);	
		registerKeyboardsActions(incc.getRightTable(), excelSupport);	
	}
	
	static public void  registerKeyboardsActions(JTable table, ExcelSupport excelSupport){
		// A missing half is skipped.
		if(table==null)return;
		final KeyStroke COPY_ACTION_KEY_STROCK = KeyStroke.getKeyStroke( KeyEvent.VK_C,  KeyEvent.CTRL_MASK, false );
		// WHEN_FOCUSED fires only while the table itself holds focus.
		table.registerKeyboardAction(e -> {
            excelSupport.copy();
        }, COPY_ACTION_NAME, COPY_ACTION_KEY_STROCK, JComponent.WHEN_FOCUSED);
        //
        final KeyStroke EXPORT_ACTION_KEY_STROCK = KeyStroke.getKeyStroke( KeyEvent.VK_E,  KeyEvent.CTRL_MASK, false );
        table.registerKeyboardAction(e -> {
            excelSupport.export();
        }, EXPORT_ACTION_NAME, EXPORT_ACTION_KEY_STROCK, JComponent.WHEN_FOCUSED);		
	}
	
	/**
	 * register column metadata
	 */
	static private  void registerColumns( MoTable moTable, ExcelTablePolicyForJMoTable policy ) {
		// The column count is read once here, so columns added to the model later are not
		// registered.
		JTable table = (JTable) moTable; 
		TableModel tableModel = table.getModel();
		final int columnCount = tableModel.getColumnCount();
		for (int modelIndex = 0; modelIndex < columnCount; modelIndex++) {
			// Registration is by model index, so moving columns in the view does not change it.
			final Column column = moTable.getColumnFromModelIndex(modelIndex);
			// The stringifier ignores its set argument and uses only the column's exported value.
			MoStringifier stringifier = (mo, moSet) -> column.getExportedValue(mo);
			policy.registerColumnData(modelIndex,column.getName(),column.getGroupName(),column.getSubGroupName(),stringifier,column.isExportable(),column.getField());
		}		
		
	}	
}
