/*
 * Sets the enabled state of the add and remove buttons on the rule association panel from the
 * current selection. The listener reads the last selected portfolio, rule and graphical
 * association from the selection handler. Graphical association rows are split into groups and
 * child associations by their parent id.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.client.composites.gips.settings.strategy.model.GraphicalCompositeStrategyAssocType;
import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;

class EnableRuleAssocButtonsListener implements MoSelectionListener {

    private final CompositeStrategyUtils.ButtonsPanel buttonsPanel;
    private final MoSelectionHandler selectionHandler;
    private final boolean readOnly;

    EnableRuleAssocButtonsListener(CompositeStrategyUtils.ButtonsPanel buttonsPanel, MoSelectionHandler selectionHandler, boolean readOnly) {
        this.buttonsPanel = buttonsPanel;
        this.selectionHandler = selectionHandler;
        this.readOnly = readOnly;
    }

    @Override
    public void moSelected(ManagedObject mo) {
        boolean compositeIsSelected = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE) != null;
        boolean ruleIsSelected = selectionHandler.getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE) != null;
        ManagedObject graphicalAssocMo = selectionHandler.getLastSelectedMo(GraphicalCompositeStrategyAssocType.INSTANCE);
        // A row without a PARENT_ID counts as a group and a row with one counts as an association
        // inside a group, so exactly one of these two flags can be true for a selected row.
        boolean groupIsSelected = graphicalAssocMo != null && graphicalAssocMo.get(GraphicalCompositeStrategyAssocType.PARENT_ID) == null;
        boolean assocIsSelected = graphicalAssocMo != null && graphicalAssocMo.get(GraphicalCompositeStrategyAssocType.PARENT_ID) != null;

        // Adding requires a composite, a rule and a group to attach to; removing requires a
        // composite and a child association, but not a rule. Selecting a group therefore never
        // enables remove.
        buttonsPanel.getAddButton().setEnabled(!readOnly && compositeIsSelected && ruleIsSelected && groupIsSelected);
        buttonsPanel.getRemoveButton().setEnabled(!readOnly && compositeIsSelected && assocIsSelected);
    }

    @Override
    public void mosSelected(ManagedObject[] mos) {
        // Only the selection handler's state matters here, so forwarding the first element is
        // enough.
        moSelected(mos[0]);
    }
}
