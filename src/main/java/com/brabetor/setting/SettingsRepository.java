/*
 * Resolves a setting ObjectType by its name.
 */
package com.brabetor.setting;

import com.brabetor.core.metamodel.ObjectType;

public interface SettingsRepository {

    ObjectType get(String name);
}
