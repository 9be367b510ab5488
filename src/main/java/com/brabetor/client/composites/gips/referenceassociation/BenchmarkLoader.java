/*
 * Loads benchmarks with only name and code selected, filtered by the constraint that excludes the
 * blank benchmark, and installs them as the MoSet's benchmark objects.
 */
package com.brabetor.client.composites.gips.referenceassociation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;

import java.util.ArrayList;
import java.util.List;

class BenchmarkLoader {

  private final MoSet moSet;
  private final MoAccess moAccess;
  private List<ManagedObject> benchMos = new ArrayList<>();

  BenchmarkLoader(MoSet moSet, MoAccess moAccess) {
    this.moSet = moSet;
    this.moAccess = moAccess;
  }

  public void smartLoad() {
    // The list doubles as the loaded flag. Once it is non-empty, later calls skip the query, but
    // an empty result makes the next call query again.
    if (benchMos.isEmpty()) {
      benchMos =
          moAccess.startQuery(BenchmarkType.INSTANCE, BenchmarkConstraints.getWithoutEQABlankBenchmark())
              .select(BenchmarkType.BENCH_NAME)
              .select(BenchmarkType.BENCH_CODE)
              .execute();
      // Replaces the MoSet's benchmark objects with the loaded list.
      moSet.reset(new ObjectType[] { BenchmarkType.INSTANCE }, benchMos);
    }
  }
}
