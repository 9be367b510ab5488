/*
 * Keeps a managed-object builder behind a JAXB-mapped object, so the XML properties that
 * subclasses define read and write that builder. It also records the enclosing object after
 * unmarshalling. The builder starts either from a type's default values or from an existing
 * object's cloneBuilder. The getters for the builder, the object and the parent are excluded from
 * XML mapping.
 */
package com.brabetor.metamodel.settings;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class XmlMoWrapper<T> {

    private T parent;

    protected ManagedObjectBuilder moBuilder;

    protected XmlMoWrapper(ObjectType instance) {
        this.moBuilder = ManagedObjectBuilder.initWithDefaultValues(instance);
    }

    protected XmlMoWrapper(ManagedObject mo) {
        this.moBuilder = mo.cloneBuilder();
    }

    @XmlTransient
    public ManagedObject getMo() {
        return this.moBuilder.getMo();
    }

    @XmlTransient
    public ManagedObjectBuilder getMoBuilder() {
        return this.moBuilder;
    }

    @XmlTransient
    public T getParent() {
        return this.parent;
    }

    @SuppressWarnings("unused")
    void afterUnmarshal(Unmarshaller u, Object parent) {
        this.afterUnmarshall((T) parent);
    }

    protected void afterUnmarshall(T parent) {
        this.parent = parent;
    }
}
