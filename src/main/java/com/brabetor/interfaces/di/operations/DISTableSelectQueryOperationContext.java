/*
 * Runs a select on one stream's table under a constraint and rebuilds the rows as managed objects.
 * The stream's object type is looked up in the dictionary and registered together with the audit
 * type for reading the reply. getResults returns the rows as read, or an empty list before any
 * reply.
 */
package com.brabetor.interfaces.di.operations;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.ConstraintSerializer;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.metamodel.di.audit.DIAuditType;

public class DISTableSelectQueryOperationContext extends AbstractMoOperationContext {

    private final String stream;
    private final Constraint constraint;
    private final Dictionary dictionary;
    private MoList results;

    public DISTableSelectQueryOperationContext(MoOperationErrorCallback errorCallback, String stream, Constraint constraint,
                                               Dictionary dictionary) {
        super(OperationConstants.SELECT_ON_DIS_TABLE_OPERATION, errorCallback);

        this.stream = stream;
        this.constraint = constraint;
        this.dictionary = dictionary;
    }

    @Override
    protected byte[] getArgumentsImpl() {
        return SerializationUtils.serializeInByteArray(outputStream -> {
            outputStream.writeObject(stream);
            // The constraint follows the stream directly with no presence flag, so the reader
            // expects one every time.
            ConstraintSerializer.serialize(constraint, outputStream);
        });
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Cleared first so rows from an earlier reply do not remain.
        results = new MoList();

        SerializationUtils.deserializeFromByteArray(result, inputStream -> {
            // Built for each reply from the dictionary's type for stream plus the audit type;
            // objects of any other type in the reply could not be rebuilt.
            ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                    .add(dictionary.getObjectType(stream))
                    .add(DIAuditType.INSTANCE).getRepository();

            results = MoSerializer.deserialize(result, repository);
        });
    }

    public MoList getResults() {
        return results == null ? MoList.empty() : results;
    }
}
