/*
 * Inserts a list of ATRSKExPostIndic row objects into the table described by
 * AttrskExpostIndicType, building one BatchCreator for each call. insert gets that creator from
 * newBatchCreator, which binds every column to one of this instance's accessor fields, and then
 * reserves a block of ids sized to the list. For each row, fillAccessors copies the row's getters
 * and its reserved id into those shared accessors, and only then does create() queue the row.
 * Queued rows are applied in groups, each group's BatchCount is passed to checkNoError, and the
 * connection is committed only after the last group has passed that check.
 */
package com.brabetor.dao.attr;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.model.attr.ATRSKExPostIndic;

import java.util.Date;
import java.util.List;

/**
 * Writes ATRSKExPostIndic rows in batches. Each column is bound once to one of the accessor fields
 * below, and every row is written by loading that row's values into the same accessors. An
 * instance therefore holds one row's state at a time, and two inserts must not run on it at once.
 */
public class ATRSKExPostIndicBatchCreator {

	/**
	 * Number of rows queued before the batch is applied. For example, 120 rows are applied as 50,
	 * 50 and then 20.
	 */
	private static final int LINES_TO_CREATE_COUNT = 50;

	/**
	 * Every field from here down is one column accessor. Each is created once with the instance,
	 * bound to its column by newBatchCreator on each insert call, and overwritten for every row by
	 * fillAccessors. This one feeds RUNNING_DATE from getRunningDate.
	 */
	private final UpdatableGenericAccessor<Date> runningDate = new UpdatableGenericAccessor<Date>();

	/**
	 * Typed Integer, as are instrument, portfId, atinsReleaseNumber, userDefinedGroupId,
	 * frequencyId, benchId, udSegmentId and portfConfigId. The id field is the only Long accessor.
	 * The remaining fields are Date or Double.
	 */
	private final UpdatableGenericAccessor<Integer> userId = new UpdatableGenericAccessor<Integer>();

	/**
	 * Its only uses are its binding in newBatchCreator and its setValue from getInstrument in
	 * fillAccessors. Renaming it means changing both of those lines.
	 */
	private final UpdatableGenericAccessor<Integer> instrument = new UpdatableGenericAccessor<Integer>();

	/**
	 * A Double placed among the Integer and Date fields at the head of the list. It is bound
	 * fourth, right after INSTRUMENT_ID.
	 */
	private final UpdatableGenericAccessor<Double> ratioInfo = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Integer> portfId = new UpdatableGenericAccessor<Integer>();

	/**
	 * Feeds ATINS_RELEASE_NUMBER from getAtinsReleaseNumber. It is copied as the row object
	 * returns it, with nothing here adjusting it.
	 */
	private final UpdatableGenericAccessor<Integer> atinsReleaseNumber = new UpdatableGenericAccessor<Integer>();

	/**
	 * BEGIN_DATE and END_DATE come from this field and the next one. Each is set on its own from
	 * its getter, and nothing in this class compares the two dates.
	 */
	private final UpdatableGenericAccessor<Date> beginDate = new UpdatableGenericAccessor<Date>();

	private final UpdatableGenericAccessor<Date> endDate = new UpdatableGenericAccessor<Date>();

	/**
	 * PORTF_WEIGHT, PORTF_PERF and PORTF_CONTRIB come from this Double and the next two. They are
	 * bound in that order, just before ID.
	 */
	private final UpdatableGenericAccessor<Double> portfWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> portfPerf = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> portfContrib = new UpdatableGenericAccessor<Double>();

	/**
	 * Holds the id reserved in insert for the current row, never a value read from the row object.
	 */
	private final UpdatableGenericAccessor<Long> id = new UpdatableGenericAccessor<Long>();

	/**
	 * Bound to CALCUL_DATE right after ID. Like runningDate, beginDate and endDate, it is a Date
	 * taken exactly as the row object returns it.
	 */
	private final UpdatableGenericAccessor<Date> calculDate = new UpdatableGenericAccessor<Date>();

	/**
	 * userDefinedGroupId, frequencyId and benchId are Integer fields bound one after another to
	 * USER_DEFINED_GROUP_ID, FREQUENCY_ID and BENCH_ID.
	 */
	private final UpdatableGenericAccessor<Integer> userDefinedGroupId = new UpdatableGenericAccessor<Integer>();

	private final UpdatableGenericAccessor<Integer> frequencyId = new UpdatableGenericAccessor<Integer>();

	private final UpdatableGenericAccessor<Integer> benchId = new UpdatableGenericAccessor<Integer>();

	/**
	 * This field and the next put Rel in different places in their names, WeightRel and
	 * RelContrib. Their columns PORTF_WEIGHT_REL and PORTF_REL_CONTRIB follow the same split.
	 */
	private final UpdatableGenericAccessor<Double> portfWeightRel = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> portfRelContrib = new UpdatableGenericAccessor<Double>();

	/**
	 * This field and the eight that follow are Doubles bound consecutively, from BETA through
	 * CORREL_COEF, with no Integer or Date column between them.
	 */
	private final UpdatableGenericAccessor<Double> beta = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> alpha = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> trackingError = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> portfVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> benchVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> portfSharpeRatio = new UpdatableGenericAccessor<Double>();

	/**
	 * Its column puts SHARPE before BENCH, whereas the previous field maps to PORTF_SHARPE_RATIO.
	 * A search by the field's name pattern therefore misses its column.
	 */
	private final UpdatableGenericAccessor<Double> benchSharpeRatio = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> treynorRatio = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> correlCoef = new UpdatableGenericAccessor<Double>();

	/**
	 * benchContrib, benchWeight and benchPerf are bound in the order CONTRIB, WEIGHT, PERF. The
	 * portf trio above is bound as WEIGHT, PERF, CONTRIB.
	 */
	private final UpdatableGenericAccessor<Double> benchContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> benchWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> benchPerf = new UpdatableGenericAccessor<Double>();

	/**
	 * Integer, bound to UD_SEGMENT_ID between BENCH_PERF and BENCH_CONTRIB_REL.
	 */
	private final UpdatableGenericAccessor<Integer> udSegmentId = new UpdatableGenericAccessor<Integer>();

	/**
	 * This field and the next end in Rel, matching BENCH_CONTRIB_REL and BENCH_WEIGHT_REL.
	 * portfRelContrib places Rel in the middle instead.
	 */
	private final UpdatableGenericAccessor<Double> benchContribRel = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> benchWeightRel = new UpdatableGenericAccessor<Double>();

	/**
	 * Last field without the atrei prefix. Every field after this one starts with atrei and is a
	 * Double.
	 */
	private final UpdatableGenericAccessor<Integer> portfConfigId = new UpdatableGenericAccessor<Integer>();

	/**
	 * First of twelve atreiRd fields: Portf then Bench, each split into Abs then Rel, and each of
	 * those with ContribVolatility, ContribCorrelation and VolatContrib.
	 */
	private final UpdatableGenericAccessor<Double> atreiRdPortfAbsContribVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdPortfAbsContribCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdPortfAbsVolatContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdPortfRelContribVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdPortfRelContribCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdPortfRelVolatContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdBenchAbsContribVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdBenchAbsContribCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdBenchAbsVolatContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdBenchRelContribVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdBenchRelContribCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRdBenchRelVolatContrib = new UpdatableGenericAccessor<Double>();

	/**
	 * First of twenty-seven atreiRa fields. They are ordered Abs, Rel, then Hie, within each by
	 * Aa, Sp, Ia, and each carries Volatility, Correlation and TeContrib. The binding list and
	 * fillAccessors keep the same order.
	 */
	private final UpdatableGenericAccessor<Double> atreiRaAaAbsVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaAbsCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaAbsTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpAbsVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpAbsCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpAbsTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaAbsVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaAbsCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaAbsTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaRelVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaRelCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaRelTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpRelVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpRelCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpRelTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaRelVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaRelCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaRelTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaHieVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaHieCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaAaHieTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpHieVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpHieCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaSpHieTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaHieVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaHieCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaIaHieTeContrib = new UpdatableGenericAccessor<Double>();

	/**
	 * First of twenty-seven atreiIr fields. They use the same Abs, Rel, Hie and Aa, Sp, Ia
	 * ordering as the atreiRa group, with Ir, Weight and IrContrib in place of Volatility,
	 * Correlation and TeContrib.
	 */
	private final UpdatableGenericAccessor<Double> atreiIrAaAbsIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaAbsWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaAbsIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpAbsIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpAbsWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpAbsIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaAbsIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaAbsWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaAbsIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaRelIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaRelWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaRelIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpRelIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpRelWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpRelIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaRelIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaRelWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaRelIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaHieIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaHieWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrAaHieIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpHieIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpHieWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrSpHieIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaHieIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaHieWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrIaHieIrContrib = new UpdatableGenericAccessor<Double>();

	/**
	 * First of nine atreiRaXsCcy fields, ordered Abs, Rel, Hie, each with Volatility, Correlation
	 * and TeContrib. Their column constants spell XSCCY as one word, while the field names split
	 * it into XsCcy.
	 */
	private final UpdatableGenericAccessor<Double> atreiRaXsCcyAbsVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyAbsCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyAbsTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyRelVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyRelCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyRelTeContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyHieVolatility = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyHieCorrelation = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiRaXsCcyHieTeContrib = new UpdatableGenericAccessor<Double>();

	/**
	 * First of nine atreiIrXsCcy fields, ordered Abs, Rel, Hie, each with Ir, Weight and
	 * IrContrib. This is the last group in the field list, the binding chain and fillAccessors.
	 */
	private final UpdatableGenericAccessor<Double> atreiIrXsCcyAbsIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrXsCcyAbsWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrXsCcyAbsIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrXsCcyRelIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrXsCcyRelWeight = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrXsCcyRelIrContrib = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrXsCcyHieIr = new UpdatableGenericAccessor<Double>();

	private final UpdatableGenericAccessor<Double> atreiIrXsCcyHieWeight = new UpdatableGenericAccessor<Double>();

	/**
	 * Last accessor. A field added after it needs a binding placed before getBatchCreator in
	 * newBatchCreator and a setValue in fillAccessors.
	 */
	private final UpdatableGenericAccessor<Double> atreiIrXsCcyHieIrContrib = new UpdatableGenericAccessor<Double>();


	/**
	 * Inserts all rows with consecutive ids, applying every LINES_TO_CREATE_COUNT rows and once
	 * more at the end, then commits. A failed batch raises InvalidCodeException.
	 */
	public void insert(final List<ATRSKExPostIndic> expostIndics, final Db db) {

		// The batch creator is closed when the block exits, whether or not an exception was
		// thrown.
		try (BatchCreator batchCreator = newBatchCreator(db)) {
			// Rows queued since the last applyAll. It rises from 0 to LINES_TO_CREATE_COUNT and is
			// reset after each intermediate apply.
			int count = 0;

			// reserve one id per row up front
			long idLong = db.getNextIdLong(AttrskExpostIndicType.INSTANCE, (long) expostIndics.size());
			// Rows take ids in list order, starting at the value getNextIdLong returned. If it
			// returns 1000 for three rows, they get 1000, 1001 and 1002, because idLong++ passes
			// the current value and then advances it. An empty list asks for zero ids, skips this
			// loop, and still reaches applyAll and commit. A null list throws at size() before any
			// row is filled, and a null element throws inside fillAccessors.
			for (final ATRSKExPostIndic expostIndic : expostIndics) {
				// The accessors must be filled before create(), so that the queued row is built
				// from this row's values and not from the previous row's.
				fillAccessors(expostIndic, idLong++);
				// create() takes no arguments here, so the per-row data it can see is only what
				// fillAccessors just placed in the bound accessors.
				batchCreator.create();
				// flush the batch every LINES_TO_CREATE_COUNT rows
				if (++count >= LINES_TO_CREATE_COUNT) {
					// The pre-increment makes the test fire on the 50th, 100th, 150th row and so
					// on. With 101 rows, applyAll runs here after rows 50 and 100, and the single
					// remaining row is applied after the loop.
					final BatchCount batchCount = batchCreator.applyAll();
					// A failure in an intermediate batch throws here, before commit is reached, so
					// the rest of the rows are not queued.
					checkNoError(batchCount);

					// Reached only after checkNoError has passed. Between rows count stays within
					// 0 to 49, because it is reset to 0 rather than reduced by the batch size.
					count = 0;
				}
			}

			// Applies the rows left over after the last full group. For example, 120 rows leave 20
			// here. When the row count is an exact multiple of 50, nothing is left pending at this
			// point.
			final BatchCount batchCount = batchCreator.applyAll();
			// The final batch result is checked before the commit, so a failure in that batch
			// commits none of the rows.
			checkNoError(batchCount);
			// Last statement in the try block, so it runs only after every applyAll result in this
			// call has passed checkNoError. The BatchCreator is closed when the block exits right
			// after it.
			db.commit();
		}
	}

	/**
	 * Turns a batch's reported exception into an InvalidCodeException that carries it. A batch
	 * with no exception passes without effect.
	 */
	private static void checkNoError(final BatchCount batchCount) {
		// A BatchCount whose exception is null counts as success, whatever else it may report. No
		// other part of it is checked here.
		if (batchCount.getException() != null) {
			// insert declares no checked exceptions, so InvalidCodeException must be unchecked.
			// Thrown from insert's try block, it closes the BatchCreator and skips db.commit(),
			// and the rows still in the list are never filled or queued.
			throw new InvalidCodeException(batchCount.getException());
		}
	}

	/**
	 * Binds each table column to the accessor that supplies its value. A new column needs three
	 * things to stay in step: a field, a binding here, and a setValue call in fillAccessors. A
	 * binding with no matching setValue keeps whatever value the accessor already holds. The field
	 * instrument feeds INSTRUMENT_ID, and benchSharpeRatio feeds SHARPE_BENCH_RATIO.
	 */
	private BatchCreator newBatchCreator(final Db db) {
		// Each call starts a fresh builder for AttrskExpostIndicType.INSTANCE, but the accessors
		// it binds are this instance's fields. Every BatchCreator built here therefore reads
		// whatever fillAccessors last stored. The whole chain is one expression ending in
		// getBatchCreator, and a column left out of it gets no binding from this method.
		return db
						.getCreateBuilder(AttrskExpostIndicType.INSTANCE)

						.insertWithAccessor(AttrskExpostIndicType.RUNNING_DATE, runningDate)
						.insertWithAccessor(AttrskExpostIndicType.USER_ID, userId)
						.insertWithAccessor(AttrskExpostIndicType.INSTRUMENT_ID, instrument)
						.insertWithAccessor(AttrskExpostIndicType.RATIO_INFO, ratioInfo)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_ID, portfId)
						.insertWithAccessor(AttrskExpostIndicType.ATINS_RELEASE_NUMBER, atinsReleaseNumber)
						.insertWithAccessor(AttrskExpostIndicType.BEGIN_DATE, beginDate)
						.insertWithAccessor(AttrskExpostIndicType.END_DATE, endDate)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_WEIGHT, portfWeight)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_PERF, portfPerf)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_CONTRIB, portfContrib)
						.insertWithAccessor(AttrskExpostIndicType.ID, id)
						.insertWithAccessor(AttrskExpostIndicType.CALCUL_DATE, calculDate)
						.insertWithAccessor(AttrskExpostIndicType.USER_DEFINED_GROUP_ID, userDefinedGroupId)
						.insertWithAccessor(AttrskExpostIndicType.FREQUENCY_ID, frequencyId)
						.insertWithAccessor(AttrskExpostIndicType.BENCH_ID, benchId)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_WEIGHT_REL, portfWeightRel)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_REL_CONTRIB, portfRelContrib)
						.insertWithAccessor(AttrskExpostIndicType.BETA, beta)
						.insertWithAccessor(AttrskExpostIndicType.ALPHA, alpha)
						.insertWithAccessor(AttrskExpostIndicType.TRACKING_ERROR, trackingError)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_VOLATILITY, portfVolatility)
						.insertWithAccessor(AttrskExpostIndicType.BENCH_VOLATILITY, benchVolatility)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_SHARPE_RATIO, portfSharpeRatio)
						.insertWithAccessor(AttrskExpostIndicType.SHARPE_BENCH_RATIO, benchSharpeRatio)
						.insertWithAccessor(AttrskExpostIndicType.TREYNOR_RATIO, treynorRatio)
						.insertWithAccessor(AttrskExpostIndicType.CORREL_COEF, correlCoef)
						.insertWithAccessor(AttrskExpostIndicType.BENCH_CONTRIB, benchContrib)
						.insertWithAccessor(AttrskExpostIndicType.BENCH_WEIGHT, benchWeight)
						.insertWithAccessor(AttrskExpostIndicType.BENCH_PERF, benchPerf)
						.insertWithAccessor(AttrskExpostIndicType.UD_SEGMENT_ID, udSegmentId)
						.insertWithAccessor(AttrskExpostIndicType.BENCH_CONTRIB_REL, benchContribRel)
						.insertWithAccessor(AttrskExpostIndicType.BENCH_WEIGHT_REL, benchWeightRel)
						.insertWithAccessor(AttrskExpostIndicType.PORTF_CONFIG_ID, portfConfigId)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_PORTF_ABS_CONTRIB_VOLATILITY, atreiRdPortfAbsContribVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_PORTF_ABS_CONTRIB_CORRELATION, atreiRdPortfAbsContribCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_PORTF_ABS_VOLAT_CONTRIB, atreiRdPortfAbsVolatContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_PORTF_REL_CONTRIB_VOLATILITY, atreiRdPortfRelContribVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_PORTF_REL_CONTRIB_CORRELATION, atreiRdPortfRelContribCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_PORTF_REL_VOLAT_CONTRIB, atreiRdPortfRelVolatContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_BENCH_ABS_CONTRIB_VOLATILITY, atreiRdBenchAbsContribVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_BENCH_ABS_CONTRIB_CORRELATION, atreiRdBenchAbsContribCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_BENCH_ABS_VOLAT_CONTRIB, atreiRdBenchAbsVolatContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_BENCH_REL_CONTRIB_VOLATILITY, atreiRdBenchRelContribVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_BENCH_REL_CONTRIB_CORRELATION, atreiRdBenchRelContribCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RD_BENCH_REL_VOLAT_CONTRIB, atreiRdBenchRelVolatContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_ABS_VOLATILITY, atreiRaAaAbsVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_ABS_CORRELATION, atreiRaAaAbsCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_ABS_TE_CONTRIB, atreiRaAaAbsTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_ABS_VOLATILITY, atreiRaSpAbsVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_ABS_CORRELATION, atreiRaSpAbsCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_ABS_TE_CONTRIB, atreiRaSpAbsTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_ABS_VOLATILITY, atreiRaIaAbsVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_ABS_CORRELATION, atreiRaIaAbsCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_ABS_TE_CONTRIB, atreiRaIaAbsTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_REL_VOLATILITY, atreiRaAaRelVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_REL_CORRELATION, atreiRaAaRelCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_REL_TE_CONTRIB, atreiRaAaRelTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_REL_VOLATILITY, atreiRaSpRelVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_REL_CORRELATION, atreiRaSpRelCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_REL_TE_CONTRIB, atreiRaSpRelTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_REL_VOLATILITY, atreiRaIaRelVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_REL_CORRELATION, atreiRaIaRelCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_REL_TE_CONTRIB, atreiRaIaRelTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_HIE_VOLATILITY, atreiRaAaHieVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_HIE_CORRELATION, atreiRaAaHieCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_AA_HIE_TE_CONTRIB, atreiRaAaHieTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_HIE_VOLATILITY, atreiRaSpHieVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_HIE_CORRELATION, atreiRaSpHieCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_SP_HIE_TE_CONTRIB, atreiRaSpHieTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_HIE_VOLATILITY, atreiRaIaHieVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_HIE_CORRELATION, atreiRaIaHieCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_IA_HIE_TE_CONTRIB, atreiRaIaHieTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_ABS_IR, atreiIrAaAbsIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_ABS_WEIGHT, atreiIrAaAbsWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_ABS_IR_CONTRIB, atreiIrAaAbsIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_ABS_IR, atreiIrSpAbsIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_ABS_WEIGHT, atreiIrSpAbsWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_ABS_IR_CONTRIB, atreiIrSpAbsIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_ABS_IR, atreiIrIaAbsIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_ABS_WEIGHT, atreiIrIaAbsWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_ABS_IR_CONTRIB, atreiIrIaAbsIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_REL_IR, atreiIrAaRelIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_REL_WEIGHT, atreiIrAaRelWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_REL_IR_CONTRIB, atreiIrAaRelIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_REL_IR, atreiIrSpRelIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_REL_WEIGHT, atreiIrSpRelWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_REL_IR_CONTRIB, atreiIrSpRelIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_REL_IR, atreiIrIaRelIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_REL_WEIGHT, atreiIrIaRelWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_REL_IR_CONTRIB, atreiIrIaRelIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_HIE_IR, atreiIrAaHieIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_HIE_WEIGHT, atreiIrAaHieWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_AA_HIE_IR_CONTRIB, atreiIrAaHieIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_HIE_IR, atreiIrSpHieIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_HIE_WEIGHT, atreiIrSpHieWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_SP_HIE_IR_CONTRIB, atreiIrSpHieIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_HIE_IR, atreiIrIaHieIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_HIE_WEIGHT, atreiIrIaHieWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_IA_HIE_IR_CONTRIB, atreiIrIaHieIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_VOLATILITY, atreiRaXsCcyAbsVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_CORRELATION, atreiRaXsCcyAbsCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_ABS_TE_CONTRIB, atreiRaXsCcyAbsTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_REL_VOLATILITY, atreiRaXsCcyRelVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_REL_CORRELATION, atreiRaXsCcyRelCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_REL_TE_CONTRIB, atreiRaXsCcyRelTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_VOLATILITY, atreiRaXsCcyHieVolatility)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_CORRELATION, atreiRaXsCcyHieCorrelation)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_RA_XSCCY_HIE_TE_CONTRIB, atreiRaXsCcyHieTeContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_IR, atreiIrXsCcyAbsIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_WEIGHT, atreiIrXsCcyAbsWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_ABS_IR_CONTRIB, atreiIrXsCcyAbsIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_REL_IR, atreiIrXsCcyRelIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_REL_WEIGHT, atreiIrXsCcyRelWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_REL_IR_CONTRIB, atreiIrXsCcyRelIrContrib)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_IR, atreiIrXsCcyHieIr)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_WEIGHT, atreiIrXsCcyHieWeight)
						.insertWithAccessor(AttrskExpostIndicType.ATREI_IR_XSCCY_HIE_IR_CONTRIB, atreiIrXsCcyHieIrContrib).getBatchCreator();
	}

	/**
	 * Copies one row object into the bound accessors. The id comes from rowId, the value reserved
	 * in insert, and not from the row object itself. Every accessor is set on each call, so no
	 * value carries over from the previous row unless a getter returns it.
	 */
	private void fillAccessors(final ATRSKExPostIndic dto, final Long rowId) {
		// The setValue calls follow the binding order of newBatchCreator line for line. A missing
		// or extra column shows up when the two lists are compared side by side.
		runningDate.setValue(dto.getRunningDate());
		userId.setValue(dto.getUserId());
		// getInstrument feeds the field named instrument, whose binding is INSTRUMENT_ID. Neither
		// the getter nor the field carries the Id suffix that the column has.
		instrument.setValue(dto.getInstrument());
		ratioInfo.setValue(dto.getRatioInfo());
		portfId.setValue(dto.getPortfId());
		atinsReleaseNumber.setValue(dto.getAtinsReleaseNumber());
		beginDate.setValue(dto.getBeginDate());
		endDate.setValue(dto.getEndDate());
		portfWeight.setValue(dto.getPortfWeight());
		portfPerf.setValue(dto.getPortfPerf());
		portfContrib.setValue(dto.getPortfContrib());
		// Uses the reserved id so that the ids stay consecutive and unique within this insert.
		id.setValue(rowId);
		// Below the id line, each accessor again takes the getter of the same name, in binding
		// order.
		calculDate.setValue(dto.getCalculDate());
		userDefinedGroupId.setValue(dto.getUserDefinedGroupId());
		frequencyId.setValue(dto.getFrequencyId());
		benchId.setValue(dto.getBenchId());
		portfWeightRel.setValue(dto.getPortfWeightRel());
		portfRelContrib.setValue(dto.getPortfRelContrib());
		beta.setValue(dto.getBeta());
		alpha.setValue(dto.getAlpha());
		trackingError.setValue(dto.getTrackingError());
		portfVolatility.setValue(dto.getPortfVolatility());
		benchVolatility.setValue(dto.getBenchVolatility());
		portfSharpeRatio.setValue(dto.getPortfSharpeRatio());
		// The getter and field names agree here. The only place the SHARPE_BENCH_RATIO spelling
		// appears is the binding.
		benchSharpeRatio.setValue(dto.getBenchSharpeRatio());
		treynorRatio.setValue(dto.getTreynorRatio());
		correlCoef.setValue(dto.getCorrelCoef());
		benchContrib.setValue(dto.getBenchContrib());
		benchWeight.setValue(dto.getBenchWeight());
		benchPerf.setValue(dto.getBenchPerf());
		udSegmentId.setValue(dto.getUdSegmentId());
		benchContribRel.setValue(dto.getBenchContribRel());
		benchWeightRel.setValue(dto.getBenchWeightRel());
		portfConfigId.setValue(dto.getPortfConfigId());
		// From here to the end come the atrei groups in declaration order: twelve Rd, twenty-seven
		// Ra, twenty-seven Ir, nine Ra XsCcy and nine Ir XsCcy values.
		atreiRdPortfAbsContribVolatility.setValue(dto.getAtreiRdPortfAbsContribVolatility());
		atreiRdPortfAbsContribCorrelation.setValue(dto.getAtreiRdPortfAbsContribCorrelation());
		atreiRdPortfAbsVolatContrib.setValue(dto.getAtreiRdPortfAbsVolatContrib());
		atreiRdPortfRelContribVolatility.setValue(dto.getAtreiRdPortfRelContribVolatility());
		atreiRdPortfRelContribCorrelation.setValue(dto.getAtreiRdPortfRelContribCorrelation());
		atreiRdPortfRelVolatContrib.setValue(dto.getAtreiRdPortfRelVolatContrib());
		atreiRdBenchAbsContribVolatility.setValue(dto.getAtreiRdBenchAbsContribVolatility());
		atreiRdBenchAbsContribCorrelation.setValue(dto.getAtreiRdBenchAbsContribCorrelation());
		atreiRdBenchAbsVolatContrib.setValue(dto.getAtreiRdBenchAbsVolatContrib());
		atreiRdBenchRelContribVolatility.setValue(dto.getAtreiRdBenchRelContribVolatility());
		atreiRdBenchRelContribCorrelation.setValue(dto.getAtreiRdBenchRelContribCorrelation());
		atreiRdBenchRelVolatContrib.setValue(dto.getAtreiRdBenchRelVolatContrib());
		// The atreiRa block starts here, with Aa, Sp, Ia under Abs, then Rel, then Hie, three
		// values each.
		atreiRaAaAbsVolatility.setValue(dto.getAtreiRaAaAbsVolatility());
		atreiRaAaAbsCorrelation.setValue(dto.getAtreiRaAaAbsCorrelation());
		atreiRaAaAbsTeContrib.setValue(dto.getAtreiRaAaAbsTeContrib());
		atreiRaSpAbsVolatility.setValue(dto.getAtreiRaSpAbsVolatility());
		atreiRaSpAbsCorrelation.setValue(dto.getAtreiRaSpAbsCorrelation());
		atreiRaSpAbsTeContrib.setValue(dto.getAtreiRaSpAbsTeContrib());
		atreiRaIaAbsVolatility.setValue(dto.getAtreiRaIaAbsVolatility());
		atreiRaIaAbsCorrelation.setValue(dto.getAtreiRaIaAbsCorrelation());
		atreiRaIaAbsTeContrib.setValue(dto.getAtreiRaIaAbsTeContrib());
		atreiRaAaRelVolatility.setValue(dto.getAtreiRaAaRelVolatility());
		atreiRaAaRelCorrelation.setValue(dto.getAtreiRaAaRelCorrelation());
		atreiRaAaRelTeContrib.setValue(dto.getAtreiRaAaRelTeContrib());
		atreiRaSpRelVolatility.setValue(dto.getAtreiRaSpRelVolatility());
		atreiRaSpRelCorrelation.setValue(dto.getAtreiRaSpRelCorrelation());
		atreiRaSpRelTeContrib.setValue(dto.getAtreiRaSpRelTeContrib());
		atreiRaIaRelVolatility.setValue(dto.getAtreiRaIaRelVolatility());
		atreiRaIaRelCorrelation.setValue(dto.getAtreiRaIaRelCorrelation());
		atreiRaIaRelTeContrib.setValue(dto.getAtreiRaIaRelTeContrib());
		atreiRaAaHieVolatility.setValue(dto.getAtreiRaAaHieVolatility());
		atreiRaAaHieCorrelation.setValue(dto.getAtreiRaAaHieCorrelation());
		atreiRaAaHieTeContrib.setValue(dto.getAtreiRaAaHieTeContrib());
		atreiRaSpHieVolatility.setValue(dto.getAtreiRaSpHieVolatility());
		atreiRaSpHieCorrelation.setValue(dto.getAtreiRaSpHieCorrelation());
		atreiRaSpHieTeContrib.setValue(dto.getAtreiRaSpHieTeContrib());
		atreiRaIaHieVolatility.setValue(dto.getAtreiRaIaHieVolatility());
		atreiRaIaHieCorrelation.setValue(dto.getAtreiRaIaHieCorrelation());
		atreiRaIaHieTeContrib.setValue(dto.getAtreiRaIaHieTeContrib());
		// The atreiIr block starts here, in the same Abs, Rel, Hie and Aa, Sp, Ia order as the
		// atreiRa block above.
		atreiIrAaAbsIr.setValue(dto.getAtreiIrAaAbsIr());
		atreiIrAaAbsWeight.setValue(dto.getAtreiIrAaAbsWeight());
		atreiIrAaAbsIrContrib.setValue(dto.getAtreiIrAaAbsIrContrib());
		atreiIrSpAbsIr.setValue(dto.getAtreiIrSpAbsIr());
		atreiIrSpAbsWeight.setValue(dto.getAtreiIrSpAbsWeight());
		atreiIrSpAbsIrContrib.setValue(dto.getAtreiIrSpAbsIrContrib());
		atreiIrIaAbsIr.setValue(dto.getAtreiIrIaAbsIr());
		atreiIrIaAbsWeight.setValue(dto.getAtreiIrIaAbsWeight());
		atreiIrIaAbsIrContrib.setValue(dto.getAtreiIrIaAbsIrContrib());
		atreiIrAaRelIr.setValue(dto.getAtreiIrAaRelIr());
		atreiIrAaRelWeight.setValue(dto.getAtreiIrAaRelWeight());
		atreiIrAaRelIrContrib.setValue(dto.getAtreiIrAaRelIrContrib());
		atreiIrSpRelIr.setValue(dto.getAtreiIrSpRelIr());
		atreiIrSpRelWeight.setValue(dto.getAtreiIrSpRelWeight());
		atreiIrSpRelIrContrib.setValue(dto.getAtreiIrSpRelIrContrib());
		atreiIrIaRelIr.setValue(dto.getAtreiIrIaRelIr());
		atreiIrIaRelWeight.setValue(dto.getAtreiIrIaRelWeight());
		atreiIrIaRelIrContrib.setValue(dto.getAtreiIrIaRelIrContrib());
		atreiIrAaHieIr.setValue(dto.getAtreiIrAaHieIr());
		atreiIrAaHieWeight.setValue(dto.getAtreiIrAaHieWeight());
		atreiIrAaHieIrContrib.setValue(dto.getAtreiIrAaHieIrContrib());
		atreiIrSpHieIr.setValue(dto.getAtreiIrSpHieIr());
		atreiIrSpHieWeight.setValue(dto.getAtreiIrSpHieWeight());
		atreiIrSpHieIrContrib.setValue(dto.getAtreiIrSpHieIrContrib());
		atreiIrIaHieIr.setValue(dto.getAtreiIrIaHieIr());
		atreiIrIaHieWeight.setValue(dto.getAtreiIrIaHieWeight());
		atreiIrIaHieIrContrib.setValue(dto.getAtreiIrIaHieIrContrib());
		// The nine atreiRaXsCcy values, ordered Abs, Rel, Hie.
		atreiRaXsCcyAbsVolatility.setValue(dto.getAtreiRaXsCcyAbsVolatility());
		atreiRaXsCcyAbsCorrelation.setValue(dto.getAtreiRaXsCcyAbsCorrelation());
		atreiRaXsCcyAbsTeContrib.setValue(dto.getAtreiRaXsCcyAbsTeContrib());
		atreiRaXsCcyRelVolatility.setValue(dto.getAtreiRaXsCcyRelVolatility());
		atreiRaXsCcyRelCorrelation.setValue(dto.getAtreiRaXsCcyRelCorrelation());
		atreiRaXsCcyRelTeContrib.setValue(dto.getAtreiRaXsCcyRelTeContrib());
		atreiRaXsCcyHieVolatility.setValue(dto.getAtreiRaXsCcyHieVolatility());
		atreiRaXsCcyHieCorrelation.setValue(dto.getAtreiRaXsCcyHieCorrelation());
		atreiRaXsCcyHieTeContrib.setValue(dto.getAtreiRaXsCcyHieTeContrib());
		// The nine atreiIrXsCcy values, ordered Abs, Rel, Hie, closing the copy.
		atreiIrXsCcyAbsIr.setValue(dto.getAtreiIrXsCcyAbsIr());
		atreiIrXsCcyAbsWeight.setValue(dto.getAtreiIrXsCcyAbsWeight());
		atreiIrXsCcyAbsIrContrib.setValue(dto.getAtreiIrXsCcyAbsIrContrib());
		atreiIrXsCcyRelIr.setValue(dto.getAtreiIrXsCcyRelIr());
		atreiIrXsCcyRelWeight.setValue(dto.getAtreiIrXsCcyRelWeight());
		atreiIrXsCcyRelIrContrib.setValue(dto.getAtreiIrXsCcyRelIrContrib());
		atreiIrXsCcyHieIr.setValue(dto.getAtreiIrXsCcyHieIr());
		atreiIrXsCcyHieWeight.setValue(dto.getAtreiIrXsCcyHieWeight());
		// Last setValue. Once this method returns, insert calls create() for the row, so a value
		// set only after that call would never reach this row.
		atreiIrXsCcyHieIrContrib.setValue(dto.getAtreiIrXsCcyHieIrContrib());
	}
}
