/*
 * Frame that hosts the external performance purge panel, using the total-return purge right and
 * screen code when built through the no-argument constructor. getPurgePanel creates the panel and
 * keeps it in a field. purge and initialiseSelection then hand their work to that panel, so both
 * depend on getPurgePanel having run first. This frame has no edits of its own to track or save.
 */
package com.brabetor.client.datamgt.purge.totalreturn;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;

import java.awt.Dimension;

import javax.swing.JPanel;

public class ExternalPerfPurgeIFrame extends AbstractPurgeIFrame {
	private ExternalPerfPurgePanel panel;

	@FrameBuilder
	public ExternalPerfPurgeIFrame() {
		this(TechUnitRightType.PURGE_TOTAL_RETURN,
				ScreenCodesType.EXTERNAL_PERF_PURGE);
	}

	public ExternalPerfPurgeIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		// The superclass gets a 700x350 size, but the constructor below resizes to 700x370 before
		// locking.
		super(unitRightMo, new Dimension(700, 350), codeMo, ATRResource
				.getString("external.perf.purge.title"), "PURGE_TOTAL_RETURN");

		// resize while resizable, then lock the frame to that size
		setResizable(true);
		JComponentUtils.resizeComponent(this, new Dimension(700, 370));
		pack();
		setResizable(false);
	}

	@Override
	protected void purge() {
		panel.purge();
	}

	@Override
	protected JPanel getPurgePanel() {
		// Stored so that purge and initialiseSelection can delegate to it; until this runs, the
		// field is null and those calls would throw NullPointerException.
		panel = new ExternalPerfPurgePanel(moAccess);
		return panel;
	}

	protected boolean isModified() {
		// nothing to do
		return false;
	}

	protected boolean commit() {
		// nothing to do
		return false;
	}

	@FrameInit
	public void initialiseSelection( 
			@FrameParameter("entitySelectionMode") EntitySelectionMode entitySelectionMode,
			@FrameParameter("selectedMoKey") Key selectedMoKey) {
		// A missing key leaves the panel's selection as it is; the panel checks both arguments
		// again itself.
		if(selectedMoKey == null) {
			return;
		}
		panel.initialiseSelection(entitySelectionMode, selectedMoKey);
	}
}
