/*
 * Handles the children of an input or output element inside a transposed field definition, and
 * acts only on field elements. For each field it builds a FieldOperationUpdater through
 * FieldXmlNodeUtils, hides that field in the shared FunctionnalStreamBuilder, hands the field name
 * to the consumer chosen by the parent node, and returns a SubFieldNode that parses the field's
 * own content. The same builder, repository and message handler are passed unchanged to the
 * updater and to the sub-node, and the output flag goes to both.
 */
package com.brabetor.di.dictionaries.xml.transposed;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.dictionaries.xml.DiAttributes;
import com.brabetor.di.dictionaries.xml.DiXmlNode;
import com.brabetor.di.dictionaries.xml.FieldXmlNodeUtils;
import com.brabetor.di.dictionaries.xml.SubFieldNode;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.operation.FieldOperationUpdater;

import java.util.function.Consumer;

import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;

class InputOutputXmlNode extends DiXmlNode {

	private final FunctionnalStreamBuilder           functionnalStreamBuilder;
	private final ObjectTypesRepository              repository;
	private final DIMessageHandler                   messageHandler;
	private final Consumer<String>                   fieldConsumer;
	/**
	 * False when the four-argument constructor is used, which is how input elements are built;
	 * only the output branch of the parent node sets it to true.
	 */
	private boolean                                  isTransposedOutput;

	InputOutputXmlNode(FunctionnalStreamBuilder functionnalStreamBuilder, ObjectTypesRepository repository, DIMessageHandler messageHandler,
		Consumer<String> fieldConsumer) {
		this.functionnalStreamBuilder = functionnalStreamBuilder;
		this.repository = repository;
		this.messageHandler = messageHandler;
		this.fieldConsumer = fieldConsumer;
	}

	InputOutputXmlNode(FunctionnalStreamBuilder functionnalStreamBuilder, ObjectTypesRepository repository, DIMessageHandler messageHandler,
		Consumer<String> fieldConsumer, boolean isTransposedOutput) {
		this(functionnalStreamBuilder, repository, messageHandler, fieldConsumer);
		this.isTransposedOutput = isTransposedOutput;
	}

	@Override
	public XmlNode getSubNode(XmlDictionaryTag childName, com.brabetor.di.dictionaries.xml.DiAttributes diAttributes) throws ExceptionHolder {
		if (childName == XmlDictionaryTag.FIELD) {
			FieldOperationUpdater fieldOperationUpdater = FieldXmlNodeUtils.createFieldOperationUpdater(
				functionnalStreamBuilder, diAttributes, repository,
				messageHandler, isTransposedOutput);
			// A null updater means the field was refused while the updater was built, so the
			// element and its whole subtree are skipped and the name is neither hidden nor passed
			// to the consumer.
			if (fieldOperationUpdater == null) {
				return SilentXmlNode.INSTANCE;
			}
			String fieldName = diAttributes.getAttribut(DiAttributes.XmlDictionaryAttribut.NAME);
			functionnalStreamBuilder.hideField(fieldName);
			fieldConsumer.accept(fieldName);
			return new SubFieldNode(functionnalStreamBuilder, fieldOperationUpdater, fieldName, repository, messageHandler, isTransposedOutput);

		}
		return SilentXmlNode.INSTANCE;
	}
}
