/*
 * Reads a typology element for a bucket detail. The descrId attribute is kept, defaulting to -1,
 * and each "value" child adds its id under that descrId. Every child gets SilentXmlNode, so no
 * deeper element is parsed.
 */
package com.brabetor.checks.classif;

import com.brabetor.core.util.IntegerUtils;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

class TypologyXmlNode extends DefaultXmlNode {
    private final BucketInspectionResultDetail detail;
    private final int typoDescrId;

    public TypologyXmlNode(Attributes xmlAttrs, BucketInspectionResultDetail detail) {
        this.detail = detail;
        typoDescrId = XmlUtils.getIntAttrValue("descrId", xmlAttrs, -1);
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("value".equals(childName)) {
            // The value is recorded at its opening tag, since nothing inside the element is read.
            final Integer typoId = IntegerUtils.getInteger(XmlUtils.getAttrValue("id", xmlAttrs));
            detail.addTypoValue(typoDescrId, typoId);
            return SilentXmlNode.INSTANCE;
        } else {
            return SilentXmlNode.INSTANCE;
        }
    }
}
