/*
 * Sends a request keyed by an entity id, an end date and three names, and reads back a single
 * Date. The constructor keeps only the names of the object type, link field and date field, so the
 * request carries plain strings rather than metamodel objects. getArgumentsImpl passes them with
 * the id and end date to the static serializeArguments. processOperationResult stores the decoded
 * Date for getMaxDate. Arguments(byte[]) reads the five values back in the order serialise writes
 * them.
 */
package com.brabetor.interfaces.tech.operations.maxdates;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.Date;

public class MaxDateOperationContext extends AbstractMoOperationContext {
    private final String objectTypeName;
    private final Integer entityId;
    private final Date endDate;
    private final String entityFieldName;
    private final String dateFieldName;
    /**
     * Null until processOperationResult runs; it is then set from the decoded result.
     */
    private Date maxDate;

    public MaxDateOperationContext(Integer entityId,
                                   Date endDate,
                                   ObjectType originObjectType,
                                   DateField dateField,
                                   LinkField entityField,
                                   MoOperationErrorCallback callback) {

        super(OperationConstants.MAX_DATE_OPERATION, callback);
	
        // The object type name comes from the originObjectType argument, not from either field.
        this.objectTypeName = originObjectType.getName();
	this.entityFieldName = entityField.getName();
        this.dateFieldName = dateField.getName();
	
        this.endDate = endDate;
        this.entityId = entityId;

    }

    /**
     * Static, so callers can build the same byte layout without a context instance. The value
     * passed as startDate is written into the end-date slot.
     */
    public static byte[] serializeArguments(Integer entityId,
                                            Date startDate,
                                            String objectTypeName,
                                            String entityField,
                                            String dateFieldName) {
	
        return new Arguments(entityId, startDate, objectTypeName, entityField, dateFieldName).serialise();
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(entityId, endDate, objectTypeName, entityFieldName, dateFieldName);
    }

    @Override
    public void processOperationResult(byte[] result) {
	// The whole result is read as one serialized object and cast to Date. A result of any other
	// type throws ClassCastException here.
	this.maxDate = (Date) SerializationUtils.deserializeFromByteArray(result);
	
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public static class Arguments {
	private Integer entityId;
	private Date endDate;
        private String objectTypeName;
        private String entityFieldName;
        private String dateFieldName;

        public Arguments(byte[] s) throws InvalidDataException {
            // Read order is entity id, end date, object type name, link field name, date field
            // name. It must match serialise line for line.
            SerializationUtils.deserializeFromByteArray(s, ois -> {

		this.entityId = (Integer) ois.readObject();
		this.endDate = (Date) ois.readObject();
		 
                this.objectTypeName = (String) ois.readObject();
		this.entityFieldName = (String) ois.readObject();
		this.dateFieldName = (String) ois.readObject();
            });
        }

	/**
	 * Package-private, so code outside the package gets instances only from bytes. The startDate
	 * argument fills endDate.
	 */
	Arguments(Integer entityId,
                                            Date startDate,
                                            String objectTypeName,
                                            String entityField,
                                            String dateFieldName) {
	    this.entityId = entityId;
	    this.endDate = startDate;
	    this.objectTypeName = objectTypeName;
	    this.entityFieldName = entityField;
	    this.dateFieldName = dateFieldName;
	}

	
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(oos -> {
		oos.writeObject(entityId);
		oos.writeObject(endDate);
		oos.writeObject(objectTypeName);
		oos.writeObject(entityFieldName);
		oos.writeObject(dateFieldName);
            });
        }

        public Integer getEntityId() {
            return entityId;
        }

        public Date getEndDate() {
            return endDate;
        }

        public String getObjectTypeName() {
            return objectTypeName;
        }

	public String getEntityFieldName() {
	    return entityFieldName;
	}

        public String getDateFieldName() {
            return dateFieldName;
        }

    }

}
