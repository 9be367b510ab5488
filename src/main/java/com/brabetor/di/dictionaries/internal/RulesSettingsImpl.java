/*
 * Holds a dictionary's rule configuration: which rules exist, which are mandatory or enabled by
 * default, each rule's parameters, and whether creation and update are audited per object type.
 * Package code fills the list and map fields directly, and audit entries come in through
 * addAuditRule. The query methods only read this state.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RulesSettingsImpl implements Dictionary.RulesSettings {

	final List<RuleKey> rules = new ArrayList<>();
	final List<RuleKey> mandatoryRules = new ArrayList<>();
	final List<RuleKey> defaultEnabledRules = new ArrayList<>();
	private final Map<ObjectType, AuditRule> auditRuleByType = new HashMap<>();
	final Map<RuleKey, List<Rule.RuleParameter>> parametersByRuleKey = new HashMap<>();

	@Override
	public boolean containsAvailableRule(RuleKey rule) {
		return rules.contains(rule);
	}

	@Override
	public boolean isDefaultEnabled(RuleKey id) {
		return defaultEnabledRules.contains(id);
	}

	@Override
	public RuleKey[] getAvailableRules() {
		return rules.toArray(new RuleKey[0]);
	}

	/**
	 * Any rule not listed as mandatory counts as optional, including a rule that is not available
	 * at all.
	 */
	@Override
	public boolean isRuleOptionnal(RuleKey rule) {
		return ! mandatoryRules.contains(rule);
	}

	@Override
	public boolean isUserModifEnabled(RuleKey ruleId, String parameterName) {
		// Returns true as soon as one parameter has the given name and allows user modification;
		// an unknown rule has no parameters and gives false.
		Rule.RuleParameter[] parameters = getParameters(ruleId);
		for (Rule.RuleParameter parameter : parameters) {
			if (parameter.getName().equals(parameterName) && parameter.isUserModifEnabled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Rule.RuleParameter[] getParameters(RuleKey ruleId) {
		List<Rule.RuleParameter> res = parametersByRuleKey.get(ruleId);
		// A rule with no registered parameters yields an empty array rather than null.
		if (res == null) {
			return new Rule.RuleParameter[0];
		}
		return res.toArray(new Rule.RuleParameter[0]);
	}

	@Override
	public boolean isCreationAuditActivated(ObjectType type) {
		AuditRule rule = auditRuleByType.get(type);
		// A type without an audit entry is audited by default, and the same default applies to
		// updates.
		if( rule == null ) {
			return true;
		}
		return rule.auditCreation;
	}

	@Override
	public boolean isUpdateAuditActivated(ObjectType type) {
		AuditRule rule = auditRuleByType.get(type);
		if( rule == null ) {
			return true;
		}
		return rule.auditUpdate;
	}

	/**
	 * Returns the live list, so changes a caller makes to it also affect isDefaultEnabled.
	 */
	public List<RuleKey> getDefaultEnabledRules() {
		return defaultEnabledRules;
	}

	public void addAuditRule(ObjectType type, String activateCreation, String activateUpdate) {
		boolean auditCreation = isAuditActivated(activateCreation);
		boolean auditUpdate = isAuditActivated(activateUpdate);
		auditRuleByType.put(type, new AuditRule(auditCreation, auditUpdate));
	}

	private boolean isAuditActivated(String auditParam) {
		// An empty value, "true" or "yes" in any letter case turns auditing on; anything else,
		// such as "no" or "false", turns it off.
		return StringUtils.isEmptyString(auditParam) || "true".equalsIgnoreCase(auditParam) || "yes".equalsIgnoreCase(auditParam);
	}

	private static class AuditRule {
		private final boolean auditCreation;
		private final boolean auditUpdate;

		private AuditRule(boolean auditCreation, boolean auditUpdate) {
			this.auditCreation = auditCreation;
			this.auditUpdate = auditUpdate;
		}
	}
}
