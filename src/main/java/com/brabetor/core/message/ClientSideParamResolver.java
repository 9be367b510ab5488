/*
 * Resolves message parameters to display text using only objects already held in a ReadOnlyMoSet.
 * Fields and types get the description handler's names, or their raw names. A key tries, in order,
 * the type's custom stringifier, a language-specific row, the object's own naming field, and
 * finally the key's own text.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.List;
import java.util.Locale;

class ClientSideParamResolver implements ParamResolver {

    private final ReadOnlyMoSet moSet;
    private final MoDescriptionHandler handler;
    private final ObjectTypeProvider repository;

    ClientSideParamResolver(ReadOnlyMoSet moSet, MoDescriptionHandler handler, ObjectTypeProvider repository) {
        this.moSet = moSet;
        this.handler = handler;
        this.repository = repository;
    }

    public String resolve(Key key, Locale locale) {
        ObjectType type = key.getObjectType();

        ObjectType lgObjectType = TypeStringifiers.getLgType(type);
        List<Field> idFields = type.getKeyFields();
        StringField namingField = TypeStringifiers.getNamingField(type);

        // A custom stringifier wins only when the object itself is in the set; otherwise the
        // lookup goes on below.
        MoStringifier moStringifier = TypeStringifiers.getStringifier(type);
        if (moStringifier != null) {
            ManagedObject mo = moSet.findMo(key);
            if (mo != null) {
                return moStringifier.toString(mo, moSet);
            }
        }

        // The language route needs a language type and at most one key field, since that single id
        // value is what ties the language row back to this object.
        if ((lgObjectType != null) && (idFields.size() <= 1)) {
            if(namingField == null) {
                return key.toString();
            }
            Field idField = idFields.get(0);
            List<Field> lgKeyFields = lgObjectType.getKeyFields();
            KeyBuilder keyBuilder = KeyBuilder.init(lgObjectType);
            // Builds the language row's key. Each key field that links to this type gets the
            // object's id, and every other key field gets the language code. For example, with key
            // fields (parent link, language) and an English set, the key becomes (id, "en").
            for (Field lgField : lgKeyFields) {
                if ((lgField instanceof LinkField) && ((LinkField) lgField).getTargetType().equals(type)) {
                    keyBuilder.set(lgField, key.getValue(idField));
                } else {
                    // The language comes from the set's current locale, not from the locale
                    // argument.
                    keyBuilder.set(lgField, this.moSet.getCurrentLocale().getLanguage());
                }
            }
            StringField lgNamingField = TypeStringifiers.getLgField(namingField);
            ManagedObject lgMo = moSet.findMo(keyBuilder.getKey());
            // With no language row in the set, falls back to the object's own naming field.
            if (lgMo == null) {
                return resolveNoLg(key);
            }
            return lgMo.get(lgNamingField);
        } else {
            return resolveNoLg(key);
        }
    }

    /**
     * Uses the handler's name when a description handler was given, otherwise the field's raw
     * name.
     */
    public String resolve(Field field, Locale local) {
        if (this.handler != null) {
            return handler.getName(field);
        } else {
            return field.getName();
        }
    }

    public String resolve(ObjectType objectType, Locale local) {
        if (this.handler != null) {
            return handler.getName(objectType);
        } else {
            return objectType.getName();
        }
    }

    public ObjectTypeProvider getRepository() {
        return repository;
    }

    /**
     * Reads the naming field when the type has one and the object is in the set; otherwise the
     * key's own text stands in.
     */
    private String resolveNoLg(Key key) {
        ObjectType objectTypeFromTable = key.getObjectType();
        StringField namingField = TypeStringifiers.getNamingField(objectTypeFromTable);
        if(namingField == null) {
            return key.toString();
        }
        ManagedObject mo = this.moSet.findMo(key);
        if(mo != null) {
            return mo.get(namingField);
        } else {
            return key.toString();
        }
    }
}
