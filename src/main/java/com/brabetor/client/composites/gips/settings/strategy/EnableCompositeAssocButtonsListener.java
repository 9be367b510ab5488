/*
 * Enables or disables the add and remove buttons of the composite association panel each time the
 * selection changes. The listener reads the latest selected portfolio, rule and association from
 * the shared selection handler rather than from the object passed in. Read-only mode keeps both
 * buttons disabled.
 */
package com.brabetor.client.composites.gips.settings.strategy;

import com.brabetor.client.composites.gips.settings.strategy.utils.CompositeStrategyUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class EnableCompositeAssocButtonsListener implements MoSelectionListener {

    private final CompositeStrategyUtils.ButtonsPanel buttonsPanel;
    private final MoSelectionHandler selectionHandler;
    private final boolean readOnly;

    EnableCompositeAssocButtonsListener(CompositeStrategyUtils.ButtonsPanel buttonsPanel, MoSelectionHandler selectionHandler, boolean readOnly) {
        this.buttonsPanel = buttonsPanel;
        this.selectionHandler = selectionHandler;
        this.readOnly = readOnly;
    }

    @Override
    public void moSelected(ManagedObject mo) {
        boolean compositeIsSelected = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE) != null;
        boolean ruleIsSelected = selectionHandler.getLastSelectedMo(CompositeStrategyRuleXmlType.INSTANCE) != null;
        // Each flag only checks whether the handler holds a last selection of that type, so
        // selecting one type does not clear the others.
        boolean compositeAssocIsSelected = selectionHandler.getLastSelectedMo(CompositeStrategyAssocType.INSTANCE) != null;

        // Add needs both a composite and a rule, while remove needs an existing association and a
        // rule; for example, with only a rule selected both buttons stay off.
        buttonsPanel.getAddButton().setEnabled(!readOnly && compositeIsSelected && ruleIsSelected);
        buttonsPanel.getRemoveButton().setEnabled(!readOnly && compositeAssocIsSelected && ruleIsSelected);
    }

    @Override
    public void mosSelected(ManagedObject[] mos) {
        // moSelected ignores its argument and recomputes everything from the selection handler, so
        // passing only the first element loses nothing.
        moSelected(mos[0]);
    }
}
