/*
 * Handles the children of a section element in a stream dictionary. Plain fields are built through
 * FieldXmlNodeUtils and continue in SubFieldNode. Transposed fields open a TransposedFieldNode
 * after the transposition is added to the builder. Mapping fields are added with their type and
 * mandatory flag, and i18n children translate the section name. The builder, repository and
 * message handler given to the constructor are shared with every child node created here.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.dictionaries.xml.transposed.TransposedFieldNode;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.operation.FieldOperationUpdater;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

class SectionNode extends DiXmlNode
{
    private final String sectionName;
    private final ObjectTypesRepository repository;
    private final DIMessageHandler messageHandler;
    private final FunctionnalStreamBuilder functionnalStreamBuilder;

    SectionNode( FunctionnalStreamBuilder functionnalStreamBuilder,
            String sectionName,
            ObjectTypesRepository repository,
            DIMessageHandler messageHandler )
    {
        this.functionnalStreamBuilder = functionnalStreamBuilder;
        this.sectionName = sectionName;
        this.repository = repository;
        this.messageHandler = messageHandler;
    }

    @Override
    public XmlNode getSubNode( DiXmlNode.XmlDictionaryTag childName, DiAttributes diAttributes ) throws ExceptionHolder
    {
        // The name attribute is read before the switch because the transposed field, field and
        // mapping field branches all key the builder by it.
        String name = diAttributes.getAttribut( DiAttributes.XmlDictionaryAttribut.NAME );
        if ( childName == null )
        {
            // Unknown tags are reported with the builder's name as the stream label.
            return new UnknownTagNode( messageHandler, childName, DiXmlNode.XmlDictionaryTag.SECTION,
                    functionnalStreamBuilder.getName() );
        }
        switch ( childName )
        {
            case I18N:
                return I18NNode.initForTranslation( diAttributes, functionnalStreamBuilder, sectionName, Dictionary.NodeType.SECTION );
            case TRANSPOSED_FIELD:
                // addTransposition runs before the child node is created, and so before any
                // element nested in the transposed field is handled.
                functionnalStreamBuilder.addTransposition( name );
                return new TransposedFieldNode( functionnalStreamBuilder, name, repository, messageHandler );
            case FIELD:
                // false marks the field as not being a transposed output. A null updater makes
                // this method return the silent node, which skips the field's children without
                // building a SubFieldNode.
                FieldOperationUpdater fieldOperationUpdater = FieldXmlNodeUtils.createFieldOperationUpdater(
                        functionnalStreamBuilder,
                        diAttributes,
                        repository,
                        messageHandler,
                        false );

                if ( fieldOperationUpdater == null )
                {
                    return SilentXmlNode.INSTANCE;
                }
                // hidden is applied only after the field was added, and hideField uses the same
                // name attribute.
                boolean isHidden = diAttributes.getBooleanValue( DiAttributes.XmlDictionaryAttribut.HIDDEN );
                if ( isHidden )
                {
                    functionnalStreamBuilder.hideField( name );
                }
                return new SubFieldNode( functionnalStreamBuilder, fieldOperationUpdater, name, repository,
                        messageHandler );
            case MAPPING_FIELD:

                String type = diAttributes.getValue( DiAttributes.XmlDictionaryAttribut.TYPE );
                boolean isMandatory = diAttributes.getBooleanValue( DiAttributes.XmlDictionaryAttribut.MANDATORY );
                functionnalStreamBuilder.addMappingField( name, type, isMandatory );
                // Children of a mapping field are matched on the raw tag name rather than through
                // the tag enum. i18n and description produce translations and descriptions under
                // the mapping field's name with the FIELDS node type, and any other child is
                // ignored.
                return new DefaultXmlNode()
                {

                    @Override
                    public XmlNode getSubNode( String childName, Attributes xmlAttrs )
                    {
                        if ( XmlDictionaryTag.I18N.getXmlTagName().equals( childName ) )
                        {
                            return I18NNode.initForTranslation( diAttributes, functionnalStreamBuilder, name, Dictionary.NodeType.FIELDS );
                        }
                        if ( XmlDictionaryTag.DESCRIPTION.getXmlTagName().equals( childName ) )
                        {
                            return I18NNode
                                    .initForDescription( diAttributes, functionnalStreamBuilder, name, Dictionary.NodeType.FIELDS );
                        }

                        return SilentXmlNode.INSTANCE;
                    }
                };
            // A null tag is reported the same way, before the switch.
            default:
                return new UnknownTagNode( messageHandler, childName, DiXmlNode.XmlDictionaryTag.SECTION,
                        functionnalStreamBuilder.getName() );
        }
    }
}
