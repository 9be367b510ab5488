/*
 * Checks linked-fund constituent operations for a usable entity id. When built with rule
 * parameters, it first works out the entity type from which of three code columns is filled on the
 * current input line. The single-argument form only validates the id and drops bad rows with
 * ignoreMo, while the parameterised form also derives the type and rejects bad rows with errorMo.
 * Every path returns the NULL provider, so the rule adds no extra load step.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class ConstituentCreationRuleFunctor  implements ModificationMoOperationRule.ModificationRuleFunctor {
    private final IntegerField entityIdField;
    private final LinkField entityTypeIdField;
    private final Field shareCodeField;
    private final Field benchCodeField;
    private final Field indexCodeField;
    /**
     * Chooses errorMo over ignoreMo for a rejected id; it is true only for the parameterised
     * constructor.
     */
    private final boolean shouldFail;

    /**
     * Id-only form: there is no type derivation, and rejected rows are ignored rather than failed.
     */
    public ConstituentCreationRuleFunctor(IntegerField entityIdField){
        this.entityIdField = entityIdField;
        this.entityTypeIdField = null;
        this.shareCodeField = null;
        this.benchCodeField = null;
        this.indexCodeField = null;
        this.shouldFail = false;
    }

    public ConstituentCreationRuleFunctor(IntegerField entityIdField, LinkField entityTypeIdField, Dictionary.Stream stream, Rule.RuleParameter[] ruleParameters) {
        this.entityIdField = entityIdField;
        this.entityTypeIdField = entityTypeIdField;
        // The parameter values name stream fields, and their formatted data fields are read from
        // each input line in processMoOperation.
        this.shareCodeField = stream.getField(RulesRepository.getParamValue("shareCodeField", ruleParameters)).getFormattedDataField();
        this.benchCodeField = stream.getField(RulesRepository.getParamValue("benchCodeField", ruleParameters)).getFormattedDataField();
        this.indexCodeField = stream.getField(RulesRepository.getParamValue("indexCodeField", ruleParameters)).getFormattedDataField();
        this.shouldFail = true;
    }

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        // Operations of other object types pass through untouched.
        if(this.entityIdField.getObjectType().equals(moOperation.getObjectType())) {
            if(this.entityTypeIdField != null) {
                Object shareCode = rulesContext.getCurrentDISLine().getValue(this.shareCodeField);
                Object benchCode = rulesContext.getCurrentDISLine().getValue(this.benchCodeField);
                Object indexCode = rulesContext.getCurrentDISLine().getValue(this.indexCodeField);

                // Exactly one filled code picks the type; for example, a share code with no bench
                // or index code gives PORTF_SHARE.
                if (shareCode != null && benchCode == null && indexCode == null) {
                    moOperation.set(LinkedFundCompoType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE);
                }
                else if (benchCode != null && shareCode == null && indexCode == null){
                    moOperation.set(LinkedFundCompoType.ENTITY_TYPE_ID,  TEntityTypeType.BENCHMARK);
                }
                else if(indexCode != null && shareCode == null && benchCode == null){
                    moOperation.set(LinkedFundCompoType.ENTITY_TYPE_ID,  TEntityTypeType.INDEX);
                }
                else if(benchCode == null && indexCode == null && shareCode == null){
                    // With no code at all the type becomes X_PERF and the id -1; when
                    // entityTypeIdField reads that type, the -1 check below does not reject the
                    // row.
                    moOperation.set(LinkedFundCompoType.ENTITY_TYPE_ID,  TEntityTypeType.X_PERF);
                    moOperation.set(LinkedFundCompoType.ENTITY_ID, -1); //ENTITY_ID = Default value XPERF for data import
                }
                else{
                    // Two or more filled codes contradict each other, so an error message is
                    // logged, the operation is marked in error and processing stops here.
                    rulesContext.getFollowupHandler().addMessage(null, Message.error("msg.linkedFund.di.oneOrNone"), null);
                    moOperation.errorMo();
                    return ModificationMoOperationRule.LoadOperationProvider.NULL;
                }
            }
            // Stays false in the single-argument form, so there any -1 id is rejected.
            boolean isNotXPerf = false;
            if(this.entityTypeIdField != null) {
               isNotXPerf = IntegerUtils.notEquals(moOperation.get().get(this.entityTypeIdField), TEntityTypeType.X_PERF);
            }
            // A null id is always rejected; -1 is rejected only when the entity type is not X_PERF.
            if (moOperation.get().get(this.entityIdField) == null
               || (moOperation.get().get(this.entityIdField) == -1 && isNotXPerf)) {
                if (this.shouldFail) {
                    moOperation.errorMo();
                } else {
                    moOperation.ignoreMo();
                }
            }
        }
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {

    }
}
