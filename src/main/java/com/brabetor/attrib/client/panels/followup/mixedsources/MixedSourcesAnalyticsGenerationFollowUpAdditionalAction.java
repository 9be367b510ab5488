/*
 * Follow-up handling for type 503: it builds the mixed-sources panel for that type and ignores
 * clicks on follow-up rows.
 */
package com.brabetor.attrib.client.panels.followup.mixedsources;

import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;

public class MixedSourcesAnalyticsGenerationFollowUpAdditionalAction implements SpecificFollowUp {

    @Override
    public Integer getType() {
        // Must match the 503 the panel hands to its superclass, so change both together.
        return 503;
    }

    @Override
    public FollowUpPanel createFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId) {
        // The treatment definition ids are dropped, because the panel keys only on its fixed type
        // and the execution id. The constructor is package-private, so this action is how the
        // panel gets created.
        return new FollowUpMixedSourcesAnalyticsGenerationPanel(moAccess, selectionHandler, execId);
    }

    @Override
    public void clickInFollowUpOccured(ManagedObject treatmentExecMo, ManagedObject followUpMo, ManagedObject lastSelectedTreatmentResultMo,
            MoSet moSet, MoAccess moAccess, Component parent) {
        // Nothing to do on click
    }

}
