/*
 * Turns a stored string into a typed value chosen by the kind of field visited: setString supplies
 * the text, a visit method converts it, and getObject returns the result. The input and the last
 * result are shared fields, so getObject reflects a new string only after a visit has run. Short,
 * link and long-link visits always yield null, while string visits pass the text through
 * unchanged.
 */
package com.brabetor.attrib.client.panels.reporting.lov;

import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.util.DateUtils;

/**
 * Field visitor that read a String and consider it as a value to attribute the
 * corresponding attribute.
 * 
 */
class DestringifierFieldVisitor implements FieldVisitor {
    /**
     * Input for the next visit; when null, every visit produces null.
     */
    private String string;

    /**
     * Result of the most recent visit; it keeps its old value until a visit method runs.
     */
    private Object value;

    /**
     * Initialize a destringifier.
     * 
     * @param string
     *            the string to destringify
     */
    void setString(String string) {
        this.string = string;
    }

    public void visitDate(DateField field) throws Exception {
        if (string == null) {
            value = null;
        }
        else {
            try {
                value = DateUtils.parse(string);
            }
            catch (Exception ex) {
                value = null;
            }
        }
    }

    public void visitBoolean(BooleanField field) throws Exception {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, e.g.
        // "yes", gives false.
        value = string == null ? null : Boolean.valueOf(string);
    }

    public void visitInteger(IntegerField field) throws Exception {
        // Non-numeric text such as "abc" throws NumberFormatException out of this method rather
        // than giving null.
        value = string == null ? null : Integer.valueOf(string);
    }

    public void visitShort(ShortField field) throws Exception {
        value = null;
    }

    public void visitString(StringField field) throws Exception {
        value = string;
    }

    public void visitFloat(FloatField field) throws Exception {
        value = string == null ? null : Float.valueOf(string);
    }

    public void visitDouble(DoubleField field) throws Exception {
        value = string == null ? null : Double.valueOf(string);
    }

    public void visitLink(LinkField field) throws Exception {
        value = null;
    }

    public void visitLong(LongField field) throws Exception {
        value = string == null ? null : Long.valueOf(string);
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {
        value = null;
    }

    /**
     * @return The last value destringified.
     */
    Object getObject() {
        return value;
    }

}
