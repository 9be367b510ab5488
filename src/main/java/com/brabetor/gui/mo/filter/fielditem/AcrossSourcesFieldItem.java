/*
 * A field item for a constraint across several sources. It gathers the values of a multi-value
 * editor and an optional threshold text into a two-element operand array and builds a
 * multi-sources constraint factory with the fixed MULTI_SOURCES operation. It has no operation
 * combo or condition check box of its own.
 */
package com.brabetor.gui.mo.filter.fielditem;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.filter.FieldNameProvider;
import com.brabetor.gui.mo.filter.SourceProvider;
import com.brabetor.gui.mo.filter.component.panel.ThresholdPanel;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;
import com.brabetor.gui.mo.filter.constraintfactory.MultiSourcesFilterConstraintFactory;
import com.brabetor.gui.mo.filter.filteroperation.FilterOperation;
import com.brabetor.gui.mo.filter.multivalue.MultiValueEditor;

import java.util.List;

public class AcrossSourcesFieldItem extends FieldItem {
    private final ThresholdPanel thresholdPanel;
    private final MultiValueEditor multiValueEditor;

    public AcrossSourcesFieldItem(Field field, FieldNameProvider nameProvider, ThresholdPanel thresholdPanel,
            MultiValueEditor multiValueEditor) {
        super(field, null, nameProvider, false, null);
        this.thresholdPanel = thresholdPanel;
        this.multiValueEditor = multiValueEditor;
    }
    @Override
    protected Object getEditorValue() {
        // Either editor may be absent or hidden, and each missing part leaves its slot null. The
        // array always has two elements: the value list first, then the threshold text.
        List<Object> valueEditorValues = null;
        if(multiValueEditor != null){
            valueEditorValues = multiValueEditor.getValues();
        }
        String text = null;
        if (thresholdPanel != null && thresholdPanel.getTextField().isVisible()) {
            text = thresholdPanel.getTextField().getText();
        }

        return new Object[]{ valueEditorValues, text};
    }
    @Override
    public ConstraintFactory getConstraint(MoSet moSet,SourceProvider sourceProvider) {
        return new MultiSourcesFilterConstraintFactory(field, FilterOperation.MULTI_SOURCES, nameProvider, isBenchmarkFromPtfCharac(),
                moSet, (Object[]) getEditorValue());
    }
}
