package com.brabetor.model.drim;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Serializable wrapper around a ManagedObject. The builder is transient and travels only through
 * the custom writeObject/readObject pair below.
 */
public class HibernateMoWrapper implements Serializable {
    protected transient ManagedObjectBuilder moBuilder;

    public HibernateMoWrapper(ObjectType instance) {
        // The builder starts filled with the type's default values, not empty.
        moBuilder = ManagedObjectBuilder.initWithDefaultValues(instance);
    }

    /**
     * Excluded from XML binding. Reads the object through the builder, so values set later show up
     * here.
     */
    @XmlTransient
    public ManagedObject getMo() {
        return moBuilder.getMo();
    }

    protected void setMoBuilder(ManagedObjectBuilder moBuilder) {
        this.moBuilder = moBuilder;
    }

    protected <T> T getField(final Field field) {
        return (T) getMo().get(field);
    }

    /**
     * Lit la valeur d'un BooleanField sous forme d'entier.
     * @param field, le BooleanField que l'on souhaite manipuler
     * @return la valeur convertie en entier
     */
    Integer getConvertedBooleanField(final BooleanField field) {
        return BooleanUtils.getInteger(getMo().get(field));
    }

    /**
     * Ecrit la valeur d'un BooleanField a partir d'un entier.
     * @param field, le BooleanField que l'on souhaite manipuler
     * @param value, la valeur entiere a convertir
     */
    void setConvertedBooleanField(final BooleanField field, final Integer value) {
        setField(field, BooleanUtils.getBoolean(value));
    }

    public <T> void setField(final Field<T> field, T value) {
        moBuilder.set(field, value);
    }

    /**
     * Writes only the object's type and field values through MoSerializer, not the default Java
     * form of this class.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        MoSerializer.serializeOneMo(out, moBuilder.getMo().getObjectType(), moBuilder.getMo(), false);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads with the global type repository and keeps a builder cloned from the read object,
        // so the wrapper stays editable after deserialization.
        setMoBuilder(MoSerializer.deserializeOneMo(in, BrabetorTypesRepository.get()).cloneBuilder());
    }
}
