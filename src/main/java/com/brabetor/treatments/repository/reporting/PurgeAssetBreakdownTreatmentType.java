/*
 * Declares a treatment type over one portfolio or one portfolio lot for a date range, and how a
 * run of it is expanded. The static block wires everything to INSTANCE. It registers a
 * DefaultTreatmentFunctor keyed on PORTFOLIO_ID with the PURGE_ASSET_BREAKDOWN_RESULT right, a
 * pre-processor factory, and two signatures: 155 for a portfolio and 156 for a lot, both with
 * begin and end dates. It also registers a cursor updater on PORTFOLIO_ID. The create methods
 * build MOs carrying one signature id and the matching entity id, with the other id null. At run
 * time the nested factory reads the lot id to choose between all-portfolio processing and
 * resolving the lot over the treatment's dates.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Processes;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolverStrategy;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterInstances;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class PurgeAssetBreakdownTreatmentType {

    /**
     * Must be declared first: static initialisers run in textual order, and INSTANCE and every
     * field below are built from this builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("purgeAssetBreakdownTreatment");

    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID")
            .asLink(PortfolioType.INSTANCE);

    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID")
            .asLink(PortfolioLotType.INSTANCE);

    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
            .asDate();

    public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE")
            .asDate();

    static {
        // Access is governed by the fixed PURGE_ASSET_BREAKDOWN_RESULT right, with PORTFOLIO_ID as
        // the entity field.
        TreatmentsUtils.registerFunctor(INSTANCE, new DefaultTreatmentFunctor(PORTFOLIO_ID,
                TechUnitRightType.PURGE_ASSET_BREAKDOWN_RESULT, TreatmentDefinitionInstances.MO_PURGE_ASSET_BREAKDOWN));

        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new AssetAllocationPreProcessorFactory());

        // Signature 155 takes one portfolio plus the date range; createPortfolioTreatmentMo stamps
        // this id.
        TreatmentsUtils.registerNewSignature(155, INSTANCE).registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        // Signature 156 takes a portfolio lot plus the same dates; createPortfolioLotTreatmentMo
        // stamps this id.
        TreatmentsUtils.registerNewSignature(156, INSTANCE).registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(END_DATE, TreatmentParameterInstances.END_DATE_MO);

        TreatmentsUtils.registerCursorUpdater(INSTANCE, new AssetBreakdownPortfolioCursorUpdater(PORTFOLIO_ID));
    }

    /**
     * Always builds the portfolio variant (signature 155), taking both dates from the Period.
     */
    public static ManagedObject createTreatmentMo(int ptfID, Period period) {
        return createPortfolioTreatmentMo(ptfID, period.getBeginDate(), period.getEndDate());
    }

    /**
     * isLot selects the signature. true builds a 156 MO with entityId as the lot id; false builds
     * a 155 MO with entityId as the portfolio id.
     */
    public static ManagedObject createTreatmentMo(int entityId, Date beginDate, Date endDate, boolean isLot) {
        return isLot ? createPortfolioLotTreatmentMo(entityId, beginDate, endDate) :
                createPortfolioTreatmentMo(entityId, beginDate, endDate);
    }

    private static ManagedObject createPortfolioTreatmentMo(int ptfID, Date beginDate, Date endDate) {
        // PORTFOLIO_LOT_ID is set explicitly to null, so the pre-processor factory takes the
        // all-portfolio path for this MO.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 155)
                .set(PORTFOLIO_ID, ptfID)
                .set(PORTFOLIO_LOT_ID, (Integer) null)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();

    }

    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotID, Date beginDate, Date endDate) {
        // PORTFOLIO_ID stays null, and the lot id alone steers the factory to lot resolution,
        // unless the lot id equals PortfolioLotType.DEFAULT_ID.
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 156)
                .set(PORTFOLIO_LOT_ID, ptfLotID)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(BEGIN_DATE, beginDate)
                .set(END_DATE, endDate)
                .getMo();
    }

    /**
     * Picks the pre-processor from the lot id stored in the treatment MO.
     */
    private static class AssetAllocationPreProcessorFactory implements SequencePreProcessorFactory {

        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository,
                Db dbControl, TaskFunctorRepository provider,
                TaskFunctorFactoryRepository taskFunctorFactoryRepository,
                MessageCollector collector) {

            Integer portfLotId = treatmentMo.get(PORTFOLIO_LOT_ID);
            // A missing lot id (signature 155) and the default lot both go to
            // AllPortfolioPreProcessor.createWithoutAggregated, keyed on PORTFOLIO_ID.
            if (portfLotId == null || PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                return AllPortfolioPreProcessor.createWithoutAggregated(PORTFOLIO_ID, dbControl);
            } else {
                // The lambda reads BEGIN_DATE and END_DATE from the MO when the strategy runs. For
                // example, lot 42 resolves as resolveForPeriod(42, begin, end, userId).
                PortfolioLotResolverStrategy resolverStrategy = (service, userId) ->
                        service.resolveForPeriod(portfLotId, treatmentMo.get(BEGIN_DATE), treatmentMo.get(END_DATE), userId);
                // 155 is the portfolio signature id registered above; it is handed to the lot
                // pre-processor along with both link fields.
                return PortfolioLotPreProcessor.create(PORTFOLIO_LOT_ID, PORTFOLIO_ID, 155, resolverStrategy,
                        servicesRepository, dbControl);
            }
        }
    }
}
