/*
 * Removes the last selected composition-date version together with every benchmark definition
 * beginning on its date. Its period is then merged into the period that ends where it begins. The
 * action follows the selection handler: it is disabled when nothing is selected, disabled with an
 * explanatory tooltip when hasAPortfolioCompoAtThisDate reports a composition for the selected
 * row, and enabled otherwise. After a delete it disables itself until the next selection event.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights.BmkStrategicWeightsPanel.PortfolioCompoDateType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.AggregatedPortfolioBmkDefinitionType;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Remove a version of portfolio composition
 *
 */
class DeleteVersionAction extends CustomAbstractAction {

    private static final ImageIcon DELETE_ICON = IconsResource.getImageIcon("button-delete");

    /**
     * Shared store edited by the delete; changes are not committed here.
     */
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;

    DeleteVersionAction(MoSet moSet, MoSelectionHandler selectionHandler) {
        super();
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;

        putValue(Action.NAME, ATRResource.getString("stratWeight.delete"));
        putValue(Action.SMALL_ICON, DELETE_ICON);
        setToolTipText("stratWeight.delete");

        // All is disabled at startup
        setEnabled(false);

        // Update button state when the selection changes
        selectionHandler.addListener(PortfolioCompoDateType.INSTANCE, new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // Tooltip keys differ by reason: with no selection the plain delete text stays,
                // while a blocked row shows the unable-to-delete text.
                if (mo == null) {
                    setDisabledNotSelected();
                } else if (PtfCompoAndPtfBmkDefUtils.hasAPortfolioCompoAtThisDate(mo, DeleteVersionAction.this.moSet)) {
                    setDisabledUnableToDelete();
                } else {
                    setEnabled();
                }
            }
        });
    }

    public void actionPerformed() {
        ManagedObject selectedMo = selectionHandler.getLastSelectedMo(PortfolioCompoDateType.INSTANCE);

        // Guards against a call arriving when there is no current selection.
        if (selectedMo == null) {
            return;
        }

        Date beginDate = selectedMo.get(PortfolioCompoDateType.BEGIN_DATE);
        // All definitions with the selected begin date are removed, whatever their parent and
        // child portfolios.
        MoList ptfBmkDefMos = moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE, new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, beginDate));

        for (ManagedObject ptfBmkDefMo : ptfBmkDefMos) {
            moSet.delete(ptfBmkDefMo.getKey());
        }

        // The preceding period is the row whose end date equals the selected begin date. When
        // there is none, the definitions above are already deleted, but the selected row is kept
        // and the action disables itself.
        MoList compoDateMos = moSet.find(PortfolioCompoDateType.INSTANCE, PortfolioCompoDateType.END_DATE, beginDate);

        if (compoDateMos.isEmpty()) {
            setDisabledUnableToDelete();
            return;
        }

        Date endDate = selectedMo.get(PortfolioCompoDateType.END_DATE);
        ManagedObject compoDateMo = compoDateMos.getFirstOrNull();

        moSet.delete(selectedMo.getKey());
        // The preceding row takes over the removed row's end. Example: with [1 Jan, 1 Mar) and [1
        // Mar, 1 Jun), deleting the second leaves [1 Jan, 1 Jun), and a null end makes the merged
        // row open-ended.
        moSet.update(compoDateMo.getKey(), PortfolioCompoDateType.END_DATE, endDate);

        // The selection has not changed, so the state is reset here, and the listener sets it
        // again on the next selection.
        setDisabledUnableToDelete();
    }

    private void setDisabledUnableToDelete() {
        setEnabled(false);
        setToolTipText("stratWeight.unableToDelete");
    }

    private void setEnabled() {
        setEnabled(true);
        setToolTipText("stratWeight.delete");
    }

    private void setDisabledNotSelected() {
        setEnabled(false);
        setToolTipText("stratWeight.delete");
    }

    /**
     * Takes a resource key rather than text, and uses the resolved string for both the short and
     * the long description.
     */
    private void setToolTipText(String textKey) {
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString(textKey));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString(textKey));
    }

}
