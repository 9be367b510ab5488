/*
 * Carries a fixed-income aggregation request and its result objects. init fixes the type of result
 * expected, and the fluent setReference and setNewSegmentation then fill in the reference data.
 * These setters must be called before the arguments are requested. Any field left unset stays null
 * and is written as a null object. getArgumentsImpl serialises the fields through the nested
 * Arguments class, which can also rebuild them from bytes in the same order.
 * processOperationResult decodes the whole answer into a list, and getResults returns it or an
 * empty list.
 */
package com.brabetor.interfaces.fia.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FixedIncomeAggregationOpeContext extends AbstractMoOperationContext {


    /**
     * Must not be null: serialise calls getName on it, which would throw a NullPointerException.
     */
    private final ObjectType resultType;
    private Integer portfId;
    private Integer segmentId;
    private Date calculDate;
    private Integer portfConfigId;
    private Integer freqId;
    /**
     * Stays null until processOperationResult runs; getResults turns that case into an empty list.
     */
    private List<ManagedObject> results;

    public static FixedIncomeAggregationOpeContext init(ObjectType resultType, MoOperationErrorCallback errorFunctor) {
        return new FixedIncomeAggregationOpeContext(resultType, errorFunctor);
    }

    private FixedIncomeAggregationOpeContext(ObjectType resultType, MoOperationErrorCallback errorFunctor) {
        super(OperationConstants.FIA_AGGREGATION_OPERATION, errorFunctor);
        this.resultType = resultType;
    }

    /**
     * Parameters are portfolio, config, date, frequency, in that order. It returns this so it can
     * be chained with setNewSegmentation.
     */
    public FixedIncomeAggregationOpeContext setReference(Integer portfId, Integer portfConfigId, Date calculDate, Integer freqId) {
        this.freqId = freqId;
        this.portfConfigId = portfConfigId;
        this.calculDate = calculDate;
        this.portfId = portfId;
        return this;
    }

    /**
     * Optional; without this call segmentId is sent as null.
     */
    public FixedIncomeAggregationOpeContext setNewSegmentation(Integer segmentId) {
        this.segmentId = segmentId;
        return this;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(portfId, portfConfigId, segmentId, calculDate, freqId, resultType).serialise();
    }


    @Override
    public void processOperationResult(byte[] results) {
        // Decodes the full byte array with the complete type repository and replaces any earlier
        // results.
        this.results = MoSerializer.deserialize(results, BrabetorTypesRepository.get());

    }

    public List<ManagedObject> getResults() {
        // Never returns null, so callers can iterate without checking.
        return results == null ? Collections.emptyList() : results;
    }

    public static class Arguments {

        /**
         * All fields are boxed or objects and are written with writeObject, so null values survive
         * the round trip.
         */
        public Integer portfId;
        public Integer portfConfigId;
        public Integer segmentId;
        public Date calculDate;
        public Integer freqId;
        public ObjectType resultType;

        /**
         * Reads back the six values in the order serialise writes them. The result type arrives as
         * a name and is looked up in the type repository.
         */
        public Arguments(byte[] results) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(results, stream -> {
                portfId = (Integer) stream.readObject();
                portfConfigId = (Integer) stream.readObject();
                segmentId = (Integer) stream.readObject();
                calculDate = (Date) stream.readObject();
                freqId = (Integer) stream.readObject();
                String resultTypeName = (String) stream.readObject();
                resultType = BrabetorTypesRepository.get().getObjectType(resultTypeName);
            });
        }

        Arguments(Integer portfId, Integer portfConfigId, Integer segmentId, Date calculDate, Integer freqId, ObjectType resultType) {
            this.resultType = resultType;
            this.freqId = freqId;
            this.calculDate = calculDate;
            this.segmentId = segmentId;
            this.portfId = portfId;
            this.portfConfigId = portfConfigId;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(stream -> {
                stream.writeObject(portfId);
                stream.writeObject(portfConfigId);
                stream.writeObject(segmentId);
                stream.writeObject(calculDate);
                stream.writeObject(freqId);
                // The type is sent by name, not as an object, and is resolved again by the
                // constructor that reads from bytes.
                stream.writeObject(resultType.getName());
            });
        }
    }


}
