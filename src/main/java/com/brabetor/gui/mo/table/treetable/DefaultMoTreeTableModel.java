/*
 * Adapts a DefaultMoTreeModel and a column list into a tree table model. Tree navigation and path
 * lookups are passed straight to the tree model, while every cell value is the node's whole
 * managed object, leaving each Column to extract or update its part. Column 0 is treated as the
 * tree column; createFullModel flattens the tree into a plain table model.
 */
package com.brabetor.gui.mo.table.treetable;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.tree.AbstractTreeModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

class DefaultMoTreeTableModel extends AbstractTreeModel implements MoTreeTableModel
{
	private final List<Column> columns;
	private final DefaultMoTreeModel treeModel;

	DefaultMoTreeTableModel(List<Column> columns, DefaultMoTreeModel treeModel)
	{
		this.treeModel = treeModel;
		this.columns = columns;
	}

	@Override
	public TreePath getSwingPath(HierarchyManager.TreePath actualPath)
	{
		return treeModel.getSwingPath(actualPath);
	}

	@Override
	public Object getRoot()
	{
		return treeModel.getRoot();
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return treeModel.getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return treeModel.getChildCount(parent);
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return treeModel.isLeaf(node);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		treeModel.valueForPathChanged(path, newValue);
	}

	@Override
	public TreePath find(Key key)
	{
		return treeModel.getSwingPath(key);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		return treeModel.getIndexOfChild(parent, child);
	}

	@Override
	public List getColumns()
	{
		return columns;
	}

	@Override
	public int getColumnCount()
	{
		return columns.size();
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return columns.get(columnIndex).getName();
	}

	@Override
	public Class getColumnClass(int columnIndex)
	{
		// Column 0 reports MoTreeTableModel.class, which isCellEditable uses to spot the tree
		// column; every other column reports ManagedObject.class.
		if(columnIndex == 0)
		{
			return MoTreeTableModel.class;
		}

		return ManagedObject.class;
	}

	@Override
	public Object getValueAt(HierarchyManager.Node node, int columnIndex)
	{
		return node.getMo();
	}

	@Override
	public boolean isCellEditable(HierarchyManager.Node node, int column)
	{
		// The tree column is always editable; any other column answers through its Column.
		if(MoTreeTableModel.class.equals(getColumnClass(column)))
		{
			return true;
		}

		Column innerColumn = getColumn(column);
		return innerColumn.isEditable();
	}

	@Override
	public void setValueAt(Object value, HierarchyManager.Node node, int column)
	{
		// The Column writes the edited value into the node's managed object.
		getColumn(column).updateValue(value, node.getMo());
	}

	@Override
	public Column getColumn(int index)
	{
		return columns.get(index);
	}

	@Override
	public TableModel createFullModel(boolean isExternallyFiltered)
	{
		// Builds a flat snapshot of the tree as it is at call time.
		return new TreeFullTableModel(treeModel, columns);
	}

	private static class TreeFullTableModel extends AbstractTableModel
	{
		private final List<Column> columns;
		private final List<ManagedObject> mos = new ArrayList<ManagedObject>();

		private TreeFullTableModel(DefaultMoTreeModel treeModel, List<Column> columns)
		{
			this.columns = columns;
			fill((HierarchyManager.Node) treeModel.getRoot());
		}

		@Override
		public int getColumnCount()
		{
			return columns.size();
		}

		/**
		 * Depth-first pre-order that skips the root: for a root with children A (having child A1)
		 * and B, the rows are A, A1, B.
		 */
		private void fill(HierarchyManager.Node parentNode)
		{
			for(int i = 0; i < parentNode.getChildrenCount(); ++i)
			{
				HierarchyManager.Node node = parentNode.getChild(i);
				mos.add(node.getMo());
				fill(node);
			}
		}

		@Override
		public int getRowCount()
		{
			return mos.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return mos.get(rowIndex);
		}
	}
}
