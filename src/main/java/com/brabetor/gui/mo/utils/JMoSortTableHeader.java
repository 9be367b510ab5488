/*
 * Turns mouse events on the header into actions on the column under the pointer, and paints each
 * header cell from the state of that column's Header. A single mouse adapter feeds both paths:
 * clicks go to headerClicked, which tries the menu, check box, filter and sort in that order, and
 * pointer moves keep one hovered header whose flag the renderer reads to darken that cell. Filter
 * choices are kept per column in a map, so reopening a column's filter shows the values chosen
 * before. Columns are found only when the table is a MoTable; with any other table, clicks do
 * nothing and cells keep the table header's plain colours.
 */
package com.brabetor.gui.mo.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.MoTable;
import com.brabetor.gui.mo.table.filter.column.ColumnValuesCollector;
import com.brabetor.gui.mo.table.filter.column.FilteredValuesContainer;
import com.brabetor.gui.mo.table.filter.column.JMoFilterColumnPanel;
import com.brabetor.gui.mo.table.header.Header;
import com.brabetor.gui.mo.table.header.HeaderColumn;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Header of the managed object tables. Each column header shows the name of its column, in the
 * colours and with the tooltip its header asks for, the sort direction of the sorted column, a
 * check box for checkable headers and a filter icon for filterable ones. A click on the filter
 * icon opens the list of the values of the column to choose those shown; a click on a check box
 * ticks it; a right click opens the header menu; any other click sorts on the column.
 */
public class JMoSortTableHeader extends JTableHeader {

    /**
     * Width of the icon area at the right of a header cell.
     */
    private static final int ICON_WIDTH = 16;

    private final boolean groupable;
    private final boolean verticalHeader;
    private final MoDescriptionHandler descriptionHandler;
    private final MoList unfilterableMos;
    /**
     * A container is created on the first filter click of a column and kept for as long as the
     * header lives, so the choices outlast the popup that edited them.
     */
    private final Map<Column, FilteredValuesContainer> filteredValuesByColumn = new HashMap<>();
    /**
     * Header under the pointer, or null when the pointer is outside every column or has left the
     * header.
     */
    private Header mouseHeader;

    /**
     * @param groupable       whether the header is drawn under column groups (the name is then
     *                        centred)
     * @param verticalHeader  whether the names are written upwards, for narrow columns
     * @param unfilterableMos objects always shown, whose values are not offered in the filters
     */
    public JMoSortTableHeader(final TableColumnModel columnModel, final boolean groupable, final boolean verticalHeader,
                              final MoDescriptionHandler descriptionHandler, final MoList unfilterableMos) {
        super(columnModel);
        this.groupable = groupable;
        this.verticalHeader = verticalHeader;
        this.descriptionHandler = descriptionHandler;
        this.unfilterableMos = unfilterableMos;
        // Columns that have no header renderer of their own are drawn by this renderer.
        setDefaultRenderer(new HeaderRenderer());

        // The same adapter is registered as both mouse and motion listener: clicks and exits reach
        // it through the first, moves through the second.
        final MouseAdapter mouseHandler = new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                headerClicked(e);
            }

            @Override
            public void mouseMoved(final MouseEvent e) {
                setMouseHeader(getHeaderAt(e));
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                setMouseHeader(null);
            }
        };
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
    }

    /**
     * Null when the point is outside every column (columnAtPoint gives -1) or the table is not a
     * MoTable; every caller then does nothing for that column.
     */
    private Column getColumnAt(final int viewColumn) {
        if (viewColumn < 0 || !(getTable() instanceof MoTable)) {
            return null;
        }
        return ((MoTable) getTable()).getColumn(viewColumn);
    }

    private Header getHeaderAt(final MouseEvent e) {
        final Column column = getColumnAt(columnAtPoint(e.getPoint()));
        return column == null ? null : column.getHeader();
    }

    /**
     * The early return spares a repaint for each pixel moved inside the same column. The old
     * header's flag is cleared before the new one is set, so at most one HeaderColumn is flagged
     * at a time.
     */
    private void setMouseHeader(final Header header) {
        if (mouseHeader == header) {
            return;
        }
        if (mouseHeader instanceof HeaderColumn) {
            ((HeaderColumn) mouseHeader).setMouseInHeader(false);
        }
        mouseHeader = header;
        if (mouseHeader instanceof HeaderColumn) {
            ((HeaderColumn) mouseHeader).setMouseInHeader(true);
        }
        repaint();
    }

    private void headerClicked(final MouseEvent e) {
        final JTable table = getTable();
        final int viewColumn = columnAtPoint(e.getPoint());
        final Column column = getColumnAt(viewColumn);
        // While a column is being resized the click is ignored, so releasing the mouse on a column
        // border does not also sort or filter.
        if (column == null || getResizingColumn() != null) {
            return;
        }
        // getColumnAt only returns a column when the table is a MoTable, so this cast holds.
        final MoTable moTable = (MoTable) table;
        final Header header = column.getHeader();
        // Sorting and filtering work on model indexes: once the user has moved columns, view
        // column 0 may be model column 3.
        final int modelColumn = table.convertColumnIndexToModel(viewColumn);

        if (SwingUtilities.isRightMouseButton(e)) {
            final JPopupMenu menu = header.getHeaderMenu();
            if (menu != null) {
                menu.show(this, e.getX(), e.getY());
            }
            return;
        }
        // A checkable header takes any left click as a tick, so clicking it never filters or sorts
        // that column. The table is repainted too, so its cells are redrawn after the tick.
        if (header.isColumnWithCheckableHeader()) {
            header.checkBoxClicked();
            repaint();
            table.repaint();
            return;
        }
        // The filter zone is the last ICON_WIDTH pixels of the cell, where the renderer draws the
        // filter icon: a cell at x = 200 with width 120 ends at 320, so clicks from x = 304 open
        // the filter and clicks to the left of it sort.
        final int cellRight = getHeaderRect(viewColumn).x + getHeaderRect(viewColumn).width;
        if (header.isColumnFilterable() && e.getX() >= cellRight - ICON_WIDTH) {
            showFilter(moTable, column, header, modelColumn, e);
            return;
        }
        if (moTable.isSortable() && moTable.isColumnSortable(modelColumn)) {
            moTable.getSorter().moSetSort(modelColumn);
            repaint();
        }
    }

    /**
     * Opens under the header the values of the column, each with a box telling whether its rows are
     * shown. Each change filters the table at once.
     */
    private void showFilter(final MoTable moTable, final Column column, final Header header, final int modelColumn,
                            final MouseEvent e) {
        // Reuses the column's container, so earlier choices are shown again.
        final FilteredValuesContainer container =
                filteredValuesByColumn.computeIfAbsent(column, c -> new FilteredValuesContainer());
        // The values are collected again at each opening from the current model, without those of
        // the unfilterable objects.
        final ColumnValuesCollector collector =
                ColumnValuesCollector.init(column, modelColumn, unfilterableMos, moTable.getMoModel());
        final JMoFilterColumnPanel filterPanel = new JMoFilterColumnPanel(descriptionHandler, container,
                collector.getOrderedDisplayedValues(), filteredValues -> {
                    // Each change replaces the header's filter with one that reads the current
                    // choices; the repaint lets the filter icon switch between on and off.
                    header.applyFilter(mo -> isShown(column, filteredValues, mo));
                    repaint();
                });
        final JPopupMenu popup = new JPopupMenu();
        popup.add(filterPanel);
        // Opens at the click's x and at the header's height, just below the header.
        popup.show(this, e.getX(), getHeight());
    }

    private boolean isShown(final Column column, final FilteredValuesContainer filteredValues, final ManagedObject mo) {
        // An empty container shows every row, and unfilterable objects are always shown. Otherwise
        // the shown text of the value is compared, and a null value is passed on as null.
        if (filteredValues.isEmpty() || unfilterableMos.contains(mo)) {
            return true;
        }
        final Object displayedValue = column.getDisplayedValue(mo);
        return !filteredValues.isFiltered(displayedValue == null ? null : displayedValue.toString());
    }

    /**
     * Renderer of the header cells.
     */
    private class HeaderRenderer extends JPanel implements TableCellRenderer {
        private final JLabel textLabel;
        private final JLabel iconLabel = new JLabel();
        private final JLabel checkLabel = new JLabel();

        /**
         * The check box sits on the left, the name in the centre, and the filter or sort icon on
         * the right.
         */
        HeaderRenderer() {
            super(new BorderLayout(2, 0));
            textLabel = verticalHeader ? new VerticalLabel() : new JLabel();
            textLabel.setHorizontalAlignment(groupable ? SwingConstants.CENTER : SwingConstants.LEADING);
            add(checkLabel, BorderLayout.WEST);
            add(textLabel, BorderLayout.CENTER);
            add(iconLabel, BorderLayout.EAST);
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                                                       final boolean hasFocus, final int row, final int viewColumn) {
            // Colours start as the renderer's own, are replaced by the table header's, then by the
            // column header's when it sets any.
            Color foreground = getForeground();
            Color background = getBackground();
            final JTableHeader header = table == null ? null : table.getTableHeader();
            if (header != null) {
                foreground = header.getForeground();
                background = header.getBackground();
                textLabel.setFont(header.getFont());
            }
            final String text = value == null ? "" : value.toString();
            String toolTip = text;
            Icon icon = null;
            Icon textIcon = null;
            Icon checkIcon = null;

            // Row -1 marks a header cell; only then is the column looked up.
            final Column column = row == -1 && viewColumn >= 0 ? getColumnAt(viewColumn) : null;
            if (column != null) {
                final Header columnHeader = column.getHeader();
                if (columnHeader.getForegroundHeaderColor() != null) {
                    foreground = columnHeader.getForegroundHeaderColor();
                }
                if (columnHeader.getBackgroundHeaderColor() != null) {
                    background = columnHeader.getBackgroundHeaderColor();
                }
                if (columnHeader.getHeaderToolTip() != null) {
                    toolTip = columnHeader.getHeaderToolTip();
                }
                if (columnHeader.isColumnWithCheckableHeader()) {
                    checkIcon = columnHeader.getCheckBoxIcon(columnHeader.isChecked());
                }
                final MoTable moTable = (MoTable) table;
                final int modelColumn = table.convertColumnIndexToModel(viewColumn);
                if (columnHeader.isColumnFilterable()) {
                    icon = IconsResource.getImageIcon(columnHeader.isFilterEnabled() ? "filter.on" : "filter.off");
                }
                // When the column is both filterable and sorted, the filter icon keeps the
                // right-hand slot and the sort arrow moves beside the name; otherwise the sort
                // arrow takes the right-hand slot.
                if (moTable.isSortable() && moTable.getSorter().getLastColumnSorted() == modelColumn) {
                    final Icon sortIcon =
                            IconsResource.getImageIcon(moTable.getSorter().isAscending() ? "sort.up" : "sort.down");
                    if (icon == null) {
                        icon = sortIcon;
                    } else {
                        textIcon = sortIcon;
                    }
                }
                if (columnHeader.isMouseInHeader()) {
                    background = background.darker();
                }
            }
            // The same panel draws every cell, so every label property is set on every call,
            // including null icons, or the previous cell's values would show.
            textLabel.setText(text);
            textLabel.setIcon(textIcon);
            textLabel.setForeground(foreground);
            iconLabel.setIcon(icon);
            checkLabel.setIcon(checkIcon);
            setBackground(background);
            setToolTipText(toolTip);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
        }
    }

    /**
     * Label whose text is written upwards.
     */
    private static class VerticalLabel extends JLabel {
        @Override
        public Dimension getPreferredSize() {
            final Dimension size = super.getPreferredSize();
            // Width and height are swapped, so text that would take 80 × 16 asks for 16 × 80.
            return new Dimension(size.height, size.width);
        }

        @Override
        protected void paintComponent(final Graphics g) {
            // Works on a copy of the Graphics, so the rotation does not affect the rest of the
            // painting; the copy is disposed even when drawing fails.
            final Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setFont(getFont());
                g2.setColor(getForeground());
                // After a quarter turn the x axis points up: x starts from -height plus the bottom
                // inset and 2 pixels, so the text begins near the bottom, and y centres the
                // baseline across the width.
                g2.rotate(-Math.PI / 2);
                final int ascent = g2.getFontMetrics().getAscent();
                g2.drawString(getText(), -getHeight() + getInsets().bottom + 2, (getWidth() + ascent) / 2 - 1);
            } finally {
                g2.dispose();
            }
        }
    }
}
