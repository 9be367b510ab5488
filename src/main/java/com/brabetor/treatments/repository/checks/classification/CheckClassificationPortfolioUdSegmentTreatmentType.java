/*
 * Defines a treatment type whose objects carry either a portfolio link or a portfolio-lot link,
 * plus a UdSegment link, three boolean flags and a start/end date range. The static block runs
 * after the field initializers above it, because Java initializes statics in textual order. It
 * registers a functor, a sequence pre-processor factory and two signatures that differ only in
 * their target link. createTreatmentMo fills in one signature and sets the other target link to
 * null. When a treatment runs, the nested factory reads the lot link and picks one of two
 * pre-processors: one that resolves the lot over the object's own dates, or one that covers all
 * portfolios.
 */
package com.brabetor.treatments.repository.checks.classification;

import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerFunctor;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerNewSignature;
import static com.brabetor.treatments.repository.utils.TreatmentsUtils.registerSequencePreProcessor;

/**
 * Check classification portfolio UdSegment treatment type
 */
@Processes
public class CheckClassificationPortfolioUdSegmentTreatmentType {

	/** Builder of type */
	private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder(
			"checkClassificationPortfolioUdSegmentTreatment");

	/** The type */
	public static final TreatmentType INSTANCE = builder.getTreatmentType();

	/** The portfolio link field */
	public static final LinkField PORTFOLIO_ID = init(
			builder, "portfolioId", "PORTFOLIO_ID")
			.asLink(PortfolioType.INSTANCE);

	/** The portfolio lot link field */
	public static final LinkField PORTFOLIO_LOT_ID = init(
			builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
			.asLink(PortfolioLotType.INSTANCE);

	/** The UdSegment link field */
	public static final LinkField UDSEGMENT_ID = init(
			builder, "UdSegmentId", "UDSEGMENT_ID")
			.asLink(UdSegmentType.INSTANCE);

	/** The IncludeBenchmark boolean field */
	public static final BooleanField INCLUDE_BENCHMARK = init(
			builder, "IncludeBenchmark", "INCLUDE_BENCHMARK")
			.asBoolean();

	/** The onlyError boolean field */
	public static final BooleanField ONLY_ERROR = init(
			builder, "onlyError", "ONLY_ERROR")
			.asBoolean();

	/** The useHeadStockCharacteristics boolean field */
	public static final BooleanField USE_HEAD_STOCK_CHARACTERISTICS = init(
			builder, "useHeadStockCharacteristics", "USE_HEAD_STOCK_CHARACTERISTICS")
			.asBoolean();

	/** The date the check starts */
	public static final DateField START_DATE = init(builder, "startDate", "START_DATE")
			.asDate();

	/** The date the check ends */
	public static final DateField END_DATE = init(builder, "endDate", "END_DATE")
			.asDate();

	static {

		// The functor receives both target link fields, so one functor serves both signatures,
		// together with the launch right and the treatment definition it is tied to.
		registerFunctor(INSTANCE, new DefaultTreatmentFunctor(
				PORTFOLIO_ID, PORTFOLIO_LOT_ID,
				TechUnitRightType.LAUNCH_CLASSIFICATION_CHECK, TreatmentDefinitionInstances.MO_CHECK_CLASSIFICATION));

		// The factory is stored now but only asked for a pre-processor later, once per treatment
		// object, so it may read field values only from the object it is handed.
		registerSequencePreProcessor(INSTANCE, new CheckClassificationPortfolioPreProcessorFactory());

		// The portfolio signature registers the same six non-target parameters as the lot
		// signature below, in the same order; only the first parameter, the target link, differs.
		registerNewSignature(SignatureIds.FOR_PTF, INSTANCE)
				.registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
				.registerParam(UDSEGMENT_ID, TreatmentParameterInstances.CLASSIFICATION_MO)
				.registerParam(INCLUDE_BENCHMARK, TreatmentParameterInstances.INCLUDE_BENCHMARKS_MO)
				.registerParam(ONLY_ERROR, TreatmentParameterInstances.ONLY_ERROR_MO)
				.registerParam(USE_HEAD_STOCK_CHARACTERISTICS, TreatmentParameterInstances.USE_HEAD_STOCK_CHARACTERISTICS_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

		// Any parameter added to one signature must be added to the other as well, or treatments
		// built through one path would lack it.
		registerNewSignature(SignatureIds.FOR_PTF_LOT, INSTANCE)
				.registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
				.registerParam(UDSEGMENT_ID, TreatmentParameterInstances.CLASSIFICATION_MO)
				.registerParam(INCLUDE_BENCHMARK, TreatmentParameterInstances.INCLUDE_BENCHMARKS_MO)
				.registerParam(ONLY_ERROR, TreatmentParameterInstances.ONLY_ERROR_MO)
				.registerParam(USE_HEAD_STOCK_CHARACTERISTICS, TreatmentParameterInstances.USE_HEAD_STOCK_CHARACTERISTICS_MO)
				.registerParam(START_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
				.registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);
	}

	/**
	 * when isLot is true, signature 62 = ptf lot
	 * 5 = portfolio
	 */
	public static ManagedObject createTreatmentMo(int entityId, int udSegmentId, boolean includeBenchMark, boolean onlyError, boolean useHeadStockCharacteristics, Date startDate, Date endDate, boolean isLot) {
		// entityId means a lot id when isLot is true and a portfolio id otherwise. For example,
		// (12, …, true) yields PORTFOLIO_LOT_ID = 12, PORTFOLIO_ID = null and signature 62.
		if(isLot) {
			return createTreatmentPtfLot(entityId, udSegmentId, includeBenchMark, onlyError, useHeadStockCharacteristics, startDate, endDate);
		}
		return createTreatmentPtf(entityId, udSegmentId, includeBenchMark, onlyError, useHeadStockCharacteristics, startDate, endDate);
	}

	/**
	 * Nulling PORTFOLIO_LOT_ID makes the pre-processor factory take its all-portfolios branch for
	 * this object.
	 */
	private static ManagedObject createTreatmentPtf(int ptfId, int udSegmentId, boolean includeBenchMark, boolean onlyError, boolean useHeadStockCharacteristics, Date startDate, Date endDate) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(INSTANCE.getSignatureIdField(), SignatureIds.FOR_PTF)
				.set(PORTFOLIO_ID, ptfId)
				.set(PORTFOLIO_LOT_ID, (Integer) null)
				.set(UDSEGMENT_ID, udSegmentId)
				.set(INCLUDE_BENCHMARK, includeBenchMark)
				.set(ONLY_ERROR, onlyError)
				.set(USE_HEAD_STOCK_CHARACTERISTICS, useHeadStockCharacteristics)
				.set(START_DATE, startDate)
				.set(END_DATE, endDate)
				.getMo();
	}

	/**
	 * Setting PORTFOLIO_ID to null leaves the lot as the only target. The factory resolves that
	 * lot unless it equals the default lot id.
	 */
	private static ManagedObject createTreatmentPtfLot(int ptfLotId, int udSegmentId, boolean includeBenchMark, boolean onlyError, boolean useHeadStockCharacteristics, Date startDate, Date endDate) {
		// The calls here come in a different order from the portfolio variant. Each call sets a
		// distinct field, so the built object holds the same kind of values either way.
		return ManagedObjectBuilder.init(INSTANCE)
				.set(PORTFOLIO_LOT_ID, ptfLotId)
				.set(PORTFOLIO_ID, (Integer) null)
				.set(INSTANCE.getSignatureIdField(), SignatureIds.FOR_PTF_LOT)
				.set(UDSEGMENT_ID, udSegmentId)
				.set(INCLUDE_BENCHMARK, includeBenchMark)
				.set(ONLY_ERROR, onlyError)
				.set(USE_HEAD_STOCK_CHARACTERISTICS, useHeadStockCharacteristics)
				.set(START_DATE, startDate)
				.set(END_DATE, endDate)
				.getMo();
	}

	/**
	 * Chooses the pre-processor from the lot link alone; the signature id stored on the object is
	 * not consulted.
	 */
	private static class CheckClassificationPortfolioPreProcessorFactory implements SequencePreProcessorFactory {

		@Override
		public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository,
										   Db db,
										   TaskFunctorRepository taskFunctorRepository,
										   TaskFunctorFactoryRepository taskFunctorFactoryRepository,
										   MessageCollector messageCollector) {

			// A boxed Integer is read so that an unset lot, as written by createTreatmentPtf,
			// shows up as null rather than as a number.
			final Integer portfLotId =treatmentMo.get(PORTFOLIO_LOT_ID);
			// The default lot is handled like no lot at all, so it falls through to the
			// all-portfolios pre-processor.
			if(portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
				// The dates are read from the treatment object when the strategy is invoked, not
				// when it is created. userId comes from whoever calls the strategy.
				PortfolioLotResolverStrategy resolverStrategy = (lotService, userId) -> lotService.resolveForPeriod(
						portfLotId, treatmentMo.get(START_DATE), treatmentMo.get(END_DATE), userId);
				// Besides the lot field and the strategy, this passes the portfolio field and the
				// portfolio signature id.
				return PortfolioLotPreProcessor.create(PORTFOLIO_LOT_ID, PORTFOLIO_ID,
						SignatureIds.FOR_PTF, resolverStrategy, servicesRepository, db);
			}

			// Reached for portfolio-signature objects and for the default lot. Only PORTFOLIO_ID
			// and the database handle are passed.
			return AllPortfolioPreProcessor.createWithoutAggregated(PORTFOLIO_ID, db);
		}
	}

	/**
	 * Signature ids registered above and written onto built objects. Each id must match between
	 * registration and createTreatmentPtf or createTreatmentPtfLot.
	 */
	private interface SignatureIds {
		public final static int FOR_PTF = 5;
		public final static int FOR_PTF_LOT = 62;
	}

}
