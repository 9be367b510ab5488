/*
 * Pairs a load functor with the new object, the previous object, the changed fields and the rules
 * context, so that it can be run later as a deferred load operation. The commit callback comes
 * straight from the functor.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.load.plans.DrimLoadOperation;
import com.brabetor.di.rules.CancelAndReplaceDeletedMo;
import com.brabetor.di.rules.RulesManager;

import java.util.Set;

class LoadOperation implements AfterLoadOperation {
  private final LoadFunctor functor;
  private final ManagedObject newMo;
  private final ManagedObject previousMo;
  private final Set<Field> updatedFields;
  private final RulesManager.RulesContext rulesContext;

  LoadOperation(LoadFunctor functor, ManagedObject newMo, ManagedObject previousMo,
      Set<Field> updatedFields, RulesManager.RulesContext rulesContext) {
    this.functor = functor;
    this.rulesContext = rulesContext;
    this.newMo = newMo;
    this.previousMo = previousMo;
    this.updatedFields = updatedFields;
  }

  @Override
  public RulesManager.OnCommitFunctor getOnCommitFunctor() {
    return functor.getOnCommitFunctor();
  }

  @Override
  public DrimLoadOperation getDrimLoadOperation() {
    // The lambda only captures fields and does nothing until it is invoked. Each invocation runs
    // the functor again, always with CancelAndReplaceDeletedMo.NULL.
    return () -> functor.run(newMo, previousMo, updatedFields,
        rulesContext, CancelAndReplaceDeletedMo.NULL);
  }
}
