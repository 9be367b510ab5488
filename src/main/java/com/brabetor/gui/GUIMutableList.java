/*
 * GUIList over a DefaultListModel, which getContents exposes for adding and removing items.
 */
package com.brabetor.gui;

import javax.swing.DefaultListModel;

public class GUIMutableList extends GUIList
	{	
	public GUIMutableList()
	    {
	    super(new DefaultListModel());
	    }

	
	public DefaultListModel getContents()
		{
		return(DefaultListModel)getModel();
		}
	}
