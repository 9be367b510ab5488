package com.brabetor.client.actions;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.Icon;

/**
 * Lets the caller of an open-frame action replace its name, description, icon and unit right. A
 * method that returns null leaves the action's own value.
 */
public interface ActionPropertiesProvider {

    /**
     * Changes nothing: the action keeps all its own values.
     */
    ActionPropertiesProvider NULL = new ActionPropertiesProvider() {
        @Override
        public String getName() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public Icon getIcon() {
            return null;
        }

        @Override
        public ManagedObject getUnitRight() {
            return null;
        }
    };

    String getName();

    String getDescription();

    Icon getIcon();

    ManagedObject getUnitRight();
}
