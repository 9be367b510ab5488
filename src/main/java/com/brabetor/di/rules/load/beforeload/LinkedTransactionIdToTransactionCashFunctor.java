/*
 * Each cash transaction row gets its linked-transaction column set before load, using the
 * linked-transaction code read from the current input line. If a stock transaction with that code
 * exists in the same portfolio, the column gets that transaction's id. If the input line gives no
 * code, the column is set to empty text. Otherwise the value already stored for this cash
 * transaction is kept, or the id is marked for deletion when no stored row exists. Updates are
 * queued per row on one lazily built batch updater, and the commit functor runs the deletions and
 * then applies the queued updates.
 */
package com.brabetor.di.rules.load.beforeload;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;

import java.util.HashSet;
import java.util.Set;

public class LinkedTransactionIdToTransactionCashFunctor implements BeforeLoadFunctor {

    private Db db;
    private BatchUpdater batchUpdater;

    /**
     * Per-row state: run overwrites these three fields on every call, and the private loaders read
     * them, so they must be set before the loaders are called.
     */
    private Integer cashTransactionId;
    private String linkedTransactionCode;
    private Integer cashTransactionPtfId;

    /**
     * Both of these are bound into the batch updater's statement when it is built. Setting a value
     * on them before calling update decides which row is changed and what text it gets.
     */
    private ValueOperand transactionCashIdOperand;
    private UpdatableGenericAccessor<String> stringValueAccessor;

    /**
     * Field of the formatted input line, resolved once from the "linkedTransaction" rule
     * parameter.
     */
    private final Field linkedTransactionField;
    /**
     * Filled during runs and emptied only by the commit functor, so it holds ids from every row
     * since the previous commit.
     */
    private final Set<Integer> transactionCashIdsToDelete;

    public LinkedTransactionIdToTransactionCashFunctor(Rule.RuleParameter[] parameters, Dictionary.Stream stream) {
        String linkedTransaction = RulesRepository.getParamValue("linkedTransaction", parameters);

        linkedTransactionField = stream.getField(linkedTransaction).getFormattedDataField();
        transactionCashIdsToDelete = new HashSet<>();
    }

    @Override
    public void run(
            ManagedObject newCashTransactionMo,
            ManagedObject previousCashTransactionMo,
            Set<Field> updatedFields,
            RulesManager.RulesContext rulesContext,
            CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo) {

        // Taken from the context on every run because the commit functor and the lazy
        // initialisation both use the latest value.
        this.db = rulesContext.getDb();

        FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        linkedTransactionCode = (String) currentDISLine.getValue(linkedTransactionField);

        // This must come before the operand assignment below, because the operand and accessor do
        // not exist until the first initialisation.
        initialiseLinkedTransactionBatchUpdater();

        cashTransactionId = newCashTransactionMo.get(ATTRTransactionCashType.ID);
        transactionCashIdOperand.setValue(this.cashTransactionId);

        cashTransactionPtfId = newCashTransactionMo.get(ATTRTransactionCashType.PORTFOLIO_ID);

        // This reads the stored row before deciding, so the else branch can write back the
        // linked-transaction value that is already there rather than losing it.
        MoList existingCashTransactionMoList = loadExistingCashTransactionFromDb();

        ManagedObject stockTransactionMolinkedToCashTransaction = loadExistingStockTransactionLinkedToCashTransaction();

        // The branches are tried in order. A matching stock transaction wins, then a missing code,
        // then a missing stored row, and the fallback is to keep the stored value.
        if(stockTransactionMolinkedToCashTransaction != null) {
            String stockTransactionId = StringUtils.toString(stockTransactionMolinkedToCashTransaction.get(ATTRTransactionType.ID));
            stringValueAccessor.setValue(stockTransactionId);
            this.batchUpdater.update();

        } else if (linkedTransactionCode == null) {
            stringValueAccessor.setValue("");
            this.batchUpdater.update();
        }
        else if (existingCashTransactionMoList.isEmpty()) {
            if(cashTransactionId != null){
                transactionCashIdsToDelete.add(cashTransactionId);
            }
        } else {
            // If the id query returns several rows, only the first row's value is used.
            String existingLinkedTransaction = existingCashTransactionMoList.get(0).get(ATTRTransactionCashType.LINKED_TRANSACTION);
            stringValueAccessor.setValue(existingLinkedTransaction);
            this.batchUpdater.update();
        }

    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> {
            // Deletions run before the queued updates are applied, and the set is cleared so that
            // ids are not deleted again at the next commit.
            db.getDeleteBuilder(ATTRTransactionCashType.INSTANCE, Constraints.in(ATTRTransactionCashType.ID, transactionCashIdsToDelete)).getDeleter().delete();

            transactionCashIdsToDelete.clear();
            batchUpdater.applyAll();
        };
    }

    @Override
    public void close(Db db) {
        if (batchUpdater != null) {
            batchUpdater.close();
        }
    }

    private void initialiseLinkedTransactionBatchUpdater() {
        // Built only once per functor instance and reused across rows and commits. Each later
        // update call binds new values to the same operand and accessor.
        if (batchUpdater == null) {
            stringValueAccessor = new UpdatableGenericAccessor<>();

            transactionCashIdOperand = new ValueOperand(ATTRTransactionCashType.ID);

            batchUpdater = db.getUpdateBuilder(ATTRTransactionCashType.INSTANCE, Constraints.equal(transactionCashIdOperand))
                    .updateWithAccessor(ATTRTransactionCashType.LINKED_TRANSACTION, stringValueAccessor)
                    .getBatchUpdater();
        }
    }

    private ManagedObject loadExistingStockTransactionLinkedToCashTransaction() {
        // With no code there is nothing to match, so the query is skipped.
        if(linkedTransactionCode == null){
            return null;
        }

        // The match needs both the same code and the same portfolio as the cash transaction, so a
        // code reused in another portfolio is not linked.
        Constraint constraint = Constraints.and(Constraints.equal(ATTRTransactionType.CODE, linkedTransactionCode),
                Constraints.equal(ATTRTransactionType.PORTFOLIO_ID,this.cashTransactionPtfId));

        MoList stockTransactionMoList = db.getQueryBuilder(ATTRTransactionType.INSTANCE, constraint)
                .select(ATTRTransactionType.ID)
                .select(ATTRTransactionType.CODE)
                .getQuery().executeAsMoList();

        // When several stock transactions match, only the first row returned is used.
        return stockTransactionMoList.getFirstOrNull();
    }

    private MoList loadExistingCashTransactionFromDb() {
        // Selects only the linked-transaction column for the row whose id equals the current cash
        // transaction id.
        return db.getQueryBuilder(ATTRTransactionCashType.INSTANCE, Constraints.equal(ATTRTransactionCashType.ID, cashTransactionId))
                .select(ATTRTransactionCashType.LINKED_TRANSACTION)
                .getQuery().executeAsMoList();
    }

}
