/*
 * Swing action that opens the fees association frame for the portfolio last passed to moSelected,
 * with its access tied to the fees association right. moSelected has to be called before
 * actionPerformed, which reads the portfolio ID from that stored selection.
 */
package com.brabetor.client.actions.portfolio;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfolioFeesAssociationsFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Action used to open the fees association frame
 * 
 */
public class PortfolioFeesAssociationsOpenFrameAction extends MoOpenFrameAction {

	/**
	 * Stored by moSelected and read on each run; only its PortfolioType.ID field is used.
	 */
	private ManagedObject portfolioMo;

	/**
	 * @param moAccess
	 */
	public PortfolioFeesAssociationsOpenFrameAction(MoAccess moAccess) {
		super();
		putValue(SHORT_DESCRIPTION, ATRResource.getString("fees.portfolio.associations"));
		putValue(LONG_DESCRIPTION, ATRResource.getString("fees.portfolio.associations"));
		putValue(SMALL_ICON, IconRepository.FEE_ASSOC_PORTF_ICON);
		putValue(NAME, ATRResource.getStringWithEllipse("fees.associations"));
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.FEES_ASSOCIATION));
	}

	@Override
	public void actionPerformed() {
		// The ID is read straight from PortfolioType.ID, so the selected MO is expected to carry
		// that portfolio field.
		Integer portfId = portfolioMo.get(PortfolioType.ID);
		ManagedObject frameMo = PortfolioFeesAssociationsFrameType.frameMo(portfId);
		FrameManager.open(frameMo);
	}

	/**
	 * @param portfolioMo
	 *        the portfolio MO
	 */
	public void moSelected(ManagedObject portfolioMo) {
		this.portfolioMo = portfolioMo;
	}

}
