/*
 * A read-only internal frame that shows fixed-income attribution results in a
 * RestitutionFIAMainPanel. Cancel takes the Close button's label and OK is hidden. Access is
 * restricted through ACCESS_TO_ALL_RESULTS, and isModified and commit both return false, so there
 * is never anything to save. initialiseSelection passes the chosen portfolio, date, period and
 * configuration on to the panel.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.mainpanels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class RestitutionFIAMainFrame extends ATRInternalFrame {
	private final RestitutionFIAMainPanel restitutionPanel;

	public RestitutionFIAMainFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setName(toString());
		btCancel.setText(getBtClose().getText());
		btOk.setVisible(false);
		setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
		setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));
		setTitle(ATRResource.getString("fia.result"));

		// moAccess is an inherited field that is set by the super constructor, so the panel can be
		// created here.
		restitutionPanel = new RestitutionFIAMainPanel(moAccess);

		this.getContentPane().add(restitutionPanel, BorderLayout.CENTER);
		this.setMinimumSize(new Dimension(600, 600));
		this.setPreferredSize(new Dimension(680, 630));
		this.setMaximizable(true);
		this.setResizable(true);
		// pack sizes the frame to the 680x630 preferred size, which is above the 600x600 minimum.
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

	public void initialiseSelection(final Integer portfId, final Date calculDate, final Integer periodId, final Integer portfConfigId) {
		restitutionPanel.initialiseSelection(portfId, calculDate, periodId, portfConfigId);
	}
}
