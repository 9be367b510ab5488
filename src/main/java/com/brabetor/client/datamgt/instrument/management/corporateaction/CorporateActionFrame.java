/*
 * Internal frame for screen IN02 with Apply and Cancel buttons, hosting a CorpActionPanel built
 * from the frame's data access and read-only right. The frame layer drives it through a default
 * constructor for the frame builder, an init hook that passes an instrument id, and isModified and
 * commit overrides that defer to the panel.
 */
package com.brabetor.client.datamgt.instrument.management.corporateaction;

import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

@SuppressWarnings("serial")
public class CorporateActionFrame extends ATRInternalFrame {

	private final CorpActionPanel corpActionPanel;


	@FrameBuilder
	public CorporateActionFrame() {
		// Takes the unit right and screen code from the IN02 configuration.
		this(ScreenCodeConfig.IN02.getUnitRightType(), ScreenCodeConfig.IN02.getScreenCodeType());
	}

	public CorporateActionFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
		super(ScreenCodeConfig.IN02, ButtonConfiguration.APPLY_CANCEL, unitRightMo, screenCodeMo);

		// Created after super() because moAccess and isRightReadOnly belong to the superclass.
		corpActionPanel = new CorpActionPanel(moAccess, isRightReadOnly);
		getContentPane().add(corpActionPanel, BorderLayout.CENTER);
		setMinimumSize(new Dimension(500, 600));
		setPreferredSize(new Dimension(600, 600));
		pack();
	}

	@FrameInit
	public void initialiseSelection(@FrameParameter("instrId") final Integer instrId, @FrameParameter("currencyId") final Integer currencyId) {
		// Hands the instrument id to the panel so it can load that instrument's data.
		corpActionPanel.initialize(instrId);
	}

	@Override
	protected boolean isModified() {
		return corpActionPanel.isModified();
	}

	@Override
	protected boolean commit() {
        try {
            // Any exception from the panel's commit is shown in a dialog and reported as a failed
            // commit instead of being propagated.
            return corpActionPanel.commit();
        } catch (final Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }  
	}	
	
}
