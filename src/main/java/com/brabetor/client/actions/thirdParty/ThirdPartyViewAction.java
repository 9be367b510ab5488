/*
 * Swing action that opens the third-party frame for the third party currently selected in a shared
 * MoSelectionHandler. Instances come only from the static create factory, since the constructor is
 * private. The constructor registers a single-selection listener that keeps the enabled flag in
 * step with the selection, then disables the action. actionPerformed reads the last selection and
 * passes its ID to ThirdPartyFrameType.
 */
package com.brabetor.client.actions.thirdParty;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ThirdPartyFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

public class ThirdPartyViewAction extends MoOpenFrameAction {
	
	private final MoSelectionHandler selectionHandler;
	
	public static ThirdPartyViewAction create(MoSelectionHandler selectionHandler, MoAccess moAccess) {
		return new ThirdPartyViewAction(selectionHandler, moAccess);
	}
	
	private ThirdPartyViewAction(MoSelectionHandler selectionHandler, MoAccess moAccess) {
		this.selectionHandler = selectionHandler;
		
		//init gui
		putValue(Action.NAME, ATRResource.getStringWithEllipse("thirdParty.view"));
		putValue(Action.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("thirdParty.view"));
		putValue(Action.LONG_DESCRIPTION, ATRResource.getStringWithEllipse("thirdParty.view"));
		putValue(Action.SMALL_ICON, IconRepository.THIRD_PARTY_ICON);
		
		//init access
		changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
				.accessible(TechUnitRightType.THIRD_PARTIES)
				);
		
		// Selecting a third party enables the action, and a selection event carrying null disables
		// it again.
		selectionHandler.addListener(ThirdPartyType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject mo) {
				setEnabled(mo != null);
			}
		});
		
		// The action begins disabled, and only a later non-null selection event through the
		// listener above turns it on.
		setEnabled(false);
	}
	
	@Override
	public void actionPerformed() {
		ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(ThirdPartyType.INSTANCE);
		// No early return here: with nothing selected, the frame still opens, just with a null ID.
		Integer selectedMoId = null;
		if (lastSelectedMo != null) {
			selectedMoId = lastSelectedMo.get(ThirdPartyType.ID);
		}
		
		ManagedObject frameMo = ThirdPartyFrameType.frameMo(selectedMoId);
		FrameManager.open(frameMo);
	}

}
