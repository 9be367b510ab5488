/*
 * Handles a charac element. It reads the release attribute once and passes that release, with the
 * shared detail, to the nodes it creates for missingFields and invalidValues children. Every field
 * recorded under one charac element therefore carries the same release. Any other child gets the
 * silent node.
 */
package com.brabetor.checks.entities.parser;

import com.brabetor.checks.entities.AbstractInspectionImpl;
import com.brabetor.checks.entities.EntityInspectionDetail;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

public class CharacXmlNode extends DefaultXmlNode {

    private final EntityInspectionDetail detail;
    /**
     * Not final, because the catch block may assign it a second time.
     */
    private Integer release;

    public CharacXmlNode(EntityInspectionDetail detail, Attributes xmlAttrs) {

        this.detail = detail;

        // A release attribute that is present but not numeric throws NumberFormatException. The
        // catch falls back to DEFAULT_RELEASE, the same fallback given to getIntAttrValue, so a
        // malformed value does not abort parsing.
        try {
            this.release = XmlUtils.getIntAttrValue("release", xmlAttrs, AbstractInspectionImpl.DEFAULT_RELEASE);
        } catch (NumberFormatException e) {
            this.release = AbstractInspectionImpl.DEFAULT_RELEASE;
        }
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("missingFields".equals(childName)) {
            return new MissingFieldXmlNode(this.detail, this.release);
        }
        if ("invalidValues".equals(childName)) {
            return new InvalidFieldValueXmlNode(this.detail, this.release);
        }
        return SilentXmlNode.INSTANCE;
    }

}
