/*
 * Registers four frame openers with the open-frame repository when the agent is initialized. Each
 * opener pairs a frame type's singleton INSTANCE with the internal frame class to open for it. The
 * table-parameter and process-in-progress frames are built with GenericOpenFrameFunctor.one. The
 * two managed-object follow-up frames, single and multi-execution, are built with
 * GenericOpenFrameFunctor.many. The class keeps no state, and initialize is its only method.
 */
package com.brabetor.client.tech;

import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.MoFollowUpFrameType;
import com.brabetor.client.framemanager.types.MoFollowUpMultiExecFrameType;
import com.brabetor.client.framemanager.types.ProcessInProgressFrameType;
import com.brabetor.client.framemanager.types.TableParameterFrameType;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.tech.processes.ProcessInProgressFrame;
import com.brabetor.client.tech.processes.followup.MoFollowUpIFrame;
import com.brabetor.client.tech.processes.followup.MoFollowUpMultiExecIFrame;
import com.brabetor.client.tech.tablemodels.TableParameterIFrame;

@FrameAgent
public class TechShortcuts implements Agent<OpenFrameRepositoryInitializer> {

	@Override
	public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
		repositoryInitializer.register(GenericOpenFrameFunctor.one(
				TableParameterFrameType.INSTANCE, TableParameterIFrame.class));
		repositoryInitializer.register(GenericOpenFrameFunctor.one(
				ProcessInProgressFrameType.INSTANCE, ProcessInProgressFrame.class));
		repositoryInitializer.register(GenericOpenFrameFunctor.many(
				MoFollowUpFrameType.INSTANCE, MoFollowUpIFrame.class));
		repositoryInitializer.register(GenericOpenFrameFunctor.many(
				MoFollowUpMultiExecFrameType.INSTANCE, MoFollowUpMultiExecIFrame.class));
	}

}
