/*
 * Supplies the window for purging GIPS composite results: the constructor fixes the right, screen
 * code, 400x200 size and title, and the purge panel does the selecting. The panel's functor
 * forwards the chosen entity, dates and flags to the purge batch together with the current user
 * id. The panel field is only set inside getPurgePanel, so purge and initialiseSelection need that
 * method to have run first.
 */
package com.brabetor.client.composites.gips.results.compositeresults;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.PurgeBatchWrapper;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

public class GipsPurgeCompositeResultsFrame extends AbstractPurgeIFrame {

	private GipsPurgeCompositeResultsPanel panel;

	@FrameBuilder
	public GipsPurgeCompositeResultsFrame() {
		this(TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT, ScreenCodesType.PURGE_GIPS_RESULTS);
	}

	public GipsPurgeCompositeResultsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("gips.purge.results.title"),
			  GipsPurgeCompositeResultsFrame.class.getName());
		// Runs after the superclass constructor, so it acts on the moAccess set up there.
		moAccess.loadCurrenciesWithValuationPoint();
	}

	@Override
	protected void purge() {
		// Delegates to the panel, which is null until getPurgePanel has built it.
		panel.purge();
	}

	/** {@inheritDoc} */
	@Override
	protected JPanel getPurgePanel() {
		panel = new GipsPurgeCompositeResultsPanel(moAccess, new GipsPurgeCompositeResultsPanel.Functor() {
			@Override
			public void launch(int entityId, int entityTypeId, Date beginDate, Date endDate,
							   boolean onlyElementary, boolean withChildren, boolean deleteAll) throws Exception {
				// The user id comes from this frame's moAccess, not from the panel, so every
				// launch is attributed to the frame's current user.
				PurgeBatchWrapper.getInstance().launchPurgeCompositeResults(entityId, entityTypeId, beginDate,
					    endDate, onlyElementary, withChildren, deleteAll, moAccess.getUserId());
			}
		});
		return panel;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean isModified() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean commit() {
		return false;
	}
	
	@FrameInit
	public void initialiseSelection(
		@FrameParameter("firmId") Integer firmId,
		@FrameParameter("compositeId") Integer compositeId,
		@FrameParameter("beginDate") Date beginDate, 
		@FrameParameter("endDate") Date endDate) {		
		// Receives the frame parameters and hands them straight to the panel; which selection is
		// applied is decided there.
		panel.initialiseSelection(firmId, compositeId,  beginDate, endDate);
	}

}
