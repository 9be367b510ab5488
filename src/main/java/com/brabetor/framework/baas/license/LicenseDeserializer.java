package com.brabetor.framework.baas.license;

import com.brabetor.core.util.DateUtils;

import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the xml written by {@link LicenseSerializer}: a "license" tag with the product, issuer,
 * client, issueDate, endDate and signature attributes, holding one "extra" tag (name, value) per
 * extra. The signature is kept apart, so that the licence can be written again without it and
 * checked against it.
 */
public class LicenseDeserializer {

    private LicenseImpl license;
    private String signature;

    public LicenseDeserializer() {
    }

    public void parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        if (!"license".equals(root.getTagName())) {
            throw new Exception("Not a license: " + root.getTagName());
        }
        LicenseImpl result = new LicenseImpl();
        result.setProductName(getAttribute(root, "product"));
        result.setIssuer(getAttribute(root, "issuer"));
        result.setClientName(getAttribute(root, "client"));
        result.setIssueDate(DateUtils.parse(getAttribute(root, "issueDate")));
        result.setEndDate(DateUtils.parse(getAttribute(root, "endDate")));
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && "extra".equals(((Element) child).getTagName())) {
                result.addExtra(getAttribute((Element) child, "name"), getAttribute((Element) child, "value"));
            }
        }
        this.signature = getAttribute(root, "signature");
        result.clearSignature();
        this.license = result;
    }

    /**
     * @return the licence read by {@link #parse(String)}, without its signature
     */
    public AbstractLicense getUnsignedLicense() {
        return license;
    }

    /**
     * @return the (base64) signature read by {@link #parse(String)}
     */
    public String getSignature() {
        return signature;
    }

    // an absent attribute gives null, as the serializer writes no attribute for a null value
    private static String getAttribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
