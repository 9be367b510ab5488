/*
 * Modal dialog that hosts a KiidProxySelectionPanel. Callers call addContent first, then
 * showDialog, then commit, which forwards to the panel; commit needs the panel that addContent
 * creates.
 */
package com.brabetor.attrib.client.panels.portfolio.kiid;

import com.brabetor.client.components.ATRDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class KiidProxyDialog extends ATRDialog {

	private static final boolean IS_MODAL = true;
	private KiidProxySelectionPanel panel;

	public KiidProxyDialog(Component parentPanel, final String title) {
		// The owner is the nearest Frame ancestor of parentPanel; getAncestorOfClass returns null
		// when there is none.
		super(getParentFrame(parentPanel), title, IS_MODAL, 1);
		btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
		btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
	}

	/**
	 * Adds the proxy selection panel for the given share.
	 */
	public void addContent(ManagedObject selectedShareMo, MoSet moSet, MoSet moSetForKIIDProxy, MoAccess moAccess) {
		final JPanel localPanel = new JPanel(new GridBagLayout());
		panel = new KiidProxySelectionPanel(selectedShareMo, moSet, moSetForKIIDProxy, moAccess);
		localPanel.add(panel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 10, 10, 10), 0, 0));
		getMainContainer().add(localPanel, BorderLayout.CENTER);
	}

	public void showDialog() {
		// The fixed 700 by 250 size set after pack replaces the packed size.
		pack();
		setResizable(true);
		GUIUtils.centerWindow(this);
		setSize(700, 250);
		setVisible(true);
	}

	private static Frame getParentFrame(Component parentPanel) {
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parentPanel);
	}

	public void commit() {
		panel.commit();
	}
}
