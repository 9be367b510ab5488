/*
 * Checks a linked-fund composition row: its linked fund must be a portfolio of type 3, and for
 * entity type 11 its source holding must be one registered for its share. On the first check,
 * loadSourceHolding reads every share/source-holding pair into a per-instance cache that later
 * checks reuse, so the cache reflects the database as it was at that first call. Each failure adds
 * an error message to the followup handler and returns a fatal result; otherwise the row passes.
 */
package com.brabetor.di.rules.check.linkedfund;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.typology.TSourceHoldingType;

import java.util.List;

public class CheckLinkedFundCompoCoherency implements CheckRule.SimpleMoChecker {

    /**
     * Share id to its registered source holding ids; null until the first check fills it, then
     * reused without refresh for the life of this checker.
     */
    private MultiValuesHashMap<Integer, Integer> sourceIdsByShareId = null;

    @Override
    public FunctionalError check(ManagedObject lkfCompoMo, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();
        FollowupHandler followupHandler = rulesContext.getFollowupHandler();

        // Must run before isIncoherentSource, which reads sourceIdsByShareId without a null test.
        loadSourceHolding(db);

        // Fetches only the type of the portfolio named by the row's linked fund id, expecting
        // exactly one row.
        ManagedObject portfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, lkfCompoMo.get(LinkedFundCompoType.LINKED_FUND_ID))).select(PortfolioType.PORTFOLIO_TYPE)
        .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        
        Integer portfType = portfMo.get(PortfolioType.PORTFOLIO_TYPE);
        // portfolio type 3: linked fund
        if (!IntegerUtils.equals(portfType, Integer.valueOf(3))) {
            followupHandler.addMessage("LINKED_FUND_CODE", Message.error("msg.linkedFund.compo.invalidPortfType"), null);
            return FunctionalError.FATAL;
        }

        // The source test runs only for entity type 11; thanks to the short-circuit, rows of other
        // entity types pass once the portfolio type is right.
        Integer entityTypeId = lkfCompoMo.get(LinkedFundCompoType.ENTITY_TYPE_ID);
        if (IntegerUtils.equals(entityTypeId, Integer.valueOf(11)) 
                && isIncoherentSource(lkfCompoMo, db, followupHandler)) {
            return FunctionalError.FATAL;
        }

        return FunctionalError.NONE;
    }

    private boolean isIncoherentSource(ManagedObject lkfCompoMo, Db db, FollowupHandler logger) {
        Integer sourceId = lkfCompoMo.get(LinkedFundCompoType.SOURCE_HOLDING_ID);
        // A row without a source holding has nothing to compare and is accepted.
        if (sourceId == null) {
            return false;
        }

        Integer shareId = lkfCompoMo.get(LinkedFundCompoType.ENTITY_ID);
        // A null list means no pairs were loaded for this share, and the condition below then
        // accepts any source. Example: share 7 registered with sources 4 and 5 accepts 5 and -1
        // but rejects 6.
        List<Integer> sourceIds = sourceIdsByShareId.get(shareId);
        // source id -1 is accepted for any share
        if (!IntegerUtils.equals(Integer.valueOf(-1), sourceId) 
                && sourceIds != null 
                && !sourceIds.contains(sourceId)) {
            
            // Both lookups serve only to fill the message with readable names and ids of the
            // rejected source and share.
            ManagedObject sourceMo = MoLinkUtils.findTargetMo(lkfCompoMo, LinkedFundCompoType.SOURCE_HOLDING_ID, db);
            ManagedObject shareMo = getShareMo(db, shareId);
            
            logger.addMessage("SHARE_SOURCE",
                    Message.error("msg.linkedFund.compo.invalidSource")
                    .set("SOURCE_NAME", sourceMo.get(TSourceHoldingType.EXT_NAME))
                    .set("SOURCE_ID", sourceMo.get(TSourceHoldingType.ID))
                    .set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
                    .set("SHARE_ID", shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID)), null);
            return true;
        }
        return false;
    }

    private ManagedObject getShareMo(Db db, Integer shareId) {
        return db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, shareId))
        .select(PortfolioShareClassType.NAME)
        .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }

    /**
     * Reads every row of the share/source-holding table with no constraint, only when the cache is
     * still null.
     */
    private void loadSourceHolding(Db db) {
        if (sourceIdsByShareId == null) {
            sourceIdsByShareId = new MultiValuesHashMap<Integer, Integer>();
            MoList sourceHoldingMos = db.getQueryBuilder(ShareSourceHoldingType.INSTANCE)
            .select(ShareSourceHoldingType.PORTF_SHARE_ID)
            .select(ShareSourceHoldingType.SOURCE_HOLDING_ID)
            .getQuery().executeAsMoList();
            for (ManagedObject sourceHoldingMo : sourceHoldingMos) {
                sourceIdsByShareId.add(sourceHoldingMo.get(ShareSourceHoldingType.PORTF_SHARE_ID), sourceHoldingMo.get(ShareSourceHoldingType.SOURCE_HOLDING_ID));
            }
        }
    }

    
}
