/*
 * Sends a request to classify one share against a segment for a user and a date, and returns the
 * managed objects produced. getArgumentsImpl packs shareId, segmentId, userId and
 * classificationDate through Arguments in that order. Arguments(byte[]) reads them back in the
 * same order under a filter that admits only those value classes. processOperationResult decodes
 * the reply into ManagedObjects against a repository of share classification, group and segment
 * types, and getResultMos returns them.
 */
package com.brabetor.interfaces.datamgt.operations.classification;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.segmentation.ShareClassificationType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;

import java.io.ObjectInputFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareClassificationOperationContext extends AbstractMoOperationContext {

    /**
     * Same group and segment types as for portfolio classification, but with
     * ShareClassificationType as the classification type.
     */
    private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init()
            .add(ShareClassificationType.INSTANCE)
            .add(UdGroupType.INSTANCE)
            .add(UdSegmentType.INSTANCE)
            .add(UdSegmentLgType.INSTANCE)
            .add(UdGroupLgType.INSTANCE)
            .getRepository();
    
    private final Integer shareId;
    private final Integer segmentId;
    private final Integer userId;
    private final Date classificationDate;

    /**
     * Starts as an empty list; a null result leaves it unchanged.
     */
    private List<ManagedObject> resultMos = new ArrayList<>();

    public ShareClassificationOperationContext(
    		final Integer shareId,
    		final Integer segmentId, 
    		final Date classificationDate,
    		final Integer userId,
    		MoOperationErrorCallback errorCallback) {
        super(OperationConstants.SHARE_CLASSIFICATION, errorCallback);
        this.shareId = shareId;
        this.segmentId = segmentId;
        this.classificationDate = classificationDate;
        // A null user id falls back to TechUserType.GUEST_ID before it is stored.
        this.userId = userId == null ? TechUserType.GUEST_ID : userId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(shareId, segmentId, userId, classificationDate);
    }

    /**
     * getArgumentsImpl passes shareId as portfId, and it is written first, ahead of segmentId.
     * userId is packed as given, without the GUEST_ID fallback the constructor applies.
     */
    public static byte[] serializeArguments(final Integer portfId, final Integer segmentId, 
    		final Integer userId,
    		final Date classificationDate) {
        return new ShareClassificationOperationContext.Arguments(portfId, segmentId, userId, classificationDate).serialise();
    }

    @Override
    public void processOperationResult(final byte[] result) {
        if (result != null) {
            //deserialize the resulting MOs
            resultMos = MoSerializer.deserialize(result, REPOSITORY);
        }
    }

    public List<ManagedObject> getResultMos() {
        return resultMos;
    }
    
	public static class Arguments {

	    /**
	     * Only the boxed ids and the date may be deserialized from the arguments stream; anything
	     * else is rejected.
	     */
	    private static final ObjectInputFilter ARGUMENTS_FILTER = ObjectInputFilter.Config.createFilter(
	            "java.lang.Integer;java.lang.Number;java.util.Date;java.sql.Date;java.sql.Timestamp;!*");

	    private Integer shareId;
	    private Integer segmentId;
	    private Integer userId;
	    private Date classificationDate;
	
	    public Arguments(final byte[] data) throws InvalidDataException {
	        SerializationUtils.deserializeFromByteArray(data, inputStream -> {
	            // The filter must be installed before the first readObject, because
	            // ObjectInputStream rejects setting a filter once an object has been read.
	            // java.lang.Number is listed because the filter also checks Integer's superclass
	            // descriptor. A class outside the list makes readObject fail instead of building
	            // the object.
	            inputStream.setObjectInputFilter(ARGUMENTS_FILTER);
	            shareId = (Integer)inputStream.readObject();
	            segmentId = (Integer)inputStream.readObject();
	            userId = (Integer)inputStream.readObject();
	            classificationDate = (Date)inputStream.readObject();
	        });
	    }
	
	    /**
	     * Package-private; serializeArguments uses it, and it stores the values as passed.
	     */
	    Arguments(
	    		final Integer shareId,
	            final Integer segmentId,
	            final Integer userId,
	            final Date classificationDate) {
	    	this.shareId = shareId;
	        this.segmentId = segmentId;
	        this.userId = userId;
	        this.classificationDate = classificationDate;
	    }
	
	    /**
	     * Writes the four values in the order the byte[] constructor reads them. Reordering one
	     * side alone would put ids into the wrong fields or make the Date cast fail.
	     */
	    byte[] serialise() throws InvalidDataException {
	        return SerializationUtils.serializeInByteArray(outputStream -> {
	        	outputStream.writeObject(shareId);
	            outputStream.writeObject(segmentId);
	            outputStream.writeObject(userId);
	            outputStream.writeObject(classificationDate);
	        });
	    }

	    /**
	     * Read-only accessors for the decoded values; the class has no setters.
	     */
	    public Integer getShareId() {
			return shareId;
		}

		public Integer getSegmentId() {
			return segmentId;
		}

		public Integer getUserId() {
			return userId;
		}

		public Date getClassificationDate() {
			return classificationDate;
		}
	}
}
