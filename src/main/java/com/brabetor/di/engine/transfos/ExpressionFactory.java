/*
 * Compiles formula text into Janino evaluators, for output field values and for boolean row
 * filters. Parameters are found by searching the text for each stream field name. Each field found
 * becomes a typed value parameter, plus a Boolean NAME_IS_NULL flag when that suffixed name also
 * appears. ExpressionImpl keeps the values set by name, replaces nulls with typed placeholders and
 * passes the values to the evaluator in the order ParamManager recorded. A compile failure is
 * reported to the message handler and yields a NULL object.
 */
package com.brabetor.di.engine.transfos;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.dictionaries.Dictionary.Stream;
import com.brabetor.di.dictionaries.Dictionary.StreamField;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ExpertTypedFilter;
import com.brabetor.di.formats.Formula;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.janino.ExpressionEvaluator;

public class ExpressionFactory {
	/**
	 * Added to a field name to form its null-flag parameter; field AMOUNT gives AMOUNT_IS_NULL.
	 */
	private static final String SUFFIX_FOR_IS_NULL = "_IS_NULL";

	public static Expression compileExpression(final String expression, final StreamField out, final Stream stream, final DIMessageHandler messageHandler) {

		// The evaluator's result type and the date-time flag both come from the output field's
		// formatted data field.
		final Field outputFormatedDataField = out.getFormattedDataField();
		final Class outType = UnderlyingJavaTypeFieldVisitor.getJavaType(outputFormatedDataField);
		final boolean dateTime = UnderlyingJavaTypeFieldVisitor.isDateTime(outputFormatedDataField);

		final ParamManager paramManager = new ParamManager(outType, dateTime, out.getName());
		final ExpressionImpl expressionFormula = compileExpression(expression, stream, messageHandler, paramManager);
		if (expressionFormula == null) {
			return Expression.NULL;
		} else {
			return expressionFormula;
		}
	}

	public static ExpertTypedFilter compileFilter(final String expression, final Stream stream, final DIMessageHandler messageHandler) {
		// A filter is compiled to return Boolean, and its messages are filed under the name
		// "result".
		final ParamManager paramManager = new ParamManager(Boolean.class, false, "result");
		final ExpressionImpl filter = compileExpression(expression, stream, messageHandler, paramManager);
		if (filter == null) {
			return ExpertTypedFilter.NULL;
		} else {
			return filter;
		}
	}

	private static ExpressionImpl compileExpression(final String expression, final Stream stream, final DIMessageHandler messageHandler, final ParamManager paramManager) {
		final ExpressionImpl expressionFormula;
		try {
			// Parameters must be collected first, because the evaluator's constructor needs their
			// names and types in matching order.
			guessParametersFromFields(expression, stream.getFields(), paramManager);
			final ExpressionEvaluator expressionEvaluator = new ExpressionEvaluator(expression, paramManager.outType, paramManager.getParams(), paramManager.getParamTypes(), new Class[0], BuiltinFunctions.class, new Class[0], null);
			expressionFormula = new ExpressionImpl(paramManager.name,
					expression, expressionEvaluator, paramManager, stream, paramManager.dateTime, paramManager.outType);
		} catch (Exception e) {
			// Any exception, whether from collecting parameters or from compiling, becomes an
			// error message here; the caller then gets null and substitutes a NULL object.
			messageHandler.addMessage(paramManager.name, Message.error("msg.di.formula.formulaError")
					.set("FORMULA", expression)
					.set("FIELD", paramManager.name)
					.set("TECH", e.getLocalizedMessage().replaceAll("an rvalue", "a variable")));
			return null;
		}
		return expressionFormula;
	}

	/**
	 * Matching is by plain substring, so a field counts if its name appears anywhere in the text;
	 * with fields A and AB, the formula "AB+1" makes both of them parameters.
	 */
	private static void guessParametersFromFields(final String expertFilter, final StreamField[] fields, final ParamManager paramManager) {
		for (StreamField field : fields) {
			final String fieldName = field.getName();
			if (expertFilter.contains(fieldName)) {
				final Field formatedDataField = field.getFormattedDataField();
				if (expertFilter.contains(fieldName + SUFFIX_FOR_IS_NULL)) {
					// The flag is added before the value, so the parameter arrays list X_IS_NULL
					// and then X.
					paramManager.addIsNullParam(field);
					paramManager.addValueParam(field, UnderlyingJavaTypeFieldVisitor.getJavaType(formatedDataField));
				} else {
					paramManager.addValueParam(field, UnderlyingJavaTypeFieldVisitor.getJavaType(formatedDataField));
				}
			}
		}
	}

	/**
	 * Maps a field's metamodel kind to the Java type used for its parameter or result. Links map
	 * to int and long links to long, and only date fields can report date-time.
	 */
	private static class UnderlyingJavaTypeFieldVisitor implements FieldVisitor {

		private Class type;
		private boolean isDateTime;

		private static Class getJavaType(final Field field) {
			// A new visitor is made on each call, so no type or flag carries over from one field
			// to the next.
			final UnderlyingJavaTypeFieldVisitor visitor = new UnderlyingJavaTypeFieldVisitor();
			field.safeVisitField(visitor);
			return visitor.type;
		}

		private static boolean isDateTime(final Field field) {
			final UnderlyingJavaTypeFieldVisitor visitor = new UnderlyingJavaTypeFieldVisitor();
			field.safeVisitField(visitor);
			return visitor.isDateTime;
		}

		@Override
		public void visitDate(final DateField field) {
			type = Date.class;
			isDateTime = field.isDateTime();
		}

		@Override
		public void visitBoolean(final BooleanField field) {
			type = boolean.class;
			isDateTime = false;
		}

		@Override
		public void visitInteger(final IntegerField field) {
			type = int.class;
			isDateTime = false;
		}

		@Override
		public void visitShort(final ShortField field) {
			type = short.class;
			isDateTime = false;
		}

		@Override
		public void visitString(final StringField field) {
			type = String.class;
			isDateTime = false;
		}

		@Override
		public void visitFloat(final FloatField field) {
			type = float.class;
			isDateTime = false;
		}

		@Override
		public void visitDouble(final DoubleField field) {
			type = double.class;
			isDateTime = false;
		}

		@Override
		public void visitLink(final LinkField field) {
			type = int.class;
			isDateTime = false;
		}

		@Override
		public void visitLong(final LongField field) {
			type = long.class;
			isDateTime = false;
		}

		@Override
		public void visitLongLink(final LongLinkField field) {
			type = long.class;
			isDateTime = false;
		}
	}

	/**
	 * One object serves both as a value expression and as a filter. Values set by name persist
	 * across evaluate calls until they are set again, so a parameter keeps its last value for any
	 * later row that does not set it.
	 */
	private static class ExpressionImpl implements Expression, ExpertTypedFilter {

		private final String outputFieldName;
		private final String expression;

		private final ExpressionEvaluator expressionEvaluator;
		private final ParamManager paramManager;
		private final Stream stream;
		private final boolean isDateTime;
		private final Class outType;

		/**
		 * Holds both value parameters and their _IS_NULL flags, keyed by parameter name.
		 */
		private final Map<String, Object> valuesByParamName = new HashMap<>();

		private ExpressionImpl(String outputFieldName, String expression, ExpressionEvaluator expressionEvaluator, ParamManager paramManager, Stream stream, boolean isDateTime, Class outType) {
			this.outputFieldName = outputFieldName;
			this.expression = expression;
			this.expressionEvaluator = expressionEvaluator;
			this.paramManager = paramManager;
			this.stream = stream;
			this.isDateTime = isDateTime;
			this.outType = outType;
		}

		@Override
		public void setParam(String name, Object value) {
			// The name must match a stream field, since that field decides both whether a flag is
			// kept and which placeholder replaces null.
			StreamField field = stream.getField(name);
			if (paramManager.containsNullParam(field)) {
				// The flag is computed from the original value, before the substitution below; a
				// null double AMOUNT gives AMOUNT_IS_NULL = true and AMOUNT = 0.0.
				valuesByParamName.put(name + SUFFIX_FOR_IS_NULL, value == null);
			}
			// Here we change null values to not null values to not make the evaluation expression crash.
			// This is valid because user is refered to the null plugin to know if fields are null or not
			// (created automagically when user references a nullable filed)
			if (value == null) {
				Field formatedDataField = field.getFormattedDataField();
				// Numeric and boolean fields get zero or false, which a primitive-typed parameter
				// needs in place of null; dates and strings stay null because their visits set
				// nothing.
				NullParamVisitor visitor = new NullParamVisitor();
				formatedDataField.safeVisitField(visitor);
				value = visitor.getValue();
			}
			valuesByParamName.put(name, value);
		}

		@Override
		public boolean accept(FollowupHandler followupHandler) {
			try {
				// A null result or any other non-TRUE result rejects the row, and so does any
				// exception.
				return Boolean.TRUE.equals(this.evaluate(followupHandler));
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		public Object evaluate(FollowupHandler followupHandler) {
			final String[] params = paramManager.getParams();
			// Values are placed in the same order as the names and types given to the evaluator at
			// compile time, which is how each value reaches its parameter.
			final Object[] values = new Object[params.length];
			int count = 0;
			for (String paramName : params) {
				// A parameter never set goes through setParam so it gets its null flag and
				// placeholder.
				if (!valuesByParamName.containsKey(paramName)) {
					// After this call the key exists, so later evaluations reuse the placeholder
					// until the field is set.
					setParam(paramName, null);
				}
				values[count] = valuesByParamName.get(paramName);
				count++;
			}

			try {
				Object output = expressionEvaluator.evaluate(values);

				// For an output that is not date-time, the time of day is removed from a Date
				// result.
				if (!isDateTime && output instanceof Date) {
					output = DateUtils.removeTimeFromDate((Date) output);
				}

				// A null result is still returned, but it is logged as a warning with no exception
				// attached.
				if (output == null) {
					followupHandler.addMessage(outputFieldName, Message.warning("msg.di.formula.formulaNullResult")
							.set("FORMULA", expression)
							.set("FIELD", outputFieldName), null);
				}
				return output;
			} catch (Exception e) {
				// Failures, including the NullPointerException that BuiltinFunctions throws on bad
				// input, return null and log the same warning with the exception attached.
				followupHandler.addMessage(outputFieldName, Message.warning("msg.di.formula.formulaNullResult")
						.set("FORMULA", expression)
						.set("FIELD", outputFieldName), e);
				return null;
			}
		}



		@Override
		public Expression copyForParallelRuns() {
			try {
				// The copy is recompiled from the source text with its own ParamManager and value
				// map, so it shares no parameter values or evaluator with this instance. A failed
				// compile returns null rather than Expression.NULL.
				ParamManager localParamManager = new ParamManager(outType, isDateTime, outputFieldName);
				guessParametersFromFields(expression, stream.getFields(), localParamManager);
				ExpressionEvaluator localExpressionEvaluator = new ExpressionEvaluator(expression, outType, localParamManager.getParams(), localParamManager.getParamTypes(), new Class[0], BuiltinFunctions.class, new Class[0], null);
				return new ExpressionImpl(outputFieldName, expression, localExpressionEvaluator, localParamManager, stream, isDateTime, outType);
			} catch (Exception e) {
				// a copy that fails to compile yields null
			}
			return null;
		}

		@Override
		public String[] getParams() {
			// Lists only value fields, without their _IS_NULL flags, in the order they were found.
			List<StreamField> realParams = paramManager.getRealParams();
			String[] strings = new String[realParams.size()];
			int count = 0;
			for (StreamField field : realParams) {
				strings[count] = field.getName();
				count++;
			}
			return strings;
		}

		@Override
		public void visit(FormulaVisitor visitor) {
			visitor.visit(this);
		}

		/**
		 * Supplies the substitute for a null input according to the field's kind.
		 */
		private static class NullParamVisitor implements FieldVisitor {

			private Object value = null;

			@Override
			public void visitDate(DateField field) { }

			@Override
			public void visitBoolean(BooleanField field) {
				value = Boolean.FALSE;
			}

			@Override
			public void visitInteger(IntegerField field) {
				value = 0;
			}

			@Override
			public void visitShort(ShortField field) {
				value = (short) 0;
			}

			@Override
			public void visitString(StringField field) { }

			@Override
			public void visitFloat(FloatField field) {
				value = (float) 0;
			}

			@Override
			public void visitDouble(DoubleField field) {
				value = (double) 0;
			}

			@Override
			public void visitLink(LinkField field) {
				value = 0;
			}

			@Override
			public void visitLong(LongField field) {
				value = 0L;
			}

			@Override
			public void visitLongLink(LongLinkField field) {
				value = (long) 0;
			}

			Object getValue() {
				return value;
			}

		}
	}

	/**
	 * Every add appends one name and one type together, which keeps params and paramTypes aligned
	 * by index. realParam holds only value-parameter fields, and isNullParam holds the fields that
	 * also have a flag.
	 */
	private static class ParamManager {

		final List<StreamField> realParam = new ArrayList<>();
		final Set<StreamField> isNullParam = new HashSet<>();
		final List<String> params = new ArrayList<>();
		final List<Class> paramTypes = new ArrayList<>();
		private final Class outType;
		private final boolean dateTime;
		private final String name;

		private ParamManager(final Class outType, final boolean dateTime, String name) {
			this.outType = outType;
			this.dateTime = dateTime;
			this.name = name;
		}

		void addIsNullParam(final StreamField nullField) {
			isNullParam.add(nullField);
			params.add(nullField.getName() + SUFFIX_FOR_IS_NULL);
			paramTypes.add(Boolean.class);
		}

		void addValueParam(final StreamField field, final Class javaType) {
			realParam.add(field);
			params.add(field.getName());
			paramTypes.add(javaType);
		}

		List<StreamField> getRealParams() {
			// Returns a copy, so callers cannot change the recorded parameters.
			return new ArrayList<StreamField>(realParam);
		}

		boolean containsNullParam(final StreamField field) {
			return isNullParam.contains(field);
		}

		String[] getParams() {
			return params.toArray(new String[] {});
		}

		Class[] getParamTypes() {
			return paramTypes.toArray(new Class[] {});
		}

	}
}
