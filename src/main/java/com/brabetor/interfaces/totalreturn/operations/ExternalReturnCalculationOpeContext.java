/*
 * Builds a request for an external return calculation and turns the reply into a single managed
 * object of the DynamicTotalReturn type. A context comes from init and is configured by one of
 * three initialise methods, all of which go through setReference and differ only in the reference
 * type, reference id, configuration and currency they pass. If none is called, every argument is
 * sent as null. getArgumentsImpl packs the seven fields into Arguments, and processOperationResult
 * stores the decoded object. getExternalReturn returns that object, or null before the result
 * arrives or when the reply holds no object.
 */
package com.brabetor.interfaces.totalreturn.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Date;
import java.util.List;

public class ExternalReturnCalculationOpeContext extends AbstractMoOperationContext {

    private Integer portfId;
    private Integer referenceTypeId;
    private Integer referenceId;
    private Date beginDate;
    private Date endDate;
    private Integer configId;
    private Integer currencyId;
    private ManagedObject externalReturnMo;

    /**
     * The constructor is private, so this is the way to create a context; it comes back
     * unconfigured, ready for chaining such as init(cb).initialiseForBrinson(...).
     */
    public static ExternalReturnCalculationOpeContext init(MoOperationErrorCallback callback) {
        return new ExternalReturnCalculationOpeContext(callback);
    }

    private ExternalReturnCalculationOpeContext(MoOperationErrorCallback callback) {
        super(OperationConstants.EXTERNAL_RETURN_CALCULATION_OPERATION, callback);
    }

    /**
     * Uses a benchmark as the reference with the client configuration id and no currency; for
     * example, benchId 5 sends referenceTypeId BENCHMARK, referenceId 5, configId
     * CLIENT_CONFIG_MO's id and a null currencyId.
     */
    public ExternalReturnCalculationOpeContext initialiseForCombinedMethod(Integer portfId, Integer benchId, Date beginDate, Date endDate) {
        return setReference(portfId, TEntityTypeType.BENCHMARK, benchId, TPortfConfigType.CLIENT_CONFIG_MO.getId(), null, beginDate, endDate);
    }

    /**
     * The caller chooses the reference type and id; no configuration id is sent.
     */
    public ExternalReturnCalculationOpeContext initialiseForSimulation(Integer portfId, Integer referenceTypeId, Integer referenceId, Integer currencyId, Date beginDate, Date endDate) {
        return setReference(portfId, referenceTypeId, referenceId, null, currencyId, beginDate, endDate);
    }

    /**
     * Sends reference type -1 with a null reference id, plus the caller's configuration and
     * currency.
     */
    public ExternalReturnCalculationOpeContext initialiseForBrinson(Integer portfId, Integer configId, Integer currencyId, Date beginDate, Date endDate) {
        return setReference(portfId, -1, null, configId, currencyId, beginDate, endDate);
    }

    /**
     * Overwrites all seven fields, so a second initialise call fully replaces the first; it
     * returns this for chaining. Its parameter order, with config and currency before the dates,
     * differs from the Arguments constructor's order.
     */
    private ExternalReturnCalculationOpeContext setReference(Integer portfId, Integer referenceTypeId, Integer referenceId, Integer configId, Integer currencyId, Date beginDate, Date endDate) {
        this.portfId = portfId;
        this.referenceTypeId = referenceTypeId;
        this.referenceId = referenceId;
        this.endDate = endDate;
        this.beginDate = beginDate;
        this.configId = configId;
        this.currencyId = currencyId;
        return this;
    }

    protected byte[] getArgumentsImpl() throws Exception {
        // Arguments takes the dates before configId and currencyId, matching the order they are
        // written to the stream.
        return new Arguments(
                portfId,
                referenceTypeId,
                referenceId,
                beginDate,
                endDate,
                configId,
                currencyId)
                .serialise();
    }

    public void processOperationResult(byte[] data) {
        externalReturnMo = deserialiseResult(data);
    }


    public ManagedObject getExternalReturn() {
        return externalReturnMo;
    }

    /**
     * The repository is rebuilt on each call and knows only the DynamicTotalReturn type, which the
     * reply is decoded against. Only the first decoded object is kept; an empty list yields null.
     */
    private static ManagedObject deserialiseResult(byte[] data) {
        ObjectTypesRepository objectTypesRepo = ObjectTypeRepositoryBuilder.init()
                .add(DynamicTotalReturnType.INSTANCE)
                .getRepository();
        List<ManagedObject> mos = MoSerializer.deserialize(data, objectTypesRepo);
        return mos.isEmpty() ? null : mos.get(0);
    }

    public static class Arguments {

        public Integer portfId;
        public Integer referenceTypeId;
        public Integer referenceId;
        public Date beginDate;
        public Date endDate;
        public Integer configId;
        public Integer currencyId;

        /**
         * Reads the fields in the same order serialise writes them: portfId, referenceTypeId,
         * referenceId, beginDate, endDate, configId, currencyId.
         */
        public Arguments(byte[] bytes) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(bytes, in -> {
                portfId = (Integer) in.readObject();
                referenceTypeId = (Integer) in.readObject();
                referenceId = (Integer) in.readObject();
                beginDate = (Date) in.readObject();
                endDate = (Date) in.readObject();
                configId = (Integer) in.readObject();
                currencyId = (Integer) in.readObject();
            });
        }

        Arguments(Integer portfId, Integer referenceTypeId, Integer referenceId, Date beginDate, Date endDate, Integer configId, Integer currencyId) {
            this.portfId = portfId;
            this.referenceTypeId = referenceTypeId;
            this.referenceId = referenceId;
            this.endDate = endDate;
            this.beginDate = beginDate;
            this.configId = configId;
            this.currencyId = currencyId;
        }

        byte[] serialise() throws InvalidDataException  {
            return SerializationUtils.serializeInByteArray(out -> {
                out.writeObject(portfId);
                out.writeObject(referenceTypeId);
                out.writeObject(referenceId);
                out.writeObject(beginDate);
                out.writeObject(endDate);
                out.writeObject(configId);
                out.writeObject(currencyId);
            });
        }
    }
}
