/*
 * Table model for index returns: each row object is shown as eleven columns, a date then ten
 * return horizons, by pairing accessor names with headings at the same position. Edit rights come
 * from the read-only flag given at construction, and column 0 reports Date.
 */
package com.brabetor.client.datamgt.index.returns;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.model.ObjectTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class IndexReturnsTableModel extends ObjectTableModel
{
    /**
     * Headings in column order; IndexReturnsTable looks one up by column index when confirming a
     * single-return delete, so this order must match accessorList.
     */
    public final static List COLUMN_HEADING_LIST = Arrays.asList(new String[]{
	        ATRResource.getString("index.returns.tablemodel.date"),
	        ATRResource.getString("index.returns.tablemodel.1month"),
	        ATRResource.getString("index.returns.tablemodel.2months"),
	        ATRResource.getString("index.returns.tablemodel.3months"),
	        ATRResource.getString("index.returns.tablemodel.6months"),
	        ATRResource.getString("index.returns.tablemodel.9months"),
	        ATRResource.getString("index.returns.tablemodel.ytd"),
	        ATRResource.getString("index.returns.tablemodel.1year"),
	        ATRResource.getString("index.returns.tablemodel.2years"),
	        ATRResource.getString("index.returns.tablemodel.3years"),
	        ATRResource.getString("index.returns.tablemodel.5years")
        });
    /**
     * Row property names read for each column, aligned one to one with COLUMN_HEADING_LIST.
     */
    private final static List accessorList = Arrays.asList(new String[]{
	        "date", "returnOver1Month", "returnOver2Months", "returnOver3Months",
	        "returnOver6Months", "returnOver9Months", "returnOverYTD", "returnOver1Year",
	        "returnOver2Years", "returnOver3Years", "returnOver5Years"
        });
    private final boolean rightReadOnly;

    public IndexReturnsTableModel(boolean isRightReadOnly)
    {
	// The model starts empty; rows arrive later through addObject.
	super(new ArrayList(0), accessorList, COLUMN_HEADING_LIST);
	rightReadOnly = isRightReadOnly;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
	if (rightReadOnly)
	{
	    return false;
	}

	// The date cell opens only for rows flagged new by IndexReturnsTable.create; every other cell
	// is editable whenever rights allow.
	if (column == 0)
	{
	    IndexPerfsRow indexPerfsRow = (IndexPerfsRow) getRowObject(row);
	    return indexPerfsRow.isNew();
	}

	return true;
    }

    @Override
    public Class getColumnClass(int columnIndex)
    {
	if (columnIndex == 0)
	{
	    return Date.class;
	}

	return super.getColumnClass(columnIndex);
    }
}
