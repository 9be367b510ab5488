package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.colors.TaskColors;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.metamodel.functions.rate.DataControlGenericRuleType;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Renderer for {@link ControlStatus}.
 */
public class ControlStatusCellRenderer extends DefaultTableCellRenderer {


    private final DataControlResultPanel dataControlResultPanel;
    final Color customisedGreen = TaskColors.CUSTOMISED_GREEN;
    final Color customisedRed = TaskColors.CUSTOMISED_RED;

    ControlStatusCellRenderer(DataControlResultPanel dataControlResultPanel) {
        this.dataControlResultPanel = dataControlResultPanel;
    }

    /** {@inheritDoc} */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The text is always empty, so a status is shown only by the cell's background colour.
        super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

        // The values are compared by identity, so only the exact PASSED or FAILED constants are
        // coloured; UNKNOWN and any other value fall through to grey.
        boolean isRepainted = setBackgroundFromStatus(ControlStatus.PASSED, customisedGreen, value, isSelected);
        // The short-circuit skips the FAILED check once PASSED has matched, so at most one colour
        // is applied.
        isRepainted = isRepainted || setBackgroundFromStatus(ControlStatus.FAILED, customisedRed, value, isSelected);

        if (! isRepainted) {
            setBackground(Color.LIGHT_GRAY);
        }

        TableModel tableModel = table.getModel();

        initializeDetailsResultTooltips(row, column, tableModel);

        return this;
    }

    /**
     * depending of the type of the tableModel, initializes the result tooltips in the detailed results table.
     * If table is a {@link com.brabetor.client.checks.fiadatacontrol.results.DetailedControlStatusTableModel}, then it displays a tooltip containing
     * the rule that is used in the corresponding column of this table.
     * Otherwise (if it is a {@link com.brabetor.client.checks.fiadatacontrol.results.AggregatedControlStatusTableModel}), no tooltips
     * will be displayed.
     * @param row of the cell for which the tooltip should be shown.
     * @param column of the cell for which the tooltip should be shown.
     * @param tableModel of the table for which the tooltips should be shown.
     */
    private void initializeDetailsResultTooltips(int row, int column, final TableModel tableModel) {
        // Other models leave the tooltip unchanged, and because the renderer is reused, an earlier
        // tooltip text can remain.
        if (tableModel instanceof DetailedControlStatusTableModel) {
            DetailedControlStatusTableModel detailedControlStatusTableModel = (DetailedControlStatusTableModel)tableModel;
            Integer appliedRuleId = detailedControlStatusTableModel.getAppliedRuleId(row, column);

            if (appliedRuleId != null) {
                String appliedRuleString = ATRResource.getString("fiaDataControls.appliedRule");
                // This assumes the rule is present in the MO set; findMo returning null here would
                // throw.
                String ruleName = dataControlResultPanel.getMoSet()
                        .findMo(KeyBuilder.createSingle(DataControlGenericRuleType.INSTANCE, appliedRuleId))
                        .get(DataControlGenericRuleType.NAME);
                String toolTip = appliedRuleString + " " + ruleName;
                setToolTipText(toolTip);
            } else {
                setToolTipText(null);
            }
        }
    }

    /**
     * @param controlStatus control status to be considered
     * @param statusColor background color for the given status
     * @param value object assumed to be of type {@link ControlStatus} (or should be treated as {@link ControlStatus#UNKNOWN})
     * @param isSelected has the current cell to be selected?
     * @return <code>true</code> if the value is the given status (background set), <code>false</code> otherwise
     */
    private boolean setBackgroundFromStatus(ControlStatus controlStatus, Color statusColor, Object value, boolean isSelected) {
        if (value != controlStatus) {
            return false;
        }

        if (isSelected) {
            // A darker shade keeps the status colour visible while still showing that the cell is
            // selected.
            setBackground(statusColor.darker());
        }
        else {
            setBackground(statusColor);
        }

        return true;
    }
}
