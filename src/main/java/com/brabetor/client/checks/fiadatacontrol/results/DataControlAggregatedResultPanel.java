/*
 * Shows control statuses as a grid of instrument/data provider rows by control date, and drives
 * two actions and the detail table from the selected cell. updateAggregatedTable first clears the
 * table and disables the actions. It then fills instrNameById from the MO set and builds an
 * AggregatedControlStatusTableModel whose rows are sorted by leftTableComparator. Both that
 * comparator and ControlRowKeyCellRenderer read instrNameById, so the map must be filled before
 * the model is built. Each selection change goes through the overridden changeSelection to
 * updateTopCellSelection, which enables the actions only for a date column and asks the result
 * panel to load the details of that cell.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.instrument.OpenKeyRatesAction;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.results.datacontrol.AggregatedControlStatusKey;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;
import com.brabetor.metamodel.typology.TDataProviderType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Display results of Data Control task (particularly in the top right table)
 */
public class DataControlAggregatedResultPanel extends JPanel {

    private static final int AGGREGATE_PANEL_MINIMUM_HEIGHT = 200;
    private static final int AGGREGATE_PANEL_HEIGHT = 200;
    /**
     * Table subclass whose changeSelection override keeps the actions and the detail table in step
     * with the selected cell.
     */
    private JTableWithGroupHeader aggregateTable;

    private final DataControlResultPanel dataControlResultPanel;
    /** instrument names indexed by their Identifier */
    private final Map<Integer, String> instrNameById = new HashMap<>();
    /**
     * Null until updateAggregatedTable first runs; the anonymous action providers read it when
     * they are invoked, and those actions start disabled until a date cell is selected.
     */
    private AggregatedControlStatusTableModel aggregateTableModel;
    private DataControlAggregatedResultPanel.ToolBarsAction toolBarsAction;
    /**
     * Header of column 0, built once in init as "<instrument type name> - <data provider type
     * name>" from the description handler.
     */
    private String instrumentHeadername;

    /**
     * Create a new {@link DataControlAggregatedResultPanel}
     * @param dataControlResultPanel with which to communicate data and actions (select, etc.)
     */
    public DataControlAggregatedResultPanel(DataControlResultPanel dataControlResultPanel) {
        this.dataControlResultPanel = dataControlResultPanel;
        init();
    }

    /**
     * The toolbar must be built before the table so that its popup menu can be attached to the
     * table.
     */
    private void init() {
        MoDescriptionHandler descriptionHandler = dataControlResultPanel.getDescriptionHandler();
        instrumentHeadername = descriptionHandler.getName(InstrumentType.INSTANCE)
                + " - " + descriptionHandler.getName(TDataProviderType.INSTANCE);
        setLayout(new BorderLayout());

        toolBarsAction = createJToolBarAndPopUp();
        add(toolBarsAction.getToolBar(), BorderLayout.NORTH);

        aggregateTable = createAggregatedTopRightTable("aggregated-control-results");
        aggregateTable.setComponentPopupMenu(toolBarsAction.getPopupMenu());
        // Applies to every date column, because the model reports ControlStatus.class for all
        // columns except column 0.
        ControlStatusCellRenderer renderer = new ControlStatusCellRenderer(dataControlResultPanel);
        aggregateTable.setDefaultRenderer(ControlStatus.class, renderer);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(aggregateTable);

        // The name is set on this panel, not on the scroll pane.
        setName("topTableScrollPane");

        // The width of 1 does not matter here, because BorderLayout.CENTER stretches the scroll
        // pane across the panel; only the 200 px height counts.
        scrollPane.setPreferredSize(new Dimension(1, AGGREGATE_PANEL_HEIGHT));
        scrollPane.setMinimumSize(new Dimension(1, AGGREGATE_PANEL_MINIMUM_HEIGHT));

        add(scrollPane, BorderLayout.CENTER);
    }


    /**
     * Both actions read the table selection each time they run, not when they are created, so they
     * always act on the cell that is currently selected.
     */
    private ToolBarsAction createJToolBarAndPopUp() {
        toolBarsAction = new ToolBarsAction();

        OpenInstrumentAction.InstrumentPropertiesProvider instrumentPropertiesProvider = new OpenInstrumentAction.InstrumentPropertiesProvider() {
            @Override
            public Integer getInstrId() {
                // Only the selected row matters for opening an instrument; the selected column is
                // ignored.
                return aggregateTableModel.getRowKeyAt(aggregateTable.getSelectedRow()).getInstrumentId();
            }
        };
        OpenInstrumentAction openInstrumentAction = new OpenInstrumentAction(dataControlResultPanel.getMoAccess(), instrumentPropertiesProvider);

        InstrDataProvider instrDataProvider = new InstrDataProvider() {
            @Override
            public Date getFromDate() {
                // From and to dates are both the date of the selected column, so key rates are
                // requested for a single day.
                return getControlDate();
            }

            @Override
            public Date getToDate() {
                return getControlDate();
            }

            @Override
            public Integer getInstrumentId() {
                return aggregateTableModel.getRowKeyAt(aggregateTable.getSelectedRow()).getInstrumentId();
            }

            @Override
            public Integer getDataProviderId() {
                return aggregateTableModel.getRowKeyAt(aggregateTable.getSelectedRow()).getDataProviderId();
            }

            private Date getControlDate() {
                // The view column maps to columnKeys[index - 1]; for example, column 3 gives the
                // third date in ascending order. Column 0 would give null, but the actions are
                // enabled only when a column above 0 is selected.
                return aggregateTableModel.getDateColumn(aggregateTable.getSelectedColumn());
            }
        };

        OpenKeyRatesAction openKeyRatesAction = new OpenKeyRatesAction(dataControlResultPanel.getMoAccess(), instrDataProvider);

        // Added disabled; updateTopCellSelection enables them once a date cell is selected.
        toolBarsAction.addDisabledAction(openInstrumentAction);
        toolBarsAction.addDisabledAction(openKeyRatesAction);
        return toolBarsAction;
    }

    /**
     * @return the aggregated top right table
     */
    public JTable getAggregateTable() {
        return aggregateTable;
    }

    /**
     * Resets some data (actions are disabled, as no data is displayed)
     */
    public void reset() {
        toolBarsAction.disableAction();
        // An empty DefaultTableModel has no rows or columns, which leaves nothing selected and
        // gives getColumnCount() == 0, a value that DataControlDetailResultPanel checks before
        // resizing.
        aggregateTable.setModel(new DefaultTableModel());
    }

    /**
     * Display the given results.
     * @param controlStatusByKey results to display, indexed by {@link AggregatedControlStatusKey}
     *  (instrument, data provider and control date)
     */
    void updateAggregatedTable(Map<AggregatedControlStatusKey, ControlStatus> controlStatusByKey) {
        reset();

        // Must run before createModel: the model constructor sorts its rows with
        // leftTableComparator, which looks up these names.
        dataControlResultPanel.getMoSet().apply(InstrumentType.INSTANCE, new MoFunctor() {

            @Override
            public void accept(ManagedObject mo) {
                instrNameById.put(mo.get(InstrumentType.ID), mo.get(InstrumentType.NAME));
            }
        });

        this.aggregateTableModel = AggregatedControlStatusTableModel.createModel(instrumentHeadername, controlStatusByKey, leftTableComparator);

        ControlRowKeyCellRenderer controlRowKeyCellRenderer = new ControlRowKeyCellRenderer();
        aggregateTable.setDefaultRenderer(RowKey.class, controlRowKeyCellRenderer);
        getAggregateTable().setModel(aggregateTableModel);
        // The model reports 0 columns when it holds no dates, and then no sizing is done.
        if (aggregateTableModel.getColumnCount() > 0) {
            TableUtils.resizeColumn(getAggregateTable(), 0, 200);
            getAggregateTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // Spreads 150 px over all columns with a 30 px minimum. With 3 dates, 4 columns give
            // 150 / 4 = 37, so 37 px; with 10 dates, 11 columns give 13, so 30 px.
            int sizeC = Math.max(30, (150) / aggregateTableModel.getColumnCount());
            for (int i = 1; i <  getAggregateTable().getColumnCount(); i++) {
                TableUtils.fixSizeColumn(getAggregateTable(),i,sizeC);
            }
        }

        // Clears the detail model's cache, since it belongs to the results that were just
        // replaced.
        dataControlResultPanel.getDataControlDetailResultPanel().reset();

        // Group header text is the month and year of the earliest date, because the columns are
        // sorted ascending; it is an empty string when there are no dates.
        aggregateTable.updateColumsFromModel(aggregateTableModel.getCurrentMonth());
    }

    private void refreshBottomTable() {
        int selectedRow = getAggregateTable().getSelectedRow();
        int selectedColumn = getAggregateTable().getSelectedColumn();

        // Column 0 holds the instrument/provider label and has no control date, so selecting it,
        // or having no selection, clears the selection in the detail table.
        if (selectedRow < 0 || selectedColumn < 1) {
            dataControlResultPanel.getDataControlDetailResultPanel().deselectAll();
        } else {
            refreshBottomTable(selectedRow, selectedColumn);
        }
    }

    private void refreshBottomTable(int selectedRow, int selectedColumn) {
        AggregatedControlStatusTableModel aggregatedModel = (AggregatedControlStatusTableModel) getAggregateTable().getModel();
        RowKey rowKey = aggregatedModel.getRowKeys().get(selectedRow);
        Date date = aggregatedModel.getDateColumn(selectedColumn);

        // Passes the cell's instrument, data provider and date to the result panel, which loads
        // the matching details.
        dataControlResultPanel.getDetails(rowKey.getInstrumentId(), rowKey.getDataProviderId(), date);
    }


    private JTableWithGroupHeader createAggregatedTopRightTable(final String tableName) {
        // JTable calls changeSelection for mouse and keyboard selection, so overriding it catches
        // each user move between cells.
        JTableWithGroupHeader table = new JTableWithGroupHeader() {
            @Override
            public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
                // Super runs first so that getSelectedRow and getSelectedColumn already report the
                // new cell when updateTopCellSelection reads them.
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
                updateTopCellSelection();
            }
        };
        table.setName(tableName);
        table.setCellSelectionEnabled(true);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Reordering is blocked because view column indexes are used directly as model indexes:
        // column 0 is the label and column n is date n - 1.
        table.getTableHeader().setReorderingAllowed(false);
        return table;
    }

    private void updateTopCellSelection() {
        for (Action action : toolBarsAction.getActions()) {
            // Every action is enabled only while a date column (index > 0) is selected.
            action.setEnabled(aggregateTable.getSelectedColumn() > 0);
        }

        refreshBottomTable();
    }

    /**
     * Reads the map filled in updateAggregatedTable, not the MO set.
     */
    private String toInstrumentName(RowKey rowKey) {
        Integer instrumentId = rowKey.getInstrumentId();
        return instrNameById.get(instrumentId);
    }

    private String toDataProviderName(RowKey rowKey) {
        Integer dataProviderId = rowKey.getDataProviderId();
        // Finds the data provider MO by ID in the MO set and formats it with the description
        // handler's EXT_NAME stringifier.
        ManagedObject dataProviderMo  = dataControlResultPanel.getMoSet().findMo(KeyBuilder.init(TDataProviderType.INSTANCE).set(TDataProviderType.ID,dataProviderId).getKey());
        return dataControlResultPanel.getDescriptionHandler().getStringifier(TDataProviderType.EXT_NAME).toString(dataProviderMo,dataControlResultPanel.getMoSet());
    }


    /**
     * Orders rows by instrument name, and for equal names by data provider name, both with
     * case-sensitive String.compareTo.
     */
    private final Comparator leftTableComparator = new Comparator<RowKey>() {
        @Override
        public int compare(RowKey rowKey1, RowKey rowKey2) {
            int compareSubKey1 = toInstrumentName(rowKey1).compareTo(toInstrumentName(rowKey2));
            if (compareSubKey1 == 0) {
                return toDataProviderName(rowKey1).compareTo(toDataProviderName(rowKey2));
            }
            return compareSubKey1;
        }
    };


    /**
     * Shows a RowKey in column 0 as "<instrument name> - <data provider name>".
     */
    private class ControlRowKeyCellRenderer extends DefaultTableCellRenderer {

        /** {@inheritDoc} */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return super.getTableCellRendererComponent(table, translate((RowKey) value), isSelected, hasFocus, row, column);
        }

        private Object translate(RowKey rowKey) {
            return toInstrumentName(rowKey) + " - " + toDataProviderName(rowKey);
        }
    }

    /**
     * Each action is added to both the toolbar and the popup menu, which share the same Action
     * instance, so enabling or disabling it updates both.
     */
    public static class ToolBarsAction {
        /** actions available on results */
        private final JToolBar toolBar = new JToolBar();
        private final JPopupMenu popupMenu = new JPopupMenu();
        private final List<AbstractAction> actions = new ArrayList<AbstractAction>();

        public void addDisabledAction(AbstractAction newAction) {
            newAction.setEnabled(false);
            addAction(newAction);
        }

        public void addAction(AbstractAction newAction) {
            toolBar.add(newAction);
            popupMenu.add(newAction);
            actions.add(newAction);
        }

        public JToolBar getToolBar() {
            return toolBar;
        }

        public JPopupMenu getPopupMenu() {
            return popupMenu;
        }

        public List<AbstractAction> getActions() {
            return actions;
        }

        public void disableAction() {
            for (AbstractAction action : actions) {
                action.setEnabled(false);
            }
        }
    }
}
