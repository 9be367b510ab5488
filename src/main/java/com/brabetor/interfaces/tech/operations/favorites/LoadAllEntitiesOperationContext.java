/*
 * Client request for all entities of one object type, filtered by an optional Constraint, together
 * with the server-side reader of that request. getArgumentsImpl packs the type name and constraint
 * through Arguments.serialise. The server rebuilds them with the Arguments(byte[]) constructor,
 * which reads in the same order: the type name object, a presence boolean, then the constraint if
 * the boolean is true. The reply is decoded by MoSerializer against BrabetorTypesRepository into
 * resultList.
 */
package com.brabetor.interfaces.tech.operations.favorites;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.ConstraintVisitorSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.ObjectInputFilter;
import java.util.List;

/**
 * Operation context which queries a list of entities. As the data can be sufficiently large, the arguments are serialised
 * in a byte array, and deserialised on the server side from a corresponding stream.
 */
public class LoadAllEntitiesOperationContext extends AbstractMoOperationContext {

	private final ObjectType objectType;
	private final Constraint constraint;
	/**
	 * Stays null until processOperationResult receives non-null bytes; a null result leaves any
	 * earlier list in place.
	 */
	private List<ManagedObject> resultList;

	public LoadAllEntitiesOperationContext(final ObjectType objectType, final Constraint constraint,
			MoOperationErrorCallback errorCallback) {
		super(OperationConstants.LOAD_ENTITIES_OPERATION, errorCallback);
		this.objectType = objectType;
		this.constraint = constraint;
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return serializeArguments(this.objectType.getName(), constraint);
	}

	@Override
	public void processOperationResult(final byte[] result) {
		if (result != null) {
			this.resultList = MoSerializer.deserialize(result, BrabetorTypesRepository.get());
		}
	}

	/**
	 * @return the resultList
	 */
	public List<ManagedObject> getResultList() {
		return this.resultList;
	}

	public static byte[] serializeArguments(String objectTypeName, Constraint constraint) {
		return new Arguments(objectTypeName, constraint).serialise();
	}

	public static class Arguments {

		private String objectTypeName;
		private Constraint constraint;

		public Arguments(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, inputStream -> {
				// A one-element array lets the filter lambda see the flag change after the name is
				// read, which a captured local boolean could not.
				final boolean[] readingTypeName = { true };
				// The filter is installed before any object is read, so it covers the type name
				// and everything read after it on this stream.
				inputStream.setObjectInputFilter(info -> {
					Class<?> serialClass = info.serialClass();
					// While the flag is set, any class other than String is rejected, so the first
					// readObject can only produce a String; checks with no class (such as depth or
					// reference counts) return UNDECIDED.
					if (readingTypeName[0] && serialClass != null && serialClass != String.class) {
						return ObjectInputFilter.Status.REJECTED;
					}
					return ObjectInputFilter.Status.UNDECIDED;
				});
				this.objectTypeName = (String) inputStream.readObject();
				// Cleared after the name so the constraint's own objects are not held to the
				// String-only rule.
				readingTypeName[0] = false;

				boolean hasConstraint = inputStream.readBoolean();
				if (hasConstraint) {
					this.constraint = ConstraintSerializer.deserializeConstraint(inputStream, BrabetorTypesRepository.get());
				} else {
					// Set explicitly when the presence flag is false, so getConstraint returns
					// null for an unfiltered request.
					constraint = null;
				}
			});
		}

		/**
		 * Package-private: callers outside the package build the sending side only through
		 * serializeArguments.
		 */
		Arguments(String objectTypeName, Constraint constraint) {
			this.objectTypeName = objectTypeName;
			this.constraint = constraint;
		}

		byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(outputStream -> {
				outputStream.writeObject(this.objectTypeName);
				// This presence flag sits in the position where the reader calls readBoolean;
				// without it the reader could not tell whether a constraint follows.
				outputStream.writeBoolean(this.constraint!=null);
				if (this.constraint!=null) {
					this.constraint.visit(new ConstraintVisitorSerializer(outputStream));
				}
			});
		}

		public String getObjectTypeName() {
			return objectTypeName;
		}

		public Constraint getConstraint() {
			return constraint;
		}
	}
}
