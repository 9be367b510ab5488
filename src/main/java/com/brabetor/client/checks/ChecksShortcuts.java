/*
 * Registers six frame types with the frame repository initializer, pairing each with the client
 * frame class to open for it; these cover excluded securities, composite checks and instrument
 * checks.
 */
package com.brabetor.client.checks;

import com.brabetor.client.checks.excludedsecurities.ExcludedSecuritiesFrame;
import com.brabetor.client.checks.gips.CompositeCheckResultsIFrame;
import com.brabetor.client.checks.gips.LaunchCompositeChecksFrame;
import com.brabetor.client.checks.instrument.results.InstrumentCheckResultFrame;
import com.brabetor.client.checks.instrument.settings.InstrumentCheckRuleFrame;
import com.brabetor.client.checks.instrument.settings.InstrumentCheckTemplateFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.CompositeCheckResultsIFrameType;
import com.brabetor.client.framemanager.types.ExcludedSecuritiesFrameType;
import com.brabetor.client.framemanager.types.InstrumentCheckResultsFrameType;
import com.brabetor.client.framemanager.types.InstrumentCheckRuleFrameType;
import com.brabetor.client.framemanager.types.InstrumentCheckTemplateFrameType;
import com.brabetor.client.framemanager.types.LaunchCompositeChecksFrameType;
import com.brabetor.client.injection.Agent;

/**
 * Holds no state; all its work happens in initialize.
 */
@FrameAgent
public class ChecksShortcuts implements Agent<OpenFrameRepositoryInitializer> {

	
	/**
	 * Each register call passes a functor that GenericOpenFrameFunctor.one builds from a frame
	 * type's shared INSTANCE constant and a frame class. The entries do not depend on one another,
	 * and the blank line only separates the first three from the instrument-check group.
	 */
	@Override
	public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
		repositoryInitializer.register(
				GenericOpenFrameFunctor.one(ExcludedSecuritiesFrameType.INSTANCE, ExcludedSecuritiesFrame.class));
		repositoryInitializer.register(
				GenericOpenFrameFunctor.one(LaunchCompositeChecksFrameType.INSTANCE, LaunchCompositeChecksFrame.class));
		repositoryInitializer.register(
				GenericOpenFrameFunctor.one(CompositeCheckResultsIFrameType.INSTANCE, CompositeCheckResultsIFrame.class));
		
		// These are the rule, template and results frames for instrument checks;
		// InstrumentCheckResultsFrameType maps to the class InstrumentCheckResultFrame, whose name
		// is singular.
		repositoryInitializer.register(
				GenericOpenFrameFunctor.one(InstrumentCheckRuleFrameType.INSTANCE, InstrumentCheckRuleFrame.class));
		repositoryInitializer.register(
				GenericOpenFrameFunctor.one(InstrumentCheckTemplateFrameType.INSTANCE, InstrumentCheckTemplateFrame.class));
		repositoryInitializer.register(
				GenericOpenFrameFunctor.one(InstrumentCheckResultsFrameType.INSTANCE, InstrumentCheckResultFrame.class));
	}

}
