/*
 * Turns a parsed XML filter into a database Constraint that selects the instruments an instrument
 * check applies to. The filter walker calls andSimpleCriteria and andTypogenCriteria once per
 * criterion. Each call builds pattern parameters from the first operand, gets a pattern from the
 * factory, and lets that pattern fill an InstrumentCheckScopePatternProcessor. The processor's
 * rule constraint is then ANDed into the current branch. leaveOr ORs that branch into the global
 * constraint and adds the instrument-enabled condition, so at least one leaveOr must run before
 * getScopeXmlConstraint returns anything. The reference, external-code, free-indicator and operand
 * callbacks add nothing.
 */
package com.brabetor.checks.instrument.filters.xml.scope;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPatternFactory;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.externalperf.filters.xml.ExpertFilterBuilder;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.typology.generic.TTypogenCharacteristicType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Builder of scope criterias of instrument check
 * (see {@link InstrumentCheckScopeXmlFilterBuilder#getScopeXmlConstraint})
 * based on input xml Element XFilter
 * 
 * 
 */
public class InstrumentCheckScopeXmlFilterBuilder implements ExpertFilterBuilder {

    /**
     * Result built across OR branches; stays null until the first leaveOr.
     */
    private Constraint globalScopeConstraint;

    /**
     * AND of the criteria in the current OR branch; each leaveOr sets it back to null.
     */
    private Constraint intermediateScopeConstraint;

    /**
     * Typogen type rows, searched by ID in andTypogenCriteria and passed on to every processor.
     */
    private final MoList typogenTypeMoList;

    private final Db db;

    /**
     * Check dates, passed as is to every processor this builder creates.
     */
    private final List<Date> checkDates;

    public InstrumentCheckScopeXmlFilterBuilder(Db db, List<Date> checkDates, MoList typogenTypeMoList) {
        this.db = db;
        this.checkDates = checkDates;
        this.typogenTypeMoList = typogenTypeMoList;
    }

    /**
     * No branch state is opened here; a new branch begins because leaveOr clears
     * intermediateScopeConstraint.
     */
    @Override
    public void createOrCondition() {
        // Nothing
    }

    @Override
    public void andSimpleCriteria(Field field, String sources, boolean isConstant, OperandsByOperation operandsByOperation) {
        // Only operands[0] selects the pattern, and the whole array goes to the processor, so the
        // array must hold at least one element.
        Object[] operands = operandsByOperation.getOperand();
        // A plain field criterion has no typogen type, so the typogen id argument is null.
        PatternParameters patternStaticParameters = new PatternParameters(null, null, operands[0], isConstant, 0);
        InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternStaticParameters);
        InstrumentCheckScopePatternProcessor checkScopeProcessor = new InstrumentCheckScopePatternProcessor(typogenTypeMoList,
                operands, db, null, IntegerUtils.getInteger(sources), checkDates, field, operandsByOperation.getOperation());
        // The pattern fills the processor here, so its rule constraint can only be read after this
        // call.
        instrumentCheckPattern.checkScope(checkScopeProcessor);
        intermediateScopeConstraint = Constraints.and(intermediateScopeConstraint, checkScopeProcessor.getRuleConstraint());
    }

    @Override
    public void andReferenceCriteria(Field field, String sources, OperandsByOperation operandsByOperation) {
        // Nothing
    }

    @Override
    public void andTypogenCriteria(Integer typogenTypeId, String sources, Collection<Field> typogenFields, boolean isConstant,
            OperandsByOperation operandsByOperation) {
        // An unknown typogen id finds no row, and the whole criterion is then skipped without
        // error.
        ManagedObject typogenTypeMo = typogenTypeMoList.filter(new MoFieldFilter(TTypogenTypeType.ID, typogenTypeId)).getFirstOrNull();
        if (typogenTypeMo != null) {
            Field field = getTypoField(typogenTypeMo);
            Object[] operands = operandsByOperation.getOperand();
            // This must run before the parameters are built, because it may replace operands[0],
            // which the factory uses to choose the pattern.
            manageBooleanOperand(typogenTypeMo, operands);
            PatternParameters patternStaticParameters = new PatternParameters(typogenTypeId, null, operands[0], isConstant, 0);
            InstrumentCheckPattern instrumentCheckPattern = InstrumentCheckPatternFactory.getPattern(patternStaticParameters);
            InstrumentCheckScopePatternProcessor checkScopeProcessor = new InstrumentCheckScopePatternProcessor(typogenTypeMoList,
                    operands, db, typogenTypeId, IntegerUtils.getInteger(sources), checkDates, field, operandsByOperation.getOperation());
            instrumentCheckPattern.checkScope(checkScopeProcessor);
            intermediateScopeConstraint = Constraints.and(intermediateScopeConstraint, checkScopeProcessor.getRuleConstraint());
        }
    }

    @Override
    public void andExternalCodesCriteria(Integer externalCodeTypeId, Collection<Field> externalCodesFields, boolean isConstant,
            OperandsByOperation operandsByOperation) {
        // Nothing
    }

    @Override
    public void andInstrFreeCriteria(Integer indicatorTypeId, String sources, Collection<Field> indicatorFields,
            OperandsByOperation operandsByOperation, boolean isConstant) {
        // Nothing
    }

    @Override
    public void addOperandCriteria(String objectTypeOperand, Field operandFieldName, Integer source) {
        // Nothing
    }

    @Override
    public void addOperandCriteria(Integer freeCharacFieldId, Integer source) {
        // Nothing
    }

    @Override
    public void leaveOr() {
        // The first branch becomes the global constraint as it is, and later branches are ORed
        // onto it.
        if (globalScopeConstraint == null) {
            globalScopeConstraint = intermediateScopeConstraint;
        }
        else {
            globalScopeConstraint = Constraints.or(globalScopeConstraint, intermediateScopeConstraint);
        }
        // The enabled condition E is added at every leaveOr. With branches A and B, the result is
        // A AND E after the first call, and ((A AND E) OR B) AND E after the second.
        globalScopeConstraint = Constraints.and(globalScopeConstraint, ATTRInstrumentType.getInstrumentEnabledConstraint());
        // Clears the branch so the next criteria start a new AND group.
        intermediateScopeConstraint = null;
    }

    @Override
    public Field getReferenceFieldFromField(Field field) {
        return null;
    }

    @Override
    public Collection<Field> getFieldsForType(ObjectType objectType) {
        return null;
    }

    /**
     * Maps the type's CHARAC_TYPE_ID to its characteristic. It then asks that characteristic for
     * the field matching the FieldValue stored as additional data on AttrInstrumentTypogenType.
     */
    private Field getTypoField(final ManagedObject typogenTypeMo) {
        TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic
                .fromId(typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
        TTypogenCharacteristicType.FieldValue instrTypogenFieldValue = AttrInstrumentTypogenType.INSTANCE
                .getAdditionalData(TTypogenCharacteristicType.FieldValue.ID);

        return typogenCharacteristic.getField(instrTypogenFieldValue);
    }

    /**
     * Changes the caller's operand array in place. For a MO_BOOLEAN characteristic, operands[0]
     * must be a Boolean, and it is replaced by its integer form from BooleanUtils. A null array is
     * left alone.
     */
    private void manageBooleanOperand(final ManagedObject typogenTypeMo, final Object[] operands) {
        if (operands == null) {
            return;
        }

        TTypogenCharacteristicType.TypogenCharacteristic typogenCharacteristic = TTypogenCharacteristicType.TypogenCharacteristic
                .fromId(typogenTypeMo.get(TTypogenTypeType.CHARAC_TYPE_ID));
        if (TTypogenCharacteristicType.TypogenCharacteristic.MO_BOOLEAN.getId().equals(typogenCharacteristic.getId())) {
            operands[0] = BooleanUtils.getInteger((Boolean) operands[0]);
        }
    }

    /**
     * Null if leaveOr was never called, even when criteria were added.
     */
    public Constraint getScopeXmlConstraint() {
        return globalScopeConstraint;
    }

}
