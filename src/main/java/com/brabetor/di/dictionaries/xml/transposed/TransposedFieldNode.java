/*
 * Parses the children of a transposed field element and hands each kind of child to its own
 * handler. Translations go to an I18NNode registered under this field's name as a FIELDS node.
 * Input and output elements both become InputOutputXmlNode instances. The two differ only in the
 * builder method that receives each field name and in the output flag, which is true for output.
 * Any other child is ignored through SilentXmlNode, together with everything below it.
 */
package com.brabetor.di.dictionaries.xml.transposed;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.dictionaries.xml.DiAttributes;
import com.brabetor.di.dictionaries.xml.DiXmlNode;
import com.brabetor.di.dictionaries.xml.I18NNode;
import com.brabetor.di.followup.DIMessageHandler;

import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;

public class TransposedFieldNode extends DiXmlNode {

	private final FunctionnalStreamBuilder functionnalStreamBuilder;
	private final String                   name;
	private final ObjectTypesRepository    repository;
	private final DIMessageHandler         messageHandler;

	public TransposedFieldNode(FunctionnalStreamBuilder functionnalStreamBuilder, String name, ObjectTypesRepository repository, DIMessageHandler messageHandler) {
		this.functionnalStreamBuilder = functionnalStreamBuilder;
		this.name = name;
		this.repository = repository;
		this.messageHandler = messageHandler;
	}

	@Override
	public XmlNode getSubNode(XmlDictionaryTag childName, DiAttributes diAttributes) throws ExceptionHolder {
		if (XmlDictionaryTag.I18N == childName) {
			return I18NNode.initForTranslation(diAttributes, functionnalStreamBuilder, name, Dictionary.NodeType.FIELDS);
		}
		if (XmlDictionaryTag.INPUT == childName) {
			// The method reference makes the builder receive one addTranspositionInput call for
			// each field accepted under this input element.
			return new InputOutputXmlNode(functionnalStreamBuilder, repository, messageHandler, functionnalStreamBuilder::addTranspositionInput);
		}
		if (XmlDictionaryTag.OUTPUT == childName) {
			return new InputOutputXmlNode(functionnalStreamBuilder, repository, messageHandler, functionnalStreamBuilder::setTranspositionOutput, true);
		}
		return SilentXmlNode.INSTANCE;
	}

}
