/*
 * Setting definition whose XML import writes straight into a MoSet through handleXmlImport instead
 * of returning a prototype, so fromXML is disabled for it.
 */
package com.brabetor.interfaces.settings.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.setting.SettingFinder;

import org.intellij.lang.annotations.Language;

public interface LegacySettingDefinition extends SettingDefinition {

    @Override
    default ManagedObjectPrototype fromXML(@Language("XML") String xml, SettingFinder settingFinder, SettingListener settingListener) {
        // Callers must send this type to handleXmlImport, because reaching fromXML always throws.
        throw new UnsupportedOperationException("Should not be called - see method handleXmlImport(...)");
    }


    void handleXmlImport(
            @Language("XML") String xml,
            MoSet moSet,
            SettingFinder finder,
            LegacyMessageHandler messageHandler,
            NextIdProvider nextIdProvider,
            Db db);

    /**
     * Supplies the next id for a given object type during the import.
     */
    interface NextIdProvider {
        Integer getNextId(final ObjectType objectType);
    }
}
