/*
 * Checks that duplicating the total-return settings of share 1 onto share 2 rewrites a benchmark
 * reference. The source setting refers to benchmark 100, which belongs to share 1. Its copy must
 * refer to 200, the benchmark of the target share.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import static org.junit.Assert.assertEquals;

import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class PerfSettingUtilsTest {

    @Test
    public void copiedShareBenchmarkReferencePointsToTargetShareBenchmark() {
        // Share 1 has benchmark 100 and share 2 has benchmark 200. Setting 10 belongs to share 1
        // and refers through REF_ID 100 to an entity of type benchmark-in-share.
        MoSet moSet = MoSetBuilder.init()
                .add(ManagedObjectBuilder.init(PortfolioShareClassType.INSTANCE).set(PortfolioShareClassType.PORTF_SHARE_ID, 1)
                        .set(PortfolioShareClassType.NAME, "source").set(PortfolioShareClassType.BENCHMARK_ID, 100).getMo())
                .add(ManagedObjectBuilder.init(PortfolioShareClassType.INSTANCE).set(PortfolioShareClassType.PORTF_SHARE_ID, 2)
                        .set(PortfolioShareClassType.NAME, "target").set(PortfolioShareClassType.BENCHMARK_ID, 200).getMo())
                .add(ManagedObjectBuilder.init(TotalReturnSettingType.INSTANCE).set(TotalReturnSettingType.ID, 10)
                        .set(TotalReturnSettingType.ENTITY_ID, 1).set(TotalReturnSettingType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE)
                        .set(TotalReturnSettingType.REF_ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK_IN_PORTF_SHARE)
                        .set(TotalReturnSettingType.REF_ID, 100).getMo())
                .getMoSet();
        // getNextId answers 20 for every call; all other methods answer null.
        MoAccess moAccess = (MoAccess) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MoAccess.class},
                (proxy, method, args) -> "getNextId".equals(method.getName()) ? 20 : null);

        // Source id and type come first, then target id and type. Only the first returned setting
        // is read, since share 1 has exactly one setting. Expected: REF_ID 200, the BENCHMARK_ID
        // of share 2; 100 would mean the reference was copied unchanged.
        Object refId = PerfSettingUtils.duplicateSettings(1, TEntityTypeType.PORTF_SHARE, 2, TEntityTypeType.PORTF_SHARE, moSet, moAccess)
                .get(0).get(TotalReturnSettingType.REF_ID);

        assertEquals(Integer.valueOf(200), refId);
    }
}
