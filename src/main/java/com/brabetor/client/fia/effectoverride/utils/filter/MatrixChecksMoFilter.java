/*
 * Hides matrix lines whose rule is inactivated. The ids of rules whose IS_ALIVE field is false are
 * cached in a list when the filter is built. accept then checks each line's rule id, read through
 * the matrix manager's rule id field, against that list. accept never updates the cache, so
 * refreshInactivatedRuleIds must be called after a rule's alive state changes.
 */
package com.brabetor.client.fia.effectoverride.utils.filter;

import com.brabetor.client.fia.effectoverride.utils.EffectOverrideMatrixObjectTypeManager;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;

import java.util.List;

public class MatrixChecksMoFilter implements MoFilter
{
    private final EffectOverrideMatrixObjectTypeManager matrixManager;
    private final ReadOnlyMoSet moSet;
    /**
     * Replaced only by refreshInactivatedRuleIds; the constructor calls it once, so the list is
     * set before accept can run.
     */
    private List<Integer> inactivatedRulesIds;

    public MatrixChecksMoFilter(EffectOverrideMatrixObjectTypeManager matrixManager, ReadOnlyMoSet moSet)
    {
        this.matrixManager = matrixManager;
        this.moSet = moSet;
        this.refreshInactivatedRuleIds();
    }

    @Override
    public boolean accept(ManagedObject matrixLineMo)
    {
        return !this.inactivatedRulesIds.contains(matrixLineMo.get(this.matrixManager.getRuleIdField()));
    }

    public void refreshInactivatedRuleIds()
    {
        MoList inactivatedRuleMos = this.moSet.getAll(EffectOverrideRuleType.INSTANCE, new MoFieldFilter(EffectOverrideRuleType.IS_ALIVE, Boolean.FALSE));
        this.inactivatedRulesIds = inactivatedRuleMos.getValues(EffectOverrideRuleType.ID);
    }
}
