/*
 * Contract for a follow-up handler bound to one type id: getType is the key it is registered
 * under, createFollowUpPanel builds its panel, and clickInFollowUpOccured reacts to a click in the
 * follow-up view.
 */
package com.brabetor.client.tech.processes.followup.specific;

import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;

public interface SpecificFollowUp
{

    Integer getType();

    FollowUpPanel createFollowUpPanel(MoAccess moAccess, MoSelectionHandler treatmentDefBrowser, Integer[] runningStatus, Long rowCheckTooLong);

    void clickInFollowUpOccured(ManagedObject mo, ManagedObject followUpResultMo, ManagedObject treatmentExecMo, MoSet moSet, MoAccess moAccess, Component parentComponent);

}
