/*
 * Opens a quotes frame for the provider's current date range, instrument and data provider, with
 * the IN12 screen code passed to the parent action.
 */
package com.brabetor.client.actions.instrument;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.QuotesFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

public class OpenPricesAction extends MoOpenFrameWithScreenCodeAction {

    private final InstrDataProvider propertiesProvider;

    public OpenPricesAction(MoAccess moAccess, InstrDataProvider propertiesProvider) {
        super(moAccess, ScreenCodeConfig.IN12);
        this.propertiesProvider = propertiesProvider;
    }

    @Override
    public void actionPerformed() {

        // All four parameters are read at click time and passed through as they are.
        ManagedObject frameMo = QuotesFrameType.frameMo(
                propertiesProvider.getFromDate(),
                propertiesProvider.getToDate(),
                propertiesProvider.getInstrumentId(),
                propertiesProvider.getDataProviderId()
        );

        FrameManager.open(frameMo);
    }

    /**
     * Ignores selection events, because the frame parameters come only from the provider and no
     * selected object needs to be stored.
     */
    @Override
    public void moSelected(ManagedObject instrumentMo) {
    }
}
