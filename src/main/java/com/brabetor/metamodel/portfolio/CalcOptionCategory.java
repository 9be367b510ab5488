/*
 * Tags each calculation-option field of CalcOptionType with exactly one integer category, stored
 * on the field as additional data under a private key. The package-private register methods attach
 * the tag, and the public getters later scan CalcOptionType's fields and keep those carrying a
 * given tag. getCategory turns an option column code back into its field and then its category,
 * and the is...Category predicates test a category value. Fields must be registered before any
 * getter runs, or they will not appear in its result.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Maps calculation options to result categories.
 */
public class CalcOptionCategory {

	/**
	 * Single key shared by every register method and every lookup, so a field carries at most one
	 * category value under it.
	 */
	private static final KeyInfo<Integer> CATEGORY_KEY = TypeKeyInfoGenerator.createKey();
	public static final Integer PERFORMANCE = 1;
	public static final Integer TOTAL_RETURN = 2;
	public static final Integer EQUITY_ATTRIBUTION = 3;
	public static final Integer FIXED_INCOME_ATTRIBUTION = 4;
	public static final Integer SUCCESSIVE_FIA_OPTION = 5;
	public static final Integer KRD_FIA_OPTION = 6;
	public static final Integer DAM_FIA_OPTION = 7;
	public static final Integer BOTH_KRD_AND_DAM_FIA_OPTION = 8;
	public static final Integer CHECK = 9;
	public static final Integer RISK = 10;
	public static final Integer RISK_AMPERE = 11;
	public static final Integer RISK_MULTI_FACTOR = 12;

	/**
	 * Fixed-size list from Arrays.asList holding all twelve category values; callers can replace
	 * elements but cannot add or remove.
	 */
	public static final List<Integer> CATEGORIES = Arrays.asList(PERFORMANCE, TOTAL_RETURN, EQUITY_ATTRIBUTION,
			FIXED_INCOME_ATTRIBUTION, SUCCESSIVE_FIA_OPTION, KRD_FIA_OPTION, DAM_FIA_OPTION, BOTH_KRD_AND_DAM_FIA_OPTION,
			CHECK, RISK, RISK_AMPERE, RISK_MULTI_FACTOR);

	/**
	 * All attribution and risk categories, leaving out PERFORMANCE, TOTAL_RETURN and CHECK; used
	 * by getAttribAndRiskFields to match several categories in one scan.
	 */
	public static final List<Integer> ATTRIB_AND_RISK_CATEGORIES = Arrays.asList(EQUITY_ATTRIBUTION,
			FIXED_INCOME_ATTRIBUTION, SUCCESSIVE_FIA_OPTION, KRD_FIA_OPTION, DAM_FIA_OPTION, BOTH_KRD_AND_DAM_FIA_OPTION,
			RISK, RISK_AMPERE, RISK_MULTI_FACTOR);

	/**
	 * Each register method follows the same pattern: it rejects a field that already has any
	 * category, even the same one, so calling two register methods or one twice on a field throws
	 * InvalidCodeException.
	 */
	static void registerAsPerformanceField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, PERFORMANCE);
	}

	static void registerAsTotalReturnField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, TOTAL_RETURN);
	}

	static void registerAsEquityAttribField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, EQUITY_ATTRIBUTION);
	}

	static void registerAsSuccessiveFixedIncomeAttribField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, SUCCESSIVE_FIA_OPTION);
	}

	static void registerAsBothKrdAndDamFixedIncomeAttribField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, BOTH_KRD_AND_DAM_FIA_OPTION);
	}

	static void registerAsKrdFixedIncomeAttribField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, KRD_FIA_OPTION);
	}

	static void registerAsDamFixedIncomeAttribField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, DAM_FIA_OPTION);
	}

	static void registerAsFixedIncomeAttribField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, FIXED_INCOME_ATTRIBUTION);
	}

	static void registerAsCheckField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, CHECK);
	}

	static void registerAsRiskField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, RISK);
	}

	static void registerAsMultiFactorRiskField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, RISK_MULTI_FACTOR);
	}

	static void registerAsRiskAmpereField(Field field){
		if (CATEGORY_KEY.getAdditionalData(field) != null)
			throw new InvalidCodeException(createDuplicationMessage(field));
		field.registerAdditionalData(CATEGORY_KEY, RISK_AMPERE);
	}

	/**
	 * Reuses the new list built by getCheckFields and appends the performance fields, so check
	 * fields come first in the result.
	 */
	public static List<Field> getSecurityReturnsFields(){
		List<Field> checkFields = getCheckFields();
		checkFields.addAll(getPerformanceFields());
		return checkFields;
	}

	public static List<Field> getPerformanceFields(){
		List<Field> fields = new ArrayList<>();
		// Only the performance and equity getters scan getFieldsWithoutKeyFields; the other
		// getters scan getFields, which can include key fields.
		for (Field field : CalcOptionType.INSTANCE.getFieldsWithoutKeyFields()){
			if (PERFORMANCE.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	/**
	 * Returns a new ArrayList on each call, which is why getSecurityReturnsFields can append to
	 * it.
	 */
	public static List<Field> getCheckFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (CHECK.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getTotalReturnFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (TOTAL_RETURN.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getEquityAttribFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFieldsWithoutKeyFields()){
			if (EQUITY_ATTRIBUTION.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getFixedIncomeAttribFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (FIXED_INCOME_ATTRIBUTION.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getRiskFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (RISK.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getRiskAmpereFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (RISK_AMPERE.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getRiskMultiFactorFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (RISK_MULTI_FACTOR.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getFIASuccessiveFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (SUCCESSIVE_FIA_OPTION.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getFIADamFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (DAM_FIA_OPTION.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getFIABothKrdAndDamFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (BOTH_KRD_AND_DAM_FIA_OPTION.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	public static List<Field> getFIAKrdFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (KRD_FIA_OPTION.equals(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}

	/**
	 * Each test rebuilds its list by scanning all fields, so one call can run up to twelve scans.
	 * Because a field holds only one category, the order of tests does not change the result. A
	 * field tagged through registerAsKrdFixedIncomeAttribField, for example, fails the first three
	 * tests and returns KRD_FIA_OPTION (6) at the fourth. Returns null when the field has no tag,
	 * and also for a key field tagged PERFORMANCE or EQUITY_ATTRIBUTION, since those two getters
	 * skip key fields.
	 */
	public static Integer getCategory(String optionCode){
		Field field = CalcOptionType.INSTANCE.getFieldForColumn(optionCode);

		if (getEquityAttribFields().contains(field))
			return EQUITY_ATTRIBUTION;
		if (getFIABothKrdAndDamFields().contains(field))
			return BOTH_KRD_AND_DAM_FIA_OPTION;
		if (getFIADamFields().contains(field))
			return DAM_FIA_OPTION;
		if (getFIAKrdFields().contains(field))
			return KRD_FIA_OPTION;
		if (getFIASuccessiveFields().contains(field))
			return SUCCESSIVE_FIA_OPTION;
		if (getFixedIncomeAttribFields().contains(field))
			return FIXED_INCOME_ATTRIBUTION;
		if (getTotalReturnFields().contains(field))
			return TOTAL_RETURN;
		if (getPerformanceFields().contains(field))
			return PERFORMANCE;
		if (getCheckFields().contains(field))
			return CHECK;
		if (getRiskFields().contains(field))
			return RISK;
		if (getRiskAmpereFields().contains(field))
			return RISK_AMPERE;
		if (getRiskMultiFactorFields().contains(field))
			return RISK_MULTI_FACTOR;

		return null;
	}

	/**
	 * Like the other predicates, the constant is on the left of equals, so a null category gives
	 * false instead of throwing.
	 */
	public static boolean isEquityCategory(Integer optionTypeCategory){
		return EQUITY_ATTRIBUTION.equals(optionTypeCategory);
	}

	public static boolean isCheckCategory(Integer optionTypeCategory){
		return CHECK.equals(optionTypeCategory);
	}

	public static boolean isRiskCategory(Integer optionTypeCategory){
		return RISK.equals(optionTypeCategory);
	}

	public static boolean isRiskAmpereCategory(Integer optionTypeCategory){
		return RISK_AMPERE.equals(optionTypeCategory);
	}

	public static boolean isRiskMultiFactorCategory(Integer optionTypeCategory){
		return RISK_MULTI_FACTOR.equals(optionTypeCategory);
	}

	/**
	 * True for the five fixed income values 4 to 8, so isFIACategory(getCategory(code)) covers
	 * plain and all KRD, DAM and successive variants; for example 6 gives true and 3 gives false.
	 */
	public static boolean isFIACategory(Integer optionTypeCategory){
		return BOTH_KRD_AND_DAM_FIA_OPTION.equals(optionTypeCategory)
				|| SUCCESSIVE_FIA_OPTION.equals(optionTypeCategory) || DAM_FIA_OPTION.equals(optionTypeCategory)
				|| KRD_FIA_OPTION.equals(optionTypeCategory) || FIXED_INCOME_ATTRIBUTION.equals(optionTypeCategory);
	}

	public static boolean isTotalReturnCategory(Integer optionTypeCategory){
		return TOTAL_RETURN.equals(optionTypeCategory);
	}


	/**
	 * Produces text such as "Field <type name>.<field name> registered twice", using the field's
	 * owning object type.
	 */
	private static String createDuplicationMessage(Field field){
		return "Field " + field.getObjectType().getName() + "." + field.getName() + " registered twice";
	}

	/**
	 * Untagged fields yield null from the key, and contains(null) is false because the list holds
	 * no nulls, so they are simply skipped.
	 */
	public static List<Field> getAttribAndRiskFields(){
		List<Field> fields = new ArrayList<>();
		for (Field field : CalcOptionType.INSTANCE.getFields()){
			if (ATTRIB_AND_RISK_CATEGORIES.contains(CATEGORY_KEY.getAdditionalData(field)))
				fields.add(field);
		}
		return fields;
	}
}
