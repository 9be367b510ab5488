/*
 * Sends a request to classify portfolios against a segment and returns the managed objects the
 * operation produces. A Builder fixes one ClassificationModeType together with the id or
 * production date that mode needs. It then lets callers add a classification date, empty buckets
 * or a set of portfolio ids before get() creates the context. getArgumentsImpl packs every setting
 * through Arguments in one fixed order, which Arguments(byte[]) reads back. processOperationResult
 * decodes the reply into ManagedObjects against a repository of classification, group and segment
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
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class PortfolioClassificationOperationContext extends AbstractMoOperationContext {

    /**
     * Object types given to MoSerializer when the result is decoded: the portfolio classification
     * type, plus the group and segment types and their Lg variants.
     */
    private static final ObjectTypesRepository REPOSITORY = ObjectTypeRepositoryBuilder.init()
            .add(PortfolioClassificationType.INSTANCE)
            .add(UdGroupType.INSTANCE)
            .add(UdSegmentType.INSTANCE)
            .add(UdSegmentLgType.INSTANCE)
            .add(UdGroupLgType.INSTANCE)
            .getRepository();

    /**
     * Chooses what the classification covers, and so what id means. For ONE_PORTFOLIO it is the
     * portfId given to initForOne, for PORTFOLIO_LOT the portfLotId, and for PROCESS_EXEC the
     * processExecId. For the other three modes it is null.
     */
    public enum ClassificationModeType {
        ALL,
        ONE_PORTFOLIO,
        PORTFOLIO_LOT,
        PROCESS_EXEC,
        PRODUCTION_DATE,
        PORTFOLIO_IDS
    }

    private final ClassificationModeType classificationMode;
    private final Integer id;
    private final Date productionDate;
    private final Integer segmentId;
    private final Set<Integer> portfolioIds;
    private final Integer userId;
    private final Date classificationDate;
    private final boolean withEmptyBuckets;
    /**
     * Starts as an empty list, so getResultMos returns an empty list when no result has been
     * processed.
     */
    private List<ManagedObject> resultMos = new ArrayList<>();
    

    /**
     * A Builder can only be created through the init factories. So every context gets a mode, and
     * the optional settings are chained on afterwards.
     */
    public static class Builder {
    	private final Integer segmentId;
    	private final Integer userId;
    	private final MoOperationErrorCallback errorCallback;
    	private final ClassificationModeType classificationModeType;
    	private final Integer id;
    	private final Date productionDate;
    	private Date classificationDate;
    	/**
    	 * False unless withEmptyBuckets() is called; nothing in the Builder sets it back.
    	 */
    	private boolean withEmptyBuckets = false;
    	private Set<Integer> portfolioIds;

		private Builder(Integer segmentId, Integer userId, MoOperationErrorCallback errorCallback,
				ClassificationModeType classificationModeType, Integer id, Date productionDate) {
			this.segmentId = segmentId;
			this.userId = userId;
			this.errorCallback = errorCallback;
			this.classificationModeType = classificationModeType;
			this.id = id;
			this.productionDate = productionDate;
		}
		
		public static Builder initForOne(final Integer segmentId, final Integer userId, final Integer portfId,
                final MoOperationErrorCallback errorCallback) {
			return new Builder(segmentId, userId, errorCallback, ClassificationModeType.ONE_PORTFOLIO, 
					portfId, null);
		}
		
		public static Builder initForAll(final Integer segmentId, final Integer userId,
                final MoOperationErrorCallback errorCallback) {
			return new Builder(segmentId, userId, errorCallback, ClassificationModeType.ALL, 
					null, null);
		}

		public static Builder initForLot(final Integer segmentId, final Integer userId,
				final Integer portfLotId, final MoOperationErrorCallback errorCallback) {
			return new Builder(segmentId, userId, errorCallback, ClassificationModeType.PORTFOLIO_LOT, 
					portfLotId, null);
		}

		public static Builder initForProcessExec(final Integer segmentId, final Integer userId,
				final Integer processExecId, final MoOperationErrorCallback errorCallback) {
			return new Builder(segmentId, userId, errorCallback, ClassificationModeType.PROCESS_EXEC, 
					processExecId, null);
		}

		/**
		 * The only mode that fills productionDate; id stays null.
		 */
		public static Builder initForProductionDate(final Integer segmentId, final Integer userId,
													final Date productionDate, final MoOperationErrorCallback errorCallback) {
			return new Builder(segmentId, userId, errorCallback, ClassificationModeType.PRODUCTION_DATE,
					null, productionDate);
		}

		/**
		 * Sets neither id nor the ids themselves. Unless withPortfolioIds is called afterwards,
		 * portfolioIds stays null, and null is what gets packed into the arguments.
		 */
		public static Builder initForPortfolioIds(final Integer segmentId, final Integer userId,
				final MoOperationErrorCallback errorCallback) {
			return new Builder(segmentId, userId, errorCallback, ClassificationModeType.PORTFOLIO_IDS,
					null, null);
		}

		public Builder withClassificationDate(final Date classificationDate) {
			this.classificationDate = classificationDate;
			return this;
		}
		
		public Builder withEmptyBuckets() {
			this.withEmptyBuckets = true;
			return this;
		}

		/**
		 * Accepted with any mode; nothing here checks that the mode is PORTFOLIO_IDS.
		 */
		public Builder withPortfolioIds(Set<Integer> portfolioIds) {
			this.portfolioIds = portfolioIds;
			return this;
		}

		/**
		 * Can be called more than once; each call builds a new context from the Builder's current
		 * settings.
		 */
		public PortfolioClassificationOperationContext get() {
			return new PortfolioClassificationOperationContext(
					classificationModeType, 
					id, productionDate, 
					segmentId, 
					classificationDate, 
					withEmptyBuckets, 
					portfolioIds,
					userId, 
					errorCallback);
		}
    }

    private PortfolioClassificationOperationContext(
    		final ClassificationModeType classificationMode, 
    		final Integer id, final Date productionDate, 
            final Integer segmentId, 
            final Date classificationDate,
            final boolean withEmptyBuckets,
            final Set<Integer> portfolioIds,
            final Integer userId,
            final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.PORTFOLIO_CLASSIFICATION, errorCallback);
        this.classificationMode = classificationMode;
        this.id = id;
        this.productionDate = productionDate;
        this.segmentId = segmentId;
        this.classificationDate = classificationDate;
        this.withEmptyBuckets = withEmptyBuckets;
        this.portfolioIds = portfolioIds;
        // A null user id is replaced by TechUserType.GUEST_ID. For example, initForAll(7, null,
        // cb).get() sends GUEST_ID as the user.
        this.userId = userId == null ? TechUserType.GUEST_ID : userId;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(classificationMode, id, productionDate, segmentId, userId, classificationDate, withEmptyBuckets, portfolioIds);
    }

    /**
     * Public, so the same byte layout can be produced without a context. It skips the GUEST_ID
     * fallback, so a null userId passed here is packed as null.
     */
    public static byte[] serializeArguments(final ClassificationModeType classificationMode, 
    		final Integer id, final Date productionDate, 
    		final Integer segmentId, 
    		final Integer userId,
    		final Date classificationDate,
    		final boolean withEmptyBuckets,
    		final Set<Integer> portfolioIds) {
        return new Arguments(classificationMode, id, productionDate, segmentId, userId, classificationDate, withEmptyBuckets, portfolioIds).serialise();
    }

    @Override
    public void processOperationResult(final byte[] result) {
        // A null result leaves resultMos unchanged. That is the empty list unless an earlier
        // result was processed.
        if (result != null) {
            //deserialize the resulting MOs
            resultMos = MoSerializer.deserialize(result, REPOSITORY);
        }
    }

    public List<ManagedObject> getResultMos() {
        return resultMos;
    }
    
	/**
	 * Wire form of the request. The byte[] constructor and serialise must handle the eight fields
	 * in the same order, with withEmptyBuckets as a primitive boolean between classificationDate
	 * and portfolioIds. Adding a field means changing both in step.
	 */
	public static class Arguments {
	    private ClassificationModeType classificationModeType;
	    private Integer id;
	    private Date productionDate;
	    private Integer segmentId;
	    private Integer userId;
	    private Date classificationDate;
	    private boolean withEmptyBuckets;
	    private Set<Integer> portfolioIds;
	
	    public Arguments(final byte[] data) throws InvalidDataException {
	        SerializationUtils.deserializeFromByteArray(data, inputStream -> {
	            classificationModeType = (ClassificationModeType) inputStream.readObject();
	            id = (Integer) inputStream.readObject();
	            productionDate = (Date) inputStream.readObject();
	            segmentId = (Integer) inputStream.readObject();
	            userId = (Integer) inputStream.readObject();
	            classificationDate = (Date) inputStream.readObject();
	            // Uses readBoolean because serialise writes this field with writeBoolean, not as
	            // an object.
	            withEmptyBuckets = inputStream.readBoolean();
	            // The cast checks only that a Set arrived; its element type is erased at runtime
	            // and is not checked here.
	            portfolioIds = (Set<Integer>) inputStream.readObject();
	        });
	    }
	
	    /**
	     * Called from serializeArguments; it stores the values as passed and applies no defaults.
	     */
	    Arguments(final ClassificationModeType classificationModeType, 
	    		final Integer id, final Date productionDate,
	            final Integer segmentId,
	            final Integer userId,
	            final Date classificationDate,
	            final boolean withEmptyBuckets,
	            final Set<Integer> portfolioIds) {
	        this.classificationModeType = classificationModeType;
	        this.id = id;
	        this.productionDate = productionDate;
	        this.segmentId = segmentId;
	        this.userId = userId;
	        this.classificationDate = classificationDate;
	        this.withEmptyBuckets = withEmptyBuckets;
	        this.portfolioIds = portfolioIds;
	    }
	
	    /**
	     * Writes the fields in exactly the order the byte[] constructor reads them. A change to
	     * one order without the other puts values into the wrong fields or makes a cast fail.
	     */
	    byte[] serialise() throws InvalidDataException {
	        return SerializationUtils.serializeInByteArray(outputStream -> {
	            outputStream.writeObject(classificationModeType);
	            outputStream.writeObject(id);
	            outputStream.writeObject(productionDate);
	            outputStream.writeObject(segmentId);
	            outputStream.writeObject(userId);
	            outputStream.writeObject(classificationDate);
	            outputStream.writeBoolean(withEmptyBuckets);
	            outputStream.writeObject(portfolioIds);
	        });
	    }

	    /**
	     * Read-only accessors used once the arguments are decoded; the class has no setters.
	     */
	    public ClassificationModeType getClassificationModeType() {
			return classificationModeType;
		}

		public Integer getId() {
			return id;
		}

		public Integer getSegmentId() {
			return segmentId;
		}

		public Integer getUserId() {
			return userId;
		}

		public Date getProductionDate() {
			return productionDate;
		}

		public Date getClassificationDate() {
			return classificationDate;
		}

		public boolean isWithEmptyBuckets() {
			return withEmptyBuckets;
		}

		public Set<Integer> getPortfolioIds() {
			return portfolioIds;
		}
	}
	

}
