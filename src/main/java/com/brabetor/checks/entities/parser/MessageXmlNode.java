/*
 * Builds a message entry. The tag attribute creates the builder and complete(detail) is called at
 * once. Each param child then adds a parameter to that same builder, so parameters arrive after
 * complete has already been called.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.EntityInspectionDetail;
import com.brabetor.checks.entities.data.MessageInspectionDataBuilderImpl;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class MessageXmlNode extends DefaultXmlNode {

    /**
     * Shared with every MessageParamXmlNode created for this element's param children.
     */
    private final MessageInspectionDataBuilderImpl builder;

    public MessageXmlNode(EntityInspectionDetail detail, Attributes xmlAttrs) {

        String tag = XmlUtils.getAttrValue("tag", xmlAttrs, null);
        this.builder = MessageInspectionDataBuilderImpl.create(tag);
        this.builder.complete(detail);
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("param".equals(childName)) {
            return new MessageParamXmlNode(xmlAttrs, this.builder);
        }
        return SilentXmlNode.INSTANCE;
    }
}
