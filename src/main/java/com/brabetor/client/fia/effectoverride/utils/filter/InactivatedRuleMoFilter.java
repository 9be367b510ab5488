/*
 * Keeps or drops an effect override rule by its alive flag. Preview mode and a ticked
 * show-inactivated check box both let every rule through; otherwise only rules whose IS_ALIVE
 * value is Boolean.TRUE pass.
 */
package com.brabetor.client.fia.effectoverride.utils.filter;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;

import javax.swing.JCheckBox;

public class InactivatedRuleMoFilter implements MoFilter
{

    private final JCheckBox showInactivedCheckbox;
    private final boolean forPreview;


    public InactivatedRuleMoFilter(JCheckBox showInactivedCheckbox, boolean forPreview)
    {
        this.showInactivedCheckbox = showInactivedCheckbox;
        this.forPreview = forPreview;
    }

    @Override
    public boolean accept(ManagedObject effectOverrideMo)
    {
        if (forPreview)
        {
            return true;
        }
        else if (showInactivedCheckbox.isSelected())
        {
            return true;
        }
        else
        {
            // Comparing against Boolean.TRUE means a rule whose alive value is null is filtered
            // out like an inactivated one.
            return Boolean.TRUE.equals(effectOverrideMo.get(EffectOverrideRuleType.IS_ALIVE));
        }
    }

}
