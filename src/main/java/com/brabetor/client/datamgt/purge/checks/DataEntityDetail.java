package com.brabetor.client.datamgt.purge.checks;

import javax.swing.JPanel;

/**
 * Interface representing a panel defined for a data entity (entity type + entity id)
 */
public interface DataEntityDetail {
    /** @return Id of entity for which the check will be performed, null if nothing is selected */
    Integer getEntityId();

    /** @return Type id of the selectable entity */
    Integer getEntityTypeId();

    /** @return Panel dedicated to selectable entity */
    JPanel getPanel();

    /** @param entityId entityId ({@link #getEntityId()}) */
    void setEntity(Integer entityId);

    /** @return selected treatment def id and null if nothing is selected */
    Integer getTreatmentDefId();
}
