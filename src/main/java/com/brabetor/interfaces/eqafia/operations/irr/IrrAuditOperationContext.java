/*
 * Carries the seven inputs of the OperationConstants.IRR_AUDIT operation and decodes its reply.
 * The constructor stores the inputs in an Arguments holder, and the base class gets their bytes
 * through getArgumentsImpl. When the reply arrives, processOperationResult decodes it into managed
 * objects, which getResults hands back. Arguments writes and reads one fixed field order, so the
 * byte-array constructor can rebuild exactly what serialise produced.
 */
package com.brabetor.interfaces.eqafia.operations.irr;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.irr.TransactionIrrType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class IrrAuditOperationContext extends AbstractMoOperationContext {

    /**
     * Fixed at construction and serialised again each time getArgumentsImpl is called.
     */
    private final Arguments arguments;

    /**
     * Stays null until processOperationResult runs; getResults covers that case by returning an
     * empty list.
     */
    private List<ManagedObject> results;

    public IrrAuditOperationContext(
            Integer instrumentId,
            Integer portfolioId,
            Integer portfolioConfigId,
            Date endDate,
            Date adhocBeginDate,
            Integer periodId,
            Boolean calculVintage,
            MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.IRR_AUDIT, moOperationErrorCallback);
        this.arguments = new Arguments(
                instrumentId,
                portfolioId,
                portfolioConfigId,
                endDate,
                adhocBeginDate,
                periodId,
                calculVintage);
    }

    /**
     * Builds a fresh repository on every call that knows only TransactionIrrType, so the reply
     * bytes are decoded against that single type.
     */
    private static List<ManagedObject> deserialiseResults(byte[] result) {
        ObjectTypesRepository repository = ObjectTypeRepositoryBuilder
                .init()
                .add(TransactionIrrType.INSTANCE)
                .getRepository();
        return MoSerializer.deserialize(
                result,
                repository);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return this.arguments.serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        this.results = deserialiseResults(result);
    }

    public List<ManagedObject> getResults() {
        // Before any reply has been processed this returns an empty list instead of null; after
        // that it returns the decoded list itself.
        if (results == null) {
            return Collections.emptyList();
        } else {
            return results;
        }
    }

    // ce groupe de paramètres sera les arguments lors de la serialisation.
    public static class Arguments {
        private Integer instrumentId;

        private Integer portfolioId;

        private Integer portfolioConfigId;

        private Date endDate;

        private Date adhocBeginDate;

        private Integer periodId;

        private Boolean calculVintage;

        // cas de de-serialisation
        public Arguments(byte[] data) throws InvalidDataException {
            // Reads the values back in exactly the order serialise writes them: six objects, then
            // a primitive boolean. Reordering either side would give a field the wrong value or
            // make a cast fail.
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                Arguments.this.instrumentId = (Integer)inputStream.readObject();
                Arguments.this.portfolioId = (Integer)inputStream.readObject();
                Arguments.this.portfolioConfigId = (Integer)inputStream.readObject();
                Arguments.this.endDate = (Date)inputStream.readObject();
                Arguments.this.adhocBeginDate = (Date)inputStream.readObject();
                Arguments.this.periodId = (Integer)inputStream.readObject();
                // The flag is read as a primitive boolean to match the writeBoolean call in
                // serialise.
                Arguments.this.calculVintage = inputStream.readBoolean();
            });
        }

        /**
         * Only this package can call this constructor; other code rebuilds instances from bytes
         * through the public constructor.
         */
        Arguments(Integer instrumentId,
                  Integer portfolioId,
                  Integer portfolioConfigId,
                  Date endDate,
                  Date adhocBeginDate,
                  Integer periodId,
                  Boolean calculVintage) {
            this.instrumentId = instrumentId;
            this.portfolioId = portfolioId;
            this.portfolioConfigId = portfolioConfigId;
            this.endDate = endDate;
            this.adhocBeginDate = adhocBeginDate;
            this.periodId = periodId;
            this.calculVintage = calculVintage;
        }

        // cas de serialisation
        byte[] serialise() throws InvalidDataException {
            // Writes the six nullable values as objects and the flag last as a primitive, which is
            // the layout the byte-array constructor expects.
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(instrumentId);
                outputStream.writeObject(portfolioId);
                outputStream.writeObject(portfolioConfigId);
                outputStream.writeObject(endDate);
                outputStream.writeObject(adhocBeginDate);
                outputStream.writeObject(periodId);
                outputStream.writeBoolean(calculVintage);
            });
        }

        public Integer getPortfolioId() {
            return portfolioId;
        }

        public Integer getPortfolioConfigId() {
            return portfolioConfigId;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Date getAdhocBeginDate() {
            return adhocBeginDate;
        }

        /**
         * Exposes periodId under the name getPeriod.
         */
        public Integer getPeriod() {
            return periodId;
        }

        public boolean isCalculVintage() {
            return calculVintage;
        }

        public Integer getInstrumentId() {
            return instrumentId;
        }
    }
}
