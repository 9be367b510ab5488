package com.brabetor.core.sql.select;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.util.Closeable;

import java.util.List;

/**
 * Closeable; callers must close it to release the underlying statement resources.
 */
public interface Query extends Closeable, AutoCloseable {

	interface MessageFunctor {

		/**
		 * Default messages ignore the result list and report generic uniqueness errors.
		 */
		MessageFunctor DEFAULT = new MessageFunctor() {
			@Override
			public Message getMessageForNoResult() {
				return Message.error("msg.sql.query.UniqueNone");
			}

			@Override
			public Message getMessageForMultipleResults(final List mos) {
				return Message.error("msg.sql.query.UniqueTooMany");
			}

		};

		Message getMessageForNoResult();

		Message getMessageForMultipleResults(List mos);
	}

	MoStream executeAsStream();

	MoList executeAsMoList();

	/**
	 * execute query and retrieve a unique object
	 * @param messageFunctor : functor retrieving the error message if multiple results are obtained or if no result
	 * @return managed object
	 * @throws InvalidDataException if there is no result or more than one result
	 */
	ManagedObject executeAsUniqueMo(MessageFunctor messageFunctor) throws InvalidDataException;

	List<Field> getSelectedFields();

}
