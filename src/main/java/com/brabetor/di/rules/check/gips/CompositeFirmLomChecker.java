/*
 * Rejects a GIPS composite with no portfolio manager when its firm's composite type is 2, the LOM
 * case named in the comment below. The firm is read by the composite's FIRM_ID. The composite code
 * for the error comes from the current staged line, through a column named by a rule parameter. A
 * failure logs an error and returns FATAL; every other path returns NONE.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.io.Serializable;

public class CompositeFirmLomChecker implements CheckRule.SimpleMoChecker {

    /**
     * Taken from the compositeCodeField rule parameter and used only to fill the error message.
     */
    private final String compositeCodeColumnName;

    public CompositeFirmLomChecker(Rule.RuleParameter[] parameters) {

        compositeCodeColumnName = RulesRepository.getParamValue("compositeCodeField", parameters);
    }

    @Override
    public FunctionalError check(ManagedObject compositeMo, RulesManager.RulesContext rulesContext) {

        Integer firmId = compositeMo.get(GipsCompositeType.FIRM_ID);
        Db db = rulesContext.getDb();
        FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
        FollowupHandler followupHandler = rulesContext.getFollowupHandler();
        // A composite with no firm is not checked.
        if (firmId != null) {
            // Check if the firm's composite type is LOM (2) and if so, check that PORTFOLIO_MANAGER_ID is not empty
            ManagedObject firmMo = db
                    .getQueryBuilder(GipsFirmType.INSTANCE, Constraints.equal(GipsFirmType.ID, firmId))
                    .select(GipsFirmType.COMPOSITE_TYPE_ID)
                    .select(GipsFirmType.CODE)
                    .getQuery()
                    .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            // Both a missing firm row and any composite type other than 2 let the composite pass.
            if (firmMo != null && IntegerUtils.equals(Integer.valueOf(2), firmMo.get(GipsFirmType.COMPOSITE_TYPE_ID))) {
                if (compositeMo.get(GipsCompositeType.PORTFOLIO_MANAGER_ID) == null) {
                    // Maps the parameter column to its stream field, then to the formatted data
                    // field, and reads the code from the current line.
                    String compositeCode = (String) currentDISLine.getValue(currentDISLine.getStream().getField(compositeCodeColumnName).getFormattedDataField());
                    followupHandler.addMessage(null,
                            Message.error("msg.composite.lom.firm.invalid")
                                    .set("COMPOSITE_CODE", compositeCode)
                                    .set("FIRM_CODE", (Serializable) firmMo.get(GipsFirmType.CODE)), null);
                    // FATAL, where the other composite checkers in this package return BY_PASS.
                    return FunctionalError.FATAL;


                }

            }

        }
        return FunctionalError.NONE;
    }
}
