/*
 * Exposes a JMoTree through a single getter.
 */
package com.brabetor.gui.mo.jtree;

public interface TreeProvider
{
	public JMoTree getTree();
}
