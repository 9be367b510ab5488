/*
 * Collects portfolio-to-instrument pairs and a date range into a LOAD_TRANSACTIONS request, and
 * decodes the reply as transaction objects. Callers chain addInstrument on a new context before
 * the arguments are requested. getArgumentsImpl serialises the map and both dates through
 * Arguments, and the receiving side reads them back with the Arguments(byte[]) constructor.
 * processOperationResult replaces the result list that getResultMos returns.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio.transaction;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.util.Date;

public class LoadTransactionsOperationContext extends AbstractMoOperationContext {

    /**
     * Keyed by portfolio id with instrument ids as values. It is filled by addInstrument and
     * written out whole when the arguments are serialised.
     */
    private final MultiValuesHashMap<Integer, Integer> instrumentsInPortfolio = new MultiValuesHashMap<>();

    private final Date begindate;
    private final Date endDate;
    private MoList resultList;
    
    
    public LoadTransactionsOperationContext(final Date begindate, final Date endDate, final MoOperationErrorCallback errorCallback) {
        super(OperationConstants.LOAD_TRANSACTIONS, errorCallback);
        resultList = new MoList();
        this.begindate = begindate;
        this.endDate = endDate;
    }

    /**
     * Returns this so calls can be chained. Pairs must be added before getArgumentsImpl runs,
     * because the map is serialised at that point.
     */
    public LoadTransactionsOperationContext addInstrument(final Integer ptfId, final Integer instrId) {
        instrumentsInPortfolio.add(ptfId, instrId);
        return this;
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        return serializeArguments(instrumentsInPortfolio, begindate, endDate);
    }

    @Override
    public void processOperationResult(final byte[] result) {
    	
    	try{
    		// The repository holds only TransactionType, so every object in the reply is decoded
    		// as that type.
    		ObjectTypesRepository repository = ObjectTypeRepositoryBuilder.init().add(TransactionType.INSTANCE).getRepository();
    		// Replaces the empty MoList set by the constructor. If decoding fails, the old list
    		// stays in place.
    		resultList= MoSerializer.deserialize(result, repository);
    		
    	} catch (Exception e) {
            // Checked decoding failures are rethrown unchecked, so the caller sees a
            // RuntimeException from this method.
            throw new RuntimeException(e);
        }
    	
    }

    /**
     * Public and static, so the same request bytes can be built without creating a context. The
     * map is handed over as is, not copied.
     */
    public static byte[] serializeArguments(final MultiValuesHashMap<Integer, Integer> instrumentsInPortfolio, final Date begindate, final Date endDate) {
    	return new Arguments(instrumentsInPortfolio, begindate, endDate).serialise();
    }

    public MoList getResultMos() {
        return resultList;
    }

    public static class Arguments {

        private MultiValuesHashMap<Integer, Integer> instrumentsByPortfolios;
		private Date begindate;
		private Date endDate;

        public Arguments(final byte[] data) throws InvalidDataException {
        		SerializationUtils.deserializeFromByteArray(data, inputStream -> {
        		// The generic cast is not checked at run time. Keys or values of another type
        		// would only fail later, when the map's entries are used as Integer.
        		instrumentsByPortfolios = (MultiValuesHashMap<Integer, Integer>) inputStream.readObject();
        		begindate = (Date) inputStream.readObject();
        		endDate = (Date) inputStream.readObject();
        		
        	});
        }

        Arguments(final MultiValuesHashMap<Integer, Integer> instrumentsByPortfolios, final Date begindate, final Date endDate) {
            this.instrumentsByPortfolios = instrumentsByPortfolios;
            this.begindate = begindate;
			this.endDate = endDate;
        }

        /**
         * Writes three objects in the order map, begin date, end date. This matches the reads in
         * the byte[] constructor.
         */
        byte[] serialise() throws InvalidDataException {
            return SerializationUtils.serializeInByteArray(outputStream -> {
                outputStream.writeObject(instrumentsByPortfolios);
                outputStream.writeObject(begindate);
                outputStream.writeObject(endDate);
               
            });
        }

		public MultiValuesHashMap<Integer, Integer> getInstrumentsByPortfolios() {
			return instrumentsByPortfolios;
		}

		public Date getBegindate() {
			return begindate;
		}

		public Date getEndDate() {
			return endDate;
		}
    
    }
    
}
