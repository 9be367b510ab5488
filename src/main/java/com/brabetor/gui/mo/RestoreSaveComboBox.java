/*
 * Saves a combo box's selected managed object as a user preference keyed by screen code and
 * component name, and restores it later by looking the stored id up in a MoSet. Saving writes the
 * object's id field value as text, or null when nothing is selected, and does so only when
 * component restoring is enabled.
 */
package com.brabetor.gui.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.UserPreferencesManager;

public class RestoreSaveComboBox {

    /**
     * The stored id is used only when no object is already selected and the type has a single key
     * field; for example, id 42 with no selection looks up key 42 and returns that object if
     * found, otherwise null.
     */
    static ManagedObject restoreItem(Integer itemId, ObjectType objectType, ManagedObject selectedObject, MoSet moSet) {
        if (itemId == null) {
            return selectedObject;
        }

        if (selectedObject != null) {
            return selectedObject;
        }

        if (objectType.getKeyFields().size() > 1) {
            return selectedObject;
        }

        ManagedObject managedObject = moSet.findMo(KeyBuilder.createSingle(objectType, itemId));
        if (managedObject != null) {
            return managedObject;
        }

        return selectedObject;
    }

    public static ManagedObject restoreComponentPreferences(String screenCode, String name, ObjectType objectType,
            ManagedObject selectedObject, MoSet moSet) {
        String value = UserPreferencesManager.getComponentValue(screenCode, name);
        Integer itemID = IntegerUtils.getInteger(value);

        return restoreItem(itemID, objectType, selectedObject, moSet);
    }

    public static void saveComponentPreferences(String screenCode, String name, ObjectType objectType,
            ManagedObject selectedObject) {
        if (!UserPreferencesManager.isRestoreComponentEnabled()) {
            return;
        }

        String value = null;
        if (selectedObject != null) {
            Field field = objectType.getIdField();
            value = selectedObject.get(field) + "";
        }

        UserPreferencesManager.setComponentValue(screenCode, name, value);
    }
}
