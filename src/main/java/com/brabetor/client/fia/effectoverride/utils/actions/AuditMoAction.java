/*
 * Opens an audit dialog for the rule most recently selected in the selection handler. It shows
 * that rule through an EffectOverrideAuditPanel built for it. Access to the action is tied to the
 * EFFECT_OVERRIDE right, while the action itself is always enabled.
 */
package com.brabetor.client.fia.effectoverride.utils.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.client.fia.effectoverride.EffectOverridePanel;
import com.brabetor.client.fia.effectoverride.audit.EffectOverrideAuditPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

class AuditMoAction extends MoOpenFrameAction {
    private final EffectOverridePanel effectOverridePanel;
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;

    AuditMoAction(final EffectOverridePanel effectOverridePanel, final MoSelectionHandler selectionHandler,
                  final MoSet moSet, final MoAccess moAccess) {
        this.effectOverridePanel = effectOverridePanel;
        // Access is derived from the EFFECT_OVERRIDE right for the caller's locale, separately
        // from setEnabled below.
        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale())
                .accessible(TechUnitRightType.EFFECT_OVERRIDE));
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        final String name = ATRResource.getString("btn.audit");
        putValue(Action.NAME, name);
        putValue(Action.SHORT_DESCRIPTION, name + "...");
        putValue(Action.LONG_DESCRIPTION, name + "...");
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("audit.blue.16"));
        // Left enabled at all times; with no selected rule, actionPerformed simply does nothing.
        setEnabled(true);
    }

    @Override
    public void actionPerformed() {
        // Only the last selected rule of EffectOverrideRuleType is audited; null means nothing
        // happens.
        final ManagedObject effectOverrideRuleMo = selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);
        if (effectOverrideRuleMo != null) {
            // The panel shows busy while the audit panel and dialog are built. The finally block
            // turns busy off even if building or showing the dialog throws.
            GUIUtils.busyOn(effectOverridePanel);
            try {
                final EffectOverrideAuditPanel effectOverrideAuditPanel
                        = new EffectOverrideAuditPanel(moAccess, effectOverrideRuleMo);
                new DefaultAuditDialog(effectOverrideRuleMo.getKey(), effectOverrideAuditPanel,
                        effectOverridePanel, moSet).setVisible(true);
            } finally {
                GUIUtils.busyOff(effectOverridePanel);
            }
        }
    }
}
