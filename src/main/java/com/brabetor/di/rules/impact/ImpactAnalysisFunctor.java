/*
 * Rule functor that records an impact analysis row when an object is created or updated during a
 * load. The constructor reads the trigger type, the entity id field and the two date fields from
 * the rule parameters, and rejects any that are missing. run reads those fields from the new
 * object and queues a row through a batch creator. It creates that batch creator on first use, in
 * a field inherited from AbstractImpactAnalysisFunctor.
 */
package com.brabetor.di.rules.impact;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.impact.TTriggerType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

public class ImpactAnalysisFunctor extends AbstractImpactAnalysisFunctor {

  private final RuleKey ruleKey;
  private final Field entityIdField;
  private final Integer entityTypeId;
  private final Field beginDateField;
  private final Field endDateField;
  private final Integer triggerTypeId;

  public ImpactAnalysisFunctor(RuleKey ruleKey, Rule.RuleParameter[] parameters) {
    this.ruleKey = ruleKey;
    ObjectType drimObjectType = ruleKey.getDrimObjectType();

    // trigger type
    String triggerTypeName = RulesRepository.getParamValue("triggerType", parameters);
    if (triggerTypeName == null) {
      // error always throws, so construction stops here and no later step sees a null name.
      error("triggerType", drimObjectType);
    }

    // Looks up the trigger type by its external code. If no trigger type has that code,
    // getFirstOrNull gives null and the rule is rejected with a parameter error.
    ManagedObject triggerType = TTriggerType.INSTANCE.getInitialMos()
      .filter(new MoFieldFilter(TTriggerType.EXT_CODE, triggerTypeName)).getFirstOrNull();
    // An unknown trigger code gives null and is rejected in the same way as a missing parameter.
    if (triggerType == null) {
      error("triggerType", drimObjectType);
    }
    triggerTypeId = triggerType.get(TTriggerType.ID);

    // entityIdField
    String entityIdFieldName = RulesRepository.getParamValue("entityIdField", parameters);
    if (entityIdFieldName == null) {
      error("entityIdField", drimObjectType);
    }
    entityIdField = drimObjectType.getFieldForColumn(entityIdFieldName);
    // When the column is a link, the recorded entity type is the type the link points to;
    // otherwise it is the type that owns the field.
    if (entityIdField instanceof LinkField) {
      entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(((LinkField) entityIdField).getTargetType());
    } else {
      entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(entityIdField.getObjectType());
    }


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
    // When the load runs in mode WITHOUT_IMPACT_ANALYSIS, nothing is recorded and no batch creator
    // is created.
    if (IntegerUtils.equals(TImpactAnalysisModeType.WITHOUT_IMPACT_ANALYSIS, impactAnalysisMode)) {
      // do not run impact analysis process
      return;
    }

    // initialize
    if (batchCreator == null) {
      // Created on the first row with the load's Db and reused for later rows, so those rows
      // accumulate in one batch.
      batchCreator = new ImpactAnalysisEntityBatchCreator(db);
    }

    // Only the new state is read; previousMo is ignored, so an update records the new period and
    // not the old one.
    Integer entityId = (Integer) newMo.get(entityIdField);
    Date beginDate = (Date) newMo.get(beginDateField);
    Date endDate = (Date) newMo.get(endDateField);

    batchCreator.create(entityTypeId, entityId, triggerTypeId, beginDate, endDate);

  }

  // *******************************
  // Utils
  // *******************************

  private void error(String field, ObjectType drimObjectType) {
    // Builds the invalid-parameter message with the rule name and table. PARAM_NAME carries the
    // literal text field, while PARAM_VALUE carries the name of the missing or invalid parameter.
    throw new MessageException(Message.error("msg.di.invalidRuleParam").set("PARAM_NAME", "field")
      .set("PARAM_VALUE", field).set("RULE_NAME", ruleKey.getRuleName()).set("TABLE", drimObjectType.getTableName()));

  }
}
