package com.brabetor.core.message;

import com.brabetor.core.metamodel.ObjectType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * Message parameter holding an object type. The type is written as its name, so it can be rebuilt
 * against a type repository after deserialization.
 */
public class ObjectTypeParameterStringfier implements MessageParameterStringfier {

    private transient ObjectType objectType;
    private transient String objectTypeName;

    public ObjectTypeParameterStringfier(ObjectType objectType) {
        this.objectType = objectType;
    }

    ObjectTypeParameterStringfier() {
    }

    @Override
    public String get(ParamResolver resolver, Locale locale, MessageParamStringifier messageParamStringifier) {
        if (objectType != null) {
            return resolver.resolve(objectType, locale);
        }
        // Without a repository, or if the type is unknown to it, the serialized name is shown.
        try {
            ObjectTypeProvider repository = resolver.getRepository();
            objectType = repository.getObjectType(objectTypeName);
            return resolver.resolve(objectType, locale);
        } catch (Exception e) {
            objectType = null;
            return objectTypeName;
        }
    }

    @Override
    public void visit(MessageFieldStringifierVisitor visitor) throws Exception {
        visitor.acceptObjectTypeField(this);
    }

    /**
     * Custom hooks keep the ObjectType out of the stream; only its name is written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        writeContent(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readContent(in);
    }

    public void writeContent(ObjectOutputStream out) throws IOException {
        out.writeObject(objectType != null ? objectType.getName() : objectTypeName);
    }

    void readContent(ObjectInputStream in) throws IOException, ClassNotFoundException {
        objectTypeName = (String) in.readObject();
    }

    private String getName() {
        return objectType != null ? objectType.getName() : objectTypeName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ObjectTypeParameterStringfier)) return false;

        ObjectTypeParameterStringfier that = (ObjectTypeParameterStringfier) o;
        String name = getName();
        return name != null ? name.equals(that.getName()) : that.getName() == null;
    }

    @Override
    public int hashCode() {
        String name = getName();
        return name != null ? name.hashCode() : 0;
    }
}
