/*
 * Registers the FIA windows with the open-frame repository when this agent is initialized. Each
 * register call pairs a frame-type singleton with the frame class it opens, through
 * GenericOpenFrameFunctor. Of the eight registrations, six use one and two use many. That factory
 * choice is the only difference between them. Adding a new FIA window means adding another
 * register call here with its type and class.
 */
package com.brabetor.client.fia;

import com.brabetor.client.fia.audit.AuditTauxFrame;
import com.brabetor.client.fia.cashflows.CashFlowsFrame;
import com.brabetor.client.fia.datacontrol.FIADataControlSettingFrame;
import com.brabetor.client.fia.effectoverride.EffectOverrideFrame;
import com.brabetor.client.fia.effectoverride.EffectOverridePreviewFrame;
import com.brabetor.client.fia.effectoverride.EffectOverrideTemplateUsageFrame;
import com.brabetor.client.fia.volatilityeffect.ViewVolatilityDurationIFrame;
import com.brabetor.client.fia.volatilityeffect.ViewVolatilitySurfaceIFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.AuditTauxFrameType;
import com.brabetor.client.framemanager.types.CashFlowsFrameType;
import com.brabetor.client.framemanager.types.EffectOverrideFrameType;
import com.brabetor.client.framemanager.types.EffectOverridePreviewFrameType;
import com.brabetor.client.framemanager.types.EffectOverrideTemplateUsageFrameType;
import com.brabetor.client.framemanager.types.FIADataControlFrameType;
import com.brabetor.client.framemanager.types.ViewVolatilityDurationFrameType;
import com.brabetor.client.framemanager.types.ViewVolatilitySurfaceFrameType;
import com.brabetor.client.injection.Agent;

@FrameAgent
public class FIAShortcuts implements Agent<OpenFrameRepositoryInitializer> {
    @Override
    public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
        repositoryInitializer.register(
                GenericOpenFrameFunctor.one(ViewVolatilityDurationFrameType.INSTANCE, ViewVolatilityDurationIFrame.class));
        repositoryInitializer.register(
                GenericOpenFrameFunctor.one(ViewVolatilitySurfaceFrameType.INSTANCE, ViewVolatilitySurfaceIFrame.class));
        repositoryInitializer.register(
                GenericOpenFrameFunctor.one(CashFlowsFrameType.INSTANCE, CashFlowsFrame.class));
        repositoryInitializer.register(
                GenericOpenFrameFunctor.one(EffectOverrideTemplateUsageFrameType.INSTANCE, EffectOverrideTemplateUsageFrame.class)
        );
        // The effect override frame and its preview, registered just below, use many. Every other
        // registration here uses one.
        repositoryInitializer.register(
                GenericOpenFrameFunctor.many(EffectOverrideFrameType.INSTANCE, EffectOverrideFrame.class)
        );
        repositoryInitializer.register(
                GenericOpenFrameFunctor.many(EffectOverridePreviewFrameType.INSTANCE, EffectOverridePreviewFrame.class)
        );
        repositoryInitializer.register(
                GenericOpenFrameFunctor.one(AuditTauxFrameType.INSTANCE, AuditTauxFrame.class)
        );
        // The data control setting frame is registered under FIADataControlFrameType.
        repositoryInitializer.register(
                GenericOpenFrameFunctor.one(FIADataControlFrameType.INSTANCE, FIADataControlSettingFrame.class)
        );
    }
}
