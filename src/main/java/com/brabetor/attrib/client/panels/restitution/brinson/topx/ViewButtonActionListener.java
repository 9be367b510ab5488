/*
 * Runs when the view button is pressed: it refreshes and checks the criteria, then replaces the
 * panel's object type contents in the shared moSet with the best and worst result rows, and
 * finally refreshes the tables. The panel supplies the result rows and the object type, and
 * OrderProvider selects which rows are shown.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.results.AttrResult;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class ViewButtonActionListener implements ActionListener {
    private final MoSet moSet;
    private final CriteriaProvider criteriaProvider;
    private final ResultValueCriteriaProvider resultValueCriteriaProvider;
    private final MoDescriptionHandler descriptionHandler;
    private final AttrResult attrResult;
    private final RestitutionTopXPanel parentPanel;
    private final MoFilter additionalFilter;

    ViewButtonActionListener(MoSet moSet,
                             CriteriaProvider criteriaProvider,
                             ResultValueCriteriaProvider resultValueCriteriaProvider,
                             MoDescriptionHandler descriptionHandler,
                             AttrResult attrResult, RestitutionTopXPanel parentPanel,
                             MoFilter additionalFilter) {
        this.moSet = moSet;
        this.criteriaProvider = criteriaProvider;
        this.resultValueCriteriaProvider = resultValueCriteriaProvider;
        this.descriptionHandler = descriptionHandler;
        this.attrResult = attrResult;
        this.parentPanel = parentPanel;
        this.additionalFilter = additionalFilter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The criteria are re-read first so that validation and the computation below use the
        // user's current selections.
        resultValueCriteriaProvider.initSelectedCriteria();
        parentPanel.updateBorderOfBestWorstResultsTables();
        // On invalid input the method returns before touching moSet, so the previous results stay
        // on screen.
        if (!criteriaProvider.isValidInput()) {
            MessageDialog.showMessageWarningDialog(parentPanel, ATRResource.getString("topx.invalidMaxResultsValue.title"), ATRResource.getString("topx.invalidMaxResultsValue"));
            return;
        }

        if (criteriaProvider.getField() == null) {
            // With no criterion field the table is emptied, and the method returns before
            // updateTopWorstTables is called.
            moSet.reset(new ObjectType[]{parentPanel.getObjectType()}, Collections.<ManagedObject>emptyList());
            return;
        } else {
            List<ManagedObject> resultMos = parentPanel.getResultMos(criteriaProvider);
            // additionalFilter is applied after the panel's own filters in getResultMos.
            MoList filteredResultMos = MoUtils.filter(resultMos, additionalFilter);
            Set<ManagedObject> bestWorstResultMos = OrderProvider.initialise(filteredResultMos, moSet, criteriaProvider, descriptionHandler, attrResult, parentPanel).compute().getBestWorstResultMos();

            // The reset also runs when the set is empty, which clears any old rows.
            moSet.reset(new ObjectType[]{parentPanel.getObjectType()}, bestWorstResultMos);

            // The warning only informs the user; updateTopWorstTables still runs afterwards.
            if (bestWorstResultMos.isEmpty()) {
                MessageDialog.showMessageWarningDialog(parentPanel, ATRResource.getString("topx.noResultsWithNonNullValueForCriteria.title"), ATRResource.getString("topx.noResultsWithNonNullValueForCriteria"));
            }
        }
        parentPanel.updateTopWorstTables(criteriaProvider);
    }
}
