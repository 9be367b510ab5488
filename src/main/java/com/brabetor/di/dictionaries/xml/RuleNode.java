/*
 * Handles a rule element of a stream dictionary and its children. The constructor registers the
 * rule with the builder straight away, from its name, table, defaultEnabled and mandatory
 * attributes. It keeps the name and table because the child handlers key translations and
 * parameters by them. i18n and description children add translations, parameter children add rule
 * parameters, and any other tag is reported through UnknownTagNode.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.followup.DIMessageHandler;

import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;

class RuleNode extends DiXmlNode
{
    private final String ruleName;
    private final String streamType;
    private final DIMessageHandler messageHandler;
    private final FunctionnalStreamBuilder functionnalStreamBuilder;
    private final String tableName;

    /**
     * addRule runs during construction, before any child element reaches getSubNode, so it
     * precedes every addParameter and translation call for this rule.
     */
    RuleNode( FunctionnalStreamBuilder functionnalStreamBuilder,
            String streamType,
            DiAttributes xmlAttrs,
            DIMessageHandler messageHandler )
    {
        this.functionnalStreamBuilder = functionnalStreamBuilder;
        this.streamType = streamType;
        this.messageHandler = messageHandler;
        ruleName = xmlAttrs.getValue( DiAttributes.XmlDictionaryAttribut.NAME );
        tableName = xmlAttrs.getValue( DiAttributes.XmlDictionaryAttribut.TABLE );
        boolean isDefaultEnabled = xmlAttrs.getBooleanValue( DiAttributes.XmlDictionaryAttribut.DEFAULT_ENABLED );
        boolean isMandatory = xmlAttrs.isMandatory();

        functionnalStreamBuilder.addRule(
                ruleName,
                tableName,
                isDefaultEnabled,
                isMandatory
        );
    }

    /**
     * A null childName for an unmapped tag is reported as an unknown tag, like the default case.
     */
    @Override
    public XmlNode getSubNode( DiXmlNode.XmlDictionaryTag childName, DiAttributes diAttributes ) throws ExceptionHolder
    {
        if ( childName == null )
        {
            return new UnknownTagNode( messageHandler, childName, DiXmlNode.XmlDictionaryTag.RULE, streamType );
        }
        switch ( childName )
        {
            case I18N:
                // Translations are keyed by the rule and table joined with a dot: rule "r1" on
                // table "T" gives "r1.T".
                return I18NNode.initForTranslation( diAttributes, functionnalStreamBuilder, ruleName + "." + tableName, Dictionary.NodeType.RULE );
            case PARAMETER:
                // Reads the four parameter attributes and adds them under ruleName and tableName.
                // It returns the silent node, so anything nested inside a parameter is ignored.
                String paramName = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.PARAM_NAME );
                String paramValue = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.PARAM_VALUE );
                String paramField = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.PARAM_TARGETED_FIELD );
                boolean userModifEnabled = diAttributes.getBooleanValue( DiAttributes.XmlDictionaryAttribut.USER_MODIF_ENABLED );
                functionnalStreamBuilder.addParameter( ruleName, tableName, paramName, paramValue, paramField, userModifEnabled );
                return SilentXmlNode.INSTANCE;
            case DESCRIPTION:
                // The description goes through initForTranslation with the tag name appended to
                // the key, so rule "r1" on table "T" gives "r1.T.description".
                return I18NNode.initForTranslation( diAttributes, functionnalStreamBuilder,
                        ruleName + "." + tableName + "." + DiXmlNode.XmlDictionaryTag.DESCRIPTION.getXmlTagName(),
                        Dictionary.NodeType.RULE );
            default:
                return new UnknownTagNode( messageHandler, childName, DiXmlNode.XmlDictionaryTag.RULE, streamType );
        }
    }
}
