/*
 * Turns a composite strategy rule line read from a data stream into the XML stored on the rule.
 * processMoOperation first checks the rule type against the system list. It then lets a fresh
 * CoherencyCheckerVisitor check the columns that type needs and, for criterion rules, build a
 * one-clause filter; each problem goes to the followup handler and marks the Mo in error. With no
 * error, CompositeStrategySettingUtils.moToXml pulls every field's value through a callback
 * serving the filter, system typology codes or raw line values. A static cache of typogen type
 * ids, shared by all instances, is emptied in close.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.FormatParameters;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.functionaltools.util.xmlFilter.XmlFilterFields;
import com.brabetor.gips.CompositeStrategySettingUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleXmlType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TMasRefDateType;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

class CompositeStrategyRuleXmlGeneratorRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

	/**
	 * Shared across instances and lines so one query per typogen code serves a whole load; a code
	 * that resolves to null is not stored by computeIfAbsent and is queried again on its next use.
	 */
	private static final Map<String, Integer> typogenTypeIdByCode = new HashMap<>();

	/**
	 * Stream columns read by name for criterion rules; VALUE also names the message parameter
	 * carrying the offending value.
	 */
	private static final String CRITERION_TYPE_COLUMN_NAME = "CRITERION_TYPE";
	private static final String CRITERION_COLUMN_NAME = "CRITERION";
	private static final String OPERATOR_COLUMN_NAME = "OPERATOR";
	private static final String VALUE_COLUMN_NAME = "VALUE";
	private static final String SECOND_DATE_COLUMN_NAME = "TO_DATE";

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		if (moOperation.getObjectType().equals(CompositeStrategyRuleType.INSTANCE)) {
			FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
			Dictionary.Stream stream = currentDISLine.getStream();
			Db db = rulesContext.getDb();
			FormatParameters formatParameters = rulesContext.getParametersProvider().getParameters();

			// The rule type id must be one of the system rule type ids; a null or unknown id stops
			// here with one error, before any other column is read.
			Integer type = (Integer) getValue(CompositeStrategyRuleXmlType.TYPE.getColumnName(), stream, currentDISLine);
			if (!TStrategyRuleTypeType.INSTANCE.getInitialMos().getUniqueValues(TStrategyRuleTypeType.ID).contains(type)) {
				rulesContext.getFollowupHandler().addMessage(CompositeStrategyRuleXmlType.TYPE.getColumnName(),
						Message.error("msg.di.composite.check.strategyRule.error.ruleType").set(VALUE_COLUMN_NAME, type), null);
				moOperation.errorMo();
				return ModificationMoOperationRule.LoadOperationProvider.NULL;
			}

			// Built per line so its error flag and filter never carry over from a previous line.
			CoherencyCheckerVisitor coherencyCheckerVisitor = new CoherencyCheckerVisitor(stream, currentDISLine, formatParameters, rulesContext.getFollowupHandler(), db);
			// Vérifie si les données sont cohérentes, et construit le filtre
			TStrategyRuleTypeType.visit(type, coherencyCheckerVisitor);

			// Any message logged by the visitor blocks the XML for this line, even if other
			// columns passed.
			if (coherencyCheckerVisitor.hasError()) {
				moOperation.errorMo();
			}
			else {
				// Transforme la liste des champs fournis après check en un xml
				String xml = CompositeStrategySettingUtils.moToXml(type,
						field -> {
							// The filter field gets what visitCriterion built; for other rule
							// types it is the empty string the visitor starts with.
							if (CompositeStrategyRuleXmlType.FILTER.getColumnName().equals(field.getColumnName())) {
								return coherencyCheckerVisitor.getFilter();
							} else if (field instanceof LinkField) {
								ObjectType targetType = ((LinkField) field).getTargetType();
								// System typology links arrive as ids, read as Integer or parsed
								// from text, and are written as the code found in the type's
								// initial Mos; other links keep the raw line value.
								if (targetType.isTypology() && targetType.isSystem()) {
									Integer value = getInteger(getValue(field.getColumnName(), stream, currentDISLine));
									return targetType.getInitialMos()
											.findMo(targetType.getIdField(), value)
											.get(TypeStringifiers.getCodeField(targetType));
								} else {
									return getValue(field.getColumnName(), stream, currentDISLine);
								}
							} else {
								return getValue(field.getColumnName(), stream, currentDISLine);
							}
						});
				moOperation.set(CompositeStrategyRuleType.XML, xml);
			}
		}
		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		// Empties the shared cache so the next load queries typogen types again instead of reusing
		// these ids.
		typogenTypeIdByCode.clear();
	}

	/**
	 * Maps the CRITERION_TYPE id to the tag and operand attribute of the filter clause and to the
	 * object type whose columns the criterion names. UNLIMITED_CHARAC has no object type: its
	 * criterion is a typogen type code and its value a list of typogen value codes, both resolved
	 * by queries.
	 */
	private enum CriterionType {
		STANDARD_CHARAC(1, "field","name", PortfolioType.INSTANCE),
		BENCHMARK_CHARAC_FROM_PTF_CONFIG(2, "benchmarkField","name", BenchmarkType.INSTANCE),
		BENCHMARK_CHARAC_FROM_PTF_CHARAC(3, "benchmarkFromCharacField","name", BenchmarkType.INSTANCE),
		UNLIMITED_CHARAC(4, "unlimitedId", "typogenTypeId", null);

		/**
		 * Lists in VALUE are split on '|', escaped because split and replaceAll take a regex, and
		 * written back joined by comma and space.
		 */
		private static final String INPUT_LIST_SEPARATOR = "\\|";
		private static final String OUTPUT_LIST_SEPARATOR = ", ";

		private final int id;
		private final String tag;
		private final String operandAttribut;
		private final ObjectType objectType;

		/**
		 * Filled once from values(), so fromId gives null for any id other than 1 to 4, null
		 * included.
		 */
		private static final Map<Integer, CriterionType> CRITERION_BY_ID = new HashMap<>();

		static {
			for (CriterionType criterionType : CriterionType.values()) {
				CRITERION_BY_ID.put(criterionType.id, criterionType);
			}
		}

		CriterionType(int id, String tag, String operandAttribut, ObjectType objectType) {
			this.id = id;
			this.tag = tag;
			this.operandAttribut = operandAttribut;
			this.objectType = objectType;
		}

		static CriterionType fromId(Integer id) {
			return CRITERION_BY_ID.get(id);
		}

		String getTag() {
			return tag;
		}

		String getOperandAttribut() {
			return operandAttribut;
		}

		/**
		 * Returns the operand for the tag attribute: for typogen criteria the typogen type id,
		 * otherwise the name of the field mapped to the column, or null when that column is
		 * unknown, not filterable for the object type, or its lookup throws.
		 */
		Object getCriterion(String criterion, Db db) {
			if (objectType == null) {
				return getTypogenTypeId(criterion, db);
			} else {
				try {
					Field field = objectType.getFieldForColumn(criterion);
					if (field != null && isFilterable(field)) {
						return field.getName();
					} else {
						return null;
					}
				} catch (Exception e) {
					return null;
				}
			}
		}

		/**
		 * Converts VALUE into the text of the operator attribute, null meaning it cannot be
		 * converted; operators 5 and 6 take no value and yield the text null whatever the column
		 * holds.
		 */
		Object getValue(String value, Integer operatorId, String criterion, FormatParameters formatParameters, Db db) {
			if (IntegerUtils.equals(operatorId, 5) || IntegerUtils.equals(operatorId, 6)) {
				return "null";
			} else if (objectType == null) {
				Integer typogenTypeId = getTypogenTypeId(criterion, db);
				return getTypogenValueIdFromCode(value, typogenTypeId, db);
			} else {
				Field field = objectType.getFieldForColumn(criterion);
				if (field instanceof LinkField) {
					ObjectType targetType = ((LinkField) field).getTargetType();
					if (targetType.isTypology()) {
						if (targetType.isSystem()) {
							// System typology ids must already be integers; each is parsed and
							// re-rendered, so '01|2' gives '1, 2' while 'a|2' makes the whole
							// value null.
							try {
								return Arrays.stream(value.split(INPUT_LIST_SEPARATOR))
										.map(s -> Integer.toString(Integer.parseInt(s)))
										.collect(Collectors.joining(OUTPUT_LIST_SEPARATOR));
							}
							catch (NumberFormatException ignored) {
								return null;
							}
						} else {
							// Other typologies are looked up by code and give back the ids found.
							return getTypologyIdFromCode(value, db, targetType);
						}
					}
				}
				// Links to non-typology types fall through to the date, double and text handling
				// below.
				try {
					if (field instanceof DateField) {
						// Dates are read with the load's date format and rewritten by
						// DateUtils.format; doubles are read with its decimal format and kept as a
						// Number; a parse failure gives null.
						return DateUtils.format(formatParameters.getDateFormat().parse(value));
					} else if (field instanceof DoubleField) {
						return formatParameters.getDecimalFormat().parse(value);
					}
				} catch (ParseException ignored) {
					return null;
				}
				// Any other text only swaps separators, so 'A|B' becomes 'A, B'.
				return value.replaceAll(INPUT_LIST_SEPARATOR, OUTPUT_LIST_SEPARATOR);
			}
		}

		/**
		 * Only operator 13 has a second bound, appended as an extra and attribute holding the
		 * formatted second date.
		 */
		String getAdditionnalValue(Integer operatorId, Date secondDate) {
			if (IntegerUtils.equals(operatorId, 13)) {
				return " and='" + DateUtils.format(secondDate) + "'";
			} else {

				return "";
			}
		}

		/**
		 * A portfolio field counts when it is in the main or the other characteristic list, a
		 * benchmark field when it is in the benchmark list; any other object type has none.
		 */
		private boolean isFilterable(Field field) {
			boolean filterableField = false;
			if (Objects.equals(PortfolioType.INSTANCE, objectType)) {
				filterableField = Arrays.stream(XmlFilterFields.PORTFOLIO_MAIN_CHARAC_FIELDS)
						.anyMatch(currentField -> Objects.equals(currentField, field));
				if (!filterableField) {
					filterableField = Arrays.stream(XmlFilterFields.PORTFOLIO_OTHER_CHARAC_FIELDS)
							.anyMatch(currentField -> Objects.equals(currentField, field));
				}
			} else if (Objects.equals(BenchmarkType.INSTANCE, objectType)) {
				filterableField = Arrays.stream(XmlFilterFields.BENCHMARK_CHARAC_FIELDS)
						.anyMatch(currentField -> Objects.equals(currentField, field));
			}
			return filterableField;
		}

		/**
		 * Looks for a typogen type of the portfolio entity type with this code; zero or several
		 * matches give null.
		 */
		private Integer getTypogenTypeId(String criterion, Db db) {
			return typogenTypeIdByCode.computeIfAbsent(criterion, key -> {
				MoList moList = db.getQueryBuilder(TTypogenTypeType.INSTANCE,
								Constraints.and(
										Constraints.equal(TTypogenTypeType.EXT_CODE, key),
										Constraints.equal(TTypogenTypeType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)))
						.getQuery().executeAsMoList();
				if (moList.size() == 1) {
					return moList.get(0).get(TTypogenTypeType.ID);
				} else {
					return null;
				}
			});
		}

		/**
		 * Every code must resolve within the type: the row count must equal the code count, so
		 * 'A|B' with only A known gives null, and so does 'A|A', since one row is found for two
		 * codes. No rows also gives null.
		 */
		private Object getTypogenValueIdFromCode(String value, Integer typogenTypeId, Db db) {
			String[] values = value.split(INPUT_LIST_SEPARATOR);
			MoList moList = db.getQueryBuilder(TTypogenValueType.INSTANCE,
					Constraints.and(Constraints.equal(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId),
							Constraints.in(TTypogenValueType.EXT_CODE, (Object[]) values))).getQuery().executeAsMoList();
			if (!moList.isEmpty()) {
				if (moList.size() != values.length) {
					return null;
				} else {
					return moList.stream().map(mo -> IntegerUtils.get(mo.get(TTypogenValueType.ID)))
							.collect(Collectors.joining(OUTPUT_LIST_SEPARATOR));
				}
			}
			return null;
		}

		/**
		 * Unlike typogen values, codes that are not found are simply dropped; null only when none
		 * matches.
		 */
		private Object getTypologyIdFromCode(String value, Db db, ObjectType targetType) {
			MoList moList = db.getQueryBuilder(targetType,
					Constraints.in(TypeStringifiers.getCodeField(targetType), (Object[]) value.split(INPUT_LIST_SEPARATOR))).getQuery().executeAsMoList();
			if (!moList.isEmpty()) {
				return moList.stream().map(mo -> IntegerUtils.get((Integer) mo.get(targetType.getIdField())))
						.collect(Collectors.joining(OUTPUT_LIST_SEPARATOR));
			}
			return null;
		}
	}

	/**
	 * Checks the columns one rule type needs and records whether any check failed; only
	 * visitCriterion builds a filter.
	 */
	private class CoherencyCheckerVisitor implements TStrategyRuleTypeType.StrategyRuleVisitor {

		private final Dictionary.Stream stream;
		private final FormatedDataValueProvider currentDISLine;
		private final FollowupHandler followupHandler;
		private boolean error = false;
		private  String filter = "";
		private final FormatParameters formatParameters;
		private final Db db;


		private CoherencyCheckerVisitor(Dictionary.Stream stream, FormatedDataValueProvider currentDISLine, FormatParameters formatParameters, FollowupHandler followupHandler, Db db) {
			this.stream = stream;
			this.currentDISLine = currentDISLine;
			this.formatParameters = formatParameters;
			this.followupHandler = followupHandler;
			this.db = db;
		}

		/**
		 * Checks run in a fixed order and stop at the first failure, so this rule type logs at
		 * most one message per line.
		 */
		@Override
		public void visitMinimumAccountSize() {
			Double upperBand = (Double) getValue(CompositeStrategyRuleXmlType.UPPER_BAND.getColumnName(), stream, currentDISLine);
			if (upperBand == null) {
				logError(CompositeStrategyRuleXmlType.UPPER_BAND, "msg.di.composite.check.strategyRule.error.upperBandEmpty");
				return;
			}

			Integer upperBandPeriod = (Integer) getValue(CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD.getColumnName(), stream, currentDISLine);
			if (upperBandPeriod == null) {
				logError(CompositeStrategyRuleXmlType.UPPER_BAND_PERIOD, "msg.di.composite.check.strategyRule.error.upperBandPeriodEmpty");
				return;
			}

			Double lowerBand = (Double) getValue(CompositeStrategyRuleXmlType.LOWER_BAND.getColumnName(), stream, currentDISLine);
			if (lowerBand == null) {
				logError(CompositeStrategyRuleXmlType.LOWER_BAND, "msg.di.composite.check.strategyRule.error.lowerBandEmpty");
				return;
			}

			Integer lowerBandPeriod = (Integer) getValue(CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD.getColumnName(), stream, currentDISLine);
			if (lowerBandPeriod == null) {
				logError(CompositeStrategyRuleXmlType.LOWER_BAND_PERIOD, "msg.di.composite.check.strategyRule.error.lowerBandPeriodEmpty");
				return;
			}

			if (!checkExlusionBand(upperBand, lowerBand)) {
				return;
			}

			String currencyCode = (String) getValue(CompositeStrategyRuleXmlType.CURRENCY.getColumnName(), stream, currentDISLine);
			if (currencyCode == null) {
				logError(CompositeStrategyRuleXmlType.CURRENCY, "msg.di.composite.check.strategyRule.error.currencyEmpty");
				return;
			}

			checkReferenceDate();
		}

		@Override
		public void visitSignificantCashFlow() {
			Double significantCashFlow = (Double) getValue(CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE.getColumnName(), stream, currentDISLine);
			if (significantCashFlow == null) {
				logError(CompositeStrategyRuleXmlType.SIGNIFICANT_CASH_FLOW_VALUE, "msg.di.composite.check.strategyRule.error.significantCashFlowValueEmpty");
			}
		}

		/**
		 * Reads criterion type, criterion, operator, value and second date in that order, stopping
		 * at the first failure. The operation's second element counts its bounds: 0 needs no
		 * value, 1 needs a value that converts, 2 also needs a second date.
		 */
		@Override
		public void visitCriterion() {
			CriterionType criterionType = checkCriterionType();
			if (criterionType == null) {
				return;
			}

			String criterion = (String) getValue(CRITERION_COLUMN_NAME, stream, currentDISLine);
			Object criterionName = checkCriterion(criterionType, criterion);
			if (criterionName == null) {
				return;
			}

			Integer operatorId = (Integer) getValue(OPERATOR_COLUMN_NAME, stream, currentDISLine);
			if (operatorId == null) {
				logError(OPERATOR_COLUMN_NAME, "msg.di.composite.check.strategyRule.error.operatorEmpty");
				return;
			}

			KeyPair<String, Integer> operation = getOperation(operatorId);
			if (operation == null) {
				logError(OPERATOR_COLUMN_NAME, Message.error("msg.di.composite.check.strategyRule.error.operatorBad").set(VALUE_COLUMN_NAME, operatorId));
				return;
			}

			String value = (String) getValue(VALUE_COLUMN_NAME, stream, currentDISLine);
			if (operation.getSecond() >= 1 && value == null) {
				logError(VALUE_COLUMN_NAME, "msg.di.composite.check.strategyRule.error.valueEmpty");
				return;
			}

			// For operators taking no value, a missing or unconvertible value is accepted and not
			// reported.
			Object valueAsObject = criterionType.getValue(value, operatorId, criterion, formatParameters, db);
			if (operation.getSecond() >= 1 && valueAsObject == null) {
				logError(VALUE_COLUMN_NAME, Message.error("msg.di.composite.check.strategyRule.error.valueBad").set(VALUE_COLUMN_NAME, value));
				return;
			}

			Date secondDate = (Date) getValue(SECOND_DATE_COLUMN_NAME, stream, currentDISLine);
			if (operation.getSecond() == 2 && secondDate == null) {
				logError(SECOND_DATE_COLUMN_NAME, "msg.di.composite.check.strategyRule.error.secondDateEmpty");
				return;
			}

			String additionnalValue = criterionType.getAdditionnalValue(operatorId, secondDate);

			// Example: type 1, a plain text portfolio column whose field is F, operator 7 and
			// value 'A|B' give <strategy><or><and><field name='F' in='A,
			// B'/></and></or></strategy>.
			filter = "<strategy>" +
					"<or>" +
					"<and>" +
					"<"+ criterionType.getTag() + " "+ criterionType.getOperandAttribut() + "='" + escapeXmlAttribute(criterionName) + "' " +
					operation.getFirst() + "='" + escapeXmlAttribute(valueAsObject) + "'" + additionnalValue + "/>" +
					"</and>" +
					"</or>" +
					"</strategy>";
		}

		/**
		 * Fails when the lower band exceeds the upper one, or when a given exclusion band exceeds
		 * the lower band; equal values pass, so upper 10, lower 10, exclusion 10 is accepted while
		 * upper 10, lower 12 is not.
		 */
		private boolean checkExlusionBand(Double upperBand, Double lowerBand) {
			Double exclusionBand = (Double) getValue(CompositeStrategyRuleXmlType.EXCLUSION_BAND.getColumnName(), stream, currentDISLine);
			if (lowerBand > upperBand) {
				logError(CompositeStrategyRuleXmlType.LOWER_BAND, "msg.gips.mas.lowerBandAboveUpperBand");
				return false;
			} else if (exclusionBand != null && exclusionBand > lowerBand) {
				logError(CompositeStrategyRuleXmlType.EXCLUSION_BAND, "msg.gips.mas.exclusionBandAboveLowerBand");
				return false;
			} else {
				return true;
			}
		}

		/**
		 * The reference date id must be a key of the system reference date list.
		 */
		private void checkReferenceDate() {
			Integer referenceDate = (Integer) getValue(CompositeStrategyRuleXmlType.REFERENCE_DATE.getColumnName(), stream, currentDISLine);
			if (referenceDate == null) {
				logError(CompositeStrategyRuleXmlType.REFERENCE_DATE, "msg.di.composite.check.strategyRule.error.referenceDateEmpty");
				return;
			}
			if (!TMasRefDateType.INSTANCE.getInitialMos().contains(KeyBuilder.createSingle(TMasRefDateType.INSTANCE, referenceDate))) {
				logError(CompositeStrategyRuleXmlType.REFERENCE_DATE,
						Message.error("msg.di.composite.check.strategyRule.error.referenceDateBad").set(VALUE_COLUMN_NAME, referenceDate));
			}
		}

		/**
		 * Returns null after logging when the criterion is empty or does not resolve for its type.
		 */
		@Nullable
		private Object checkCriterion(CriterionType criterionType, String criterion) {
			if (criterion == null) {
				logError(CRITERION_COLUMN_NAME, "msg.di.composite.check.strategyRule.error.criterionEmpty");
				return null;
			}

			Object criterionName = criterionType.getCriterion(criterion, db);
			if (criterionName == null) {
				logError(CRITERION_COLUMN_NAME, Message.error("msg.di.composite.check.strategyRule.error.criterionBad").set(VALUE_COLUMN_NAME, criterion));
				return null;
			}
			return criterionName;
		}

		/**
		 * Returns null after logging when the column is empty or not an id from 1 to 4.
		 */
		@Nullable
		private CriterionType checkCriterionType() {
			Integer criterionTypeId = (Integer) getValue(CRITERION_TYPE_COLUMN_NAME, stream, currentDISLine);
			if (criterionTypeId == null) {
				logError(CRITERION_TYPE_COLUMN_NAME, "msg.di.composite.check.strategyRule.error.criterionTypeEmpty");
				return null;
			}

			CriterionType criterionType = CriterionType.fromId(criterionTypeId);

			if (criterionType == null) {
				logError(CRITERION_TYPE_COLUMN_NAME, Message.error("msg.di.composite.check.strategyRule.error.criterionTypeBad").set(VALUE_COLUMN_NAME, criterionTypeId));
				return null;
			}
			return criterionType;
		}

		/**
		 * Each logError overload both adds a message under the column name and raises the error
		 * flag read by processMoOperation.
		 */
		private void logError(Field field, String errorMessageKey) {
			logError(field, Message.error(errorMessageKey));
		}

		private void logError(Field field, Message error) {
			followupHandler.addMessage(field.getColumnName(), error, null);
			this.error = true;
		}

		private void logError(String columnName, String errorMessageKey) {
			followupHandler.addMessage(columnName, Message.error(errorMessageKey), null);
			error = true;
		}

		private void logError(String columnName, Message error) {
			followupHandler.addMessage(columnName, error, null);
			this.error = true;
		}

		boolean hasError() {
			return error;
		}

		String getFilter() {
			return filter;
		}

	}

	/**
	 * Maps an operator id to its attribute name and bound count; 5 and 6 reuse equals and
	 * notEquals with no value, and any id outside 1 to 13 gives null, reported as a bad operator.
	 * A null id would fail on unboxing, so visitCriterion checks it first.
	 */
	private KeyPair<String, Integer> getOperation(Integer operatorId) {
		switch (operatorId) {
			case 1:
				return new KeyPair<>("equals", 1);
			case 2:
				return new KeyPair<>("notEquals", 1);
			case 3:
				return new KeyPair<>("like", 1);
			case 4:
				return new KeyPair<>("notLike", 1);
			case 5:
				return new KeyPair<>("equals", 0);
			case 6:
				return new KeyPair<>("notEquals", 0);
			case 7:
				return new KeyPair<>("in", 1);
			case 8:
				return new KeyPair<>("notIn", 1);
			case 9:
				return new KeyPair<>("greater", 1);
			case 10:
				return new KeyPair<>("strictlyGreater", 1);
			case 11:
				return new KeyPair<>("lesser", 1);
			case 12:
				return new KeyPair<>("strictlyLesser", 1);
			case 13:
				return new KeyPair<>("between", 2);
			default:
				return null;
		}
	}

	/**
	 * Escapes the five XML special characters so a quote in a name or value cannot end the
	 * single-quoted attribute; null becomes the text null.
	 */
	private static String escapeXmlAttribute(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '\'': sb.append("&apos;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Accepts an Integer as is or text parsed by IntegerUtils; any other type gives null.
	 */
	private Integer getInteger(Object value) {
		if (value instanceof Integer) {
			return (Integer) value;
		} else if (value instanceof String) {
			return IntegerUtils.getInteger((String) value);
		}
		return null;
	}

	/**
	 * Finds the stream field by name and reads its formatted data field from the current line;
	 * callers cast the result to the type they expect.
	 */
	private Object getValue(String streamFieldName, Dictionary.Stream stream, FormatedDataValueProvider currentDISLine) {
		return currentDISLine.getValue(stream.getField(streamFieldName).getFormattedDataField());
	}

}
