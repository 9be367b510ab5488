/*
 * Opens an external-indicators frame when the action fires, using the screen code IN19 that is
 * passed to the parent action. The date range, instrument id and data-provider id come from an
 * InstrDataProvider that is read at click time.
 */
package com.brabetor.client.actions.instrument;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ExternalIndicatorsFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

public class UserDefinedIndicatorsShortcut extends MoOpenFrameWithScreenCodeAction {

    /**
     * Read on each invocation, so later changes to the provider's values are reflected.
     */
    private final InstrDataProvider propertiesProvider;

    /**
     * @param moAccess  - to check if user has access to specific frame type
     */
    public UserDefinedIndicatorsShortcut(MoAccess moAccess, InstrDataProvider propertiesProvider) {
        super(moAccess, ScreenCodeConfig.IN19);
        this.propertiesProvider = propertiesProvider;
    }

    @Override
    public void actionPerformed() {
        // The four values go unchanged to the frame factory, so a null id or date reaches it as
        // null.
        ManagedObject frameMo = ExternalIndicatorsFrameType.frameMo(
                propertiesProvider.getFromDate(),
                propertiesProvider.getToDate(),
                propertiesProvider.getInstrumentId(),
                propertiesProvider.getDataProviderId()
        );
        FrameManager.open(frameMo);
    }
}
