/*
 * Holds every entity fetched from the entity service when it is constructed, one row per entity.
 * Each column is read through the accessor name at its position and shown under the heading at the
 * same position; columns 0, 3 and 4 have empty headings because EntityTableRenderer draws them as
 * icons.
 */
package com.brabetor.framework.baas.client.table;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.ApplicationException;
import com.brabetor.framework.baas.UserManagementDataAccess;
import com.brabetor.gui.model.ObjectTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityTableModel extends ObjectTableModel {
    /** Constant <code>log</code> */
    protected static Log log = LogFactory.getLog(EntityTableModel.class);

    /**
     * Both lists must keep the same five entries in the same order, since column i shows accessor
     * i under heading i.
     */
    private static final List columnHeadingList = Arrays.asList(new String[] {
        "", ATRResource.getString("label.text.name"), ATRResource.getString("label.text.code"), "", ""});
    private static final List accessorList = Arrays.asList(new String[] {
    "type", "name", "code", "aliveFlag", "securityFlag"});

    public EntityTableModel() {
        super(new ArrayList(0), accessorList, columnHeadingList);
        setDefaultData();
    }

    /**
     * Populates the data rows for the table model.
     */
    public void setDefaultData()
    {
            try
            {
                    // If loading fails the error is only logged and the model keeps the rows it
                    // had, which is none right after construction.
                    Collection allEntities = UserManagementDataAccess.getProvider().getEntityService().getAllEntities();
                    setObjects(allEntities);
            }
            catch (ApplicationException ex)
            {
                    log.error("An error occured while retrieving entities",ex);
            }
    }

}
