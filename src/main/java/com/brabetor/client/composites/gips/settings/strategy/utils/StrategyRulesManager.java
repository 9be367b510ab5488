/*
 * Keeps two rule selection handlers in step with the strategy rules linked to the current
 * composite. setCompositeId stores the id and refreshes both handlers: rule type 1 goes to the
 * minimum account size handler and rule type 2 to the significant cash flow handler. Each refresh
 * finds the composite's association whose rule id belongs to that type. It then selects the
 * matching rule object, or clears the selection, while the shared lock flag is raised.
 */
package com.brabetor.client.composites.gips.settings.strategy.utils;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.functions.BooleanAccessor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;

import java.util.Set;

public class StrategyRulesManager {

    private final MoSet moSet;
    private final MoSelectionHandler minimumAccountSizeSelectionHandler;
    private final MoSelectionHandler significantCashFlowSelectionHandler;
    /**
     * Nullable and read by filterByTypeOnComposite, so it must be assigned before a refresh for
     * the association lookup to be restricted to one composite.
     */
    private Integer compositeId;
    private final BooleanAccessor lockMoSet;

    public StrategyRulesManager(MoPanelContext panelContext, MoSelectionHandler minimumAccountSizeSelectionHandler,
        MoSelectionHandler significantCashFlowSelectionHandler, BooleanAccessor lockMoSet) {
        this.moSet = panelContext.getMoSet();
        this.minimumAccountSizeSelectionHandler = minimumAccountSizeSelectionHandler;
        this.significantCashFlowSelectionHandler = significantCashFlowSelectionHandler;
        this.lockMoSet = lockMoSet;
    }

    public void setCompositeId(Integer compositeId) {
        this.compositeId = compositeId;
        // The two refreshes do not depend on each other, because each one queries the MoSet
        // afresh.
        updateStrategyRulesComboBoxFromStrategyType(minimumAccountSizeSelectionHandler, 1);
        updateStrategyRulesComboBoxFromStrategyType(significantCashFlowSelectionHandler, 2);
    }

    private void updateStrategyRulesComboBoxFromStrategyType(MoSelectionHandler selectionHandler,
        int strategyRuleType) {
        MoList compositeAssocMos = moSet.getAll(CompositeStrategyAssocType.INSTANCE,
            filterByTypeOnComposite(strategyRuleType));

        ManagedObject assocMo = compositeAssocMos.getFirstOrNull();
        // Falls back to -1 when no association of this type was found, so the rule lookup below
        // still runs with a concrete id instead of null. If several associations match, only the
        // first one is used.
        Integer ruleId = -1;
        if (assocMo != null) {
            ruleId = assocMo.get(CompositeStrategyAssocType.RULE_ID);
        }
        MoList xmlRuleMos = moSet.getAll(CompositeStrategyRuleXmlType.INSTANCE,
            new MoFieldFilter(CompositeStrategyRuleXmlType.ID, ruleId));

        // lock the MoSet while the selection is updated
        lockMoSet.setData(true);
        // The lock flag is raised before this branch and lowered after it, so both forceSelect and
        // clearSelection run while it is true.
        if (xmlRuleMos.isNotEmpty()) {
            selectionHandler.forceSelect(xmlRuleMos.getFirstOrNull());
        } else {
            selectionHandler.clearSelection(CompositeStrategyRuleXmlType.INSTANCE);
        }
        lockMoSet.setData(false);
    }

    private MoFilter filterByTypeOnComposite(int strategyRuleType) {
        if (compositeId == null) {
            return MoFilter.NONE;
        }
        return new AndFilter(new MoFilter[] {new MoFieldFilter(CompositeStrategyAssocType.COMPOSITE_ID, compositeId),
            filterByType(CompositeStrategyAssocType.RULE_ID, strategyRuleType)});
    }

    /**
     * Collects the ids of all rule objects of the given type as a set and builds an InMoFilter on
     * the given field. For example, type 2 with rules 7 and 9 gives a filter that accepts field
     * values 7 or 9.
     */
    MoFilter filterByType(Field field, int strategyRuleType) {
        Set<Integer> allCriterionRuleIds = moSet.getAll(CompositeStrategyRuleXmlType.INSTANCE,
            new MoFieldFilter(CompositeStrategyRuleXmlType.TYPE, strategyRuleType))
            .getUniqueValues(CompositeStrategyRuleXmlType.ID);
        return new InMoFilter(field, allCriterionRuleIds);
    }

}
