/*
 * Maps two frame types to the internal frame classes that open for them, segmentation parameters
 * and carve-out settings. It does this by registering one generic open-frame functor per pair with
 * the repository given to initialize. Nothing is registered until the injection code calls
 * initialize, and adding another shortcut means adding another register call built the same way.
 */
package com.brabetor.client.eqafia;

import com.brabetor.client.eqafia.params.SegmentationParamIFrame;
import com.brabetor.client.eqafia.params.carveout.CarveOutSettingFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.CarveOutSettingFrameType;
import com.brabetor.client.framemanager.types.SegmentationParamFrameType;
import com.brabetor.client.injection.Agent;

@FrameAgent
public class EqaFiaShortcuts implements Agent<OpenFrameRepositoryInitializer> {

    @Override
    public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
        // Each functor ties a frame type singleton to the frame class used when a request for that
        // type is opened.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(SegmentationParamFrameType.INSTANCE, SegmentationParamIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(CarveOutSettingFrameType.INSTANCE, CarveOutSettingFrame.class));
    }

}
