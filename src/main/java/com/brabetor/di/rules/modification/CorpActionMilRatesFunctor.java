/*
 * Stops a stock split from being loaded with the mil-rates flag set. When a corporate action
 * operation has the split type and IS_MIL_RATES true, a warning naming the instrument code and
 * action date goes to the follow-up handler and the flag is reset to false. Other operations, and
 * other corporate action types, pass through unchanged.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.instrument.ATTRCorpActionType;
import com.brabetor.metamodel.typology.TCorpActionTypeType;

public class CorpActionMilRatesFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

    @Override
    public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
        if(moOperation.getObjectType().equals(ATTRCorpActionType.INSTANCE)) {
            ManagedObject corpActionMo = moOperation.get();
            // Comparing from the constant side means a null type id simply fails the test.
            if(TCorpActionTypeType.SPLIT_TYPE_ID.equals(corpActionMo.get(ATTRCorpActionType.CORP_ACTION_TYPE_ID)) &&
                corpActionMo.get(ATTRCorpActionType.IS_MIL_RATES)) {
                Dictionary.Stream stream = rulesContext.getCurrentDISLine().getStream();
                // The instrument code is taken from the MAIN_SECURITY_CODE column of the current
                // input line and is used only in the message.
                String instrCode = (String) rulesContext.getCurrentDISLine().getValue(stream.getField("MAIN_SECURITY_CODE").getFormattedDataField());
                Message message = Message.warning("msg.di.corpAction.milRatesWithSplit")
                        .set("CORP_ACTION_INSTR", instrCode)
                        .set("CORP_ACTION_DATE", corpActionMo.get(ATTRCorpActionType.ATCOR_DATE));
                // The message is filed under IS_MIL_RATES so the warning points at the flag being
                // changed.
                rulesContext.getFollowupHandler().addMessage("IS_MIL_RATES",  message, null);
                moOperation.set(ATTRCorpActionType.IS_MIL_RATES, Boolean.FALSE);
            }
        }
        return ModificationMoOperationRule.LoadOperationProvider.NULL;
    }

    @Override
    public void close(FollowupHandler followupHandler, Db db) {

    }
}
