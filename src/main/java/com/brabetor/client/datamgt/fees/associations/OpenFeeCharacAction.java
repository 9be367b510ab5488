/*
 * Action behind the fee characteristics button. It keeps the fee last passed to moSelected and,
 * when performed, opens the fee characteristics frame for that fee's id through FrameManager. Its
 * access comes from the FEES_DASHBOARD technical right, evaluated through AccessFactory with the
 * MoAccess locale.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FeeCharactericticsFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class OpenFeeCharacAction extends MoOpenFrameAction {

	/**
	 * Fee last given to moSelected; null until one is given.
	 */
	private ManagedObject feeMo;

	public OpenFeeCharacAction(MoAccess moAccess) {
		putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("dashboard.Characteristics"));
    putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("dashboard.Characteristics"));
		putValue(SMALL_ICON, IconRepository.FEE_MGT_ICON);
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.FEES_DASHBOARD));
	}

	@Override
	public void actionPerformed() {
		// Does nothing while no fee is held.
		if (feeMo == null) 
			return;
		openCharacteristicsFeeFrame(feeMo);
	}

	@Override
	public void moSelected(ManagedObject feeMo) {
		this.feeMo = feeMo;
	}
	
	private void openCharacteristicsFeeFrame(ManagedObject feeMo) {
    // The frame is built from the fee id alone, not from the whole managed object.
    ManagedObject frameMo = FeeCharactericticsFrameType.frameMoForEdition(feeMo.get(FeeType.ID));
    FrameManager.open(frameMo);
	}

}
