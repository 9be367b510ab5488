/*
 * Shows a portfolio only when at least one effect override rule in the set points to it through
 * PTF_ID. In preview mode that link alone is enough. Otherwise the rule must also be non-generic,
 * pass the inactivated-rule check and satisfy the filter panel. Generic rules are excluded here,
 * while FolderMoFilter uses them to decide on its -1 folder.
 */
package com.brabetor.client.fia.effectoverride.utils.filter;

import com.brabetor.client.fia.effectoverride.EffectOverrideFilterPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import javax.swing.JCheckBox;

public class PortfolioMoFilter implements MoFilter
{

    private final MoSet moSet;
    private final JCheckBox showInactivedCheckbox;
    private final EffectOverrideFilterPanel effectOverrideFilterPanel;
    private final boolean forPreview;

    public PortfolioMoFilter(MoSet moSet, JCheckBox showInactivedCheckbox, EffectOverrideFilterPanel effectOverrideFilterPanel, boolean forPreview)
    {
        this.moSet = moSet;
        this.showInactivedCheckbox = showInactivedCheckbox;
        this.effectOverrideFilterPanel = effectOverrideFilterPanel;
        this.forPreview = forPreview;
    }

    @Override
    public boolean accept(ManagedObject portfolioMo)
    {
        Integer portfolioId = portfolioMo.get(PortfolioType.ID);
        MoFilter filter;
        if (this.forPreview)
        {
            filter = new MoFieldFilter(EffectOverrideRuleType.PTF_ID, portfolioId);
        }
        else
        {
            // InactivatedRuleMoFilter gets false for forPreview because this branch runs only
            // outside preview, so the check box decides whether inactivated rules count. For
            // example, a portfolio whose only rule has IS_ALIVE false is hidden while the box is
            // unticked and shown once it is ticked.
            filter = new AndFilter(new MoFilter[]{new MoFieldFilter(EffectOverrideRuleType.PTF_ID, portfolioId), new MoFieldFilter(EffectOverrideRuleType.IS_GENERIC, Boolean.FALSE), new InactivatedRuleMoFilter(this.showInactivedCheckbox, false), this.effectOverrideFilterPanel});

        }
        return !this.moSet.getAll(EffectOverrideRuleType.INSTANCE, filter).isEmpty();
    }
}
