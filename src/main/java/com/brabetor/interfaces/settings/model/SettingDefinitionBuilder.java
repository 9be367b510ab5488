/*
 * Factory interface that produces a SettingDefinition through create.
 */
package com.brabetor.interfaces.settings.model;

@SuppressWarnings("UnusedDeclaration")
public interface SettingDefinitionBuilder {
    SettingDefinition create();

}
