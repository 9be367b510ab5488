/*
 * Holds finished treatment executions. It can be refilled from a set, grown or shrunk one
 * execution at a time, or cleared. It reports counts of root executions, both in total and split
 * into ok, warning and error outcomes, and notifies a status-bar tooltip listener.
 */
package com.brabetor.client.tech.processes.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;

public interface FinishedProcessesContainer
{

    void updateFinishedProcessesMoSet(MoSet finishedProcessesMos, MoAccess access);

    void addNewFinishedProcess(ManagedObject treatmentExecMo, MoAccess access);

    void remove(ManagedObject treatmentExecMo);

    void removeAll();

    int getRootProcessCount();

    void reset();

    void setEventListener(UpdateStatusBarTooltip updateStatusBarTooltip);

    int getRootExecOkCount();

    int getRootExecWarningCount();

    int getRootExecErrorCount();

}
