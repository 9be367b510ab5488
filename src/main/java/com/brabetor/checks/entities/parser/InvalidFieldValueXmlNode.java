/*
 * Collects invalid field values under a charac element. Each field child is resolved against the
 * object type of the detail's entity. Its actual and expected attributes are then added to an
 * InvalidFieldValueData obtained from getOrCreateInspectionData, using a reference entry built
 * from the release of the enclosing charac element.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.InvalidFieldValueData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class InvalidFieldValueXmlNode extends DefaultXmlNode {

    private final EntityInspectionDetail detail;
    private final Integer release;

    public InvalidFieldValueXmlNode(EntityInspectionDetail detail, Integer release) {
        this.detail = detail;
        this.release = release;
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("field".equals(childName)) {
            // The object type is resolved for each field element. An unmanaged entity type id
            // throws InvalidCodeException here.
            ObjectType objectType = EntityToObjectTypeRetriever.process(this.detail.getEntityTypeId());
            // The anonymous accessor captures this field element's attributes, so expected and
            // actual come from the same element as name.
            return new FieldTagXmlNode(objectType, xmlAttrs, new FieldTagXmlNode.Accessor() {
                @Override
                public void addField(Field field) {
                    String expectedValue = XmlUtils.getAttrValue("expected", xmlAttrs, null);
                    String actualValue = XmlUtils.getAttrValue("actual", xmlAttrs, null);
                    // ref carries only the release. The entry that getOrCreateInspectionData
                    // returns is the one filled, so fields with the same release can accumulate in
                    // one entry.
                    InvalidFieldValueData ref = new InvalidFieldValueData(release);
                    InvalidFieldValueData data = (InvalidFieldValueData) detail.getOrCreateInspectionData(ref);
                    // field is null when the element's name attribute was empty.
                    data.addField(field, actualValue, expectedValue);
                }
            });
        }
        return SilentXmlNode.INSTANCE;
    }
}
