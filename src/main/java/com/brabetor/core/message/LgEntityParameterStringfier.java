/*
 * A message parameter that names an object by its key and renders it through
 * ParamResolver.resolve(Key). It writes the same stream layout as KeySerializer.write. Reading
 * needs no known type: the type name and field values are kept raw in Deserialized. They are
 * turned back into a key only on first use, once a repository is at hand. Until then, and whenever
 * rebuilding fails, the raw form is shown as text.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LgEntityParameterStringfier implements MessageParameterStringfier {

    /**
     * Null only for an instance that was read and not yet resolved; deserialized is set only by
     * readContent.
     */
    private transient Key key;
    private transient Deserialized deserialized;

    LgEntityParameterStringfier(Key key) {
        this.key = key;
    }

    LgEntityParameterStringfier() {
    }

    public String get(ParamResolver resolver, Locale locale, MessageParamStringifier messageParamStringifier) {
        if(key != null) {
            return resolver.resolve(key, locale);
        }
        
        ObjectTypeProvider repository = resolver.getRepository();
        // Without a repository the type cannot be looked up, so the raw text, such as T[a=1], is
        // returned.
        if(repository == null) {
            return deserialized.toString();
        }
        try {
            // Caches the rebuilt key, so later calls and later writes use it instead of the raw
            // data.
            key = deserialized.resolve(repository);
            return resolver.resolve(key, locale);
        } catch (Exception e) {
            // Any failure in the type or field lookup falls back to the raw text rather than
            // failing the message.
            return deserialized.toString();
        }
    }

    public void visit(MessageFieldStringifierVisitor visitor) throws Exception {
        visitor.acceptLgEntityField(this);
    }

    private void writeObject(ObjectOutputStream out) throws java.io.IOException {
        writeContent(out);
    }

    private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        readContent(in);
    }

    void writeContent(ObjectOutputStream out) throws java.io.IOException {
        if(key != null) {
            ObjectType type = key.getObjectType();
            out.writeObject(type.getName());
            List<Field> fields = type.getKeyFields();
            out.writeInt(fields.size());
            for(Field field : fields) {
                out.writeObject(field.getName());
                Object value = key.getValue(field);
                out.writeObject(value);
            }
        } else {
            // An unresolved instance writes its raw data back in the same layout. Entry order
            // follows the HashMap, which does not matter because resolving matches fields by name.
            out.writeObject(deserialized.name);
            out.writeInt(deserialized.mapOfKeys.size());
            for(Map.Entry<String, Object> entry : deserialized.mapOfKeys.entrySet()) {
                Object name = entry.getKey();
                Object value = entry.getValue();
                out.writeObject(name);
                out.writeObject(value);
            }
        }
    }

    /**
     * Unlike KeySerializer.read, this does no type lookup or field-count check. So a stream whose
     * type is unknown or has changed still reads, and any mismatch only shows when get resolves
     * it.
     */
    void readContent(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        int serializedFieldCount = in.readInt();
        deserialized = new Deserialized(name);
        for (int i = 0; i < serializedFieldCount; i++) {
            String serializedFieldName = (String) in.readObject();
            Object value = in.readObject();
            deserialized.add(serializedFieldName, value);
        }
    }

    /**
     * Raw form of a key that was read: the type name plus a map from field name to value.
     */
    private static class Deserialized {
        final private String name;
        final private Map<String, Object> mapOfKeys = new HashMap<String, Object>();

        Deserialized(String name) {
            this.name = name;
        }

        void add(String name, Object value) {
            // A repeated field name keeps the last value.
            mapOfKeys.put(name, value);
        }


        @Override
        public String toString() {
            // Builds text such as T[a=1,b=2], with field order following HashMap iteration; a key
            // with no fields gives T[].
            StringBuilder buffer = new StringBuilder(name);
            buffer.append("[");
            for(Iterator<Map.Entry<String, Object>> iterator = mapOfKeys.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, Object> entry = iterator.next();
                buffer.append(entry.getKey()).append("=").append(entry.getValue());
                if(iterator.hasNext()) {
                    buffer.append(",");
                }
            }
            buffer.append("]");
            return buffer.toString();
        }

        /**
         * Rebuilds the key by looking each stored field up by name on the current type. Exceptions
         * from these lookups reach get, which then shows the raw text.
         */
        public Key resolve(ObjectTypeProvider repository) {
            ObjectType type = repository.getObjectType(name);
            KeyBuilder keyBuilder = KeyBuilder.init(type);
            for(Map.Entry<String, Object> entry : mapOfKeys.entrySet()) {
                Field field = type.getField(entry.getKey());
                keyBuilder.set(field, entry.getValue());
            }
            return keyBuilder.getKey();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LgEntityParameterStringfier)) return false;

        LgEntityParameterStringfier that = (LgEntityParameterStringfier) o;

        // Compares the key; two deserialized instances that were never resolved are compared by
        // their raw type name and field values.
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (key == null) {
            if (deserialized == null || that.deserialized == null) return deserialized == that.deserialized;
            if (deserialized.name != null ? !deserialized.name.equals(that.deserialized.name) : that.deserialized.name != null) return false;
            return deserialized.mapOfKeys.equals(that.deserialized.mapOfKeys);
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Every unresolved instance hashes to 0, which stays consistent with equals comparing raw
        // data; a resolved instance hashes by its key.
        return key != null ? key.hashCode() : 0;
    }
}
