/*
 * Renders an index return cell as a number and picks its text colour from the record and the row.
 */
package com.brabetor.client.datamgt.index.returns;

import com.brabetor.gui.GUITable;
import com.brabetor.gui.model.ObjectTableModel;
import com.brabetor.gui.table.renderers.GUINumericFieldCellRenderer;
import com.brabetor.model.drim.IndexPerformances;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Objects of this class are used to render the return cell.
 *
 */
class IndexReturnCellRenderer extends GUINumericFieldCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The value must be an IndexPerformances and the table an IndexReturnsTable; the view row
        // is translated before fetching the row object.
        IndexPerformances indexPerformances = (IndexPerformances) value;
        ObjectTableModel model = ((IndexReturnsTable) table).getIndexReturnsTableModel();
        IndexPerfsRow indexPerfsRow = (IndexPerfsRow) model.getRowObject(((GUITable) table).getRowTranslation(row));
        // Only the period return is shown. Blue is applied after red, so a record that is not
        // alive in a new or updated row shows blue.
        super.getTableCellRendererComponent(table, indexPerformances.getReturnOverThePeriod(), isSelected, hasFocus, row, column);
        if (!indexPerformances.isAlive())
        {
            setForeground(Color.red);
        }

        if (indexPerfsRow.isNew())
        {
            setForeground(Color.blue);
        }

        if (((IndexReturnsTable) table).getUpdatedIndexReturnsList().contains(indexPerformances))
        {
            setForeground(Color.blue);
        }
        return this;
    }
}
