/*
 * Shows one DetailedControlStatusTableModel in a scrolled JTable for the aggregated cell that is
 * currently selected. init builds the model once with the MO access and a locale-based description
 * resource. refresh then loads data through the model and resizes the columns. reset clears the
 * model's cache and deselectAll clears its selection. The ControlStatus renderer shared with the
 * top table also shows applied-rule tooltips for this model.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.client.checks.fiadatacontrol.filter.FilterCriteria;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;
import com.brabetor.metamodel.results.datacontrol.DataControlResultType;

import java.awt.Component;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Display results of Data Control task (particularly in the bottom right table)
 */
public class DataControlDetailResultPanel extends JScrollPane{

    private final DataControlResultPanel dataControlResultPanel;
    private JTable bottomTable;
    public boolean tableShown = false;
    private DetailedControlStatusTableModel detailsTableModel = null;

    public DataControlDetailResultPanel(DataControlResultPanel dataControlResultPanel) {
        this.dataControlResultPanel =dataControlResultPanel;
        init();
    }

    private void init() {
        bottomTable = createControlResultsTable();
        // Column 0 of the detail model holds DataControl values, rendered as the name of their
        // status field.
        bottomTable.setDefaultRenderer(DataControlResultType.DataControl.class, new ControlTypeCellRenderer());
        ControlStatusCellRenderer renderer = new ControlStatusCellRenderer(dataControlResultPanel);
        bottomTable.setDefaultRenderer(ControlStatus.class, renderer);
        if (detailsTableModel == null) {
            ModelDescResource modelDescResource;
            // The resource is chosen from the MO set's current locale, so the model's labels
            // follow that locale.
            modelDescResource = ModelDescResource.getResource(dataControlResultPanel.getMoSet().getCurrentLocale());
            detailsTableModel = new DetailedControlStatusTableModel(dataControlResultPanel.getMoAccess(), modelDescResource);
            getBottomTable().setModel(detailsTableModel);
        }

        setViewportView(bottomTable);
    }

    JTable getBottomTable() {
        return bottomTable;
    }

    /**
     * Resets some data
     */
    public void reset() {
        detailsTableModel.clearCache();
    }

    public void deselectAll() {
        detailsTableModel.deselect();
    }

    JTable createControlResultsTable() {
        JTable table = new JTable();
        table.setName("detailed-control-results");
        table.setCellSelectionEnabled(true);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        return table;
    }

    void refresh(FilterCriteria detailsCriteria, Integer instrumentId, Integer dataProviderId,Date controlDate) {
        // The model takes the date before the data provider, which is a different order from this
        // method's parameters.
        detailsTableModel.getOrLoadStatusDetails(detailsCriteria, instrumentId, controlDate, dataProviderId);
        columnResize(getBottomTable());
    }

    private void columnResize(JTable table) {
        // Resizes only when the aggregated table has columns, which it lacks after a reset, and
        // the detail table has columns too.
        boolean test = dataControlResultPanel.getAggregatedResultPanel().getAggregateTable().getColumnCount() >= 1
                && table.getColumnCount() >= 1;
        if (test) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Column 0 is 300 px; each other column is fixed at 100 px, with auto-resize off so
            // the widths are kept.
            TableUtils.resizeColumn(table, 0, 300);
            for (int i = 1; i <  table.getColumnCount();i++){
                TableUtils.fixSizeColumn(table,i,100);
            }
        }
    }

    private class ControlTypeCellRenderer extends DefaultTableCellRenderer {

        /** {@inheritDoc} */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table, translate((DataControlResultType.DataControl) value), isSelected, hasFocus, row, column);
        }

        private Object translate(DataControlResultType.DataControl dataControl) {
            // Shows the description-handler name of the status field that the DataControl refers
            // to.
            return dataControlResultPanel.getDescriptionHandler().getName(dataControl.getStatusField());
        }
    }
}
