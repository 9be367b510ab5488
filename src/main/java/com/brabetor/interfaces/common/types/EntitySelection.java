package com.brabetor.interfaces.common.types;

/**
 * What the entity of a calculation launch stands for. A selection crosses the services as its
 * ordinal (see SelectedEntities), so the order of the constants must not change.
 */
public enum EntitySelection {

    /**
     * All the portfolios.
     */
    ALL,
    /**
     * One portfolio.
     */
    PTF,
    /**
     * A portfolio group.
     */
    PTF_GROUP
}
