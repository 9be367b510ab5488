package com.brabetor.interfaces.settings.model;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.setting.SettingFinder;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.intellij.lang.annotations.Language;

/**
 * Describes how one setting object type is converted to and from XML and which other objects it
 * depends on.
 */
public interface SettingDefinition {
    ManagedObjectPrototype fromXML(final @Language("XML") String xmlDefinition, final SettingFinder finder, final SettingListener listener);

    @Language("XML")
    String toXML(final ManagedObject setting, final SettingFinder settingFinder);

    default SettingDependencies getDependenciesFor(final ManagedObject managedObject) {
        return SettingDependencies.NULL;
    }

    /**
     * Dependencies used for the export; by default those of {@link #getDependenciesFor(ManagedObject)}.
     */
    default SettingDependencies getDependenciesForExport(final ManagedObject managedObject, final SettingFinder settingFinder) {
        return getDependenciesFor(managedObject);
    }

    /**
     * Dependencies used for the import; by default those of {@link #getDependenciesFor(ManagedObject)}.
     */
    default SettingDependencies getDependenciesForImport(final ManagedObject managedObject) {
        return getDependenciesFor(managedObject);
    }

    default void registerObjectTypeWithSettingDefinition(Function<ObjectType, Boolean> containsFunctor){
        // do nothing
    }

    /**
     * When false, a setting already in the database is not expected to be updated by import.
     */
    default boolean allowUpdate() {
      return true;
    }

    /**
     * Keys offered as optional extras when exporting from a screen; none by default.
     */
    default Set<Key> getOptionalDepenciesForScreenExport(
            Db db,
            ManagedObject selectedMO,
            SettingFinder settingFinder) {
        return Collections.emptySet();
    }

    /**
     * Handles the setting already present in the database.
     * @param settingMoInDb
     * @param moSet
     * @param db
     * @return a List of warnings or an empty list if no warnings exist
     */
    default List<Message> handlePreviousSetting(final ManagedObject settingMoInDb, final MoSet moSet, final Db db) {
        return Collections.emptyList();
    }

}
