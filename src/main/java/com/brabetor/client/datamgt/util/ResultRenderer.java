package com.brabetor.client.datamgt.util;

import javax.swing.JPanel;

/**
 * Implementations build their panel in the constructor; getPanel only returns it.
 */
public interface ResultRenderer {
	/**
	 * Return the panel to display the result of a request
	 * 
	 * @return
	 */
	public JPanel getPanel();

}
