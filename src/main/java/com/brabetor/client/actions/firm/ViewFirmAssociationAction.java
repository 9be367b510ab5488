/*
 * Opens the portfolio firm-assignation frame for a portfolio set through moSelected, gated by the
 * GIPS_VIEW_PORTF_FIRM_ASSOC right. moSelected must be called before the action runs, since
 * actionPerformed uses whatever portfolio was stored last, marking the parent component busy
 * around the frame opening.
 */
package com.brabetor.client.actions.firm;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioFirmAssignationFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.JComponent;

public class ViewFirmAssociationAction extends MoOpenFrameAction {

	private final JComponent parent;
	
	/**
	 * Replaced by each moSelected call and read only when the action runs.
	 */
	private ManagedObject portfolioMo;

	public ViewFirmAssociationAction(MoAccess moAccess, JComponent parent, String label) {
		this.parent = parent;
		// The label comes from the caller with an ellipsis added; both descriptions use the fixed
		// resource text instead.
		this.putValue(NAME, label + "...");
		this.putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.firms.belongings"));
		this.putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("gips.firms.belongings"));
		this.putValue(SMALL_ICON, IconsResource.getImageIcon("gipsFirm"));
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).<TechUnitRightType> accessible(TechUnitRightType.GIPS_VIEW_PORTF_FIRM_ASSOC));
	}

	@Override
	public void actionPerformed() {
		// The parent shows busy while the frame opens; the finally block clears it even if opening
		// throws.
		GUIUtils.busyOn(parent);
		try {
			showPositionFrame(portfolioMo);
		} finally {
			GUIUtils.busyOff(parent);
		}
	}
	
	public void moSelected(ManagedObject portfolioMo) {		
		this.portfolioMo = portfolioMo;
	}	

	private void showPositionFrame(ManagedObject portfolioMo) {
		// The whole portfolio record, not just its ID, is used to build the frame record.
		ManagedObject frameMo = PortfolioFirmAssignationFrameType.frameMo(portfolioMo);
		FrameManager.open(frameMo);
	}
}
