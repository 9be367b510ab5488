/*
 * Builds the table of effect override changes belonging to the selected rule. It shows a
 * description column, the weight, and the source and target effects, and excludes rows whose
 * weight is 0.0. It refreshes on every rule selection and on every update of a change object, so
 * the rule filter and the zero-weight filter are re-applied after either event.
 */
package com.brabetor.client.fia.effectoverride.panels;

import com.brabetor.client.fia.effectoverride.utils.filter.EffectChangeTableMoFilter;
import com.brabetor.client.fia.effectoverride.utils.renderer.EffectOverrideChangeStringifier;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.functions.rate.EffectOverrideChangeType;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;

class RuleChangesTextTableBuilder
{

    private final JMoTable textTable;


    public RuleChangesTextTableBuilder(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly)
    {

        JMoTableBuilder tableBuilder = JMoTableBuilder
                .init(EffectOverrideChangeType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, isRightReadOnly)
                .addColumn(descriptionHandler.getName(EffectOverrideChangeType.INSTANCE), new EffectOverrideChangeStringifier(descriptionHandler))
                .addColumn(EffectOverrideChangeType.WEIGHT)
                .addColumn(EffectOverrideChangeType.SOURCE_EFFECT)
                .setDefaultSorted()
                .addColumn(EffectOverrideChangeType.TARGET_EFFECT)
                .setFilter(new AndFilter(
                        new EffectChangeTableMoFilter(EffectOverrideChangeType.RULE_ID, selectionHandler),
                        new MoFieldExcludedFilter(EffectOverrideChangeType.WEIGHT, 0.0)
                ));

        this.textTable = tableBuilder.getTable();
        // The description column is widened to 220, and the weight column is fixed at 70.
        TableUtils.resizeColumn(textTable, 0, 220);
        TableUtils.fixSizeColumn(textTable, 1, 70);

        selectionHandler.addListener(EffectOverrideRuleType.INSTANCE, (MoSingleSelectionListener) (effectOverrideRuleMo) ->
                textTable.refresh());

        // Any field update on any change triggers a refresh, so editing a weight to or from 0.0
        // hides or shows that row straight away.
        moSet.addUpdateChangeListener(EffectOverrideChangeType.INSTANCE, (mo, field, value) ->
        {
            textTable.refresh();
        });

    }


    public JMoTable createTable()
    {
        return textTable;
    }


}
