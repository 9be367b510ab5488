/*
 * Commit callback for the benchmark characteristics frame that puts the committed benchmark back
 * into the dashboard's MoSet.
 */
package com.brabetor.client.datamgt.benchmark.dashboard;

import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class OnBenchmarkCharacCommitFunctor implements BenchmarkFrameType.OnCommitFunctor {
    private MoSet moSet;

    public OnBenchmarkCharacCommitFunctor(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public void run(ManagedObject benchMo) {
        // Keeps every benchmark whose BENCH_ID differs from the committed one, appends the
        // committed object, and resets only the benchmark type with that list, so the set then
        // holds exactly one copy of that benchmark, with its new values.
        MoList benchmarkMos = moSet.getAll(BenchmarkType.INSTANCE, new NotFilter(new MoFieldFilter(BenchmarkType.BENCH_ID, benchMo.get(BenchmarkType.BENCH_ID))));
        benchmarkMos.add(benchMo);
        moSet.reset(new ObjectType[]{BenchmarkType.INSTANCE}, benchmarkMos);
    }
}
