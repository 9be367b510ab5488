/*
 * Maps each composite-related frame type to the Swing frame class that opens for it, by giving the
 * open-frame repository one GenericOpenFrameFunctor per type when the agent is initialized. The
 * repository is filled only by the register calls inside initialize, so a frame type left out here
 * gets no opener from this agent. Each functor comes from one of three factories (one,
 * oneQualified or many), and besides the frame class that choice is the only per-type setting made
 * here. Some frame classes are registered under more than one type, so one class can answer
 * several frame types.
 */
package com.brabetor.client.composites;

import com.brabetor.client.composites.fundUniverseAnalysis.frames.FundUniverseAnalysisControlIFrame;
import com.brabetor.client.composites.fundUniverseAnalysis.frames.FundUniverseAnalysisManagementIFrame;
import com.brabetor.client.composites.gips.firm.ViewPortfolioFirmAssignationIFrame;
import com.brabetor.client.composites.gips.firm.associations.FirmPortfolioAssociationsFrame;
import com.brabetor.client.composites.gips.firm.characteristics.FirmIFrame;
import com.brabetor.client.composites.gips.portfolioreturns.GipsPortfolioReturnsResultsFrame;
import com.brabetor.client.composites.gips.portfolioreturns.LaunchGipsComputePortfolioReturnsFrame;
import com.brabetor.client.composites.gips.portfolioreturns.LaunchGipsPurgePortfolioReturnsFrame;
import com.brabetor.client.composites.gips.referenceassociation.ReferenceAssociationFrame;
import com.brabetor.client.composites.gips.results.compositeresults.GipsPurgeCompositeResultsFrame;
import com.brabetor.client.composites.gips.results.firmresults.GipsPurgeAUMFrame;
import com.brabetor.client.composites.gips.results.restitution.elementary.GipsElementaryResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.historical.GipsHistoricalResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultsFrame;
import com.brabetor.client.composites.gips.settings.ReportingCompositeCurrenciesFrame;
import com.brabetor.client.composites.gips.settings.returnsetting.CompositeReturnSettingsAssociationsFrame;
import com.brabetor.client.composites.gips.settings.returnsetting.CompositeReturnSettingsFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.CompositeReturnSettingsAssociationsOnCompositeFrameType;
import com.brabetor.client.framemanager.types.CompositeReturnSettingsAssociationsOnSettingFrameType;
import com.brabetor.client.framemanager.types.CompositeReturnSettingsFrameType;
import com.brabetor.client.framemanager.types.FirmFrameType;
import com.brabetor.client.framemanager.types.FirmPortfolioAssociationsFrameType;
import com.brabetor.client.framemanager.types.FundUniverseAnalysisControlFrameType;
import com.brabetor.client.framemanager.types.FundUniverseAnalysisManagementFrameType;
import com.brabetor.client.framemanager.types.GipsCompositeResultsFrameType;
import com.brabetor.client.framemanager.types.GipsElementaryResultsFrameType;
import com.brabetor.client.framemanager.types.GipsFirmResultsFrameType;
import com.brabetor.client.framemanager.types.GipsHistoricalResultsFrameType;
import com.brabetor.client.framemanager.types.GipsPortfolioReturnsResultsFrameType;
import com.brabetor.client.framemanager.types.GipsPurgeAUMFrameType;
import com.brabetor.client.framemanager.types.GipsPurgeCompositeResultsFrameType;
import com.brabetor.client.framemanager.types.LaunchGipsComputePortfolioReturnsFrameType;
import com.brabetor.client.framemanager.types.LaunchGipsPurgePortfolioReturnsFrameType;
import com.brabetor.client.framemanager.types.PortfolioFirmAssignationFrameType;
import com.brabetor.client.framemanager.types.ReferenceAssociationFrameType;
import com.brabetor.client.framemanager.types.ReportingCompositeCurrenciesFrameType;
import com.brabetor.client.injection.Agent;

/**
 * Implementing Agent with OpenFrameRepositoryInitializer is what makes initialize receive the
 * repository initializer that it fills.
 */
@FrameAgent
public class CompositesShortcuts implements Agent<OpenFrameRepositoryInitializer> {

    /**
     * Each entry pairs a frame type's shared INSTANCE with a concrete frame class; adding a frame
     * means adding one such line, using the factory that matches how the frame is to be opened.
     */
    @Override
    public void initialize(final OpenFrameRepositoryInitializer repositoryInitializer) {
        // The two launch frames for computing and purging portfolio returns both use the one
        // factory, unlike the portfolio-returns results frame below, which uses many.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(LaunchGipsComputePortfolioReturnsFrameType.INSTANCE, LaunchGipsComputePortfolioReturnsFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(LaunchGipsPurgePortfolioReturnsFrameType.INSTANCE, LaunchGipsPurgePortfolioReturnsFrame.class));

        // GipsResultsFrame is registered under both the composite-results and the firm-results
        // types, so either type resolves to the same class; both use oneQualified, and changing
        // the factory for only one would make the two views open differently.
        repositoryInitializer
                .register(GenericOpenFrameFunctor.oneQualified(GipsCompositeResultsFrameType.INSTANCE, GipsResultsFrame.class));
        repositoryInitializer
                .register(GenericOpenFrameFunctor.oneQualified(GipsFirmResultsFrameType.INSTANCE, GipsResultsFrame.class));
        // Historical results also use oneQualified, even though this frame class is registered
        // under only one type.
        repositoryInitializer
                .register(GenericOpenFrameFunctor.oneQualified(GipsHistoricalResultsFrameType.INSTANCE, GipsHistoricalResultsFrame.class));
        // From here through the elementary results, the results and purge frames all use many, in
        // contrast to the launch frames at the top, which use one.
        repositoryInitializer
                .register(GenericOpenFrameFunctor.many(GipsPortfolioReturnsResultsFrameType.INSTANCE, GipsPortfolioReturnsResultsFrame.class));

        repositoryInitializer.register(GenericOpenFrameFunctor.many(GipsPurgeAUMFrameType.INSTANCE, GipsPurgeAUMFrame.class));
        repositoryInitializer
                .register(GenericOpenFrameFunctor.many(GipsPurgeCompositeResultsFrameType.INSTANCE, GipsPurgeCompositeResultsFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(GipsElementaryResultsFrameType.INSTANCE, GipsElementaryResultsFrame.class));

        // FUA
        // launch for FundUniverseAnalysisManagementFrame
        repositoryInitializer
                .register(GenericOpenFrameFunctor.many(FundUniverseAnalysisManagementFrameType.INSTANCE, FundUniverseAnalysisManagementIFrame.class));
        // launch for FundUniverseAnalysisControlFrame
        repositoryInitializer
                .register(GenericOpenFrameFunctor.many(FundUniverseAnalysisControlFrameType.INSTANCE, FundUniverseAnalysisControlIFrame.class));

        // launching of the ReportingCompositeCurrenciesFrame
        repositoryInitializer
                .register(GenericOpenFrameFunctor.one(ReportingCompositeCurrenciesFrameType.INSTANCE, ReportingCompositeCurrenciesFrame.class));

        // ReferenceAssociationFrame uses many, while the firm association and assignation frames
        // that follow use one.
        repositoryInitializer.register(GenericOpenFrameFunctor.many(ReferenceAssociationFrameType.INSTANCE, ReferenceAssociationFrame.class));

        repositoryInitializer.register(GenericOpenFrameFunctor.one(FirmPortfolioAssociationsFrameType.INSTANCE, FirmPortfolioAssociationsFrame.class));

        // The frame type and frame class names differ here (PortfolioFirmAssignation versus
        // ViewPortfolioFirmAssignationIFrame); only this pairing links them, so renaming either
        // side needs no other change for the lookup.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(PortfolioFirmAssignationFrameType.INSTANCE, ViewPortfolioFirmAssignationIFrame.class));
        // FirmIFrame uses many, unlike the association and assignation frames just above.
        repositoryInitializer.register(GenericOpenFrameFunctor.many(FirmFrameType.INSTANCE, FirmIFrame.class));

        // The return settings frame itself uses one, while its associations frame below is
        // registered twice through oneQualified.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(CompositeReturnSettingsFrameType.INSTANCE, CompositeReturnSettingsFrame.class));
        // CompositeReturnSettingsAssociationsFrame serves both the OnComposite and the OnSetting
        // association types; both registrations go through oneQualified, like the results pair
        // above, so the two entries should be kept in step.
        repositoryInitializer.register(
                GenericOpenFrameFunctor.oneQualified(CompositeReturnSettingsAssociationsOnCompositeFrameType.INSTANCE, CompositeReturnSettingsAssociationsFrame.class));
        repositoryInitializer.register(
                GenericOpenFrameFunctor.oneQualified(CompositeReturnSettingsAssociationsOnSettingFrameType.INSTANCE, CompositeReturnSettingsAssociationsFrame.class));
    }

}
