/*
 * Registers one open-frame action provider, keyed by FUAManagementType.INSTANCE, in the open-frame
 * action repository when the agent is initialized, so that type gets the frame-opening action from
 * OpenFundUniverseAnalysisManagementFrameAction.
 */
package com.brabetor.client.actions;

import com.brabetor.client.composites.fundUniverseAnalysis.launch.actions.OpenFundUniverseAnalysisManagementFrameAction;
import com.brabetor.client.injection.Agent;
import com.brabetor.metamodel.fua.FUAManagementType;

@OpenFrameActionAgent
public class CompositeActionAgent implements Agent<OpenFrameActionCreatorRepository> {
    @Override
    public void initialize(final OpenFrameActionCreatorRepository repositoryInitializer) {
        repositoryInitializer.register(FUAManagementType.INSTANCE, OpenFundUniverseAnalysisManagementFrameAction.getOpenFrameProvider());
    }

}
