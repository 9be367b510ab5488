/*
 * Internal frame for purging volatility surface data. It passes the superclass a 400x200 size, a
 * confirmation dialog title from resources and its class name. getPurgePanel builds a
 * VolatilitySurfacePurgePanel and keeps it in a field, and purge delegates to that panel, so
 * getPurgePanel must have run before purge.
 */
package com.brabetor.client.datamgt.purge.datamanagement;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

public class VolatilitySurfacePurgeIFrame extends AbstractPurgeIFrame {

	private VolatilitySurfacePurgePanel panel;

	public VolatilitySurfacePurgeIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, new Dimension(400, 200), screenCodeMo,
				ATRResource.getString("purge.volatility.surface.confirm.dialog-title"),
				VolatilitySurfacePurgeIFrame.class.getName());
	}

	@Override
	protected void purge() {
		// The panel field is assigned only in getPurgePanel, so it is still null if that method
		// has not been called.
		panel.purge();

	}

	@Override
	protected JPanel getPurgePanel() {
		panel = new VolatilitySurfacePurgePanel(moAccess);
		return panel;
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return false;
	}

}
