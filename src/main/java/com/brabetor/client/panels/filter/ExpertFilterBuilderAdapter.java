/*
 * Translates the callbacks of an expert-filter parse into AND conditions on a filter panel, which
 * is reached only through the abstract getPanel. Simple and reference criteria each add one
 * condition. Typogen, external-code and free-indicator criteria scan a collection of fields and
 * add a condition for each field whose attached record id equals the requested id. Every condition
 * takes its operation from FilterOperationUtils, applied to the same operands object. The panel
 * keeps track of the current line, so the order of createOrCondition and the add calls decides how
 * conditions are grouped.
 */
package com.brabetor.client.panels.filter;

import com.brabetor.client.components.instrument.InstrExternalCodesTypeManager;
import com.brabetor.client.components.instrument.InstrFreeIndicatorsTypeManager;
import com.brabetor.client.panels.condition.FilterOperationUtils;
import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.externalperf.filters.xml.ExpertFilterBuilder;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Collection;

/**
 * Turns parser callbacks into conditions on the panel's current line. Operand callbacks and
 * leaveOr do nothing.
 */
public abstract class ExpertFilterBuilderAdapter implements ExpertFilterBuilder {

    /**
     * This is called on every callback rather than cached, so subclasses decide which panel
     * receives each condition.
     */
    protected abstract MoFilterPanel getPanel();

    @Override
    public void createOrCondition() {
        getPanel().createOrCondition();
    }

    @Override
    public void andSimpleCriteria(final Field field, final String sources, final boolean constantOperand,
            final OperandsByOperation operandsByOperation) {
        // The constantOperand flag is ignored, and the operation is derived from the operands
        // alone.
        getPanel().addAndConditionToCurrentLine(field, sources, operandsByOperation, FilterOperationUtils
                .getOperation(operandsByOperation));
    }

    @Override
    public void addOperandCriteria(final String objectTypeOperand, final Field operandFieldName,
            final Integer source) {
        // Not applicable
    }

    @Override
    public void addOperandCriteria(final Integer freeCharacFieldId, final Integer source) {
        // Not applicable
    }

    @Override
    public void andReferenceCriteria(final Field field, final String sources, final OperandsByOperation operandsByOperation) {
        // The field goes through getReferenceFieldFromField first, so an override of that method
        // changes only reference criteria, not simple or typogen ones.
        getPanel().addAndConditionToCurrentLine(getReferenceFieldFromField(field), sources,
                operandsByOperation, FilterOperationUtils.getOperation(operandsByOperation));
    }

    @Override
    public void andTypogenCriteria(final Integer typogenId, final String sources, final Collection<Field>
            typogenFields, final boolean isOperandTypo, final OperandsByOperation operandsByOperation) {

        // Adds a condition for every field whose attached typogen record has this id. Each field
        // must carry TYPOGEN_MO data, or the id lookup throws NullPointerException.
        for (Field field : typogenFields) {
            ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
            // The stored id is the receiver of equals, so a null typogenId matches no field. If
            // several fields share the id, each of them gets its own condition.
            if (typogenMo.get(TTypogenTypeType.ID).equals(typogenId)) {
                FilterOperation operation = FilterOperationUtils.getOperation(operandsByOperation);
                getPanel().addAndConditionToCurrentLine(field, sources, operandsByOperation, operation);
            }
        }
    }

    @Override
    public void andExternalCodesCriteria(Integer externalCodeTypeId, Collection<Field> externalCodesFields, boolean
            constantOperand, final OperandsByOperation operandsByOperation) {

        // Sources are passed as null here, unlike the other criteria kinds.
        for (Field field : externalCodesFields) {
            // Each field must carry EXTERNAL_CODE_MO data, or the id lookup on the next line
            // throws NullPointerException.
            ManagedObject externalMo = InstrExternalCodesTypeManager.EXTERNAL_CODE_MO.getAdditionalData
                    (field);
            // constantOperand is unused, and matching is by external code type id only. When no
            // field matches, nothing is added.
            if (externalMo.get(TExternalCodeTypeType.ID).equals(externalCodeTypeId)) {
                getPanel().addAndConditionToCurrentLine(field, null, operandsByOperation,
                        FilterOperationUtils.getOperation(operandsByOperation));
            }
        }
    }

    @Override
    public void andInstrFreeCriteria(final Integer indicatorTypeId, final String sources,
            final Collection<Field> indicatorFields, final OperandsByOperation operandsByOperation,
            final boolean constantOperand) {
        // This uses the same matching scheme as typogen criteria but is keyed on the
        // free-indicator record; sources are passed through and constantOperand is ignored.
        for (final Field field : indicatorFields) {
            final ManagedObject indicatorMo = InstrFreeIndicatorsTypeManager.INDICATOR_MO
                    .getAdditionalData(field);
            // A field without INDICATOR_MO data makes this line throw NullPointerException.
            if (indicatorMo.get(TIndicatorTypeType.ID).equals(indicatorTypeId)) {
                getPanel().addAndConditionToCurrentLine(field, sources, operandsByOperation,
                        FilterOperationUtils.getOperation(operandsByOperation));
            }
        }
    }

    /**
     * Nothing is done when an OR group ends, so the panel's current line is left as it is.
     */
    @Override
    public void leaveOr() { }

    /**
     * By default the field is used unchanged; subclasses can override this to map it to a
     * reference field.
     */
    public Field getReferenceFieldFromField(Field field) {
        // This identity mapping is used only by andReferenceCriteria.
        return field;
    }
}
