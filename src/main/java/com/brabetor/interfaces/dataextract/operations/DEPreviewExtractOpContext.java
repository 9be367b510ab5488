/*
 * Builds the request for a data extraction preview and turns the reply into a table of headers,
 * values, data types and messages. The constructor takes the format XML, the prompt values and the
 * locale directly. It reads the formatter flag, the row limit and the time-out from the export
 * parameter object. getArgumentsImpl packs all of these into an Argument and serialises it.
 * processOperationResult fills the four result fields from the reply, which is read in a fixed
 * order, and the getters expose them. Argument also works in the other direction: its byte-array
 * constructor rebuilds the same fields from the serialised bytes.
 */
package com.brabetor.interfaces.dataextract.operations;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.interfaces.dataextract.model.DataType;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A Data Extraction Format Preview Operation Context.
 *
 */
public class DEPreviewExtractOpContext extends AbstractMoOperationContext {

    private final String formatXml;
    private final boolean applyFormatters;
    private final Map<String, Serializable> promptsValuesByName;
    private final Integer maxRows;
    private final Integer timeOut;
    private final Locale locale;

    /**
     * Result fields are null until processOperationResult runs; its empty-reply branch and its
     * failure branch both set all four to empty values.
     */
    private String[] headers;
    private Object[][] values;
    private DataType[] dataTypes;
    private List<Message> messages;

    public DEPreviewExtractOpContext(String formatXml, Map<String, Serializable> promptsValuesByName, Locale locale,
                                     MoOperationErrorCallback errorCallback, ManagedObject exportParamMo) {
        super(OperationConstants.DATA_EXTRACT_PREVIEW, errorCallback);
        this.formatXml = formatXml;
        this.applyFormatters = exportParamMo.get(ExportParamType.WITH_FORMAT);
        this.promptsValuesByName = promptsValuesByName;
        this.maxRows = exportParamMo.get(ExportParamType.MAX_ROWS);
        this.timeOut = exportParamMo.get(ExportParamType.TIME_OUT);
        this.locale = locale;
    }

    @Override
    protected byte[] getArgumentsImpl() {
        return new Argument(this.formatXml, this.applyFormatters, this.maxRows, this.timeOut, this.promptsValuesByName,
                            this.locale).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {

        // An empty reply means there is no preview data, so all four results become empty rather
        // than null and callers can iterate them directly.
        if (result.length == 0) {
            this.headers = new String[0];
            this.values = new Object[0][0];
            this.dataTypes = new DataType[0];
            this.messages = Collections.emptyList();
            return;
        }

        try {
            // The reads must follow the order in which the reply was written: headers, values,
            // data types, then messages.
            SerializationUtils.deserializeFromByteArray(result, (ObjectInputStream inputStream) -> {
                this.headers = (String[]) inputStream.readObject();
                this.values = (Object[][]) inputStream.readObject();
                this.dataTypes = (DataType[]) inputStream.readObject();
                this.messages = (List<Message>) inputStream.readObject();
            });
        } catch (Exception e) {
            // The failure is reported through the error callback and then every field is reset,
            // because a read that failed midway may already have replaced some of them.
            getErrorCallback().errorOccured(e);
            this.headers = new String[0];
            this.values = new Object[0][0];
            this.dataTypes = new DataType[0];
            this.messages = Collections.emptyList();
        }
    }

    public String[] getHeaders() {
        return headers;
    }

    public Object[][] getValues() {
        return values;
    }

    public DataType[] getDataTypes() {
        return dataTypes;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * The {@link DEPreviewExtractOpContext} argument representation.
     */
    public static class Argument {

        /**
         * These fields are kept in a different order from the stream, where applyFormatters comes
         * first and formatXml comes last.
         */
        private String formatXml;
        private boolean applyFormatters;
        private Integer maxRows;
        private Integer timeOut;
        private Map<String, Serializable> promptsValuesByName;
        private Locale locale;

        /**
         * Rebuilds an Argument from bytes produced by serialise. The reads must mirror serialise
         * exactly (boolean, row limit, time-out, prompt map, locale, then the XML string) or the
         * stream is misread.
         */
        public Argument(byte[] data) throws InvalidDataException {
            SerializationUtils.deserializeFromByteArray(data, (ObjectInputStream inputStream) -> {
                this.applyFormatters = inputStream.readBoolean();
                this.maxRows = (Integer) inputStream.readObject();
                this.timeOut = (Integer) inputStream.readObject();
                this.promptsValuesByName = (Map<String, Serializable>) inputStream.readObject();
                this.locale = (Locale) inputStream.readObject();

                // formatXml is read with readUTF because serialise writes it with writeUTF, which
                // stores a length prefix before the encoded characters.
                this.formatXml = inputStream.readUTF();
            });

        }

        public Argument(String formatXml, boolean applyFormatters, Integer maxRows, Integer timeOut,
                        Map<String, Serializable> promptsValuesByName, Locale locale) {
            this.formatXml = formatXml;
            this.applyFormatters = applyFormatters;
            this.maxRows = maxRows;
            this.timeOut = timeOut;
            this.promptsValuesByName = promptsValuesByName;
            this.locale = locale;
        }

        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray((ObjectOutputStream outputStream) -> {
                // applyFormatters is written as a primitive boolean, while the Integer limits go
                // through writeObject, so a null row limit or time-out comes back as null.
                outputStream.writeBoolean(this.applyFormatters);
                outputStream.writeObject(this.maxRows);
                outputStream.writeObject(this.timeOut);
                outputStream.writeObject(this.promptsValuesByName);
                outputStream.writeObject(this.locale);
                // writeUTF requires formatXml to be non-null and to encode to at most 65535 bytes.
                outputStream.writeUTF(this.formatXml);
            });
        }

        public String getFormatXml() {
            return formatXml;
        }

        public boolean isApplyFormatters() {
            return applyFormatters;
        }

        public Map<String, Serializable> getPromptsValuesByName() {
            return promptsValuesByName;
        }

        public Integer getMaxRows() {
            return maxRows;
        }

        public Integer getTimeOut() {
            return timeOut;
        }

        public Locale getLocale() {
            return locale;
        }

    }
}
