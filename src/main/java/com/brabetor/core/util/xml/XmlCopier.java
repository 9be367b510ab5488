/*
 * Copies one named element out of an XML string while rewriting chosen attributes. The caller
 * builds it with init, registers changes per attribute name, then calls get for a Copier. The
 * Copier parses with a SAX stack parser whose root node copies only the element named at init. All
 * copies from one XmlCopier share that root node and its modifier map.
 */
package com.brabetor.core.util.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.parsers.SAXParser;
import org.intellij.lang.annotations.Language;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XmlCopier {

    private final RootNode rootNode;

    private XmlCopier(final String rootTagName, boolean changeAllLevels, final Callback callback) {
        this.rootNode = new RootNode(rootTagName, changeAllLevels, callback);
    }

    public static XmlCopier init(final String rootTagName, boolean changeAllLevels, final Callback callback) {
        return new XmlCopier(rootTagName, changeAllLevels, callback);
    }
    
    public XmlCopier change(final String attribute, final String toValue) {
        // A fixed value ignores the original. Registering the same attribute name again replaces
        // the earlier modifier.
        this.rootNode.modifiers.put(attribute, in -> toValue);
        return this;
    }
    
    public XmlCopier change(final String attribute, final Modifier modifier) {
        this.rootNode.modifiers.put(attribute, modifier);
        return this;
    }

    /**
     * Each call to the returned lambda reuses the same RootNode and overwrites its last result. If
     * the root tag is never found, the previous result (null at first) is returned.
     */
    public Copier get() {
            return xml -> { 
                // The tab character reference is swapped for a placeholder before parsing, because
                // the parser would otherwise decode it. complete() swaps it back.
                xml = xml.replaceAll(XmlSaxUtils.XML_TABULATION_CHARACTER, XmlSaxUtils.KEY_TABULATION_CHARACTER);
                SAXParser parser = new SAXParser();
                disableExternalEntities(parser);
                SaxStackParser.parse(parser, rootNode, new StringReader(xml)); 
                rootNode.complete();
                return rootNode.modifiedXml;
            };
        }

    /**
     * Turns off external entity and external DTD loading. Features the parser lacks are skipped,
     * and the others stay set.
     */
    private static void disableExternalEntities(final SAXParser parser) {
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // the parser keeps its defaults when a feature is unavailable
        }
    }

    public interface Copier {
        String copyAndChange(@Language("XML") final String xml);
    }

    private static class RootNode extends DefaultXmlNode {

        private XmlCopy xmlCopy;
        private String modifiedXml;
        private final Map<String, Modifier> modifiers = new HashMap<>();
        private final String root;
        private final boolean changeAllLevels;
        private final Callback callback;

        private RootNode(final String root, boolean changeAllLevels, final Callback callback) {
            this.root = root;
            this.changeAllLevels = changeAllLevels;
            this.callback = callback;
        }

        @Override
        public XmlNode getSubNode(final String childName, final Attributes xmlAttrs) {
            // Only an element named as the root is copied, together with any callback
            // notification. Any other name gets the silent node and produces no output.
            if (root.equals(childName)) {
                this.xmlCopy = new XmlCopy(childName, xmlAttrs, modifiers, changeAllLevels, callback);
                if(callback!=null){
                    callback.node(childName,xmlAttrs);
                }
                return xmlCopy.getNode();
            }
            return SilentXmlNode.INSTANCE;
        }

        @Override
        public void complete() {
            if (xmlCopy != null)
            {
                // Restores the tab character reference in the copied text.
                this.modifiedXml = xmlCopy.getXml().replaceAll(XmlSaxUtils.KEY_TABULATION_CHARACTER, XmlSaxUtils.XML_TABULATION_CHARACTER);
            }
            super.complete();
        }
    }
}
