/*
 * Rewrites an element and its subtree as XML text while SAX events arrive. getNode opens the start
 * tag on a fresh StringWriter and returns a CopyXmlNode. The parser then drives that node: each
 * child gets its own node over a child tag, text is appended as values, and complete() closes the
 * tag. Attributes pass through a name-to-Modifier map, applied either at the top element only or
 * at every level. getXml reads the writer, so it needs getNode to have been called first.
 */
package com.brabetor.core.util.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;
import org.xml.sax.Attributes;

public class XmlCopy
{

    private StringWriter writer;
    private final String tagName;
    private final Attributes attributes;
    private Map<String, Modifier> attributesToOverride;
    private final boolean replaceAtAllLevels;
    private final Callback callback;

    /**
     * Leaves the override map null. getOverridenValue checks for null, so attributes are copied
     * unchanged.
     */
    public XmlCopy(String tagName, Attributes attributes)
    {
        this.tagName = tagName;
        this.attributes = attributes;
        this.replaceAtAllLevels = false;
        this.callback = null;
    }

    public XmlCopy(String tagName, Attributes attributes, Map<String, Modifier> attributesToOverride, boolean replaceAtAllLevels, final Callback callback)
    {
        this.tagName = tagName;
        this.attributes = attributes;
        this.attributesToOverride = attributesToOverride;
        this.replaceAtAllLevels = replaceAtAllLevels;
        this.callback = callback;
    }

    public XmlNode getNode()
    {
        // A new writer per call discards any earlier copy.
        writer = new StringWriter();
        try
        {
            XmlTag tag = XmlWriter.startTag(writer, tagName);
            return new CopyXmlNode(tag, attributes, attributesToOverride, replaceAtAllLevels, callback);
        }
        catch (IOException e)
        {
            // If the start tag cannot be written, the element and its children are not copied.
            return SilentXmlNode.INSTANCE;
        }
    }

    public String getXml()
    {
        return writer.toString();
    }

    private static class CopyXmlNode implements XmlNode
    {
        private final XmlTag tag;
        private final Map<String, Modifier> attributesToOverride;
        private final boolean replaceAtAllLevels;
        private final Callback callback;

        private CopyXmlNode(XmlTag tag, Attributes attributes, Map<String, Modifier> attributesToOverride, boolean replaceAtAllLevels, final Callback callback)
        {
            this.tag = tag;
            this.attributesToOverride = attributesToOverride;
            this.replaceAtAllLevels = replaceAtAllLevels;
            this.callback = callback;
            try
            {
                final int count = attributes.getLength();
                for (int index = 0; index < count; index++)
                {
                    // Attributes are matched and written by local name, so a prefix on the
                    // original name is not part of the key.
                    final String attributeName = attributes.getLocalName(index);
                    final String attributeValue = attributes.getValue(index);
                    tag.addAttribute(attributeName, getOverridenValue(attributeName, attributeValue, attributesToOverride));
                }
            }
            catch (IOException e)
            {
            }
        }

        private String getOverridenValue(String attributeName, String attributeValue, Map<String, Modifier> attributesToOverride)
        {
            if (attributesToOverride != null && attributesToOverride.containsKey(attributeName))
            {
                // Example: with a modifier for "id" mapping to "X", id="7" is written as id="X".
                return attributesToOverride.get(attributeName).modify(attributeValue);
            }
            return attributeValue;
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) throws ExceptionHolder
        {
            try
            {
                // The child tag is created under this tag, so output nesting follows the parse
                // order.
                CopyXmlNode copyXmlNode = new CopyXmlNode(tag.createChildTag(childName), xmlAttrs, getAttributesToOverride(), replaceAtAllLevels, callback);
                if(callback!=null){
                    callback.node(childName, xmlAttrs);
                }
                return copyXmlNode;
            }
            catch (IOException e)
            {
            }
            return SilentXmlNode.INSTANCE;
        }

        private Map<String, Modifier> getAttributesToOverride()
        {
            // When replaceAtAllLevels is false, children receive an empty map and only the top
            // element's attributes are rewritten.
            return replaceAtAllLevels ? attributesToOverride : Collections.emptyMap();
        }

        @Override
        public void setValue(String value) throws ExceptionHolder
        {
            try
            {
                this.tag.addValue(value);
            }
            catch (IOException e)
            {
            }
        }

        @Override
        public void complete() throws ExceptionHolder
        {
            try
            {
                // Closing the tag here, after all children and text, keeps the written XML
                // well-formed in event order.
                this.tag.end();
            }
            catch (IOException e)
            {
            }
        }
    }
}
