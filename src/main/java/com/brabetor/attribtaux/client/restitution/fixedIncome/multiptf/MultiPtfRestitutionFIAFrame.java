/*
 * A read-only internal frame hosting a MultiPtfRestitutionFIAPanel for results across several
 * portfolios. Cancel shows the Close label, OK is hidden, and access is restricted through
 * ACCESS_TO_ALL_RESULTS. isModified and commit return false, so closing never asks to save.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.multiptf;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class MultiPtfRestitutionFIAFrame extends ATRInternalFrame {

	public MultiPtfRestitutionFIAFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		btCancel.setText(getBtClose().getText());
		btOk.setVisible(false);
		setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
		setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));
		setTitle(ATRResource.getString("RestitutionMultiPtfRate.results"));

		// The panel receives the shared TechWrapper instance along with the frame's inherited
		// moAccess.
		MultiPtfRestitutionFIAPanel restitutionPanel = new MultiPtfRestitutionFIAPanel(moAccess, TechWrapper.getInstance());

		this.getContentPane().add(restitutionPanel, BorderLayout.CENTER);
		this.setMinimumSize(new Dimension(700, 500));
		this.setPreferredSize(new Dimension(800, 600));
		// pack applies the 800x600 preferred size, which is above the 700x500 minimum.
		this.pack();
	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}
}
