/*
 * Converts managed objects of one type to XML and back through an XmlMo, and reports their
 * dependencies through a supplied function. It can also rename the copy already in the database so
 * an imported setting can take its code and name. fromXML wraps the XmlMo result in a prototype
 * builder. Once a subclass has called keepDbValuesForIgnoredField, the builder also gets one
 * override for each field the XmlMo ignores. handlePreviousSetting appends the database id to the
 * stored code and name, truncating them to fit each field's maximum length.
 */
package com.brabetor.interfaces.settings.util;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.interfaces.settings.model.ManagedObjectPrototype;
import com.brabetor.interfaces.settings.model.SettingDefinition;
import com.brabetor.interfaces.settings.model.SettingDependencies;
import com.brabetor.interfaces.settings.model.SettingListener;
import com.brabetor.setting.SettingFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.intellij.lang.annotations.Language;

public class DefaultSettingDefinition implements SettingDefinition {

    private final Function<ManagedObject, SettingDependencies> dependencies;
    protected final XmlMo xmlMo;
    /**
     * Off by default and turned on only by keepDbValuesForIgnoredField. It is read on each fromXML
     * call, so it affects only conversions made after it is set.
     */
    private boolean shouldKeepDbValuesForIgnoredField = false;


    public DefaultSettingDefinition(ObjectType instance) {
        // Without a dependency function, every object reports SettingDependencies.NULL.
        this(XmlMo.init(instance), mo -> SettingDependencies.NULL);
    }

    public DefaultSettingDefinition(ObjectType instance, Function<ManagedObject, SettingDependencies> dependencies) {
        this(XmlMo.init(instance), dependencies);
    }

    protected DefaultSettingDefinition(XmlMo xmlMo, Function<ManagedObject, SettingDependencies> dependencies) {
        this.dependencies = dependencies;
        this.xmlMo = xmlMo;
    }

    @Override
    public ManagedObjectPrototype fromXML(@Language("XML") String xml, SettingFinder settingFinder, SettingListener settingListener) {
        var prototypeBuilder = ManagedObjectPrototype.init(
            xmlMo.fromXml(xml, settingFinder, settingListener));
        if (shouldKeepDbValuesForIgnoredField) {
            prototypeBuilder.withValueCustomizer(keepDbValuesForIgnoredFields(xmlMo.getIgnoredField()));
        }
        return prototypeBuilder.get();
    }

    @Override
    public String toXML(ManagedObject managedObject, SettingFinder settingFinder) {
        return xmlMo.toXml(managedObject, settingFinder);
    }

    @Override
    public SettingDependencies getDependenciesFor(ManagedObject managedObject) {
        return dependencies.apply(managedObject);
    }

    protected void keepDbValuesForIgnoredField() {
        shouldKeepDbValuesForIgnoredField = true;
    }

    private static ManagedObjectPrototype.ValueOverrideFunction keepDbValuesForIgnoredFields(Set<Field> ignoredField) {
        // Chains one keepDbValueForField override per ignored field with andThen. An empty set
        // yields ValueOverrideFunction.NULL, and a single field yields its override alone.
        return ignoredField.stream()
            .map(ManagedObjectPrototype::keepDbValueForField)
            .reduce(ManagedObjectPrototype.ValueOverrideFunction::andThen)
            .orElse(ManagedObjectPrototype.ValueOverrideFunction.NULL);
    }

    @Override
    public List<Message> handlePreviousSetting(ManagedObject settingMoInDb, MoSet moSet, Db db) {
        // Both updates go into moSet under the database object's key, code first and then name;
        // the returned list is always new and empty.
        updatePreviousCodeForUnicity(moSet, settingMoInDb);
        updatePreviousNameForUnicity(moSet, settingMoInDb);

        return new ArrayList<>();
    }

    public static void updatePreviousCodeForUnicity(MoSet moSet, ManagedObject settingMoInDb) {
        StringField codeField = settingMoInDb.getObjectType().getCodeField();
        if (codeField != null) {
            // The suffix is built from the id field's value; with id 42 it is " [42]", five
            // characters.
            String suffix = " ["+ settingMoInDb.get(settingMoInDb.getObjectType().getIdField()) +"]";

            String code = Optional.ofNullable(settingMoInDb.get(codeField)).orElse("");
            // The suffix is kept whole and the code is cut to fit. With max length 10, code
            // ABCDEFGH and id 42, this gives 5 and the result ABCDE [42]; a null code gives just "
            // [42]". The suffix must not be longer than the max length, since a negative end index
            // makes substring throw.
            int codeMaxLength = codeField.getMaxLength() - suffix.length();
            String truncatedCode = code.substring(0, Math.min(code.length(), codeMaxLength));

            moSet.update(settingMoInDb.getKey(), codeField, truncatedCode + suffix);
        }
    }

    public static void updatePreviousNameForUnicity(MoSet moSet, ManagedObject settingMoInDb) {
        StringField namingField = settingMoInDb.getObjectType().getNamingField();
        if (namingField != null) {
            String name = Optional.ofNullable(settingMoInDb.get(namingField)).orElse("");
            String suffix = " ["+ settingMoInDb.get(settingMoInDb.getObjectType().getIdField()) +"]";
            // Follows the same rule as the code: a long name is cut to the max length minus the
            // suffix length, so name plus suffix fills namingField exactly.
            int nameMaxLength = namingField.getMaxLength() - suffix.length();
            String truncatedName = name.substring(0, Math.min(name.length(), nameMaxLength));
            moSet.update(settingMoInDb.getKey(), namingField, truncatedName + suffix);
        }
    }

}
