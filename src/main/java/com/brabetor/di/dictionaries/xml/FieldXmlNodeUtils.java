/*
 * Builds the operation for one field element of a stream dictionary from its attributes. The field
 * is first resolved from its name, table and column. The external attribute, the
 * externalTranscoRule attribute, or neither then selects a transco on another field, a transco
 * rule, or a plain field, and the matching FunctionnalStreamBuilder add method creates the
 * FieldOperationUpdater. Each branch then applies the same per-field settings, keyed by the field
 * name. A null return means the field, the external field or the rule could not be resolved, and
 * callers such as SectionNode then ignore the element's children.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.engine.transcos.rules.TranscoRule;
import com.brabetor.di.engine.transcos.rules.TranscoRulesRepository;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.operation.FieldOperationUpdater;

public class FieldXmlNodeUtils
{
    /**
     * Returns null when findField yields no field. isTransposedOutput is passed unchanged to
     * whichever add method is chosen.
     */
    public static FieldOperationUpdater createFieldOperationUpdater(
            FunctionnalStreamBuilder functionnalStreamBuilder,
            DiAttributes diAttributes,
            ObjectTypesRepository repository,
            DIMessageHandler messageHandler,
            boolean isTransposedOutput )
    {
        String fieldName = diAttributes.getValue( DiAttributes.XmlDictionaryAttribut.NAME );
        String table = diAttributes.getValue( DiAttributes.XmlDictionaryAttribut.TABLE );
        String column = diAttributes.getValue( DiAttributes.XmlDictionaryAttribut.COLUMN );
        Field field = XmlDictionaryParser.findField( fieldName, table, column, messageHandler, repository );
        if ( field == null )
        {
            return null;
        }

        // The checks run in this order, so an element carrying both external and
        // externalTranscoRule becomes an external transco and the rule attribute is never read.
        String external = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.EXTERNAL );
        if ( StringUtils.isNotEmpty( external ) )
        {
            return createOperationForExternalTransco(
                    diAttributes,
                    functionnalStreamBuilder,
                    repository,
                    messageHandler,
                    field,
                    isTransposedOutput );
        }

        String externalRule = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.EXTERNAL_RULE );
        if ( StringUtils.isNotEmpty( externalRule ) )
        {
            return createOperationForExternalRule(
                    diAttributes,
                    functionnalStreamBuilder,
                    messageHandler,
                    field,
                    isTransposedOutput );
        }

        // defaultValue and atCreationOnly are read only on this plain path. The two transco
        // branches ignore them and pass the create attribute's disable flag instead.
        String defaultFieldValue = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.DEFAULT_VALUE );
        boolean isAtCreationOnly = diAttributes.getBooleanValue( DiAttributes.XmlDictionaryAttribut.AT_CREATION_ONLY );
        FieldOperationUpdater fieldOperationUpdater = functionnalStreamBuilder.addField(
                fieldName,
                field,
                isAtCreationOnly,
                isTransposedOutput
        );

        // These setters take the same fieldName given to addField, so they apply the mandatory,
        // default field, default value, oneOfMany and cache settings to that name.
        functionnalStreamBuilder.setMandatory( fieldName, diAttributes.isMandatory() );
        functionnalStreamBuilder.setDefaultFieldName( fieldName, diAttributes.getDefaultField() );
        functionnalStreamBuilder.setDefaultValue( fieldName, field, defaultFieldValue );
        functionnalStreamBuilder.setOneOfMany( fieldName, diAttributes.getOneOfMany() );
        functionnalStreamBuilder.setDefaultFieldUsedOnUpdate( fieldName, diAttributes.isDefaultFieldUsedOnUpdate() );
        functionnalStreamBuilder.setPreloadCacheIfPossible( fieldName, diAttributes.isPreloadCache() );

        return fieldOperationUpdater;
    }

    /**
     * Resolves externalTranscoRule by name through TranscoRulesRepository.create. An unknown name
     * produces a warning naming the rule and the stream, and the method returns null without
     * calling any add method on the builder.
     */
    private static FieldOperationUpdater createOperationForExternalRule(
            DiAttributes diAttributes,
            FunctionnalStreamBuilder functionnalStreamBuilder,
            DIMessageHandler messageHandler,
            Field field,
            boolean isTransposedOutput )
    {
        String fieldName = diAttributes.getValue( DiAttributes.XmlDictionaryAttribut.NAME );
        String externalRule = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.EXTERNAL_RULE );
        TranscoRule transcoRule = TranscoRulesRepository.create( externalRule );
        if ( transcoRule == null )
        {
            messageHandler.addMessage(
                    null,
                    Message.warning( "msg.di.dictionaryUnknownTranscoRule" )
                            .set( "RULE", externalRule )
                            .set( "STREAM", functionnalStreamBuilder.getName() ) );
            return null;
        }

        // The create disable flag is passed here, and unlike on the plain path, no setDefaultValue
        // call follows.
        FieldOperationUpdater fieldOperationUpdater = functionnalStreamBuilder.addTranscoRule(
                fieldName,
                field,
                transcoRule,
                diAttributes.isCreateDisable(),
                isTransposedOutput
        );

        functionnalStreamBuilder.setMandatory( fieldName, diAttributes.isMandatory() );
        functionnalStreamBuilder.setDefaultFieldName( fieldName, diAttributes.getDefaultField() );
        functionnalStreamBuilder.setOneOfMany( fieldName, diAttributes.getOneOfMany() );
        functionnalStreamBuilder.setDefaultFieldUsedOnUpdate( fieldName, diAttributes.isDefaultFieldUsedOnUpdate() );
        functionnalStreamBuilder.setPreloadCacheIfPossible( fieldName, diAttributes.isPreloadCache() );

        return fieldOperationUpdater;
    }

    /**
     * Looks up the external field through findTranscoField, using the element's external attribute
     * and the field already resolved. A null result returns null before the builder is touched.
     */
    private static FieldOperationUpdater createOperationForExternalTransco( DiAttributes diAttributes,
            FunctionnalStreamBuilder functionnalStreamBuilder,
            ObjectTypesRepository repository,
            DIMessageHandler messageHandler,
            Field field,
            boolean isTransposedOutput )
    {
        String fieldName = diAttributes.getValue( DiAttributes.XmlDictionaryAttribut.NAME );
        String external = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.EXTERNAL );
        Field externalField = XmlDictionaryParser.findTranscoField( fieldName, field, external, messageHandler, repository );
        if ( externalField == null )
        {
            return null;
        }

        FieldOperationUpdater fieldOperationUpdater = functionnalStreamBuilder.addTransco(
                fieldName,
                field,
                externalField,
                diAttributes.isCreateDisable(),
                isTransposedOutput
        );

        functionnalStreamBuilder.setMandatory( fieldName, diAttributes.isMandatory() );
        functionnalStreamBuilder.setDefaultFieldName( fieldName, diAttributes.getDefaultField() );
        functionnalStreamBuilder.setOneOfMany( fieldName, diAttributes.getOneOfMany() );
        functionnalStreamBuilder.setDefaultFieldUsedOnUpdate( fieldName, diAttributes.isDefaultFieldUsedOnUpdate() );
        functionnalStreamBuilder.setPreloadCacheIfPossible( fieldName, diAttributes.isPreloadCache() );

        // When doNotImpactExternalTable is set, the object type recorded against this field name
        // is that of the external field, not of the field itself.
        if ( diAttributes.doNotImpactExternalTable() )
        {
            functionnalStreamBuilder.setDoNotImpactTableObjectType( fieldName, externalField.getObjectType() );
        }

        return fieldOperationUpdater;
    }
}
