/*
 * Defines the typology of composite strategy rule kinds as a non-database system type. It has
 * three fixed values: minimum account size, significant cash flow and criterion, registered with
 * their codes in the static block. visit dispatches an integer rule type id to the matching
 * callback of a StrategyRuleVisitor, so callers can branch on rule kind without writing their own
 * switch.
 */
package com.brabetor.metamodel.gips.setting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypologyStringifier;

import java.util.Arrays;
import java.util.List;

public class TStrategyRuleTypeType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TStrategyRuleType")
		.setNotInDatabase().setAsTypology().setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);

	public static final int MINIMUM_ACCOUNT_SIZE = 1;
	public static final int SIGNIFICANT_CASH_FLOW = 2;
	public static final int CRITERION = 3;

	/**
	 * Holds ids 1 and 2 only, leaving criterion (3) out. Arrays.asList gives a fixed-size list, so
	 * add or remove throws UnsupportedOperationException.
	 */
	public static final List<Integer> RULES_WITH_UNICITY = Arrays.asList(MINIMUM_ACCOUNT_SIZE, SIGNIFICANT_CASH_FLOW);

	static {
		builder.addKey(ID);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		// Naming also reads EXT_CODE, passed through MoTInternalTypologyStringifier, rather than
		// the EXT_NAME field.
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());

		new MoTInternalTypology(builder, MINIMUM_ACCOUNT_SIZE, "minimumAccountSize");
		new MoTInternalTypology(builder, SIGNIFICANT_CASH_FLOW, "significantCashFlow");
		new MoTInternalTypology(builder, CRITERION, "criterion");
	}

	public static void visit(int ruleTypeId, StrategyRuleVisitor visitor) {
		switch (ruleTypeId) {
			case MINIMUM_ACCOUNT_SIZE:
				visitor.visitMinimumAccountSize();
				break;
			case SIGNIFICANT_CASH_FLOW:
				visitor.visitSignificantCashFlow();
				break;
			case CRITERION:
				visitor.visitCriterion();
				break;
			// Any other id, such as 0 or 4, calls no visitor method and returns silently.
			default:
				break;
		}
	}

	public interface StrategyRuleVisitor {
		void visitMinimumAccountSize();

		void visitSignificantCashFlow();

		void visitCriterion();
	}
}
