/*
 * Opens the security codes frame, under screen code IN18, for the instrument most recently passed
 * to moSelected.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.SecurityCodesFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;

public class AdditionalCodeShortcut extends MoOpenFrameWithScreenCodeAction {

    /**
     * Set only by moSelected, so actionPerformed requires a prior selection.
     */
    private ManagedObject instrumentMo;

    public AdditionalCodeShortcut(final MoAccess moAccess) {
        super(moAccess, ScreenCodeConfig.IN18);
    }

    @Override
    public void actionPerformed() {
        @SuppressWarnings("deprecation")
        final ManagedObject frameMo = SecurityCodesFrameType
                                          .frameMo(KeyBuilder.createSingle(InstrumentType.INSTANCE,
                                                  instrumentMo.get(ATTRInstrumentType.ID)));
        FrameManager.open(frameMo);
    }

    @Override
    public void moSelected(final ManagedObject instrumentMo) {
        this.instrumentMo = instrumentMo;
    }

}
