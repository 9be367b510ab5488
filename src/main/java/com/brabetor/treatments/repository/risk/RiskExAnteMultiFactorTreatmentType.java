/*
 * Defines the ex-ante multi-factor risk treatment type and registers it with the treatments
 * framework in a static block: a treatment functor, category 0, a sequence pre-processor factory,
 * two parameter signatures and a result cursor updater. Signature 241 targets one portfolio and
 * signature 242 targets a portfolio lot. The static factory methods stamp new treatment managed
 * objects with one of these ids. When the sequence is prepared, the nested factory reads the lot
 * id from that object and either resolves the lot at the calculation date or runs over all
 * portfolios.
 */
package com.brabetor.treatments.repository.risk;

import com.brabetor.core.metamodel.builders.FieldFactory;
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
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencePreProcessorFactory;
import com.brabetor.treatments.builder.TreatmentType;
import com.brabetor.treatments.builder.TreatmentTypeBuilder;
import com.brabetor.treatments.repository.attrib.SegmentableResultCursorUpdater;
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class RiskExAnteMultiFactorTreatmentType {

    /**
     * The fields below are all attached to this builder through FieldFactory.init, so it has to be
     * declared before them; static initialisers run in textual order.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("riskExAnteMultiFactorTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
    /**
     * The config link is declared not nullable, with -1 as its default, so a treatment object has
     * a config value even when none is set.
     */
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").setDefaultValue(-1).setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();

    static {
        // The functor gets both the portfolio and the lot field together with the ex-ante
        // multi-factor launch right and treatment definition.
        TreatmentsUtils.registerFunctor(INSTANCE,
                new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR,
                        TreatmentDefinitionInstances.MO_RISK_EX_ANTE_MULTI_FACTOR));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_RISK_EX_ANTE_MULTI_FACTOR, 0);
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new RiskExAnteMultiFactorPreProcessorFactory());

        // Signature 241 is the single-portfolio parameter set; createTreatmentMo(int, int, Date,
        // Date) and the pre-processor's lot branch both use this id.
        TreatmentsUtils.registerNewSignature(241, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(PORTF_CONFIG_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO);

        // Signature 242 replaces the portfolio link with the lot link and keeps the other three
        // parameters; createPortfolioLotTreatmentMo stamps objects with this id.
        TreatmentsUtils.registerNewSignature(242, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(PORTF_CONFIG_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO);
        
        // The cursor updater is keyed on the portfolio field and split by config, with
        // byConfigWithAllConfigs built on PORTF_CONFIG_ID.
        TreatmentsUtils.registerCursorUpdater(INSTANCE,
                new SegmentableResultCursorUpdater(PORTFOLIO_ID,
                        11).byConfigWithAllConfigs(PORTF_CONFIG_ID));
    }

    /**
     * isLot selects the signature. For example, (7, true, 3, ...) yields a signature-242 object
     * with lot 7, config 3 and a null portfolio, while (7, false, 3, ...) yields signature 241
     * with portfolio 7.
     */
    public static ManagedObject createTreatmentMo(int entityId, boolean isLot, int portfConfigId, Date calculDate, Date beginDate) {
        if (isLot)
            return createPortfolioLotTreatmentMo(entityId, portfConfigId, calculDate, beginDate);
        else
            return createTreatmentMo(entityId, portfConfigId, calculDate, beginDate);
    }

    /**
     * Only the portfolio-side fields are written here; PORTFOLIO_LOT_ID is left as the builder
     * initialises it.
     */
    public static ManagedObject createTreatmentMo(int ptfId, int configId, Date calculDate, Date beginDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 241)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTF_CONFIG_ID, configId)
                .set(CALCUL_DATE, calculDate)
                .set(BEGIN_DATE, beginDate)
                .getMo();
    }

    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotID, int configId, Date calculDate, Date beginDate) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 242)
                .set(PORTFOLIO_LOT_ID, ptfLotID)
                .set(PORTFOLIO_ID, (Integer) null)
                .set(PORTF_CONFIG_ID, configId)
                .set(CALCUL_DATE, calculDate)
                .set(BEGIN_DATE, beginDate)
                .getMo();
    }

    private static class RiskExAnteMultiFactorPreProcessorFactory implements SequencePreProcessorFactory {

        /**
         * Of the arguments, only treatmentMo, servicesRepository and db are read.
         */
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
                                           TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            Integer portfLotId = treatmentMo.get(RiskExAnteMultiFactorTreatmentType.PORTFOLIO_LOT_ID);
            // A null lot id or PortfolioLotType.DEFAULT_ID sends the treatment to the
            // all-portfolio branch; any other lot id is resolved as a lot.
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                // CALCUL_DATE is read from the treatment object only when the resolver runs, so
                // the lot is resolved against the date the object holds at that moment.
                final PortfolioLotResolverStrategy resolverStrategy = (service, userId) ->
                        service.resolveAtDate(portfLotId, treatmentMo.get(RiskExAnteMultiFactorTreatmentType.CALCUL_DATE), userId);

                // 241, the single-portfolio signature id, is passed with the lot and portfolio
                // fields and the date-based resolver.
                return PortfolioLotPreProcessor.createAttribUsedOnly(RiskExAnteMultiFactorTreatmentType.PORTFOLIO_LOT_ID,
                        RiskExAnteMultiFactorTreatmentType.PORTFOLIO_ID,
                        241, resolverStrategy, servicesRepository, db);
            } else {
                // If there is no portfolio lot, we execute the treatment for all portfolios
                return AllPortfolioPreProcessor.createForAttribUsed(RiskExAnteMultiFactorTreatmentType.PORTFOLIO_ID, db);
            }
        }
    }
}
