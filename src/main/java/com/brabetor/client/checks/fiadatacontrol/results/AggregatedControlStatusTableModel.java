package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.results.datacontrol.AggregatedControlStatusKey;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Provides data for the aggregated control status (top right table).
 */
class AggregatedControlStatusTableModel extends AbstractTableModel {


    /** Instrument column header */
    private final String instrumentHeaderName;

    /** the set of ordered of columns*/
    private final List<Date> columnKeys = new ArrayList<>();

    /** the set of ordered of rows*/
    private final List<RowKey> rowKeys = new ArrayList<>();

    /** the table data */
    private final Map<KeyPair<RowKey, Date>, ControlStatus> status = new HashMap<>();

    /**
     * {@link AggregatedControlStatusTableModel}
     * @param instrumentHeaderName header of the first column
     * @param controlStatusByKey control status for each instrument/data provider and date
     * @param rowComparator order of the rows
     */
    private AggregatedControlStatusTableModel(String instrumentHeaderName,
                                              Map<AggregatedControlStatusKey, ControlStatus> controlStatusByKey,
                                              Comparator<? super RowKey>  rowComparator) {
        // Column 0 holds the row label, so column i of the table maps to columnKeys[i - 1]; every
        // index lookup below relies on this offset.
        this.instrumentHeaderName = instrumentHeaderName;
        final Set<RowKey> keys = new HashSet<>();

        for (Map.Entry<AggregatedControlStatusKey, ControlStatus> entry : controlStatusByKey.entrySet()) {
            AggregatedControlStatusKey key = entry.getKey();
            Date aggregationDate = key.getDate();
            // A list is used rather than a set so the dates can be sorted afterwards; contains is
            // linear, which is acceptable for about one month of dates.
            if (!columnKeys.contains(aggregationDate)) {
                columnKeys.add(aggregationDate);
            }
            Integer mainEntityId = key.getMainEntityId();
            Integer secondEntityId = key.getSecondEntityId();
            final RowKey rowKey = new RowKey(mainEntityId, secondEntityId);
            if (!keys.contains(rowKey)){
                keys.add(rowKey);
            }
            // Each cell is keyed by row and date, so a row with no entry for a date has no map
            // entry and reads as UNKNOWN.
            KeyPair<RowKey, Date> cellKey = new KeyPair<>(rowKey, aggregationDate);
            status.put(cellKey, entry.getValue());
        }

        // The row set removes duplicate instrument/provider pairs, which relies on RowKey
        // equality; the order comes only from the sort below.
        rowKeys.addAll(keys);

        // Dates are sorted ascending, so column 1 is the earliest date and getCurrentMonth reads
        // its month from it.
        Collections.sort(columnKeys, new Comparator<Date>() {
            @Override
            public int compare(Date controlData1, Date controlData2) {
                return controlData1.compareTo(controlData2);
            }
        });
        // The comparator may look up names for each comparison, so it must handle every key
        // present in controlStatusByKey.
        Collections.sort(rowKeys, rowComparator);
    }

    /**
     * Create TableModel for the table that is displayed in the results window over the table showing detailed results
     * for one date/instrument.<br>
     * The columns are the control dates (shown as day of month), the rows are instrument/data provider pairs,
     * and the cells are {@link ControlStatus}.<br>
     * @param instrumentHeaderName header of the first column
     * @param controlStatusByKey control status for each instrument/data provider and date
     * @param rowComparator order of the rows
     * @return {@link AggregatedControlStatusTableModel}
     */
    public static AggregatedControlStatusTableModel createModel(String instrumentHeaderName,
                                                                Map<AggregatedControlStatusKey, ControlStatus> controlStatusByKey,
                                                                Comparator<RowKey> rowComparator) {
        return new AggregatedControlStatusTableModel(instrumentHeaderName, controlStatusByKey, rowComparator);
    }

    /**
     * @return a list of any date that appear in controlStatusByKey
     */
    public List<Date> getColumnKeys() {
        return columnKeys;
    }

    /**
     * Returns null for column 0 (the label column) and for negative indexes, such as -1 when no
     * column is selected.
     */
    public Date getDateColumn(int columnIndex) {
        if(columnIndex < 1) {
            return null;
        }
        return columnKeys.get(columnIndex - 1);
    }

    /**
     * @return a list of keys that appear in controlStatusByKey
     */
    public List<RowKey> getRowKeys() {
        return rowKeys;
    }

    /**
     * @param rowKey a row key-compatible object
     * @param columnKey a column key-compatible object
     * @return a control status
     */
    public ControlStatus getStatus(RowKey rowKey, Date columnKey) {
        KeyPair<RowKey, Date> statusKey = new KeyPair<>(rowKey, columnKey);

        // A missing cell or a null status both read as UNKNOWN, so this method never returns null.
        ControlStatus result = status.get(statusKey);

        if (result != null) {
            return result;
        }
        return ControlStatus.UNKNOWN;
    }

    /** {@inheritDoc} */
    @Override
    public int getRowCount() {
        return getRowKeys().size();
    }

    /** {@inheritDoc} */
    @Override
    public String getColumnName(int column) {
        if (column == 0)
            return instrumentHeaderName;
        return getColumnIdentifier(getColumnKeys().get(column - 1));
    }

    /**
     * @param dateKey a date to translate
     * @return column names for the given date
     */
    String getColumnIdentifier(Date dateKey) {
        // The day is padded to two digits, for example 5 gives "05" and 17 gives "17".
        int day = DateUtils.getDayOfMonth(dateKey);
        if (day < 10) {
            return "0" + day;
        }
        return Integer.toString(day);
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnCount() {
        // With no dates, the label column is also hidden, so an empty input gives an empty table
        // with zero columns.
        if (getColumnKeys().isEmpty())
            return 0;
        return getColumnKeys().size() + 1;
    }

    /** {@inheritDoc} */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return RowKey.class;
        }
        return ControlStatus.class;
    }

    /** {@inheritDoc} */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return rowKeys.get(rowIndex);
        }
        RowKey rowKey = getRowKeys().get(rowIndex);
        return getStatus(rowKey, getColumnKeys().get(columnIndex - 1));
    }

    public RowKey getRowKeyAt(int selectedRow) {
        return getRowKeys().get(selectedRow);
    }

    /**
     * Returns an empty string when there are no dates; otherwise the month of the earliest date,
     * because only columnKeys[0] is used.
     */
    public String getCurrentMonth() {
        String currentMonth = "";
        if (!columnKeys.isEmpty()) {
            Date date = columnKeys.get(0);
            currentMonth = DateUtils.format(date, "MMMMM yyyy");
        }
        return currentMonth;
    }
}
