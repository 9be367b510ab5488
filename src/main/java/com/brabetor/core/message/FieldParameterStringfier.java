/*
 * A message parameter that names a metamodel field and can travel through Java serialization. A
 * live instance holds the Field and is written as its type name and field name. An instance read
 * back holds only those names, until get looks the field up through the resolver's repository and
 * keeps it.
 */
package com.brabetor.core.message;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class FieldParameterStringfier implements MessageParameterStringfier {

    /**
     * All state is transient; writeObject and readObject write and read it by hand.
     */
    private transient Field field;
    private transient String objectTypeName;
    private transient String fieldname;

    public FieldParameterStringfier(Field field) {
        this.field = field;
    }

    FieldParameterStringfier() {
    }

    public String get(ParamResolver resolver, Locale local, MessageParamStringifier messageParamStringifier) {
        if(field != null) {
            return resolver.resolve(field, local);
        }
        // If looking up the type or the field by name fails in any way, the raw field name is
        // returned as the text.
        try {
            ObjectTypeProvider repository = resolver.getRepository();
            ObjectType objectType = repository.getObjectType(objectTypeName);
            // Caches the looked-up field, so later calls take the first branch.
            field = objectType.getField(fieldname);
            return resolver.resolve(field, local);
        } catch (Exception e) {
            return fieldname;
        }
    }

    public void visit(MessageFieldStringifierVisitor visitor) throws Exception{
        visitor.acceptFieldField(this);
    }

    private void writeObject(ObjectOutputStream out) throws java.io.IOException{
        writeContent(out);
    }

    private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        readContent(in);
    }

    /**
     * Writes the same two strings whether it holds a Field or only names, so an instance that was
     * read can be written again in the same form.
     */
    public void writeContent(ObjectOutputStream out) throws java.io.IOException {
        if(field != null) {
            ObjectType type = field.getObjectType();
            out.writeObject(type.getName());
            out.writeObject(field.getName());
        } else {
            out.writeObject(objectTypeName);
            out.writeObject(fieldname);
        }
    }

    /**
     * Must read in the order writeContent writes: type name first, then field name.
     */
    void readContent(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        objectTypeName = (String) in.readObject();
        fieldname = (String) in.readObject();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldParameterStringfier)) return false;

        FieldParameterStringfier that = (FieldParameterStringfier) o;

        // Equality covers the field and both names. So an instance built from a Field (names null)
        // and one read from a stream (names set) do not compare equal.
        if (field != null ? !field.equals(that.field) : that.field != null) return false;
        if (fieldname != null ? !fieldname.equals(that.fieldname) : that.fieldname != null) return false;
        if (objectTypeName != null ? !objectTypeName.equals(that.objectTypeName) : that.objectTypeName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = field != null ? field.hashCode() : 0;
        result = 31 * result + (objectTypeName != null ? objectTypeName.hashCode() : 0);
        result = 31 * result + (fieldname != null ? fieldname.hashCode() : 0);
        return result;
    }
}
