/*
 * Internal frame that hosts the instrument proxy administration panel and shows only the OK and
 * Close buttons. Change detection and saving are delegated to the panel, and reloadInstrProxies
 * lets callers refresh the panel's proxy list from outside the frame.
 */
package com.brabetor.client.datamgt.instrument;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.instrument.proxy.AdminProxyPanel;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Frame for Instrument proxies
 */
public class AdminProxyIFrame extends ATRInternalFrame  {

	private final AdminProxyPanel adminProxyPanel;

	/**
	 * Creates the frame for Instrument proxies
	 * 
	 * @param unitRightMo the unit right
	 * @param codeMo the screen code
	 */
	public AdminProxyIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		getBtApply().setVisible(false);
		getBtOk().setVisible(true);
		getBtCancel().setVisible(false);
		getBtClose().setVisible(true);

		setTitle(ATRResource.getString("Proxy"));
		setFrameIcon(IconsResource.getImageIcon("IN01"));

		// The panel is built after the superclass constructor returns, so it receives the moAccess
		// and isRightReadOnly values that constructor left on the frame.
		adminProxyPanel = new AdminProxyPanel(moAccess, isRightReadOnly);
		getContentPane().add(adminProxyPanel, BorderLayout.CENTER);
		// pack sizes the frame from its content first. The minimum and preferred sizes are set
		// afterwards, so they do not affect the size pack has just chosen.
		pack();
		setMinimumSize(new Dimension(800, 600));
		setPreferredSize(JComponentUtils.MAX_DIMENSION);
	}

	/**
	 * @see com.brabetor.client.frames.ATRInternalFrame#isModified()
	 */
	@Override
	protected boolean isModified() {
		return adminProxyPanel.isModified();
	}

	/**
	 * @see com.brabetor.client.frames.ATRInternalFrame#commit()
	 */
	@Override
	protected boolean commit() {
		return adminProxyPanel.commit();
	}

	/**
	 * Reloads the instrument proxies list
	 */
	public void reloadInstrProxies() {
		adminProxyPanel.reloadInstrProxies();
	}
}
