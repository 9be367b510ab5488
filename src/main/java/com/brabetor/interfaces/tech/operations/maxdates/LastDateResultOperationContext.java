/*
 * Sends a request built from a link field, an entity id, a date field, a date, a portfolio id and
 * a flag, and decodes the reply into a list of managed objects. The constructor captures these
 * values, and getArgumentsImpl hands them to Arguments. Arguments writes the owning object type
 * name and the field names rather than the field objects. processOperationResult turns the
 * returned bytes into the list exposed by getResultMos. Arguments(byte[]) reads the same sequence
 * back and resolves both names against the repository, so writer and reader must keep one order.
 */
package com.brabetor.interfaces.tech.operations.maxdates;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LastDateResultOperationContext extends AbstractMoOperationContext {
    private final Integer entityId;
    private final Date date;

    private final LinkField entityField;
    private final DateField dateField;
    private final Integer portfId;

    private final boolean viewAllResults;

    /**
     * Starts as an empty immutable list, so getResultMos has a non-null value before any result
     * arrives.
     */
    private List<ManagedObject> resultMos = Collections.<ManagedObject>emptyList();

    public LastDateResultOperationContext(LinkField entityField, Integer entityId, DateField dateField, Date date,
					  Integer portfId, boolean viewAllResults,
					  MoOperationErrorCallback callback) {

        super(OperationConstants.LAST_DATE_RESULT_OPERATION, callback);
        this.entityField = entityField;
        this.dateField = dateField;
        this.portfId = portfId;
        this.viewAllResults = viewAllResults;
	this.date = date;
	this.entityId = entityId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return new Arguments(entityField, entityId, dateField, date, portfId, viewAllResults).serialise();
    }

    @Override
    public void processOperationResult(byte[] result) {
        // A null result leaves the current list in place. That is still the empty list if no
        // result was processed yet.
        if (result != null) {
	    resultMos = MoSerializer.deserialize(result, BrabetorTypesRepository.get());
        }
    }

    public List<ManagedObject> getResultMos() {
        return resultMos;
    }

    /**
     * Holds the request values. The two fields travel as names and are looked up again when the
     * bytes are read.
     */
    public static class Arguments {
        Integer entityId;
        Date date;
        LinkField entityField;
        DateField dateField;
        Integer portfId;
        boolean viewAllResults;

        public Arguments(byte[] s) throws InvalidDataException {
            // Reads in exactly the order serialise writes: object type name, link field name,
            // entity id, date field name, date, portfolio id, flag. The local entityField holds
            // the object type name, not a field name.
            SerializationUtils.deserializeFromByteArray(s, ois -> {
                String entityField = (String) ois.readObject();
                String entityFieldName = (String) ois.readObject();
		entityId = (Integer) ois.readObject();

                String dateField = (String) ois.readObject();
		date = (Date) ois.readObject();
                // Both fields are resolved on the link field's object type, so the date field must
                // be declared on that same type for the lookup to find it. The casts throw
                // ClassCastException if a named field is of another kind.
                ObjectType originObjectType = BrabetorTypesRepository.get().getObjectType(entityField);

                this.entityField = (LinkField) originObjectType.getField(entityFieldName);
                this.dateField = (DateField) originObjectType.getField(dateField);

                this.portfId = (Integer) ois.readObject();
                this.viewAllResults = ois.readBoolean();

            });
        }

        public Arguments(LinkField entityField, Integer entityId, DateField dateField, Date date, Integer portfId,
                         boolean viewAllResult) {
            this.viewAllResults = viewAllResult;
            this.portfId = portfId;
            this.date = date;
            this.entityId = entityId;
            this.entityField = entityField;
            this.dateField = dateField;
        }

	
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(oos -> {
                // Only the link field's owning type is written. The reader resolves the date field
                // on this same type.
                String objectTypeName = this.entityField.getObjectType().getName();
                oos.writeObject(objectTypeName);
                oos.writeObject(this.entityField.getName());
	         oos.writeObject(this.entityId);

                oos.writeObject(this.dateField.getName());
		oos.writeObject(this.date);
                oos.writeObject(this.portfId);
                // The flag is a primitive write, so the reader must use readBoolean, not
                // readObject, at this last position.
                oos.writeBoolean(this.viewAllResults);
            });
        }

        public Integer getEntityId() {
            return entityId;
        }

        public Date getDate() {
            return date;
        }

        public LinkField getEntityField() {
            return entityField;
        }

        public DateField getDateField() {
            return dateField;
        }

        public Integer getPortfId() {
            return portfId;
        }

        public boolean isViewAllResults() {
            return viewAllResults;
        }
    }
}
