/*
 * Checks a managed object with BenchmarkConstituentCheckUtil against the rules context database
 * and turns any returned message into a followup message plus an error level.
 */
package com.brabetor.di.rules.check.benchmark;

import com.brabetor.checks.benchmark.BenchmarkConstituentCheckUtil;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;

public class BenchmarkConstituentCheckRuleFunctor implements CheckRule.SimpleMoChecker
{
  private final boolean excludeAllIfError;


  public BenchmarkConstituentCheckRuleFunctor(boolean excludeAllIfError)
  {
    this.excludeAllIfError = excludeAllIfError;
  }


  @Override
  public FunctionalError check(ManagedObject definitionMo, RulesManager.RulesContext rulesContext)
  {
    Message message =
        BenchmarkConstituentCheckUtil.check(definitionMo, rulesContext.getDb());
    // A non-null message means the check failed: FATAL when the rule was built to exclude
    // everything on error, otherwise BY_PASS; a null message yields NONE.
    if (message != null)
    {
      rulesContext.getFollowupHandler().addMessage(null, message, null);
      return excludeAllIfError ? FunctionalError.FATAL : FunctionalError.BY_PASS;
    }
    return FunctionalError.NONE;
  }
}
