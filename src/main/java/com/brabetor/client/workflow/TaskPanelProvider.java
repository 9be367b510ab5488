/*
 * Contract for a plug-in that supplies the specialized editing panel for one treatment type of a
 * workflow task, and checks that task when it is committed.
 */
package com.brabetor.client.workflow;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import javax.swing.JPanel;

public interface TaskPanelProvider
{
    /**
     * The repository stores the provider under this key, so it keeps one provider per treatment
     * type.
     */
    public ObjectType getTreatmentType();

    public JPanel getSpecializedPanel(ManagedObject taskMo,
                                      MoSet moSet,
                                      MoAccess access,
                                      MoSelectionHandler mosh,
                                      boolean creation);

    /**
     * Gets the task's new and old state plus the moSet, and writes any problem into the given
     * report.
     */
    public void checkOnCommit(ManagedObject taskMo,
                              ManagedObject taskOldMo,
                              MoSet moSet,
                              MoReport anError);
}
