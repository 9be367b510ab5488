/*
 * Opens the effect-override preview frame for the selected effect-override rule. Access follows
 * the EFFECT_OVERRIDE technical right, and a selection listener enables the action whenever a rule
 * is selected. Unlike the result-based preview action, it reuses the MoSet given to the
 * constructor. It passes only the rule's INSTR_ID and PTF_ID and leaves the configuration's third
 * value null.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.attrib.client.resources.ATRResource;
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
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

class PreviewRuleMoAction extends MoOpenFrameAction {
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    public PreviewRuleMoAction(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.EFFECT_OVERRIDE));
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;

        String name = ATRResource.getString("btn.preview");
        putValue(NAME, name);
        // Only the descriptions get the trailing ellipsis; the name stays the plain preview text.
        putValue(SHORT_DESCRIPTION, name + "...");
        putValue(LONG_DESCRIPTION, name + "...");
        putValue(SMALL_ICON, IconsResource.getImageIcon("preview.icon"));

        setEnabled(false);

        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE,
                (MoSingleSelectionListener) effectOverrideRuleMo -> setEnabled(effectOverrideRuleMo != null));
    }

    @Override
    public void actionPerformed() {
        ManagedObject effectOverrideRuleMo = selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);

        // The third argument is null here, where the result-based preview passes the result's
        // CALCUL_DATE.
        EffectOverrideConfiguration configuration = new EffectOverrideConfiguration(
                effectOverrideRuleMo.get(EffectOverrideRuleType.INSTR_ID),
                effectOverrideRuleMo.get(EffectOverrideRuleType.PTF_ID),
                null);

        ManagedObject frameMo = EffectOverridePreviewFrameType.frameMo(moSet, configuration);
        FrameManager.open(frameMo);
    }
}
