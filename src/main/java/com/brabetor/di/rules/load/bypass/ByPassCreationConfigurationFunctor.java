/*
 * Cancels the creation of portfolio configuration links whose portfolio already holds a default
 * configuration. Each run call keeps the new link and records, per portfolio id, whether a default
 * link already exists, by counting rows in the database. The commit callback walks the kept links,
 * reports each cancelled creation to the follow-up handler and deletes the matching rows. The run
 * calls must come before the callback is invoked, since the callback reads the database handle,
 * links and flags they fill.
 */
package com.brabetor.di.rules.load.bypass;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class containing the logic to remove a configuration which is attempted to be added to a new portfolio.
 */
public class ByPassCreationConfigurationFunctor implements LoadFunctor.SimpleLoadFunctor {

    /**
     * Taken from the latest run call and reused by the commit callback for its deletes.
     */
    private Db db;
    /** MO about ByPass Configurations */
    private final Set<ManagedObject> newConfigs = new HashSet<>();
    /** contains the default configuration indicator by portfolio id */
    private final Map<Integer, Boolean> hasAlreadyADefaultConfigurationByPortfIds = new HashMap<>();

    /**
     * Records the new configuration and whether its portfolio already has a default configuration.
     */
    @Override
    public void run(final ManagedObject newMo, final RulesManager.RulesContext rulesContext) {
        this.db = rulesContext.getDb();
        newConfigs.add(newMo);
        final Integer portfId = newMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
        // The flag is keyed by portfolio id, so two new links on the same portfolio share one
        // entry and the last run for that portfolio decides it.
        hasAlreadyADefaultConfigurationByPortfIds.put(portfId, Boolean.valueOf(hasAlreadyADefaultConfiguration(portfId)));
    }

    private boolean hasAlreadyADefaultConfiguration(final Integer portfId) {
        final int numberOfdefaultConfigurations = db
                .getAggregateBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                        Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId),
                                Constraints.equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, Boolean.TRUE)))
                .getCountQuery().getUniqueValue();
        // Any count above zero, for example one default link already stored, counts as already
        // having a default.
        return numberOfdefaultConfigurations > 0;
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return (final FollowupHandler followupHandler) -> {
            for (final ManagedObject configurationMo : newConfigs) {
                final int portfolioId = configurationMo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
                // Every kept link has an entry here because run always stores one for its
                // portfolio id.
                if (hasAlreadyADefaultConfigurationByPortfIds.get(portfolioId).booleanValue()) {
                    followupHandler.entryCreationCancelled(ATTRLinkAttrPtfBenchType.INSTANCE);
                    // Deletes by portfolio id, configuration id and begin date together, so every
                    // row with these three values is removed, not only the row behind this managed
                    // object.
                    db.getDeleteBuilder(ATTRLinkAttrPtfBenchType.INSTANCE,
                            Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId),
                                    Constraints.and(
                                            Constraints.equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID,
                                                    configurationMo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)),
                                            Constraints.equal(ATTRLinkAttrPtfBenchType.BEGIN_DATE, configurationMo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE)))))
                            .getDeleter().delete();
                }
            }
        };
    }

}
