/*
 * Collects the key of every quote seen during load and, at commit, sets each matching quote row's
 * revaluation status to "needs revaluation". A row matches on instrument, data provider and price
 * date taken from the key. At commit a fresh batch updater is bound to three operands, and those
 * operands are reassigned before each update call.
 */
package com.brabetor.di.rules.load.beforeload;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.instrument.QuoteType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QuoteRevaluationFunctor implements BeforeLoadFunctor {

    /**
     * Accumulates keys across every run until the commit functor clears it, so its size grows with
     * the number of quotes loaded in one commit.
     */
    private final List<Key> moKeysToUpdate = new ArrayList<>();
    private Db db;

    public QuoteRevaluationFunctor() {
        super();
    }

    @Override
    public void run(
        ManagedObject newMo,
        ManagedObject previousMo,
        Set<Field> updatedFields,
        RulesManager.RulesContext rulesContext,
        CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo) {

        // Kept so the commit functor, which runs later without a context, can build its updater.
        this.db = rulesContext.getDb();
        moKeysToUpdate.add(newMo.getKey());
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> {
            ValueOperand instrOperand = new ValueOperand(QuoteType.INSTR_ID);
            ValueOperand dataProviderOperand = new ValueOperand(QuoteType.DATA_PROVIDER_ID);
            ValueOperand priceDateOperand = new ValueOperand(QuoteType.PRICE_DATE);

            BatchUpdater batchUpdater = db.getUpdateBuilder(QuoteType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(instrOperand),
                                Constraints.equal(dataProviderOperand),
                                Constraints.equal(priceDateOperand)))
                    .update(QuoteType.REVALUATION_STATUS_ID, TRevaluationStatusType.NEED_REVALUATION)
                    .getBatchUpdater();

            int count = 0;
            for(Key key : moKeysToUpdate) {
                instrOperand.setValue(key.getValue(QuoteType.INSTR_ID));
                dataProviderOperand.setValue(key.getValue(QuoteType.DATA_PROVIDER_ID));
                priceDateOperand.setValue(key.getValue(QuoteType.PRICE_DATE));
                batchUpdater.update();

                // Flushes every thousandth key to bound the pending batch. For example, 2500 keys
                // give flushes after keys 1000 and 2000, and the remaining 500 are applied after
                // the loop.
                if (++count % 1000 == 0) {
                    // update by packet of 1000
                    batchUpdater.applyAll();
                }
            }

            // Applies whatever remains below the next multiple of 1000, including the whole list
            // when fewer than 1000 keys were collected.
            batchUpdater.applyAll();
            batchUpdater.close();
            // Cleared so that the next commit only writes the keys collected after this one.
            moKeysToUpdate.clear();
        };
    }

    @Override
    public void close(Db db) {
        // Nothing to do
    }

}
