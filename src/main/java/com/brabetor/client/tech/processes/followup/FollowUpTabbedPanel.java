/*
 * Contract for a tabbed follow-up view with a filter panel, bound to one entity, that reports and
 * commits edits.
 */
package com.brabetor.client.tech.processes.followup;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public interface FollowUpTabbedPanel {
	
	JTabbedPane createTabbedPane();
	
	JPanel getFilterPanel();
	
	void setEntityId(Integer entityId);
	
	boolean isModified();
	
	boolean commit();
}
