/*
 * Provides the internal frame that edits portfolio approval and locking dates in tabs, in either a
 * GIPS or a standard variant chosen through the Builder's flag. In GIPS mode there are two tabs,
 * approval dates through the GIPS portfolio strategy and locking dates through the composite
 * strategy, and each is read-only unless the user has full access to its own edition right. In
 * standard mode there is a single tab, read-only when the close-and-approval right is read-only.
 * isModified and commit combine the panels, skipping the locking panel when it does not exist.
 */
package com.brabetor.client.datamgt.dates;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.menus.SimpleContext;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

/**
 * InternalFrame de réconciliation des dates de validation/clôture des
 * portefeuilles
 */
public class PeriodsControlFrame extends ATRInternalFrame {

	public static class Builder implements FrameBuilder {

		private final boolean isGips;

		public Builder(boolean isGips) {
			this.isGips = isGips;
		}

		@Override
		public JInternalFrame create(ManagedObject unitRight,
				ManagedObject screenCode, Context context, ActionListener actionListener)
						throws Exception {
			return new PeriodsControlFrame(unitRight, screenCode, isGips);
		}

		@Override
		public Context getContext() {
			// Adding the flag to the class name gives the GIPS and standard frames different
			// contexts, ending in "true" or "false".
			return new SimpleContext(PeriodsControlFrame.class.getName()+isGips);
		}

		@Override
		public void updatePreviouslyOpened(JInternalFrame internalFrame) {
			// NOTHING
		}

		public static Builder initForGipsPeriodsControl() {
			return new Builder(true); 
		}
		
		public static Builder initForStandardPortfolioPeriodsControl() {
			return new Builder(false); 
		}
	}

	private final ApprovalAndLockingDatesManagementPanel portfolioPeriodsManagementPanel;
	
	/**
	 * Stays null in standard mode, which is why isModified and commit test it before using it.
	 */
	private ApprovalAndLockingDatesManagementPanel lockingDateManagementPanel;

	private PeriodsControlFrame(ManagedObject unitRightMo, ManagedObject codeMo, boolean isGips) {
		super(unitRightMo, codeMo);

		// Only the Close and Apply buttons are shown.
		getBtOk().setVisible(false);
		getBtClose().setVisible(true);
		getBtCancel().setVisible(false);
		getBtApply().setVisible(true);

		JTabbedPane panel = new JTabbedPane();

		if(isGips) {
			setTitle(ATRResource.getString("gips.ptf.period.control"));
			// The panel gets a read-only argument, which here is the inverse of full access to the
			// GIPS edition right.
			portfolioPeriodsManagementPanel = new ApprovalAndLockingDatesManagementPanel(moAccess, !moAccess.isFullAccess(TechUnitRightType.GIPS_APPROVAL_DATE_EDITION),
					new GipsPortfolioDateManagementStrategy(moAccess));
			panel.addTab(ATRResource.getString("gips.approval.date"), portfolioPeriodsManagementPanel);
			lockingDateManagementPanel = new ApprovalAndLockingDatesManagementPanel(moAccess, !moAccess.isFullAccess(TechUnitRightType.GIPS_LOCKING_DATE_EDITION),
					new GipsCompositeDateManagementStrategy());
			panel.addTab(ATRResource.getString("gips.locking.date"), lockingDateManagementPanel);
		} else {
			setTitle(ATRResource.getString("ptf.period.control"));
			portfolioPeriodsManagementPanel =  new ApprovalAndLockingDatesManagementPanel(moAccess, moAccess.isRightReadOnly(TechUnitRightType.CLOSE_AND_APPROVAL_DATE_EDITION),
					new PortfolioDateManagementStrategy(moAccess));
			panel.addTab(ATRResource.getString("gips.approval.date"), portfolioPeriodsManagementPanel);
		}
		
		getContentPane().add(panel, BorderLayout.CENTER);

		setMinimumSize(new Dimension(675, 630));
		setPreferredSize(new Dimension(675, 630));
		pack();
	}

	protected boolean isModified() {
		return portfolioPeriodsManagementPanel.isModified() || (lockingDateManagementPanel != null && lockingDateManagementPanel.isModified());
	}

	protected boolean commit() {
		// The && short-circuits, so if the approval panel's commit returns false, the locking
		// panel is not committed.
		return portfolioPeriodsManagementPanel.commit() && (lockingDateManagementPanel == null || lockingDateManagementPanel.commit());
	}
}
