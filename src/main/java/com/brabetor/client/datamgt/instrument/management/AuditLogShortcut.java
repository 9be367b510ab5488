/*
 * Opens the audit log frame, under screen code AL01, for the instrument id and date range that the
 * given InstrDataProvider supplies at the moment the action runs.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.AuditLogFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

public class AuditLogShortcut extends MoOpenFrameWithScreenCodeAction {
    private final InstrDataProvider propertiesProvider;

    public AuditLogShortcut(final MoAccess moAccess, final InstrDataProvider propertiesProvider) {
        super(moAccess, ScreenCodeConfig.AL01);
        this.propertiesProvider = propertiesProvider;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void actionPerformed() {
        // Instrument id, from date and to date are read from the provider on each call, so they
        // follow its current state.
        final ManagedObject frameMo = AuditLogFrameType.frameMo(propertiesProvider.getInstrumentId(), 3,
                propertiesProvider.getFromDate(), propertiesProvider.getToDate());
        FrameManager.open(frameMo);
    }
}
