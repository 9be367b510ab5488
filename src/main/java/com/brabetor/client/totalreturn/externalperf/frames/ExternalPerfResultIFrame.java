/*
 * Shows external-performance results in an internal frame restricted by a result-access right, and
 * lets callers reload it for a new entity, frequency, period and date selection. The frame holds
 * no editable state, so it never reports changes and its commit always succeeds. Each re-selection
 * builds a fresh result panel, then hands the selection to it.
 */
package com.brabetor.client.totalreturn.externalperf.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.totalreturn.externalperf.results.ExternalPerfResultPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class ExternalPerfResultIFrame extends ATRInternalFrame {
	private ExternalPerfResultPanel externalPerfResultPanel;

	public ExternalPerfResultIFrame() {
		this(TechUnitRightType.TOTAL_RETURN_RESULTS, ScreenCodesType.RESULTS_TOTAL_RETURN_AND_STATISTICS);
	}
	
	public ExternalPerfResultIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		// The restriction is keyed on the right that grants access to all results.
		setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
		setTitle(ATRResource.getString("External.Perf.Result"));
		this.externalPerfResultPanel = new ExternalPerfResultPanel(moAccess);
		getContentPane().add(externalPerfResultPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(700, 600));
		setPreferredSize(new Dimension(1000, 630));
		pack();
	}

	
	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return true;
	}
	
	
	public void initialiseSelection(int entityTypeId, int entityId, Integer frequencyId, Integer periodId,
			Date beginDate, Date calculDate) {
		// The old panel is emptied and the content pane cleared so the new panel replaces it
		// rather than sitting beside it. Sizes and pack are reapplied because the content changed.
		externalPerfResultPanel.removeAll();
		getContentPane().removeAll();
		this.externalPerfResultPanel = new ExternalPerfResultPanel(moAccess);
		getContentPane().add(externalPerfResultPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(700, 600));
		setPreferredSize(new Dimension(1000, 630));
		pack();
		// The selection is passed only once the new panel is in place and the frame is packed.
		externalPerfResultPanel.initialiseSelection(entityTypeId, entityId, frequencyId, periodId, beginDate, calculDate);
	}
	
}
