package com.brabetor.gui.table.group;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Table UI for a table under a {@link GroupTableHeader}: the cells are painted as usual, and a
 * darker line is drawn down the table where one column group ends and the next begins, so the groups
 * of the header carry on in the rows.
 */
public class GroupTableUI extends BasicTableUI {

    @Override
    public void paint(final Graphics g, final JComponent c) {
        super.paint(g, c);
        if (!(table.getTableHeader() instanceof GroupTableHeader)) {
            return;
        }
        final GroupTableHeader header = (GroupTableHeader) table.getTableHeader();
        final Rectangle clip = g.getClipBounds();
        final Color gridColor = table.getGridColor();
        g.setColor(gridColor == null ? Color.DARK_GRAY : gridColor.darker());
        for (int column = 0; column < table.getColumnCount() - 1; column++) {
            if (header.getGroup(column) != header.getGroup(column + 1)) {
                final Rectangle cell = table.getCellRect(0, column, true);
                final int x = cell.x + cell.width - 1;
                g.drawLine(x, clip.y, x, clip.y + clip.height);
            }
        }
    }
}
