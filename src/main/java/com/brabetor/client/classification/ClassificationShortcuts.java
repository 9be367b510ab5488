/*
 * When the agent is initialised, it registers two frame openers with the repository.
 * ClassificationFrameType opens ClassificationMoIFrame through GenericOpenFrameFunctor.one, and
 * ClassificationRestitutionStrucCheckFrameType opens ClassificationRestitutionStrucCheckIFrame
 * through GenericOpenFrameFunctor.many.
 */
package com.brabetor.client.classification;

import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.ClassificationFrameType;
import com.brabetor.client.framemanager.types.ClassificationRestitutionStrucCheckFrameType;
import com.brabetor.client.injection.Agent;

@FrameAgent
public class ClassificationShortcuts implements
        Agent<OpenFrameRepositoryInitializer> {

    @Override
    public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
        repositoryInitializer.register(GenericOpenFrameFunctor.one(
                ClassificationFrameType.INSTANCE, ClassificationMoIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(
                ClassificationRestitutionStrucCheckFrameType.INSTANCE,
                ClassificationRestitutionStrucCheckIFrame.class));

    }

}
