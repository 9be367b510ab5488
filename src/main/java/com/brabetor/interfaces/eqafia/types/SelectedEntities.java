package com.brabetor.interfaces.eqafia.types;

import com.brabetor.interfaces.common.types.EntitySelection;

import java.io.Serializable;

/**
 * Entities of a calculation launch: the ordinal of an {@link EntitySelection}, the id of the
 * portfolio or portfolio group, and the portfolio configuration id.
 */
public class SelectedEntities implements Serializable {

    private int entitySelection;

    private int entityId;

    private int configurationId;

    public SelectedEntities(int entitySelection, int entityId, int configurationId) {
        this.entitySelection = entitySelection;
        this.entityId = entityId;
        this.configurationId = configurationId;
    }

    public SelectedEntities() {
    }

    /**
     * @return the ordinal of the {@link EntitySelection}
     */
    public int getEntitySelection() {
        return entitySelection;
    }

    public void setEntitySelection(int entitySelection) {
        this.entitySelection = entitySelection;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public int getConfigurationId() {
        return configurationId;
    }

    public void setConfigurationId(int configurationId) {
        this.configurationId = configurationId;
    }
}
