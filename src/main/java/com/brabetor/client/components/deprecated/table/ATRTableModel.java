/*
 * Table model whose rows are Vectors held in dataVector, each giving cell values by column index.
 * Column names and classes come from the ATRColumnData array. setData and setDatas both replace
 * the row list by reference and report every row as inserted.
 */
package com.brabetor.client.components.deprecated.table;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

@Deprecated
public class ATRTableModel extends AbstractTableModel
{
  private boolean editable = true;

 protected Vector dataVector = new Vector();

  private final ATRColumnData[] columnDatas;

  public boolean isEditable()
  {
	 return editable;
  }

  public void setEditable( boolean editable )
  {
	 this.editable = editable;
  }

  public ATRTableModel( ATRColumnData[] columnDatas )
  {
    this.columnDatas = columnDatas;
  }

  public void setData( Vector data )
  {
    dataVector = data;
    // Three rows fire fireTableRowsInserted(0, 2); an empty vector fires (0, -1). The vector is
    // kept, not copied, so later changes to it fire no events.
    fireTableRowsInserted( 0, getRowCount() - 1 );
  }

  public Vector getDatas()
  {
    return dataVector;
  }

  public int getRowCount()
  {
    return dataVector == null ? 0 : dataVector.size();
  }

  public int getColumnCount()
  {
    return columnDatas.length;
  }

  public String getColumnName( int columnIndex )
  {
    return columnDatas[ columnIndex ].getName();
  }

  /**
   * Each row Vector must hold at least getColumnCount() cells.
   */
  public Object getValueAt( int row, int column )
  {
    Vector vRow = (Vector) dataVector.get( row );

    return vRow.get( column );
  }

  public Class getColumnClass( int columnIndex )
  {
    return columnDatas[ columnIndex ].getColumnClass();
  }

  /**
   * Matches the resolved display name, not the resource identifier, and returns -1 when no column
   * has that name.
   */
  public int findColumn( String columnName )
  {
    for( int i = 0; i < columnDatas.length; i++ )
    {
      if( columnName.equals( columnDatas[ i ].getName() ) )
        return i;
    }

    return -1;
  }

  public void setDatas( Vector data )
  {
    dataVector = data;
    fireTableRowsInserted( 0, getRowCount() - 1 );
  }

}
