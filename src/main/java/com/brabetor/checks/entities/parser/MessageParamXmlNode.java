/*
 * Adds one key/value pair, read from the attributes of a param element, to the message builder of
 * the enclosing msg element. Both values are read with null as their default.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.data.MessageInspectionDataBuilderImpl;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class MessageParamXmlNode extends DefaultXmlNode {


    public MessageParamXmlNode(Attributes xmlAttrs, MessageInspectionDataBuilderImpl builder) {
        String key = XmlUtils.getAttrValue("key", xmlAttrs, null);
        String value = XmlUtils.getAttrValue("value", xmlAttrs, null);

        builder.addParam(key, value);
    }
}
