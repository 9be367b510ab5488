/*
 * Hands the updater three dependency rows and two trigger results, with an id supplier that
 * answers 100 whatever type and count it is given. Impact 1 has root dependency 1 (level 0) and
 * child dependency 2 (level 1). Impact 2 has root dependency 3. The results must come back with
 * impact ids 100 and 102. These sit two apart, as root dependencies 1 and 3 do, rather than one
 * apart as impact ids 1 and 2 are.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.metamodel.impact.ImpactAnalysisDependencyType;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImpactAnalysisDependencyMosUpdaterTest {

    /**
     * ENTITY_LEVEL 0 marks a root row and 1 a child, as the test's own comment names them.
     */
    private static ManagedObject dependency(int id, int impactId, int level) {
        return ManagedObjectBuilder.init(ImpactAnalysisDependencyType.INSTANCE).set(ImpactAnalysisDependencyType.ID, id)
                .set(ImpactAnalysisDependencyType.IMPACT_ID, impactId).set(ImpactAnalysisDependencyType.ENTITY_LEVEL, level).getMo();
    }

    /**
     * ENTITY_ID and IMPACT_ID both take the same value, so each result starts out pointing at its
     * impact by number.
     */
    private static ManagedObject result(int impactId) {
        return ManagedObjectBuilder.init(ImpactTriggerResultType.INSTANCE).set(ImpactTriggerResultType.ENTITY_ID, impactId)
                .set(ImpactTriggerResultType.IMPACT_ID, impactId).getMo();
    }

    /**
     * Impact 1 has root dependency 1 and child 2, impact 2 has root dependency 3: results follow the
     * actual ids of their root dependencies, as the dependency rows do.
     */
    @Test
    public void resultsGetTheImpactIdsOfTheirDependencies() {
        MoList dependencyMos = new MoList();
        dependencyMos.add(dependency(1, 1, 0));
        dependencyMos.add(dependency(2, 1, 1));
        dependencyMos.add(dependency(3, 2, 0));
        MoList resultMos = new MoList();
        resultMos.add(result(1));
        resultMos.add(result(2));
        ImpactAnalysisDependencyMosUpdater updater = ImpactAnalysisDependencyMosUpdater.init(dependencyMos, resultMos, (type, count) -> 100);

        // The returned list is not checked; the result rows are read only after this call.
        updater.getDependencyMos();
        MoList actualResultMos = updater.getResultMos();

        assertEquals(Integer.valueOf(100), actualResultMos.get(0).get(ImpactTriggerResultType.IMPACT_ID));
        assertEquals(Integer.valueOf(102), actualResultMos.get(1).get(ImpactTriggerResultType.IMPACT_ID));
    }
}
