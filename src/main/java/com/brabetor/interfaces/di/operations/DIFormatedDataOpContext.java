/*
 * Asks the server for formatted data of one stream, optionally narrowed by a constraint, and
 * rebuilds the returned rows with the formatted-data types of the given dictionary. Arguments go
 * out as stream, audit id, session id, structure-check flag, then an optional constraint. The
 * reply is read in processOperationResult and exposed through getResults.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.di.dictionaries.Dictionary;

public class DIFormatedDataOpContext extends AbstractMoOperationContext {

    private final String stream;
    private final Constraint constraint;
    private final Dictionary dictionary;
    private final Integer sessionId;
    private final Long auditId;
    private MoList results;
    private final boolean verifyStructure;

    public DIFormatedDataOpContext(MoOperationErrorCallback errorCallback, String stream, Constraint constraint,
                                   Dictionary dictionary, Integer sessionId, Long auditId, boolean verifyStructure) {
        super(OperationConstants.DI_FORMATED_DATA_OPERATION, errorCallback);

        this.stream = stream;
        this.constraint = constraint;
        this.dictionary = dictionary;
        this.sessionId = sessionId;
        this.auditId = auditId;
        this.verifyStructure = verifyStructure;
    }

    @Override
    protected byte[] getArgumentsImpl() {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            outputStream.writeObject(stream);
            // auditId and sessionId are unboxed when written, so both must be non-null when the
            // arguments are built.
            outputStream.writeLong(auditId);
            outputStream.writeInt(sessionId);
            outputStream.writeBoolean(verifyStructure);
            // A boolean presence flag comes before the constraint so the reader knows whether one
            // follows; a null constraint sends only false.
            if (constraint == null) {
                outputStream.writeBoolean(false);
            } else {
                outputStream.writeBoolean(true);
                ConstraintSerializer.serialize(constraint, outputStream);
            }
        });
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Reset before reading so rows from an earlier reply do not remain.
        results = new MoList();

        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            ObjectTypesRepository formatedDataRepository = dictionary.getFormatedDataRepository();
            // Deserializes the whole result array with the dictionary's formatted-data repository,
            // which must describe every type the reply contains.
            results = MoSerializer.deserialize(result, formatedDataRepository);
        });
    }

    /**
     * Never returns null; an empty list is returned until a reply has been processed.
     */
    public MoList getResults() {
        return results == null ? MoList.empty() : results;
    }
}
