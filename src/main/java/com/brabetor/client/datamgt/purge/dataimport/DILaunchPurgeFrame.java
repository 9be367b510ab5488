package com.brabetor.client.datamgt.purge.dataimport;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * Purge of imported data. This dialog allows to remove the imported data from a date till another for a specific imported file (Stream) or for all
 * the imported files (Stream).
 */

public class DILaunchPurgeFrame extends AbstractPurgeIFrame {

	/** The panel displayed on the screen. */
	private DILaunchPurgePanel panel;
	/**
	 * Constructor.
	 *
	 * @param unitRightMo
	 *            the unit right Mo.
	 * @param screenCodeMo
	 *            the screenCode Mo.
	 */
	public DILaunchPurgeFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
		super(unitRightMo, new Dimension(400, 350), screenCodeMo, ATRResource.getString("purge.di.title"), DILaunchPurgeFrame.class.getName());
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return false;
	}

	@Override
	protected void purge() {
		// The panel field is only set once getPurgePanel has run, so purge relies on the base
		// frame building the panel before any purge is triggered.
		panel.purge();
	}

	@Override
	protected JPanel getPurgePanel() {
		// Each call builds a new panel and replaces the field, so purge always acts on the panel
		// most recently returned here.
		panel = new DILaunchPurgePanel(moAccess);
		return panel;
	}
}
