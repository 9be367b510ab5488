/*
 * Menu item whose label constructor sets no command or icon and leaves it enabled.
 */
package com.brabetor.gui;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class GUIMenuItem extends JMenuItem
	{			

	public GUIMenuItem()
		{		
		}	
	
	
	public GUIMenuItem(String label)
		{
		this(label,null,null,0,true);
		}
		
		
	private GUIMenuItem(String label, String cmd, Icon icon,int mnemo,boolean enabled)
		{
		super(label);
		
		setMnemonic(mnemo);
		// A null command makes JMenuItem report its label as the action command.
		setActionCommand(cmd);			
		setIcon(icon);
		setEnabled(enabled);	
		}	
	}
