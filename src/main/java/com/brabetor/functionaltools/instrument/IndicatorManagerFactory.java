/*
 * Builds the indicator managers for one portfolio, configuration, date and instrument set. create
 * first resolves the portfolio's config source. For a view source, a DataSourceRuleAccessor backed
 * by typology lookups supplies the view's instrument group and the data provider id stays null.
 * Otherwise the group is InstrumentGroup.NULL and the source id itself serves as data provider id.
 * Each distinct type among the indicator type MOs is then passed to initialise, which builds one
 * manager into the shared IndicatorManagers holder, and IndicatorsSource gathers the source ids
 * each manager needs.
 */
package com.brabetor.functionaltools.instrument;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.util.TIndicatorTypeLoaderImpl;
import com.brabetor.metamodel.source.rules.DataSourceRuleAccessor;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.source.rules.SourceRulesMosProvider;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.TIndicatorFlagType;
import com.brabetor.treatments.LogTechnicalMessageHandler;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances come only from init; the database and services repository are read from the technical
 * context once and reused by every create call.
 */
public class IndicatorManagerFactory {
	
	private static final Log LOG = LogFactory.getLog(IndicatorManagerFactory.class);
	private final Db db;
	private final ServicesRepository servicesRepository;
	private final ConstraintCollector instrIndicatorConstraintCollector;
	private final TechnicalContext technicalContext;

	/**
	 * Reads from the context immediately, so the context must not be null.
	 */
	private IndicatorManagerFactory(ConstraintCollector instrIndicatorConstraintCollector, TechnicalContext technicalContext) {
		db = technicalContext.getDb();
		servicesRepository = technicalContext.getServicesRepository();
		this.instrIndicatorConstraintCollector = instrIndicatorConstraintCollector;
		this.technicalContext = technicalContext;
	}

	public static IndicatorManagerFactory init(ConstraintCollector instrIndicatorConstraintCollector, TechnicalContext technicalContext) {
		return new IndicatorManagerFactory(instrIndicatorConstraintCollector, technicalContext);
	}

	/**
	 * Managers for types absent from indicatorTypeMos stay null in the result, and a null
	 * indicatorTypeMos returns a holder whose four getters all return null; the config source is
	 * still resolved in that case.
	 */
	public IndicatorManagers create(Integer portfolioId, Integer configId, Date date,
			Set<Integer> instrIds, Collection<ManagedObject> indicatorTypeMos) {
		IndicatorManagers indicatorManagers = new IndicatorManagers();
		TIndicatorTypeLoaderImpl indicatorLoader = new TIndicatorTypeLoaderImpl(indicatorTypeMos);
		// Stays null on the view branch, so managers built for a view receive a null data provider
		// id.
		Integer dataProviderId = null;

		int portfolioConfigSourceId = IndicatorUtils.getPortfolioConfigSourceId(portfolioId, configId, servicesRepository);
		InstrumentGroup viewInstrumentGroup;
		if (IndicatorUtils.isView(portfolioConfigSourceId, servicesRepository)) {
			// The provider fetches the TypologyManager once when it is created, and each getAll
			// call returns every MO of the requested typology for the accessor to read the view
			// definition from.
			viewInstrumentGroup = new DataSourceRuleAccessor(new SourceRulesMosProvider() {
				private final TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);

				@Override
				public MoList getAllDataProviderMos() {
					return typologyManager.getAll(TDataProviderType.INSTANCE);
				}

				@Override
				public MoList getAllTypogenTypeMos() {
					return typologyManager.getAll(TTypogenTypeType.INSTANCE);
				}

				@Override
				public MoList getAllIndicatorTypeMos() {
					return typologyManager.getAll(TIndicatorTypeType.INSTANCE);
				}
			}).getDefinitionFromView(portfolioConfigSourceId, new LogTechnicalMessageHandler(LOG));
		} else {
			// Only the non-view branch sets a data provider id, reusing the config source id.
			viewInstrumentGroup = InstrumentGroup.NULL;
			dataProviderId = portfolioConfigSourceId;
		}

		if (indicatorTypeMos != null) {
			// A separate local is needed because dataProviderId is reassigned above and so cannot
			// be captured by the lambda.
			Integer finalDataProviderId = dataProviderId;
			Integer portfolioSourceId = IndicatorUtils.getPortfolioSourceId(portfolioId, servicesRepository);
			// One IndicatorsSource is shared by all types, and each of its getters fills only its
			// own set.
			IndicatorsSource indicatorsSource = new IndicatorsSource(portfolioSourceId, indicatorTypeMos, viewInstrumentGroup);
			// Collecting to a set removes duplicate types, so each manager is built once. For
			// example, three MOs of one type and one of another give two initialise calls. Set
			// order is unspecified, but each type writes a different slot, so the order does not
			// change the result.
			indicatorTypeMos.stream()
					.map(managedObject -> managedObject.get(TIndicatorTypeType.TYPE))
					.collect(Collectors.toSet())
					.forEach(type -> 	initialise(type, indicatorManagers, instrIds, date, finalDataProviderId, indicatorLoader, viewInstrumentGroup, portfolioSourceId, indicatorsSource));
		}
		return indicatorManagers;
	}

	/**
	 * Holder filled through package-private setters during create; callers read it through the
	 * getters and must allow for null managers.
	 */
	public static class IndicatorManagers {
		private IndicatorOptimizedManager keyRateOptimizedManager;
		private IndicatorOptimizedManager quoteOptimizedManager;
		private IndicatorOptimizedManager instrIndicatorOptimizedManager;
		private InstrumentFreeIndicatorOptimizedManager instrFreeIndicatorOptimizedManager;

		void setKeyRateOptimizedManager(IndicatorOptimizedManager keyRateOptimizedManager) {
			this.keyRateOptimizedManager = keyRateOptimizedManager;
		}

		void setQuoteOptimizedManager(IndicatorOptimizedManager quoteOptimizedManager) {
			this.quoteOptimizedManager = quoteOptimizedManager;
		}

		void setInstrIndicatorOptimizedManager(IndicatorOptimizedManager instrIndicatorOptimizedManager) {
			this.instrIndicatorOptimizedManager = instrIndicatorOptimizedManager;
		}

		void setInstrFreeIndicatorOptimizedManager(InstrumentFreeIndicatorOptimizedManager instrFreeIndicatorOptimizedManager) {
			this.instrFreeIndicatorOptimizedManager = instrFreeIndicatorOptimizedManager;
		}

		public IndicatorOptimizedManager getKeyRateOptimizedManager() {
			return keyRateOptimizedManager;
		}

		public IndicatorOptimizedManager getQuoteOptimizedManager() {
			return quoteOptimizedManager;
		}

		public IndicatorOptimizedManager getInstrIndicatorOptimizedManager() {
			return instrIndicatorOptimizedManager;
		}

		public InstrumentFreeIndicatorOptimizedManager getInstrFreeIndicatorOptimizedManager() {
			return instrFreeIndicatorOptimizedManager;
		}
	}

	private void initialise(Integer type, IndicatorManagers indicatorManagers, Set<Integer> instrIds, Date date, Integer finalDataProviderId, TIndicatorTypeLoaderImpl indicatorLoader, InstrumentGroup viewInstrumentGroup, Integer portfolioSourceId, IndicatorsSource indicatorsSource) {
		// Switching on the Integer unboxes it, so a null type throws NullPointerException, and a
		// type matching no case sets nothing.
		switch (type) {
			case TIndicatorFlagType.KEY_RATE:
				indicatorManagers.setKeyRateOptimizedManager(IndicatorOptimizedManager.initForKeyRates(instrIds, instrIndicatorConstraintCollector, date, finalDataProviderId, indicatorLoader, db, viewInstrumentGroup, indicatorsSource.getNeededIndicatorSourceIdsForKeyRates(), portfolioSourceId));
				break;
			case TIndicatorFlagType.QUOTE:
				indicatorManagers.setQuoteOptimizedManager(IndicatorOptimizedManager.initForQuotes(instrIds, instrIndicatorConstraintCollector, date, finalDataProviderId, indicatorLoader, db, viewInstrumentGroup,indicatorsSource.getNeededIndicatorSourceIdsForQuotes(), portfolioSourceId));
				break;
			case TIndicatorFlagType.INSTRUMENT:
				indicatorManagers.setInstrIndicatorOptimizedManager(IndicatorOptimizedManager.initForInstrumentIndicators(instrIds, instrIndicatorConstraintCollector, date,
					finalDataProviderId, indicatorLoader, db, viewInstrumentGroup,indicatorsSource.getNeededIndicatorSourceIdsForIndicators(), portfolioSourceId));
				break;
			// Unlike the other three, this manager is built with the constructor, takes the
			// loader's maximum lag rather than the loader itself, and receives the technical
			// context instead of the database.
			case TIndicatorFlagType.FREE:
				indicatorManagers.setInstrFreeIndicatorOptimizedManager(new InstrumentFreeIndicatorOptimizedManager(instrIds, instrIndicatorConstraintCollector,
					date, finalDataProviderId, indicatorLoader.getMaxLagForFreeInstrumentIndicator(), viewInstrumentGroup, indicatorsSource.getNeededIndicatorSourceIdsForFreeIndicators(), portfolioSourceId, technicalContext));
				break;
		}
	}

	/**
	 * Computes, per indicator category, the source ids a manager must read: the portfolio source
	 * plus whatever the instrument group reports for each indicator of that category.
	 */
	static class IndicatorsSource {

		private final Collection<ManagedObject> indicatorTypeMos;
		private final InstrumentGroup viewInstrumentGroup;
		/**
		 * Each set is seeded with the portfolio source in the constructor before any indicator ids
		 * are added.
		 */
		Set<Integer> neededIndicatorSourceIdsForKeyRates = new HashSet<>();
		Set<Integer> neededIndicatorSourceIdsForQuotes = new HashSet<>();
		Set<Integer> neededIndicatorSourceIdsForIndicators =  new HashSet<>();
		Set<Integer> neededIndicatorSourceIdsForFreeIndicators =  new HashSet<>();
		IndicatorsSource(Integer portfolioSource, Collection<ManagedObject> indicatorTypeMos,
			InstrumentGroup viewInstrumentGroup) {
			this.indicatorTypeMos = indicatorTypeMos;
			this.viewInstrumentGroup = viewInstrumentGroup;
			this.neededIndicatorSourceIdsForKeyRates.add(portfolioSource);
			this.neededIndicatorSourceIdsForQuotes.add(portfolioSource);
			this.neededIndicatorSourceIdsForIndicators.add(portfolioSource);
			this.neededIndicatorSourceIdsForFreeIndicators.add(portfolioSource);
		}

		/**
		 * The getter adds to the live set and returns it. Repeated calls add the same ids again,
		 * and the set keeps them unique. With portfolio source 7 and two matching indicators
		 * reported as {3} and {3, 5}, it returns {7, 3, 5}.
		 */
		public Set<Integer> getNeededIndicatorSourceIdsForKeyRates() {
			updateSourceWithIndicators(neededIndicatorSourceIdsForKeyRates, 1);
			return neededIndicatorSourceIdsForKeyRates;
		}

		public Set<Integer> getNeededIndicatorSourceIdsForQuotes() {
			updateSourceWithIndicators(neededIndicatorSourceIdsForQuotes, 0);
			return neededIndicatorSourceIdsForQuotes;
		}
		public Set<Integer> getNeededIndicatorSourceIdsForIndicators() {
			updateSourceWithIndicators(neededIndicatorSourceIdsForIndicators, 2);
			return neededIndicatorSourceIdsForIndicators;
		}

		public Set<Integer> getNeededIndicatorSourceIdsForFreeIndicators() {
			updateSourceWithIndicators(neededIndicatorSourceIdsForFreeIndicators, -1);
			return neededIndicatorSourceIdsForFreeIndicators;
		}

		/**
		 * Despite its name, the set parameter receives each of the four category sets, and
		 * currentType selects which indicator MOs contribute.
		 */
		private void updateSourceWithIndicators(Set<Integer> neededIndicatorSourceIdsForKeyRates, int currentType) {
			// Compares each MO's TYPE with the boxed currentType using equals, so an MO with a
			// null TYPE throws NullPointerException here.
			Set<ManagedObject> currentIndicatorMos = indicatorTypeMos.stream().filter(m -> m.get(TIndicatorTypeType.TYPE).equals(currentType)).collect(Collectors.toSet());
			// For each matching MO, adds the ids the instrument group returns for that indicator's
			// ID.
			currentIndicatorMos.forEach(mo -> neededIndicatorSourceIdsForKeyRates.addAll(viewInstrumentGroup.getNeededIndicatorSourceIds(mo.get(TIndicatorTypeType.ID))));
		}
	}
}
