/*
 * Registers this module's follow-up handlers with the follow-up repository. The framework passes a
 * SpecificFollowUpRepositoryInitializer to initialize, and initialize registers eight handler
 * instances in order: three SMS handlers, then handlers for check comments, check classification,
 * price revaluation, mixed-sources analytics generation and assimilation. Each handler reports a
 * type id through getType, builds the panel for that type and reacts to clicks in the follow-up
 * view.
 */
package com.brabetor.attrib.client.panels.followup;

import com.brabetor.attrib.client.panels.followup.assimilation.AssimilationFollowUpAdditionalAction;
import com.brabetor.attrib.client.panels.followup.checks.CheckClassificationFollowUpAdditionalAction;
import com.brabetor.attrib.client.panels.followup.checks.CheckCommentFollowUpAdditionalAction;
import com.brabetor.attrib.client.panels.followup.integration.PriceRevaluationFollowUpAdditionalAction;
import com.brabetor.attrib.client.panels.followup.mixedsources.MixedSourcesAnalyticsGenerationFollowUpAdditionalAction;
import com.brabetor.attrib.client.panels.followup.sms.SmsFollowUpAdditionalAction;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.tech.processes.followup.FollowUpAgent;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUpRepositoryInitializer;

@FollowUpAgent
public class GlobalFollowUpAgent implements Agent<SpecificFollowUpRepositoryInitializer> {

	@Override
	public void initialize(SpecificFollowUpRepositoryInitializer repositoryInitializer) {
		// The three SMS registrations differ only in their constructor argument, so each yields a
		// separate handler instance.
		repositoryInitializer.register(new SmsFollowUpAdditionalAction(8));
		repositoryInitializer.register(new SmsFollowUpAdditionalAction(10));
		repositoryInitializer.register(new SmsFollowUpAdditionalAction(14));
		repositoryInitializer.register(new CheckCommentFollowUpAdditionalAction());
		repositoryInitializer.register(new CheckClassificationFollowUpAdditionalAction());
		repositoryInitializer.register(new PriceRevaluationFollowUpAdditionalAction());
		repositoryInitializer.register(new MixedSourcesAnalyticsGenerationFollowUpAdditionalAction());
		repositoryInitializer.register(new AssimilationFollowUpAdditionalAction());
	}

}
