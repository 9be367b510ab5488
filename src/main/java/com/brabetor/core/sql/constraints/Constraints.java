/*
 * Static factory for constraint trees: comparison methods wrap a Field in a FieldOperand and a
 * value in a ValueOperand bound to that field, then return the matching node. Null doubles as "no
 * constraint" (Constraint.NULL_CONSTRAINT), and the and/or combinators drop null arguments, so
 * callers can fold optional criteria without null checks. A static flag read from a system
 * property decides whether equal with a null value throws or degrades through handleNullValue. The
 * crossingPeriod family builds period-overlap tests from these same comparisons and combinators.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.Operand;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Holder class for factory methods on creating constraints with ease !
 */
public class Constraints {

    /**
     * Whether equal(...) accepts a null value; set by the static initializer and changed
     * afterwards only when allowNullsInConstraints() is called again.
     */
    private static boolean allowNullsInConstraints;

    static {
        // Runs once at class load, so the property has to be set before Constraints is first
        // touched, or be followed by an explicit refresh. NULLS_IN_CONSTRAINT_ALLOWED is declared
        // further down but is a compile-time constant, so it is already available here.
        allowNullsInConstraints();
    }

    /**
	 * Renew the allowNullsInConstraints injection
	 * Package-private
	 */
	static void allowNullsInConstraints() {
		final String allowNullsInConstraint = System.getProperty(
				Constraints.NULLS_IN_CONSTRAINT_ALLOWED);
		// A value that StringUtils.isEmptyString accepts counts as allowed; otherwise only "true"
		// or "yes", ignoring case, allow nulls, so "false", "1" or "on" all make a null value
		// throw.
		allowNullsInConstraints = StringUtils.isEmptyString(allowNullsInConstraint) ||
				"true".equalsIgnoreCase(allowNullsInConstraint) || "yes".equalsIgnoreCase(allowNullsInConstraint);
	}

    static final String NULLS_IN_CONSTRAINT_ALLOWED = "nullsInConstraintAllowed";

	public static Constraint equal(Operand op1, Operand op2) {
		return new EqualConstraint(op1, op2);
	}
	
	public static <T> Constraint equal(Field<T> field, ValueOperand<T> op2) {
        return new EqualConstraint(new FieldOperand<>(field), op2);
	}

    /**
     * The compared field is taken from the operand itself, so the ValueOperand must carry its
     * field.
     */
    public static Constraint equal(ValueOperand valueOperand) {
        return new EqualConstraint(new FieldOperand(valueOperand.getField()), valueOperand);
    }

	public static Constraint equal(Field obj1, Field obj2) {
        return new EqualConstraint(new FieldOperand<>(obj1), new FieldOperand<>(obj2));
	}

	public static Constraint equal(Field obj1, String alias1, Field obj2, String alias2) {
		return new EqualConstraint(new FieldOperand(obj1, alias1), new FieldOperand(obj2, alias2));
	}

	/**
	 * With a null value and the flag on, handleNullValue returns isNull for a key field and null
	 * (no constraint) for any other field; with the flag off the call throws and points to
	 * equalOrNull. The three overloads below repeat this check.
	 */
	public static <T extends Serializable> Constraint equal(Field<T> field, T value) {
		if (value == null) {
			if(allowNullsInConstraints) {
				return handleNullValue(field);
			} else {
				throw new InvalidCodeException("Using equal constraint with Null value. Want to use equalOrNull ?");
			}
		}
        return new EqualConstraint(new FieldOperand<>(field), new ValueOperand<>(value, field));
	}

	public static <T extends Serializable> Constraint equal(Field<T> field, String alias, T value) {
		if (value == null) {
			if(allowNullsInConstraints) {
				return handleNullValue(field);
			} else {
				throw new InvalidCodeException("Using equal constraint with Null value. Want to use equalOrNull ?");
			}
		}
        // The alias qualifies only the field side; the value operand is bound to the bare field.
        return new EqualConstraint(new FieldOperand(field, alias), new ValueOperand<>(value, field));
	}

	/**
	 * Untyped fallback for values whose type does not match the field's type parameter; null
	 * handling is the same as above.
	 */
	public static Constraint equal(Field field, Object value) {
		if (value == null) {
			if(allowNullsInConstraints) {
				return handleNullValue(field);
			} else {
				throw new InvalidCodeException("Using equal constraint with Null value. Want to use equalOrNull ?");
			}
		}
        return new EqualConstraint(new FieldOperand<>(field), new ValueOperand<>(value, field));
	}

	public static Constraint equal(Field field, String alias, Object value) {
		if (value == null) {
			if(allowNullsInConstraints) {
				return handleNullValue(field);
			} else {
				throw new InvalidCodeException("Using equal constraint with Null value. Want to use equalOrNull ?");
			}
		}
		return new EqualConstraint(new FieldOperand(field, alias), new ValueOperand<>(value, field));
	}

	public static Constraint and(Constraint... args) {
		return Constraints.and(Arrays.asList(args));
	}
	
	public static Constraint and(List<Constraint> args) {
		// The copy matters: recursiveAnd removes elements, which would empty the caller's list or
		// throw UnsupportedOperationException on the fixed-size view from the varargs overload. A
		// null list gives no constraint.
		return args == null ? Constraint.NULL_CONSTRAINT
				: recursiveAnd(new ArrayList<>(args));
	}
	
	public static Constraint and(Constraint constraint, Constraint otherConstraint) {
		// Null acts as the identity: (null, x) gives x, (x, null) gives x, two nulls give null,
		// and only two non-null arguments build an AndConstraint.
		return constraint == null ? otherConstraint :
			otherConstraint == null ? constraint :
				new AndConstraint(constraint, otherConstraint);
	}

	private static Constraint recursiveAnd(List<Constraint> list) {
		// Folds to the right: [a, b, c] becomes and(a, and(b, c)). Java evaluates remove(0) before
		// the recursive call, so the tail no longer holds the head. Null entries vanish through
		// the two-argument and, so [a, null] gives a and an all-null list gives null; recursion
		// depth grows with the list length.
		return list.isEmpty() ? Constraint.NULL_CONSTRAINT :
			list.size() == 1 ? list.get(0) :
				and(list.remove(0), recursiveAnd(list));
	}
	
	public static <T> Constraint strictlyGreaterThan(Field<T> field, T value) {
		return new StrictlyGreaterThanConstraint(new FieldOperand<>(field), new ValueOperand(value, field));
	}

	public static <T> Constraint strictlyGreaterThan(Field<T> field1, Field<T> field2) {
        return new StrictlyGreaterThanConstraint(new FieldOperand(field1), new FieldOperand(field2));
	}

    public static <T> Constraint strictlyGreaterThan(ValueOperand<T> valueOperand) {
        return new StrictlyGreaterThanConstraint(new FieldOperand(valueOperand.getField()), valueOperand);
    }

    private static <T> Constraint strictlyGreaterThan(Field<T> field, ValueOperand<T> valueOperand) {
        return new StrictlyGreaterThanConstraint(new FieldOperand<>(field), valueOperand);
    }
	
	public static <T> Constraint strictlyLesserThan(Field<T> field, T value) {
        return new StrictlyLesserThanConstraint(new FieldOperand<>(field), new ValueOperand<>(value, field));
	}

    public static <T> Constraint strictlyLesserThan(ValueOperand<T> valueOperand) {
        return new StrictlyLesserThanConstraint(new FieldOperand<>(valueOperand.getField()), valueOperand);
    }

    public static <T> Constraint strictlyLesserThan(Field<T> field1, Field<T> field2) {
        return new StrictlyLesserThanConstraint(new FieldOperand<>(field1), new FieldOperand<>(field2));
    }

    private static <T> Constraint strictlyLesserThan(Field<T> field, ValueOperand<T> valueOperand) {
        return new StrictlyLesserThanConstraint(new FieldOperand<>(field), valueOperand);
    }
	
	public static <T> Constraint lesserThan(Field<T> field, T value) {
		return new LesserThanConstraint(new FieldOperand<>(field), new ValueOperand<>(value, field));
	}

    public static <T> Constraint lesserThan(ValueOperand<T> valueOperand) {
        return lesserThan(valueOperand.getField(), valueOperand);
    }

    public static <T> Constraint lesserThan(Field<T> field, ValueOperand<T> valueOperand) {
        return new LesserThanConstraint(new FieldOperand<>(field), valueOperand);
    }

	public static <T> Constraint lesserThan(Field<T> field1, Field<T> field2) {
		return new LesserThanConstraint(new FieldOperand<>(field1), new FieldOperand<>(field2));
	}

	public static <T> Constraint greaterThan(Field<T> field, T value) {
		return new GreaterThanConstraint(new FieldOperand<>(field), new ValueOperand<>(value, field));
	}

    public static <T> Constraint greaterThan(ValueOperand<T> valueOperand) {
        return greaterThan(valueOperand.getField(), valueOperand);
    }

    public static <T> Constraint greaterThan(Field<T> field, ValueOperand<T> valueOperand) {
        return new GreaterThanConstraint(new FieldOperand<>(field), valueOperand);
    }

	public static <T> Constraint greaterThan(Field<T> field1, Field<T> field2) {
		return new GreaterThanConstraint(new FieldOperand<>(field1), new FieldOperand<>(field2));
	}

	public static Constraint isNull(Field field) {
		return new IsNullConstraint(field);
	}

	public static Constraint isNull(Field field, String fieldAlias) {
		return new IsNullConstraint(field, fieldAlias);
	}

	public static Constraint isNotNull(Field field) {
		return new IsNotNullConstraint(field);
	}
	
	public static Constraint in(Field field, Object... values) {
		// An empty varargs call builds an InConstraint over an empty list, the same node none()
		// returns; true marks a positive IN.
		return new InConstraint(field, Arrays.asList(values), true);
	}
	
	public static Constraint in(Field field, Collection values) {
		return new InConstraint(field, values, true);
	}

	public static Constraint inOptimized(final Field field, final Collection<Integer> ids){
		// An empty id set returns none(field), a real constraint node, rather than null, which
		// and/or would treat as no constraint.
		if(ids.isEmpty()){
			return none(field);
		}
		
		// A one-element array lets the lambda replace the accumulated result, since captured
		// locals must be effectively final.
		final Constraint[] idsConstraint = {Constraint.NULL_CONSTRAINT};

		CollectionUtils.iterByBlock(new ArrayList<>(ids), 250, block -> {
            final Constraint inConstraint = in(field, block);
            // iterByBlock is given a block size of 250; each block becomes one IN that is ORed
            // onto the accumulator, and the first or() against the initial null just returns that
            // IN. With blocks of 250, 600 ids give or(or(in1, in2), in3).
            idsConstraint[0] = or(idsConstraint[0], inConstraint);
        });
		
		return idsConstraint[0];
	}

	/**
	 * Same block-of-250 OR construction as inOptimized, for Long ids.
	 */
	public static Constraint inOptimizedForLong(final Field field, final Collection<Long> ids){
		if(ids.isEmpty()){
			return none(field);
		}
		
		final Constraint[] idsConstraint = {Constraint.NULL_CONSTRAINT};

		CollectionUtils.iterByBlock(new ArrayList<>(ids), 250, block -> {
            final Constraint inConstraint = in(field, block);
            idsConstraint[0] = or(idsConstraint[0], inConstraint);
        });
		
		return idsConstraint[0];
	}

	public static Constraint notIn(Field field, Collection values) {
		// Unlike in, an empty collection yields no constraint at all, because excluding nothing
		// filters nothing; a null collection throws NullPointerException from isEmpty.
		return values.isEmpty() ? Constraint.NULL_CONSTRAINT : new InConstraint(field, values, false);
	}

	public static Constraint in(Field field, SubQuery subQuery){
		return new InSubQueryConstraint(new FieldOperand(field, null), subQuery, true);
	}
	
	public static Constraint in(Field field, SubQuery subQuery, String prefix){
		return new InSubQueryConstraint(new FieldOperand(field, prefix), subQuery, true);
	}

	public static Constraint in(FieldOperand fieldOperand, SubQuery subQuery){
		return new InSubQueryConstraint(fieldOperand, subQuery, true);
	}

	public static Constraint notIn(Field field, SubQuery subQuery){
        return new InSubQueryConstraint(new FieldOperand(field, null), subQuery, false);
    }
	
	public static Constraint notIn(Field field, SubQuery subQuery, String alias){
        return new InSubQueryConstraint(new FieldOperand(field, alias), subQuery, false);
    }
	
	public static Constraint or(Constraint... args) {
        return Constraints.or(Arrays.asList(args));
    }

    public static Constraint or(List<Constraint> args) {
        return args == null ? Constraint.NULL_CONSTRAINT
                    : recursiveOr(new ArrayList<>(args));
    }

    private static Constraint recursiveOr(List<Constraint> list) {
        // Same right fold and null dropping as recursiveAnd: [a, null, b] gives or(a, b).
        return list.isEmpty() ? Constraint.NULL_CONSTRAINT :
            list.size() == 1 ? list.get(0) :
                    or(list.remove(0), recursiveOr(list));
    }

    public static Constraint or(Constraint arg1, Constraint arg2) {
        // Null is the identity as in the two-argument and; only two non-null arguments build an
        // OrConstraint.
        return arg1 == null ? arg2 :
            arg2 == null ? arg1 :
                new OrConstraint(arg1, arg2);
    }

    public static <T> Constraint notEqual(Field<T> field1, Field<T> field2) {
        return new NotEqualConstraint(new FieldOperand<>(field1), new FieldOperand<T>(field2));
    }

    public static <T> Constraint notEqual(Field<T> field, T value) {
		return new NotEqualConstraint(new FieldOperand<>(field), new ValueOperand<>(value, field));
    }

	public static <T> Constraint notEqual(Field<T> field, String fieldAlias, T value) {
		return new NotEqualConstraint(new FieldOperand<>(field, fieldAlias), new ValueOperand<>(value, field));
	}

    public static Constraint notEqual(ValueOperand valueOperand) {
        return new NotEqualConstraint(new FieldOperand(valueOperand.getField()), valueOperand);
    }
    
    public static Constraint notEqual(Field obj1, String alias1, Field obj2, String alias2) {
        return new NotEqualConstraint(new FieldOperand(obj1, alias1), new FieldOperand(obj2, alias2));
    }
    
    public static Constraint getConstraintFromKey(Key key) {
    	// Starts from null so the first and() returns the first equality alone; with key fields
    	// [a, b] the result is and(a equals its key value, b equals its key value), and an object
    	// type without key fields gives null.
    	Constraint constraint = null;
    	List<Field> keyFields = key.getObjectType().getKeyFields();
		for (Field keyField : keyFields) {
			constraint = Constraints.and(constraint, (Constraints.equal(keyField, 
					new ValueOperand(key.getValue(keyField), keyField))));
		}
    	return constraint;
    }

	/**
	 * A convenient method to handle frequently test of equality of a nullable value and a given field
	 * @param field, any field from model
	 * @param value, null or not
	 * @param <T>, always an object extending {@link Serializable}
	 * @return {@link #equal(Field, Serializable)} or {@link #isNull(Field)} equivalent if null
	 */
	public static <T extends Serializable> Constraint equalOrNull(Field<T> field, T value) {
		// A null value goes straight to isNull, so the flag check inside equal is never reached
		// and this works whichever way the property is set.
		if(value == null) {
			return isNull(field);
		} else {
			return equal(field, value);
		}
	}

	/**
	 * @param stringField
	 *            , a {@link com.brabetor.core.metamodel.fields.StringField}
	 *            instance
	 * @param stringValue
	 *            , the value to match; null gives no constraint
	 * @return a constraint on a string matching a specific value
	 */
	public static Constraint like(StringField stringField, String stringValue) {
		if (stringValue != null) {
			return new LikeConstraint(stringField, new ValueOperand(stringValue, stringField));
		} else {
			return Constraint.NULL_CONSTRAINT;
		}
	}

	public static Constraint notLike(StringField stringField, String stringValue) {
		// Same null rule as like: a null value gives no constraint.
		if (stringValue != null) {
			return new NotLikeConstraint(stringField, new ValueOperand(stringValue, stringField));
		} else {
			return Constraint.NULL_CONSTRAINT;
		}
	}

	public static Constraint between(DateField dateField, Date from, Date to) {
		// Both bounds are inclusive through greaterThan and lesserThan, so from and to themselves
		// match.
		return and(greaterThan(dateField, from), lesserThan(dateField, to));
	}

	public static Constraint validAtDate(DateField dateFieldBegin,
			DateField dateFieldEnd, Date date) {
		// Passes date as both bounds; whenever DateUtils.equals reports them equal, crossingPeriod
		// switches to LOOSELY_ON_BOTH, giving begin lesserThan date and end greaterThan date, each
		// side also passing when its stored field is null.
		return crossingPeriod(dateFieldBegin, date, dateFieldEnd, date);
	}
	
	/**
	 * Constraints on Period, for checking collisions. All dates are included
	 * If you need more flexibilty, please use {@link Constraints#crossingPeriod(DateField, Date, DateField, Date, CrossingPeriodMode)}
	 * @param objectBeginDateFieldName beginDate
	 * @param objectEndDateFieldName endDate
	 * @return the right Constraint, null if both dates are null
	 */
	public static Constraint crossingPeriod(DateField objectBeginDateFieldName, Date beginDate, DateField objectEndDateFieldName, Date endDate) {
        return crossingPeriod(objectBeginDateFieldName, beginDate, objectEndDateFieldName, endDate, CrossingPeriodMode.LOOSELY_ON_BOTH);
    }
	
	/**
	 * @param crossingMode See {@link CrossingPeriodMode}
	 */
	public static Constraint crossingPeriod(DateField objectBeginDateFieldName, Date beginDate, DateField objectEndDateFieldName, Date endDate, CrossingPeriodMode crossingMode) {
        // The requested mode is overridden when both given dates are equal: a strict test against
        // a single instant would reject a stored period that starts or ends exactly on it.
        CrossingPeriodMode realCrossingMode = DateUtils.equals(beginDate, endDate) ? CrossingPeriodMode.LOOSELY_ON_BOTH : crossingMode;
        // Overlap rule: the stored begin must not come after the given end, and the stored end
        // must not come before the given begin. With LOOSELY_ON_BOTH and given [10, 20] this is
        // (begin lesserThan 20 or begin is null) and (end greaterThan 10 or end is null). A null
        // given date drops its half, and two null dates give no constraint.
        return and(getBeginDateConstraint(objectBeginDateFieldName, endDate, realCrossingMode.beginIncluded),
            getEndDateConstraint(objectEndDateFieldName, beginDate, realCrossingMode.endIncluded));
    }
	
	private static Constraint getBeginDateConstraint(DateField objectBeginDateFieldName, Date endDate, boolean beginIncluded) {
        // Pairs the stored begin with the given end; beginIncluded picks lesserThan over
        // strictlyLesserThan, and a null stored begin passes as an open start.
        return endDate == null ? Constraint.NULL_CONSTRAINT :
            or(beginIncluded ? lesserThan(objectBeginDateFieldName, endDate) :
                strictlyLesserThan(objectBeginDateFieldName, endDate), isNull(objectBeginDateFieldName));
    }
	
	private static Constraint getEndDateConstraint(DateField objectEndDateFieldName, Date beginDate, boolean endIncluded) {
        // Mirror of the begin side: the stored end against the given begin, with a null stored end
        // passing as an open end.
        return beginDate == null ? Constraint.NULL_CONSTRAINT :
            or(endIncluded ? greaterThan(objectEndDateFieldName, beginDate) :
                strictlyGreaterThan(objectEndDateFieldName, beginDate), isNull(objectEndDateFieldName));
    }
	
	/**
	 * Method for checking collisions condition
	 * @return the right Constraint
	 */
	public static Constraint crossingPeriod(DateField objectBeginDateFieldName, ValueOperand beginDate, DateField objectEndDateFieldName, ValueOperand endDate) {
        return crossingPeriod(objectBeginDateFieldName, beginDate, objectEndDateFieldName, endDate, CrossingPeriodMode.LOOSELY_ON_BOTH);
    }

	public static Constraint crossingPeriod(DateField objectBeginDateFieldName, ValueOperand beginDate, DateField objectEndDateFieldName, ValueOperand endDate, CrossingPeriodMode crossingMode) {
        // Unlike the Date overload, nothing is dropped for a null operand and equal operands do
        // not force loose mode. STRICTLY_ON_BOTH is split into STRICTLY_ON_BEGIN for the begin
        // test and STRICTLY_ON_END for the end test, so each comparison checks only its own strict
        // constant; the enum's flags are not read here.
        CrossingPeriodMode realCrossingModeOnBegin = crossingMode == CrossingPeriodMode.STRICTLY_ON_BOTH ?
            CrossingPeriodMode.STRICTLY_ON_BEGIN : crossingMode;
        CrossingPeriodMode realCrossingModeOnEnd = crossingMode == CrossingPeriodMode.STRICTLY_ON_BOTH ?
            CrossingPeriodMode.STRICTLY_ON_END : crossingMode;
        return and(or(realCrossingModeOnBegin == CrossingPeriodMode.STRICTLY_ON_BEGIN ?
            strictlyLesserThan(objectBeginDateFieldName, endDate) : lesserThan(objectBeginDateFieldName, endDate), isNull(objectBeginDateFieldName)),
            or(realCrossingModeOnEnd == CrossingPeriodMode.STRICTLY_ON_END ?
            strictlyGreaterThan(objectEndDateFieldName, beginDate) : greaterThan(objectEndDateFieldName, beginDate), isNull(objectEndDateFieldName)));
    }

    @NotNull
    private static Constraint none(Field field) {
        // An IN over an empty list, returned so inOptimized callers get a constraint node for an
        // empty id set instead of null.
        return new InConstraint(field, new ArrayList(), true);
    }

    /**
     * Says which ends of the overlap test are inclusive: beginIncluded governs the stored-begin
     * against given-end comparison, endIncluded the stored-end against given-begin one. The Date
     * overload of crossingPeriod reads these flags; the ValueOperand overload compares the
     * constants instead.
     */
    public enum CrossingPeriodMode {
    	STRICTLY_ON_BOTH(false, false),
    	STRICTLY_ON_BEGIN(false, true),
    	STRICTLY_ON_END(true, false),
    	LOOSELY_ON_BOTH(true, true);

        private final boolean beginIncluded;
        private final boolean endIncluded;

        CrossingPeriodMode(boolean beginIncluded, boolean endIncluded) {
            this.beginIncluded = beginIncluded;
            this.endIncluded = endIncluded;
        }
    }

    /**
     * Inner core rule for null value.
     * @param field, the pivot
     * @return a handled null :
     *          - key field : isNull
     *          - any other field : Null_Constraint, no-op
     */
    private static Constraint handleNullValue(Field field) {
		// Only key fields keep a test for a null value; for any other field the condition is
		// dropped, so the query no longer filters on it.
		if(field.getObjectType().getKeyFields().contains(field)) {
			return Constraints.isNull(field);
		} else {
			return Constraint.NULL_CONSTRAINT;
		}
	}

}
