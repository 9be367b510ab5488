/*
 * Opens the cash flows frame, under screen code IN15, for the instrument most recently passed to
 * moSelected.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.CashFlowsFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;

public class CashflowsShortcut extends MoOpenFrameWithScreenCodeAction {

    /**
     * Set only by moSelected, so actionPerformed requires a prior selection.
     */
    private ManagedObject instrumentMo;

    public CashflowsShortcut(final MoAccess moAccess) {
        super(moAccess, ScreenCodeConfig.IN15);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void actionPerformed() {
        // The frame object is built from the selected instrument's id.
        final ManagedObject frameMo = CashFlowsFrameType.frameMo(
                                          instrumentMo.get(ATTRInstrumentType.ID));
        FrameManager.open(frameMo);
    }

    @Override
    public void moSelected(final ManagedObject instrumentMo) {
        this.instrumentMo = instrumentMo;
    }
}
