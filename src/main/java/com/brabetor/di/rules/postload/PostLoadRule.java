/*
 * Wraps a post-load functor as a rule under a key. Visitors dispatch to visitPostLoad, per-object
 * calls go to the functor's process, and the final apply call hands the functor the followup
 * handler and Db so it can finish its work.
 */
package com.brabetor.di.rules.postload;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;

public class PostLoadRule implements Rule {

	private final RuleKey ruleKey;
	private final PostLoadFunctor postLoadFunctor;
	
	public PostLoadRule(RuleKey ruleKey, PostLoadFunctor postLoadFunctor) {
		this.ruleKey = ruleKey;
		this.postLoadFunctor = postLoadFunctor;
	}

	@Override
	public void visitRule(Rule.RuleVisitor ruleVisitor) {
		ruleVisitor.visitPostLoad(this);
	}

	@Override
	public RuleKey getRuleKey() {
		return ruleKey;
	}
	
	/**
	 * Called once per managed object; the functor may only collect work here, as the dynamic-group
	 * functor does until apply.
	 */
	public void triggModificationsForPostLoad(ManagedObject mo, RulesManager.RulesContext rulesContext) {
		postLoadFunctor.process(mo, rulesContext);
		
	}
	
	public void applyPostLoad(FollowupHandler followupHandler,Db db) {
		postLoadFunctor.apply(followupHandler,db);
	}

	public interface PostLoadFunctor {
		void process(ManagedObject mo, RulesManager.RulesContext rulesContext);
		void apply(FollowupHandler followupHandler,Db db);
	}

}
