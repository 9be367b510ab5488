/*
 * Collects missing characteristic fields under a charac element. Each field child is resolved
 * against the object type of the detail's entity. It is then added to the MissingCharacData
 * obtained from getOrCreateInspectionData for the release of the charac element.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.MissingCharacData;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class MissingFieldXmlNode extends DefaultXmlNode {

    private final EntityInspectionDetail detail;
    private final Integer release;

    public MissingFieldXmlNode(EntityInspectionDetail detail, Integer release) {
        this.detail = detail;
        this.release = release;
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("field".equals(childName)) {
            // An unmanaged entity type makes this throw for each field element, before the name
            // attribute is read.
            ObjectType objectType = EntityToObjectTypeRetriever.process(this.detail.getEntityTypeId());
            return new FieldTagXmlNode(objectType, xmlAttrs, new FieldTagXmlNode.Accessor() {
                @Override
                public void addField(Field field) {
                    // Nothing is created in the constructor, so a missingFields element with no
                    // field children adds nothing to the detail.
                    MissingCharacData ref = new MissingCharacData(release);
                    MissingCharacData data = (MissingCharacData) detail.getOrCreateInspectionData(ref );
                    data.addField(field);
                }
            });
        }
        return SilentXmlNode.INSTANCE;

    }
}
