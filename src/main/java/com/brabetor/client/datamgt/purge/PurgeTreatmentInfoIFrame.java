/*
 * Purge frame for treatment information that sets a fixed minimum size and title and routes the
 * launch button to a PurgeTreatmentInfoPanel.
 */
package com.brabetor.client.datamgt.purge;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

public class PurgeTreatmentInfoIFrame extends AbstractPurgeIFrame {

	/**
	 * Assigned inside getPurgePanel during the superclass constructor; it needs no initializer,
	 * because one would run later and reset it.
	 */
	private PurgeTreatmentInfoPanel purgePanel;

	public PurgeTreatmentInfoIFrame(ManagedObject unitRightMo,
			ManagedObject codeMo) {
		super(unitRightMo, new Dimension(490, 200), codeMo,
				ATRResource.getString("purge.treatment.info.title"),
				PurgeTreatmentInfoIFrame.class.getName());
	}

	@Override
	protected void purge() {
		purgePanel.purge();
	}

	@Override
	protected JPanel getPurgePanel() {
		purgePanel = new PurgeTreatmentInfoPanel(isGipsAlone(), moAccess);
		return purgePanel;
	}

	protected boolean isModified() {
		return false;
	}

	protected boolean commit() {
		return false;
	}
}
