/*
 * Turns the filter callbacks into a query Constraint instead of text. Each condition is appended
 * to the current AND list, leaveAnd closes that list into one AND and adds it to the OR list, and
 * getConstraint combines the ORs with the mandatory constraint given at construction. Conditions
 * on fields of another object type need a join constraint registered through addJoinConstraint,
 * and that join is inserted once into each AND group that uses such a field. Conditions must be
 * bracketed with enterAnd and leaveAnd, since only leaveAnd moves them into the result. The In,
 * NotIn, change, multi-source, group-by, condition, ratio and check-date callbacks throw, and get
 * returns an empty string.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.core.exception.NotYetImplementedException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlFilterChangeToConstraint extends XmlFilterChange {

	private final ObjectType instance;

    /**
     * One entry per registered object type. The entry's flag records whether its join was already
     * put into the current AND group.
     */
    private final Map<ObjectType, AdditionnalJoinContraint> mapJoinConstraint = new HashMap<>();

	/**
	 * ANDed with the OR of all groups in getConstraint, so it applies whatever the filter
	 * contains.
	 */
	private final Constraint initialMandatoryConstraint;

	/**
	 * Conditions of the AND group under construction, including any join constraints they pulled
	 * in.
	 */
	private final List<Constraint> currentAndConstraints = new ArrayList<>();
	/**
	 * Finished AND groups, one per leaveAnd call, combined by OR in getConstraint.
	 */
	private final List<Constraint> orConstraints = new ArrayList<>();


	public XmlFilterChangeToConstraint(ObjectType instance, Constraint initialMandatoryConstraint) {
		this.instance = instance;
		this.initialMandatoryConstraint = initialMandatoryConstraint;
	}

	/**
	 * Registering the same object type again replaces its entry and clears its added flag.
	 * Registrations survive reset and empty.
	 */
	public void addJoinConstraint(ObjectType objectType, Constraint joinConstraint) {
	    mapJoinConstraint.put(objectType, new AdditionnalJoinContraint(joinConstraint));
	}

	@Override
	public void reset() {
	    // Clearing the flags lets the next group receive its join constraints again.
	    mapJoinConstraint.values().forEach(AdditionnalJoinContraint::resetBeforeStartNewOr);
		currentAndConstraints.clear();
		orConstraints.clear();
	}

	@Override
	public void enterOr() {
	    // Starting an OR clears only the pending AND conditions. Groups already in orConstraints
	    // are kept.
	    mapJoinConstraint.values().forEach(AdditionnalJoinContraint::resetBeforeStartNewOr);
		currentAndConstraints.clear();
	}

	@Override
	public void leaveOr() {
	}

	@Override
	public void enterAnd() {
	    // Each AND group starts with no conditions and no joins, so every group that uses a joined
	    // type gets its own copy of the join.
	    mapJoinConstraint.values().forEach(AdditionnalJoinContraint::resetBeforeStartNewOr);
		currentAndConstraints.clear();
	}

	@Override
	public void leaveAnd() {
		// Conditions added without a following leaveAnd never reach orConstraints and are absent
		// from getConstraint.
		orConstraints.add(Constraints.and(currentAndConstraints));
	}

	@Override
	public void addEquals(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
	    // Any needed join is queued before the condition, so it comes first in the AND list.
	    processJoinConstraintFieldIfNecessary(field);
		currentAndConstraints.add(Constraints.equal(field, operand));
	}

	@Override
	public void addNotEquals(Field field, Object operand,  boolean isBenchmarkFromPtfCharac) {
        processJoinConstraintFieldIfNecessary(field);
		currentAndConstraints.add(Constraints.notEqual(field, operand));
	}

	@Override
	public void addLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		// Wraps the operand in % on both sides for a contains match, e.g. abc becomes %abc%. The
		// field must be a StringField or the cast fails.
		currentAndConstraints.add(Constraints.like((StringField) field, "%" + operand + "%"));
	}

	@Override
	public void addNotLike(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		currentAndConstraints.add(Constraints.notLike((StringField) field, "%" + operand + "%"));
	}

	@Override
	public void addGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		currentAndConstraints.add(Constraints.greaterThan(field, operand));
	}
    @Override
    public void addStrictlyGreater(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        processJoinConstraintFieldIfNecessary(field);
        currentAndConstraints.add(Constraints.strictlyGreaterThan(field, operand));
    }

	@Override
	public void addLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		currentAndConstraints.add(Constraints.lesserThan(field, operand));
	}

    @Override
    public void addStrictlyLesser(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
        processJoinConstraintFieldIfNecessary(field);
        currentAndConstraints.add(Constraints.strictlyLesserThan(field, operand));
    }

	@Override
	public void addIsNull(Field field, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		currentAndConstraints.add(Constraints.isNull(field));
	}

	@Override
	public void addIsNotNull(Field field, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		currentAndConstraints.add(Constraints.isNotNull(field));
	}

	@Override
	public void addBetween(Field field, Object operand, Object operand2, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		// Only date ranges are handled: the field must be a DateField and both operands Date
		// values, or a ClassCastException is thrown.
		currentAndConstraints.add(Constraints.between((DateField) field, (Date) operand, (Date) operand2));
	}

	@Override
	public void addDateIs(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		// addEquals repeats the join check, which then does nothing because the join's flag is
		// already set.
		addEquals(field, operand, isBenchmarkFromPtfCharac);
	}

	@Override
	public void addInAggregated(Field field, Object operand, boolean isBenchmarkFromPtfCharac) {
	    processJoinConstraintFieldIfNecessary(field);
		// The operand must be a String. Splitting on commas without trimming turns "a, b" into "a"
		// and " b".
		currentAndConstraints.add(Constraints.in(field, ((String) operand).split(",")));
	}

    @Override
    public void addIn(Field field, Object[] operand, boolean isBenchmarkFromPtfCharac) {
        throw new NotYetImplementedException("addIn");
    }

    @Override
    public void addNotIn(Field field, Object[] operand, boolean isBenchmarkFromPtfCharac) {
        throw new NotYetImplementedException("addNotIn");
    }

    @Override
	public void addChangeOperation(Field field, Object operand) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addMultiSourcesOperation(Field field, Object[] operand) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addGroupByOperation(Field field, Object[] operand) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addConditionOperation(String conditionIsSelected) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addRatioOperation(String ratio) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addCheckDate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void end() {
	}

	@Override
	public void empty() {
		reset();
	}

	@Override
	public boolean isEmpty() {
		// Looks only at finished groups, so pending conditions before leaveAnd do not count.
		return orConstraints.isEmpty();
	}

	@Override
	public String get() {
		// This builder produces no text; its result is read through getConstraint.
		return "";
	}

	public Constraint getConstraint() {
		// The mandatory constraint is always part of the result, ANDed with the OR of every
		// finished group.
		return Constraints.and(
				initialMandatoryConstraint,
				Constraints.or(orConstraints));
	}

	/**
	 * Pairs a registered join constraint with a per-group flag so the join is added at most once
	 * per AND group.
	 */
	private static class AdditionnalJoinContraint {
	    private final Constraint joinConstraint;
	    private boolean alreadyAdded = false;

	    private AdditionnalJoinContraint(Constraint joinConstraint) {
	        this.joinConstraint = joinConstraint;
	    }

	    boolean isAlreadyAdded() {
	        return alreadyAdded;
	    }

        Constraint getJoinConstraint() {
            return this.joinConstraint;
        }

        void resetBeforeStartNewOr() {
            alreadyAdded = false;
        }
	}

	/**
	 * Fields of the base instance type need no join, and any other type without a registered join
	 * is rejected with IllegalArgumentException. A registered type, including the base type if it
	 * was registered, adds its join to the current AND group the first time one of its fields is
	 * used there. Example: two conditions on a joined type in one group yield join, condition 1,
	 * condition 2.
	 */
	private void processJoinConstraintFieldIfNecessary(Field field) {
	    ObjectType objectType = field.getObjectType();
	    AdditionnalJoinContraint additionnalJoinContraint = mapJoinConstraint.get(objectType);
	    if (!instance.equals(objectType) && additionnalJoinContraint == null) {
	        throw new IllegalArgumentException("Constraints on multiple Object Type without AdditionnalJoinContraint defined are not expected");
	    }
	    if (additionnalJoinContraint != null && !additionnalJoinContraint.isAlreadyAdded()) {
	        currentAndConstraints.add(additionnalJoinContraint.getJoinConstraint());
	        // Setting the flag keeps later conditions in the same group from adding the join
	        // again.
	        additionnalJoinContraint.alreadyAdded = true;
	    }
	}
}
