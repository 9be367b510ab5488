/*
 * Read-only internal frame for single-period fixed income attribution results. Its panel comes
 * from RestitutionFIAPeriodPanel.initialise, the OK button is hidden and cancel takes the close
 * label, and nothing is ever reported as modified or committed.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class RestitutionFIAPeriodFrame extends ATRInternalFrame {

	public RestitutionFIAPeriodFrame(final ManagedObject resultMo) {
		super(TechUnitRightType.FIA_RESULTS);
		setTitle(ATRResource.getString("fia.result.period"));

		// The panel is built with the inherited moAccess through the static initialise call rather
		// than a constructor.
		final RestitutionFIAPeriodPanel panelPeriod = 
				RestitutionFIAPeriodPanel.initialise(moAccess, resultMo);

		getContentPane().add(panelPeriod, BorderLayout.CENTER);

		pack();

		setMinimumSize(new Dimension(400, 200));
		setMaximizable(true);
		setResizable(true);

		setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));

		btCancel.setText(getBtClose().getText());

		btOk.setVisible(false);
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
