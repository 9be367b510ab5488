/*
 * Turns keys, fields and object types into display text for a locale, and exposes a repository of
 * object types looked up by name.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;

import java.util.Locale;

public interface ParamResolver {

    /**
     * Fallback that ignores the locale, printing the key's toString and the field's or object
     * type's name; it has no repository and returns null for it.
     */
    ParamResolver NULL = new ParamResolver() {

        @Override
        public String resolve(final Key key, final Locale notUsed) {
            return key.toString();
        }

        @Override
        public String resolve(final Field field, final Locale local) {
            return field.getName();
        }

        @Override
        public String resolve(final ObjectType objectType, final Locale local) {
            return objectType.getName();
        }

        @Override
        public ObjectTypeProvider getRepository(){
            return null;
        }
    };

    String resolve(Key key, Locale locale);

    String resolve(Field field, Locale local);

    String resolve(ObjectType objectType, Locale local);

    ObjectTypeProvider getRepository();

}
