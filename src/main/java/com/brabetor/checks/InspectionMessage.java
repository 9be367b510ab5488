package com.brabetor.checks;

/**
 * The Interface InspectionMessage. Interface to store message into inspection result.
 */
public interface InspectionMessage {

    /**
     * Gets the entity type id.
     * 
     * @return the entity type id
     */
    Integer getEntityTypeId();

    /**
     * Gets the status.
     * 
     * @return the status
     */
    Integer getStatus();

    /**
     * Gets the XML.
     * 
     * @return the XML
     */
    String getXml();
}
