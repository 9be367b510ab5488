/*
 * Declares how composite return settings are looked up: a firm's list of settings, single lookups
 * by id or by code, and a check that a setting is associated with a firm.
 */
package com.brabetor.gips;

import com.brabetor.core.services.StatelessService;

import java.util.List;

public interface CompositeReturnSettingService extends StatelessService<CompositeReturnSettingService> {

    List<CompositeReturnSetting> getSettings(Integer firmId);

    /**
     * Both getSetting defaults return null, so callers get null unless an implementation overrides
     * them.
     */
    default CompositeReturnSetting getSetting(int returnSettingId) {
        return null;
    }

    default CompositeReturnSetting getSetting(String code) {
        return null;
    }

    boolean isAssociated(Integer firmId, Integer returnSettingId);
}
