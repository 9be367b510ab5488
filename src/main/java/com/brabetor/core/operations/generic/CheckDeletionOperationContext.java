/*
 * Builds the client side of the deletion check: callers add keys, ignored links, extra messages
 * and a display callback, and getArgumentsImpl encodes them with the operation's
 * serialiseArguments. processOperationResult turns the returned records into localized messages,
 * appends the custom ones, sets the result status and calls the display callback only when
 * messages exist.
 */
package com.brabetor.core.operations.generic;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckDeletionOperationContext extends AbstractMoOperationContext {

	private final ObjectType objectType;
	private final MoDescriptionHandler descriptionHandler;
	private final ObjectTypesRepository objectTypesRepository;
	private final List<Key> moKeys = new ArrayList<Key>();
	/**
	 * Empty by default, so every link is checked unless setIgnoredLinks is called before the
	 * arguments are encoded.
	 */
	private List<LinkField> ignoredFields = Collections.emptyList();
	/**
	 * Stays false until processOperationResult runs.
	 */
	private boolean resultStatus = false;
	/**
	 * Null until a non-null result is processed.
	 */
	private List<String> messages;
	/**
	 * Defaults to a callback that does nothing.
	 */
	private ShowMessageFunctor showMessage = ShowMessageFunctor.NULL;
	private List<String> customMessages = new ArrayList<String>();

	public static interface ShowMessageFunctor {

		ShowMessageFunctor NULL = new ShowMessageFunctor() {
			@Override
			public void showMessages(final CheckDeletionOperationContext operationContext) {
			}
		};

		void showMessages(CheckDeletionOperationContext operationContext);
	}

	public static CheckDeletionOperationContext init(final ObjectType objectType,
			final MoDescriptionHandler descriptionHandler, final ObjectTypesRepository objectTypesRepository,
			final MoOperationErrorCallback errorCallback) {
		return new CheckDeletionOperationContext(objectType, descriptionHandler, objectTypesRepository, errorCallback);
	}

	private CheckDeletionOperationContext(final ObjectType objectType,
			final MoDescriptionHandler descriptionHandler, final ObjectTypesRepository objectTypesRepository,
			final MoOperationErrorCallback errorCallback) {
		super(OperationConstants.CHECK_DELETION_OPERATION, errorCallback);
		this.objectType = objectType;
		this.descriptionHandler = descriptionHandler;
		this.objectTypesRepository = objectTypesRepository;
	}

	public CheckDeletionOperationContext showMessage(final ShowMessageFunctor showMessage) {
		this.showMessage = showMessage;
		return this;
	}

	@Deprecated
	public CheckDeletionOperationContext addCustomMessage(int count, String name) {
		if (count > 0) {
			// Only a positive count produces a message; each call adds one to the custom messages.
			customMessages.add(ATRResource.getMessage("msg.check.deletion", new Object[] {
					descriptionHandler.getName(objectType), StringUtils.toString(count), name }));
		}
		return this;
	}

	/**
	 * Messages added here are appended after the decoded ones and make the check fail.
	 */
	public CheckDeletionOperationContext addCustomMessage(List<String> messages) {
		customMessages.addAll(messages);
		return this;
	}

	/**
	 * Keys must be added before the arguments are encoded; a null key makes the operation count
	 * every referencing row and stops any later keys from being sent.
	 */
	public CheckDeletionOperationContext addKey(final Key moKey) {
		moKeys.add(moKey);
		return this;
	}

	public CheckDeletionOperationContext setIgnoredLinks(final List<LinkField> ignoredLinks) {
		ignoredFields = ignoredLinks;
		return this;
	}

	public boolean getResultStatus() {
		return resultStatus;
	}

	public List<String> getMessages() {
		return messages;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return CheckDeletionOperation.serialiseArguments(objectType, moKeys, ignoredFields);
	}

	@Override
	public void processOperationResult(final byte[] result) {
		// A null result counts as success without consulting customMessages, and messages stays
		// null.
		if (result == null) {
			this.resultStatus = true;
		} else {
			try {
				messages = CheckDeletionOperation.deserialise(result, new CheckDeletionOperation.Functor() {
					@Override
					public String stringify(final String sourceObjectTypeName, final String targetObjectTypeName,
							final int count) {
						final ObjectType source = objectTypesRepository.getObjectType(sourceObjectTypeName);
						final ObjectType target = objectTypesRepository.getObjectType(targetObjectTypeName);
						// Message arguments are the referenced type, the count and the referencing
						// type, each named through the description handler.
						return ATRResource.getMessage("msg.check.deletion", new Object[] {
								descriptionHandler.getName(target), StringUtils.toString(count),
								descriptionHandler.getName(source) });
					}
				});
				messages.addAll(customMessages);
				resultStatus = messages.isEmpty();
				if (!resultStatus) {
					showMessage.showMessages(this);
				}
			} catch (final Exception e) {
				// Any decoding or message failure, including one thrown by the display callback,
				// surfaces as InvalidDataException.
				throw new InvalidDataException(Message.error("msg.unexpectedError").set("CAUSE",
						e.getLocalizedMessage()), e);
			}
		}
	}
}
