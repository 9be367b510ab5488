/*
 * Context for the DI_EXTERNAL_DATASOURCE_INFO operation. It sends no arguments and turns the
 * returned bytes into a MoList read against a repository that holds only
 * ExternalDataSourceInfoType. Callers read that list through the getter once the result has been
 * processed.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.di.metamodel.format.ExternalDataSourceInfoType;

public class ExternalDataSourceInfoOperationContext extends AbstractMoOperationContext {
    /**
     * Starts as an empty list, so the getter returns a non-null list even before any result
     * arrives.
     */
    private MoList externalDataSourceInfoMos = new MoList();

    public ExternalDataSourceInfoOperationContext(MoOperationErrorCallback errorCallback) {
        super(OperationConstants.DI_EXTERNAL_DATASOURCE_INFO, errorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new byte[0];
    }

    @Override
    public void processOperationResult(byte[] result) {
        // A null or zero-length result replaces any earlier list with a fresh empty one instead of
        // being deserialized.
        if (result == null || result.length == 0) {
            externalDataSourceInfoMos = new MoList();
        } else {
            // The repository is rebuilt on every call and registers only
            // ExternalDataSourceInfoType.
            externalDataSourceInfoMos = MoSerializer.deserialize(result, ObjectTypeRepositoryBuilder.init().add(ExternalDataSourceInfoType.INSTANCE).getRepository());
        }
    }


    public MoList getExternalDataSourceInfoMos() {
        return externalDataSourceInfoMos;
    }
}
