/*
 * Draws the icon cells of UserTable: for column 0 a group or user icon, for column 4 an enabled or
 * disabled icon. Each row is mapped from view to model index the same way UserTable.getRowIndex
 * does, and the TechUser is read from the table's UserTableModel. The casts only succeed on a
 * UserTable whose real model is a FilterTableModel.
 */
package com.brabetor.framework.baas.client.table;

import com.brabetor.framework.baas.client.AASIcons;
import com.brabetor.gui.GUITable;
import com.brabetor.gui.model.FilterTableModel;
import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.model.tech.TechUser;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class UserTableRenderer extends DefaultTableCellRenderer {

  public Component getTableCellRendererComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final boolean hasFocus,
                                                 final int row,
                                                 final int column) {

      // The superclass call applies selection and focus colours, then the text and icon are
      // replaced for the two icon columns.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      final FilterTableModel filterModel = (FilterTableModel) ((GUITable)table).getRealModel();
      //the row of the table uses an index shift due to the apply of the filters
      final int realRow = ((GUITable)table).getRowTranslation(row);
      // Sorter translation and filter mapping together turn a view row such as 0 into the model
      // index of the user actually shown there.
      final int index = filterModel.getRowIndex(realRow);

      UserTable t = (UserTable) table ;
      final ObjectTableModel model = t.getUserTableModel();
      final TechUser user = (TechUser) model.getRowObject(index);

      if (column==0) {
          this.setText("");
          // The renderer component is reused across cells, so text and icon are cleared first, and
          // a flag other than 0 or 1 leaves the cell empty.
          this.setIcon(null);

          // flag 1 = group, 0 = user
          if ((user.getTechUserFlag()!= null) && (user.getTechUserFlag().intValue() == 1)) {
              this.setIcon(AASIcons.GROUP_ICON_16);
          } else if ((user.getTechUserFlag()!= null) && (user.getTechUserFlag().intValue() == 0)) {
              this.setIcon(AASIcons.USER_ICON_16);
          }

      } else if (column==4) {
          this.setText("");
          // Likewise, a status other than 1 or 2 leaves this cell with no icon.
          this.setIcon(null);
          // status 1 = enabled, 2 = disabled
          if ((user.getTechUserStatus() != null) && (user.getTechUserStatus().intValue() == 1)) {
              this.setIcon(AASIcons.ENABLE_ICON_16);
          } else if ((user.getTechUserStatus() != null) && (user.getTechUserStatus().intValue() == 2)) {
              this.setIcon(AASIcons.DISABLE_ICON_16);
          }
      }


      return this;
  }
}
