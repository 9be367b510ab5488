/*
 * Decides whether a folder row is shown in the effect override tree. The folder with id -1 follows
 * its own rule: it is kept only if the set holds at least one generic rule that also passes the
 * inactivated-rule check and the filter panel. Every other folder is kept unless the supplier
 * reports the tree table as filtered.
 */
package com.brabetor.client.fia.effectoverride.utils.filter;

import com.brabetor.client.fia.effectoverride.EffectOverrideFilterPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.misc.FolderType;

import java.util.function.Supplier;

import javax.swing.JCheckBox;

public class FolderMoFilter implements MoFilter {
    private final Supplier<Boolean> treeTableFilteredSupplier;
    private final MoSet moSet;
    private final JCheckBox showInactivedCheckBox;
    private final EffectOverrideFilterPanel effectOverrideFilterPanel;
    private final boolean forPreview;

    public FolderMoFilter(Supplier<Boolean> treeTableFilteredSupplier, MoSet moSet, JCheckBox showInactivedCheckBox, EffectOverrideFilterPanel effectOverrideFilterPanel, boolean forPreview) {
        this.treeTableFilteredSupplier = treeTableFilteredSupplier;
        this.moSet = moSet;
        this.showInactivedCheckBox = showInactivedCheckBox;
        this.effectOverrideFilterPanel = effectOverrideFilterPanel;
        this.forPreview = forPreview;
    }

    @Override
    public boolean accept(ManagedObject folderMo)
    {
        // The folder with id -1 is shown only when it holds matching generic rules
        if (IntegerUtils.equals(Integer.valueOf(-1), folderMo.get(FolderType.ID)))
        {
            // The filter panel itself serves as the last MoFilter in the AndFilter, so a generic
            // rule excluded by the panel's criteria does not keep this folder visible.
            MoFilter filter = new AndFilter(new MoFilter[]{new MoFieldFilter(EffectOverrideRuleType.IS_GENERIC, Boolean.TRUE), new InactivatedRuleMoFilter(this.showInactivedCheckBox, this.forPreview), this.effectOverrideFilterPanel});
            return !this.moSet.getAll(EffectOverrideRuleType.INSTANCE, filter).isEmpty();
        }
        else
        {
            // The supplier is read on each call, so folders hide or reappear as soon as the
            // filtered state changes, with no need to rebuild this filter.
            return !BooleanUtils.getBoolean(this.treeTableFilteredSupplier.get());
        }
    }
}
