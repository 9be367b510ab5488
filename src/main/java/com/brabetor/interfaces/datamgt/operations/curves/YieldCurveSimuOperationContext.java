/*
 * Runs a yield curve simulation for one curve and date, and unpacks a mixed result. The arguments
 * go through the nested Arguments class as two serialized objects. The result stream starts with
 * the effective date and a list of messages, followed by blocks of MOs. Those blocks are read
 * against a repository of seven types until the serializer reports none remain. All MOs land in
 * one list, and the typed getters pick out their type by filtering that list each time they are
 * called.
 */
package com.brabetor.interfaces.datamgt.operations.curves;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.checks.InspectionResultDetailType;
import com.brabetor.metamodel.checks.InspectionResultType;
import com.brabetor.metamodel.functions.rate.DisplayedYieldCurvePointType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.io.ObjectInputFilter;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class YieldCurveSimuOperationContext extends AbstractMoOperationContext {

    private final Integer curveId;
    /**
     * Not final because processOperationResult replaces it with the date read from the result.
     */
    private Date calculDate;

    /**
     * Empty until a result has been processed.
     */
    private List<Message> messages = Collections.emptyList();
    /**
     * Final and reused: it is cleared and refilled on each processOperationResult call.
     */
    private final MoList allMos = new MoList();

    public YieldCurveSimuOperationContext(Integer curveId, Date date, MoOperationErrorCallback mtmCallback) {
        super(OperationConstants.YIELD_CURVE_SIMU_OPERATION, mtmCallback);
        this.curveId = curveId;
        this.calculDate = date;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(curveId, calculDate);
    }

    private static byte[] serializeArguments(Integer curveId, Date date) {
        return new Arguments(curveId, date).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
            // The date and the message list come before any MO block, so their order must match
            // the producer's.
            calculDate = (Date) objectInputStream.readObject();
            messages = (List<Message>) objectInputStream.readObject();
            // MO blocks are resolved against this repository of seven types rather than
            // BrabetorTypesRepository.
            final ObjectTypeRepositoryBuilder repositoryBuilder = ObjectTypeRepositoryBuilder
                    .init();
            repositoryBuilder.add(DisplayedYieldCurvePointType.INSTANCE);
            repositoryBuilder.add(InspectionResultType.INSTANCE);
            repositoryBuilder.add(InspectionResultDetailType.INSTANCE);
            repositoryBuilder.add(ATTRInstrumentType.INSTANCE);
            repositoryBuilder.add(AttrInstrumentTypogenType.INSTANCE);
            repositoryBuilder.add(CompositeIndexType.INSTANCE);
            repositoryBuilder.add(TypologyDescriptionType.INSTANCE);

            // Cleared so that processing a second result does not add its MOs to the earlier ones.
            allMos.clear();

            // Read MO blocks until the serializer reports there are none left
            boolean hasMore = true;
            while (hasMore) {
                hasMore = MoSerializer.deserialize(objectInputStream, repositoryBuilder.getRepository(),
                        allMos);
            }

        });

    }

    public List<Message> getMessages() {
        return messages;
    }


    public List<ManagedObject> getResultMos() {
        // Each typed getter filters allMos again on each call, so it reflects the latest processed
        // result.
        return MoUtils.filter(allMos, DisplayedYieldCurvePointType.INSTANCE);
    }


    public List<ManagedObject> getTypoDescMos() {
        return MoUtils.filter(allMos, TypologyDescriptionType.INSTANCE);
    }

    public List<ManagedObject> getInstrumentMos() {
        return MoUtils.filter(allMos, ATTRInstrumentType.INSTANCE);
    }

    public List<ManagedObject> getInstrumentTypogenMos() {
        return MoUtils.filter(allMos, AttrInstrumentTypogenType.INSTANCE);
    }

    public Date getCalculDate() {
        return calculDate;
    }


    public List<ManagedObject> getAllMos() {
        return allMos;
    }

    public static class Arguments {

        /**
         * Same filter as the zero-coupon context: Integer, Number and the date classes, with every
         * other class rejected.
         */
        private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
                "java.lang.Integer;java.lang.Number;java.util.Date;java.sql.Date;java.sql.Timestamp;!*");

        private Integer curveId;
        private Date date;

        /**
         * Reads curve id then date, matching the order serialise writes them.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
                objectInputStream.setObjectInputFilter(ARGUMENTS_FILTER);
                curveId = (Integer) objectInputStream.readObject();
                date = (Date) objectInputStream.readObject();
            });
        }

        public Arguments(Integer curveId, Date date) {
            this.curveId = curveId;
            this.date = date;
        }


        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(objectOutputStream -> {
                objectOutputStream.writeObject(curveId);
                objectOutputStream.writeObject(date);
            });
        }

        public Integer getCurveId() {
            return curveId;
        }

        public Date getDate() {
            return date;
        }
    }

}
