/*
 * Sends a set of setting ids to the delete-settings-from-groups operation and reads nothing back.
 * The nested Arguments class turns the set into bytes for the request. Its byte-array constructor
 * rebuilds the set on the receiving side, so both sides rely on plain whole-object serialization
 * of the set.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

public class DeleteSettingsFromGroupsOperationContext extends AbstractMoOperationContext {

    private final Set<Integer> deletedSettingIds;

    public DeleteSettingsFromGroupsOperationContext(Set<Integer> deletedSettingIds, MoOperationErrorCallback operationCallback) {
        super(OperationConstants.DELETE_TR_SETTINGS_FROM_GROUPS, operationCallback);
        this.deletedSettingIds = deletedSettingIds;
    }

    protected byte[] getArgumentsImpl() throws Exception {
        // A fresh Arguments is built on each call, so the request always carries the set currently
        // held by this context.
        return new Arguments(deletedSettingIds).serialise();
    }

    /**
     * The reply bytes are ignored, so this operation gives the caller no result value.
     */
    public void processOperationResult(byte[] data) {
    }

    public static class Arguments {

        public final Set<Integer> deletedSettingIds;

        public Arguments(byte[] bytes) throws InvalidDataException {
            // The cast is unchecked. Only the fact that the object is a Set is checked at run
            // time, and only when the field is used; the element types are never checked.
            deletedSettingIds = (Set<Integer>)SerializationUtils.deserializeFromByteArray(bytes);
        }

        public Arguments(Set<Integer> deletedSettingIds) {
            this.deletedSettingIds = deletedSettingIds;
        }

        byte[] serialise() throws IOException {
            // The set passed in must be a Serializable implementation such as HashSet, otherwise
            // this cast throws ClassCastException.
            return SerializationUtils.serializeInByteArray((Serializable) deletedSettingIds);
        }
    }
}
