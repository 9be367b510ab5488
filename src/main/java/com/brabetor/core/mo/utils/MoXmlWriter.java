/*
 * Serializes managed objects into an XML string: each object becomes a child element named after
 * its object type, and each field becomes an attribute on that element. Every public dump method
 * follows the same steps. It opens a root tag on a StringWriter, writes and ends one child per
 * object, then ends the root and returns the buffer. dumpAttributes and
 * dumpAttributesIncludingFields decide which fields are written, and every attribute value passes
 * through stringifyFieldValue. dumpFromMoSet also sorts the objects by one field and can render
 * link fields through a stringifier registered for the link's target type.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.BlobFieldUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.intellij.lang.annotations.Language;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class MoXmlWriter {

    @Language("XML")
    public static String dumpFromMoSet(ObjectType objectTypeToDump, String rootTag, MoSet moSet, Field sortField) throws IOException {
        final StringWriter sw = new StringWriter();
        XmlTag xmlTag = XmlWriter.startTag(sw, rootTag);

        // Collections.sort reorders the list returned by getAll in place, so the children appear
        // in the order MoFieldComparator gives for sortField.
        List<ManagedObject> mos = moSet.getAll(objectTypeToDump);
        Collections.sort(mos, new MoFieldComparator(sortField));

        for (ManagedObject mo : mos) {
            XmlTag childTag = xmlTag.createChildTag(mo.getObjectType().getName());

            // No field filtering here: every field of the object's own type is written, and link
            // fields take a separate path that can replace the raw value.
            for (Field field : mo.getObjectType().getFields()) {
                if (field instanceof LinkField) {
                    dumpMoLinkField(mo, childTag, (LinkField) field, moSet);
                } else {
                    dumpMoField(mo, field, childTag);
                }
            }

            // Each child is ended before the next one starts and before the root is ended, which
            // keeps the end calls in reverse order of the start calls.
            childTag.end();
        }

        xmlTag.end();
        return sw.toString();
    }

    /**
     * A link is written as the stringified target only when two things hold: the target is found
     * in moSet, and a stringifier is registered for the field's declared target type (not the
     * found object's type). Otherwise the link's own value is written the plain way.
     */
    private static void dumpMoLinkField(ManagedObject mo, XmlTag childTag, LinkField field, MoSet moSet) throws IOException {
        ManagedObject targetMo = MoLinkUtils.findTargetMo(mo, field, moSet);
        if (targetMo != null) {
            ObjectType targetObjectType = field.getTargetType();
            MoStringifier moStringifier = TypeStringifiers.getStringifier(targetObjectType);
            if (moStringifier != null) {
                childTag.addAttribute(field.getName(), moStringifier.toString(targetMo, moSet));
                // This return prevents the fallback below from adding a second attribute with the
                // same name.
                return;
            }
        }
        dumpMoField(mo, field, childTag);
    }

    @Language("XML")
    public static String dump(List<ManagedObject> mos, String rootTag, Field... fieldsToIgnore) throws IOException {
        // Null precision; through the next overload, date-time fields are written with the
        // date-time precision flag set to true.
        return dump(mos, rootTag, null, fieldsToIgnore);
    }

    @Language("XML")
    public static String dumpIncludingFields(List<ManagedObject> mos, String rootTag, Field... fieldsToInclude) throws IOException {
        return dumpIncludingFields(mos, rootTag, null, fieldsToInclude);
    }

    @Language("XML")
    public static String dump(List<ManagedObject> mos, String rootTag, Integer precision, Field... fieldsToIgnore) throws IOException {
        return dump(mos, rootTag, precision, true, fieldsToIgnore);
    }

    @Language("XML")
    public static String dump(List<ManagedObject> mos, String rootTag, Integer precision, boolean withDateTimePrecision, Field... fieldsToIgnore) throws IOException {
        final StringWriter sw = new StringWriter();
        XmlTag xmlTag = XmlWriter.startTag(sw, rootTag);
        for (ManagedObject mo : mos) {
            XmlTag childTag = xmlTag.createChildTag(mo.getObjectType().getName());
            dumpAttributes(mo, childTag, precision, withDateTimePrecision, fieldsToIgnore);
            childTag.end();
        }
        xmlTag.end();
        return sw.toString();
    }

    @Language("XML")
    public static String dumpIncludingFields(List<ManagedObject> mos, String rootTag, Integer precision, Field... fieldsToInclude) throws IOException {
        final StringWriter sw = new StringWriter();
        XmlTag xmlTag = XmlWriter.startTag(sw, rootTag);
        for (ManagedObject mo : mos) {
            XmlTag childTag = xmlTag.createChildTag(mo.getObjectType().getName());
            dumpAttributesIncludingFields(mo, childTag, precision, fieldsToInclude);
            childTag.end();
        }
        xmlTag.end();
        return sw.toString();
    }

    public static void dumpAttributes(ManagedObject mo, XmlTag childTag) throws IOException {
        // The cast binds null to the Integer precision parameter with no ignored fields.
        dumpAttributes(mo, childTag, (Integer)null);
    }

    public static void dumpAttributes(ManagedObject mo, XmlTag childTag, Integer precision, Field... fieldsToIgnore) throws IOException {
        dumpAttributes(mo, childTag, precision, true, fieldsToIgnore);
    }

    public static void dumpAttributes(ManagedObject mo, XmlTag childTag, Integer precision, boolean withDateTimePrecision, Field... fieldsToIgnore) throws IOException {
        // A null array counts as "ignore nothing". Matching uses List.contains, so a field is
        // skipped when it equals one of the given fields.
        List<Field> ignoredFields = fieldsToIgnore == null ? Collections.emptyList() : Arrays.asList(fieldsToIgnore);
        for (Field field : mo.getObjectType().getFields()) {
            if (!ignoredFields.contains(field)) {
                // Only date-time DateFields receive the caller's flag; every other field is
                // written with the flag true. Example: dump(mos, "r", 2, false) writes date-time
                // fields with (2, false) and all other fields with (2, true).
                if (field instanceof DateField && ((DateField) field).isDateTime()) {
                    dumpMoField(mo, field, childTag, precision, withDateTimePrecision);
                } else {
                    dumpMoField(mo, field, childTag, precision);
                }
            }
        }
    }

    public static void dumpAttributesIncludingFields(ManagedObject mo, XmlTag childTag, Integer precision, Field... fieldsToInclude) throws IOException {
        // A null or empty fieldsToInclude gives an element with no attributes.
        List<Field> includedFields = fieldsToInclude == null ? Collections.emptyList() : Arrays.asList(fieldsToInclude);
        for (Field field : mo.getObjectType().getFields()) {
            if (includedFields.contains(field)) {
                dumpMoField(mo, field, childTag, precision);
            }
        }
    }

    public static void dumpMoField(ManagedObject mo, Field field, XmlTag xmlTag) throws IOException {
        // Public entry with no precision; date-time flag true.
        dumpMoField(mo, field, xmlTag, null);
    }

    private static void dumpMoField(ManagedObject mo, Field field, XmlTag xmlTag, Integer precision) throws IOException {
        xmlTag.addAttribute(field.getName(), stringifyFieldValue(mo.get(field), field, precision, true));
    }

    private static void dumpMoField(ManagedObject mo, Field field, XmlTag xmlTag, Integer precision, boolean withDateTimePrecision) throws IOException {
        xmlTag.addAttribute(field.getName(), stringifyFieldValue(mo.get(field), field, precision, withDateTimePrecision));
    }

    public static String stringifyFieldValue(Object value, Field field) {
        return stringifyFieldValue(value, field, null, true);
    }

    /**
     * Blob fields over serializable values skip both the precision and the visitor and go straight
     * to BlobFieldUtils.serialize. The cast means the value must be Serializable, or a
     * ClassCastException is thrown.
     */
    private static String stringifyFieldValue(Object value, Field field, Integer precision, boolean withDateTimePrecision) {
        if (BlobFieldUtils.isBlobFieldOnSerializable(field)) {
            return BlobFieldUtils.serialize((Serializable) value);
        } else {
            // The field visits the converter, which holds the resulting string for getValue to
            // read.
            FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(value, precision, withDateTimePrecision);
            field.safeVisitField(visitor);
            return visitor.getValue();
        }
    }
}
