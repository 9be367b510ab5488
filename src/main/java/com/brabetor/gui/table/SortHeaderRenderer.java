/*
 * Renders each header cell of a JTable as one panel, with a centred multi-line text label and a
 * sort-direction icon on its east side. Each call copies the header's foreground, background and
 * font onto the text. For a GUITable whose model is a TableSorter, it shows the up or down icon
 * only in the view column that matches the sorter's sort column. When groupable, it trims the
 * column name to the part after the last separator. The same panel is reused for every header
 * cell, so each call overwrites its text, border and tooltip.
 */
package com.brabetor.gui.table;

import com.brabetor.gui.GUITable;
import com.brabetor.gui.MultiLineLabel;
import com.brabetor.gui.MultiLineToolTip;
import com.brabetor.gui.model.TableSorter;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer showing a sort direction icon for a {@link GUITable} backed
 * by a {@link TableSorter}. When groupable, only the part of the column name
 * after the last {@value #tableGroupSeparator} is shown.
 */
public class SortHeaderRenderer extends JPanel implements TableCellRenderer {

   private final Icon upIcon = IconsResource.getImageIcon("sort.up");
   private final Icon downIcon = IconsResource.getImageIcon("sort.down");

   /**
    * Backslash followed by a space; for example, "Group\ Name" is shown as "Name", because the
    * substring starts two characters past the found index.
    */
   private static final String tableGroupSeparator = "\\ ";

   private final JLabel iconLabel;

   private final MultiLineLabel textLabel;

   private boolean groupable = false;

   public SortHeaderRenderer() {

      iconLabel = new JLabel();
      textLabel = new MultiLineLabel();

      setLayout(new BorderLayout());
      add(textLabel, BorderLayout.CENTER);
      textLabel.setHorizontalAlignment(SwingConstants.CENTER);
      add(iconLabel, BorderLayout.EAST);
      setOpaque(true);
   }

   public void setGroupable(boolean b) {
      this.groupable = b;
   }

   public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column) {

      if (table != null) {
         JTableHeader header = table.getTableHeader();
         if (header != null) {
            textLabel.setForeground(header.getForeground());
            textLabel.setBackground(header.getBackground());
            textLabel.setFont(header.getFont());
         }
      }

      // Use icons in cells only with TableSorter
      if (table instanceof GUITable) {
         if (table.getModel() instanceof TableSorter) {
            TableSorter sorter = (TableSorter) table.getModel();
            int colModel = sorter.getSortColumn();
            int colView = table.convertColumnIndexToView(colModel);
            // The sorter's column is a model index, while column is a view index, so the sort
            // column is converted before it is compared.
            if (colView == column) {
               iconLabel.setIcon(sorter.getAscending(colModel) ? upIcon : downIcon);
            }
            else {
               // The panel is shared by every header cell, so without this reset the icon set for
               // the sorted column would also appear in the next columns rendered.
               iconLabel.setIcon(null);
            }
         }
      }

      // A null header value gives empty text and an empty tooltip.
      String str = ((value == null) ? "" : value.toString());

      //detect multiple columns
      if (isGroupable()) {
         int index = str.lastIndexOf(tableGroupSeparator);
         if (index != -1)
            str = str.substring(index + tableGroupSeparator.length());
      }

      textLabel.setText(str);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));

      // The tooltip shows the trimmed text, not the full grouped name.
      setToolTipText(textLabel.getText());
      return this;
   }

   boolean isGroupable() {
      return groupable;
   }

   /**
    * The tooltip gets no text here; its text comes from setToolTipText in the renderer call above.
    */
   public JToolTip createToolTip() {
      // do not set the tooltip text
      MultiLineToolTip ttip = new MultiLineToolTip();
      ttip.setComponent(this);
      return ttip;
   }

}
