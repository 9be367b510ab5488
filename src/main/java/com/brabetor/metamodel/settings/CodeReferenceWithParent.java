/*
 * Base for XML-mapped wrappers of managed objects that carry their own code and record the code of
 * their enclosing XML element. Subclasses supply two string fields. The code is read from and
 * written to the wrapped builder through the first field. After JAXB unmarshalling, the parent's
 * code is copied into the second field, so nesting in the XML becomes a stored parent reference.
 */
package com.brabetor.metamodel.settings;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.PROPERTY)
public abstract class CodeReferenceWithParent<T extends CodeReference> extends XmlMoWrapper<T> implements CodeReference {

    private final StringField codeField;
    private final StringField parentField;

    protected CodeReferenceWithParent(ObjectType instance, StringField codeField, StringField parentField) {
        super(instance);
        this.codeField = codeField;
        this.parentField = parentField;
    }

    protected CodeReferenceWithParent(ManagedObject mo, StringField codeField, StringField parentField) {
        super(mo);
        this.codeField = codeField;
        this.parentField = parentField;
    }

    @Override
    @XmlAttribute
    public String getCode() {
        // getCode and setCode form one JAXB property written as a code attribute, and both use
        // codeField, so the attribute round-trips through the same column.
        return moBuilder.getMo().get(codeField);
    }

    public void setCode(String componentCode) {
        moBuilder.set(codeField, componentCode);
    }

    @Override
    protected void afterUnmarshall(T parent) {
        super.afterUnmarshall(parent);
        // The superclass call runs first, so getParent is already set when the code is copied. A
        // null parent, as for the root element, leaves parentField holding whatever the builder
        // already had.
        if (parent != null) {
            moBuilder.set(parentField, parent.getCode());
        }
    }
}
