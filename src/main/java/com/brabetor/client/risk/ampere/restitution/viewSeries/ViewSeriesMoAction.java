/*
 * Action that opens ViewSeriesFrame for the provider. It starts disabled, is guarded by the risk
 * ampere results right, and follows selection of risk ampere result objects. Selecting any result
 * except effect type 6 enables it, and a cleared selection disables it. actionPerformed checks the
 * provider's own effect type id again, so the frame opens only when that id is set and differs
 * from 6.
 */
package com.brabetor.client.risk.ampere.restitution.viewSeries;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ViewSeriesContextProvider;
import com.brabetor.client.framemanager.types.ViewSeriesFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.results.RiskAmpereResultType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import javax.swing.Action;

/**
 * MO action that opens {@link ViewSeriesFrame}
 */
public class ViewSeriesMoAction extends MoOpenFrameAction {
    private final ViewSeriesContextProvider provider;

    public ViewSeriesMoAction(final ViewSeriesContextProvider provider, final MoAccess moAccess, final MoSelectionHandler selectionHandler) {
        this.provider = provider;

        // The name is suffixed with '...' because the action opens a frame.
        putValue(Action.NAME, provider.getName() + "...");
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.RISK_AMPERE_RESULTS));
        setEnabled(false);
        selectionHandler.addListener(RiskAmpereResultType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(final ManagedObject resultMo) {
                // effect type 6 has no series to display
                if ((resultMo == null) || Integer.valueOf(6).equals(resultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID)))
                    setEnabled(false);
                else
                    setEnabled(true);

                // Re-reads provider.getName() on each non-null selection, so the label follows the
                // provider's current name.
                if (resultMo != null) {
                    putValue(Action.NAME, provider.getName() + "...");
                }
            }

        });
    }

    @Override
    public void actionPerformed() {
        // The check reads the provider, not the selected object, so a provider with a null effect
        // type id opens nothing.
        if ((provider.getEffectTypeId() != null) && !Integer.valueOf(6).equals(provider.getEffectTypeId())) {
            FrameManager.open(ViewSeriesFrameType.frameMo(provider));
        }
    }

}
