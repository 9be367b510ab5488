/*
 * Accepts a matrix line or change object only when its rule link, read through the field given at
 * construction, equals the id of the effect override rule last selected in the selection handler.
 * With no rule selected, every object is rejected, so nothing passes until a rule is picked.
 */
package com.brabetor.client.fia.effectoverride.utils.filter;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;

public class EffectChangeTableMoFilter implements MoFilter
{
    private final LinkField ruleIdField;
    private final MoSelectionHandler selectionHandler;

    public EffectChangeTableMoFilter(LinkField ruleIdField, MoSelectionHandler selectionHandler)
    {
        this.ruleIdField = ruleIdField;
        this.selectionHandler = selectionHandler;
    }

    @Override
    public boolean accept(ManagedObject matrixLineOrChangeMo)
    {
        ManagedObject selectedEffectOverrideRuleMo = selectionHandler.getLastSelectedMo(EffectOverrideRuleType.INSTANCE);
        if (selectedEffectOverrideRuleMo == null)
        {
            return false;
        }
        else
        {
            return IntegerUtils.equals(matrixLineOrChangeMo.get(ruleIdField), selectedEffectOverrideRuleMo.get(EffectOverrideRuleType.ID));
        }
    }
}
