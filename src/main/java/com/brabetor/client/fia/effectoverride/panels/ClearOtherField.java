/*
 * Blanks a fixed set of link fields on the most recently selected effect override rule when its
 * radio button becomes selected. It writes null into the shared data set and clears the matching
 * combo editor for each field. Deselecting the button, or having no selected rule, leaves
 * everything unchanged.
 */
package com.brabetor.client.fia.effectoverride.panels;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;

import java.util.Map;

class ClearOtherField
        implements GUIGridRadioButtonPanelBuilder.RadioSelection
{
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final Map<LinkField, JMoFilterableCombo> fieldEditors;
    /**
     * Fields to null out, in the given order. Each one is expected to have an editor in
     * fieldEditors, because clear calls clearSelection on the looked-up editor without a null
     * check.
     */
    private final LinkField[] fields;


    ClearOtherField(MoSet moSet,
            MoSelectionHandler selectionHandler,
            Map<LinkField, JMoFilterableCombo> fieldEditors,
            LinkField... fields)
    {
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.fieldEditors = fieldEditors;
        this.fields = fields;
    }


    @Override
    public void select(boolean isSelected)
    {
        // Only the change to selected acts, so switching away from this button never restores or
        // clears anything.
        if (!isSelected)
        {
            return;
        }
        ManagedObject effectOverrideRuleMo = selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);
        if (effectOverrideRuleMo == null)
        {
            return;
        }
        clear(effectOverrideRuleMo, fieldEditors, fields);
    }


    private void clear(ManagedObject effectOverrideRuleMo,
            Map<LinkField, JMoFilterableCombo> fieldEditors,
            LinkField... fields)
    {
        for (LinkField field : fields)
        {
            // The model is updated first, then the editor's displayed choice is cleared so the
            // combo matches the stored null.
            moSet.update(effectOverrideRuleMo.getKey(), field, null);
            fieldEditors.get(field).clearSelection();
        }

    }
}
