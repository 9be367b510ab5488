/*
 * Resolves a display name for a key and locale, and caches each result, fallbacks included, per
 * instance so a pair is only queried once. If the key's object type has a language table, that
 * table's translated naming field is read, matched on the key's id and the locale's language code.
 * Otherwise, or if that read throws, the naming or code field is read from the key's own table. If
 * that field is missing or the read fails, the key's toString is the result.
 */
package com.brabetor.functionaltools.reporting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LgManagerImpl implements LgManager {

    private final Db db;
    /**
     * Grows by one entry per distinct key and locale pair and is never cleared.
     */
    private final Map<KeyPair<Key, Locale>, String> translatedNameByKeyLocale;

    public LgManagerImpl(Db db) {
        this.db = db;
        this.translatedNameByKeyLocale = new HashMap<>();
    }

    @Override
    public String resolve(Key key, Locale locale) {
        KeyPair<Key, Locale> keyPair = new KeyPair<>(key, locale);
        String translatedName = translatedNameByKeyLocale.get(keyPair);
        if (translatedName != null) {
            return translatedName;
        }
        ObjectType lgType = TypeStringifiers.getLgType(key.getObjectType());
        // A type without a language table has no translations, so its name comes from its own
        // table.
        if (lgType == null) {
            translatedName = resolveNoLg(key);
        } else {
            translatedName = translate(keyPair, lgType);
        }
        translatedNameByKeyLocale.put(keyPair, translatedName);
        return translatedName;
    }

    private String translate(KeyPair<Key, Locale> keyPair, ObjectType lgType) {
        Key key = keyPair.getFirst();
        try {
            ObjectType type = key.getObjectType();
            StringField namingField = getNamingField(type);
            StringField lgNamingField = TypeStringifiers.getLgField(namingField);
            // Selects only the translated naming field from the language rows that match
            // createLgConstraint.
            try (Query query = db .getQueryBuilder(lgType, createLgConstraint(keyPair, lgType))
                                  .select(lgNamingField)
                                  .getQuery()) {
                ManagedObject lgMo = query.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
                return lgMo.get(lgNamingField);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException thrown while building or running the query falls back to the
            // untranslated name.
            return resolveNoLg(key);
        }
    }

    private Constraint createLgConstraint(KeyPair<Key, Locale> keyPair, ObjectType lgType) {

        Key key = keyPair.getFirst();
        ObjectType type = key.getObjectType();

        // Typogen values are identified by both a type id and a value id, which the generic walk
        // below cannot express. They are therefore matched explicitly on language, type id and
        // value id.
        if (TTypogenValueType.INSTANCE.equals(type)) {
            return Constraints.and(Constraints.equal(TTypogenValueLgType.LANGUAGE_ISO_CODE, keyPair.getSecond().getLanguage()),
                                   Constraints.equal(TTypogenValueLgType.TYPOGEN_TYPE_ID, key.getValue(TTypogenValueType.TYPOGEN_TYPE_ID)),
                                   Constraints.equal(TTypogenValueLgType.TYPOGEN_VALUE_ID, key.getValue(TTypogenValueType.ID)));
        }

        List<Field> lgKeyFields = lgType.getKeyFields();
        Constraint constraint = null;
        // A key field that links back to the key's type is matched with the key's id, and every
        // other key field is matched with the language code. For example, key fields (item link,
        // language) with a French locale give item link equal to the key id and language equal to
        // "fr". The constraint starts as null and goes into Constraints.and on the first field.
        for (Field lgField : lgKeyFields) {
            if ((lgField instanceof LinkField) &&
                ((LinkField) lgField).getTargetType() == type) {
                Field idField = type.getIdField();
                constraint = Constraints.and(constraint, Constraints.equal(lgField, key.getValue(idField)));
                continue;
            }
            Locale locale = keyPair.getSecond();
            constraint = Constraints.and(constraint, Constraints.equal(lgField, locale.getLanguage()));
        }
        return constraint;
    }

    private String resolveNoLg(Key key) {
        ObjectType objectTypeFromTable = key.getObjectType();
        StringField namingField = getNamingField(objectTypeFromTable);
        // With neither a naming field nor a code field there is nothing to select, so the key's
        // own text is used without a query.
        if (namingField == null) {
            return key.toString();
        }
        try (Query query = db.getQueryBuilder(objectTypeFromTable, Constraints.getConstraintFromKey(key))
                             .select(namingField)
                             .getQuery()) {
            return query.executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(namingField);
        } catch (RuntimeException e) {
            return key.toString();
        }
    }

    /**
     * Prefers the type's naming field, then its code field, and returns null when it has neither.
     */
    private StringField getNamingField(ObjectType objectTypeFromTable) {
        StringField namingField = TypeStringifiers.getNamingField(objectTypeFromTable);
        if (namingField != null) {
            return namingField;
        }
        StringField extCodeField = TypeStringifiers.getCodeField(objectTypeFromTable);
        if (extCodeField != null) {
            return extCodeField;
        }
        return null;
    }
}
