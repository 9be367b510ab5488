/*
 * Checks that a threshold-check record carries one of a fixed set of treatment definition ids. If
 * it does not, the checker looks up the composite's code and the period's external code, posts an
 * error naming both, and fails the record as fatal.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsThresholdCheckType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Arrays;
import java.util.List;

public class CompositeThresholdChecker implements CheckRule.SimpleMoChecker {

  /**
   * These are the accepted treatment definition ids. Membership is tested with List.contains, so a
   * null id counts as not accepted and takes the error path.
   */
  private static final List<Integer> VALID_TREATMENTS = Arrays.asList(360, 361, 362, 363);

  @Override
  public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
    Integer compositeId = checkedMo.get(GipsThresholdCheckType.COMPOSITE_ID);
    Integer periodId = checkedMo.get(GipsThresholdCheckType.PERIOD_ID);
    Integer treatmentDefId = checkedMo.get(GipsThresholdCheckType.TREATMENT_DEF_ID);
    Db db = rulesContext.getDb();
    FollowupHandler followupHandler = rulesContext.getFollowupHandler();
    // Only the rejected path touches the database. Each lookup selects one column by id and
    // expects a single row, and the two codes fill the COMPOSITE_CODE and PERIOD_CODE placeholders
    // of the message.
    if (!VALID_TREATMENTS.contains(treatmentDefId)) {
      ManagedObject composite = db.getQueryBuilder(PortfolioType.INSTANCE,
          Constraints.equal(PortfolioType.ID, compositeId)).select(PortfolioType.CODE).getQuery()
          .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
      ManagedObject period = db.getQueryBuilder(TFrequencyType.INSTANCE,
          Constraints.equal(TFrequencyType.ID, periodId)).select(TFrequencyType.EXT_CODE).getQuery()
          .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
      followupHandler.addMessage(null,
          Message.error("msg.threshold.treatment.invalid").set("COMPOSITE_CODE",
              composite.get(PortfolioType.CODE)).set("PERIOD_CODE", period.get(TFrequencyType.EXT_CODE)),
          null);
      return FunctionalError.FATAL;
    }
    // An accepted id posts no message and returns NONE.
    return FunctionalError.NONE;
  }
}
