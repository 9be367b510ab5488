package com.brabetor.client.datamgt.index.returns;

import com.brabetor.gui.GUINumericField;
import com.brabetor.model.drim.IndexPerformances;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Objects of this class are used to edit the return cell: the return over the period of the
 * cell's IndexPerformances is edited in a numeric field, and the same IndexPerformances, holding
 * the new return, is the editor value. An empty field gives NaN, the value of a deleted return.
 * A return entered is also held by the cell's row, where the panel finds the returns to save.
 */
class IndexReturnCellEditor extends AbstractCellEditor implements TableCellEditor
{
    private final GUINumericField numericField = new GUINumericField();
    private IndexPerformances indexPerformances;
    private IndexPerfsRow indexPerfsRow;

    IndexReturnCellEditor()
    {
        // Enter ends the edit, as in a table's text editors.
        numericField.addActionListener(event -> stopCellEditing());
    }

    /**
     * @param type 1 (percent), 2 (integer) or 3 (decimal), as for {@link GUINumericField#setType(int)}
     */
    public void setType(int type)
    {
        numericField.setType(type);
    }

    public void setDecimals(int decimals)
    {
        numericField.setDecimals(decimals);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        indexPerformances = (IndexPerformances) value;
        IndexReturnsTable indexReturnsTable = (IndexReturnsTable) table;
        indexPerfsRow = (IndexPerfsRow) indexReturnsTable.getIndexReturnsTableModel().getRowObject(indexReturnsTable.getRowTranslation(row));
        numericField.setValue(indexPerformances == null ? null : indexPerformances.getReturnOverThePeriod());
        return numericField;
    }

    @Override
    public Object getCellEditorValue()
    {
        if (indexPerformances != null)
        {
            String text = numericField.getText();
            indexPerformances.setReturnOverThePeriod(text == null || text.trim().isEmpty() ? Double.NaN : numericField.getValue());
            if (!Double.isNaN(indexPerformances.getReturnOverThePeriod()))
            {
                indexPerfsRow.getIndexPerformancesTable().put(indexPerformances.getPk().getFrequencyId(), indexPerformances);
            }
        }
        return indexPerformances;
    }
}
