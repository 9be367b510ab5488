/*
 * Declares BENCHMARK_LOT_COMPO, a compo-lot table that pairs benchmarks with benchmark lots. The
 * key is the benchmark, then the lot, so each pair occurs once, and the primary-key index is built
 * after both key parts are added.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class BenchmarkLotCompoType {
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkLotCompo").setAsCompoLot().setTableName("BENCHMARK_LOT_COMPO");
  public static final ObjectType INSTANCE = builder.getObjectType();
  public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID").asLink(BenchmarkType.INSTANCE);
  /**
   * The lot is the second key part and gets no index of its own.
   */
  public static final LinkField BENCH_LOT_ID = FieldFactory.init(builder, "benchmarkLotId", "BENCH_LOT_ID").asLink(BenchmarkLotType.INSTANCE);


  static {
    builder.addKey(BENCH_ID);
    builder.addKey(BENCH_LOT_ID);
    builder.createIndexFromPk();
  }
}
