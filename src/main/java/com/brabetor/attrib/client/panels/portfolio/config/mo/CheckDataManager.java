/*
 * Read-only view of cached portfolio configuration links and of which portfolios have pending link
 * changes.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface CheckDataManager {

    boolean isModifiedPtf(Integer ptfId);

    List<ManagedObject> getConfigMos(Integer ptfId);

    List<ManagedObject> getConfigMos(Integer ptfId, Integer portfConfigId);

    void clear();
}
