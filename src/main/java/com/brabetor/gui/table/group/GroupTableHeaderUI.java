/*
 * A Swing table header UI in which leaf columns can be spanned by GroupTableColumn cells, with
 * paint and mouse handling that keep those groups together. Painting draws the visible leaf cells,
 * then every group cell, then the dragged leaf or group shifted by the header's dragged distance.
 * The nested MouseInputHandler decides on press whether a gesture resizes or drags, and on drag
 * either widens a column or reorders columns through the TableColumnModel. The header's
 * draggedColumn, resizingColumn and draggedDistance are shared between painting and the handler,
 * and a release resets them.
 */
package com.brabetor.gui.table.group;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GroupTableHeaderUI extends BasicTableHeaderUI {
    /**
     * The cast assumes the installed header is a GroupTableHeader; any other JTableHeader fails
     * here with a ClassCastException.
     */
    GroupTableHeader getGroupTableHeader() {
        return (GroupTableHeader)header;
    }

    public void paint(final Graphics g, final JComponent c) {
        // With no columns there is nothing to paint, and the clamp below would compute an upper
        // bound of -1.
        if(header.getColumnModel().getColumnCount() <= 0) return;
        final Rectangle clip = g.getClipBounds();

        final TableColumnModel cm = header.getColumnModel();
        int cMin = cm.getColumnIndexAtX(clip.x);
        int cMax = cm.getColumnIndexAtX(clip.x + clip.width - 1);
        // getColumnIndexAtX gives -1 when a clip edge lies outside every column, so a left miss
        // falls back to the first column and a right miss to the last; a clip reaching past the
        // last column still paints up to it.
        if(cMin == -1) cMin = 0;
        if(cMax == -1) cMax = cm.getColumnCount() - 1;

        final TableColumn draggedColumn = header.getDraggedColumn();
        // First, paint all the normal cells.
        GroupTableHeader gHeader = (GroupTableHeader)header;
        for(int column = cMin; column <= cMax; column++) {
            final TableColumn aColumn = cm.getColumn(column);
            final Rectangle cellRect = gHeader.getHeaderRect(aColumn);
            final int columnWidth = aColumn.getWidth();
            cellRect.width = columnWidth;
            // The dragged column is left out here and painted last at its offset position, so it
            // is not drawn twice.
            if(aColumn != draggedColumn) {
                paintCell(g, cellRect, aColumn);
            }
            cellRect.x += columnWidth;
        }

        // Group cells come after the leaf pass, so they are drawn over whatever that pass painted
        // inside the same rectangle.
        for(int i = 0; i < gHeader.getGroupTableColumnCount(); i++) {
            final GroupTableColumn gColumn = gHeader.getGroupTableColumn(i);
            if(draggedColumn != gColumn) {
                Rectangle cellRect = gHeader.getHeaderRect(gColumn);
                Component comp;

                if(gColumn.getHeaderRenderer() != null) {
                    // Group cells are rendered with fixed row and column arguments of 0, unlike
                    // leaf cells, which pass -1 and their view index.
                    comp = gColumn.getHeaderRenderer().getTableCellRendererComponent(header.getTable(), gColumn.getHeaderValue(), false, false, 0, 0);
                } else {
                    comp = header.getDefaultRenderer().getTableCellRendererComponent(header.getTable(), gColumn.getHeaderValue(), false, false, 0, 0);
                }
                rendererPane.paintComponent(g, comp, header.getTable(), cellRect.x, cellRect.y, cellRect.width, cellRect.height);
            }
        }

        // Paint the dragged column if we are dragging.
        if(draggedColumn != null) {
            gHeader = (GroupTableHeader)header;
            // The rectangle is the dragged column's current slot without the drag offset; filling
            // it over the full header height leaves a gap where the column sits while it is moved.
            final Rectangle draggedCellRect = gHeader.getHeaderRect(draggedColumn);

            // Fill the place of the moving column with the parent's background.
            g.setColor(header.getParent().getBackground());
            g.fillRect(draggedCellRect.x, draggedCellRect.y, draggedCellRect.width, gHeader.getHeight());

            // A dragged group is painted together with its members; a dragged leaf is painted
            // alone.
            if(draggedColumn instanceof GroupTableColumn) {
                paintDraggedColumns(g, (GroupTableColumn)draggedColumn);
            } else {
                paintDraggedColumn(g, draggedColumn);
            }
        }

        // Remove all components in the rendererPane.
        rendererPane.removeAll();
    }

    /**
     * BasicTableHeaderUI installs whatever this returns, so the group-aware handler below replaces
     * the basic one for press, drag, move and release.
     */
    protected MouseInputListener createMouseInputListener() {
        return new MouseInputHandler();
    }

    private Component getHeaderRenderer(final TableColumn aColumn) {
        // The view index is found by identity; a column absent from the model keeps -1, which is
        // then passed to the renderer.
        int columnIndex = -1;
        for(int i = 0; i < header.getColumnModel().getColumnCount(); i++) {
            if(aColumn == header.getColumnModel().getColumn(i)) {
                columnIndex = i;
                break;
            }
        }
        TableCellRenderer renderer = aColumn.getHeaderRenderer();
        if(renderer == null) {
            renderer = header.getDefaultRenderer();
        }
        return renderer.getTableCellRendererComponent(header.getTable(), aColumn.getHeaderValue(), false, false, -1, columnIndex);
    }

    private void paintDraggedColumns(final Graphics g, final GroupTableColumn draggedColumn) {
        final GroupTableHeader gHeader = (GroupTableHeader)header;
        final Rectangle draggedCellRect = gHeader.getHeaderRect(draggedColumn);
        // The group cell and, in the loop below, each member are shifted by the same dragged
        // distance, so the whole block moves as one.
        draggedCellRect.x += header.getDraggedDistance();
        paintCell(g, draggedCellRect, draggedColumn);

        for(final Enumeration enumeration = getGroupTableHeader().getTableColumns(draggedColumn).elements(); enumeration.hasMoreElements();) {
            final TableColumn aColumn = (TableColumn)enumeration.nextElement();
            paintDraggedColumn(g, aColumn);
        }
    }

    private void paintDraggedColumn(final Graphics g, final TableColumn draggedColumn) {
        final GroupTableHeader gHeader = (GroupTableHeader)header;
        final Rectangle draggedCellRect = gHeader.getHeaderRect(draggedColumn);
        // Example: a column whose slot starts at x=100, dragged 30 pixels left, has a
        // draggedDistance of -30 and is painted at x=70.
        draggedCellRect.x += header.getDraggedDistance();
        paintCell(g, draggedCellRect, draggedColumn);
    }

    private void paintCell(final Graphics g, final Rectangle cellRect, final TableColumn aColumn) {
        final Component component = getHeaderRenderer(aColumn);
        rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
    }

    /**
     * For a leaf this is its position in the column model, or -1 if absent; for a group it is the
     * smallest index among its members, its leftmost column. Example: members at 3 and 4 give 3; a
     * member missing from the model makes the result -1, and a group with no members gives
     * Integer.MAX_VALUE.
     */
    private int viewIndexForColumn(TableColumn aColumn) {
        if(aColumn instanceof GroupTableColumn) {
            int index = Integer.MAX_VALUE;
            Enumeration enumeration = getGroupTableHeader().getTableColumns((GroupTableColumn)aColumn).elements();
            while(enumeration.hasMoreElements()) {
                index = Math.min(index, viewIndexForColumn((TableColumn)enumeration.nextElement()));
            }
            return index;
        } else {
            TableColumnModel cm = header.getColumnModel();
            for(int column = 0; column < cm.getColumnCount(); column++) {
                if(cm.getColumn(column) == aColumn) {
                    return column;
                }
            }
        }
        return -1;
    }

    public class MouseInputHandler implements MouseInputListener {
        /**
         * Mouse x already accounted for; while resizing it advances only by the width the column
         * actually gained, so after a column reaches a width limit the pointer must come back past
         * this point before the width changes again.
         */
        private int lastEffectiveMouseX;

        /**
         * A hit within 3 pixels of either edge of the cell counts as a resize handle. The right
         * edge resizes the column itself; the left edge resizes the neighbour to its left, or that
         * neighbour's group when the point is in the upper third of the header.
         */
        public TableColumn getResizingColumn(Point p, TableColumn aColumn) {
            if(aColumn == null)return null;
            GroupTableHeader gHeader= (GroupTableHeader)header;
            final Rectangle r = gHeader.getHeaderRect(aColumn);
            // Shrinking by 3 pixels on each side leaves only the edge bands outside r; a point
            // inside r is not over a resize handle.
            r.grow(-3, 0);
            if(r.contains(p)) return null;
            // The middle of the shrunk cell tells a right-edge hit from a left-edge one. Example:
            // cell x=100, width 80 gives r x=103, width 74, midpoint 140; p.x=181 resizes aColumn,
            // p.x=101 resizes the column to its left.
            final int midPoint = r.x + r.width / 2;
            if(p.x >= midPoint) {
                return aColumn;
            } else {
                // For a group, viewIndexForColumn yields its leftmost member, so stepping back one
                // reaches the column just left of the whole group.
                int column = viewIndexForColumn(aColumn);
                column--;
                // No column to the left of the first one
                if(column < 0) return null;
                GroupTableColumn gColumn = gHeader.getGroup(column);
                // Upper third of the header is taken as the group row, so a left-edge hit there
                // resizes the whole group instead of its last member.
                if(gColumn != null && p.y < header.getHeight() / 3) {
                    return gColumn;
                }
                // Below the group row a left-edge hit resizes the leaf to the left, even when that
                // leaf belongs to a group.
                return gHeader.getColumnModel().getColumn(column);
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
            // State from any earlier gesture is cleared before this press decides on a new one.
            header.setDraggedColumn(null);
            header.setResizingColumn(null);
            header.setDraggedDistance(0);

            final Point p = e.getPoint();
            // First find which header cell was hit
            lastEffectiveMouseX = p.x;
            GroupTableHeader gHeader = (GroupTableHeader)header;
            TableColumn aColumn = gHeader.getColumnAtPoint(p);
            if(aColumn != null) {
                TableColumn resizingColumn = getResizingColumn(p, aColumn);
                // Resizing takes precedence: a press on a resizable edge starts a resize, and only
                // otherwise, when reordering is allowed, a drag of the hit column or group.
                if(canResize(resizingColumn)) {
                    header.setResizingColumn(resizingColumn);
                } else if(header.getReorderingAllowed()) {
                    header.setDraggedColumn(aColumn);
                }
            }
        }

        public void mouseMoved(MouseEvent e) {
            TableColumn aColumn = ((GroupTableHeader)header).getColumnAtPoint(e.getPoint());
            // The same resize test as mousePressed is used, so the resize cursor appears exactly
            // where a press would start a resize; a null column from the hit test simply gives the
            // default cursor.
            aColumn = getResizingColumn(e.getPoint(), aColumn);
            if(canResize(aColumn)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        public void mouseDragged(MouseEvent e) {
            int mouseX = e.getX();
            int deltaX = mouseX - lastEffectiveMouseX;

            // Nothing to do when the pointer has not moved relative to the last accounted
            // position.
            if(deltaX == 0) return;

            final TableColumn resizingColumn = header.getResizingColumn();
            final TableColumn draggedColumn = header.getDraggedColumn();
            // If we're resizing.
            if(resizingColumn != null) {
                TableColumn aColumn = resizingColumn;
                if(aColumn instanceof GroupTableColumn) {
                    // Resizing a group changes only its last member, so the group's right edge
                    // follows the mouse while its other members keep their widths.
                    aColumn = (TableColumn)getGroupTableHeader().getTableColumns((GroupTableColumn)aColumn).lastElement();
                }

                final int oldWidth = aColumn.getWidth();
                final int newWidth = oldWidth + deltaX;
                aColumn.setWidth(newWidth);
                aColumn.setWidth(newWidth);
                // TableColumn.setWidth clamps to the column's minimum and maximum, so the change
                // achieved can be smaller than deltaX. Example: width 20, minimum 15, deltaX -10
                // gives width 15 and an achieved delta of -5, so lastEffectiveMouseX moves only 5
                // to the left.
                final int acheivedDeltaX = aColumn.getWidth() - oldWidth;
                lastEffectiveMouseX += acheivedDeltaX;
            }

            // ... or if we're dragging.
            else if(draggedColumn != null) {
                if(draggedColumn instanceof GroupTableColumn) {
                    moveGroup(e, deltaX);
                } else {
                    move(e, deltaX);
                }
                // Reordering keeps its own offset in the header's dragged distance, so the mouse
                // position is taken as is.
                lastEffectiveMouseX = mouseX;
            } else {
                lastEffectiveMouseX = mouseX;
            }
        }

        public void mouseReleased(MouseEvent e) {
            // This must run before the dragged column is cleared, because its index is needed
            // here. With nothing dragged, viewIndexForColumn(null) matches no model column and
            // returns -1, so only the distance is reset.
            setDraggedDistance(0, viewIndexForColumn(header.getDraggedColumn()));
            header.setResizingColumn(null);
            header.setDraggedColumn(null);
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        private void setCursor(Cursor c) {
            // Compared by identity so the header cursor is only set when it actually changes.
            if(header.getCursor() != c) {
                header.setCursor(c);
            }
        }

        /**
         * moveColumn with equal from and to indices reorders nothing, but DefaultTableColumnModel
         * still fires columnMoved, which makes the header and table repaint at the new dragged
         * distance.
         */
        private void setDraggedDistance(final int draggedDistance, final int column) {
            header.setDraggedDistance(draggedDistance);
            if(column != -1) {
                header.getColumnModel().moveColumn(column, column);
            }
        }

        /**
         * The neighbour to the left of a column or of a group's leftmost member is returned as the
         * group containing it, if any, so a whole group counts as one neighbour; at the left end
         * the result is null.
         */
        private TableColumn getPreviousTableColumn(TableColumn aColumn) {
            final GroupTableHeader gHeader = (GroupTableHeader)header;
            int index;
            if(aColumn instanceof GroupTableColumn) {
                final GroupTableColumn gColumn = (GroupTableColumn)aColumn;
                final Enumeration enumeration = getGroupTableHeader().getTableColumns(gColumn).elements();
                index = Integer.MAX_VALUE;
                while(enumeration.hasMoreElements()) {
                    index = Math.min(index, viewIndexForColumn((TableColumn)enumeration.nextElement()));
                }
            } else {
                index = viewIndexForColumn(aColumn);
            }
            index--;
            if(index >= 0) {
                GroupTableColumn gColumn = gHeader.getGroup(index);
                if(gColumn == null) {
                    return header.getColumnModel().getColumn(index);
                } else {
                    return gColumn;
                }
            }
            return null;
        }

        /**
         * Mirror of getPreviousTableColumn, starting from the group's rightmost member; past the
         * last column the result is null.
         */
        private TableColumn getNextTableColumn(TableColumn aColumn) {
            final GroupTableHeader gHeader = (GroupTableHeader)header;
            int index;
            if(aColumn instanceof GroupTableColumn) {
                final GroupTableColumn gColumn = (GroupTableColumn)aColumn;
                final Enumeration enumeration = getGroupTableHeader().getTableColumns(gColumn).elements();
                index = Integer.MIN_VALUE;
                while(enumeration.hasMoreElements()) {
                    index = Math.max(index, viewIndexForColumn((TableColumn)enumeration.nextElement()));
                }
            } else {
                index = viewIndexForColumn(aColumn);
            }
            index++;
            if(index < gHeader.getColumnModel().getColumnCount()) {
                GroupTableColumn gColumn = gHeader.getGroup(index);
                if(gColumn != null)
                    return gColumn;
                else
                    return header.getColumnModel().getColumn(index);
            }

            return null;
        }

        private boolean canResize(TableColumn column) {
            // All three conditions are required: a column must have been found, the header must
            // allow resizing and the column itself must be resizable.
            return (column != null) && header.getResizingAllowed() && (column.getResizable());
        }

        private void moveGroup(MouseEvent e, int delta) {
            final TableColumnModel columnModel = header.getColumnModel();
            final GroupTableColumn draggedColumn = (GroupTableColumn)header.getDraggedColumn();
            int draggedDistance = header.getDraggedDistance();

            int hitColumnIndex;

            draggedDistance += delta;

            hitColumnIndex = viewIndexForColumn(draggedColumn);
            // Leftmost index the group can have while still fitting; it equals hitColumnIndex when
            // the group already ends at the last column. Example: 6 columns and a group of 2 at 4
            // and 5 give 4, so no move to the right.
            int lastColumn = header.getColumnModel().getColumnCount() - getGroupTableHeader().getTableColumnCount(draggedColumn);

            if(draggedDistance < 0 && hitColumnIndex != 0) {
                final TableColumn aColumn = getPreviousTableColumn(draggedColumn);
                final int width = aColumn.getWidth();
                // The group jumps over its left neighbour only once it has been dragged past half
                // that neighbour's width.
                if((-draggedDistance) > (width / 2)) {
                    int nbColumn = 1;
                    if(aColumn instanceof GroupTableColumn) {
                        nbColumn = getGroupTableHeader().getTableColumnCount((GroupTableColumn)aColumn);
                    }
                    // Members move left to right; moving the member at h to h - nbColumn shifts
                    // only the neighbour's columns, so members further right keep their indices
                    // for the next iteration.
                    for(int column = 0; column < getGroupTableHeader().getTableColumnCount(draggedColumn); column++) {
                        columnModel.moveColumn(hitColumnIndex + column, hitColumnIndex + column - nbColumn);
                    }
                    // The offset is carried over to the new slot so the block stays under the
                    // mouse. Example: neighbour width 80, distance -50 passes 40, so the group
                    // moves left and the distance becomes 30.
                    draggedDistance = width + draggedDistance;
                    hitColumnIndex -= nbColumn;
                }
            } else if(draggedDistance > 0 && hitColumnIndex != lastColumn) {
                final TableColumn aColumn = getNextTableColumn(draggedColumn);
                final int width = aColumn.getWidth();
                if(draggedDistance > (width / 2)) {
                    int nbColumn = 1;

                    if(aColumn instanceof GroupTableColumn) {
                        nbColumn = getGroupTableHeader().getTableColumnCount((GroupTableColumn)aColumn);
                    }
                    // Members move right to left here, so moving the rightmost member first leaves
                    // the indices of the members still to move unchanged.
                    for(int column = getGroupTableHeader().getTableColumnCount(draggedColumn) - 1; column >= 0; column--) {
                        columnModel.moveColumn(hitColumnIndex + column, hitColumnIndex + column + nbColumn);
                    }
                    // Example: neighbour width 80, distance 50 passes 40, so the group moves right
                    // and the distance becomes -30.
                    draggedDistance = -(width - draggedDistance);
                    hitColumnIndex += nbColumn;
                }
            }
            setDraggedDistance(draggedDistance, hitColumnIndex);
        }

        private void move(MouseEvent e, int delta) {
            final TableColumnModel columnModel = header.getColumnModel();

            int lastColumn = columnModel.getColumnCount() - 1;

            final TableColumn draggedColumn = header.getDraggedColumn();
            // Index of the dragged leaf before any move in this call; it is updated to follow the
            // column when a swap happens.
            int hitColumnIndex = viewIndexForColumn(draggedColumn);

            int draggedDistance = header.getDraggedDistance();

            draggedDistance += delta;
            // Shift columns

            GroupTableColumn gColumn = ((GroupTableHeader)header).getGroup(hitColumnIndex);
            if(draggedDistance < 0 && hitColumnIndex != 0) {
                final GroupTableColumn gPrevColumn = ((GroupTableHeader)header).getGroup(hitColumnIndex - 1);
                // Swapping one step left is allowed when both columns are ungrouped or belong to
                // the same group, so members only reorder inside their group.
                if(gColumn == null ? gPrevColumn == null : gColumn == gPrevColumn) {
                    final int width = columnModel.getColumn(hitColumnIndex - 1).getWidth();
                    if((-draggedDistance) > (width / 2)) {
                        columnModel.moveColumn(hitColumnIndex, hitColumnIndex - 1);
                        draggedDistance = width + draggedDistance;
                        hitColumnIndex--;
                    }
                } else if(gColumn == null && gPrevColumn != null) {
                    final int width = gPrevColumn.getWidth();
                    if((-draggedDistance) > (width / 2)) {
                        columnModel.moveColumn(hitColumnIndex, hitColumnIndex - getGroupTableHeader().getTableColumnCount(gPrevColumn));
                        draggedDistance = width + draggedDistance;
                        hitColumnIndex -= getGroupTableHeader().getTableColumnCount(gPrevColumn);
                    }
                }
            } else if(draggedDistance > 0 && hitColumnIndex != lastColumn) {
                final GroupTableColumn gNextColumn = ((GroupTableHeader)header).getGroup(hitColumnIndex + 1);
                // Same rule as the leftward case, checked against the column to the right.
                if(gColumn == null ? gNextColumn == null : gColumn == gNextColumn) {
                    final int width = columnModel.getColumn(hitColumnIndex + 1).getWidth();
                    if(draggedDistance > (width / 2)) {
                        columnModel.moveColumn(hitColumnIndex, hitColumnIndex + 1);
                        draggedDistance = -(width - draggedDistance);
                        hitColumnIndex++;
                    }
                } else if(gColumn == null && gNextColumn != null) {
                    // The jump threshold uses half of the neighbour group's width as getWidth
                    // reports it.
                    final int width = gNextColumn.getWidth();
                    if(draggedDistance > (width / 2)) {
                        columnModel.moveColumn(hitColumnIndex, hitColumnIndex + getGroupTableHeader().getTableColumnCount(gNextColumn));
                        draggedDistance = -(width - draggedDistance);
                        hitColumnIndex += getGroupTableHeader().getTableColumnCount(gNextColumn);
                    }
                }
            }

            // After the moves the column at hitColumnIndex is the dragged column itself, so this
            // keeps the header's dragged column consistent with its new index.
            header.setDraggedColumn(columnModel.getColumn(hitColumnIndex));
            setDraggedDistance(draggedDistance, hitColumnIndex);
        }
    }
}
