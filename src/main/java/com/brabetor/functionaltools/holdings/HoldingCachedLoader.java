/*
 * Caches holding rows for a fixed period, keyed by portfolio and holding date. The holding query,
 * and the extended-type query when ATTRHoldingType has an extended type, are each built once
 * around mutable ValueOperand parameters. Every load sets the portfolio and date operands and then
 * re-executes the query. loadedPortfolios records the period already fetched per portfolio, so a
 * date outside it triggers one complementary load. The queries are not auto-closed, so close()
 * must be called to release them.
 */
package com.brabetor.functionaltools.holdings;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.core.util.period.PeriodUtils;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoldingCachedLoader implements AutoCloseable {

	/**
	 * Period already fetched per portfolio. Its presence means the initial [beginDate, endDate]
	 * load has run.
	 */
	private final Map<Integer, Period> loadedPortfolios = new HashMap<>();
	/**
	 * Standard holding rows grouped by (portfolio, DATE).
	 */
	private final MultiValuesHashMap<HoldingKey, ManagedObject> holdingMosByPtfId = new MultiValuesHashMap<>();
	/**
	 * Extended-type rows, filled only when an extended type exists.
	 */
	private final MultiValuesHashMap<HoldingKey, ManagedObject> extHoldingMosByPtfId = new MultiValuesHashMap<>();

	/**
	 * Bound parameter of holdingQuery. Its value is set before each execution.
	 */
	private final ValueOperand portfolioIdOperand;
	private final Query holdingQuery;
	/**
	 * These fields and the three ext operands stay null when there is no extended type.
	 */
	private Query extHoldingQuery;

	private final Date beginDate;
	private final Date endDate;
	/**
	 * Applied to the standard query only, not to the extended one.
	 */
	private final Constraint simulationDateConstraint;
	private final TechnicalContext technicalContext;

	private final ValueOperand beginDateOperand;
	private final ValueOperand endDateOperand;
	private ValueOperand extPortfolioIdOperand;
	private ValueOperand extBeginDateOperand;
	private ValueOperand extEndDateOperand;

	public HoldingCachedLoader(PeriodImpl period, boolean loadAllFields, Constraint simulationDateConstraint, TechnicalContext technicalContext) {
		super();
		this.beginDate = period.getBeginDate();
		this.endDate = period.getEndDate();
		this.simulationDateConstraint = simulationDateConstraint;
		this.technicalContext = technicalContext;
		portfolioIdOperand = new ValueOperand((Field) ATTRHoldingType.PORTFOLIO_ID);
		beginDateOperand = new ValueOperand((Field) ATTRHoldingType.DATE);
		endDateOperand = new ValueOperand((Field) ATTRHoldingType.DATE);

		Db db = technicalContext.getDb();
		holdingQuery = getHoldingQuery(db, loadAllFields);

		// Each extended operand is built from the field with the same name on the extended type as
		// on ATTRHoldingType.
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
		if (extendedType != null) {
			Field extPortfIdField = extendedType.getField(portfolioIdOperand.getField().getName());
			Field extBeginDate = extendedType.getField(beginDateOperand.getField().getName());
			Field extEndDate = extendedType.getField(endDateOperand.getField().getName());

			extPortfolioIdOperand = new ValueOperand(extPortfIdField);
			extBeginDateOperand = new ValueOperand(extBeginDate);
			extEndDateOperand = new ValueOperand(extEndDate);
			extHoldingQuery = getExtHoldingQuery(db, loadAllFields);
		}
	}

	/**
	 * Get holding data for a given portfolio. Get the result from cache if the data has
	 * already been loaded, or load data from database otherwise.
	 */
	public List<ManagedObject> getHoldingMos(int portfolioId, Date holdingDate) {

		// Load first period
		if (!loadedPortfolios.containsKey(portfolioId)) {
			// The standard operands must be set before storeHoldingAndExtHoldingMosByDate, because
			// that method runs holdingQuery as bound. It sets only the extended operands itself.
			beginDateOperand.setValue(beginDate);
			endDateOperand.setValue(endDate);
			portfolioIdOperand.setValue(portfolioId);
			storeHoldingAndExtHoldingMosByDate(portfolioId, beginDate, endDate);
			loadedPortfolios.put(portfolioId, new PeriodImpl(beginDate, endDate));
		}

		// Load complementary if needed
		if (loadedPortfolios.containsKey(portfolioId) && !loadedPortfolios.get(portfolioId).contains(holdingDate)) {
			// The gap period comes from PeriodUtils and is loaded with the same operand sequence
			// as the first load.
			Period holdingPeriodToLoad = PeriodUtils.getComplementaryPeriod(loadedPortfolios.get(portfolioId), holdingDate);
			beginDateOperand.setValue(holdingPeriodToLoad.getBeginDate());
			endDateOperand.setValue(holdingPeriodToLoad.getEndDate());
			portfolioIdOperand.setValue(portfolioId);
			storeHoldingAndExtHoldingMosByDate(portfolioId, holdingPeriodToLoad.getBeginDate(), holdingPeriodToLoad.getEndDate());
			// The recorded period is widened from the previously recorded period to cover holdingDate.
			loadedPortfolios.put(portfolioId, new PeriodImpl(
				DateUtils.minDate(loadedPortfolios.get(portfolioId).getBeginDate(), holdingDate),
				DateUtils.maxDate(loadedPortfolios.get(portfolioId).getEndDate(), holdingDate)));
		}

		// The lookup uses Date.equals, so holdingDate must match a stored DATE to the millisecond.
		// A date with no rows yields whatever MultiValuesHashMap returns for a missing key.
		return holdingMosByPtfId.get(new HoldingKey(portfolioId, holdingDate));
	}

	/**
	 * Never triggers a load. It only sees rows cached by an earlier getHoldingMos for the same
	 * portfolio and period.
	 */
	List<ManagedObject> getExtHoldingMos(int portfolioId, Date holdingDate) {
		return extHoldingMosByPtfId.get(new HoldingKey(portfolioId, holdingDate));
	}

	/**
	 * The date arguments bind only the extended query. The standard query uses operands the caller
	 * has already set.
	 */
	private void storeHoldingAndExtHoldingMosByDate(int portfolioId, Date loadBeginDate, Date loadEndDate) {

		// Store holding data
		MoList holdingMos = holdingQuery.executeAsMoList();
		// The portfolio name is looked up on each load, only to label the simulation-date log for
		// these rows.
		String portfolioName = technicalContext.getFromServicesRepository(PortfolioManager.class).getPortfolioName(portfolioId);
		ATTRHoldingType.logSimulationDateUsage(holdingMos, technicalContext.getMessageHandler(), portfolioName);
		for (ManagedObject holdingMo : holdingMos) {
			// Rows are grouped under their own DATE, so one load fills keys for every date in the
			// period.
			holdingMosByPtfId.add(new HoldingKey(portfolioId, (Date) holdingMo.get((Field) ATTRHoldingType.DATE)), holdingMo);
		}

		// Store extended holding data
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
		if (extendedType != null) {

			extBeginDateOperand.setValue(loadBeginDate);
			extEndDateOperand.setValue(loadEndDate);
			extPortfolioIdOperand.setValue(portfolioId);

			MoList extHoldingMos = extHoldingQuery.executeAsMoList();
			for (ManagedObject extHoldingMo : extHoldingMos) {
				// Looks up the extended DATE field by name on each row, since extended rows do not
				// expose ATTRHoldingType.DATE.
				DateField extAttrDate = (DateField) extendedType.getField(ATTRHoldingType.DATE.getName());
				extHoldingMosByPtfId.add(new HoldingKey(portfolioId, (Date) extHoldingMo.get((Field) extAttrDate)), extHoldingMo);
			}
		}
	}

	private Query getHoldingQuery(Db db, boolean loadAllFields) {
		// Both date bounds are strict, so rows dated exactly at an operand value are not returned.
		QueryBuilder queryBuilder = db.getQueryBuilder(ATTRHoldingType.INSTANCE, Constraints.and(new Constraint[]{
			Constraints.equal(portfolioIdOperand),
			Constraints.greaterThan(ATTRHoldingType.DATE, beginDateOperand),
			Constraints.lesserThan(ATTRHoldingType.DATE, endDateOperand),
			simulationDateConstraint
		}));
		if (loadAllFields) {
			queryBuilder.selectAll();
		} else {
			// Reduced projection. Code that reads any other holding field needs loadAllFields set
			// to true.
			queryBuilder
				.select((Field) ATTRHoldingType.INSTR_ID)
				.select((Field) ATTRHoldingType.HOLD_TYPE_ID)
				.select((Field) ATTRHoldingType.PORTFOLIO_ID)
				.select((Field) ATTRHoldingType.SIMULATION_DATE)
				.select((Field) ATTRHoldingType.HEDGED_SHARE_ID)
				.select((Field) ATTRHoldingType.DATE);
		}
		return queryBuilder.getNotAutoClosedQuery();
	}

	private Query getExtHoldingQuery(Db db, boolean loadAllFields) {
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
		if (extendedType == null) {
			return null;
		}

		// The operands carry their own fields, which is why the comparisons name no field here.
		QueryBuilder queryBuilder = db.getQueryBuilder(extendedType,
			Constraints.and(new Constraint[]{
				Constraints.equal(extPortfolioIdOperand),
				Constraints.greaterThan(extBeginDateOperand),
				Constraints.lesserThan(extEndDateOperand)})
		);
		if (loadAllFields) {
			queryBuilder.selectAll();
		} else {
			// The reduced projection resolves extended fields by column name, while the
			// constructor resolved the operand fields by field name. It omits the SIMULATION_DATE
			// and HEDGED_SHARE_ID columns selected on the standard side.
			Field instrId = extendedType.getFieldForColumn(ATTRHoldingType.INSTR_ID.getColumnName());
			Field holdTypeId = extendedType.getFieldForColumn(ATTRHoldingType.HOLD_TYPE_ID.getColumnName());
			Field portfId = extendedType.getFieldForColumn(ATTRHoldingType.PORTFOLIO_ID.getColumnName());
			Field date = extendedType.getFieldForColumn(ATTRHoldingType.DATE.getColumnName());
			queryBuilder.select(instrId).select(holdTypeId).select(portfId).select(date);
		}
		return queryBuilder.getNotAutoClosedQuery();
	}

	@Override
	public void close() {
		// Queries built with getNotAutoClosedQuery stay open until released here.
		holdingQuery.close();
		if (extHoldingQuery != null) {
			extHoldingQuery.close();
		}
		clear();
	}

	/**
	 * Empties the cache but keeps the queries open. The next getHoldingMos reloads each portfolio
	 * from the database.
	 */
	public void clear() {
		loadedPortfolios.clear();
		holdingMosByPtfId.clear();
		extHoldingMosByPtfId.clear();
	}

	/**
	 * Map key that compares portfolio id and date by value. A null date is allowed and equals only
	 * another null date.
	 */
	private static class HoldingKey {
		private final int portfolioId;
		private final Date date;

		private HoldingKey(int portfolioId, Date date) {
			this.portfolioId = portfolioId;
			this.date = date;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof HoldingKey)) return false;

			HoldingKey that = (HoldingKey) o;

			if (portfolioId != that.portfolioId) return false;
			return date != null ? date.equals(that.date) : that.date == null;
		}

		@Override
		public int hashCode() {
			int result = portfolioId;
			// Folds in the date hash with factor 31, which stays consistent with equals, and
			// treats a null date as 0.
			result = 31 * result + (date != null ? date.hashCode() : 0);
			return result;
		}
	}
}
