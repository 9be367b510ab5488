/*
 * Sets a configured tech-entity id on each object the rule fires for. It queues a batched update
 * keyed on the object's id field and flushes the batch at commit. The constructor reads the
 * techEntityId parameter and rejects the rule if it is absent. The updater is built lazily on the
 * first run, with the rules context's database, and torn down after commit so the next run
 * rebuilds it.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;

public class UpdateTechEntityFunctor implements LoadFunctor.SimpleLoadFunctor {

  private final Integer techEntityId;
  private BatchUpdater batchUpdater = null;
  private ValueOperand indexIdOperand;
  private final LinkField techEntityIdField;
  private final IntegerField idField;
  private final ObjectType drimObjectType;

  public UpdateTechEntityFunctor(Rule.RuleParameter[] params, RuleKey ruleKey, IntegerField idField, LinkField techEntityIdField) {
    String techEntityParam = RulesRepository.getParamValue("techEntityId", params);
    // For example, the parameter "12" gives 12. A non-numeric value makes Integer.valueOf throw
    // NumberFormatException, so only an absent parameter reaches the check below.
    techEntityId = techEntityParam != null ? Integer.valueOf(techEntityParam) : null;

    // Read before the null check because the error message needs its table name.
    drimObjectType = ruleKey.getDrimObjectType();
    if (techEntityId == null){
      throw new MessageException(Message.error("msg.di.invalidRuleParam")
        .set("PARAM_NAME", "techEntityId")
        .set("PARAM_VALUE", techEntityParam)
        .set("RULE_NAME", ruleKey.getRuleName())
        .set("TABLE", drimObjectType.getTableName()));
    }
    this.techEntityIdField = techEntityIdField;
    this.idField = idField;
  }

  @Override
  public void run(ManagedObject createdMo, final RulesManager.RulesContext rulesContext) {
    Integer indexId = createdMo.get(idField);

    if (batchUpdater == null) {
      // The operand is created with the updater and reused. For example, objects with ids 5 and
      // then 8 queue two updates, one matching id 5 and one matching id 8, and both set the link
      // field to the configured value.
      indexIdOperand = new ValueOperand<>(idField);
      batchUpdater = rulesContext.getDb().getUpdateBuilder(drimObjectType, Constraints.equal(indexIdOperand))
                      .update(techEntityIdField, techEntityId)
                      .getBatchUpdater();
    }
    indexIdOperand.setValue(indexId);
    batchUpdater.update();
  }

  @Override
  public RulesManager.OnCommitFunctor getOnCommitFunctor() {
    // The finally block closes and clears the updater even when applyAll throws, so the next run
    // always starts with a new one.
    return (followupHandler) -> {
      if (batchUpdater != null) {
        try {
          batchUpdater.applyAll();
        } finally {
          batchUpdater.close();
          batchUpdater = null;
        }
      }
    };
  }

}
