/*
 * Carries the arguments of a returns consistency check operation out as bytes and turns the
 * operation's byte result back into messages and a set of result objects. The constructor wraps
 * its parameters in a ReturnsConsistencyCheckArguments, which getArgumentsImpl serializes.
 * processOperationResult decodes a fixed layout: a message list, a flag, then serialized objects
 * when the flag is set. The result fields are filled only by processOperationResult, so their
 * getters return null until it has run.
 */
package com.brabetor.interfaces.returnconsistency.operations;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.returnconsistency.operations.arguments.ReturnsConsistencyCheckArguments;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckType;

import java.io.ObjectInputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReturnsConsistencyCheckOperationContext extends AbstractMoOperationContext {
    private final ReturnsConsistencyCheckArguments returnsConsistencyCheckArguments;
    /**
     * Built from a list that may be empty, so after processing this is an empty set rather than
     * null when no objects were sent.
     */
    private MoSet resultsMoSet;
    private List<Message> messages;

    public ReturnsConsistencyCheckOperationContext(Integer entityTypeId, Integer entityId, Date beginDate, Date endDate,
                                                   Integer[] periodIds, Integer periodLotId, double threshold,
                                                   boolean checkBenchmark, boolean useBaseCurrency, boolean checkTotalReturn,
                                                   boolean checkComposite, boolean checkEqa, Locale locale) {
        super(OperationConstants.RETURNS_CONSISTENCY_CHECK_OPERATION, MoOperationErrorCallback.NULL);
        this.returnsConsistencyCheckArguments = new ReturnsConsistencyCheckArguments(entityTypeId, entityId, beginDate,
                endDate, periodIds, periodLotId, threshold, checkBenchmark, useBaseCurrency, checkTotalReturn,
                checkComposite, checkEqa, locale);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The byte layout is whatever ReturnsConsistencyCheckArguments.serialize writes, and the
        // receiving side must read it in the same order.
        return ReturnsConsistencyCheckArguments.serialize(this.returnsConsistencyCheckArguments);
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // The stream must be read in the order it was written: first the List<Message> object,
        // then a boolean, then the objects, which are present only when that boolean is true.
        SerializationUtils.deserializeFromByteArray(result, (ObjectInputStream objs) -> {
            MoList resultTableMos = new MoList();
            messages =(List<Message>) objs.readObject();
            final boolean moSetNotEmpty = objs.readBoolean();

            if (moSetNotEmpty) {
                // Only ReturnsConsistencyCheckType is registered, so every object in the result is
                // decoded against that one type.
                ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                        .add(ReturnsConsistencyCheckType.INSTANCE).getRepository();
                boolean hasMore;
                // A do-while makes at least one deserialize call once the flag is true. Each call
                // appends to resultTableMos, and its return value says whether another object
                // follows.
                do {
                    hasMore = MoSerializer.deserialize(objs, repository, resultTableMos);
                } while (hasMore);
            }
            resultsMoSet = MoSetBuilder.init().addAll(resultTableMos).getMoSet();
        });
    }

    public ReturnsConsistencyCheckArguments getReturnsConsistencyCheckArguments() {
        return returnsConsistencyCheckArguments;
    }

    public MoSet getResultsMoSet() {
        return resultsMoSet;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
