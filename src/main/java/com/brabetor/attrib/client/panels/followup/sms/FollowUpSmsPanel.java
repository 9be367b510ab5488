/*
 * Follow-up panel for SMS treatments that replaces the standard reaction to choosing a follow-up
 * entry. On each selection it clears the selected treatment result and empties the right side of
 * the split. For a non-null entry it then installs a fresh result split panel whose table opens
 * SMS details on double click through OpenSmsResultFunctor. It also reports which message ids
 * count as errors; apart from the generic one, these are the ids the functor opens dedicated
 * windows for.
 */
package com.brabetor.attrib.client.panels.followup.sms;

import com.brabetor.client.tech.processes.followup.FollowUpResultsPanelManager;
import com.brabetor.client.tech.processes.followup.FollowUpType;
import com.brabetor.client.tech.processes.followup.MoFollowUpPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.interfaces.datamgt.ws.SmsResultService;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.typology.TMsgType;

import java.awt.Container;
import java.util.Arrays;
import java.util.HashSet;

public class FollowUpSmsPanel extends MoFollowUpPanel {

    /**
     * Web-service client that is only handed on to the detail display when a result is
     * double-clicked.
     */
    private final SmsResultService smsResultService;

    public FollowUpSmsPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId, SmsResultService smsResultService) {
        super(moAccess, selectionHandler, treatmentDefIds, execId);
        this.smsResultService = smsResultService;
    }

    @Override
    protected void addFollowUpTypeListener() {
        selectionHandler.addListener(FollowUpType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject followUpMo) {
                // Runs before the right side is rebuilt, so a result chosen under the previous
                // follow-up entry does not stay selected.
                selectionHandler.clearSelection(TreatmentResultType.INSTANCE);
                ((Container) mainSplit.getRightComponent()).removeAll();
                // A deselection leaves the right side empty.
                if (followUpMo == null) {
                    return;
                }
                mainSplit.add(followUpResultsPanelManager.createResultSplitPanel(false), "right");
                followUpResultsPanelManager.addActionOnResultTable(new FollowUpResultsPanelManager.OnDoubleClickFunctor() {
                    @Override
                    public void process(ManagedObject lastSelectedTreatmentResultMo) {
                        // Reads the follow-up entry at click time rather than the one passed to
                        // the listener, so the portfolio id follows the current selection.
                        ManagedObject followUpMo = selectionHandler.getLastSelectedMo(FollowUpType.INSTANCE);
                        int portfolioId = followUpMo.get(FollowUpType.ENTITY_ID);
                        OpenSmsResultFunctor.displaySmsDetails(lastSelectedTreatmentResultMo, portfolioId, moAccess, FollowUpSmsPanel.this, smsResultService);
                    }
                });
                // Runs after the new split panel is installed, so its bottom panel starts empty
                // for each follow-up entry.
                followUpResultsPanelManager.removeAllFromBottomPanel();
            }
        });
    }

    @Override
    protected HashSet<Integer> getErrorMessageIds() {
        // The generic error message id plus 36, 80, 81, 155 and 130, which are exactly the cases
        // OpenSmsResultFunctor dispatches on.
        return new HashSet<Integer>(Arrays.asList(TMsgType.MO_MESSAGE_ERROR.get(TMsgType.ID),
                36, 80, 81, 155,
                130));
    }

}
