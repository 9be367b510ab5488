package com.brabetor.di.rules;

import com.brabetor.di.rules.aggregation.AggregationRule;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;
import com.brabetor.di.rules.load.BeforeLoadRule;
import com.brabetor.di.rules.load.CleanRule;
import com.brabetor.di.rules.load.bypass.ByPassCreationRule;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.di.rules.postload.PostLoadRule;

/**
 * A rule activated on a stream for one object type. Each kind of rule hands itself to the matching
 * method of a {@link RuleVisitor}, which is how the rules manager files them by kind.
 */
public interface Rule {

	void visitRule(RuleVisitor visitor);

	RuleKey getRuleKey();

	/**
	 * One visit method per kind of rule.
	 */
	interface RuleVisitor {
		void visitAutomaticCreation(AutomaticCreateRule automaticCreate);

		void visitCheck(CheckRule checkRule);

		void visitBeforeLoad(BeforeLoadRule beforeLoadRule);

		void visitAfterCreation(AfterCreationRule afterCreationRule);

		void visitAfterUpdate(AfterUpdateRule afterUpdateRule);

		void visitAggregation(AggregationRule aggregationRule);

		void visitByPassCreationRule(ByPassCreationRule byPassCreationRule);

		void visitClean(CleanRule cleanRule);

		void visitContextAdapterRule(ModificationMoOperationRule modificationMoOperationRule);

		void visitPostLoad(PostLoadRule postLoadRule);
	}

	/**
	 * A named parameter of a rule, as set in the dictionary or overridden by a format. The field, when
	 * set, restricts the parameter to one stream field. userModifEnabled tells whether a format may
	 * override the dictionary value.
	 */
	class RuleParameter {
		private final String name;
		private final String value;
		private final String field;
		private final boolean userModifEnabled;

		/**
		 * Format-level parameter: a format only keeps the parameters users may modify.
		 */
		public RuleParameter(String name, String value, String field) {
			this(name, value, field, true);
		}

		public RuleParameter(String name, String value, String field, boolean userModifEnabled) {
			this.name = name;
			this.value = value;
			this.field = field;
			this.userModifEnabled = userModifEnabled;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public String getField() {
			return field;
		}

		public boolean isUserModifEnabled() {
			return userModifEnabled;
		}
	}

	/**
	 * Key of a parameter type: the rule name with the parameter name.
	 */
	class RuleParameterKey {
		private final String ruleName;
		private final String parameterName;

		public RuleParameterKey(String ruleName, String parameterName) {
			this.ruleName = ruleName;
			this.parameterName = parameterName;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			RuleParameterKey that = (RuleParameterKey) o;

			if (ruleName != null ? !ruleName.equals(that.ruleName) : that.ruleName != null) return false;
			return !(parameterName != null ? !parameterName.equals(that.parameterName) : that.parameterName != null);
		}

		@Override
		public int hashCode() {
			int result = ruleName != null ? ruleName.hashCode() : 0;
			result = 29 * result + (parameterName != null ? parameterName.hashCode() : 0);
			return result;
		}
	}
}
