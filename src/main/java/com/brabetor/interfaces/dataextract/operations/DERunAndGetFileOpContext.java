/*
 * Runs a stored extraction format and fetches the file it produces. The constructor takes the
 * format id, prompt values, row limit, time-out, file type, column separator and locale, and
 * getArgumentsImpl serialises them through Argument. processOperationResult reads back a list of
 * messages and a ZipDocument holding the file bytes. hasError scans those messages for the error
 * level. The messages and the document start empty, are reset to empty before each reply is read,
 * and stay empty when the reply has no bytes.
 */
package com.brabetor.interfaces.dataextract.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.dataextract.model.run.ColumnSeparatorType;
import com.brabetor.interfaces.dataextract.model.run.ExtractFileType;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Run and get document operation context
 *
 */
public class DERunAndGetFileOpContext extends AbstractMoOperationContext {

    private final int formatId;
    private final Map<String, Serializable> promptsValuesByName;
    private final Integer maxRows;
    private final Integer timeOut;
    private final ExtractFileType extractFileType;
    private final ColumnSeparatorType columnSeparatorType;
    private final Locale locale;

    /**
     * Both result fields hold empty values from construction onward, so the getters can be called
     * before any result arrives.
     */
    private List<Message> messages;
    private ZipDocument zipDocument;

    public DERunAndGetFileOpContext(int formatId, Map<String, Serializable> promptsValuesByName, Integer maxRows,
            Integer timeOut, ExtractFileType extractFileType, ColumnSeparatorType columnSeparatorType, Locale locale,
            MoOperationErrorCallback errorCallback) {
        super(OperationConstants.DATA_EXTRACT_RUN_AND_GET_FILE, errorCallback);
        this.formatId = formatId;
        this.promptsValuesByName = promptsValuesByName;
        this.maxRows = maxRows;
        this.timeOut = timeOut;
        this.extractFileType = extractFileType;
        this.columnSeparatorType = columnSeparatorType;
        this.locale = locale;
        this.messages = Collections.emptyList();
        this.zipDocument = new ZipDocument(new byte[0]);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The argument order here (maxRows, timeOut, then prompts) matches Argument's constructor,
        // not the order in which serialise writes the fields.
        return new Argument(this.formatId, this.maxRows, this.timeOut, this.promptsValuesByName, this.extractFileType,
                this.columnSeparatorType, this.locale).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // Reset first so that an empty reply, or a second call, does not keep values from an
        // earlier result.
        this.zipDocument = new ZipDocument(new byte[0]);
        this.messages = Collections.emptyList();

        if (result.length == 0) {
            return;
        }

        // Messages are read before the document, so the reply must be written in that order.
        SerializationUtils.deserializeFromByteArray(result, (ObjectInputStream inputStream) -> {
            this.messages = (List<Message>) inputStream.readObject();
            this.zipDocument = (ZipDocument) inputStream.readObject();
        });
    }

    public ZipDocument getZipDocument() {
        return zipDocument;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Returns true as soon as one message has the ERROR level; an empty message list gives false.
     */
    public boolean hasError() {
        for (Message message : messages) {
            if (Message.ERROR.equals(message.getLevel())) {
                return true;
            }
        }
        return false;
    }

    public static class Argument {

        private int formatId;
        private Integer maxRows;
        private Integer timeOut;
        private Map<String, Serializable> promptsValuesByName;
        private ExtractFileType extractFileType;
        private ColumnSeparatorType columnSeparatorType;
        private Locale locale;

        /**
         * Reads fields in the exact order serialise writes them: the int id, prompt map, row
         * limit, time-out, file type, column separator and locale. Changing one side without the
         * other misreads the stream.
         */
        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, (ObjectInputStream inputStream) -> {
                this.formatId = inputStream.readInt();
                this.promptsValuesByName = (Map<String, Serializable>) inputStream.readObject();
                this.maxRows = (Integer) inputStream.readObject();
                this.timeOut = (Integer) inputStream.readObject();
                this.extractFileType = (ExtractFileType) inputStream.readObject();
                this.columnSeparatorType = (ColumnSeparatorType) inputStream.readObject();
                this.locale = (Locale) inputStream.readObject();
            });
        }

        public Argument(int formatId, Integer maxRows, Integer timeOut, Map<String, Serializable> promptsValuesByName,
                ExtractFileType extractFileType, ColumnSeparatorType columnSeparatorType, Locale locale) {
            this.formatId = formatId;
            this.maxRows = maxRows;
            this.timeOut = timeOut;
            this.promptsValuesByName = promptsValuesByName;
            this.extractFileType = extractFileType;
            this.columnSeparatorType = columnSeparatorType;
            this.locale = locale;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray((ObjectOutputStream outputStream) -> {
                // The id is a primitive int written with writeInt, while every other field goes
                // through writeObject and may be null.
                outputStream.writeInt(this.formatId);
                outputStream.writeObject(this.promptsValuesByName);
                outputStream.writeObject(this.maxRows);
                outputStream.writeObject(this.timeOut);
                outputStream.writeObject(this.extractFileType);
                outputStream.writeObject(this.columnSeparatorType);
                outputStream.writeObject(this.locale);
            });
        }

        public ExtractFileType getExtractFileType() {
            return this.extractFileType;
        }

        public ColumnSeparatorType getColumnSeparatorType() { return this.columnSeparatorType; }

        public int getFormatId() {
            return this.formatId;
        }

        public Integer getMaxRows() {
            return this.maxRows;
        }

        public Integer getTimeOut() {
            return this.timeOut;
        }

        public Locale getLocale() {
            return this.locale;
        }

        public Map<String, Serializable> getPromptsValuesByName() {
            return this.promptsValuesByName;
        }
    }

    /**
     * Serializable wrapper around the file bytes, so that processOperationResult can read the
     * document as one object with readObject. The constructor stores the given array itself, and
     * the getter returns that same array.
     */
    public static class ZipDocument implements Serializable {

        private final byte[] zipDocument;

        public ZipDocument(byte[] zipDocument) {
            this.zipDocument = zipDocument;
        }

        public byte[] getZipDocument() {
            return this.zipDocument;
        }
    }
}
