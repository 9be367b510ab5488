/*
 * Requests dynamic characteristics for a set of instrument ids at a date. getArgumentsImpl encodes
 * the ids array and the date through the nested Arguments class. processOperationResult reads the
 * reply as a run of managed objects into resultMos, which getResultMos returns. The byte[]
 * constructor of Arguments decodes the same two values.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;

import java.util.Date;

public class InstrumentDynamicCharacteristicsOperationContext extends AbstractMoOperationContext {
    /**
     * Appended to on every processOperationResult call and never cleared.
     */
    private final MoList resultMos = new MoList();
    private final Integer[] instrumentIds;
    private final Date date;

    public InstrumentDynamicCharacteristicsOperationContext(Integer[] instrumentIds, Date date, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.INSTRUMENT_DYNAMIC_CHARACTERISTICS, errorCallback);
        // The array reference is kept, not copied, so later changes by the caller show up in the
        // encoded arguments.
        this.instrumentIds = instrumentIds;
        this.date = date;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(this.instrumentIds, this.date).serialise();
    }


    @Override
    public void processOperationResult(byte[] result) {

        // Only these two types are registered for decoding the reply, and the repository is
        // rebuilt on each call.
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init()
                .add(AttrInstrumentTypogenType.INSTANCE)
                .add(InstrExternalCodeType.INSTANCE)
                .getRepository();
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // Read MOs into resultMos until the serializer reports the end of the stream
            boolean hasNext = true;
            while (hasNext) {
                hasNext = MoSerializer.deserialize(objectInputStream, repository, resultMos);

            }
        });


    }

    public MoList getResultMos() {
        return resultMos;
    }

    public static class Arguments {
        private Integer[] instrumentIds;
        private Date date;

        /**
         * Keeps the given array reference; a null array or date is written as null.
         */
        public Arguments(Integer[] instrumentIds, Date date) {
            this.instrumentIds = instrumentIds;
            this.date = date;
        }


        public Arguments(byte[] args) {
            SerializationUtils.deserializeFromByteArray(args, inputStream -> {
                // The ids array was written as a single object, so it comes back as one Integer[]
                // rather than element by element. The read order matches serialise: ids first,
                // then the date.
                this.instrumentIds = (Integer[]) inputStream.readObject();
                this.date = (Date) inputStream.readObject();

            });
        }

        public Integer[] getInstrumentIds() {
            return instrumentIds;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(this.instrumentIds);
                objectOutputStream.writeObject(this.date);
            });
        }

        public Date getDate() {
            return date;
        }
    }
}
