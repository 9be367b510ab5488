/*
 * Workflow task panel agent whose initialize adds nothing to the repository it is given.
 */
package com.brabetor.treatments.panelprovider;

import com.brabetor.client.injection.Agent;
import com.brabetor.client.workflow.WorkflowTaskPanel;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;

/** provider. */
@WorkflowTaskPanel
public class AllTaskPanelRepository implements Agent<WorkflowTaskPanelRespository> {

  public void initialize(final WorkflowTaskPanelRespository repositoryInitializer) {
  }

}
