/*
 * Rule functor that records the period affected when a portfolio life period is created or
 * updated. The constructor resolves the trigger type, the portfolio id field and the two date
 * fields from the rule parameters, and throws a MessageException for any missing one. run queues
 * impact rows through a batch creator created on first use. The handler returned by
 * getOnCommitFunctor flushes and closes that batch creator, so rows are written at commit or
 * whenever 100 have been queued.
 */
package com.brabetor.di.rules.impact;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.impact.TTriggerType;

import java.util.Date;

public class LifePeriodImpactAnalysisFunctor extends AbstractLifePeriodImpactAnalysisFunctor implements LoadFunctor.LoadFunctorWithPreviousMo {

  private final RuleKey ruleKey;
  private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
  private final Field portfolioIdField;
  private final Field beginDateField;
  private final Field endDateField;
  private final Integer triggerTypeId;

  /**
   * Created on the first run after a commit and set back to null by the commit handler, so each
   * commit starts a fresh batch.
   */
  private ImpactAnalysisEntityBatchCreator batchCreator;

  public LifePeriodImpactAnalysisFunctor(RuleKey ruleKey, Rule.RuleParameter[] parameters, CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
    this.ruleKey = ruleKey;
    this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
    ObjectType drimObjectType = ruleKey.getDrimObjectType();

    // trigger type
    String triggerTypeName = RulesRepository.getParamValue("triggerType", parameters);
    if (triggerTypeName == null) {
      error("triggerType", drimObjectType);
    }

    // An unknown trigger code gives null and is rejected in the same way as a missing parameter.
    ManagedObject triggerTypeMo = TTriggerType.INSTANCE.getInitialMos()
      .filter(new MoFieldFilter(TTriggerType.EXT_CODE, triggerTypeName)).getFirstOrNull();
    if (triggerTypeMo == null) {
      error("triggerType", drimObjectType);
    }
    triggerTypeId = triggerTypeMo.get(TTriggerType.ID);

    // portfolioIdField
    String portfolioIdFieldName = RulesRepository.getParamValue("portfolioIdField", parameters);
    if (portfolioIdFieldName == null) {
      error("portfolioIdField", drimObjectType);
    }
    portfolioIdField = drimObjectType.getFieldForColumn(portfolioIdFieldName);

    // beginDateField
    String beginDateFieldName = RulesRepository.getParamValue("beginDateField", parameters);
    if (beginDateFieldName == null) {
      error("beginDateField", drimObjectType);
    }
    beginDateField = drimObjectType.getFieldForColumn(beginDateFieldName);

    // endDateField
    String endDateFieldName = RulesRepository.getParamValue("endDateField", parameters);
    if (endDateFieldName == null) {
      error("endDateField", drimObjectType);
    }
    endDateField = drimObjectType.getFieldForColumn(endDateFieldName);

  }

  @Override
  public void run(ManagedObject newMo, ManagedObject previousMo, RulesManager.RulesContext rulesContext) {
    Db db = rulesContext.getDb();
    ParametersProvider parametersProvider = rulesContext.getParametersProvider();

    // impact analysis mode
    Integer impactAnalysisMode = parametersProvider.getImpactAnalysisMode();
    // Recording is skipped when impact analysis is off for the load, and also while the
    // cancel-and-replace status shared with the modification rule registered alongside is
    // activated.
    if (IntegerUtils.equals(TImpactAnalysisModeType.WITHOUT_IMPACT_ANALYSIS, impactAnalysisMode)
      || cancelAndReplaceRuleStatus.isActivated()) {
      // do not run impact analysis process
      return;
    }

    // initialize
    if (batchCreator == null) {
      batchCreator = new ImpactAnalysisEntityBatchCreator(db);
    }

    Integer portfolioId = (Integer) newMo.get(portfolioIdField);
    Date beginDate = (Date) newMo.get(beginDateField);
    Date endDate = (Date) newMo.get(endDateField);

    // on update, widen the period to cover the previous one as well
    if (previousMo != null) {
      // Example: if the previous period ran from day 5 to day 20 and the new one runs from day 10
      // to day 30, the row covers day 5 to day 30, marking both spans.
      beginDate = DateUtils.getMinBeginDate((Date) previousMo.get(beginDateField), beginDate);
      endDate = DateUtils.getMaxEndDate((Date) previousMo.get(endDateField), endDate);
    }

    // addImpact is inherited and receives the batch creator and Db explicitly.
    addImpact(portfolioId, triggerTypeId, beginDate, endDate, batchCreator, db);
  }

  @Override
  public RulesManager.OnCommitFunctor getOnCommitFunctor() {
    // try/finally closes and drops the batch creator even if applyAll throws; when no row was
    // queued since the last commit, the handler does nothing.
    return (followupHandler) -> {
      if (batchCreator != null) {
        try {
          batchCreator.applyAll();
        } finally {
          batchCreator.close();
          batchCreator = null;
        }
      }
    };
  }

  // *******************************
  // Utils
  // *******************************

  private void error(String field, ObjectType drimObjectType) {
    // PARAM_NAME is the literal text field and PARAM_VALUE is the parameter name, the same message
    // as ImpactAnalysisFunctor builds.
    throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field")
      .set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));
  }
}
