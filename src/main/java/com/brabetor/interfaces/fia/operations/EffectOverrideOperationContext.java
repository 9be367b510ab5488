/*
 * Builds the request for an effect-override operation and reads back its answer. The caller
 * creates the context through init with a portfolio id, an instrument id, a calculation date and a
 * list of unsaved rule objects. getArgumentsImpl packs these through the nested Arguments class
 * into bytes, and Arguments(byte[]) reads that same layout back in the same order.
 * processOperationResult reads the chosen rule id and then a run of managed-object blocks, which
 * getChosenRuleId and getMos expose; before a result is processed the id is null and the list is
 * empty.
 */
package com.brabetor.interfaces.fia.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;

import java.util.Date;

public class EffectOverrideOperationContext extends AbstractMoOperationContext {

    private final int ptfId;
    private final int instrId;
    private final Date calculDate;
    private final MoList unsavedRuleMos;
    /**
     * Created once and cleared at the start of each result, so a list obtained from getMos is the
     * same object and sees the newest result.
     */
    private final MoList resultMos = new MoList();
    /**
     * Boxed because it is read back with readObject and so may come back null.
     */
    private Integer chosenRuleId;

    private EffectOverrideOperationContext(int ptfId, int instrId, Date calculDate, MoList unsavedRuleMos, MoOperationErrorCallback errorFunctor) {
        super(OperationConstants.EFFECT_OVERRIDE, errorFunctor);
        this.ptfId = ptfId;
        this.instrId = instrId;
        this.calculDate = calculDate;
        this.unsavedRuleMos = unsavedRuleMos;

    }

    public static EffectOverrideOperationContext init(int ptfId, int instrId, Date calculDate, MoList unsavedRuleMos, MoOperationErrorCallback errorFunctor) {
        return new EffectOverrideOperationContext(ptfId, instrId, calculDate, unsavedRuleMos, errorFunctor);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(ptfId, instrId, calculDate, unsavedRuleMos).serialise();
    }


    @Override
    public void processOperationResult(byte[] results) {
        SerializationUtils.deserializeFromByteArray(results, stream -> {
            chosenRuleId = (Integer) stream.readObject();
            resultMos.clear();
            // The first read is made unconditionally; after that, reading continues only while
            // MoSerializer.deserialize returns true, and each block is appended to resultMos.
            boolean hasNext = true;
            while (hasNext) {
                hasNext = MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), resultMos);
            }
        });
    }

    public MoList getMos() {
        return resultMos;
    }

    public Integer getChosenRuleId() {
        return chosenRuleId;
    }

    public static class Arguments {
        private int ptfId;
        private int instrId;
        private Date calculDate;
        private MoList unsavedRuleMos;

        /**
         * Reads fields in the exact order serialise writes them: two ints, a date object, then a
         * single block of rule objects. A different order would misread every field after the
         * first mismatch.
         */
        public Arguments(byte[] results) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(results, stream -> {
                ptfId = stream.readInt();
                instrId = stream.readInt();
                calculDate = (Date) stream.readObject();
                unsavedRuleMos = new MoList();
                MoSerializer.deserialize(stream, BrabetorTypesRepository.get(), unsavedRuleMos);
            });
        }

        public Arguments(int ptfId, int instrId, Date calculDate, MoList unsavedRuleMos) {
            this.ptfId = ptfId;
            this.instrId = instrId;
            this.calculDate = calculDate;
            this.unsavedRuleMos = unsavedRuleMos;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(stream -> {
                stream.writeInt(ptfId);
                stream.writeInt(instrId);
                stream.writeObject(calculDate);
                // Rules are written using the field list of EffectOverrideRuleType, so only those
                // fields of each rule object are carried.
                MoSerializer.serialize(stream, EffectOverrideRuleType.INSTANCE, EffectOverrideRuleType.INSTANCE.getFields(), unsavedRuleMos, false);
            });
        }

        public int getPtfId() {
            return ptfId;
        }

        public int getInstrId() {
            return instrId;
        }

        public Date getCalculDate() {
            return calculDate;
        }

        public MoList getUnsavedRuleMos() {
            return unsavedRuleMos;
        }
    }


}
