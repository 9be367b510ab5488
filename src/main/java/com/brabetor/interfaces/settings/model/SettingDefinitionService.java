/*
 * Looks up setting definitions by object type or by MO code, with a variant that rejects a missing
 * definition.
 */
package com.brabetor.interfaces.settings.model;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.services.StatelessService;

public interface SettingDefinitionService extends StatelessService {

    SettingDefinition get(final ObjectType objectType);

    SettingDefinition get(String moCode);

    default SettingDefinition getNotNull(final ObjectType objectType) {
        final SettingDefinition settingDefinition = get(objectType);
        // A null lookup becomes an InvalidCodeException naming the type, so getNotNull never
        // returns null.
        if (settingDefinition == null) {
            throw new InvalidCodeException(
                    "Setting Definition not defined for this object type " + objectType.getName());
        }
        return settingDefinition;
    }

}
