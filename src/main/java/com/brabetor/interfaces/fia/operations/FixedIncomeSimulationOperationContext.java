/*
 * Runs a fixed-income simulation request and collects its messages and result objects. The
 * constructor packs its twelve request values straight into an Arguments object. getArgumentsImpl
 * only serialises that object, and Arguments(byte[]) reads the same layout back.
 * processOperationResult reads a message list, then a flag, then, if the flag is true, a run of
 * result-object blocks. These blocks are decoded against a small repository holding three effect
 * result types. Callers read the outcome through getMessages, getResultMos or getResultsMoSet once
 * a result has been processed.
 */
package com.brabetor.interfaces.fia.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.eqafia.operations.SimulationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.AttrAccountingEffectsType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.AttxPerfEffectsType;

import java.util.Date;
import java.util.List;

public class FixedIncomeSimulationOperationContext extends AbstractMoOperationContext implements SimulationContext {

    /**
     * A static repository shared by every instance. Result blocks are decoded only against these
     * three effect types rather than the full type repository.
     */
    private static final ObjectTypeRepositoryBuilder LOCAL_TYPE_REPOSITORY = ObjectTypeRepositoryBuilder.init().add(new ObjectType[] {
            AttxKeyRatesEffectsType.INSTANCE,
            AttxPerfEffectsType.INSTANCE,
            AttrAccountingEffectsType.INSTANCE });

    private final Arguments arguments;
    private List<Message> messages;
    private MoList resultMos;

    public FixedIncomeSimulationOperationContext(int portfolioId,
                                                 int benchmarkId,
                                                 int configId,
                                                 int segmentId,
                                                 int currencyId,
                                                 Integer currencyValuationPointId,
                                                 Boolean withEffectOverride,
                                                 Integer templateId,
                                                 Date beginDate,
                                                 Date calculDate,
                                                 MoList calcOptionValueMos,
                                                 int userId,
                                                 MoOperationErrorCallback errorFunctor) {
        super(OperationConstants.FIXED_INCOME_SIMULATION, errorFunctor);
        // Arguments takes calculDate before calcOptionValueMos and beginDate, unlike this
        // constructor, which takes beginDate first. The values are passed by position, so
        // reordering either parameter list must keep this mapping.
        arguments = new Arguments(
                portfolioId,
                benchmarkId,
                configId,
                segmentId,
                currencyId,
                currencyValuationPointId,
                withEffectOverride,
                templateId,
                calculDate,
                calcOptionValueMos,
                beginDate,
                userId);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return arguments.serialise();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void processOperationResult(byte[] results) {
        SerializationUtils.deserializeFromByteArray(results, stream -> {
            // A new list is created for each result, so a list returned earlier by getResultMos is
            // not altered by a later result.
            resultMos = new MoList();

            messages = (List<Message>) stream.readObject();

            // When the flag is false no object blocks follow, and resultMos stays empty.
            boolean moSetNotEmpty = stream.readBoolean();
            if (moSetNotEmpty) {
                // The first block is read before the loop; further blocks are read while
                // MoSerializer.deserialize keeps returning true.
                boolean hasNext = MoSerializer.deserialize(stream, LOCAL_TYPE_REPOSITORY.getRepository(), resultMos);
                while (hasNext) {
                    hasNext = MoSerializer.deserialize(stream, LOCAL_TYPE_REPOSITORY.getRepository(), resultMos);
                }
            }
        });
    }

    /**
     * A static helper that decodes a plain byte array of managed objects with the full repository.
     * It does not read the message-and-flag layout that processOperationResult expects.
     */
    public static List<ManagedObject> deserialiseResults(byte[] results) {
        return MoSerializer.deserialize(results, BrabetorTypesRepository.get());
    }

    public MoSet getResultsMoSet() {
        // Builds a new MoSet from the current resultMos on each call.
        return MoSetBuilder.init().addAll(resultMos).getMoSet();
    }

    public List<Message> getMessages() {
        return messages;
    }

    public MoList getResultMos() {
        return resultMos;
    }

    public static class Arguments {
        private int portfolioId;
        private int benchmarkId;
        private int configId;
        private int segmentId;
        private int currencyId;
        private Date calculDate;
        private MoList calcOptionValueMos;
        private Date beginDate;
        private int userId;
        /**
         * These three values are boxed and written with writeObject, so they may be null. The int
         * fields are written with writeInt and cannot be null.
         */
        private Integer valuationPointId;
        private Boolean withEffectOverride;
        private Integer templateId;

        public Arguments(byte[] results) throws InvalidDataException {
            // The read order is five ints, three nullable objects, the calculation date, one block
            // of option values, the begin date and the user id. It must stay in step with
            // serialise.
            SerializationUtils.deserializeFromByteArray(results, stream -> {
                //id ptf
                portfolioId = stream.readInt();
                //id indicateur de ref
                benchmarkId = stream.readInt();
                //config ptf
                configId = stream.readInt();
                //val segment
                segmentId = stream.readInt();
                //value_tranco
                currencyId = stream.readInt();
                //valuation point
                valuationPointId = (Integer) stream.readObject();
                //overrides effects
                withEffectOverride = (Boolean) stream.readObject();
                //templates effects
                templateId = (Integer) stream.readObject();
                //date calcul
                calculDate = (Date) stream.readObject();
                // calc options
                calcOptionValueMos = new MoList();
                // A single call reads one block of option values, matching the single serialize
                // call in serialise.
                MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), calcOptionValueMos);
                //date debut
                beginDate = (Date) stream.readObject();
                //user id
                userId = stream.readInt();
            });
        }

        public Arguments(int portfolioId,
                         int benchmarkId,
                         int configId,
                         int segmentId,
                         int currencyId,
                         Integer valuationPointId,
                         Boolean withEffectOverride,
                         Integer templateId,
                         Date calculDate,
                         MoList calcOptionValueMos,
                         Date beginDate,
                         int userId) {
            this.portfolioId = portfolioId;
            this.benchmarkId = benchmarkId;
            this.configId = configId;
            this.segmentId = segmentId;
            this.currencyId = currencyId;
            this.valuationPointId = valuationPointId;
            this.withEffectOverride = withEffectOverride;
            this.templateId = templateId;
            this.calculDate = calculDate;
            this.calcOptionValueMos = calcOptionValueMos;
            this.beginDate = beginDate;
            this.userId = userId;
        }

        public int getPortfolioId() {
            return portfolioId;
        }

        public int getBenchmarkId() {
            return benchmarkId;
        }

        public int getConfigId() {
            return configId;
        }

        public int getSegmentId() {
            return segmentId;
        }

        public int getCurrencyId() {
            return currencyId;
        }

        public Integer getValuationPointId() {
            return valuationPointId;
        }

        public Boolean getWithEffectOverride() {
            return withEffectOverride;
        }

        public Integer getTemplateId() {
            return templateId;
        }

        public Date getCalculDate() {
            return calculDate;
        }

        public MoList getCalcOptionValueMos() {
            return calcOptionValueMos;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public int getUserId() {
            return userId;
        }

        /**
         * Writes fields in the order the byte constructor reads them. Inserting or moving one
         * write shifts every later field for the reader.
         */
        byte[] serialise() {
            return SerializationUtils.serializeInByteArray(stream -> {
                stream.writeInt(portfolioId);
                stream.writeInt(benchmarkId);
                stream.writeInt(configId);
                stream.writeInt(segmentId);
                stream.writeInt(currencyId);
                stream.writeObject(valuationPointId);
                stream.writeObject(withEffectOverride);
                stream.writeObject(templateId);
                stream.writeObject(calculDate);
                // Option values are written using the field list of CalcOptionValueType.
                MoSerializer.serialize(stream, CalcOptionValueType.INSTANCE, CalcOptionValueType.INSTANCE.getFields(), calcOptionValueMos, false);
                stream.writeObject(beginDate);
                stream.writeInt(userId);
            });
        }
    }
}
