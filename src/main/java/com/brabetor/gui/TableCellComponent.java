/*
 * Prepares table cell renderer and editor components the same way: it applies the table font while
 * keeping an italic or bold style, and gives unselected rows alternating white and
 * GUITable.DEFAULT_BACKGROUND_COLOR backgrounds.
 */
package com.brabetor.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TableCellComponent implements GUITable.TableCellComponentFunctor {
  @Override
  public Component prepareRenderer(JTable table, JComponent component, TableCellRenderer renderer, int row, int column) {
    return prepare(table, component, row, column);
  }

  @Override
  public Component prepareEditor(JTable table, JComponent component, TableCellEditor editor, int row, int column) {
    return prepare(table, component, row, column);
  }

  @Override
  public Component prepare(JTable table, JComponent component, int row, int column) {
    // Null components are returned unchanged.
    if (component == null) {
      return component;
    }
    // Only one style is kept, so a bold italic font keeps only italic.
    if (component.getFont().isItalic())
      component.setFont(table.getFont().deriveFont(Font.ITALIC));
    else if (component.getFont().isBold())
      component.setFont(table.getFont().deriveFont(Font.BOLD));
    else
      component.setFont(table.getFont());

    // Striping replaces only a null, white or default background, so a color set by a renderer
    // survives; row 0 becomes white and row 1 the default color.
    if (!table.isCellSelected(row, column) && ((component.getBackground() == null) || component.getBackground().equals(Color.WHITE)
        || component.getBackground().equals(GUITable.DEFAULT_BACKGROUND_COLOR))) {
      // +++ Lackfarben +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      // nicht, wenn die Zelle gerade ausgewaehlt wurde ---------------------
      // und nur, wenn kein Hintergrund gesetzt wurde
      // oder weiss oder die Standard-Hintergrundfarbe
      if (row % 2 == 0)
        component.setBackground(Color.white);
      else
        component.setBackground(GUITable.DEFAULT_BACKGROUND_COLOR);
    }
    // paint the cell background
    component.setOpaque(true);
    return component;
  }

}
