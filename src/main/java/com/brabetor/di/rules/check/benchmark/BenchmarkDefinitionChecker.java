/*
 * Verifies that each benchmark definition description row matches an existing benchmark definition
 * with the same benchmark id and begin date. The pairs of every definition are loaded once into a
 * set kept by the instance and later checks are answered from it. A miss looks up the benchmark
 * code, logs an error naming the code, id and date, and returns FATAL.
 */
package com.brabetor.di.rules.check.benchmark;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.KeyPair;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.BenchmarkDefinitionDescriptionLgType;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class BenchmarkDefinitionChecker implements CheckRule.SimpleMoChecker
{
  /**
   * Cache of (benchmark id, begin date) pairs; it is never cleared, so definitions added to the
   * database after the first load are not seen by this instance.
   */
  private final Set <KeyPair <Integer, Date>> benchmarkDefinitions = new HashSet <> ();


  @Override
  public FunctionalError check(ManagedObject benchmarkDefinitionDescriptionLgMo, RulesManager.RulesContext rulesContext)
  {
    Integer benchmarkId = benchmarkDefinitionDescriptionLgMo.get(BenchmarkDefinitionDescriptionLgType.BENCHMARK_ID);
    Date beginDate = benchmarkDefinitionDescriptionLgMo.get(BenchmarkDefinitionDescriptionLgType.BEGIN_DATE);
    if (hasNoDefinition(rulesContext.getDb(), benchmarkId, beginDate))
    {
      // The benchmark code is fetched only on failure, solely to fill the message text.
      String benchmarkCode =
          rulesContext.getDb()
          .getQueryBuilder(
              BenchmarkType.INSTANCE,
              Constraints.equal(BenchmarkType.BENCH_ID, benchmarkId))
          .select(BenchmarkType.BENCH_CODE)
          .getQuery()
          .executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
          .get(BenchmarkType.BENCH_CODE);
      rulesContext.getFollowupHandler().addMessage(
          null,
          Message.error("msg.benchmarkDefinitionDescription.di")
          .set("BENCHMARK_CODE", benchmarkCode)
          .set("BENCHMARK_ID", benchmarkId)
          .set("DATE", beginDate), null);
      return FunctionalError.FATAL;
    }
    return FunctionalError.NONE;
  }


  private boolean hasNoDefinition(Db db, Integer benchmarkId, Date beginDate)
  {
    // The cache is filled only while empty; if the definition table has no rows, the query runs
    // again on every check.
    if (benchmarkDefinitions.isEmpty())
    {
      benchmarkDefinitions.addAll(
          db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE)
          .select(BenchmarkDefinitionType.BENCHMARK_ID)
          .select(BenchmarkDefinitionType.BEGIN_DATE)
          .getQuery()
          .executeAsMoList()
          .map(
              benchmarkDefinitionMo ->
              new KeyPair <>(
                  benchmarkDefinitionMo.get(BenchmarkDefinitionType.BENCHMARK_ID),
                  benchmarkDefinitionMo.get(BenchmarkDefinitionType.BEGIN_DATE))));
    }
    // Example: a description for benchmark 7 with a begin date that no definition of benchmark 7
    // has is not in the set, so true is returned and the check fails.
    return !benchmarkDefinitions.contains(new KeyPair <Integer, Date> (benchmarkId, beginDate));
  }
}
