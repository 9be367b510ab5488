/*
 * Switches between an activate and a deactivate label and icon for the selected effect-override
 * rule, and when triggered passes that rule to the supplied functor. Two listeners keep the label
 * current. A moSet update listener reacts when IS_ALIVE changes on the selected rule. A selection
 * listener refreshes the label and enables the action whenever the selection changes.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.resources.IconsResource;

public class InactivateRuleMoAction extends MoAction {
    private final MoFunctor functor;

    InactivateRuleMoAction(MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly, MoFunctor functor) {
        super(EffectOverrideRuleType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        this.functor = functor;
        // Refreshes the label when IS_ALIVE changes on the currently selected rule.
        moSet.addUpdateChangeListener(EffectOverrideRuleType.INSTANCE, (effectOverrideRuleMo, field, value) -> {
            if (EffectOverrideRuleType.IS_ALIVE.equals(field) && effectOverrideRuleMo != null
                    && effectOverrideRuleMo.equals(selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE))) {
                updateStatus(effectOverrideRuleMo);
            }
        });

        setEnabled(false);
        // No rule is selected yet, so updateStatus(null) sets the Unactivate label and icon.
        updateStatus(null);

        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE,
                (MoSingleSelectionListener) effectOverrideRuleMo -> {
            updateStatus(effectOverrideRuleMo);
            setEnabled(true);
        });
    }

    @Override
    protected boolean specificallyEnabled() {
        return selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE) != null;
    }

    @Override
    public void actionPerformed() {
        // The functor receives the selected rule as it is; this action changes no fields itself.
        functor.accept(selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE));
    }

    private void updateStatus(ManagedObject effectOverrideRuleMo) {
        // Only an IS_ALIVE of exactly Boolean.TRUE counts as active. A false or null value gives
        // the Activate label, while an active rule or no rule gives Unactivate.
        if (effectOverrideRuleMo != null
                && !Boolean.TRUE.equals(effectOverrideRuleMo.get(EffectOverrideRuleType.IS_ALIVE))) {
            putValue(NAME, GUIResource.getGuiString("button.Activate"));
            putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("button.Activate"));
            putValue(LONG_DESCRIPTION, GUIResource.getGuiString("button.Activate"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("icon.activate"));
        } else {
            putValue(NAME, GUIResource.getGuiString("button.Unactivate"));
            putValue(SHORT_DESCRIPTION, GUIResource.getGuiString("button.Unactivate"));
            putValue(LONG_DESCRIPTION, GUIResource.getGuiString("button.Unactivate"));
            putValue(SMALL_ICON, IconsResource.getImageIcon("icon.desactivate"));
        }
    }
}
