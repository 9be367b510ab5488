/*
 * Caches QuoteInputs per instrument and date. It loads them lazily from one reusable quote query
 * bound to a begin and end date. When several data providers quote the same date, the ordered
 * provider list of the DataProviderManager picks the winner and records it back.
 * getOrCreateQuoteInput makes empty inputs, getOrLoadQuoteInput fills an instrument on first use,
 * and close releases the query.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.instrument.QuoteType;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.brabetor.core.mo.MoUtils.filter;
import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;

public class QuotePriceManager {
	
	/**
	 * Outer key instrument id, inner key quote date; an instrument key present here marks it as
	 * already handled by getOrLoadQuoteInput.
	 */
	private final Map<Integer, Map<Date, QuoteInput>> quoteInputByDateByInstrId;
	private final ValueOperand instrIdOperand;
	private final Query quoteQuery;
	private DataProviderManager dataProviderManager;
	
	/**
	 * Builds the query once with instrIdOperand as a placeholder; loadQuotes sets its value before
	 * each execution, so concurrent loads would share that operand.
	 */
	QuotePriceManager(Date beginDate, Date endDate, Db db) {
		quoteInputByDateByInstrId = new HashMap<>();
		dataProviderManager = DataProviderManager.DEFAULT;
		instrIdOperand = new ValueOperand(QuoteType.INSTR_ID);
		// Filtered by lesserThan the end date and greaterThan the begin date; the query is not
		// auto-closed, which is why close exists.
		quoteQuery = db.getQueryBuilder(QuoteType.INSTANCE,
				and(equal(instrIdOperand), lesserThan(QuoteType.PRICE_DATE, endDate), greaterThan(QuoteType.PRICE_DATE, beginDate)))
				.select(QuoteType.PRICE_DATE).select(QuoteType.ACCRUED_INTEREST).select(QuoteType.CLOSING_PRICE).getNotAutoClosedQuery();
	}
	
	/**
	 * Never queries the database; the input it creates is empty until filled through its setters.
	 */
	public QuoteInput getOrCreateQuoteInput(Integer instrId, Date date) {
		Map<Date, QuoteInput> quoteInputByDate = getOrCreateQuoteInputByDate(instrId);
		if (quoteInputByDate.containsKey(date)) {
			return quoteInputByDate.get(date);
		} else {
			QuoteInput quoteInput = new QuoteInput(instrId, date);
			quoteInputByDate.put(date, quoteInput);
			return quoteInput;
		}
	}
	
	public QuoteInput getOrLoadQuoteInput(Integer instrId, Date date) {
		Map<Date, QuoteInput> quoteInputByDate;
		// Loads only when the instrument is absent, so after getOrCreateQuoteInput for an
		// instrument, this method never queries quotes for it.
		if(!quoteInputByDateByInstrId.containsKey(instrId)) {
			quoteInputByDate = getOrCreateQuoteInputByDate(instrId);
			loadQuotes(quoteInputByDate, instrId);
		} else {
			quoteInputByDate = quoteInputByDateByInstrId.get(instrId);
		}
		if (quoteInputByDate.containsKey(date)) {
			return quoteInputByDate.get(date);
		} else {
			// Null means no quote was loaded for that exact date within the query window.
			return null;
		}
	}

	/**
	 * Stores the same instance under both dates and sets its date to the destination, so both keys
	 * then refer to one object. Instruments that already have a destination entry are left
	 * unchanged.
	 */
	public void duplicateQuoteInputs(Date sourceDate, Date destinationDate) {
		for (Integer instrId : quoteInputByDateByInstrId.keySet()) {
			Map<Date, QuoteInput> quoteInputByDate = quoteInputByDateByInstrId.get(instrId);
			QuoteInput sourceQuoteInput = quoteInputByDate.get(sourceDate);
			if (sourceQuoteInput != null && quoteInputByDate.get(destinationDate) == null) {
				sourceQuoteInput.setDate(destinationDate);
				quoteInputByDate.put(destinationDate, sourceQuoteInput);
			}
		}
	}
	
	public void setDataProviderManager(DataProviderManager dataProviderManager) {
		this.dataProviderManager = dataProviderManager;
	}
	
	public String getDataProviderNames() {
		return dataProviderManager.getDataProviderNamesWithQuote();
	}

	/**
	 * Checks only the cache and never triggers a load.
	 */
	public boolean containsQuoteInput(Integer instrId, Date date) {
		Map<Date, QuoteInput> quoteInputByDate = quoteInputByDateByInstrId.get(instrId);
		if(quoteInputByDate != null) {
			return quoteInputByDate.containsKey(date);
		}
		return false;
	}
	
	private Map<Date, QuoteInput> getOrCreateQuoteInputByDate(Integer instrId) {
		Map<Date, QuoteInput> quoteInputByDate;
		if (quoteInputByDateByInstrId.containsKey(instrId)) {
			quoteInputByDate = quoteInputByDateByInstrId.get(instrId);
		} else {
			quoteInputByDate = new HashMap<>();
			quoteInputByDateByInstrId.put(instrId, quoteInputByDate);
		}
		return quoteInputByDate;
	}
	private void loadQuotes(Map<Date, QuoteInput> quoteInputByDate, Integer instrId) {
		ManagedObject quoteMo;
		instrIdOperand.setValue(instrId);
		// The in-memory filter keeps quotes from any known provider; the ordered list below then
		// picks one per date.
		List<ManagedObject> quoteMos = filter(quoteQuery.executeAsMoList(),
				new InMoFilter(QuoteType.DATA_PROVIDER_ID, dataProviderManager.getAllDataProviderIds()));
		Set<Date> quoteDates = new HashSet<>(MoUtils.getValues(quoteMos, QuoteType.PRICE_DATE));
		// Dates whose quotes come only from providers missing from this ordered list get no entry.
		List<Integer> dataProviderIds = dataProviderManager.getOrderedDataProviderIdsWithQuote();

		// For each date, keep the quote of the first data provider in priority order
		for (Date quoteDate : quoteDates) {
			quoteMo = null;
			for(Integer dataProviderId : dataProviderIds) {
				// For example, a date quoted by providers 7 and 3 with order [3, 7] keeps provider
				// 3's quote, and the loop stops there.
				quoteMo = filter(quoteMos,
						new AndFilter(new MoFieldFilter(QuoteType.INSTR_ID, instrId),
								new MoFieldFilter(QuoteType.PRICE_DATE, quoteDate),
								new MoFieldFilter(QuoteType.DATA_PROVIDER_ID, dataProviderId))).getFirstOrNull();
				if(quoteMo != null) {
					break;
				}
			}
			if (quoteMo != null) {
				dataProviderManager.addQuoteDataProvider(instrId, quoteDate, quoteMo.get(QuoteType.DATA_PROVIDER_ID));
				QuoteInput quoteInput = new QuoteInput(instrId, quoteDate);
				quoteInput.setAccruedInterest(quoteMo.get(QuoteType.ACCRUED_INTEREST));
				// The closing price fills both the valuation and the exposure clean prices.
				quoteInput.setCleanPriceValo(quoteMo.get(QuoteType.CLOSING_PRICE));
				quoteInput.setCleanPriceExpo(quoteMo.get(QuoteType.CLOSING_PRICE));
				quoteInputByDate.put(quoteDate, quoteInput);
			}
		}	
	}
	
	/**
	 * Any exception from closing the query is ignored.
	 */
	public void close() {
		try {
			quoteQuery.close();
		} catch(Exception e) {}
	}

}
