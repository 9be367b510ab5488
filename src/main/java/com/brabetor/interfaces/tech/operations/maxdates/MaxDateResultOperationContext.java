/*
 * Requests one managed object of a given object type, keyed by portfolio, frequency and
 * configuration ids and an end date. The constructor stores the type name and the ids.
 * getArgumentsImpl encodes them through the static serializeArguments in a fixed five-value order.
 * processOperationResult keeps the first deserialized object for getResultMo. Arguments(byte[])
 * decodes the same five values in the same order.
 */
package com.brabetor.interfaces.tech.operations.maxdates;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.Date;
import java.util.List;

public class MaxDateResultOperationContext extends AbstractMoOperationContext {
    private final String objectTypeName;
    private final Date endDate;

    private final Integer portfId;
    private final Integer freqId;
    private final Integer configId;
    
    /**
     * Stays null when no result arrived or when the result held no objects.
     */
    private ManagedObject resultMo;

    public MaxDateResultOperationContext(ObjectType objectType,
                                         Integer portfId,
                                         Integer freqId,
                                         Integer configId,
                                         Date endDate,
                                         MoOperationErrorCallback callback) {

        super(OperationConstants.MAX_DATE_RESULT_OPERATION, callback);
        this.configId = configId;
        this.endDate = endDate;
        this.freqId = freqId;
        this.portfId = portfId;
        this.objectTypeName = objectType.getName();
    }

    /**
     * The parameter order here is not the constructor's. The byte layout is type name, portfolio
     * id, frequency id, end date, configuration id.
     */
    public static byte[] serializeArguments(String objectTypeName, Integer portfId, Integer freqId, Date endDate, Integer configId) {
	
        return new Arguments(objectTypeName, portfId, freqId, endDate, configId).serialise();
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(objectTypeName, portfId, freqId, endDate, configId);
    }

    @Override
    public void processOperationResult(byte[] result) {
	if (result != null) {
	    List l = MoSerializer.deserialize(result, BrabetorTypesRepository.get());
	    // Only the first object is kept, cast to ManagedObject. For example, a list of three
	    // objects yields element 0, and the other two are dropped.
	    if (!l.isEmpty()) {
		this.resultMo = (ManagedObject) l.get(0);
	    }
	}
	
    }

    public ManagedObject getResultMo() {
        return resultMo;
    }


    public static class Arguments {
	private String objectTypeName;
	private Integer portfId;
	private Integer freqId;
	private Date endDate;
	private Integer configId;

        public Arguments(byte[] s) throws InvalidDataException {
            // Read order must mirror serialise exactly. Three of the slots are Integers, so
            // swapping portfolio and frequency ids would not raise a cast error.
            SerializationUtils.deserializeFromByteArray(s, ois -> {
                this.objectTypeName = (String) ois.readObject();		 
		this.portfId = (Integer) ois.readObject();
		this.freqId = (Integer) ois.readObject();
		this.endDate = (Date) ois.readObject();
		this.configId = (Integer) ois.readObject();
            });
        }

	Arguments(String objectTypeName, Integer portfId, Integer freqId, Date endDate, Integer configId) {
	    this.objectTypeName = objectTypeName;
	    this.portfId = portfId;
	    this.freqId = freqId;
	    this.endDate = endDate;
	    this.configId = configId;
	}

	
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(oos -> {
		oos.writeObject(objectTypeName);
		oos.writeObject(portfId);
		oos.writeObject(freqId);
		oos.writeObject(endDate);
		oos.writeObject(configId);
            });
        }

	public String getObjectTypeName() {
	    return objectTypeName;
	}

	public Integer getPortfId() {
	    return portfId;
	}

	public Integer getFreqId() {
	    return freqId;
	}

	public Date getEndDate() {
	    return endDate;
	}

	public Integer getConfigId() {
	    return configId;
	}
    }

}
