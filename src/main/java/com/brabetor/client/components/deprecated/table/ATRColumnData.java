/*
 * Holds one column's display name, looked up in ATRResource from the identifier, and its value
 * class, which defaults to Object; ATRTableModel reads both.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.attrib.client.resources.ATRResource;

@Deprecated
public class ATRColumnData
{
    private final String name;
    private final Class columnClass;

    public ATRColumnData( String identifier )
    {
        this( identifier, Object.class );
    }
    
    public ATRColumnData( String identifier, Class columnClass )
    {
        name = ATRResource.getString( identifier );
        this.columnClass = columnClass;
    }
    
    public Class getColumnClass()
    {
        return columnClass;
    }

    public String getName()
    {
        return name;
    }
}
