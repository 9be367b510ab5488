/*
 * Registers, in the open-frame action creator repository it is given, the open-frame provider from
 * PortfolioManagerOpenFrameAction for portfolio manager objects.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.openframeactions;

import com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.actions.PortfolioManagerOpenFrameAction;
import com.brabetor.client.actions.OpenFrameActionAgent;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.injection.Agent;
import com.brabetor.metamodel.gips.PortfolioManagerType;

@OpenFrameActionAgent
public class GlobalActionAgent implements Agent<OpenFrameActionCreatorRepository> {

    @Override
    public void initialize(OpenFrameActionCreatorRepository repositoryInitializer) {
        // Registers one type and provider pair; initialize adds nothing else to the repository.
        repositoryInitializer.register(PortfolioManagerType.INSTANCE, PortfolioManagerOpenFrameAction.getOpenFrameProvider());
    }
}
