/*
 * Opens the effect-override preview frame for the selected key-rate effect result. The action's
 * access follows the EFFECT_OVERRIDE technical right. A selection listener enables the action only
 * for a result that has an ATINS_ID and whose IS_EFFECT_OVERRIDED is Boolean.TRUE. When triggered,
 * it builds a configuration from the last selected result's ATINS_ID, PORTF_ID and CALCUL_DATE and
 * hands the resulting frame object to FrameManager.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.fia.effectoverride.utils.EffectOverrideUtils;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.EffectOverrideConfiguration;
import com.brabetor.client.framemanager.types.EffectOverridePreviewFrameType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

public class OpenEffectOverridePreviewAction extends MoOpenFrameAction {
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;

    public OpenEffectOverridePreviewAction(MoSelectionHandler selectionHandler, MoAccess moAccess) {
        // Access is resolved from moAccess and its locale against the EFFECT_OVERRIDE right before
        // the other setup steps.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.EFFECT_OVERRIDE));
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;

        // The name and short description get a trailing ellipsis; the long description does not.
        putValue(NAME, ATRResource.getString("effectOverride.preview.action") + "...");
        putValue(SHORT_DESCRIPTION, ATRResource.getString("effectOverride.preview.action") + "...");
        putValue(LONG_DESCRIPTION, ATRResource.getString("effectOverride.preview.action"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("effectOverrideRule"));

        setEnabled(false);

        selectionHandler.addListener(AttxKeyRatesEffectsType.INSTANCE,
                (MoSingleSelectionListener) resultMo -> setEnabled(resultMo != null
                        && resultMo.get(AttxKeyRatesEffectsType.ATINS_ID) != null
                        && Boolean.TRUE.equals(resultMo.get(AttxKeyRatesEffectsType.IS_EFFECT_OVERRIDED))));
    }

    @Override
    public void actionPerformed() {
        // A fresh MoSet is built from moAccess on every run rather than kept by the action.
        MoSet moSet = EffectOverrideUtils.createMoSet(moAccess);
        // The enabling listener only turns the action on for a non-null result that has an
        // ATINS_ID and the override flag set.
        ManagedObject resultMo = selectionHandler.getLastSelectedMo(AttxKeyRatesEffectsType.INSTANCE);

        EffectOverrideConfiguration configuration = new EffectOverrideConfiguration(
                resultMo.get(AttxKeyRatesEffectsType.ATINS_ID),
                resultMo.get(AttxKeyRatesEffectsType.PORTF_ID),
                resultMo.get(AttxKeyRatesEffectsType.CALCUL_DATE));

        ManagedObject frameMo = EffectOverridePreviewFrameType.frameMo(moSet, configuration);
        FrameManager.open(frameMo);
    }
}
