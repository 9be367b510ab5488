/*
 * Collects, for each loaded benchmark link flagged as default, its portfolio config id grouped by
 * portfolio id, and on commit rewrites the default flags in the database for each collected
 * portfolio. The commit functor first clears every default link of the portfolio, then marks the
 * links that match the last config id collected for it. run has to be called before the commit
 * functor does any work, because it captures the Db that the updates use.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.List;

/**
 * For each portfolio having loaded default portfolio benchmarks :
 * - set is_default to false for all its default portfolio benchmarks
 * - set is_default to true for the last processed default portfolio benchmark
 */
public class DefaultPortfConfigFunctor implements LoadFunctor.SimpleLoadFunctor {
    /**
     * Values are appended in the order run sees the rows, so the list order decides which config
     * id counts as the last one for a portfolio.
     */
    private final MultiValuesHashMap<Integer, Integer> configTypeIdsByPortfolioIds = new MultiValuesHashMap<>();
    /**
     * Taken from the latest rules context; the map only has entries after run has set it, so the
     * commit updates never see it unset.
     */
    private Db db;

    @Override
    public void run(ManagedObject newMo, RulesManager.RulesContext rulesContext) {
        db = rulesContext.getDb();
        // Boolean.TRUE.equals treats a null IS_DEFAULT the same as false, so such rows are not
        // collected.
        if (Boolean.TRUE.equals(newMo.get(ATTRLinkAttrPtfBenchType.IS_DEFAULT))) {
            Integer portfId = newMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
            configTypeIdsByPortfolioIds.add(portfId, newMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID));
        }
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> {
            for (Integer portfId : configTypeIdsByPortfolioIds.keySet()) {
                initDefaultConfig(portfId, configTypeIdsByPortfolioIds.get(portfId));
            }
            // Cleared so that the next commit does not apply these portfolios again.
            configTypeIdsByPortfolioIds.clear();
        };
    }

    private void initDefaultConfig(Integer portfId, List<Integer> configTypeIds) {
        Constraint constraint = Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                Constraints.equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE));
        // The reset must run before the update below, or it would clear the flag that was just
        // set.
        db.getUpdateBuilder(ATTRLinkAttrPtfBenchType.INSTANCE, constraint)
                .update(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.FALSE)
                .getUpdater()
                .update();
        // Example: config ids 3 then 7 were loaded as default for portfolio 10, so 7 is taken.
        Integer lastConfigId = configTypeIds.get(configTypeIds.size() - 1);
        // Matching on both config id and portfolio id limits the new default to that portfolio's
        // links for the chosen config.
        db.getUpdateBuilder(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(
                Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, lastConfigId),
                Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId)))
                .update(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE)
                .getUpdater()
                .update();
    }
}
