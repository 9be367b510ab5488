package com.brabetor.di.rules.check.utils;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;

/**
 * Information about the existence of a "cancel and replace" rule for the corresponding kind of object
 */
public class CancelAndReplaceRuleStatus {
  private final RulesManager rulesManager;
  private final ObjectType objectType;

  /**
   * @param objectType type of object managed by the corresponding "DIS" file
   */
  public CancelAndReplaceRuleStatus(RulesManager rulesManager, ObjectType objectType) {
    this.rulesManager = rulesManager;
    this.objectType = objectType;
  }

  /**
   * Evaluated on each call, so it reflects the rules registered when asked rather than at
   * construction.
   */
  public boolean isActivated() {
    // The rule is looked up by the fixed name "cancel.and.replace" for this object type.
    return rulesManager.hasRule(new RuleKey(objectType, "cancel.and.replace"));
  }

}
