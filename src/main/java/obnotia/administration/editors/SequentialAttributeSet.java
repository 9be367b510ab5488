package obnotia.administration.editors;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * A read-only attribute set made of several sets searched in order: the first set that holds a
 * key gives its value, so the earlier sets win over the later ones. The resolving parent is the
 * one of the first set that has one.
 */
public class SequentialAttributeSet implements AttributeSet {

    AttributeSet[] attrs;

    public SequentialAttributeSet(AttributeSet[] attrs) {
        this.attrs = attrs;
    }

    public int getAttributeCount() {
        int n = 0;
        Enumeration names = getAttributeNames();
        while (names.hasMoreElements()) {
            names.nextElement();
            n++;
        }
        return n;
    }

    public boolean isDefined(Object key) {
        for (int i = 0; i < attrs.length; i++) {
            if (attrs[i].isDefined(key))
                return true;
        }
        return false;
    }

    public boolean isEqual(AttributeSet attr) {
        return ((getAttributeCount() == attr.getAttributeCount()) && containsAttributes(attr));
    }

    public AttributeSet copyAttributes() {
        SimpleAttributeSet copy = new SimpleAttributeSet();
        // Later sets first, so that the earlier ones overwrite them as in getAttribute.
        for (int i = attrs.length - 1; i >= 0; i--) {
            copy.addAttributes(attrs[i]);
        }
        return copy;
    }

    public Object getAttribute(Object key) {
        for (int i = 0; i < attrs.length; i++) {
            Object value = attrs[i].getAttribute(key);
            if (value != null)
                return value;
        }
        return null;
    }

    public Enumeration getAttributeNames() {
        Vector names = new Vector();
        for (int i = 0; i < attrs.length; i++) {
            Enumeration e = attrs[i].getAttributeNames();
            while (e.hasMoreElements()) {
                Object name = e.nextElement();
                if (!names.contains(name))
                    names.addElement(name);
            }
        }
        return names.elements();
    }

    public boolean containsAttribute(Object name, Object value) {
        Object v = getAttribute(name);
        return (v != null) && v.equals(value);
    }

    public boolean containsAttributes(AttributeSet attr) {
        Enumeration names = attr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (!containsAttribute(name, attr.getAttribute(name)))
                return false;
        }
        return true;
    }

    public AttributeSet getResolveParent() {
        for (int i = 0; i < attrs.length; i++) {
            AttributeSet parent = attrs[i].getResolveParent();
            if (parent != null)
                return parent;
        }
        return null;
    }
}
