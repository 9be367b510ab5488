/*
 * A field item that builds a group-by constraint on one criterion. Its operands are the group-by
 * check box state and an optional threshold text, packed into a two-element array and passed to an
 * across-one-criteria constraint factory.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.component.panel.ThresholdPanel;
import com.brabetor.gui.mo.filter.constraintfactory.AcrossOneCriteriaFilterConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;

import javax.swing.JCheckBox;

public class AcrossOneCriteriaFieldItem extends FieldItem {
    private final ThresholdPanel thresholdPanel;
    private final JCheckBox groupByCheckBox;

    public AcrossOneCriteriaFieldItem(Field field, FieldNameProvider nameProvider, ThresholdPanel thresholdPanel,
            JCheckBox groupByCheckBox) {
        // No operation combo or condition check box is passed, and the benchmark flag is false.
        // For that reason getConstraint below supplies the GROUP_BY operation itself instead of
        // reading a combo.
        super(field, null, nameProvider, false, null);
        this.thresholdPanel = thresholdPanel;
        this.groupByCheckBox = groupByCheckBox;
    }
    @Override
    protected Object getEditorValue() {
        String text = null;
        // The threshold text is read only while the panel's text field is visible. For example, a
        // ticked box with a hidden field gives {true, null}, and an unticked box with text 10
        // gives {false, "10"}.
        if (thresholdPanel != null && thresholdPanel.getTextField().isVisible()) {
            text = thresholdPanel.getTextField().getText();
        }
        return new Object[]{ groupByCheckBox.isSelected(), text};
    }
    @Override
    public ConstraintFactory getConstraint(MoSet moSet, SourceProvider sourceProvider) {
        return new AcrossOneCriteriaFilterConstraintFactory(field, FilterOperation.GROUP_BY, nameProvider, isBenchmarkFromPtfCharac(),
                moSet, sourceProvider, (Object[]) getEditorValue());
    }
}
