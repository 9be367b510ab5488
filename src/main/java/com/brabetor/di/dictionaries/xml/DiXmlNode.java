/*
 * Base class for the dictionary parser's nodes. It turns the SAX tag name into an XmlDictionaryTag
 * and the attributes into a DiAttributes, then passes both to an overridable getSubNode that
 * subclasses switch on. A tag name not in the enum reaches that method as null. The base
 * implementation returns SilentXmlNode.INSTANCE, so every child is ignored unless a subclass
 * handles it.
 */
package com.brabetor.di.dictionaries.xml;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public abstract class DiXmlNode extends DefaultXmlNode
{
    public enum XmlDictionaryTag
    {
        DICTIONARY("dictionary"),
        STREAM("stream"),
        SECTION("section"),
        AUDIT("audit"),
        CACHE_BY_BLOCK("cacheByBlock"),
        PARALLEL_BLOCK("parallelBlock"),
        RULE("rule"),
        TRANSPOSED_FIELD("transposedField"),
        MAPPING_FIELD("mappingField"),
        DIRECT("direct"),
        TRANSCO("transco"),
        PROVIDED_BY_RULE("providedByRule"),
        CONSTANT("constant"),
        PARAMETER("parameter"),
        DESCRIPTION("description"),
        SESSION_ID("sessionId"),
        UNIQUE_KEY("uniqueKey"),
        FIELD("field"),
        I18N("i18n"),
        INPUT("input"),
        OUTPUT("output");

        private final String xmlTagName;

        XmlDictionaryTag( String xmlTagName )
        {
            this.xmlTagName = xmlTagName;
        }

        public String getXmlTagName()
        {
            return xmlTagName;
        }
    }

    /**
     * Reverse lookup from tag name to constant. Collectors.toMap throws IllegalStateException on a
     * duplicate key, so two constants sharing a tag name would make class initialization fail.
     */
    private static final Map<String, XmlDictionaryTag> MAPPING = Arrays
            .stream( DiXmlNode.XmlDictionaryTag.values() )
            .collect( Collectors.toMap( XmlDictionaryTag::getXmlTagName, Function.identity() ) );

    @Override
    public final XmlNode getSubNode( String childName, Attributes xmlAttrs ) throws ExceptionHolder
    {
        XmlDictionaryTag xmlDictionaryTag = MAPPING.get( childName );
        DiAttributes diAttributes = new DiAttributes( xmlAttrs );

        return getSubNode( xmlDictionaryTag, diAttributes );
    }

    protected XmlNode getSubNode( XmlDictionaryTag childName, DiAttributes diAttributes )
    {
        return SilentXmlNode.INSTANCE;
    }
}
