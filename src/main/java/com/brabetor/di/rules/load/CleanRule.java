/*
 * Deletes all rows of the table owning sessionIdField whose session id equals the given one, then
 * commits; visitors reach it through visitClean.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;

public class CleanRule implements Rule {

	private final RuleKey ruleKey;
	private final LinkField sessionIdField;

	public CleanRule(RuleKey ruleKey, LinkField sessionIdField) {
		this.ruleKey = ruleKey;
		this.sessionIdField = sessionIdField;
	}

	@Override
	public void visitRule(RuleVisitor visitor) {
		visitor.visitClean(this);
	}

	@Override
	public RuleKey getRuleKey() {
		return ruleKey;
	}

	public void process(Db db, Integer sessionId) {
		// The commit follows the delete directly, so the removal is persisted before process
		// returns.
		db.getDeleteBuilder(sessionIdField.getObjectType(), Constraints.equal(sessionIdField, sessionId)).getDeleter().delete();
		db.commit();
	}

}
