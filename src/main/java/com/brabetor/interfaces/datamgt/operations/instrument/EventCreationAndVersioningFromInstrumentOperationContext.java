/*
 * Carries an event date and the previous and next versions of an instrument to the instrument
 * event-creation-and-versioning operation. The create factory passes the three values to the
 * private constructor, which keeps them. getArgumentsImpl encodes them through the nested
 * Arguments class: the date as a serialized object, then each instrument through MoSerializer with
 * the instrument type. Arguments also decodes the same bytes, reading them in the same order under
 * a class filter.
 */
package com.brabetor.interfaces.datamgt.operations.instrument;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.io.ObjectInputFilter;
import java.util.Date;

public class EventCreationAndVersioningFromInstrumentOperationContext extends AbstractMoOperationContext {


    private final Date eventDate;
    private final ManagedObject previousInstrumentMo;
    private final ManagedObject nextInstrumentMo;


    public static EventCreationAndVersioningFromInstrumentOperationContext create(Date eventDate, ManagedObject previousInstrumentMo, ManagedObject nextInstrumentMo, MoOperationErrorCallback errorCallback) {
        return new EventCreationAndVersioningFromInstrumentOperationContext(eventDate, previousInstrumentMo, nextInstrumentMo, errorCallback);
    }

    private EventCreationAndVersioningFromInstrumentOperationContext(Date eventDate, ManagedObject previousInstrumentMo, ManagedObject nextInstrumentMo, MoOperationErrorCallback errorCallback) {
        super(OperationConstants.EVENTS_AND_VERSIONING_INSTRUMENT, errorCallback);
        this.eventDate = eventDate;
        this.previousInstrumentMo = previousInstrumentMo;
        this.nextInstrumentMo = nextInstrumentMo;
    }

    @Override
    public void processOperationResult(byte[] result) {

    }

    /**
     * Static, so the argument bytes can be produced from the three values without building a
     * context; getArgumentsImpl delegates here.
     */
    public static byte[] serializeArguments(Date eventDate, ManagedObject previousInstrumentMo, ManagedObject nextInstrumentMo) {
        return new Arguments(eventDate, previousInstrumentMo, nextInstrumentMo).serialise();
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(this.eventDate, this.previousInstrumentMo, this.nextInstrumentMo);
    }

    public static class Arguments {

        /**
         * Only the event date and the instruments' boolean values are written as objects; names and
         * text values are strings, numbers and dates of the instruments are written as primitives,
         * and anything else is rejected.
         */
        private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
                "java.util.Date;java.sql.Date;java.sql.Timestamp;java.lang.Boolean;!*");

        /**
         * Keeps the given references as they are; serialise reads them only at encoding time.
         */
        public Arguments(Date eventDate, ManagedObject previousInstrumentMo, ManagedObject nextInstrumentMo) {
            this.eventDate = eventDate;
            this.previousInstrumentMo = previousInstrumentMo;
            this.nextInstrumentMo = nextInstrumentMo;
        }

        /**
         * Decodes bytes made by serialise. The reads follow the write order: the date, then the
         * previous MO, then the next MO. Any change to one order must be mirrored in the other.
         */
        public Arguments(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                // Set before the first read, so every object read from this stream afterwards is
                // checked against the filter, including the objects read inside the MoSerializer
                // calls.
                inputStream.setObjectInputFilter(ARGUMENTS_FILTER);
                eventDate = (Date) inputStream.readObject();
                // Instruments are rebuilt against the full type repository, while serialise writes
                // them with InstrumentType alone.
                previousInstrumentMo = MoSerializer.deserializeOneMo(inputStream, BrabetorTypesRepository.get());
                nextInstrumentMo = MoSerializer.deserializeOneMo(inputStream, BrabetorTypesRepository.get());

            });
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(eventDate);
                MoSerializer.serializeOneMo(outputStream, InstrumentType.INSTANCE, previousInstrumentMo, true);
                MoSerializer.serializeOneMo(outputStream, InstrumentType.INSTANCE, nextInstrumentMo, true);
            });
        }


        private Date eventDate;
        private ManagedObject previousInstrumentMo;
        private ManagedObject nextInstrumentMo;

        public Date getEventDate() {
            return this.eventDate;
        }

        public ManagedObject getPreviousInstrumentMo() {
            return this.previousInstrumentMo;
        }

        public ManagedObject getNextInstrumentMo() {
            return this.nextInstrumentMo;
        }

    }
}
