/*
 * Resolves options for entities that use both an id and a configuration id, delegating setting
 * lookup to the base class's configuration-link query and option loading to the base class's
 * cache.
 */
package com.brabetor.functionaltools.calculationoptions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;

import java.util.Map;

public class DefaultCalculationOptionManager extends CalculationOptionManager {

    public DefaultCalculationOptionManager(Db db) {
        super(db);
    }

    @Override
    public Map<String, ManagedObject> getOptionValueMos(Integer portfId, Integer portfConfId) {
        return getDefaultOptionValueMos(portfId, portfConfId);
    }

    @Override
    public Integer getOrLoadSettingId(Integer portfId, Integer portfConfId) {
        return getOrLoadSettingIdWithConfig(portfId, portfConfId);
    }

}
