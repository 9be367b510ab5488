/*
 * Renders cells of an event summary table. When the model reports that a row's target value field
 * is a boolean, the cell shows a centred checkbox reflecting the row's BOOL_VALUE. Every other row
 * falls back to the default managed-object rendering.
 */
package com.brabetor.client.datamgt.instrument.management.characteristics.events;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.gui.mo.utils.DefaultJMoTableCellRenderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class EventCellRenderer extends DefaultJMoTableCellRenderer {

    private final EventSummaryModel eventSummaryModel;

    public EventCellRenderer(EventSummaryModel eventSummaryModel, MoSet localMoSet) {
        // MoStatusProvider.NULL is handed to the parent, so no row status is supplied to the
        // default rendering.
        super(MoStatusProvider.NULL, localMoSet, true);
        this.eventSummaryModel = eventSummaryModel;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        // The value is cast without a check, so every cell using this renderer must hold a
        // ManagedObject, or a ClassCastException is thrown.
        final ManagedObject selectedMo = (ManagedObject)value;


        Field targetValueField = eventSummaryModel.getTargetValueField(selectedMo);
        if(targetValueField instanceof BooleanField) {
            Boolean booleanValue = selectedMo.get(EventSummaryType.BOOL_VALUE);

            // A null BOOL_VALUE shows unticked, because only Boolean.TRUE ticks the box. A new
            // checkbox is built on each call.
            JCheckBox component = new JCheckBox("", Boolean.TRUE.equals(booleanValue));
            component.setHorizontalAlignment(SwingConstants.CENTER);
            component.setEnabled(true);
            // Applies the parent's selection and focus styling so the checkbox matches
            // neighbouring cells.
            updateTableCellRendererComponent(selectedMo, component, isSelected, hasFocus);
            return component;
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
