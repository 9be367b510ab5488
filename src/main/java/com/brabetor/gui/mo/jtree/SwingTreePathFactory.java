/*
 * Adapts Swing's TreePath to HierarchyManager.TreePath. create wraps a node array in a Swing path,
 * and getSwingPath unwraps it again. The private wrapper copies Swing path components back into
 * Node arrays when deriving parent or child paths, so every path it returns is again a wrapper.
 */
package com.brabetor.gui.mo.jtree;

import com.brabetor.core.mo.hierarchy.HierarchyManager;

import javax.swing.tree.TreePath;

public class SwingTreePathFactory implements HierarchyManager.TreePathFactory
{
	public com.brabetor.core.mo.hierarchy.HierarchyManager.TreePath create(HierarchyManager.Node[] nodes)
	{
		return new SwingTreePath(nodes);
	}
	
	/**
	 * Null passes through; any other argument must have come from create, or the cast throws
	 * ClassCastException.
	 */
	public TreePath getSwingPath(com.brabetor.core.mo.hierarchy.HierarchyManager.TreePath path)
	{
		return path== null ? null : (((SwingTreePath)path).path);
	}
	
	
	private static class SwingTreePath implements com.brabetor.core.mo.hierarchy.HierarchyManager.TreePath
	{
		TreePath path;
		
		private SwingTreePath(HierarchyManager.Node[] nodes)
		{
			this.path = new TreePath(nodes);
		}
		
		@Override
		public com.brabetor.core.mo.hierarchy.HierarchyManager.TreePath getParentPath()
		{
			TreePath parentPath = path.getParentPath();
			// A root-only path has no parent, giving null.
			if(parentPath == null)
			{
				return null;
			}
			// Copies into a typed Node array because the constructor needs Node[] while getPath
			// returns Object[].
			Object[] path = parentPath.getPath();
			HierarchyManager.Node[] hierarchyNodes = new HierarchyManager.Node[path.length];
			for (int i = 0; i < path.length; i++)
			{
				hierarchyNodes[i]=(HierarchyManager.Node) path[i];
			}
			return new SwingTreePath(hierarchyNodes);
		}

		@Override
		public HierarchyManager.Node getLastPathComponent()
		{
			return (HierarchyManager.Node)path.getLastPathComponent();
		}

		public com.brabetor.core.mo.hierarchy.HierarchyManager.TreePath pathByAddingChild(HierarchyManager.Node last)
		{
			TreePath path=this.path.pathByAddingChild(last);
			HierarchyManager.Node[] hierarchyNodes=new HierarchyManager.Node[path.getPath().length];
			for (int i = 0; i < path.getPath().length; i++)
			{
				hierarchyNodes[i]=((HierarchyManager.Node)path.getPath()[i]);
			}
			return new SwingTreePath(hierarchyNodes);
		}

		@Override
		public int getLevel()
		{
			// Counts all components, so a root-only path has level 1.
			return this.path.getPathCount();
		}
	}
}
