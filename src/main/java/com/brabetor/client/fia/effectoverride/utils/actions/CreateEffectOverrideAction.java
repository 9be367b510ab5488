/*
 * Opens the effect override frame for the key rates effect result currently selected. A selection
 * listener enables the action only when the selected result carries an ATINS_ID. When run, the
 * action copies ATINS_ID, PORTF_ID and CALCUL_DATE into a configuration and opens the frame built
 * from it.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.EffectOverrideConfiguration;
import com.brabetor.client.framemanager.types.EffectOverrideFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

@SuppressWarnings("serial")
public class CreateEffectOverrideAction extends MoOpenFrameAction {

    private final MoSelectionHandler selectionHandler;

    public CreateEffectOverrideAction(final MoSelectionHandler selectionHandler, final MoAccess moAccess) {
        super();
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.EFFECT_OVERRIDE));
        this.selectionHandler = selectionHandler;
        putValue(NAME, ATRResource.getString("effectOverride.create.action") + "...");
        putValue(SHORT_DESCRIPTION, ATRResource.getString("effectOverride.create.action") + "...");
        putValue(LONG_DESCRIPTION, ATRResource.getString("effectOverride.create.action"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("effectOverride"));
        // Starts disabled until the listener below sees a qualifying selection.
        setEnabled(false);
        // Re-evaluated on every selection change of this type: a null result or a null ATINS_ID
        // disables the action.
        selectionHandler.addListener(AttxKeyRatesEffectsType.INSTANCE,
                (MoSingleSelectionListener) resultMo -> setEnabled(resultMo != null
                        && resultMo.get(AttxKeyRatesEffectsType.ATINS_ID) != null));
    }

    @Override
    public void actionPerformed() {
        // Relies on the listener's enabling rule, so a non-null result with an ATINS_ID is
        // expected here; resultMo is not checked.
        final ManagedObject resultMo = selectionHandler.getLastSelectedMo(AttxKeyRatesEffectsType.INSTANCE);
        final EffectOverrideConfiguration configuration =
                new EffectOverrideConfiguration(resultMo.get(AttxKeyRatesEffectsType.ATINS_ID),
                        resultMo.get(AttxKeyRatesEffectsType.PORTF_ID),
                        resultMo.get(AttxKeyRatesEffectsType.CALCUL_DATE));

        // The frame MO is derived from the configuration and handed to FrameManager to open.
        final ManagedObject frameMo = EffectOverrideFrameType.frameMo(configuration);
        FrameManager.open(frameMo);
    }
}
