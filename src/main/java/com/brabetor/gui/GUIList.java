/*
 * JList that registers with the shared ToolTipManager and shows each cell's toString as a
 * MultiLineToolTip placed over the cell under the mouse. It listens to its own mouse presses and
 * passes right-button presses to popupMenu, an empty hook for subclasses.
 */
package com.brabetor.gui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.ListModel;
import javax.swing.ToolTipManager;

public class GUIList extends JList implements MouseListener, ActionListener
	{
	public GUIList(ListModel dataModel)
		{
		super(dataModel);
		
		init();
		
		this.addMouseListener(this);
		}
	
	
	@Override
	public String getToolTipText(MouseEvent event)
		{
		// locationToIndex gives -1 for an empty list, otherwise the nearest cell, even below the
		// last one.
		int idx = locationToIndex(event.getPoint());
		
		if (idx == -1)
			{
			return null;
			}
		
		Object obj = getModel().getElementAt(idx);
		
		// A null element or an empty string returns null, which shows no tooltip.
		if (obj == null || "".equals(obj.toString()) == true)
			{
			return null;
			}
			
		return obj.toString();
		}
	
	
	@Override
	public Point getToolTipLocation(MouseEvent event)
		{
		int idx = locationToIndex(event.getPoint());
		
		if (idx == -1)
			{
			return null;
			}
		
		Object obj = getModel().getElementAt(idx);
		
		if (obj == null || "".equals(obj.toString()) == true)
			{
			return null;
			}
		
		Point   pt     = getCellBounds(idx, idx).getLocation();
		
		if (pt == null)
			{
			return null;
			}
		
		// Moves the tooltip from the cell's top-left corner 2 pixels left and 1 up so it sits over
		// the cell text.
		pt.translate(-2, -1);
		
		return pt;
		}
	


	public void popupMenu(MouseEvent evt)
		{
		}
		
	
			
	
	@Override
	public JToolTip createToolTip()
		{
		MultiLineToolTip tip = new MultiLineToolTip();
		tip.setComponent(this);
		return tip;
		}
	
	
	@Override
	public void mouseClicked(MouseEvent evt)
		{
		}

	

	
	/**
	 * catch click of right mouse button
	 * 
	 * @param evt MouseEvent
	 */
	@Override
	public void mousePressed(MouseEvent evt)
		{
		int    popupMenuModifiers = InputEvent.BUTTON3_MASK;		
		
		// Either the platform popup trigger or a held third button counts, so right-clicks reach
		// popupMenu on press on every platform.
		if (evt.isPopupTrigger() || (evt.getModifiers() & popupMenuModifiers) != 0)
			{
			boolean popupMenuEnabled = true;			
			if (popupMenuEnabled)
				{
				popupMenu(evt);
				}
			}
		}
	
	@Override
	public void mouseReleased(MouseEvent evt)
		{
		}
	
	@Override
	public void mouseEntered(MouseEvent evt)
		{
		}
	
	@Override
	public void mouseExited(MouseEvent evt)
		{
		}

	
	@Override
	public void actionPerformed(ActionEvent e)
		{
		}
	

	private void init()
		{
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		// Needed because tooltips come from the overridden getToolTipText and setToolTipText is
		// never called, which would otherwise register the list.
		toolTipManager.registerComponent(this);
		}
	}
