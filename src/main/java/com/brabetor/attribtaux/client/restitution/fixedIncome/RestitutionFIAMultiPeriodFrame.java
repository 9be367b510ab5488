/*
 * Read-only internal frame for multi-period fixed income attribution results: it wraps a
 * RestitutionFIAMultiPeriodPanel, hides the OK button and relabels cancel with the close button's
 * text.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class RestitutionFIAMultiPeriodFrame extends ATRInternalFrame {

	public RestitutionFIAMultiPeriodFrame(final ManagedObject resultMo,
			final ObjectType tableObjectType,
			final Integer modelId, final TableModelInstanceProvider techWrapper) {
		super(TechUnitRightType.FIA_RESULTS);
		setTitle(ATRResource.getString("fia.result.multiPeriod"));
		// moAccess is inherited from the base frame, and it can be used here because the super
		// call has already run.
		final RestitutionFIAMultiPeriodPanel panelPeriod = 
				new RestitutionFIAMultiPeriodPanel(resultMo, tableObjectType, modelId,
						techWrapper, moAccess);

		getContentPane().add(panelPeriod, BorderLayout.CENTER);
		
		pack();
		
		// The minimum size is set after pack, so pack sizes the frame to the panel's preferred
		// size, and 400 by 200 only limits later shrinking.
		setMinimumSize(new Dimension(400, 200));
		setMaximizable(true);
		setResizable(true);
		
		setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));
		
		btCancel.setText(getBtClose().getText());

		btOk.setVisible(false);
	}

	/**
	 * Never reports changes, and commit returns false without saving anything, so the frame has
	 * nothing to persist.
	 */
	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}
}
