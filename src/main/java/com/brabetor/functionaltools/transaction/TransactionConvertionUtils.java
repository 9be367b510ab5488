/*
 * Loads a portfolio's cash or security transactions, or the instruments those transactions
 * reference, and turns raw transaction rows into local transaction managed objects. The public
 * methods that take a portfolio Mo turn the includeDeactivated flag and the optional type id into
 * constraints, then pick the standard or aggregated path from the portfolio's type. Standard
 * portfolios match transactions on their own portfolio id. Aggregated portfolios go through the
 * portfolio composition table to child portfolios within each composition's date window, and their
 * converted transactions also pass through an amount converter backed by a CurrencyManager. Every
 * transaction constraint built here also carries the period's date bounds.
 */
package com.brabetor.functionaltools.transaction;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.nextid.NextIdProvider;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.CurrencyManager;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.tablemodel.data.transaction.TransactionCashFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionConverter;
import com.brabetor.tablemodel.data.transaction.TransactionFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state: every method is static and builds its constraints and queries afresh from the Db
 * it receives or takes from the TechnicalContext.
 */
public class TransactionConvertionUtils {

	/**
	 * Passes NULL_CONSTRAINT for both the alive filter and the type filter, so only the portfolio
	 * id and the period bound the cash transactions.
	 */
	public static Constraint getCashTransactionConstraintsForStandardPtf(Integer portfId, Period period) {
		return getCashTransactionConstraintsForStandardPtf(portfId, period, Constraint.NULL_CONSTRAINT, Constraint.NULL_CONSTRAINT);
	}

	/**
	 * Loads all security transactions of a standard portfolio, with no alive or type filter, in
	 * the private overload's argument order.
	 */
	public static MoSet getConvertedSecurityTransactionMosForStandardPtf(NextIdProvider transactionIdProvider, Integer portfId, TechnicalContext technicalContext, Period period) {
		return getConvertedSecurityTransactionMosForStandardPtf(transactionIdProvider, portfId, Constraint.NULL_CONSTRAINT, Constraint.NULL_CONSTRAINT, period, technicalContext);
	}

	/**
	 * Builds the standard-portfolio security constraint with no alive or type filter, leaving only
	 * the portfolio id and the period.
	 */
	public static Constraint getSecurityTransactionConstraintsForStandardPtf(Integer portfId, Period period) {
		return getSecurityTransactionConstraintsForStandardPtf(portfId, Constraint.NULL_CONSTRAINT, Constraint.NULL_CONSTRAINT, period);
	}

	/**
	 * Empty fieldsToRetrieve makes the instrument query select all columns; otherwise only the
	 * given fields are selected.
	 */
	public static MoList getInstrumentMosFromCashTransactionsForStandardPtf(Integer portfId, Db db, Period period, Field... fieldsToRetrieve) {
		return getInstrumentMosFromCashTransactionsForStandardPtf(portfId, period, Constraint.NULL_CONSTRAINT, Constraint.NULL_CONSTRAINT, db, fieldsToRetrieve);
	}

	/**
	 * 
	 * @param portfolioMo the portfolio Mo to get transactions from
	 * @param includeDeactivated whether to include transactions of non alive items or not.
	 *            If false, transactions flagged as not alive will be excluded by the query.
	 * @param transactionTypeId a transaction type id to ask for transactions from this type only. Pass null to ask for all types.
	 * @param period the period to bound the query to
	 * @param db the db connector
	 */
	public static MoList getInstrumentMosFromCashTransactions(ManagedObject portfolioMo, boolean includeDeactivated, Integer transactionTypeId, Period period, Db db) {
		// The id is read once here and used by both branches; only the composition lookup on the
		// aggregated path treats it as a parent portfolio.
		Integer portfId = portfolioMo.get(PortfolioType.ID);
		// The alive and type filters are built against the cash transaction fields, because these
		// constraints end up in queries on the cash transaction table.
		Constraint includeDeactivatedConstraint = getIncludeDeactivatedTransactionConstraint(includeDeactivated, ATTRTransactionCashType.ALIVE_FLAG);
		Constraint cashTransactionTypeConstraint = getTransactionTypeConstraint(transactionTypeId, ATTRTransactionCashType.TRANSACTION_TYPE_ID);
		// Anything that is not standard takes the aggregated path, which reaches transactions
		// through the children of the portfolio composition.
		if (TPortfolioTypeType.isStandard(portfolioMo)) {
			return getInstrumentMosFromCashTransactionsForStandardPtf(portfId, period, includeDeactivatedConstraint, cashTransactionTypeConstraint, db);
		} else {
			return getInstrumentMosFromCashTransactionsForAggregatedPtf(portfId, period, includeDeactivatedConstraint, cashTransactionTypeConstraint, db);
		}
	}

	/**
	 * 
	 * @param portfolioMo the portfolio Mo to get transactions from
	 * @param includeDeactivated whether to include transactions of non alive items or not.
	 *            If false, transactions flagged as not alive will be excluded by the query.
	 * @param transactionTypeId a transaction type id to ask for transactions from this type only. Pass null to ask for all types.
	 * @param period the period to bound the query to
	 * @param db the db connector
	 */
	public static MoList getInstrumentMosFromSecurityTransactions(ManagedObject portfolioMo, boolean includeDeactivated, Integer transactionTypeId, Period period, Db db) {
		// Same dispatch as the cash version, but the filters use the security transaction fields.
		Integer portfId = portfolioMo.get(PortfolioType.ID);
		Constraint includeDeactivatedConstraint = getIncludeDeactivatedTransactionConstraint(includeDeactivated, ATTRTransactionType.ALIVE_FLAG);
		Constraint securityTransactionTypeConstraint = getTransactionTypeConstraint(transactionTypeId, ATTRTransactionType.TRANSACTION_TYPE_ID);
		if (TPortfolioTypeType.isStandard(portfolioMo)) {
			return getInstrumentMosFromSecurityTransactionsForStandardPtf(portfId, includeDeactivatedConstraint, securityTransactionTypeConstraint, db, period);
		} else {
			return getInstrumentMosFromSecurityTransactionsForAggregatedPtf(portfId, includeDeactivatedConstraint, securityTransactionTypeConstraint, db, period);
		}
	}

	/**
	 * Selecting specific fields narrows only the instrument query; the second query on the
	 * instrument typogen table still selects all columns.
	 */
	public static MoList getInstrumentMosFromSecurityTransactionsForStandardPtf(Integer portfId, Db db, Period period, Field... fieldsToRetrieve) {
		return getInstrumentMosFromSecurityTransactionsForStandardPtf(portfId, Constraint.NULL_CONSTRAINT, Constraint.NULL_CONSTRAINT, db, period, fieldsToRetrieve);
	}

	/**
	 * 
	 * @param portfId the portfolio id to load all cash transactions from
	 * @param period the period to bound the query on
	 * @return a list of all cash transactions stored in a standard portfolio given its portId, converted to transaction Mos
	 */
	public static List<ManagedObject> getConvertedCashTransactionMosForStandardPtf(NextIdProvider transactionIdProvider, Integer portfId, Period period, TechnicalContext technicalContext) {
		// Uses no alive or type filter, so deactivated transactions and every transaction type are
		// returned.
		return getConvertedCashTransactionMosForStandardPtf(transactionIdProvider, portfId, Constraint.NULL_CONSTRAINT, Constraint.NULL_CONSTRAINT, period, technicalContext);
	}

	/**
	 * Return the converted cash transactions for either standard or aggregated portfolios
	 */
	public static List<ManagedObject> getConvertedCashTransactionMos(NextIdProvider transactionIdProvider, ManagedObject portfolioMo, boolean includeDeactivated, Integer transactionTypeId,
			TechnicalContext technicalContext, Period period) {
		// Builds the alive and type filters once, before the branch, so both paths apply the same
		// filtering.
		Integer portfId = portfolioMo.get(PortfolioType.ID);
		Constraint includeDeactivatedConstraint = getIncludeDeactivatedTransactionConstraint(includeDeactivated, ATTRTransactionCashType.ALIVE_FLAG);
		Constraint cashTransactionTypeConstraint = getTransactionTypeConstraint(transactionTypeId, ATTRTransactionCashType.TRANSACTION_TYPE_ID);
		// Only the aggregated branch converts amounts; the standard branch returns the converter's
		// output as it is.
		if (TPortfolioTypeType.isStandard(portfolioMo)) {
			return getConvertedCashTransactionMosForStandardPtf(transactionIdProvider, portfId, includeDeactivatedConstraint, cashTransactionTypeConstraint, period, technicalContext);
		} else {
			return getConvertedCashTransactionMosForAggregatedPtf(transactionIdProvider, portfId, includeDeactivatedConstraint, cashTransactionTypeConstraint, technicalContext, period);
		}
	}

	/**
	 * Returns no filter when deactivated rows are wanted; otherwise it excludes rows whose alive
	 * flag equals the not-alive typology id.
	 */
	private static Constraint getIncludeDeactivatedTransactionConstraint(boolean includeDeactivated, LinkField aliveFlagField) {
		if (includeDeactivated) {
			return Constraint.NULL_CONSTRAINT;
		} else {
			return Constraints.notEqual(aliveFlagField, TAliveType.NOT_ALIVE_MO.getId());
		}
	}

	/**
	 * A null id yields no filter; an id of 3, for instance, yields the constraint that the type
	 * field equals 3.
	 */
	private static Constraint getTransactionTypeConstraint(Integer transactionTypeId, LinkField transactionTypeIdField) {
		if (transactionTypeId == null) {
			return Constraint.NULL_CONSTRAINT;
		} else {
			return Constraints.equal(transactionTypeIdField, transactionTypeId);
		}
	}

	/**
	 * Return the converted security transactions for either standard or aggregated portfolios
	 */
	public static MoSet getConvertedSecurityTransactionMos(NextIdProvider transactionIdProvider, ManagedObject portfolioMo, boolean includeDeactivated, Integer transactionTypeId,
			TechnicalContext technicalContext, Period period) {
		// Security counterpart of getConvertedCashTransactionMos: the result is a set holding the
		// converted transactions together with their extended rows.
		Integer portfId = portfolioMo.get(PortfolioType.ID);
		Constraint includeDeactivatedConstraint = getIncludeDeactivatedTransactionConstraint(includeDeactivated, ATTRTransactionType.ALIVE_FLAG);
		Constraint securityTransactionTypeConstraint = getTransactionTypeConstraint(transactionTypeId, ATTRTransactionType.TRANSACTION_TYPE_ID);
		// Standard portfolios skip the amount conversion that the aggregated path applies.
		if (TPortfolioTypeType.isStandard(portfolioMo)) {
			return getConvertedSecurityTransactionMosForStandardPtf(transactionIdProvider, portfId, includeDeactivatedConstraint, securityTransactionTypeConstraint, period, technicalContext);
		} else {
			return getConvertedSecurityTransactionMosForAggregatedPtf(transactionIdProvider, portfId, includeDeactivatedConstraint, securityTransactionTypeConstraint, period, technicalContext);
		}
	}

	/**
	 * 
	 * @return a list of instruments contained in cash transactions matching with the constraints
	 */
	private static MoList getInstrumentMosFromCashTransactionsForAggregatedPtf(Integer portfId, Period period, Constraint deactivatedConstraint, Constraint cashTransactionTypeConstraint,
			Db db) {
		// This constraint refers to cash transaction and composition fields, so the queries below
		// match instruments through those tables.
		Constraint cashTransactionConstraintsForAggregatedPtf = getCashTransactionConstraintsForAggregatedPtf(portfId, deactivatedConstraint, cashTransactionTypeConstraint, period);
		// Equating the instrument id with the cash transaction's instrument id links each
		// instrument row to the transactions that match the constraint.
		QueryBuilder queryBuilder = db.getQueryBuilder(ATTRInstrumentType.INSTANCE, Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRTransactionCashType.INSTRUMENT_ID),
				cashTransactionConstraintsForAggregatedPtf)).selectAll();
		// The instrument typogen rows are matched on their ATINS_ID column against the same
		// transaction instrument id.
		QueryBuilder instrumentTypogenQueryBuilder = db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE, Constraints.and(
				Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, ATTRTransactionCashType.INSTRUMENT_ID), cashTransactionConstraintsForAggregatedPtf)).selectAll();
		// Runs the instrument query first and appends the typogen results to the same list, so the
		// list holds objects of both types.
		MoList moList = queryBuilder.getQuery().executeAsMoList();
		moList.addAll(instrumentTypogenQueryBuilder.selectAll().getQuery().executeAsMoList());
		return moList;
	}

	/**
	 * 
	 * @return a list of instruments contained in security transactions matching with the constraints
	 */
	private static MoList getInstrumentMosFromSecurityTransactionsForAggregatedPtf(Integer portfId, Constraint deactivatedConstraint, Constraint securityTransactionTypeConstraint, Db db,
			Period period) {
		// Same as the cash version, except that the constraint is built on the security
		// transaction table and its DATE field.
		Constraint securityTransactionConstraintsForAggregatedPtf = getSecurityTransactionConstraintsForAggregatedPtf(portfId, deactivatedConstraint, securityTransactionTypeConstraint, period);

		QueryBuilder queryBuilder = db.getQueryBuilder(ATTRInstrumentType.INSTANCE, Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRTransactionType.INSTRUMENT_ID),
				securityTransactionConstraintsForAggregatedPtf)).selectAll();
		QueryBuilder instrumentTypogenQueryBuilder = db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE, Constraints.and(
				Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, ATTRTransactionType.INSTRUMENT_ID), securityTransactionConstraintsForAggregatedPtf)).selectAll();
		// Instrument rows come first in the returned list, followed by the typogen rows.
		MoList moList = queryBuilder.getQuery().executeAsMoList();
		moList.addAll(instrumentTypogenQueryBuilder.selectAll().getQuery().executeAsMoList());
		return moList;
	}

	/**
	 * 
	 * @param portfId the portfolio id to load all cash transactions from
	 * @param period the period to bound the query on
	 * @return a list of all cash transactions stored in an aggregated portfolio given its portId, with converted amounts
	 */
	private static List<ManagedObject> getConvertedCashTransactionMosForAggregatedPtf(NextIdProvider transactionIdProvider, Integer portfId, Constraint deactivatedConstraint,
			Constraint cashTransactionTypeConstraint, TechnicalContext technicalContext, Period period) {
		// The portfolio manager is needed here and not on the standard path, because only
		// aggregated amounts are converted.
		PortfolioManager portfolioManager = technicalContext.getFromServicesRepository(PortfolioManager.class);
		TransactionCategoryManager transactionCategoryManager = technicalContext.getFromServicesRepository(TransactionCategoryManager.class);
		Db db = technicalContext.getDb();
		// Each call creates its own converter, and the ids of the converted transactions come from
		// the given id provider.
		TransactionConverter.ToLocalModel converter = new TransactionConverter.ToLocalModel(transactionIdProvider);
		List<ManagedObject> attrTransactionCashMos = db.getQueryBuilder(ATTRTransactionCashType.INSTANCE,
				getCashTransactionConstraintsForAggregatedPtf(portfId, deactivatedConstraint, cashTransactionTypeConstraint, period)).selectAll().getQuery().executeAsMoList();
		// Cash transactions have no extended rows, so an empty list stands in for them; the
		// converter keeps its results internally.
		converter.convertToTransactionMos(attrTransactionCashMos, new MoList(), new TransactionCashFieldMapperImpl(), new TransactionCategoryProviderBasedOnDb(transactionCategoryManager));
		// Reads the converter's results only after convertToTransactionMos has run, then converts
		// their amounts for the parent portfolio.
		return convertTransactionAmount(portfId, portfolioManager, converter.getConvertedTransactionMos(), db);
	}

	private static MoSet getConvertedSecurityTransactionMosForAggregatedPtf(NextIdProvider transactionIdProvider, Integer portfId, Constraint deactivatedConstraint,
			Constraint securityTransactionTypeConstraint, Period period, TechnicalContext technicalContext) {
		PortfolioManager portfolioManager = technicalContext.getFromServicesRepository(PortfolioManager.class);
		TransactionCategoryManager transactionCategoryManager = technicalContext.getFromServicesRepository(TransactionCategoryManager.class);
		Db db = technicalContext.getDb();
		TransactionConverter.ToLocalModel converter = new TransactionConverter.ToLocalModel(transactionIdProvider);
		MoList attrTransactionSecurityMos = db.getQueryBuilder(ATTRTransactionType.INSTANCE,
				getSecurityTransactionConstraintsForAggregatedPtf(portfId, deactivatedConstraint, securityTransactionTypeConstraint, period)).selectAll().getQuery().executeAsMoList();
		// Extended rows are loaded before conversion because the converter takes them as input
		// together with the raw rows.
		List<ManagedObject> extendedTransactionMos = loadExtendedTransactionMos(attrTransactionSecurityMos, db);
		converter.convertToTransactionMos(attrTransactionSecurityMos, extendedTransactionMos, new TransactionFieldMapperImpl(), new TransactionCategoryProviderBasedOnDb(transactionCategoryManager));
		// Amounts are converted only for the converted transactions; the extended rows are added
		// to the set unchanged.
		List<ManagedObject> transactionsMos = convertTransactionAmount(portfId, portfolioManager, converter.getConvertedTransactionMos(), db);
		// The returned set holds both the converted transactions and the extended rows they
		// correspond to.
		return MoSetBuilder.init().addAll(transactionsMos).addAll(extendedTransactionMos).getMoSet();
	}

	/**
	 * @param attrTransactionSecurityMos the raw security transactions
	 * @return the extended transactions corresponding to the raw ones
	 */
	private static List<ManagedObject> loadExtendedTransactionMos(MoList attrTransactionSecurityMos, Db db) {
		// When no extended type is registered for security transactions, this returns an empty
		// list and runs no query.
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRTransactionType.INSTANCE);
		if (extendedType == null) {
			return new MoList();
		}
		// Collects the ids of the raw transactions and matches them against the extended table's
		// id column.
		List<Integer> idsTransaction = attrTransactionSecurityMos.getValues(ATTRTransactionType.ID);
		// The extended type's field is found by the column name of the transaction id, which
		// relies on both tables sharing that column name.
		Field extendedTransactionIdField = extendedType.getFieldForColumn(ATTRTransactionType.ID.getColumnName());
		return db.getQueryBuilder(extendedType, Constraints.in(extendedTransactionIdField, idsTransaction)).selectAll().getQuery().executeAsMoList();
	}

	/**
	 * Convert transactions amounts of an aggregated portfolio
	 */
	private static List<ManagedObject> convertTransactionAmount(Integer portfId, PortfolioManager portfolioManager, List<ManagedObject> transactionMos, Db db) {
		// The result is a new list; the input transaction Mos are handed to the converter one by
		// one.
		List<ManagedObject> convertedTransactionMos = new ArrayList<ManagedObject>();
		// Returning early on an empty input means no CurrencyManager is opened when there are no
		// dates to span.
		if (transactionMos.isEmpty()) {
			return convertedTransactionMos;
		}
		// Try-with-resources closes the CurrencyManager once the loop finishes, so every
		// conversion must happen inside this block.
		try (CurrencyManager currencyManager = createCurrencyManager(transactionMos, db)) {
			AggregatedPtfTransactionAmountConverter amountConverter = new AggregatedPtfTransactionAmountConverter(portfId, currencyManager, portfolioManager);
			// Produces exactly one output per input, in the same order as the input.
			for (ManagedObject transactionMo : transactionMos) {
				convertedTransactionMos.add(amountConverter.convertTransactionMo(transactionMo));
			}
			return convertedTransactionMos;
		}
	}

	/**
	 * Builds the currency manager over the transactions date range, with currency laps enabled
	 */
	private static CurrencyManager createCurrencyManager(List<ManagedObject> transactionMos, Db db) {
		// The currency range runs from the earliest to the latest transaction DATE in the list, so
		// it covers every transaction being converted.
		return new CurrencyManager(MoUtils.getMin(transactionMos, TransactionType.DATE), MoUtils.getMax(transactionMos, TransactionType.DATE), CurrencyManager.CurrencyLapsMode.CURRENCY_LAPS_ENABLED, db);
	}

	/**
	 * Matches cash transactions in child portfolios of portfId during the composition window. Both
	 * window bounds are strict: with a window from day 10 to day 20, trades on day 10 or day 20
	 * are excluded and a trade on day 15 passes. A null END_DATE leaves only the lower bound.
	 */
	private static Constraint getCashTransactionConstraintsForAggregatedPtf(Integer portfId, Constraint deactivatedConstraint, Constraint cashTransactionTypeConstraint, Period period) {
		// The composition conditions are grouped in an inner and, then combined with the period,
		// alive and type filters.
		return Constraints.and(Constraints.and( //
				Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, portfId), //
				Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, ATTRTransactionCashType.PORTFOLIO_ID), //
				Constraints.greaterThan(ATTRTransactionCashType.TRADE_DATE, PortfolioCompositionType.BEGIN_DATE), //
				Constraints.or(Constraints.isNull(PortfolioCompositionType.END_DATE), Constraints.lesserThan(ATTRTransactionCashType.TRADE_DATE, PortfolioCompositionType.END_DATE))), //
				getTransactionDateConstraints(period, ATTRTransactionCashType.TRADE_DATE), //
				deactivatedConstraint, //
				cashTransactionTypeConstraint);
	}

	/**
	 * Same composition rules as the cash version, but applied to the security transaction's DATE
	 * field, not to a trade date.
	 */
	private static Constraint getSecurityTransactionConstraintsForAggregatedPtf(Integer portfId, Constraint deactivatedConstraint, Constraint securityTransactionTypeConstraint, Period period) {
		return Constraints.and(Constraints.and( //
				Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, portfId), //
				Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, ATTRTransactionType.PORTFOLIO_ID), //
				Constraints.greaterThan(ATTRTransactionType.DATE, PortfolioCompositionType.BEGIN_DATE), //
				Constraints.or(Constraints.isNull(PortfolioCompositionType.END_DATE), Constraints.lesserThan(ATTRTransactionType.DATE, PortfolioCompositionType.END_DATE))), //
				getTransactionDateConstraints(period, ATTRTransactionType.DATE), //
				deactivatedConstraint, //
				securityTransactionTypeConstraint);
	}

	/**
	 * Each bound is strict and optional: a null begin date drops the lower bound, so a period with
	 * only an end date E keeps dates strictly before E.
	 */
	private static Constraint getTransactionDateConstraints(Period period, DateField dateField) {
		// Both bounds are read from the period without a null check on the period itself, so
		// callers must pass a period object.
		Date beginDate = period.getBeginDate();
		Date endDate = period.getEndDate();
		return Constraints.and(//
				(beginDate == null) ? Constraint.NULL_CONSTRAINT : Constraints.greaterThan(dateField, beginDate), //
				(endDate == null) ? Constraint.NULL_CONSTRAINT : Constraints.lesserThan(dateField, endDate));
	}

	/**
	 * For a standard portfolio, matching on the transaction's own portfolio id is enough; no
	 * composition table is involved.
	 */
	private static Constraint getCashTransactionConstraintsForStandardPtf(Integer portfId, Period period, Constraint deactivatedConstraint, Constraint cashTransactionTypeConstraint) {
		return Constraints.and(//
				Constraints.equal(ATTRTransactionCashType.PORTFOLIO_ID, portfId), //
				getTransactionDateConstraints(period, ATTRTransactionCashType.TRADE_DATE), deactivatedConstraint, cashTransactionTypeConstraint);
	}

	/**
	 * Security counterpart of the standard cash constraint, bounded on the DATE field.
	 */
	private static Constraint getSecurityTransactionConstraintsForStandardPtf(Integer portfId, Constraint deactivatedConstraint, Constraint securityTransactionTypeConstraint, Period period) {
		return Constraints.and(//
				Constraints.equal(ATTRTransactionType.PORTFOLIO_ID, portfId), //
				getTransactionDateConstraints(period, ATTRTransactionType.DATE), deactivatedConstraint, securityTransactionTypeConstraint);
	}

	/**
	 * Whether fieldsToRetrieve is given only changes the instrument query; the typogen query is
	 * always fully selected.
	 */
	private static MoList getInstrumentMosFromSecurityTransactionsForStandardPtf(Integer portfId, Constraint deactivatedConstraint, Constraint securityTransactionTypeConstraint, Db db,
			Period period, Field... fieldsToRetrieve) {
		Constraint securityTransactionConstraintsForStandardPtf = getSecurityTransactionConstraintsForStandardPtf(portfId, deactivatedConstraint, securityTransactionTypeConstraint, period);
		QueryBuilder queryBuilder = db.getQueryBuilder(ATTRInstrumentType.INSTANCE,
				Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRTransactionType.INSTRUMENT_ID), securityTransactionConstraintsForStandardPtf));
		QueryBuilder instrumentTypogenQueryBuilder = db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
				Constraints.and(Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, ATTRTransactionType.INSTRUMENT_ID), securityTransactionConstraintsForStandardPtf));
		// A null or empty varargs array means all columns; otherwise each given field is selected
		// on the instrument query.
		if (fieldsToRetrieve == null || fieldsToRetrieve.length == 0) {
			queryBuilder.selectAll();
		} else {
			for (Field additionalField : fieldsToRetrieve) {
				queryBuilder.select(additionalField);
			}
		}
		// The typogen rows are appended after the instrument rows.
		MoList moList = queryBuilder.getQuery().executeAsMoList();
		moList.addAll(instrumentTypogenQueryBuilder.selectAll().getQuery().executeAsMoList());
		return moList;
	}

	/**
	 * Same structure as the security version, built on cash transaction constraints and the
	 * TRADE_DATE field.
	 */
	private static MoList getInstrumentMosFromCashTransactionsForStandardPtf(Integer portfId, Period period, Constraint deactivatedConstraint, Constraint cashTransactionTypeConstraint, Db db,
			Field... fieldsToRetrieve) {
		Constraint cashTransactionConstraintsForStandardPtf = getCashTransactionConstraintsForStandardPtf(portfId, period, deactivatedConstraint, cashTransactionTypeConstraint);
		QueryBuilder queryBuilder = db.getQueryBuilder(ATTRInstrumentType.INSTANCE,
				Constraints.and(Constraints.equal(ATTRInstrumentType.ID, ATTRTransactionCashType.INSTRUMENT_ID), cashTransactionConstraintsForStandardPtf));
		QueryBuilder instrumentTypogenQueryBuilder = db.getQueryBuilder(AttrInstrumentTypogenType.INSTANCE,
				Constraints.and(Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, ATTRTransactionCashType.INSTRUMENT_ID), cashTransactionConstraintsForStandardPtf));
		// Same rule as for security transactions: no fields given means all columns.
		if (fieldsToRetrieve == null || fieldsToRetrieve.length == 0) {
			queryBuilder.selectAll();
		} else {
			for (Field additionalField : fieldsToRetrieve) {
				queryBuilder.select(additionalField);
			}
		}
		// The list first holds the instrument rows, then the typogen rows.
		MoList moList = queryBuilder.getQuery().executeAsMoList();
		moList.addAll(instrumentTypogenQueryBuilder.selectAll().getQuery().executeAsMoList());
		return moList;
	}

	/**
	 * Unlike the aggregated version, this path needs no portfolio manager and leaves amounts as
	 * the converter produced them.
	 */
	private static MoSet getConvertedSecurityTransactionMosForStandardPtf(NextIdProvider transactionIdProvider, Integer portfId, Constraint deactivatedConstraint,
			Constraint securityTransactionTypeConstraint, Period period, TechnicalContext technicalContext) {
		TransactionCategoryManager transactionCategoryManager = technicalContext.getFromServicesRepository(TransactionCategoryManager.class);
		Db db = technicalContext.getDb();
		TransactionConverter.ToLocalModel converter = new TransactionConverter.ToLocalModel(transactionIdProvider);
		MoList attrTransactionMos = db.getQueryBuilder(ATTRTransactionType.INSTANCE,
				getSecurityTransactionConstraintsForStandardPtf(portfId, deactivatedConstraint, securityTransactionTypeConstraint, period)).selectAll().getQuery().executeAsMoList();
		// The extended rows must be loaded before conversion, since the converter takes them as
		// input.
		List<ManagedObject> extendedTransactionMos = loadExtendedTransactionMos(attrTransactionMos, db);
		converter.convertToTransactionMos(attrTransactionMos, extendedTransactionMos, new TransactionFieldMapperImpl(), new TransactionCategoryProviderBasedOnDb(transactionCategoryManager));
		List<ManagedObject> convertedTransactionMos = converter.getConvertedTransactionMos();
		// The set combines the converted transactions with the extended rows, as the aggregated
		// path does.
		return MoSetBuilder.init().addAll(convertedTransactionMos).addAll(extendedTransactionMos).getMoSet();
	}

	/**
	 * 
	 * @param portfId the portfolio id to load all cash transactions from
	 * @return a list of all cash transactions stored in a standard portfolio given its portId, converted to transaction Mos
	 */
	private static List<ManagedObject> getConvertedCashTransactionMosForStandardPtf(NextIdProvider transactionIdProvider, Integer portfId, Constraint includeDeactivatedConstraint,
			Constraint cashTransactionTypeConstraint, Period period, TechnicalContext technicalContext) {
		// Standard cash path: one query, one conversion, and no amount conversion.
		TransactionCategoryManager transactionCategoryManager = technicalContext.getFromServicesRepository(TransactionCategoryManager.class);
		Db db = technicalContext.getDb();
		TransactionConverter.ToLocalModel converter = new TransactionConverter.ToLocalModel(transactionIdProvider);
		List<ManagedObject> attrTransactionCashMos = db
				.getQueryBuilder(ATTRTransactionCashType.INSTANCE,
						getCashTransactionConstraintsForStandardPtf(portfId, period, includeDeactivatedConstraint, cashTransactionTypeConstraint)).selectAll().getQuery().executeAsMoList();
		// An empty list is passed for the extended rows because cash transactions have none.
		converter.convertToTransactionMos(attrTransactionCashMos, new MoList(), new TransactionCashFieldMapperImpl(), new TransactionCategoryProviderBasedOnDb(transactionCategoryManager));
		// The converter's results are returned directly after conversion.
		return converter.getConvertedTransactionMos();
	}
}
