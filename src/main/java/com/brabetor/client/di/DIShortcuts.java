/*
 * Agent that registers two frame openers with the open-frame repository when initialized: the
 * transcodification frame through GenericOpenFrameFunctor.one and the format frame through
 * GenericOpenFrameFunctor.many, each bound to its frame type and frame class.
 */
package com.brabetor.client.di;

import com.brabetor.client.di.format.DIFormatFrame;
import com.brabetor.client.di.transco.DITranscodificationFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.DIFormatFrameType;
import com.brabetor.client.framemanager.types.DITranscodificationFrameType;
import com.brabetor.client.injection.Agent;

@FrameAgent
public class DIShortcuts implements Agent<OpenFrameRepositoryInitializer> {

    @Override
    public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
        repositoryInitializer.register(GenericOpenFrameFunctor.one(DITranscodificationFrameType.INSTANCE,
                DITranscodificationFrame.class));

        repositoryInitializer.register(GenericOpenFrameFunctor.many(DIFormatFrameType.INSTANCE, DIFormatFrame.class));
    }

}
