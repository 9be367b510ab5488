/*
 * Collects the translations written as attributes of an i18n or description element and forwards
 * each one to FunctionnalStreamBuilder. All the work happens in the constructor. There is no
 * getSubNode override, so children fall back to the silent default.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;

import java.util.function.BiConsumer;

import org.xml.sax.Attributes;

public class I18NNode extends DiXmlNode
{
    public static I18NNode initForTranslation(
            DiAttributes diAttributes,
            FunctionnalStreamBuilder functionnalStreamBuilder,
            String fieldName,
            Dictionary.NodeType nodeType )
    {
        return new I18NNode(
                diAttributes.getXmlAttrs(),
                ( isoCode,
                        trad ) -> functionnalStreamBuilder.addTranslation( fieldName, isoCode, trad, nodeType ) );
    }

    static I18NNode initForDescription( DiAttributes diAttributes,
            FunctionnalStreamBuilder functionnalStreamBuilder,
            String fieldName, Dictionary.NodeType nodeType )
    {
        return new I18NNode(
                diAttributes.getXmlAttrs(),
                ( isoCode, trad ) -> functionnalStreamBuilder.addTranslatedDescription(
                        fieldName,
                        isoCode,
                        trad,
                        nodeType ) );
    }

    /**
     * Each attribute name is taken as a language code and its value as the text. For example,
     * fr="Nom" en="Name" gives the consumer calls ("fr", "Nom") and then ("en", "Name").
     */
    private I18NNode( Attributes xmlAttrs, BiConsumer<String, String> consumer )
    {
        for ( int i = 0; i < xmlAttrs.getLength(); i++ )
        {
            String isoCode = xmlAttrs.getQName( i );
            String trad = xmlAttrs.getValue( i );
            consumer.accept( isoCode, trad );
        }
    }
}
