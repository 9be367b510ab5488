/*
 * Receives callbacks from the XML condition filter parser and turns them into conditions on a
 * MoFilterPanel. Each "and" callback adds a condition to the panel's current line, with the
 * operation taken from the operands by FilterOperationUtils. createOrCondition asks the panel for
 * a new OR condition. leaveOr does nothing.
 */
package com.brabetor.client.panels.condition;

import com.brabetor.client.utils.typologies.TypogenTypeManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.util.xmlFilter.OperandsByOperation;
import com.brabetor.gips.strategyfilters.xml.XmlConditionFilterParser;
import com.brabetor.gui.mo.filter.MoFilterPanel;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.Collection;

public class ConditionFilterComponentBuilder implements XmlConditionFilterParser.ConditionFilterBuilder {

    private final MoFilterPanel filterPanel;
    /**
     * Candidate fields searched by typogen id for user characteristic conditions.
     */
    private final Collection<Field> fieldCollection;

    public ConditionFilterComponentBuilder(final MoFilterPanel filterPanel, final Collection<Field> fieldCollection) {
        super();
        this.filterPanel = filterPanel;
        this.fieldCollection = fieldCollection;
    }

    @Override
    public void createOrCondition() {
        this.filterPanel.createOrCondition();
    }

    @Override
    public void newAndPtfCondition(final Field field, final OperandsByOperation operandsByOperation) {
        this.filterPanel.addAndConditionToCurrentLine(field, null, operandsByOperation,
                FilterOperationUtils.getOperation(operandsByOperation));
    }

    @Override
    public void newAndPtfUserCharacCondition(final Integer typogenId, final OperandsByOperation operandsByOperation) {
        // Every field whose typogen object has the requested id gets its own condition. With no
        // match nothing is added; with two matches two conditions are added to the line.
        for (final Field field : this.fieldCollection) {
            final ManagedObject typogenMo = TypogenTypeManager.TYPOGEN_MO.getAdditionalData(field);
            if (typogenMo.get(TTypogenTypeType.ID).equals(typogenId)) {
                this.filterPanel.addAndConditionToCurrentLine(field, null, operandsByOperation,
                        FilterOperationUtils.getOperation(operandsByOperation));
            }
        }
    }

    @Override
    public void newAndBmkPtfConfigCondition(final Field field, final OperandsByOperation operandsByOperation) {
        // Differs from the characteristic variant only by passing false as the flag argument.
        this.filterPanel.addAndConditionToCurrentLine(field, null, operandsByOperation, false,
                FilterOperationUtils.getOperation(operandsByOperation));
    }

    @Override
    public void newAndBmkPtfCharacCondition(final Field field, final OperandsByOperation operandsByOperation) {
        // Passes true where the portfolio config variant passes false.
        this.filterPanel.addAndConditionToCurrentLine(field, null, operandsByOperation, true,
                FilterOperationUtils.getOperation(operandsByOperation));
    }

    @Override
    public void leaveOr() {
        // Nothing
    }
}
