package com.brabetor.client.datamgt.purge.datamanagement;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Purge of Volatilities. This frame allows to remove the volatilities for a period, an instrument and a data provider.
 *
 */

public class VolatilityDurationPurgeIFrame extends AbstractPurgeIFrame {

	
	/** The panel displayed on the screen. */
	private VolatilityDurationPurgePanel panel;
	/**
	 * Constructor.
	 *
	 * @param unitRightMo
	 *            the unit right Mo.
	 * @param screenCodeMo
	 *            the screenCode Mo.
	 */
	public VolatilityDurationPurgeIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, new Dimension(400, 200), screenCodeMo, ATRResource.getString("purge.volatility.duration.confirm.dialog-title"),
				VolatilityDurationPurgeIFrame.class.getName());
	}
	
	@Override
	protected void purge() {
		// The panel must already have been built by getPurgePanel, or this call fails on a null
		// field.
		panel.purge();
	}

	/**
	 * @return the panel
	 */
	@Override
	protected JPanel getPurgePanel() {
		// A new panel replaces the field on each call, and purge always targets the latest one.
		panel = new VolatilityDurationPurgePanel(moAccess);
		return panel;
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return false;
	}
}
