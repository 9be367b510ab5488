/*
 * Resolves the text of a report prompt according to its type. value starts as the user-defined
 * value, the prompt type dispatches to one visit method, and value then holds the result. Each
 * visit either replaces value with data from the dates, the frequency, the user, the task
 * execution or the current entity, or leaves the user value untouched. Entity-based prompts change
 * value only for tasks that are not global, and date prompts go through the supplied DateFormater.
 */
package com.brabetor.server.reporting.taskfunctors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;

import java.util.Date;

public class PromptVisitor implements TPromptTypeType.Visitor {
    /**
     * Result of the visit; it keeps the user-defined value whenever the visit has nothing to
     * substitute.
     */
    public String value;
    private final Date beginDate;

    private final Date endDate;

    private final ManagedObject frequencyMo;

    private final TaskFunctorTreatmentMoFactory.DataProvider dataProvider;
    private final DateFormater dateFormater;
    private final ServicesRepository servicesRepository;

    /**
     * dataProvider must be non-null, because its service repository is fetched here.
     */
    public PromptVisitor(String userDefinedValue, Date beginDate, Date endDate, ManagedObject frequencyMo, TaskFunctorTreatmentMoFactory.DataProvider dataProvider, DateFormater dateFormater) {
        this.value = userDefinedValue;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.frequencyMo = frequencyMo;
        this.dataProvider = dataProvider;
        this.dateFormater = dateFormater;
        // Fetched once and used only by the two composite prompts.
        this.servicesRepository = dataProvider.getServiceRepository();

    }

    @Override
    public void visitOther() {
        //Nothing
    }

    /**
     * The production date is the end of the period, so endDate is formatted here, not beginDate.
     */
    @Override
    public void visitProductionDate() {
        value = dateFormater.formatDate(endDate);
    }

    @Override
    public void visitBeginDate() {
        value = dateFormater.formatDate(beginDate);
    }

    /**
     * Language, configuration, configuration name, path and currency prompts all keep the user
     * value.
     */
    @Override
    public void visitLanguage() {
    }

    @Override
    public void visitConfiguration() {
    }

    @Override
    public void visitPortfolio() {
        // A global task has no single entity, so the user value is kept; otherwise the entity
        // object is read with portfolio fields.
        if (!dataProvider.isGlobalTask()) {
            value = dataProvider.getEntityMo().get(PortfolioType.CODE);
        }

    }

    @Override
    public void visitPortfolioName() {
        if (!dataProvider.isGlobalTask()) {
            value = dataProvider.getEntityMo().get(PortfolioType.NAME);
        }
    }

    @Override
    public void visitPeriod() {
        // There is no global-task test here, so frequencyMo is read for every task and must be
        // non-null.
        this.value = frequencyMo.get(TFrequencyType.EXT_CODE);

    }

    @Override
    public void visitPeriodName() {
        this.value = frequencyMo.get(TFrequencyType.EXT_NAME);
    }

    @Override
    public void visitConfigurationName() {
    }

    @Override
    public void visitUserId() {
        // Concatenating an empty string turns the id into text, e.g. 7 gives "7".
        this.value = dataProvider.getUserId() + "";
    }

    @Override
    public void visitBenchmark() {
        if (!dataProvider.isGlobalTask()) {
            this.value = dataProvider.getEntityMo().get(BenchmarkType.BENCH_CODE);
        }
    }

    @Override
    public void visitBenchmarkName() {
        if (!dataProvider.isGlobalTask()) {
            this.value = dataProvider.getEntityMo().get(BenchmarkType.BENCH_NAME);
        }
    }

    @Override
    public void visitIndex() {
        if (!dataProvider.isGlobalTask()) {
            this.value = dataProvider.getEntityMo().get(CompositeIndexType.INDEX_CODE);
        }
    }

    @Override
    public void visitIndexName() {
        if (!dataProvider.isGlobalTask()) {
            this.value = dataProvider.getEntityMo().get(CompositeIndexType.INDEX_NAME);
        }
    }

    @Override
    public void visitWFTaskExecId() {
        // Same conversion to text for the task execution id.
        this.value = dataProvider.getTaskExec().get(WFTaskExecType.ID) + "";
    }

    @Override
    public void visitFirm() {
        if (!dataProvider.isGlobalTask()) {
            value = dataProvider.getEntityMo().get(GipsFirmType.CODE);
        }
    }

    @Override
    public void visitFirmName() {
        if (!dataProvider.isGlobalTask()) {
            value = dataProvider.getEntityMo().get(GipsFirmType.NAME);
        }
    }

    @Override
    public void visitComposite() {
        // The entity holds only the composite id; the code comes from the portfolio with that id,
        // fetched through PortfolioManager.
        if (!dataProvider.isGlobalTask()) {
            final Integer compositeId = dataProvider.getEntityMo().get(GipsCompositeType.ID);
            final ManagedObject ptfMo = servicesRepository.get(PortfolioManager.class).getPortfolio(compositeId);
            value = ptfMo.get(PortfolioType.CODE);
        }
    }

    @Override
    public void visitCompositeName() {
        if (!dataProvider.isGlobalTask()) {
            final Integer compositeId = dataProvider.getEntityMo().get(GipsCompositeType.ID);
            final ManagedObject ptfMo = servicesRepository.get(PortfolioManager.class).getPortfolio(compositeId);
            value = ptfMo.get(PortfolioType.NAME);
        }
    }

    @Override
    public void visitPath() {
    }

    @Override
    public void visitCurrency() {
    }

    //TODO faire attention au format des dates
    public interface DateFormater {
        /**
         * Turns the begin and end dates into prompt text; the format is chosen by the
         * implementation.
         */
        String formatDate(Date date);
    }
}
