/*
 * SMS follow-up action bound to one treatment definition id, which it reports as its type. It
 * builds FollowUpSmsPanel for the follow-up view. On a click in a follow-up it opens the same SMS
 * detail display as the panel's double click, using the follow-up's entity id as the portfolio id.
 */
package com.brabetor.attrib.client.panels.followup.sms;

import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.client.tech.processes.followup.FollowUpType;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.datamgt.ws.SmsResultService;
import com.brabetor.wservices.ServiceProxyFactory;

import java.awt.Component;

public class SmsFollowUpAdditionalAction implements SpecificFollowUp {

    /**
     * One instance per treatment definition id, so the same class can be registered for several
     * ids.
     */
    private final int treatmentDefId;

    public SmsFollowUpAdditionalAction(int treatmentDefId) {
        this.treatmentDefId = treatmentDefId;
    }

    @Override
    public Integer getType() {
        return treatmentDefId;
    }

    @Override
    public FollowUpPanel createFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId) {
        // getSmsService is called again for every panel creation and every click; no proxy is held
        // in a field.
        return new FollowUpSmsPanel(moAccess, selectionHandler, treatmentDefIds, execId, getSmsService());
    }

    @Override
    public void clickInFollowUpOccured(ManagedObject treatmentExecMo, ManagedObject followUpMo, ManagedObject lastSelectedTreatmentResultMo,
            MoSet moSet, MoAccess moAccess, Component parent) {
        // Uses the follow-up passed in, unlike the panel's double click, which reads the current
        // selection.
        int portfolioId = followUpMo.get(FollowUpType.ENTITY_ID);
        OpenSmsResultFunctor.displaySmsDetails(lastSelectedTreatmentResultMo, portfolioId, moAccess, parent, getSmsService());
    }

    private static SmsResultService getSmsService() {
        // Returns a proxy for the SmsResultService interface from ServiceProxyFactory.
        return ServiceProxyFactory.getProxyInstance(SmsResultService.class);
    }

}
