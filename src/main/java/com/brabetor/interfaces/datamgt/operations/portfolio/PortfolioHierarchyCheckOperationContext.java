/*
 * Asks for a check of a portfolio hierarchy. The portfolio id and its direct children, as managed
 * objects of PortfolioHierarchyCompositionType, are written through Arguments, and the byte-array
 * constructor of Arguments reads them back in the same order. The reply is a single serialized
 * Message, which processOperationResult stores and getErrorMessage returns; serializeMessage
 * produces that reply format, so both ends share one encoding through SerializationUtils.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.io.IOException;

public class PortfolioHierarchyCheckOperationContext extends AbstractMoOperationContext {
    private final Integer portfolioId;
    /**
     * A list of managed objects encoded with the PortfolioHierarchyCompositionType fields, not a
     * plain list of ids.
     */
    private final MoList directSonIds;
    /**
     * The only non-final field: it is null until processOperationResult runs and then holds
     * whatever the reply decoded to.
     */
    private Message errorMessage;

    public PortfolioHierarchyCheckOperationContext(Integer portfolioId, MoList directSonIds, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.PORTFOLIO_HIERARCHY_CHECK, errorCallback);
        this.portfolioId = portfolioId;
        this.directSonIds = directSonIds;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(portfolioId, directSonIds).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // The reply is one serialized object; generic inference casts it to Message, so a reply of
        // another type throws ClassCastException here.
        errorMessage = SerializationUtils.deserializeFromByteArray(result);
    }

    /**
     * Encodes a reply in the layout processOperationResult reads, namely one serialized Message.
     */
    public static byte[] serializeMessage(Message message) {
        return SerializationUtils.serializeInByteArray(message);
    }

    public Message getErrorMessage() {
        return errorMessage;
    }

    public static class Arguments {

        private Integer portfolioId;
        private MoList directSonIds;

        public Arguments(final byte[] argsData) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(argsData, objectInputStream -> {
                portfolioId = (Integer) objectInputStream.readObject();
                // A fresh list is created first because MoSerializer.deserialize fills a list that
                // the caller supplies.
                directSonIds = new MoList();
                MoSerializer.deserialize(objectInputStream, BrabetorTypesRepository.get(), directSonIds);
            });
        }

        public Arguments(Integer portfolioId,  MoList directSonIds) {
            this.portfolioId = portfolioId;
            this.directSonIds = directSonIds;
        }

        byte[] serialise() throws IOException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(portfolioId);
                // Only the fields listed by PortfolioHierarchyCompositionType are written for each
                // object, so other values the objects carry are not sent; the reader resolves the
                // type through BrabetorTypesRepository.
                MoSerializer.serialize(outputStream, PortfolioHierarchyCompositionType.INSTANCE, PortfolioHierarchyCompositionType.INSTANCE.getFields(), directSonIds, false);
            });
        }

        public Integer getPortfolioId() {
            return portfolioId;
        }

        public MoList getDirectSonIds() {
            return directSonIds;
        }
    }
}
