/*
 * Abstract panel that the follow-up frame embeds; the frame calls selectTreatmentExec once built
 * and asks getFollowUpTitle for its title.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.gui.mo.panel.AbstractJMoPanel;

public abstract class FollowUpPanel extends AbstractJMoPanel {

	public abstract void selectTreatmentExec(Long execId);
	
	public abstract FollowUpTitleProvider getFollowUpTitle(int treatmentDefId);
	
	public enum EntitiesLoadingPolicy {
		RESTRICTIVE,
		BULK;
	}
	
	
}
