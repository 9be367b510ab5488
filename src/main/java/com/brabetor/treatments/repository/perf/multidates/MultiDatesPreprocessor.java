/*
 * Splits a treatment whose parent record carries a frequency into one sequence with a parallel
 * branch per calculation date, each branch a clone of the parent pinned to one date. resolve reads
 * the frequency, begin date and calculation date from the parent, loads the frequency record, and
 * lets a cursor functor from MultiDatesManager produce the successive dates, with
 * createAtDateProcess building each clone. It returns null instead of a sequence when the feature
 * is off, no frequency is set, the dates conflict, or too few dates result.
 */
package com.brabetor.treatments.repository.perf.multidates;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.util.multidates.CursorDateFunctor;
import com.brabetor.functionaltools.util.multidates.MultiDatesManager;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.perf.TotalReturnTreatment;
import com.brabetor.treatments.repository.processor.MessageCollector;

import java.util.Date;

public class MultiDatesPreprocessor implements SequencePreProcessor {

	private final TotalReturnTreatment totalReturnTreatment;
	private final Db db;
	private final MessageCollector messageCollector;

	/**
	 * If set to true, performance treatments on multiple dates are executed in parallel.
	 */
	static boolean allowTRMultiDatesInParallel = false;
	/**
	 * Minimum number of dates needed for TR multi dates to be executed in parallel.
	 */
	static int multiDatesTRInParallelThreshold = 0;

	static {
		MultiDatesPreprocessor.init();
	}

	/**
	 * Only "true" or "yes", ignoring case, turn parallel runs on, so an absent property leaves
	 * them off. The threshold text goes through IntegerUtils with 0 as its default.
	 */
	private static void init() {
		String property = System.getProperty("com.brabetor.allowTRMultiDatesInParallel");
		MultiDatesPreprocessor.allowTRMultiDatesInParallel = "true".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property);
		property = System.getProperty("com.brabetor.TRmultiDatesInParallelThreshold");

		multiDatesTRInParallelThreshold = IntegerUtils.getInteger(property, 0);
	}

	/**
	 * Private, so instances come only from create.
	 */
	private MultiDatesPreprocessor(TotalReturnTreatment totalReturnTreatment, Db db, MessageCollector messageCollector) {
		this.totalReturnTreatment = totalReturnTreatment;
		this.db = db;
		this.messageCollector = messageCollector;
	}

	@Override
	public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {
		if (!MultiDatesPreprocessor.allowTRMultiDatesInParallel) {
			return null;
		}
		// With no frequency there is no date series to generate, so no sequence is built.
		Integer frequencyId = treatmentParentMo.get(totalReturnTreatment.getFrequencyField());
		if (frequencyId == null) {
			return null;
		}
		MultiDatesManager multiDatesManager = MultiDatesManager.init(messageCollector);
		ManagedObject frequencyMo = db.getQueryBuilder(TFrequencyType.INSTANCE, Constraints.equal(TFrequencyType.ID, frequencyId))
			.selectAll().getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		CursorDateFunctor cursorDateFunctor = multiDatesManager.getCursorDateFunctor(frequencyMo);
		Date beginDate = treatmentParentMo.get(totalReturnTreatment.getBeginDateField());
		Date endDate = treatmentParentMo.get(totalReturnTreatment.getCalculDateField());
		// The first cursor date is derived from the parent's calculation date by the frequency's
		// functor, not taken from the begin date.
		Date calculDate = cursorDateFunctor.initCalculDate(endDate);

		// If the begin date is earlier than the first cursor date, the loop below would never run.
		// The error is collected with both dates and null is returned.
		if (DateUtils.compare(beginDate, calculDate) < 0) {
			messageCollector.addMessage(Message.error("msg.externalPerf.historic.erroneousFirstDate")
				.set("FIRST", beginDate).set("CALCUL", calculDate));
			return null;
		}

		SequencialTreatments sequencialTreatments = SequenceBuilder.init("Multi Dates TRS ", treatmentParentMo,
			taskExecId);
		sequencialTreatments.allowsWarning();
		ParallelTreatments parallelTreatments = sequencialTreatments.inParallel();
		// Only the first clone gets storeSeries true, and every later clone gets false.
		boolean storeSeries = true;
		int count = 0;
		// The check above guarantees at least one pass, so count is never below 1.
		while (DateUtils.compare(beginDate, calculDate) >= 0) {
			ManagedObject treatmentMo = createAtDateProcess(calculDate, treatmentParentMo,
				cursorDateFunctor.shouldkeepOnlyValuationDates(), storeSeries);
			parallelTreatments.addTreatment(treatmentMo);
			calculDate = cursorDateFunctor.getNextCalculDate(calculDate);
			storeSeries = false;
			++count;
		}
		// For example, with a threshold of 5 and three generated dates, 3 < 5, so null is returned
		// and the clones already added are dropped. With the default of 0, any count passes.
		if (count < multiDatesTRInParallelThreshold) {
			return null;
		}
		return sequencialTreatments.get();
	}

	/**
	 * Clearing the frequency and begin date turns each clone into a single-date run at calculDate.
	 * newestDate is written to the store-series field.
	 */
	private ManagedObject createAtDateProcess(Date calculDate, ManagedObject treatmentParentMo,
		boolean shouldkeepOnlyValuationDates, boolean newestDate) {
		return treatmentParentMo.cloneBuilder()
			.set(totalReturnTreatment.getFrequencyField(), (Integer) null)
			.set(totalReturnTreatment.getCalculDateField(), calculDate)
			.set(totalReturnTreatment.getBeginDateField(), null)
			.set(totalReturnTreatment.getValuationDateField(), shouldkeepOnlyValuationDates)
			.set(totalReturnTreatment.getStoreSerieField(), newestDate)
			.getMo();
	}

	/**
	 * Factory that stands in for the private constructor.
	 */
	public static SequencePreProcessor create(TotalReturnTreatment totalReturnTreatment, Db db,
		MessageCollector messageCollector) {
		return new MultiDatesPreprocessor(totalReturnTreatment, db, messageCollector);
	}
}
