/*
 * Carries a request for aggregated data control statuses and turns the reply into a map from
 * aggregated key to control status. The constructor stores ten filter values, among them an
 * instrument type and name in place of an instrument id. getArgumentsImpl sends them through
 * serializeArguments and the nested Arguments, whose serialise method and byte-array constructor
 * write and read them in one fixed order. processOperationResult decodes the reply with
 * deserialize, which reads one serialized map, and keeps it for getResults. A null decode is
 * replaced by an empty map.
 */
package com.brabetor.interfaces.checks.datacontrol;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.results.datacontrol.AggregatedControlStatusKey;
import com.brabetor.metamodel.results.datacontrol.ControlStatus;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataControlResultOperationContext extends AbstractMoOperationContext {

    /**
     * Starts as an empty mutable HashMap, so getResults returns an empty map, not null, even
     * before any result arrives. After a null decode the field becomes Collections.emptyMap(),
     * which rejects put, so callers cannot count on being able to modify the returned map.
     */
    private Map<AggregatedControlStatusKey, ControlStatus> controlStatusByKey = new HashMap<>();
    private final Date date;
    private final Integer portfId;
    private final Integer configId;
    private final Integer templateId;
    private final Integer genericRuleId;
    private final Integer instrumentTypeId;
    private final String instrumentName;
    private final boolean seeOnlyErrors;
    private final Integer controlDataTypeId;
    private final Integer dataProviderId;

    /**
     * portfId and configId are primitive int here, so this context always sends non-null values
     * for them, although serializeArguments and Arguments accept null Integers. Passing a null
     * Integer variable to this constructor fails on unboxing at the call site.
     */
    public DataControlResultOperationContext(Date date,
                                             int portfId,
                                             int configId,
                                             Integer templateId,
                                             Integer genericRuleId,
                                             Integer instrumentTypeId,
                                             String instrumentName,
                                             boolean seeOnlyErrors,
                                             Integer controlDataTypeId,
                                             Integer dataProviderId,
                                             MoOperationErrorCallback errorCallback) {
        super(OperationConstants.DATA_CONTROL_RESULT_OPERATION, errorCallback);
        this.date = date;
        this.portfId = portfId;
        this.configId = configId;
        this.templateId = templateId;
        this.genericRuleId = genericRuleId;
        this.instrumentTypeId = instrumentTypeId;
        this.instrumentName = instrumentName;
        this.seeOnlyErrors = seeOnlyErrors;
        this.controlDataTypeId = controlDataTypeId;
        this.dataProviderId = dataProviderId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // Delegates to the static helper, so the argument order is defined only in
        // Arguments.serialise; the int fields are boxed on the way.
        return serializeArguments(date, portfId, configId, templateId, genericRuleId, instrumentTypeId, instrumentName,
                seeOnlyErrors, controlDataTypeId, dataProviderId);
    }

    @Override
    public void processOperationResult(byte[] result) {
        // On an exception the field keeps its earlier value, which on a first call is the initial
        // empty HashMap, and the error goes to processOperationError rather than propagating.
        try {
            controlStatusByKey = deserialize(result);
        } catch (Exception e) {
            processOperationError(e);
        }
        // True only when the stream held a null map, since a failed decode leaves the previous
        // non-null value in place.
        if (controlStatusByKey == null) {
            controlStatusByKey = Collections.emptyMap();
        }
    }

    /**
     * Reads exactly one object, the whole map, unlike the MO loop in the details context. The cast
     * is unchecked: only the object's being a Map is verified here, so wrong key or value types
     * surface as ClassCastException when the entries are used.
     */
    public static Map<AggregatedControlStatusKey, ControlStatus> deserialize(byte[] data) throws Exception {
        return SerializationUtils.deserializeFromByteArrayWithOutput(
                data,
                (inputStream -> {
                    return (Map<AggregatedControlStatusKey, ControlStatus>) inputStream.readObject();
                }));
    }

    public Map<AggregatedControlStatusKey, ControlStatus> getResults() {
        return controlStatusByKey;
    }

    /**
     * Takes portfId and configId as Integer, unlike the constructor, so null is accepted here and
     * written as a null object.
     */
    public static byte[] serializeArguments(Date date,
                                            Integer portfId,
                                            Integer configId,
                                            Integer templateId,
                                            Integer genericRuleId,
                                            Integer instrumentTypeId,
                                            String instrumentName,
                                            boolean seeOnlyErrors,
                                            Integer controlDataTypeId,
                                            Integer dataProviderId) {
        return new Arguments(date, portfId, configId, templateId, genericRuleId, instrumentTypeId, instrumentName,
                seeOnlyErrors, controlDataTypeId, dataProviderId).serialise();
    }

    /**
     * Defines the byte layout shared by serialise and the byte-array constructor: date, portfId,
     * configId, templateId, genericRuleId, instrumentTypeId, instrumentName, the boolean,
     * controlDataTypeId, dataProviderId. Both methods must keep this order. The details context's
     * Arguments starts with instrumentId instead, so bytes from one cannot be read by the other.
     */
    public static class Arguments {
        private Date date;
        private Integer portfId;
        private Integer configId;
        private Integer templateId;
        private Integer genericRuleId;
        private Integer instrumentTypeId;
        private String instrumentName;
        private boolean seeOnlyErrors;
        private Integer controlDataTypeId;
        private Integer dataProviderId;

        /**
         * Example: bytes produced for (d, 5, 7, null, null, 2, "X", true, null, 9) read back as
         * date d, portfId 5, configId 7, templateId null, genericRuleId null, instrumentTypeId 2,
         * instrumentName "X", seeOnlyErrors true, controlDataTypeId null and dataProviderId 9.
         */
        public Arguments(byte[] data) throws InvalidCodeException {
            SerializationUtils.deserializeFromByteArray(data, inputStream -> {
                date = (Date) inputStream.readObject();
                portfId = (Integer) inputStream.readObject();
                configId = (Integer) inputStream.readObject();
                templateId = (Integer) inputStream.readObject();
                genericRuleId = (Integer) inputStream.readObject();
                instrumentTypeId = (Integer) inputStream.readObject();
                instrumentName = (String)inputStream.readObject();
                // A primitive read that matches writeBoolean; it sits between readObject calls, so
                // its position must stay aligned with serialise.
                seeOnlyErrors = inputStream.readBoolean();
                controlDataTypeId = (Integer) inputStream.readObject();
                dataProviderId = (Integer) inputStream.readObject();
            });
        }

        Arguments(Date date,
                  Integer portfId,
                  Integer configId,
                  Integer templateId,
                  Integer genericRuleId,
                  Integer instrumentTypeId,
                  String instrumentName,
                  boolean seeOnlyErrors,
                  Integer controlDataTypeId,
                  Integer dataProviderId) {
            this.date = date;
            this.portfId = portfId;
            this.configId = configId;
            this.templateId = templateId;
            this.genericRuleId = genericRuleId;
            this.instrumentTypeId = instrumentTypeId;
            this.instrumentName = instrumentName;
            this.seeOnlyErrors = seeOnlyErrors;
            this.controlDataTypeId = controlDataTypeId;
            this.dataProviderId = dataProviderId;
        }

        byte[] serialise() throws InvalidDataException {
            // writeObject accepts null for each reference field; only seeOnlyErrors, being
            // primitive, always carries a value.
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(date);
                outputStream.writeObject(portfId);
                outputStream.writeObject(configId);
                outputStream.writeObject(templateId);
                outputStream.writeObject(genericRuleId);
                outputStream.writeObject(instrumentTypeId);
                outputStream.writeObject(instrumentName);
                outputStream.writeBoolean(seeOnlyErrors);
                outputStream.writeObject(controlDataTypeId);
                outputStream.writeObject(dataProviderId);
            });
        }

        public Date getDate() {
            return date;
        }

        public Integer getPortfId() {
            return portfId;
        }

        public Integer getConfigId() {
            return configId;
        }

        public Integer getTemplateId() {
            return templateId;
        }

        public Integer getGenericRuleId() {
            return genericRuleId;
        }

        public Integer getInstrumentTypeId() {
            return instrumentTypeId;
        }

        public String getInstrumentName() {
            return instrumentName;
        }

        public boolean isSeeOnlyErrors() {
            return seeOnlyErrors;
        }

        public Integer getControlDataTypeId() {
            return controlDataTypeId;
        }

        public Integer getDataProviderId() {
            return dataProviderId;
        }
    }
}
