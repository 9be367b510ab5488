/*
 * Builds, per share class, a date-ordered set of fee versions for each fee category and turns them
 * into fee ratios for a requested period. Loading happens once per share in FeesLoaded: fee
 * associations, fee versions and fee scale bands are read from the database and clipped to the
 * date span in which each association and version applies. Each version becomes either a
 * tiered-scale fee or a flat TER fee, chosen by a visitor over the fee type. The ratio itself is
 * computed only when the ratios are requested, using the market value supplied by the caller.
 */
package com.brabetor.functionaltools.feesratio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.fee.FeeScaleType;
import com.brabetor.metamodel.fee.FeeType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.TFeeTypeType;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FeesServiceImpl implements FeesService {

	// Constants
	private static final Log log = LogFactory.getLog(FeesServiceImpl.class);

	// Attributes
	private final Db db;
	/**
	 * Holds one loaded fee set per share id for the life of this service; no entry is ever
	 * removed, so database changes made after the first load are not seen here.
	 */
	private final Map<Integer, FeesLoaded> feesLoadedByShareId = new HashMap<>();

	// Constructors

	public FeesServiceImpl(final Db db) {
		this.db = db;
	}

	// Methods

	@Override
	public boolean hasFeesBefore(final ManagedObject shareMo, final Date date) {
		final FeesLoaded feesLoaded = getOrCreateFeesLoaded(shareMo);
		return feesLoaded.hasFeesBefore(date);
	}

	@Override
	public List<FeesRatio> getSortedFeesRatios(final ManagedObject shareMo, final int feeCategoryId, final Date periodBeginDate,
			final Date periodEndDate, final MarketValueProvider marketValueProvider, final TechnicalMessageHandler technicalMessageHandler) {
		final FeesLoaded feesLoaded = getOrCreateFeesLoaded(shareMo);
		return feesLoaded.getSortedFeesRatios(feeCategoryId, periodBeginDate, periodEndDate, marketValueProvider, technicalMessageHandler);
	}

	/**
	 * The first call for a share runs every query in the FeesLoaded constructor; later calls for
	 * the same PORTF_SHARE_ID reuse the cached result.
	 */
	private FeesLoaded getOrCreateFeesLoaded(final ManagedObject shareMo) {
		return feesLoadedByShareId.computeIfAbsent(shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID), key -> new FeesLoaded(shareMo, db));
	}

	/**
	 * Holds the fee versions of one share, grouped by category and keyed by effective begin date,
	 * plus a combined map under key -1.
	 */
	private static class FeesLoaded {

		// Attributes
		private final Map<Integer, TreeMap<Date, FeeVersion>> feeVersionsByCategory = new HashMap<>();
		private final Integer portfShareId;
		private final Db db;

		// Constructors

		private FeesLoaded(final ManagedObject shareMo, final Db db) {
			this.db = db;
			this.portfShareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
			// Key -1 always exists so hasFeesBefore never gets a null map; it holds the versions
			// of every category, keyed by begin date.
			feeVersionsByCategory.put(-1, new TreeMap<>());
			// Associations come newest first, so inside each category the end of every association
			// is the begin date of the one processed just before it.
			final MoList assocMos = db
					.getQueryBuilder(FeeAssocType.INSTANCE, Constraints.equal(FeeAssocType.PORTF_SHARE_ID, this.portfShareId))
					.select(FeeAssocType.FEE_CATEGORY_ID)
					.select(FeeAssocType.FEE_ID)
					.select(FeeAssocType.BEGIN_DATE)
					.orderByDesc(FeeAssocType.BEGIN_DATE)
					.getQuery()
					.executeAsMoList();
			// The three queries are built once, left open, and re-run per row by changing their
			// ValueOperand; they are declared outside the try so the finally block can close
			// whichever were created.
			Query feeVersionQuery = null;
			Query scaleQuery = null;
			Query feeQuery = null;
			try {
				final ValueOperand feeIdVersionOperand = new ValueOperand(FeeVersionType.FEE_ID);
				feeVersionQuery = db
						.getQueryBuilder(FeeVersionType.INSTANCE, Constraints.equal(feeIdVersionOperand))
						.select(FeeVersionType.ID)
						.select(FeeVersionType.FEE_ID)
						.select(FeeVersionType.NAME)
						.select(FeeVersionType.FEE_DATE)
						.orderByDesc(FeeVersionType.FEE_DATE)
						.getNotAutoClosedQuery();
				final ValueOperand feeVersionOperand = new ValueOperand(FeeScaleType.FEE_VERSION_ID);
				scaleQuery = db
						.getQueryBuilder(FeeScaleType.INSTANCE, Constraints.equal(feeVersionOperand))
						.select(FeeScaleType.RATE)
						.select(FeeScaleType.BAND_MAX)
						.select(FeeScaleType.BAND_MIN)
						.orderBy(FeeScaleType.BAND_MIN)
						.getNotAutoClosedQuery();
				final ValueOperand feeIdOperand = new ValueOperand(FeeType.ID);
				feeQuery = db
						.getQueryBuilder(FeeType.INSTANCE, Constraints.equal(FeeType.ID, feeIdOperand))
						.select(FeeType.TYPE_ID)
						.select(FeeType.CURRENCY_ID)
						.getNotAutoClosedQuery();
				final Set<Integer> categoryIds = assocMos.getUniqueValues(FeeAssocType.FEE_CATEGORY_ID);
				for (final Integer categoryId : categoryIds) {
					final MoList assocMosForCategory = assocMos.filter(FeeAssocType.FEE_CATEGORY_ID, categoryId);
					// Null for the newest association of the category, which therefore has no end
					// date; it is then set at the bottom of the loop.
					Date assocEndDate = null;
					for (final ManagedObject assocMo : assocMosForCategory) {
						// Both operands take the same fee id, which binds the version query and
						// the fee query to the current association's fee.
						feeIdVersionOperand.setValue(assocMo.get(FeeAssocType.FEE_ID));
						feeIdOperand.setValue(assocMo.get(FeeAssocType.FEE_ID));
						final List<ManagedObject> versionMos = feeVersionQuery.executeAsMoList();
						// The fee row supplies the fee type, which picks the FeeVersion class, and
						// the currency that is later used for market values.
						final ManagedObject feeMo = feeQuery.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
						final Currency currency = Currency.create(feeMo, FeeType.CURRENCY_ID);
						createFeeVersion(shareMo, versionMos, assocMo.get(FeeAssocType.BEGIN_DATE), assocEndDate, scaleQuery, feeVersionOperand,
								feeMo.get(FeeType.TYPE_ID), currency, assocMo.get(FeeAssocType.FEE_CATEGORY_ID));
						assocEndDate = assocMo.get(FeeAssocType.BEGIN_DATE);
					}
				}
			} finally {
				// Closing happens even if loading throws; closeQuery logs failures rather than
				// rethrowing, so one failed close does not stop the others.
				closeQuery(feeVersionQuery);
				closeQuery(feeQuery);
				closeQuery(scaleQuery);
			}
		}

		/**
		 * True when at least one version of any category begins on or before the date, found with
		 * floorKey on the combined map.
		 */
		private boolean hasFeesBefore(final Date date) {
			final TreeMap<Date, FeeVersion> feeVersions = feeVersionsByCategory.get(-1);
			final Date beforeKey = feeVersions.floorKey(date);
			if (beforeKey == null) {
				return false;
			}
			return true;
		}

		/**
		 * Keeps only the versions that overlap the association span from beginDate to endDate.
		 * Versions arrive newest first, and each version ends at the FEE_DATE of the version seen
		 * before it. Example: an association from day 10 to day 30 and versions on days 40, 20 and
		 * 5. Day 40 is not before 30 and is skipped. Day 20 is kept with its own begin date,
		 * because its end, day 40, is after 10. Day 5 is kept with begin day 10, because its end,
		 * day 20, is also after 10.
		 */
		private void createFeeVersion(final ManagedObject shareMo, final List<ManagedObject> versionMos, final Date beginDate,
				final Date endDate, final Query scaleQuery, final ValueOperand feeVersionOperand, final Integer feeTypeId, final Currency currency,
				final Integer categoryId) {
			final TreeMap<Date, FeeVersion> feeVersions = feeVersionsByCategory.computeIfAbsent(categoryId, key -> new TreeMap<>());
			Date versionEndDate = null;
			for (final ManagedObject versionMo : versionMos) {
				// only versions FEE_DATE < endDate
				if (DateUtils.isBefore(versionMo.get(FeeVersionType.FEE_DATE), endDate)) {
					// Skips a version that ended on or before the association began, since it
					// never applied during this association.
					if (!DateUtils.isBeforeOrEquals(versionEndDate, beginDate)) {
						feeVersionOperand.setValue(versionMo.get(FeeVersionType.ID));
						final List<ManagedObject> bandMos = scaleQuery.executeAsMoList();
						// A version older than the association starts counting only from the
						// association's begin date.
						final FeeVersion feeVersion = createFeeVersion(shareMo, DateUtils.maxDate(beginDate, versionMo.get(FeeVersionType.FEE_DATE)),
								versionMo, bandMos, feeTypeId, currency);
						feeVersions.put(feeVersion.getBeginDate(), feeVersion);
						// The combined map is keyed only by date, so a version from another
						// category with the same begin date replaces the one stored earlier.
						feeVersionsByCategory.get(-1).put(feeVersion.getBeginDate(), feeVersion);
					}
				}
				// Updated for skipped versions too, so the next older version always ends where
				// this one begins.
				versionEndDate = versionMo.get(FeeVersionType.FEE_DATE);
			}
		}

		/**
		 * TFeeTypeType.visit calls exactly one visitor method for the fee type id; an undefined
		 * type throws instead of returning a version.
		 */
		private FeeVersion createFeeVersion(final ManagedObject shareMo, final Date beginDate, final ManagedObject versionMo,
				final List<ManagedObject> bandMos, final int feeTypeId, final Currency currency) {
			final FeeVersionProvider feeVersionProvider = new FeeVersionProvider(beginDate, versionMo, bandMos, currency, shareMo);
			TFeeTypeType.visit(feeTypeId, feeVersionProvider);
			return feeVersionProvider.getFeeVersion();
		}

		private void closeQuery(final Query query) {
			try {
				if (query != null) {
					query.close();
				}
			} catch (final Exception e) {
				log.error("Error whild closing Query", e);
			}
		}

		/**
		 * Throws when the share has no association in the category. Passing -1 reads the combined
		 * map of all categories. The result is in ascending begin-date order, as the TreeMap keeps
		 * it.
		 */
		private List<FeesRatio> getSortedFeesRatios(final int categoryId, final Date periodBeginDate, final Date periodEndDate,
				final MarketValueProvider marketValueProvider, final TechnicalMessageHandler messageHandler) {
			final TreeMap<Date, FeeVersion> feeVersions = feeVersionsByCategory.get(categoryId);
			if (feeVersions == null) {
				throw new InvalidDataException(
						Message.error("msg.gips.noFeeCategoryAssociated").set("COMPOSITE_NAME", getCompositeName())
								.setLgEntity("CATEGORY_NAME", KeyBuilder.createSingle(TFeeCategoryType.INSTANCE, categoryId)));
			}
			// Starts from the version in force at the period start. Example: versions on days 5
			// and 20 with a period from day 12 to day 30 give days 5 and 20. When no version
			// starts on or before the period start, the range begins at the period start itself.
			Date beginDate = feeVersions.floorKey(periodBeginDate);
			if (beginDate == null) {
				beginDate = periodBeginDate;
			}
			// The end is exclusive: a version beginning exactly on periodEndDate is left out.
			final NavigableMap<Date, FeeVersion> subMap = feeVersions.subMap(beginDate, true, periodEndDate, false);
			final List<FeesRatio> feesRatios = new ArrayList<>();
			for (final FeeVersion feeVersion : subMap.values()) {
				// The ratio is recomputed on every call from the market values given by the
				// caller; it is not cached.
				feesRatios.add(new FeesRatio(feeVersion.getBeginDate(), feeVersion.getRatio(marketValueProvider, messageHandler),
						feeVersion.getFeeVersionId(), feeVersion.getFeeId(), feeVersion.getName()));
			}
			return feesRatios;
		}

		/**
		 * Reads the portfolio name of this share by joining the portfolio and share-class tables
		 * on the portfolio id; used only in the missing-category error.
		 */
		private String getCompositeName() {
			return db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.and(Constraints.equal(PortfolioType.ID, PortfolioShareClassType.PORTF_ID),
					Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, portfShareId))).select(PortfolioType.NAME).getQuery()
					.executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
					.get(PortfolioType.NAME);
		}

	}

	/**
	 * One fee version, clipped to the date it takes effect, that can compute its ratio for the
	 * market value at that date.
	 */
	private interface FeeVersion {
		Date getBeginDate();

		String getName();

		Integer getFeeVersionId();

		Integer getFeeId();

		double getRatio(MarketValueProvider marketValueProvider, TechnicalMessageHandler messageHandler);
	}

	/**
	 * Tiered fee: each band charges its rate on the slice of the market value that falls between
	 * BAND_MIN and BAND_MAX, and the total is divided by the market value.
	 */
	private static class FeeScaleFeeVersion implements FeeVersion {

		private final Date beginDate;
		private final List<ManagedObject> bandMos;
		private final Currency currency;
		private final Integer feeVersionId;
		private final Integer feeId;
		private final String feeName;
		private final ManagedObject shareMo;

		private FeeScaleFeeVersion(final Date beginDate, final List<ManagedObject> bandMos, final Currency currency, final Integer feeVersionId,
				final Integer feeId, final String feeName, final ManagedObject shareMo) {
			super();
			this.beginDate = beginDate;
			this.bandMos = bandMos;
			this.currency = currency;
			this.feeVersionId = feeVersionId;
			this.feeId = feeId;
			this.feeName = feeName;
			this.shareMo = shareMo;
		}

		@Override
		public double getRatio(final MarketValueProvider marketValueProvider, final TechnicalMessageHandler messageHandler) {
			// The market value is read at the version's begin date, in the fee's currency.
			final Double beginMarketValue = marketValueProvider.getMarketValue(beginDate, currency);
			if (bandMos.isEmpty()) {
				messageHandler.log(Message.warning("msg.fee.noBand").set("FEE_NAME", feeName).set("TABLE", FeeScaleType.INSTANCE.getTableName())
						.set("SHARE", shareMo.get(PortfolioShareClassType.NAME)).set("DATE", beginDate), beginDate, beginDate);
				return 0;
			}
			// A missing, NaN or zero market value gives ratio 0 without a message; it also keeps
			// the division below from using zero.
			if (DoubleUtils.isNaNOrNullOrZero(beginMarketValue)) {
				return 0;
			}
			final DoubleAggregator feesAmountAggregator = new DoubleAggregator();
			// Bands are sorted by BAND_MIN, so the loop stops at the first band starting above the
			// market value. Example: bands 0 to 100 at 0.02 and 100 to 500 at 0.01 with a market
			// value of 300 give 100 × 0.02 + 200 × 0.01 = 4, and a ratio of 4 / 300 ≈ 0.0133.
			for (final ManagedObject bandMo : bandMos) {
				if (DoubleUtils.getDouble(bandMo.get(FeeScaleType.BAND_MIN)) > beginMarketValue) {
					break;
				}
				final Double bandMin = bandMo.get(FeeScaleType.BAND_MIN);
				final Double bandMax = DoubleUtils.getMin(bandMo.get(FeeScaleType.BAND_MAX), beginMarketValue);
				feesAmountAggregator.add(DoubleUtils.multiply(DoubleUtils.substract(bandMax, bandMin), bandMo.get(FeeScaleType.RATE)));
			}
			// A null aggregate is reported together with the market value and gives ratio 0.
			if (feesAmountAggregator.getValue() == null) {
				messageHandler.log(Message.warning("msg.fee.noValidBand").set("FEE_NAME", feeName).set("TABLE", FeeScaleType.INSTANCE.getTableName())
						.set("DATE", beginDate).set("SHARE", shareMo.get(PortfolioShareClassType.NAME))
						.set("NET_VALUE", DoubleUtils.toString(beginMarketValue)), beginDate, beginDate);
				return 0;
			}
			return DoubleUtils.divide(feesAmountAggregator.getValue(), beginMarketValue);
		}

		@Override
		public Date getBeginDate() {
			return beginDate;
		}

		@Override
		public String getName() {
			return feeName;
		}

		@Override
		public Integer getFeeVersionId() {
			return feeVersionId;
		}

		@Override
		public Integer getFeeId() {
			return feeId;
		}
	}

	/**
	 * Flat fee: the ratio is the rate of the lowest band and does not depend on any market value.
	 */
	private static class TerFeeVersion implements FeeVersion {

		private final Date beginDate;
		private final List<ManagedObject> bandMos;
		private final Integer feeVersionId;
		private final Integer feeId;
		private final String feeName;
		private final ManagedObject shareMo;

		private TerFeeVersion(final Date beginDate, final List<ManagedObject> bandMos, final Integer feeVersionId, final Integer feeId,
				final String feeName, final ManagedObject shareMo) {
			super();
			this.beginDate = beginDate;
			this.bandMos = bandMos;
			this.feeVersionId = feeVersionId;
			this.feeId = feeId;
			this.feeName = feeName;
			this.shareMo = shareMo;
		}

		@Override
		public Date getBeginDate() {
			return beginDate;
		}

		@Override
		public String getName() {
			return feeName;
		}

		@Override
		public Integer getFeeVersionId() {
			return feeVersionId;
		}

		@Override
		public Integer getFeeId() {
			return feeId;
		}

		@Override
		public double getRatio(final MarketValueProvider marketValueProvider, final TechnicalMessageHandler messageHandler) {
			if (bandMos.isEmpty()) {
				messageHandler.log(Message.warning("msg.fee.noBand").set("FEE_NAME", feeName).set("TABLE", FeeScaleType.INSTANCE.getTableName())
						.set("SHARE", shareMo.get(PortfolioShareClassType.NAME)).set("DATE", beginDate), beginDate, beginDate);
				return 0;
			}
			// The bands are ordered by BAND_MIN, so this is the rate of the band with the smallest
			// minimum; any other bands are ignored.
			return DoubleUtils.getDouble(bandMos.get(0).get(FeeScaleType.RATE));
		}

	}

	/**
	 * Visitor that stores the FeeVersion matching the fee type; it must be passed to
	 * TFeeTypeType.visit before getFeeVersion is read.
	 */
	private static class FeeVersionProvider implements TFeeTypeType.Visitor {

		private FeeVersion feeVersion;
		// fields

		private final Date beginDate;
		private final ManagedObject versionMo;
		private final List<ManagedObject> bandMos;
		private final Currency currency;
		private final ManagedObject shareMo;

		// constructor

		private FeeVersionProvider(final Date beginDate, final ManagedObject versionMo, final List<ManagedObject> bandMos, final Currency currency,
				final ManagedObject shareMo) {
			super();
			this.beginDate = beginDate;
			this.versionMo = versionMo;
			this.bandMos = bandMos;
			this.currency = currency;
			this.shareMo = shareMo;
		}

		// methods

		@Override
		public void visitTer() {
			feeVersion = new TerFeeVersion(beginDate, bandMos, versionMo.get(FeeVersionType.ID), versionMo.get(FeeVersionType.FEE_ID),
					versionMo.get(FeeVersionType.NAME), shareMo);
		}

		@Override
		public void visitFeeScales() {
			feeVersion = new FeeScaleFeeVersion(beginDate, bandMos, currency, versionMo.get(FeeVersionType.ID), versionMo.get(FeeVersionType.FEE_ID),
					versionMo.get(FeeVersionType.NAME), shareMo);
		}

		@Override
		public void visitUndefined() {
			// A fee without a defined type stops the whole load for the share, because this is
			// thrown from inside the FeesLoaded constructor.
			throw new InvalidDataException(Message.error("msg.fee.noTypeDefined").set("FEE_ID", versionMo.get(FeeVersionType.ID))
					.set("SHARE", shareMo.get(PortfolioShareClassType.NAME)).set("FEE_NAME", versionMo.get(FeeVersionType.NAME)));
		}

		FeeVersion getFeeVersion() {
			return feeVersion;
		}
	}

}
