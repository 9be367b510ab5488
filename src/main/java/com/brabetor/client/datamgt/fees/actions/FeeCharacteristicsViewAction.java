/*
 * Opens the fee characteristics frame in edit mode for the fee selected in a fees-by-share view,
 * together with the selected version. Access requires the FEES_DASHBOARD right. The action starts
 * disabled and becomes enabled while a fee-by-share record is selected. The fee and version id are
 * read from the provider only when the action runs.
 */
package com.brabetor.client.datamgt.fees.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.fees.byshare.FeesBySharePanel;
import com.brabetor.client.datamgt.fees.byshare.FeesByShareType;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FeeCharactericticsFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

/**
 * Use to view fee characteristics (fee types, scales,...)
 * The characteristics are opened in a frame.
 */
public class FeeCharacteristicsViewAction extends MoOpenFrameAction {

    /**
     * Read when the action runs, not when it is built, so the latest selection is used.
     */
    private final FeesBySharePanel.FeeCharacteristicsMoProvider feeMoProvider;
    
    public static FeeCharacteristicsViewAction initWithName(FeesBySharePanel.FeeCharacteristicsMoProvider feeMoProvider, 
            MoSelectionHandler selectionHandler, MoAccess moAccess) {
        FeeCharacteristicsViewAction action = new FeeCharacteristicsViewAction(feeMoProvider, selectionHandler, moAccess);
        action.putValue(Action.NAME, ATRResource.getString("fees.view.characteristics") + "...");
        return action;
    }
    
    public static FeeCharacteristicsViewAction initWithoutName(FeesBySharePanel.FeeCharacteristicsMoProvider feeMoProvider, 
            MoSelectionHandler selectionHandler, MoAccess moAccess) {
        return new FeeCharacteristicsViewAction(feeMoProvider, selectionHandler, moAccess);
    }
    
    private FeeCharacteristicsViewAction(FeesBySharePanel.FeeCharacteristicsMoProvider feeMoProvider, MoSelectionHandler selectionHandler, MoAccess moAccess) {
        this.feeMoProvider = feeMoProvider;
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("fees.view.characteristics"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("fees.view.characteristics"));
        putValue(Action.SMALL_ICON, IconRepository.FEE_MGT_ICON);
        // Gated by FEES_DASHBOARD rather than a separate right for characteristics.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.FEES_DASHBOARD));
        
        // Starts disabled; each fee-by-share selection event enables the action when the selected
        // record is non-null and disables it otherwise.
        setEnabled(false);
        selectionHandler.addListener(FeesByShareType.INSTANCE, (MoSingleSelectionListener) feeByShareMo -> {
            setEnabled(feeByShareMo != null);
        });
    }

    @Override
    public void actionPerformed() {
        // The provider may still return no fee while the action is enabled; in that case nothing
        // is opened.
        ManagedObject feeMo = feeMoProvider.getSelectedFeeMo();
        if (feeMo == null) {
            return;
        }
        // The edition descriptor takes the fee id and the provider's selected version id, which is
        // passed through unchecked.
        ManagedObject frameMo = FeeCharactericticsFrameType.frameMoForEdition(feeMo.get(FeeType.ID), 
                feeMoProvider.getSelectedFeeVersionId());
        FrameManager.open(frameMo);
    }
}
