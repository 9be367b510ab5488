/*
 * Requests the connected user sessions without arguments and decodes the result into records of
 * the session type defined by UserSessionType. processOperationResult builds a repository with
 * only that type and fills connectedUserSessionMos, which getConnectedUserSessionMos returns.
 */
package com.brabetor.interfaces.tech.operations.administration;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

public class SessionInformationOperationContext extends AbstractMoOperationContext {

    private final MoList connectedUserSessionMos = new MoList();

    public SessionInformationOperationContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SESSION_INFO_OPERATION, errorCallback);
    }

    protected byte[] getArgumentsImpl() throws Exception {
        // The request carries no data, so an empty array is returned as its arguments.
        return new byte[]{};
    }

    public void processOperationResult(byte[] result) {
        // Built anew on each call and holding only the session type, so records are decoded
        // against its fields alone.
        ObjectTypesRepository repository =
                ObjectTypeRepositoryBuilder.init().add(UserSessionType.INSTANCE).getRepository();
        SerializationUtils.deserializeFromByteArray(result,
                inputStream -> MoSerializer.deserialize(inputStream, repository, this.connectedUserSessionMos));
    }

    public MoList getConnectedUserSessionMos() {
        return connectedUserSessionMos;
    }
}
