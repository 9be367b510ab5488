/*
 * Marks loaded transactions as cancellations or rebookings when a configured field of the current
 * input line equals the configured cancel or rebook text. For a cancellation, the transaction it
 * cancels is found by its cancelling code, first among trade transactions and then among cash
 * transactions. The new row then gets its revaluation status, status and original trade id set,
 * and optionally the original date. A rebooking only has its revaluation status and status set.
 * The nested Batch owns the prepared queries and batch updaters; it is created on the first run
 * after a commit and is applied, closed and dropped by the commit functor.
 */
package com.brabetor.di.rules.load.beforeload;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.misc.TAttrStatutType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.typology.TRevaluationStatusType;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class TransactionRevaluationFunctor implements BeforeLoadFunctor {

    /**
     * These six values are fixed at construction from the rule parameters.
     */
    private final String cancelValue;
    private final String rebookValue;
    private final boolean updateCancelTransactionDate;
    private final boolean invalidateTransaction;
    private final boolean directValidation;
    private final Field flagField;
    /**
     * This is null between a commit and the next run. That is how run knows to prepare fresh
     * statements against the current database.
     */
    private Batch batch = null;

    public TransactionRevaluationFunctor(Rule.RuleParameter[] parameters, Dictionary.Stream stream, RuleKey ruleKey) {
        // CancelRebookField is mandatory: an empty value, or a name that the stream does not know,
        // raises the same invalid-parameter error carrying the rule name and transaction table.
        String cancelField = RulesRepository.getParamValue("CancelRebookField", parameters);

        if (StringUtils.isEmptyString(cancelField)) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam")
                    .set("PARAM_NAME", "CancelRebookField").set("PARAM_VALUE", cancelField)
                    .set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", ATTRTransactionType.INSTANCE.getTableName()));
        }
        Dictionary.StreamField streamField = stream.getField(cancelField);

        if (streamField == null) {
            throw new MessageException(Message.error("msg.di.invalidRuleParam")
                    .set("PARAM_NAME", "CancelRebookField").set("PARAM_VALUE", cancelField)
                    .set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", ATTRTransactionType.INSTANCE.getTableName()));
        }
        this.flagField= streamField.getFormattedDataField();
        // Defaults: rebook text "REBOOK", cancel text "CANCEL", date update on, direct validation
        // off, invalidation off.
        this.rebookValue = getStringParameter(parameters,"RebookValue", "REBOOK");
        this.cancelValue = getStringParameter(parameters,"CancelValue", "CANCEL");
        this.updateCancelTransactionDate = getBooleanParamater(parameters, "UpdateCancelTransactionDate",true);
        this.directValidation = getBooleanParamater(parameters, "DirectValidation",false);
        this.invalidateTransaction = getBooleanParamater(parameters, "InvalidateTransaction",false);

    }

    /**
     * An absent or empty parameter falls back to the given default text.
     */
    private String getStringParameter(Rule.RuleParameter[] parameters, String parameterName, String defaultValue) {
        String value = RulesRepository.getParamValue(parameterName, parameters);
        if (StringUtils.isEmptyString(value)) value = defaultValue;
        return value;
    }

    /**
     * Boolean.valueOf yields false for anything but "true", ignoring case. The default is used
     * when the parameter is absent or empty, or when the lookup throws.
     */
    private boolean getBooleanParamater(Rule.RuleParameter[] parameters, String propertyName, boolean defaultValue){
        boolean result;
        try{
            String updateDate = RulesRepository.getParamValue(propertyName, parameters);
            result = StringUtils.isEmptyString(updateDate) ? defaultValue : Boolean.valueOf(updateDate);
        }catch (Exception e){
            result = defaultValue;
        }
        return result;
    }

    @Override
    public void run(
        ManagedObject toBeCreatedTransactionMo,
        ManagedObject previousMo,
        Set<Field> updatedFields,
        RulesManager.RulesContext rulesContext,
        CancelAndReplaceDeletedMo cancelAndReplaceDeletedMo) {

        final Db db = rulesContext.getDb();
        final FormatedDataValueProvider valueProvider = rulesContext.getCurrentDISLine();
        final FollowupHandler followupHandler = rulesContext.getFollowupHandler();
        // The flag values are passed once here. Changing them later has no effect on a Batch that
        // already exists.
        if (batch == null) batch = new Batch(db, updateCancelTransactionDate,directValidation,invalidateTransaction);

        // Cancellation is checked first, so if the cancel and rebook texts were configured the
        // same, every flagged row would be handled as a cancellation.
        if(isCancelTransaction(valueProvider)){
            String cancellingCode = toBeCreatedTransactionMo.get(ATTRTransactionType.CANCELLING_CODE);
            // Trade transactions are searched before cash transactions. A cancelling code found
            // among trade transactions therefore takes the trade's date and id even if a cash
            // transaction has the same code.
            ManagedObject originalTransactionMo = batch.getOriginalTradeTransaction(toBeCreatedTransactionMo);
            if (originalTransactionMo != null) {
                batch.handleCancelTransaction(toBeCreatedTransactionMo.get(ATTRTransactionType.ID),
                        originalTransactionMo.get(ATTRTransactionType.DATE), originalTransactionMo.get(ATTRTransactionType.ID));
            }
            else {
                // verify if trade found as cash transaction
                ManagedObject originalCashTransactionMo = batch.getOriginalCashTransaction(toBeCreatedTransactionMo);
                // For a cash original, the trade date field supplies the date and the cash
                // transaction id becomes the original trade id.
                if(originalCashTransactionMo != null){
                    batch.handleCancelTransaction(toBeCreatedTransactionMo.get(ATTRTransactionType.ID),
                            originalCashTransactionMo.get(ATTRTransactionCashType.TRADE_DATE),originalCashTransactionMo.get(ATTRTransactionCashType.ID));
                }else{
                    // No original exists, so the row is still queued. It gets its own date and a
                    // null original trade id, and a warning naming the cancelling code is added to
                    // the followup.
                    followupHandler.addMessage(null, Message.warning("msg.di.backdatedTransaction.notFound")
                            .set("CODE", cancellingCode), null);
                    batch.handleCancelTransaction(toBeCreatedTransactionMo.get(ATTRTransactionType.ID),
                            toBeCreatedTransactionMo.get(ATTRTransactionType.DATE), null);
                }
            }
        }else if(isRebookTransaction(valueProvider)){
            // Rows whose flag matches neither text are left untouched.
            batch.handleRebookTransaction(toBeCreatedTransactionMo.get(ATTRTransactionType.ID));
        }
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> {
            // Guards commits in which no run happened since the previous commit, so there is no
            // Batch to apply.
            if (batch != null) {
                batch.applyAndClose();
                // Dropping the Batch makes the next run prepare new statements, because the closed
                // ones cannot be reused.
                batch = null;
            }
        };
    }

    @Override
    public void close(Db db) {
        //
        // Nothing to do here
        //
    }

    /**
     * The comparison is exact, so case or spacing differences in the input value do not match.
     */
    private boolean isRebookTransaction(FormatedDataValueProvider valueProvider) {
        final Object value = valueProvider.getValue(flagField);
        return Utils.equals(value, rebookValue);
    }

    private boolean isCancelTransaction(FormatedDataValueProvider valueProvider) {
        final Object value = valueProvider.getValue(flagField);
        return Utils.equals(value, cancelValue);
    }

    /**
     * Holds one commit's worth of prepared statements. The updaters share one id operand and two
     * accessors, so each handle method must set all its values immediately before calling update.
     */
    private static class Batch {

        BatchUpdater cancelTransactionUpdater;
        BatchUpdater rebookTransactionUpdater;

        private final UpdatableGenericAccessor<Date> dateAccessor;
        private final UpdatableGenericAccessor<Integer> originalTradeIdAccessor;
        /**
         * This operand sits in the constraint of both updaters, so the value set last decides
         * which transaction a queued update targets.
         */
        private final ValueOperand idOperand;
        /**
         * Queries come from getNotAutoClosedQuery so they can be run once per cancel row and stay
         * open, which is why applyAndClose closes them explicitly.
         */
        private final Query transactionQuery;
        private final Query cashTransactionQuery;
        final ValueOperand transactionCodeOperand;
        final ValueOperand cashTransactionCodeOperand;

        private final boolean invalidateTransaction;

        private Batch(Db db, boolean updateCancelTransactionDate, boolean directValidation, boolean invalidateTransaction) {

            this.invalidateTransaction = invalidateTransaction;
            this.dateAccessor = new UpdatableGenericAccessor<>();
            this.originalTradeIdAccessor = new UpdatableGenericAccessor<>();
            this.idOperand = new ValueOperand(ATTRTransactionType.ID);

            // The two modes differ only in the values written. Direct validation writes
            // NEED_REVALUATION and always enabled; otherwise it writes UNVALIDATED and uses
            // disabled when invalidation is requested.
            if (directValidation) {
                createStatementsForDirectValidation(updateCancelTransactionDate, db);
            } else {
                createStatements(updateCancelTransactionDate, db);
            }

            // Both lookups match on code and are parameterised by operands set in the lookup
            // methods below.
            this.transactionCodeOperand = new ValueOperand(ATTRTransactionType.CODE);
            this.transactionQuery = db.getQueryBuilder(ATTRTransactionType.INSTANCE,
                            Constraints.equal(ATTRTransactionType.CODE, transactionCodeOperand))
                    .select(ATTRTransactionType.DATE)
                    .getNotAutoClosedQuery();

            this.cashTransactionCodeOperand = new ValueOperand(ATTRTransactionCashType.CODE);
            this.cashTransactionQuery = db.getQueryBuilder(ATTRTransactionCashType.INSTANCE,
                            Constraints.equal(ATTRTransactionCashType.CODE, cashTransactionCodeOperand))
                    .select(ATTRTransactionCashType.TRADE_DATE)
                    .getNotAutoClosedQuery();
        }

        private void createStatements(boolean updateCancelTransactionDate, Db db) {

            // When the date update is off, the date column is not in the statement at all, so the
            // date accessor's value is ignored.
            if (updateCancelTransactionDate){
                cancelTransactionUpdater = db.getUpdateBuilder(ATTRTransactionType.INSTANCE, Constraints.equal(idOperand))
                        .updateWithAccessor(ATTRTransactionType.DATE, dateAccessor)
                        .update(ATTRTransactionType.REVALUATION_STATUS_ID, TRevaluationStatusType.UNVALIDATED)
                        .update(ATTRTransactionType.STATUT_ID, invalidateTransaction ? TAttrStatutType.DISABLED : TAttrStatutType.ENABLED)
                        .updateWithAccessor(ATTRTransactionType.ORIGINAL_TRADE_ID, originalTradeIdAccessor)
                        .getBatchUpdater();
            } else {
                cancelTransactionUpdater = db.getUpdateBuilder(ATTRTransactionType.INSTANCE, Constraints.equal(idOperand))
                        .update(ATTRTransactionType.REVALUATION_STATUS_ID, TRevaluationStatusType.UNVALIDATED)
                        .update(ATTRTransactionType.STATUT_ID, invalidateTransaction ? TAttrStatutType.DISABLED : TAttrStatutType.ENABLED)
                        .updateWithAccessor(ATTRTransactionType.ORIGINAL_TRADE_ID, originalTradeIdAccessor)
                        .getBatchUpdater();
            }

            // Rebookings share the status values of the cancel statement but never touch the date
            // or the original trade id.
            rebookTransactionUpdater = db.getUpdateBuilder(ATTRTransactionType.INSTANCE, Constraints.equal(idOperand))
                            .update(ATTRTransactionType.REVALUATION_STATUS_ID, TRevaluationStatusType.UNVALIDATED)
                            .update(ATTRTransactionType.STATUT_ID, invalidateTransaction ? TAttrStatutType.DISABLED : TAttrStatutType.ENABLED)
                            .getBatchUpdater();
        }

        /**
         * In this mode the invalidateTransaction flag is not consulted, so the status is always
         * enabled.
         */
        private void createStatementsForDirectValidation(boolean updateCancelTransactionDate, Db db) {

            if (updateCancelTransactionDate){
                cancelTransactionUpdater = db.getUpdateBuilder(ATTRTransactionType.INSTANCE, Constraints.equal(idOperand))
                        .updateWithAccessor(ATTRTransactionType.DATE, dateAccessor)
                        .update(ATTRTransactionType.REVALUATION_STATUS_ID, TRevaluationStatusType.NEED_REVALUATION)
                        .update(ATTRTransactionType.STATUT_ID, TAttrStatutType.ENABLED)
                        .updateWithAccessor(ATTRTransactionType.ORIGINAL_TRADE_ID, originalTradeIdAccessor)
                        .getBatchUpdater();
            } else {
                cancelTransactionUpdater = db.getUpdateBuilder(ATTRTransactionType.INSTANCE, Constraints.equal(idOperand))
                        .update(ATTRTransactionType.REVALUATION_STATUS_ID, TRevaluationStatusType.NEED_REVALUATION)
                        .update(ATTRTransactionType.STATUT_ID, TAttrStatutType.ENABLED)
                        .updateWithAccessor(ATTRTransactionType.ORIGINAL_TRADE_ID, originalTradeIdAccessor)
                        .getBatchUpdater();
            }

            rebookTransactionUpdater = db.getUpdateBuilder(ATTRTransactionType.INSTANCE, Constraints.equal(idOperand))
                    .update(ATTRTransactionType.REVALUATION_STATUS_ID, TRevaluationStatusType.NEED_REVALUATION)
                    .update(ATTRTransactionType.STATUT_ID,TAttrStatutType.ENABLED)
                    .getBatchUpdater();

        }

        @SuppressWarnings("unchecked")
        private ManagedObject getOriginalTradeTransaction(ManagedObject toBeCreatedTransactionMo) {
            // Reads the cancelling code from the new row, which is the code the cancelled trade
            // transaction is expected to carry.
            final String cancellingCode = toBeCreatedTransactionMo.get(ATTRTransactionType.CANCELLING_CODE);
            transactionCodeOperand.setValue(cancellingCode);
            final List transactionsMos = transactionQuery.executeAsMoList();
            // An empty result returns null so that run falls back to the cash transaction lookup,
            // and if that fails too, to the warning.
            if (transactionsMos.isEmpty()) return null;
            return (ManagedObject) transactionsMos.get(0);
        }


        @SuppressWarnings("unchecked")
        private ManagedObject getOriginalCashTransaction(ManagedObject toBeCreatedTransactionMo) {
            // This runs the same cancelling code against the cash transaction table, and run only
            // calls it after the trade lookup found nothing.
            final String cancellingCode = toBeCreatedTransactionMo.get(ATTRTransactionType.CANCELLING_CODE);
            cashTransactionCodeOperand.setValue(cancellingCode);
            final List transactionsMos = cashTransactionQuery.executeAsMoList();
            if (transactionsMos.isEmpty()) return null;
            return (ManagedObject) transactionsMos.get(0);
        }

        /**
         * Flushes all pending cancellations before rebookings. The updaters and queries are then
         * closed, so this Batch must not be used afterwards.
         */
        private void applyAndClose() {
            cancelTransactionUpdater.applyAll();
            cancelTransactionUpdater.close();
            rebookTransactionUpdater.applyAll();
            rebookTransactionUpdater.close();
            transactionQuery.close();
            cashTransactionQuery.close();
        }

        /**
         * The three values are set and then update is called at once, because the shared operand
         * and accessors would otherwise carry the previous row's values into this update.
         */
        private void handleCancelTransaction(Integer transactionId, Date originalDate, Integer originalTradeId) {
            idOperand.setValue(transactionId);
            dateAccessor.setValue(originalDate);
            originalTradeIdAccessor.setValue(originalTradeId);
            cancelTransactionUpdater.update();
        }

        /**
         * Only the id is set here. The date and original-id accessors keep their previous values,
         * but the rebook statement does not use them.
         */
        private void handleRebookTransaction(Integer transactionId) {
            idOperand.setValue(transactionId);
            rebookTransactionUpdater.update();
        }

    }

}
