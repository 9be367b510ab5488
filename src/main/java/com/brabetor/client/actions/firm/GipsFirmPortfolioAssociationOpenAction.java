/*
 * Opens the portfolio-association frame for the firm last selected in a selection handler, gated
 * by the GIPS_FIRM_DASHBOARD right. Enablement is pushed rather than pulled: the action starts
 * disabled and a single-selection listener on the firm type toggles it as firms are selected or
 * cleared. On click, the last selected firm's ID is turned into a frame record and opened by the
 * frame manager.
 */
package com.brabetor.client.actions.firm;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FirmPortfolioAssociationsFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class GipsFirmPortfolioAssociationOpenAction extends MoOpenFrameAction {

	private final MoSelectionHandler selectionHandler;

	public GipsFirmPortfolioAssociationOpenAction(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoAccess moAccess) {
		this.selectionHandler = selectionHandler;
		this.putValue(SMALL_ICON, IconRepository.GIPS_ASSOC_FIRM_PTF_ICON);
		this.putValue(SHORT_DESCRIPTION, descriptionHandler.getName(GipsFirmAssocType.INSTANCE)+"...");
		this.putValue(NAME, descriptionHandler.getName(GipsFirmAssocType.INSTANCE)+"...");
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).<TechUnitRightType> accessible(TechUnitRightType.GIPS_FIRM_DASHBOARD));
		
		// Each firm selection change enables the action when a firm is selected and disables it
		// when the selection is cleared to null.
		selectionHandler.addListener(GipsFirmType.INSTANCE, new MoSingleSelectionListener(){

			@Override
			public void moSelected(ManagedObject selectedMo) {
				GipsFirmPortfolioAssociationOpenAction.this.setEnabled(selectedMo != null);
			}

		});
		// Starts disabled until the listener reports a firm selection.
		setEnabled(false);
	}

	@Override
	public void actionPerformed() {
		// Reads the handler's last selected firm at click time; this class keeps no copy of it.
		ManagedObject firmMo = this.selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);

		ManagedObject frameMo = FirmPortfolioAssociationsFrameType.frameMo(firmMo.get(GipsFirmType.ID));
		FrameManager.open(frameMo);
	}

}
