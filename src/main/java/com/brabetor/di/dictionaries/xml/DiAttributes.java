/*
 * Wraps the SAX attributes of one dictionary element so they are read by enum constant instead of
 * by raw name. XmlDictionaryAttribut maps each constant to its XML attribute name. The readers
 * either return the raw string, turn it into a boolean through BooleanUtils, or split it into a
 * list. The node classes create one wrapper per element and pass it to the field and rule
 * builders, which read only the attributes their tag uses.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.core.util.BooleanUtils;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.Attributes;

public class DiAttributes
{
    /**
     * Each constant holds the exact attribute name looked up in the XML. The four parameter
     * constants take their names from SourceRuleParameterType, so the dictionary and the rule
     * parameter model share one spelling.
     */
    public enum XmlDictionaryAttribut
    {
        NAME("name"),
        TABLE("table"),
        COLUMN("column"),
        EXTERNAL("external"),
        EXTERNAL_RULE("externalTranscoRule"),
        CREATE("create"),
        CREATION("creation"),
        UPDATE("update"),
        MANDATORY("mandatory"),
        DEFAULT("default"),
        DEFAULT_USED_ON_UPDATE("defaultUsedOnUpdate"),
        PRELOAD_CACHE_IF_POSSIBLE("preloadCacheIfPossible"),
        DEFAULT_VALUE("defaultValue"),
        DEFAULT_ENABLED("defaultEnabled"),
        AT_CREATION_ONLY("atCreationOnly"),
        ONE_OF_MANY("oneOfMany"),
        HIDDEN("hidden"),
        DO_NOT_IMPACT_EXTERNAL_TABLE("doNotImpactExternalTable"),
        PARAM_NAME(SourceRuleParameterType.PARAM_NAME.getName()),
        PARAM_VALUE(SourceRuleParameterType.PARAM_VALUE.getName()),
        PARAM_TARGETED_FIELD(SourceRuleParameterType.PARAM_TARGETED_FIELD.getName()),
        USER_MODIF_ENABLED(SourceRuleParameterType.USER_MODIF_ENABLED.getName()),
        TYPE("type"),
        FIELD("field"),
        FIELDS("fields"),
        ENABLE_CACHE("enableCache"),
        LG("lg"),
        VALUE("value"),
        ATTR_PARAM("attrParam");

        private final String xmlAttributName;

        XmlDictionaryAttribut( String xmlAttributName )
        {
            this.xmlAttributName = xmlAttributName;
        }

        String getXmlAttributName()
        {
            return xmlAttributName;
        }
    }

    /**
     * Attributes of the element being parsed. Every reader looks values up here by qualified name,
     * and under the SAX Attributes contract an absent attribute comes back as null.
     */
    private final Attributes xmlAttrs;

    public DiAttributes( Attributes xmlAttrs )
    {
        this.xmlAttrs = xmlAttrs;
    }

    public String getAttribut( XmlDictionaryAttribut attribut )
    {
        return xmlAttrs.getValue( attribut.getXmlAttributName() );
    }

    public String getValue( XmlDictionaryAttribut attribut )
    {
        return xmlAttrs.getValue( attribut.getXmlAttributName() );
    }

    public boolean getBooleanValue( XmlDictionaryAttribut attribut )
    {
        String value = xmlAttrs.getValue( attribut.xmlAttributName );
        return BooleanUtils.getBooleanValue( value );
    }

    public Attributes getXmlAttrs()
    {
        return xmlAttrs;
    }

    /**
     * True only when the create attribute equals "disable" ignoring case. "DISABLE" counts, and an
     * absent attribute gives null, which equalsIgnoreCase treats as false.
     */
    boolean isCreateDisable()
    {
        return "disable".equalsIgnoreCase( this.getValue( XmlDictionaryAttribut.CREATE ) );
    }

    boolean isDefaultFieldUsedOnUpdate()
    {
        return getBooleanValue( XmlDictionaryAttribut.DEFAULT_USED_ON_UPDATE );
    }

    boolean isPreloadCache()
    {
        return getBooleanValue( XmlDictionaryAttribut.PRELOAD_CACHE_IF_POSSIBLE );
    }

    public boolean isMandatory()
    {
        return getBooleanValue( XmlDictionaryAttribut.MANDATORY );
    }

    public String getOneOfMany()
    {
        return getValue( XmlDictionaryAttribut.ONE_OF_MANY );
    }

    String getDefaultField()
    {
        return getValue( XmlDictionaryAttribut.DEFAULT );
    }

    /**
     * Splits the fields attribute on commas and trims each piece. For example, "a, b,,c" yields
     * [a, b, c], because StringTokenizer returns no empty token between two adjacent commas.
     */
    @NotNull
    public List<String> getFields()
    {
        String fields = getValue( DiAttributes.XmlDictionaryAttribut.FIELDS );
        StringTokenizer tokenizer = new StringTokenizer( fields, "," );
        List<String> keyFields = new ArrayList<>();
        while ( tokenizer.hasMoreTokens() )
        {
            keyFields.add( tokenizer.nextToken().trim() );
        }
        return keyFields;
    }

    /**
     * Reads enableCache through the two-argument BooleanUtils overload, passing true. It is the
     * only reader here that does not use the single-argument form.
     */
    boolean isCacheEnabled()
    {
        String enableCache = getValue( DiAttributes.XmlDictionaryAttribut.ENABLE_CACHE );
        return BooleanUtils.getBooleanValue( enableCache, true );
    }

    public boolean doNotImpactExternalTable()
    {
        return BooleanUtils.getBooleanValue( this.getValue( XmlDictionaryAttribut.DO_NOT_IMPACT_EXTERNAL_TABLE ) );
    }
}
