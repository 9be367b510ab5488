/*
 * Assembles one MoSet that holds everything a benchmark editor needs. The constructor fills it at
 * once with cached typology and reference data plus queried portfolios, share classes, composite
 * indexes, benchmarks, entity groups and calc settings. loadForEdition then adds every stored row
 * of one benchmark and derives graphic-model objects from them: definition periods with their
 * constituents, and rebalancing rows. Both derivation steps read back from the shared
 * moSetBuilder, so they see only what was added before them. Ids for the derived objects come from
 * the caller's BenchmarkGraphicDataIdProvider.
 */
package com.brabetor.client.datamgt.benchmark.characs;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.notEqual;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.core.sql.constraints.Constraints.strictlyGreaterThan;

import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionGraphicType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkDefinitionPeriodType;
import com.brabetor.client.datamgt.benchmark.characs.graphicmodel.BenchmarkRebalancingGraphicType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.ExtendedModelUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkRebalancingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupAssocType;
import com.brabetor.metamodel.benchmark.BenchmarkUdGroupParamType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.tech.EntityGroupType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TBalanceTypeLgType;
import com.brabetor.metamodel.typology.TBalanceTypeType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.THurdleRateTypeLgType;
import com.brabetor.metamodel.typology.THurdleRateTypeType;
import com.brabetor.metamodel.typology.TSourceHoldingLgType;
import com.brabetor.metamodel.typology.TSourceHoldingType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TTotalReturnNetOrGrossShareValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenchmarkMoSetBuilder {
  /**
   * Accumulates every object loaded or derived here; the derivation methods also read from it, so
   * it is both the output and the lookup source.
   */
  private final MoSetBuilder moSetBuilder;
  private final MoAccess moAccess;
  
  /**
   * Construction triggers loadData, so the returned builder already holds reference data before
   * any benchmark is loaded.
   */
  public static BenchmarkMoSetBuilder init(MoAccess moAccess) {
    return new BenchmarkMoSetBuilder(moAccess);
  }
  
  private BenchmarkMoSetBuilder(MoAccess moAccess) {
    this.moAccess = moAccess;
    // The builder takes the locale of the given MoAccess.
    this.moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
    // Must run after both fields are set, because loadData uses moAccess to query and moSetBuilder
    // to store.
    loadData();
  }
  
  /**
   * Returns whatever has been accumulated so far: reference data only until loadForEdition has
   * been called.
   */
  public MoSet getMoSet() {
    return moSetBuilder.getMoSet();
  }
  
  /**
   * Loads the benchmark with the given id and all its dependent rows in one runQueries batch. The
   * user-defined group association query filters on PARAM_ID matching
   * BenchmarkUdGroupParamType.PARAM_ID together with that param's BENCHMARK_ID, which selects only
   * associations of this benchmark's params. The extended-model query is included only when an
   * extended type exists for BenchmarkType.
   */
  public void loadForEdition(Integer benchId, BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider) {
    moSetBuilder.addAll(moAccess.runQueries(
      moAccess.startQuery(BenchmarkType.INSTANCE, equal(BenchmarkType.BENCH_ID, benchId)).selectAll(),
      moAccess.startQuery(BenchmarkDefinitionType.INSTANCE, equal(BenchmarkDefinitionType.BENCHMARK_ID, benchId)).selectAll(),
      moAccess.startQuery(BenchmarkTypogenType.INSTANCE, equal(BenchmarkTypogenType.BENCH_ID, benchId)).selectAll(),
      moAccess.startQuery(BenchmarkUdGroupParamType.INSTANCE, equal(BenchmarkUdGroupParamType.BENCHMARK_ID, benchId)).selectAll(),
      moAccess.startQuery(BenchmarkUdGroupAssocType.INSTANCE, and(
        equal(BenchmarkUdGroupAssocType.PARAM_ID, BenchmarkUdGroupParamType.PARAM_ID), 
        equal(BenchmarkUdGroupParamType.BENCHMARK_ID, benchId))).selectAll(),
      moAccess.startQuery(BenchmarkRebalancingType.INSTANCE, equal(BenchmarkRebalancingType.BENCHMARK_ID, benchId)).selectAll(),
      getExtendedBenchmarkQuery(benchId)
    ));
    // These two calls come after the addAll above because they read the definition and rebalancing
    // rows from moSetBuilder; run earlier, they would find nothing for this benchmark and produce
    // no graphic data.
    moSetBuilder.addAll(createBenchmarkDefinitionData(benchmarkGraphicDataIdProvider));
    moSetBuilder.addAll(createBenchmarkRebalancingGraphicData(benchmarkGraphicDataIdProvider));
  }
  
  private MoQuery getExtendedBenchmarkQuery(Integer benchId) {
    // ExtendedModel may register no extension for BenchmarkType, in which case a null type comes
    // back.
    ObjectType extObjectType = ExtendedModel.getExtendedType(BenchmarkType.INSTANCE);
    if (extObjectType == null) {
      // MoQuery.NULL stands in for the extended query so that the runQueries call in
      // loadForEdition keeps the same argument list either way.
      return MoQuery.NULL;
    };
    // The constraint is built from a single-valued key of the extended type, holding the benchmark
    // id.
    Constraint constraintByExtKey = ExtendedModelUtils.createConstraintByKey(extObjectType, KeyBuilder.createSingle(extObjectType, benchId));
    return moAccess.startQuery(extObjectType, constraintByExtKey).selectAll();
  }
  
  /**
   * Loads the shared reference data once per builder. Typology types come from the cache, and the
   * net-or-gross share value typology comes from its initial objects. The rest is queried:
   * portfolios under the without-GIPS constraint, share classes with id greater than -1, composite
   * indexes other than -1, benchmarks under BenchmarkConstraints, share-to-source-holding links,
   * entity groups, and calc settings matching either condition of the or constraint. Portfolios
   * are limited to six selected columns, including the two internal-performance fields read later
   * for share class constituents.
   */
  private void loadData() {
    moSetBuilder.addAll(moAccess.getFromCache(new ObjectType[] {
      TSourceHoldingType.INSTANCE, TSourceHoldingLgType.INSTANCE, 
      TValuationPointType.INSTANCE,TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE, 
      TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE, 
      TechEntityType.INSTANCE, TechUserType.INSTANCE,
      TBalanceTypeType.INSTANCE, TBalanceTypeLgType.INSTANCE, 
      TTypogenTypeType.INSTANCE, TTypogenTypeLgType.INSTANCE, 
      TTypogenValueType.INSTANCE, TTypogenValueLgType.INSTANCE, 
      TTypogenClassType.INSTANCE, 
      TEntityTypeType.INSTANCE, TEntityTypeLgType.INSTANCE, 
      THurdleRateTypeType.INSTANCE, THurdleRateTypeLgType.INSTANCE
    })).addAll(TTotalReturnNetOrGrossShareValueType.INSTANCE.getInitialMos())
    .addAll(moAccess.runQueries( 
      moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getWithoutGipsConstraint())
        .select(PortfolioType.LOAD_INTERNAL_PERF)
        .select(PortfolioType.LOAD_INTERNAL_PERF_END_DATE)
        .select(PortfolioType.IS_ALIVE)
        .select(PortfolioType.NAME)
        .select(PortfolioType.CODE)
        .select(PortfolioType.FREQUENCY_ID),
      moAccess.startQuery(PortfolioShareClassType.INSTANCE, strictlyGreaterThan(new ValueOperand(-1, PortfolioShareClassType.PORTF_SHARE_ID))).selectAll(),
      moAccess.startQuery(CompositeIndexType.INSTANCE, notEqual(CompositeIndexType.ID, -1)).selectAll(),
      moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.get()).selectAll(),
      moAccess.startQuery(ShareSourceHoldingType.INSTANCE).select(ShareSourceHoldingType.SOURCE_HOLDING_ID).select(ShareSourceHoldingType.PORTF_SHARE_ID), 
      moAccess.startQuery(EntityGroupType.INSTANCE).selectAll(),
      moAccess.startQuery(CalcSettingType.INSTANCE, or(equal(CalcSettingType.SETTING_TYPE, 3), equal(CalcSettingType.ID, -1))).select(CalcSettingType.NAME)
    ));
  }
  
  /**
   * Turns each benchmark definition row into one constituent object and groups constituents
   * sharing the same begin and end dates under one period object. The map uses Period as its key,
   * so the grouping depends on KeyPair's equality over the two dates. For example, definition rows
   * with date pairs (A, B), (A, B) and (C, D) yield two period objects and three constituents; the
   * first two constituents get the same period id.
   */
  private List<ManagedObject> createBenchmarkDefinitionData(BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider) {
    Map<Period, Integer> benchmarkDefinitionPeriodIdByPeriod = new HashMap<Period,Integer>();
    MoList benchmarkDefinitionMos = moSetBuilder.getMoSet().getAll(BenchmarkDefinitionType.INSTANCE);
    List<ManagedObject> mos = new ArrayList<ManagedObject>();
    for (ManagedObject benchmarkDefinitionMo : benchmarkDefinitionMos) {
      Period period = new Period(benchmarkDefinitionMo.get(BenchmarkDefinitionType.BEGIN_DATE), benchmarkDefinitionMo.get(BenchmarkDefinitionType.END_DATE));
      // A null lookup means this date pair has not been seen yet in this call, so a new period
      // object is created only once per distinct pair.
      Integer benchmarkDefinitionPeriodId = benchmarkDefinitionPeriodIdByPeriod.get(period);
      if (benchmarkDefinitionPeriodId == null) {
        // The id comes from the provider and is created once per distinct period, so the period
        // ids consumed equal the number of distinct date pairs.
        benchmarkDefinitionPeriodId = benchmarkGraphicDataIdProvider.getNextDefinitionPeriodId();
        // FIRST_REBALANCED_DATE is taken from the first definition row met for this period; later
        // rows with the same dates do not change it.
        mos.add(ManagedObjectBuilder.init(BenchmarkDefinitionPeriodType.INSTANCE)
          .set(BenchmarkDefinitionPeriodType.ID, benchmarkDefinitionPeriodId)
          .set(BenchmarkDefinitionPeriodType.BEGIN_DATE, period.getBeginDate())
          .set(BenchmarkDefinitionPeriodType.END_DATE, period.getEndDate())
          .set(BenchmarkDefinitionPeriodType.FIRST_REBALANCED_DATE, benchmarkDefinitionMo.get(BenchmarkDefinitionType.FIRST_REBALANCED_DATE))
          .getMo()
        );
        benchmarkDefinitionPeriodIdByPeriod.put(period, benchmarkDefinitionPeriodId);
      }
      // Entity id and type decide below where the internal-performance fields come from.
      Integer entityId = benchmarkDefinitionMo.get(BenchmarkDefinitionType.ENTITY_ID);
      Integer entityTypeId = benchmarkDefinitionMo.get(BenchmarkDefinitionType.ENTITY_TYPE_ID);

      // These defaults are kept for entity types other than BENCHMARK and PORTF_SHARE.
      boolean loadInternalPerf = false;
      Date loadInternalPerfEndDate = null;
      // benchmark constituent
      if (IntegerUtils.equals(TEntityTypeType.BENCHMARK, entityTypeId)) {
        ManagedObject benchmarkMo = moSetBuilder.getMoSet().getAll(BenchmarkType.INSTANCE).filter(BenchmarkType.BENCH_ID, entityId).getFirstOrNull();
        if (benchmarkMo != null) {
          loadInternalPerf = benchmarkMo.get(BenchmarkType.LOAD_INTERNAL_PERF);
          loadInternalPerfEndDate = benchmarkMo.get(BenchmarkType.LOAD_INTERNAL_PERF_END_DATE);
        }
      // share class constituent
      } else if (IntegerUtils.equals(TEntityTypeType.PORTF_SHARE, entityTypeId)) {
        ManagedObject shareMo = moSetBuilder.getMoSet().getAll(PortfolioShareClassType.INSTANCE).filter(PortfolioShareClassType.PORTF_SHARE_ID, entityId).getFirstOrNull();
        if (shareMo != null) {
          // Portfolio rows here come from the loadData query, which selects the
          // internal-performance columns read just below.
          ManagedObject portfolioMo = moSetBuilder.getMoSet().getAll(PortfolioType.INSTANCE)
            .filter(PortfolioType.ID, shareMo.get(PortfolioShareClassType.PORTF_ID))
            .getFirstOrNull();
          if (portfolioMo != null) {
            loadInternalPerf = portfolioMo.get(PortfolioType.LOAD_INTERNAL_PERF);
            loadInternalPerfEndDate = portfolioMo.get(PortfolioType.LOAD_INTERNAL_PERF_END_DATE);
          }
        }
      }
      
      // One constituent is created for every definition row, linked to its period through
      // benchmarkDefinitionPeriodId. Its id is taken from the provider in iteration order. The
      // weighting comes from the INDEX_WEIGHTING field of the definition row.
      mos.add(ManagedObjectBuilder.init(BenchmarkDefinitionGraphicType.INSTANCE)
        .set(BenchmarkDefinitionGraphicType.ID, benchmarkGraphicDataIdProvider.getNextConstituentId())
        .set(BenchmarkDefinitionGraphicType.PERIOD_ID, benchmarkDefinitionPeriodId)
        .set(BenchmarkDefinitionGraphicType.ENTITY_ID, entityId)
        .set(BenchmarkDefinitionGraphicType.ENTITY_TYPE_ID, entityTypeId)
        .set(BenchmarkDefinitionGraphicType.CONSTITUENT_WEIGHTING, benchmarkDefinitionMo.get(BenchmarkDefinitionType.INDEX_WEIGHTING))
        .set(BenchmarkDefinitionGraphicType.LOCAL_CURRENCY, benchmarkDefinitionMo.get(BenchmarkDefinitionType.LOCAL_CURRENCY))
        .set(BenchmarkDefinitionGraphicType.CUR_DAYS_OFFSET, benchmarkDefinitionMo.get(BenchmarkDefinitionType.CUR_DAYS_OFFSET))
        .set(BenchmarkDefinitionGraphicType.DAY_OFFSET, benchmarkDefinitionMo.get(BenchmarkDefinitionType.DAY_OFFSET))
        .set(BenchmarkDefinitionGraphicType.SHARE_RETURN_TYPE_ID, benchmarkDefinitionMo.get(BenchmarkDefinitionType.SHARE_RETURN_TYPE_ID))
        .set(BenchmarkDefinitionGraphicType.SHARE_SOURCE_ID, benchmarkDefinitionMo.get(BenchmarkDefinitionType.SHARE_SOURCE_ID))
        .set(BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF, loadInternalPerf)
        .set(BenchmarkDefinitionGraphicType.LOAD_INTERNAL_PERF_END_DATE, loadInternalPerfEndDate)
        .set(BenchmarkDefinitionGraphicType.HURDLE_RATE_PERCENTAGE, benchmarkDefinitionMo.get(BenchmarkDefinitionType.HURDLE_RATE_PERCENTAGE))
        .set(BenchmarkDefinitionGraphicType.HURDLE_RATE_TYPE_ID, benchmarkDefinitionMo.get(BenchmarkDefinitionType.HURDLE_RATE_TYPE_ID))
        .getMo());
    }
    return mos;
  }
  
  /**
   * Copies every BenchmarkRebalancingType row in the set into a BenchmarkRebalancingGraphicType
   * object, field by field, with a fresh id from the provider. There is no grouping, so an empty
   * set yields an empty list and no ids are consumed.
   */
  private MoList createBenchmarkRebalancingGraphicData(BenchmarkGraphicDataIdProvider benchmarkGraphicDataIdProvider) {
    MoList benchmarkRebalancingGraphicMos = new MoList();
    // Reads from the shared set, so the rows found are those added by loadForEdition and any added
    // earlier.
    MoList benchmarkRebalancingMos = moSetBuilder.getMoSet().getAll(BenchmarkRebalancingType.INSTANCE);
    for (ManagedObject benchmarkRebalancingMo : benchmarkRebalancingMos) {
      ManagedObject benchmarkRebalancingGraphicMo = ManagedObjectBuilder.init(BenchmarkRebalancingGraphicType.INSTANCE)
        .set(BenchmarkRebalancingGraphicType.ID, benchmarkGraphicDataIdProvider.getNextRebalancingId())
        .set(BenchmarkRebalancingGraphicType.BENCHMARK_ID, benchmarkRebalancingMo.get(BenchmarkRebalancingType.BENCHMARK_ID))
        .set(BenchmarkRebalancingGraphicType.BEGIN_DATE, benchmarkRebalancingMo.get(BenchmarkRebalancingType.BEGIN_DATE))
        .set(BenchmarkRebalancingGraphicType.END_DATE, benchmarkRebalancingMo.get(BenchmarkRebalancingType.END_DATE))
        .set(BenchmarkRebalancingGraphicType.FREQUENCY_ID, benchmarkRebalancingMo.get(BenchmarkRebalancingType.FREQUENCY_ID))
        .set(BenchmarkRebalancingGraphicType.PORTFOLIO_ID, benchmarkRebalancingMo.get(BenchmarkRebalancingType.PORTFOLIO_ID))
        .set(BenchmarkRebalancingGraphicType.BALANCE_TYPE_ID, benchmarkRebalancingMo.get(BenchmarkRebalancingType.BALANCE_TYPE_ID))
      .getMo();
      // Result order follows the iteration order of benchmarkRebalancingMos.
      benchmarkRebalancingGraphicMos.add(benchmarkRebalancingGraphicMo);
    }
    return benchmarkRebalancingGraphicMos;
  }
  
  /**
   * Define the key to calculate the start and end date of the constant periods where constituents have not changed.
   */
  private static class Period extends KeyPair<Date, Date> {
    private Period(Date beginDate, Date endDate) {
      super(beginDate, endDate);
    }
    
    public Date getBeginDate() {
      return getFirst();
    }
    
    public Date getEndDate() {
      return getSecond();
    }
  }
  
}
