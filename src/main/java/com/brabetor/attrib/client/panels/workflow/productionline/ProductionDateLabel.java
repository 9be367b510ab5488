/*
 * A label showing a production date with a calendar icon. export returns the formatted date.
 * toString adds a "[x]" prefix when the parent's background is SAND, the color that
 * ProductionLine.setSelected gives a selected line's panel.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.attrib.client.panels.workflow.WorkflowUtils;
import com.brabetor.core.util.DateUtils;
import com.brabetor.resources.IconsResource;

import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class ProductionDateLabel extends JLabel implements ExportFunctor {

    private final Date productionDate;

    ProductionDateLabel(Date productionDate) {
        this.productionDate = productionDate;
        setText(DateUtils.format(productionDate));
        setIcon(IconsResource.getImageIcon("item.calendar"));
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
    }

    @Override
    public String export() {
        return DateUtils.format(productionDate);
    }

    @Override
    public String toString() {
        // This needs the label to be added to a container first; before that, getParent returns
        // null.
        if (getParent().getBackground().equals(WorkflowUtils.SAND)) {
            return "[x]" + DateUtils.format(productionDate);
        }
        return DateUtils.format(productionDate);
    }
}
