/*
 * Tells the frame repository how to open three frame types: the total-return setting groups frame,
 * the total-return setting frame and the back-end loads frame. Each GenericOpenFrameFunctor.one
 * call pairs a frame-type singleton with the internal frame class to open for it. The class is
 * marked @FrameAgent and implements Agent for OpenFrameRepositoryInitializer, so its initialize
 * receives the initializer to register with.
 */
package com.brabetor.client.totalreturn;

import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.BackEndLoadsFrameType;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType;
import com.brabetor.client.framemanager.types.TotalReturnSettingGroupsFrameType;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.totalreturn.backendload.BackEndLoadsFrame;
import com.brabetor.client.totalreturn.externalperf.frames.TotalReturnSettingFrame;
import com.brabetor.client.totalreturn.externalperf.frames.TotalReturnSettingGroupsFrame;

@FrameAgent
public class TotalReturnShortcuts implements Agent<OpenFrameRepositoryInitializer> {

    @Override
    public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
        // Registers the three functors in turn, each call passing one frame-type singleton
        // together with its frame class.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(TotalReturnSettingGroupsFrameType.INSTANCE,
                TotalReturnSettingGroupsFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(TotalReturnSettingFrameType.INSTANCE,
                TotalReturnSettingFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(BackEndLoadsFrameType.INSTANCE,
                BackEndLoadsFrame.class));
    }

}
