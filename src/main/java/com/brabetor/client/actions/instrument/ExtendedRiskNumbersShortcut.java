/*
 * Opens a key-rates frame for one instrument when the action fires, using the screen code IN14
 * that is passed to the parent action. The date range, instrument id and data-provider id come
 * from an InstrDataProvider, which is read at click time and not at construction.
 */
package com.brabetor.client.actions.instrument;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.KeyRatesFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

public class ExtendedRiskNumbersShortcut extends MoOpenFrameWithScreenCodeAction {

    /**
     * Read again on every invocation, so the frame shows whatever the provider holds when the user
     * clicks.
     */
    private final InstrDataProvider propertiesProvider;

    /**
     * @param moAccess  - to check if user has access to specific frame type
     */
    public ExtendedRiskNumbersShortcut(MoAccess moAccess, InstrDataProvider propertiesProvider) {
        super(moAccess, ScreenCodeConfig.IN14);
        this.propertiesProvider = propertiesProvider;
    }

    @Override
    public void actionPerformed() {
        // The four values are passed through unchanged, so a null date or id reaches the frame
        // factory as null.
        ManagedObject frameMo = KeyRatesFrameType.frameMo(
                propertiesProvider.getFromDate(),
                propertiesProvider.getToDate(),
                propertiesProvider.getInstrumentId(),
                propertiesProvider.getDataProviderId()
        );
        FrameManager.open(frameMo);
    }
}
