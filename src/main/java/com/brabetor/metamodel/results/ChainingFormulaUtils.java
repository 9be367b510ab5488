/*
 * Keeps a chaining-formula code on each result field as additional data under one shared key, and
 * later turns that code back into a call on a visitor. Register methods write the code, each bound
 * to one constant and, through its parameter type, to double, boolean, date or any fields.
 * hasToBeChained only checks that a code is present, while visit reads it through a provider
 * function and calls the one matching accept method. Fields must be registered before visit runs
 * on them, or visit throws. The mixed-chaining register also stores a second integer that
 * getMixedValue reads back, since visitor methods receive nothing.
 */
package com.brabetor.metamodel.results;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.function.Function;

/**
 * Tags result fields with an integer chaining formula and dispatches on that tag to a
 * FormulaVisitor, so each formula code needs a constant here, a register method, a case in visit
 * and a visitor method.
 */
public class ChainingFormulaUtils {
	/**
	 * Public so callers can read the tag directly or build their own provider for hasToBeChained
	 * and visit.
	 */
	public static final KeyInfo<Integer> CHAINING_FORMULA_KEY = TypeKeyInfoGenerator.createKey();
	/**
	 * Private because only registerMixedChaining writes it and getMixedValue reads it.
	 */
	private static final KeyInfo<Integer> CHAINING_MIXED_VALUE_KEY = TypeKeyInfoGenerator.createKey();
	/**
	 * Reads the formula tag stored on the field itself; yields null when the field was never
	 * registered.
	 */
	public static final Function<Field, Integer> DEFAULT_FORMULA_PROVIDER = field -> (Integer) field.getAdditionalData(CHAINING_FORMULA_KEY);
	
	/**
	 * Codes are compared by value in visit, so each must stay unique; the gaps (32 to 34, 36 to
	 * 38) are simply unused numbers and must not be reused by accident.
	 */
	private static final int AVERAGE_WEIGHT = 1;
	/**
	 * A caller's own provider can return public codes such as this one and still match a case in
	 * visit; the private codes reach a field only through the register methods below.
	 */
	public static final int RETURN = 2;
	private static final int ABS_CONTRIB_PORTFOLIO = 3;
	private static final int ABS_CONTRIB_BENCHMARK = 4;
	private static final int ABS_EFFECT = 5;
	private static final int COPY_FIRST_FOUND = 6;
	private static final int COPY_LAST_FOUND = 7;
	public static final int SUM = 8;
	public static final int AT_BEGIN = 9;
	public static final int AT_END = 10;
	private static final int SAME_OR_NULL = 11;
	private static final int SPECIFIC = 12;
	private static final int REL_CONTRIB_PORTFOLIO = 13;
	private static final int REL_CONTRIB_BENCHMARK = 14;
	private static final int REL_EFFECT = 15;
	private static final int CONTRIB_INSTRUMENT = 16;
	private static final int REL_TOP_CONTRIB_PORTFOLIO = 17;
	private static final int REL_TOP_CONTRIB_BENCHMARK = 18;
	private static final int FILTERED_RETURN = 19;
	private static final int LOGICAL_AND = 20;
	private static final int ABS_CONTRIB_PTF_RISK_FREE_RATE = 21;
	private static final int REL_CONTRIB_PTF_RISK_FREE_RATE = 22;
	private static final int ABS_CONTRIB_BMK_RISK_FREE_RATE = 23;
	private static final int REL_CONTRIB_BMK_RISK_FREE_RATE = 24;
	private static final int ABS_CONTRIB_PORTFOLIO_LOCAL = 25;
	private static final int ABS_CONTRIB_BENCHMARK_LOCAL = 26;
	private static final int REL_CONTRIB_PORTFOLIO_LOCAL = 27;
	private static final int REL_CONTRIB_BENCHMARK_LOCAL = 28;
	private static final int REL_TOP_CONTRIB_PORTFOLIO_LOCAL = 29;
	private static final int REL_TOP_CONTRIB_BENCHMARK_LOCAL = 30;
	/**
	 * The only code that is registered together with a second value, stored under
	 * CHAINING_MIXED_VALUE_KEY.
	 */
	private static final int MIXED_CHAINING = 31;
	private static final int LOGICAL_OR = 35;
	private static final int FIF_RESIDUAL = 39;
	private static final int REL_FIF_RESIDUAL = 40;
	private static final int EXCESS_WEIGHT = 41;
	private static final int RUNNING_DATE = 42;
	private static final int EFFECT_DIFFERENCE = 43;
	public static final int REPOSITORY_EFFECT = 44;
	public static final int REPOSITORY_AVERAGE = 45;
	public static final int REPOSITORY_AVERAGE_NA = 46;
	public static final int LOGICAL_AND_IGNORE_NULL = 47;
	public static final int REPOSITORY_DIFFERENCE = 48;
	public static final int AT_BEGIN_NA = 49;
	public static final int AT_END_NA = 50;
	/**
	 * The highest code in use; a new code placed above it, such as 52, cannot clash with the gaps
	 * or with any existing case.
	 */
	public static final int TURNOVER = 51;

	/**
	 * True when the field carries a chaining formula under the default provider.
	 */
	public static boolean hasToBeChained(Field field) {
		// For example, after registerSum(f) the field's tag is 8, the default provider returns 8
		// and this yields true; a field never registered gives null and so false.
		return hasToBeChained(field, DEFAULT_FORMULA_PROVIDER);
	}

	/**
	 * A null result from the provider means the field is not chained; any non-null code counts,
	 * even one visit would reject.
	 */
	public static boolean hasToBeChained(Field field, Function<Field, Integer> defaultFormulaProvider) {
		// The provider itself must be non-null, since apply is called on it unconditionally; what
		// a null field does is up to the provider, and the default one calls a method on the
		// field.
		return defaultFormulaProvider.apply(field) != null;
	}
	
	/**
	 * Each register method only pins a constant to registerFormula; the parameter type limits at
	 * compile time which kind of field may carry the code, here only DoubleField.
	 */
	public static void registerAverageWeight(DoubleField... fieldsTable) {
		registerFormula(AVERAGE_WEIGHT, fieldsTable);
	}

	public static void registerReturn(DoubleField... fieldsTable) {
		registerFormula(RETURN, fieldsTable);
	}

	public static void registerAbsContribPortfolio(DoubleField... fieldsTable) {
		registerFormula(ABS_CONTRIB_PORTFOLIO, fieldsTable);
	}

	/**
	 * Methods without an access modifier are package-private, so only classes in this package can
	 * tag fields with these codes.
	 */
	static void registerAbsFifResidual(DoubleField... fieldsTable) {
		registerFormula(FIF_RESIDUAL, fieldsTable);
	}

	static void registerRelFifResidual(DoubleField... fieldsTable) {
		registerFormula(REL_FIF_RESIDUAL, fieldsTable);
	}

	/**
	 * Takes a single field rather than varargs; Java wraps it in a one-element array when passing
	 * it to registerFormula.
	 */
	static void registerExcessWeight(DoubleField field) {
		registerFormula(EXCESS_WEIGHT, field);
	}


	public static void registerAbsContribPortfolioLocal(DoubleField... fieldsTable) {
		registerFormula(ABS_CONTRIB_PORTFOLIO_LOCAL, fieldsTable);
	}

	public static void registerAbsContribBenchmark(DoubleField... fieldsTable) {
		registerFormula(ABS_CONTRIB_BENCHMARK, fieldsTable);
	}

	public static void registerAbsContribBenchmarkLocal(DoubleField... fieldsTable) {
		registerFormula(ABS_CONTRIB_BENCHMARK_LOCAL, fieldsTable);
	}

	static void registerAbsEffect(DoubleField... fieldsTable) {
		registerFormula(ABS_EFFECT, fieldsTable);
	}

	static void registerRelContribPortfolio(DoubleField... fieldsTable) {
		registerFormula(REL_CONTRIB_PORTFOLIO, fieldsTable);
	}

	static void registerRelContribPortfolioLocal(DoubleField... fieldsTable) {
		registerFormula(REL_CONTRIB_PORTFOLIO_LOCAL, fieldsTable);
	}

	static void registerRelContribBenchmark(DoubleField... fieldsTable) {
		registerFormula(REL_CONTRIB_BENCHMARK, fieldsTable);
	}

	static void registerRelContribBenchmarkLocal(DoubleField... fieldsTable) {
		registerFormula(REL_CONTRIB_BENCHMARK_LOCAL, fieldsTable);
	}

	static void registerContribInstrument(DoubleField... fieldsTable) {
		registerFormula(CONTRIB_INSTRUMENT, fieldsTable);
	}

	static void registerRelEffect(DoubleField... fieldsTable) {
		registerFormula(REL_EFFECT, fieldsTable);
	}

	/**
	 * Field varargs accept any field type, so copy and position formulas are not limited to
	 * numeric fields.
	 */
	static void registerCopyFirstFound(Field... fieldsTable) {
		registerFormula(COPY_FIRST_FOUND, fieldsTable);
	}

	public static void registerCopyLastFound(Field... fieldsTable) {
		registerFormula(COPY_LAST_FOUND, fieldsTable);
	}

	public static void registerSum(DoubleField... fieldsTable) {
		registerFormula(SUM, fieldsTable);
	}

	/**
	 * Public, like the other position codes and the repository codes, so code outside this package
	 * can tag any field with them.
	 */
	public static void registerAtBegin(Field... fieldsTable) {
		registerFormula(AT_BEGIN, fieldsTable);
	}
	
	public static void registerAtEnd(Field... fieldsTable) {
		registerFormula(AT_END, fieldsTable);
	}

	static void registerSameOrNull(Field... fieldsTable) {
		registerFormula(SAME_OR_NULL, fieldsTable);
	}

	static void registerSpecific(Field... fieldsTable) {
		registerFormula(SPECIFIC, fieldsTable);
	}

	static void registerTopGroupRelContribPortfolio(Field... fieldsTable) {
		registerFormula(REL_TOP_CONTRIB_PORTFOLIO, fieldsTable);
	}

	static void registerTopGroupRelContribBenchmark(Field... fieldsTable) {
		registerFormula(REL_TOP_CONTRIB_BENCHMARK, fieldsTable);
	}

	static void registerFilteredReturn(Field... fieldsTable) {
		registerFormula(FILTERED_RETURN, fieldsTable);
	}

	/**
	 * Limited to BooleanField, as are the other logical codes.
	 */
	public static void registerLogicalAnd(BooleanField... fieldsTable) {
		registerFormula(LOGICAL_AND, fieldsTable);
	}
	
	public static void registerLogicalAndIgnoreNull(BooleanField... fieldsTable) {
		registerFormula(LOGICAL_AND_IGNORE_NULL, fieldsTable);
	}

	static void registerLogicalOr(BooleanField... fieldsTable) {
		registerFormula(LOGICAL_OR, fieldsTable);
	}

	static void registerAbsContribPtfRiskFreeRate(DoubleField... fieldsTable) {
		registerFormula(ABS_CONTRIB_PTF_RISK_FREE_RATE, fieldsTable);
	}

	static void registerRelContribPtfRiskFreeRate(DoubleField... fieldsTable) {
		registerFormula(REL_CONTRIB_PTF_RISK_FREE_RATE, fieldsTable);
	}

	static void registerAbsContribBmkRiskFreeRate(DoubleField... fieldsTable) {
		registerFormula(ABS_CONTRIB_BMK_RISK_FREE_RATE, fieldsTable);
	}

	static void registerRelContribBmkRiskFreeRate(DoubleField... fieldsTable) {
		registerFormula(REL_CONTRIB_BMK_RISK_FREE_RATE, fieldsTable);
	}

	/**
	 * Only a single DateField can receive the running-date code per call.
	 */
	static void registerRunningDate(DateField runningDate) {
		registerFormula(RUNNING_DATE, runningDate);
	}

	static void registerEffectDifference(DoubleField... fieldsTable) {
		registerFormula(EFFECT_DIFFERENCE, fieldsTable);
	}

	public static void registerRepositoryEffect(DoubleField... fieldsTable) {
		registerFormula(REPOSITORY_EFFECT, fieldsTable);
	}
	
	public static void registerRepositoryAverage(DoubleField... fieldsTable) {
		registerFormula(REPOSITORY_AVERAGE, fieldsTable);
	}

	public static void registerRepositoryAverageNa(DoubleField... fieldsTable) {
		registerFormula(REPOSITORY_AVERAGE_NA, fieldsTable);
	}
	
	public static void registerRepositoryDifference(DoubleField... fieldsTable) {
		registerFormula(REPOSITORY_DIFFERENCE, fieldsTable);
	}

	public static void registerAtBeginNa(Field... fieldsTable) {
		registerFormula(AT_BEGIN_NA, fieldsTable);
	}
	
	public static void registerAtEndNa(Field... fieldsTable) {
		registerFormula(AT_END_NA, fieldsTable);
	}
	/**
	 * Despite the parameter name, exactly one DoubleField is accepted per call.
	 */
	public static void registerTurnover(DoubleField fieldsTable) {
		registerFormula(TURNOVER, fieldsTable);
	}

	/**
	 * Re-registering a field overwrites its previous formula, so the last register call for a
	 * field wins. An empty array registers nothing and throws nothing.
	 */
	private static void registerFormula(Integer formula, Field... fieldsTable) {
		// A null array throws NullPointerException before anything is tagged; a null element
		// throws midway, so the fields before it already carry the code.
		for (Field aFieldsTable : fieldsTable) {
			// Every field in one call receives the same code, e.g. registerSum(a, b) stores 8 on
			// both a and b.
			aFieldsTable.registerAdditionalData(CHAINING_FORMULA_KEY, formula);
		}
	}
	
	/**
	 * Writes two entries on the same field: the formula code and the mixed value, which
	 * getMixedValue later reads back.
	 */
	static void registerMixedChaining(Field fieldsTable, Integer mixedValue) {
		// The formula is tagged first. A later register call on the same field rewrites only the
		// formula key, so the mixed value stays readable even after the field is switched to
		// another code.
		registerFormula(MIXED_CHAINING, fieldsTable);
		fieldsTable.registerAdditionalData(CHAINING_MIXED_VALUE_KEY, mixedValue);
	}

	/**
	 * Null unless registerMixedChaining ran for this field.
	 */
	public static Integer getMixedValue(Field field) {
		// Reads through the key rather than through the field as the default provider does, and
		// needs no cast because the key is typed to Integer.
		return CHAINING_MIXED_VALUE_KEY.getAdditionalData(field);
	}

	/**
	 * Calls exactly one accept method matching the field's formula code; the visitor receives no
	 * arguments, so any state it needs must already be held by the visitor.
	 */
	public static void visit(Field field, FormulaVisitor visitor, Function<Field, Integer> defaultFormulaProvider) {
		// The provider decides the code. The default one reads the field's own tag, while a custom
		// provider could map every field to SUM, 8, so that each visit calls acceptSum whatever
		// was registered.
		Integer chainingFormula = defaultFormulaProvider.apply(field);
		// An untagged field is an error here, unlike hasToBeChained, which just reports false.
		if(chainingFormula==null) {
			// Boxed Integer is unboxed by the switch, so this null check must come first or the
			// switch would throw a NullPointerException instead.
			throw new InvalidCodeException(Message.error("msg.chainCalcul.noFormulaDefined").set("FIELD", field.getColumnName()));
		}
		// Case labels must be distinct compile-time constants, so giving two constants used here
		// the same value fails compilation. A field registered with registerAtEnd holds 10, and
		// control reaches the AT_END case and calls acceptAtEnd alone.
		switch (chainingFormula) {
		// Cases follow no numeric order. The switch jumps straight to the matching label, so a new
		// case can go anywhere as long as it ends with break; without it the next accept method
		// would run too.
		case AVERAGE_WEIGHT:
			visitor.acceptAverageWeight();
			break;
		case RETURN:
			visitor.acceptReturn();
			break;
		case FILTERED_RETURN:
			visitor.acceptFilteredReturn();
			break;
		case SUM:
			visitor.acceptSum();
			break;
		case ABS_EFFECT:
			visitor.acceptAbsEffect();
			break;
		case ABS_CONTRIB_PORTFOLIO:
			visitor.acceptAbsContribPtf();
			break;
		case EXCESS_WEIGHT:
			visitor.acceptExcessWeight();
			break;
		case ABS_CONTRIB_BENCHMARK:
			visitor.acceptAbsContribBench();
			break;
		case ABS_CONTRIB_BENCHMARK_LOCAL:
			visitor.acceptAbsContribBenchLocal();
			break;
		case ABS_CONTRIB_PORTFOLIO_LOCAL:
			visitor.acceptAbsContribPtfLocal();
			break;
		case REL_EFFECT:
			visitor.acceptRelEffect();
			break;
		case REL_CONTRIB_PORTFOLIO:
			visitor.acceptRelContribPtf();
			break;
		case REL_CONTRIB_BENCHMARK:
			visitor.acceptRelContribBench();
			break;
		case REL_TOP_CONTRIB_PORTFOLIO:
			visitor.acceptRelTopContribPtf();
			break;
		case REL_TOP_CONTRIB_BENCHMARK:
			visitor.acceptRelTopContribBench();
			break;
		case CONTRIB_INSTRUMENT:
			visitor.acceptContribInstrument();
			break;
		case COPY_FIRST_FOUND:
			visitor.acceptCopyFirstFound();
			break;
		case COPY_LAST_FOUND:
			visitor.acceptCopyLastFound();
			break;
		case AT_BEGIN:
			visitor.acceptAtBegin();
			break;
		case AT_BEGIN_NA:
			visitor.acceptAtBeginNa();
			break;
		case AT_END:
			visitor.acceptAtEnd();
			break;
		case AT_END_NA:
			visitor.acceptAtEndNa();
			break;
		case SAME_OR_NULL:
			visitor.acceptSameOrNull();
			break;
		case LOGICAL_AND:
			visitor.acceptLogicalAnd();
			break;
		case LOGICAL_AND_IGNORE_NULL:
			visitor.acceptLogicalAndIgnoreNull();
			break;
		case SPECIFIC:
			visitor.acceptSpecific();
			break;
		case ABS_CONTRIB_PTF_RISK_FREE_RATE:
			visitor.acceptAbsContribPtfRfr();
			break;
		case REL_CONTRIB_PTF_RISK_FREE_RATE:
			visitor.acceptRelContribPtfRfr();
			break;
		case ABS_CONTRIB_BMK_RISK_FREE_RATE:
			visitor.acceptAbsContribBmkRfr();
			break;
		case REL_CONTRIB_BMK_RISK_FREE_RATE:
			visitor.acceptRelContribBmkRfr();
			break;
		case REL_CONTRIB_PORTFOLIO_LOCAL:
			visitor.acceptRelContribPtfLocal();
			break;
		case REL_CONTRIB_BENCHMARK_LOCAL:
			visitor.acceptRelContribBenchLocal();
			break;
		case REL_TOP_CONTRIB_PORTFOLIO_LOCAL:
			visitor.acceptRelTopContribPtfLocal();
			break;
		case REL_TOP_CONTRIB_BENCHMARK_LOCAL:
			visitor.acceptRelTopContribBenchLocal();
			break;
		// The visitor gets no field here, so an implementation that needs the mixed value must
		// hold the field and call getMixedValue on it.
		case MIXED_CHAINING:
			visitor.acceptMixedChaining();
			break;
		case LOGICAL_OR:
			visitor.acceptLogicalOr();
			break;
		case FIF_RESIDUAL:
			visitor.acceptFifResidual();
			break;
		case REL_FIF_RESIDUAL:
			visitor.acceptRelFifResidual();
			break;
		case RUNNING_DATE:
			visitor.acceptRunningDate();
			break;
		case TURNOVER:
			visitor.acceptTurnover();
			break;
		case EFFECT_DIFFERENCE:
			visitor.acceptEffectDifference();
			break;
		case REPOSITORY_EFFECT:
			visitor.acceptRepositoryEffect();
			break;
		case REPOSITORY_AVERAGE:
			visitor.acceptRepositoryAverage();
			break;
		case REPOSITORY_AVERAGE_NA:
			visitor.acceptRepositoryAverageNa();
			break;
		case REPOSITORY_DIFFERENCE:
			visitor.acceptRepositoryDifference();
			break;
		// A non-null code with no case, such as a value set through a custom provider, raises the
		// same error as a missing formula.
		default:
			// A provider returning 32, one of the unused numbers, ends here with the field's
			// column name set in the message.
			throw new InvalidCodeException(Message.error("msg.chainCalcul.noFormulaDefined").set("FIELD", field.getColumnName()));
		}
	}

	/**
	 * One method per formula code; adding a code means adding a method here, which every
	 * implementation must then provide.
	 */
	public interface FormulaVisitor {
		/**
		 * Every method is void and takes no input, so an implementation can pass results back only
		 * through its own state, for the caller to read after visit returns.
		 */
		void acceptAverageWeight();

		void acceptReturn();

		void acceptFilteredReturn();

		void acceptSum();

		void acceptAbsEffect();

		void acceptAbsContribPtf();

		void acceptExcessWeight();

		void acceptAbsContribBench();

		void acceptAbsContribBenchLocal();

		void acceptAbsContribPtfLocal();

		void acceptRelEffect();

		void acceptRelContribPtf();

		void acceptRelContribBench();

		void acceptRelTopContribPtf();

		void acceptRelTopContribBench();

		void acceptContribInstrument();

		void acceptCopyFirstFound();

		void acceptCopyLastFound();

		void acceptAtBegin();

		void acceptAtEnd();

		void acceptSameOrNull();

		void acceptLogicalAnd();

		void acceptSpecific();

		void acceptAbsContribPtfRfr();

		void acceptRelContribPtfRfr();

		void acceptAbsContribBmkRfr();

		void acceptRelContribBmkRfr();

		void acceptRelTopContribPtfLocal();

		void acceptRelContribPtfLocal();

		void acceptRelContribBenchLocal();

		void acceptRelTopContribBenchLocal();

		/**
		 * Through the default provider, only fields tagged by registerMixedChaining reach this
		 * method, so such a field also carries a mixed value.
		 */
		void acceptMixedChaining();

		void acceptLogicalOr();

		void acceptFifResidual();

		void acceptRelFifResidual();

		void acceptRunningDate();

		void acceptTurnover();

		void acceptEffectDifference();

		void acceptRepositoryEffect();

		void acceptRepositoryAverage();

		void acceptRepositoryAverageNa();

		/**
		 * Method order here does not follow the codes; visit maps each of the 45 codes to its own
		 * method, so code 47 alone reaches this one, and code 20 reaches acceptLogicalAnd.
		 */
		void acceptLogicalAndIgnoreNull();

		void acceptRepositoryDifference();

		/**
		 * Kept apart from acceptAtBegin and acceptAtEnd, so the NA variants, codes 49 and 50, can
		 * be handled differently from codes 9 and 10.
		 */
		void acceptAtBeginNa();

		void acceptAtEndNa();
	}
}
