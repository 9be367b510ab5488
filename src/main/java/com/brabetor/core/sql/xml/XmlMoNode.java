/*
 * Handles one managed-object XML element. The constructor gets or creates the builder for the type
 * named by the "type" attribute, fills a new managed object of that type from the element's
 * attributes, and adds the object to that builder.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.utils.MoXmlReader;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

class XmlMoNode extends DefaultXmlNode {
    XmlMoNode(Attributes xmlAttrs, ObjectTypeBuilderContainer objectTypeBuilderContainer) {
        String value = XmlUtils.getAttrValue("type", xmlAttrs);
        ObjectTypeBuilder objectTypeBuilder = objectTypeBuilderContainer.getOrCreateObjectTypeBuilder(value);
        ObjectType objectType = objectTypeBuilder.getObjectType();
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType);
        MoXmlReader.parse(xmlAttrs, objectType, builder, "type");
        objectTypeBuilder.add(builder.getMo());
    }
}
