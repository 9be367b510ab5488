/*
 * Defines the risk-ampere treatment type and registers it with the treatments framework when the
 * class loads: a treatment functor, category 0, a sequence pre-processor factory and two parameter
 * signatures. Signature 220 targets one portfolio and signature 22000 targets a portfolio lot. The
 * static factory methods build a treatment managed object stamped with one of these ids. When the
 * sequence is prepared, the nested factory reads the lot id from that object and either resolves
 * the lot's portfolios at the calculation date or runs over all portfolios.
 */
package com.brabetor.treatments.repository.risk;

import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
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
import com.brabetor.treatments.repository.processor.MessageCollector;
import com.brabetor.treatments.repository.processor.portfolio.AllPortfolioPreProcessor;
import com.brabetor.treatments.repository.processor.portfolio.PortfolioLotPreProcessor;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctorFactoryRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctorRepository;
import com.brabetor.treatments.treatmentFunctor.DefaultTreatmentFunctor;

import java.util.Date;

@Processes
public class RiskAmpereTreatmentType {


    public static final String ALL = "ALL";
    public static final String EXANTE = "EXANTE";
    public static final String EXPOST = "EXPOST";


    /**
     * Every field below is created by a FieldFactory.init call on this builder, so it must stay
     * first among the static fields; Java runs static initialisers in textual order, and a field
     * declared above it would see a null builder.
     */
    private static final TreatmentTypeBuilder builder = new TreatmentTypeBuilder("riskAmpereTreatment");
    public static final TreatmentType INSTANCE = builder.getTreatmentType();

    /**
     * A treatment object carries either PORTFOLIO_ID or PORTFOLIO_LOT_ID, depending on which
     * signature it was built for; both link fields are declared so that both signatures can refer
     * to them.
     */
    public static final LinkField PORTFOLIO_ID = FieldFactory.init(builder, "portfolioId", "PORTFOLIO_ID").asLink(PortfolioType.INSTANCE);
    public static final LinkField PORTFOLIO_LOT_ID = FieldFactory.init(builder, "portfolioLotId", "PORTFOLIO_LOT_ID").asLink(PortfolioLotType.INSTANCE);
    public static final LinkField PORTF_CONFIG_ID = FieldFactory.init(builder, "portfConfigId", "PORTF_CONFIG_ID").asLink(TPortfConfigType.INSTANCE);
    public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
    public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate", "CALCUL_DATE").asDate();
    public static final StringField CALCUL_METHOD = FieldFactory.init(builder, "calculMethod", "CALCUL_METHOD").asString();

    static {
        // The functor receives both the portfolio and the lot field together with the launch right
        // and the treatment definition.
        TreatmentsUtils.registerFunctor(INSTANCE,
                new DefaultTreatmentFunctor(PORTFOLIO_ID, PORTFOLIO_LOT_ID, TechUnitRightType.LAUNCH_RISK_AMPERE,
                        TreatmentDefinitionInstances.MO_RISK_AMPERE));
        TreatmentsUtils.registerCategory(TreatmentDefinitionInstances.MO_RISK_AMPERE, 0);
        TreatmentsUtils.registerSequencePreProcessor(INSTANCE, new RiskAmperePreProcessorFactory());

        // Signature 220 is the single-portfolio parameter set, and createTreatmentMo(int, int,
        // ...) stamps objects with this id; the pre-processor also passes 220 when it expands a
        // lot.
        TreatmentsUtils.registerNewSignature(220, INSTANCE)
                .registerParam(PORTFOLIO_ID, TreatmentParameterInstances.PTF_MO)
                .registerParam(PORTF_CONFIG_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(CALCUL_METHOD,TreatmentParameterInstances.CALCUL_PARAMETERS_MO);

        // Signature 22000 differs from 220 only in its first parameter, the lot link in place of
        // the portfolio link; createPortfolioLotTreatmentMo stamps objects with this id.
        TreatmentsUtils.registerNewSignature(22000, INSTANCE)
                .registerParam(PORTFOLIO_LOT_ID, TreatmentParameterInstances.PTF_LOT_MO)
                .registerParam(PORTF_CONFIG_ID, TreatmentParameterInstances.CONFIG_MO)
                .registerParam(CALCUL_DATE, TreatmentParameterInstances.CALCUL_DATE_MO)
                .registerParam(BEGIN_DATE, TreatmentParameterInstances.BEGIN_DATE_MO)
                .registerParam(CALCUL_METHOD,TreatmentParameterInstances.CALCUL_PARAMETERS_MO);
    }

    /**
     * isLot decides how entityId is read. For example, (5, true, ...) builds a signature-22000
     * object with PORTFOLIO_LOT_ID 5 and a null PORTFOLIO_ID, while (5, false, ...) builds a
     * signature-220 object with PORTFOLIO_ID 5.
     */
    public static ManagedObject createTreatmentMo(int entityId, boolean isLot, int portfConfigId, Date calculDate, Date beginDate, String calculMethod) {
        if (isLot)
            return createPortfolioLotTreatmentMo(entityId, portfConfigId, calculDate, beginDate,calculMethod);
        else
            return createTreatmentMo(entityId, portfConfigId, calculDate, beginDate, calculMethod);
    }

    /**
     * Sets the portfolio id and never touches PORTFOLIO_LOT_ID, so the lot branch of the
     * pre-processor depends on what the builder leaves in that field.
     */
    public static ManagedObject createTreatmentMo(int ptfId, int configId, Date calculDate, Date beginDate, String calculMethod) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 220)
                .set(PORTFOLIO_ID, ptfId)
                .set(PORTF_CONFIG_ID, configId)
                .set(CALCUL_DATE, calculDate)
                .set(BEGIN_DATE, beginDate)
                .set(CALCUL_METHOD,calculMethod)
                .getMo();
    }

    private static ManagedObject createPortfolioLotTreatmentMo(int ptfLotID, int configId, Date calculDate, Date beginDate, String calculMethod) {
        return ManagedObjectBuilder.init(INSTANCE)
                .set(INSTANCE.getSignatureIdField(), 22000)
                .set(PORTFOLIO_LOT_ID, ptfLotID)
                .set(PORTFOLIO_ID, (Integer)null)
                .set(PORTF_CONFIG_ID, configId)
                .set(CALCUL_DATE, calculDate)
                .set(BEGIN_DATE, beginDate)
                .set(CALCUL_METHOD,calculMethod)
                .getMo();
    }

    private static class RiskAmperePreProcessorFactory implements SequencePreProcessorFactory {

        /**
         * Only treatmentMo, servicesRepository and db are used here; the other repositories and
         * the message collector are ignored.
         */
        @Override
        public SequencePreProcessor create(ManagedObject treatmentMo, ServicesRepository servicesRepository, Db db,
                                           TaskFunctorRepository provider, TaskFunctorFactoryRepository taskFunctorFactoryRepository, MessageCollector messageCollector) {
            Integer portfLotId = treatmentMo.get(RiskAmpereTreatmentType.PORTFOLIO_LOT_ID);
            // The lot branch runs only when a lot id is present and differs from
            // PortfolioLotType.DEFAULT_ID. A null id or the default id falls through to the
            // all-portfolio branch.
            if (portfLotId != null && !PortfolioLotType.DEFAULT_ID.equals(portfLotId)) {
                // The lambda captures portfLotId and the treatment object, and it reads
                // CALCUL_DATE only when the strategy is invoked. It therefore resolves the lot's
                // content at the calculation date, and changes to that field before invocation are
                // seen.
                final PortfolioLotResolverStrategy resolverStrategy = (service, userId) ->
                        service.resolveAtDate(portfLotId, treatmentMo.get(RiskAmpereTreatmentType.CALCUL_DATE), userId);

                // 220, the single-portfolio signature id, is handed over with the lot field, the
                // portfolio field and the date-based resolver.
                return PortfolioLotPreProcessor.createAttribUsedOnly(RiskAmpereTreatmentType.PORTFOLIO_LOT_ID,
                        RiskAmpereTreatmentType.PORTFOLIO_ID,
                        220, resolverStrategy, servicesRepository, db);
            } else {
                // If there is no portfolio lot, we execute the treatment for all portfolios
                return AllPortfolioPreProcessor.createForAttribUsed(RiskAmpereTreatmentType.PORTFOLIO_ID, db);
            }
        }
    }
}
