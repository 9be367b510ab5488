/*
 * Action that opens the holdings frame for the mutual fund share behind the selected holding's
 * instrument, over the SharePeriod's begin and end dates. A selection listener keeps it enabled
 * only while a holding is selected whose instrument maps to a share.
 */
package com.brabetor.client.datamgt.portfolio.holding;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.HoldingMainFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.resources.IconsResource;

class MutualFundOpenHoldingsAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final SharePeriod sharePeriod;

    MutualFundOpenHoldingsAction(SharePeriod sharePeriod, MoSelectionHandler selectionHandler) {
        this.sharePeriod = sharePeriod;
        this.selectionHandler = selectionHandler;
        // Enabled only when a holding is selected and sharePeriod returns a share id for its
        // instrument; otherwise disabled.
        selectionHandler.addListener(ATTRHoldingType.INSTANCE, (MoSingleSelectionListener) attrHoldingMo -> {
            if (attrHoldingMo == null) {
                setEnabled(false);
                return;
            }

            if (sharePeriod.getShareId(attrHoldingMo.get(ATTRHoldingType.INSTR_ID)) == null) {
                setEnabled(false);
                return;
            }
            setEnabled(true);
        });
        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("holding.mutualFund.openHolding.view"));
        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("holding.mutualFund.openHolding.view"));
        putValue(NAME, ATRResource.getStringWithEllipse("holding.mutualFund.openHolding"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("action.vl"));
    }

    @Override
    public void actionPerformed() {
        // Because the listener disables the action when no holding is selected, holdingMo is read
        // without a null check.
        ManagedObject holdingMo = selectionHandler.getLastSelectedMo(ATTRHoldingType.INSTANCE);
        Integer instrId = holdingMo.get(ATTRHoldingType.INSTR_ID);
        Integer shareId = sharePeriod.getShareId(instrId);
        // The share id is checked again here, and a null result leaves the action doing nothing.
        if (shareId == null) {
            return;
        }

        // The frame is built from the instrument's portfolio id, the share id and the period's
        // begin and end dates.
        ManagedObject frameMo = HoldingMainFrameType.frameMoWithDates(sharePeriod.getPortfolioId(instrId), shareId, sharePeriod.getBeginDate(), sharePeriod.getEndDate());
        FrameManager.open(frameMo);
    }

}
