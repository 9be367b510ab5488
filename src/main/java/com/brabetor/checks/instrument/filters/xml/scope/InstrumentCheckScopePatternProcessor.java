/*
 * Turns one scope rule into a Constraint on instruments, comparing a field with a literal value,
 * another instrument field, or typology values. The caller builds the processor, calls one
 * checkScope method, then reads getRuleConstraint. The two visitors build the comparison clause
 * while this.field is visited. The typology variants wrap that clause in a subquery over
 * AttrInstrumentTypogenType, narrowed by typogen type, optional source and check dates. They then
 * keep only instruments whose ATTRInstrumentType.ID is among the selected ATINS_ID values.
 */
package com.brabetor.checks.instrument.filters.xml.scope;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.functionaltools.util.xmlFilter.EntityTypeProviderImpl;
import com.brabetor.functionaltools.util.xmlFilter.accessor.EntityTypeProvider;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Date;
import java.util.List;

public class InstrumentCheckScopePatternProcessor {
	private final MoList typogenTypeMoList;
	private final Object[]  operands;
	private final Db db;
	/**
	 * Typogen type and source that the rule's own typology side is restricted to; sourceId may be
	 * null.
	 */
	private final Integer typogenTypeId;
	private final Integer sourceId;
	private final List<Date> checkDates;
	private final Field field;
	private final String operation;
	/**
	 * Holds the result of the last check method. It stays null until one runs, and the early
	 * returns in checkScopeFieldVsTypo and checkScopeTypoVsTypo leave it unchanged.
	 */
	private Constraint ruleConstraint;

	InstrumentCheckScopePatternProcessor(MoList typogenTypeMoList, Object[] operands,
			Db db, Integer typogenTypeId, Integer sourceId, List<Date> checkDates, Field field, String operation){
		this.typogenTypeMoList = typogenTypeMoList;
		this.operands = operands;
		this.db = db;
		this.typogenTypeId = typogenTypeId;
		this.sourceId = sourceId;
		this.checkDates = checkDates;
		this.field = field;
		this.operation = operation;
	}

	/**
	 * Compares this.field with the literal operands directly on the instrument, without a
	 * subquery.
	 */
	public void checkScopeFieldVsValue() {
		InstrumentCheckScopeXmlConstraintOnValueVisitor operationFieldVisitor = new InstrumentCheckScopeXmlConstraintOnValueVisitor(this.operation, this.operands);
		this.field.safeVisitField(operationFieldVisitor);
		this.ruleConstraint = operationFieldVisitor.getConstraint();
	}

	/**
	 * operands[0] names a second ATTRInstrumentType field, looked up by name, so the result
	 * compares two columns of the same instrument row.
	 */
	public void checkScopeFieldVsField() {
		String fieldName = this.operands[0].toString();
		EntityTypeProvider entityTypeProvider = new EntityTypeProviderImpl();
		Field constraintField = entityTypeProvider.findField(fieldName, ATTRInstrumentType.INSTANCE);
		InstrumentCheckScopeXmlConstraintOnFieldVisitor operationFieldVisitor = new InstrumentCheckScopeXmlConstraintOnFieldVisitor(this.operation, constraintField);
		this.field.safeVisitField(operationFieldVisitor);
		this.ruleConstraint = operationFieldVisitor.getConstraint();
	}

	public void checkScopeFieldVsTypo() {
		// operand format: <prefix>:<typogenTypeId>:<sourceId>
		String[] tableColumn = this.operands[0].toString().split(":");
		// For operand "T:12:3", tableColumn is [T, 12, 3], giving type 12 and source 3. Fewer than
		// three parts throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
		// NumberFormatException.
		int typogenIdToCompare = Integer.parseInt(tableColumn[1]);
		int sourceIdToCompare = Integer.parseInt(tableColumn[2]);

		ManagedObject typogenTypeMo = this.typogenTypeMoList.filter(
				new MoFieldFilter(TTypogenTypeType.ID, typogenIdToCompare))
				.getFirstOrNull();
		
		// If the compared type is not in typogenTypeMoList, no constraint is built.
		if(typogenTypeMo == null) {
			return;
		}
		
		// The column holding the compared type's values depends on its characteristic, so it is
		// resolved from the type record.
		Field attrInstrumentTypogenField = this.getTypoField(typogenTypeMo);
		
		InstrumentCheckScopeXmlConstraintOnFieldVisitor operationFieldVisitor = new InstrumentCheckScopeXmlConstraintOnFieldVisitor(this.operation, attrInstrumentTypogenField);
		this.field.safeVisitField(operationFieldVisitor);

		// Selects ATINS_ID from AttrInstrumentTypogenType rows that pass both the field comparison
		// and the clause for the compared type, source and check dates.
		SubQuery subQuery = this.db
				.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
						Constraints.and(operationFieldVisitor.getConstraint(),
								this.createClauseConstraint(this.checkDates, typogenIdToCompare, sourceIdToCompare)))
				.select(AttrInstrumentTypogenType.ATINS_ID).getSubQuery(true);
		
		this.ruleConstraint = Constraints.in(ATTRInstrumentType.ID, subQuery);
	}

	/**
	 * Here the comparison with the literals goes inside the subquery for the rule's own
	 * typogenTypeId and sourceId.
	 */
	public void checkScopeTypoVsValue() {
		InstrumentCheckScopeXmlConstraintOnValueVisitor operationFieldVisitor = new InstrumentCheckScopeXmlConstraintOnValueVisitor(this.operation, operands);
		this.field.safeVisitField(operationFieldVisitor);
				
		SubQuery subQuery = this.db
				.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
						Constraints.and(operationFieldVisitor.getConstraint(),
								this.createClauseConstraint(this.checkDates, this.typogenTypeId, this.sourceId)))
				.select(AttrInstrumentTypogenType.ATINS_ID).getSubQuery(true);
		
		this.ruleConstraint = Constraints.in(ATTRInstrumentType.ID, subQuery);
	}

	/**
	 * Same as checkScopeFieldVsField, except that the comparison sits inside the subquery for the
	 * rule's own type and source.
	 */
	public void checkScopeTypoVsField() {
		String fieldName = this.operands[0].toString();
		EntityTypeProvider entityTypeProvider = new EntityTypeProviderImpl();
		Field constraintField = entityTypeProvider.findField(fieldName, ATTRInstrumentType.INSTANCE);
		InstrumentCheckScopeXmlConstraintOnFieldVisitor operationFieldVisitor = new InstrumentCheckScopeXmlConstraintOnFieldVisitor(this.operation, constraintField);
		this.field.safeVisitField(operationFieldVisitor);

		
		SubQuery subQuery = this.db
				.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
						Constraints.and(operationFieldVisitor.getConstraint(),
								this.createClauseConstraint(this.checkDates, this.typogenTypeId, this.sourceId)))
				.select(AttrInstrumentTypogenType.ATINS_ID).getSubQuery(true);
		
		this.ruleConstraint = Constraints.in(ATTRInstrumentType.ID, subQuery);
	}

	public void checkScopeTypoVsTypo() {
		String[] tableColumn = this.operands[0].toString().split(":");
		int typogenIdToCompare = Integer.parseInt(tableColumn[1]);
		int sourceIdToCompare = Integer.parseInt(tableColumn[2]);

		ManagedObject typogenTypeMo = this.typogenTypeMoList.filter(
				new MoFieldFilter(TTypogenTypeType.ID, typogenIdToCompare))
				.getFirstOrNull();
		
		if(typogenTypeMo == null) {
			return;
		}
		
		// Collects the this.field values held by the compared type and source on the check dates.
		// this.operation is not consulted here; the match is set membership.
		SubQuery subQueryRight = this.db
				.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
						this.createClauseConstraint(this.checkDates, typogenIdToCompare, sourceIdToCompare))
				.select(this.field).getSubQuery(true);
		
		// Keeps the instrument ids of the rule's own type whose this.field value is among those
		// values. For example, an own value 'A' matches if any compared row valid on a check date
		// also holds 'A'.
		SubQuery subQueryLeft = this.db
				.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
						Constraints.and(this.createClauseConstraint(this.checkDates, this.typogenTypeId, this.sourceId),
								Constraints.in(this.field, subQueryRight)))
				.select(AttrInstrumentTypogenType.ATINS_ID).getSubQuery(true);
		
		this.ruleConstraint = Constraints.in(ATTRInstrumentType.ID, subQueryLeft);
	}

	Constraint getRuleConstraint() {
		return this.ruleConstraint;
	}

	/**
	 * Reads the characteristic id stored on the type record and maps it to a
	 * TypogenCharacteristic. That characteristic then returns the AttrInstrumentTypogenType column
	 * for the FieldValue registered as the table's additional data.
	 */
	private Field getTypoField(ManagedObject typogenTypeMo) {
		TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic.fromId(typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
		TTypogenCharacteristicType.FieldValue instrTypogenfieldValue = AttrInstrumentTypogenType.INSTANCE.getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);
		return typogenCharacteristic.getField(instrTypogenfieldValue);
	}

	private Constraint createClauseConstraint(List<Date> checkDates, Integer typogenTypeId, Integer sourceId) {
		Constraint dateConstraintJoin = this.createDateConstraint(checkDates);
		// A null sourceId puts Constraint.NULL_CONSTRAINT in place of the source equality.
		Constraint sourceConstraint = sourceId != null ? Constraints.equal(AttrInstrumentTypogenType.SOURCE_ID, sourceId) : Constraint.NULL_CONSTRAINT;
		
		return Constraints.and(Constraints.equal(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, typogenTypeId),
				sourceConstraint,
				dateConstraintJoin);
	}

	// Matches rows whose validity period covers at least one of the check dates
	private Constraint createDateConstraint(List<Date> checkDates) {
		// For dates d1 and d2 the result is (BEGIN_DATE lesserThan d1 and (END_DATE strictly after
		// d1 or null)) or the same test for d2. An END_DATE equal to the check date fails the
		// strict test, and an empty list returns NULL_CONSTRAINT.
		Constraint dateConstraint = Constraint.NULL_CONSTRAINT;
		for(Date checkDate : checkDates) {
			dateConstraint = Constraints.or(dateConstraint,
					Constraints.and(Constraints.lesserThan(AttrInstrumentTypogenType.BEGIN_DATE, checkDate),
							Constraints.or(Constraints.strictlyGreaterThan(AttrInstrumentTypogenType.END_DATE, checkDate),
									Constraints.isNull(AttrInstrumentTypogenType.END_DATE))));
		}
		return dateConstraint;
	}
}
