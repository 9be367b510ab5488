/*
 * Maps each listed metamodel object type to the provider that builds the frame-opening action for
 * objects of that type. The maps go into an OpenFrameActionCreatorRepository when the agent is
 * initialized. The class carries the @OpenFrameActionAgent annotation and implements Agent over
 * that repository. Its code only registers type-to-provider pairs and keeps no state of its own.
 */
package com.brabetor.client.actions;

import com.brabetor.client.actions.benchmark.OpenBenchmarkFrameAction;
import com.brabetor.client.actions.classif.OpenClassificationFrameAction;
import com.brabetor.client.actions.firm.GipsFirmCharacOpenFrameAction;
import com.brabetor.client.actions.portfolio.OpenCalculationSettingFrameAction;
import com.brabetor.client.actions.portfolio.OpenPortfConfigFrameAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.actions.portfolio.PortfolioLanguageMoOpenFrameAction;
import com.brabetor.client.injection.Agent;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigType;

@OpenFrameActionAgent
public class CommonActionAgent implements Agent<OpenFrameActionCreatorRepository> {

   @Override
   public void initialize(OpenFrameActionCreatorRepository repositoryInitializer) {
      // Eight registrations follow, each keyed by a type's INSTANCE singleton, with the provider
      // taken from a static getter on the matching action class.
      repositoryInitializer.register(GipsFirmType.INSTANCE, GipsFirmCharacOpenFrameAction.getOpenFrameProvider());
      // Composite types and plain portfolios are registered with the same OpenPortfolioFrameAction
      // provider, so both kinds of object map to one portfolio frame action.
      repositoryInitializer.register(GipsCompositeType.INSTANCE, OpenPortfolioFrameAction.getOpenFrameProvider());
      repositoryInitializer.register(PortfolioType.INSTANCE, OpenPortfolioFrameAction.getOpenFrameProvider());
      repositoryInitializer.register(TPortfConfigType.INSTANCE, OpenPortfConfigFrameAction.getOpenFrameProvider());
      repositoryInitializer.register(UdSegmentType.INSTANCE, OpenClassificationFrameAction.getOpenFrameProvider());
      repositoryInitializer.register(BenchmarkType.INSTANCE, OpenBenchmarkFrameAction.getOpenFrameProvider());
      repositoryInitializer.register(CalcSettingType.INSTANCE, OpenCalculationSettingFrameAction.getOpenFrameProvider());
      repositoryInitializer.register(PortfolioLanguageType.INSTANCE, PortfolioLanguageMoOpenFrameAction.getOpenFrameProvider());
   }
}
