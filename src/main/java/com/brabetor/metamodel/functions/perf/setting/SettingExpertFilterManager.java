/*
 * Loads total return settings from the database with their lookup tables and linked entities into
 * one in-memory set, then keeps only the settings an XML expert filter accepts. A manager is
 * created for one group of entity types through initForShares or initForOthers, and can be
 * narrowed with onlyForActivePortfolios and limitToSettings. These options live in mutable fields,
 * so they must be set before getFilteredSettingMos or getFilteredSettingIds runs. Filtering runs
 * in two passes: findAllMainEntities first collects share, benchmark and index ids from the
 * candidate settings. Then only the entity types the filter needs, or the active-portfolio check
 * needs, are loaded, and each setting is tested against a FilterContext built from the loaded set.
 */
package com.brabetor.metamodel.functions.perf.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class SettingExpertFilterManager {
	
	//type d'entité 11 : parts de portefeuille
	public static SettingExpertFilterManager initForShares(Db db) {
		// The same value 11 is matched in the filter and in findAllMainEntities to recognise share
		// settings.
		return new SettingExpertFilterManager(db, 11);
	}

	//types d'entité 2 : benchmarks, 4 : indices composites
	public static SettingExpertFilterManager initForOthers(Db db) {
		return new SettingExpertFilterManager(db, 2, 4);
	}
	
	private final Db db;
	
	/**
	 * Used only in the IN constraint that picks candidate settings, and ignored once
	 * limitToSettings has supplied a non-null list.
	 */
	private final Integer[] acceptedEntityTypeIds;
	/**
	 * When true, share settings whose portfolio is loaded and not alive are rejected. Shares and
	 * portfolios are then loaded even when the filter does not name PortfolioType.
	 */
	private boolean onlyForActivePortfolios;
	/**
	 * Null means every setting of the accepted entity types is a candidate.
	 */
	private MoList limitingSettingMos;
	
	private SettingExpertFilterManager(Db db, Integer... acceptedEntityTypeIds) {
		this.db = db;
		this.acceptedEntityTypeIds = acceptedEntityTypeIds;
	}
	
	public SettingExpertFilterManager onlyForActivePortfolios() {
		onlyForActivePortfolios = true;
		return this;
	}
	
	
	/**
	 * Limite cette recherche de settings aux settings passés en paramètres
	 * @param limitingSettingMos
	 */
	public void limitToSettings(MoList limitingSettingMos) {
		this.limitingSettingMos = limitingSettingMos;
	}
	

	/**
	 * Filtre et retourne les setting à partir d'une liste candidate
	 */
	public Set<Integer> getFilteredSettingIds(MoList modifiedSettingMos, String xmlExpertFilter) {
		// Distinct setting ids of the accepted settings; settings sharing an id collapse into one
		// entry.
		return getFilteredSettingMos(modifiedSettingMos, xmlExpertFilter)
			.getUniqueValues(TotalReturnSettingType.ID);
	}
	
	
	/**
	 * Filtre et retourne les setting à partir d'une liste candidate
	 */
	MoList getFilteredSettingMos(MoList modifiedSettingMos, String xmlExpertFilter) {
		//on va récupérer toutes les infos nécéssaires au filtrage
		MoSetBuilder moSetBuilder = MoSetBuilder.init();
		
		
		//cas où on est sur une recherche spécifique de setting
		if (limitingSettingMos != null) {
			// The limiting list replaces the database query completely, so its settings are used
			// whatever their entity type.
			moSetBuilder.addAll(limitingSettingMos);
			
		//sinon on prend tous les settings des types d'entité acceptés
		} else {
			moSetBuilder.addAll(db.getQueryBuilder(TotalReturnSettingType.INSTANCE,
					Constraints.in(TotalReturnSettingType.ENTITY_TYPE_ID, Arrays.asList(acceptedEntityTypeIds)))
				.selectAll()
				.getQuery()
				.executeAsMoList());
		}
		
		
		// Caller-supplied settings join the candidates. The four configuration and generic
		// typology tables are loaded in full, so the filter and the configuration reference
		// lookups can always resolve them.
		moSetBuilder
			.addAll(modifiedSettingMos)
			.addAll(db.getQueryBuilder(TPortfConfigType.INSTANCE)
				.selectAll()
				.getQuery()
				.executeAsMoList())
			.addAll(db.getQueryBuilder(TPortfConfigLgType.INSTANCE)
					.selectAll()
					.getQuery()
					.executeAsMoList())
			.addAll(db.getQueryBuilder(TTypogenTypeType.INSTANCE)
					.selectAll()
					.getQuery()
					.executeAsMoList())
			.addAll(db.getQueryBuilder(TTypogenTypeLgType.INSTANCE)
					.selectAll()
					.getQuery()
					.executeAsMoList());
		
		
		//le parser du filtre va nous donner la liste des objets utilisés pour filtrer
		final XmlFilterParser.ExpertFilter filter = XmlFilterParser.getFilter(xmlExpertFilter);
		
		// The filter reports which object types it needs, given the set built so far. The three
		// entity loads below run only for those types.
		final Collection<ObjectType> typesToLoad = filter.getTypesToLoad(moSetBuilder.getMoSet());
		
		//on va chercher les objets nécéssaires à partir des offers présents
		final Set<Integer> shareIds = new HashSet<>();
		final Set<Integer> benchIds = new HashSet<>();
		final Set<Integer> indexIds = new HashSet<>();
		
		// Ids are gathered from every setting now in the set, including caller-supplied ones, and
		// from their benchmark or index references as well.
		findAllMainEntities(moSetBuilder.getMoSet().getAll(TotalReturnSettingType.INSTANCE), shareIds, benchIds, indexIds);
		
		
		//charge les types demandés par le filtre
		if (!shareIds.isEmpty() && (onlyForActivePortfolios || typesToLoad.contains(PortfolioType.INSTANCE))) {
			// The portfolio and typogen queries join through PortfolioShareClassType on the share
			// ids, so each share brings its portfolio and that portfolio's generic typology.
			moSetBuilder.addAll(db.getQueryBuilder(PortfolioShareClassType.INSTANCE,
					Constraints.in(PortfolioShareClassType.PORTF_SHARE_ID, shareIds))
				.selectAll()
				.getQuery()
				.executeAsMoList());
			
			moSetBuilder.addAll(db.getQueryBuilder(PortfolioType.INSTANCE,
					Constraints.and(
						Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
						Constraints.in(PortfolioShareClassType.PORTF_SHARE_ID, shareIds)))
				.selectAll()
				.getQuery()
				.executeAsMoList());
			
			moSetBuilder.addAll(db.getQueryBuilder(PortfolioTypogenType.INSTANCE,
					Constraints.and(
						Constraints.equal(PortfolioTypogenType.PORTF_ID, PortfolioShareClassType.PORTF_ID),
						Constraints.in(PortfolioShareClassType.PORTF_SHARE_ID, shareIds)))
				.selectAll()
				.getQuery()
				.executeAsMoList());
		}
		
		// benchIds also holds reference benchmarks. For example, a share setting referencing
		// benchmark 7 puts 7 here, but 7 is loaded only if the filter asks for BenchmarkType.
		if (!benchIds.isEmpty() && typesToLoad.contains(BenchmarkType.INSTANCE)) {
			moSetBuilder.addAll(db.getQueryBuilder(BenchmarkType.INSTANCE,
					Constraints.in(BenchmarkType.BENCH_ID, benchIds))
				.selectAll()
				.getQuery()
				.executeAsMoList());
			
			moSetBuilder.addAll(db.getQueryBuilder(BenchmarkTypogenType.INSTANCE,
					Constraints.in(BenchmarkTypogenType.BENCH_ID, benchIds))
				.selectAll()
				.getQuery()
				.executeAsMoList());
		}
		
		if (!indexIds.isEmpty() && typesToLoad.contains(CompositeIndexType.INSTANCE)) {
			moSetBuilder.addAll(db.getQueryBuilder(CompositeIndexType.INSTANCE,
					Constraints.in(CompositeIndexType.ID, indexIds))
				.selectAll()
				.getQuery()
				.executeAsMoList());
		}
		
		//quand chargé a à peut près toutes les données, on procède au filtre
		final MoSet moSet = moSetBuilder.getMoSet();

		// Every TotalReturnSettingType object in the final set is tested, and only those the
		// filter accepts are kept.
		return moSet.getAll(TotalReturnSettingType.INSTANCE, new MoFilter() {
			@Override
			public boolean accept(ManagedObject settingMo) {
				final FilterContext filterContext = FilterContext.init()
					.withSettingMo(settingMo);
				
				final Integer settingEntityTypeId = settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
				
				//chercher les liens sur l'offre
				if (IntegerUtils.equals(11, settingEntityTypeId)) {
					final ManagedObject shareMo = MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, PortfolioShareClassType.INSTANCE, moSet);
					// shareMo may be null when the share was not loaded, which happens whenever
					// neither the filter asks for PortfolioType nor the active-portfolio
					// restriction is set; portfMo then comes from a null source.
					final ManagedObject portfMo = MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);

					// A dead portfolio rejects the setting before the XML filter runs. A setting
					// whose portfolio was not found still goes on to the filter.
					if (onlyForActivePortfolios && portfMo != null && !portfMo.get(PortfolioType.IS_ALIVE)) {
						return false;
					}

					filterContext.withPortfolioShareMo(portfMo, shareMo);
				}
				
				
				// Benchmark and index entities are looked up only among loaded objects. When the
				// filter did not ask for that type, nothing was loaded, and whatever the lookup
				// returns is passed on.
				if (IntegerUtils.equals(2, settingEntityTypeId)) {
					filterContext.withBenchMo(getEntityMo(BenchmarkType.INSTANCE, settingMo, moSet));
				}
				
				if (IntegerUtils.equals(4, settingEntityTypeId)) {
					filterContext.withIndexMo(getEntityMo(CompositeIndexType.INSTANCE, settingMo, moSet));
				}
				
				final Integer refEntityTypeId = settingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
				final Integer refEntityId = settingMo.get(TotalReturnSettingType.REF_ID);

				//ajout des références du filtre
				if (refEntityTypeId != null && refEntityId != null) {
					// Switching on the Integer unboxes it, which is why both values are checked
					// for null above. Reference types not listed here add nothing to the context.
					switch (refEntityTypeId) {
					case TEntityTypeType.BENCHMARK:
					case TEntityTypeType.BENCHMARK_IN_PORTF_SHARE:
						filterContext.withRefBenchMo(getReferenceMo(BenchmarkType.INSTANCE, refEntityId, moSet));
						break;

					case TEntityTypeType.INDEX:
						filterContext.withRefIndexMo(getReferenceMo(CompositeIndexType.INSTANCE, refEntityId, moSet));
						break;

					case TEntityTypeType.T_PORTF_CONFIG:
					case TEntityTypeType.BENCHMARK_CONFIG: {
						// The configuration table was loaded in full, so this lookup does not
						// depend on typesToLoad.
						filterContext.withRefConfigMo(getReferenceMo(TPortfConfigType.INSTANCE, refEntityId, moSet));
						break;
					}
						
					} //fin switch
				} //fin ref

				// The final decision rests with the parsed filter, which sees both the context and
				// the whole loaded set.
				return filter.accept(filterContext, moSet);
			}
		});
	}
	
	

	private ManagedObject getReferenceMo(ObjectType objectType, Integer refEntityId, final MoSet moSet) {
		// Direct lookup by type and single-value key. It needs the referenced object to be already
		// in the set and follows no link.
		return moSet.findMo(KeyBuilder.createSingle(objectType, refEntityId));
	}
	
	
	private ManagedObject getEntityMo(ObjectType objectType, ManagedObject settingMo, MoSet moSet) {
		// Follows the setting's ENTITY_ID link to an object of the given type within the set.
		return MoLinkUtils.findTargetMo(settingMo, TotalReturnSettingType.ENTITY_ID, objectType, moSet);
	}
	
	
	/**
	 * Fills the three sets supplied by the caller. Configuration references are not collected,
	 * because their table is always loaded in full.
	 */
	private void findAllMainEntities(MoList settingMos, Set<Integer> shareIds, Set<Integer> benchIds, Set<Integer> indexIds) {
		for (ManagedObject settingMo : settingMos) {
			Integer settingEntityTypeId = settingMo.get(TotalReturnSettingType.ENTITY_TYPE_ID);
			if (IntegerUtils.equals(11, settingEntityTypeId)) {
				shareIds.add(settingMo.get(TotalReturnSettingType.ENTITY_ID));
			}
			if (IntegerUtils.equals(2, settingEntityTypeId)) {
				benchIds.add(settingMo.get(TotalReturnSettingType.ENTITY_ID));
			}

			if (IntegerUtils.equals(4, settingEntityTypeId)) {
				indexIds.add(settingMo.get(TotalReturnSettingType.ENTITY_ID));
			}
			

			// Both reference fields must be present before a reference id is recorded.
			Integer refEntityTypeId = settingMo.get(TotalReturnSettingType.REF_ENTITY_TYPE_ID);
			Integer refEntityId = settingMo.get(TotalReturnSettingType.REF_ID);
			
			if (refEntityTypeId != null && refEntityId != null) {
				
			
				// Only benchmark and index references are collected here; configuration types fall
				// through without a case.
				switch (refEntityTypeId) {
					case TEntityTypeType.BENCHMARK:
					case TEntityTypeType.BENCHMARK_IN_PORTF_SHARE:
						benchIds.add(refEntityId);
						break;

					case TEntityTypeType.INDEX:
						indexIds.add(refEntityId);
						break;
				}

			}
			
		}
		
	}
	
	
}
