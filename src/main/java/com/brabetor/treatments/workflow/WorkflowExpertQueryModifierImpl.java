/*
 * Replaces workflow placeholders such as @workflow.portfolioId in query text with values for one
 * period. The constructor captures the period's begin and end dates and fills a
 * keyword-to-modifier map through initModifiers, which subclasses extend. modifyQuery then applies
 * each modifier whose keyword occurs in the text. The static helpers build a throwaway instance
 * with null context and no additional variables, to list the names a task may use, to flag unknown
 * tokens, or to substitute default values.
 */
package com.brabetor.treatments.workflow;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.taskFunctor.TaskFunctorTreatmentMoFactory;
import com.brabetor.treatments.workflow.modifier.BeginDateModifier;
import com.brabetor.treatments.workflow.modifier.CalculDateModifier;
import com.brabetor.treatments.workflow.modifier.Modifier;
import com.brabetor.treatments.workflow.modifier.PeriodCodeModifier;
import com.brabetor.treatments.workflow.modifier.PeriodNameModifier;
import com.brabetor.treatments.workflow.modifier.benchmark.BenchmarkCodeModifier;
import com.brabetor.treatments.workflow.modifier.benchmark.BenchmarkIdModifier;
import com.brabetor.treatments.workflow.modifier.benchmark.BenchmarkNameModifier;
import com.brabetor.treatments.workflow.modifier.composite.CompositeCodeModifier;
import com.brabetor.treatments.workflow.modifier.composite.CompositeIdModifier;
import com.brabetor.treatments.workflow.modifier.composite.CompositeNameModifier;
import com.brabetor.treatments.workflow.modifier.firm.FirmCodeModifier;
import com.brabetor.treatments.workflow.modifier.firm.FirmIdModifier;
import com.brabetor.treatments.workflow.modifier.firm.FirmNameModifier;
import com.brabetor.treatments.workflow.modifier.index.IndexCodeModifier;
import com.brabetor.treatments.workflow.modifier.index.IndexIdModifier;
import com.brabetor.treatments.workflow.modifier.index.IndexNameModifier;
import com.brabetor.treatments.workflow.modifier.portfolio.PortfolioCodeModifier;
import com.brabetor.treatments.workflow.modifier.portfolio.PortfolioIdModifier;
import com.brabetor.treatments.workflow.modifier.portfolio.PortfolioNameModifier;
import com.brabetor.treatments.workflow.modifier.technical.ProcessExecIdModifier;
import com.brabetor.treatments.workflow.modifier.technical.TaskExecIdModifier;
import com.brabetor.treatments.workflow.modifier.technical.UserIdModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorkflowExpertQueryModifierImpl implements WorkflowExpertTextModifier {

    /**
     * The map is keyed by the exact placeholder text. It is package-private so that a subclass can
     * add or overwrite entries after super.initModifiers. A second put under an existing key
     * replaces the first modifier.
     */
    final Map<String, Modifier> modifiers = new HashMap<>();

    private final Date beginDate;
    private final Date endDate;
    private final ManagedObject frequencyMo;
    private final TaskFunctorTreatmentMoFactory.DataProvider dataProvider;
    private final Db db;

    public WorkflowExpertQueryModifierImpl(
        ManagedObject frequencyMo,
        TaskFunctorTreatmentMoFactory.DataProvider dataProvider,
        Db db,
        PeriodImpl period
    ) {
        // With the empty map, only the built-in placeholders are registered.
        this(frequencyMo, dataProvider, Collections.emptyMap(), db, period);
    }

    WorkflowExpertQueryModifierImpl(
        ManagedObject frequencyMo,
        TaskFunctorTreatmentMoFactory.DataProvider dataProvider,
        Map<String, String> additionnalModifiers,
        Db db,
        PeriodImpl period
    ) {
        // period is dereferenced here, so it must be non-null.
        this.beginDate = period.getBeginDate();
        this.endDate = period.getEndDate();
        this.frequencyMo = frequencyMo;
        this.dataProvider = dataProvider;
        // This is called from the constructor, so a subclass override runs before the subclass's
        // own constructor body. It may rely only on the modifiers map, which field initialisation
        // has already created.
        initModifiers(additionnalModifiers);
        this.db = db;
    }

    public static List<String> getAllModifiers(ManagedObject taskMo, ManagedObject processTemplateMo) {
        // Null frequency, provider and db are enough here because only getVariableName and
        // isSupportedByWorkflowTask are called. The empty additional map means additional
        // variables never appear in this list.
        WorkflowExpertQueryModifierImpl workflowExpertQueryModifier = new WorkflowExpertQueryModifierImpl(
            null,
            null,
            null,
            new PeriodImpl(null, null)
        );

        List<String> variableNames = new ArrayList<>();
        for (Modifier modifier : workflowExpertQueryModifier.modifiers.values()) {
            if (modifier.isSupportedByWorkflowTask(taskMo, processTemplateMo)) {
                variableNames.add(modifier.getVariableName());
            }
        }
        // Sorting gives a fixed order despite HashMap iteration, e.g. @workflow.beginDate comes
        // before @workflow.calculDate.
        Collections.sort(variableNames);
        return variableNames;
    }

    public static List<Message> checkQuery(String query, ManagedObject taskMo, ManagedObject processTemplateMo) {

        List<String> supportedKeyWords = getAllModifiers(taskMo, processTemplateMo);
        // A token is '@', letters or digits, a dot, then letters or digits, and matching stops at
        // any other character. For example, '@workflow.firmId,' yields '@workflow.firmId'.
        Matcher matcher = Pattern.compile("@[a-zA-Z0-9]+\\.[a-zA-Z0-9]+").matcher(query);
        boolean tokenFound = false;
        List<Message> messages = new ArrayList<>();
        Set<String> erroneousToken = new HashSet<>();
        while (matcher.find()) {
            tokenFound = true;
            String token = matcher.group();
            // Each unknown token is reported once: for '@x.y ... @x.y' only one error is added,
            // with the token in VAR.
            if (!supportedKeyWords.contains(token) && !erroneousToken.contains(token)) {
                messages.add(Message.error("msg.workflow.query.invalid.variable").set("VAR", token));
                erroneousToken.add(token);
            }
        }
        // A query with no token at all gets a single warning. A query whose tokens are all
        // supported returns an empty list.
        if (!tokenFound) {
            return Collections.singletonList(Message.warning("msg.workflow.query.no.variables"));
        }
        return messages;
    }

    public static String valuateQueryWithDefaultValues(String query) {
        // This is the same null-context instance as in getAllModifiers, so only built-in modifiers
        // take part.
        WorkflowExpertQueryModifierImpl workflowExpertQueryModifier = new WorkflowExpertQueryModifierImpl(
            null,
            null,
            null,
            new PeriodImpl(null, null)
        );
        for (Map.Entry<String, Modifier> stringModifierEntry : workflowExpertQueryModifier.modifiers.entrySet()) {
            String keyword = stringModifierEntry.getKey();
            Modifier modifier = stringModifierEntry.getValue();
            // A modifier runs only if its keyword is in the current text. The base date modifiers
            // insert today's date, and the period code and name modifiers insert -1.
            if (query.contains(keyword)) {
                query = modifier.valuateQueryWithDefaultValues(query);
            }
        }

        return query;
    }

    /**
     * Later puts win on equal keys, which is how subclasses and additional variables override a
     * built-in entry.
     */
    void initModifiers(Map<String, String> additionnalModifiers) {
        modifiers.put(CalculDateModifier.KEYWORD, new CalculDateModifier());
        modifiers.put(BeginDateModifier.KEYWORD, new BeginDateModifier());

        modifiers.put("@workflow.portfolioId", new PortfolioIdModifier());
        modifiers.put("@workflow.portfolioCode", new PortfolioCodeModifier());
        modifiers.put("@workflow.portfolioName", new PortfolioNameModifier());
        modifiers.put("@workflow.benchmarkId", new BenchmarkIdModifier());
        modifiers.put("@workflow.benchmarkCode", new BenchmarkCodeModifier());
        modifiers.put("@workflow.benchmarkName", new BenchmarkNameModifier());
        modifiers.put("@workflow.indexId", new IndexIdModifier());
        modifiers.put("@workflow.indexCode", new IndexCodeModifier());
        modifiers.put("@workflow.indexName", new IndexNameModifier());
        modifiers.put("@workflow.compositeId", new CompositeIdModifier());
        modifiers.put("@workflow.compositeCode", new CompositeCodeModifier());
        modifiers.put("@workflow.compositeName", new CompositeNameModifier());
        modifiers.put("@workflow.firmId", new FirmIdModifier());
        modifiers.put("@workflow.firmCode", new FirmCodeModifier());
        modifiers.put("@workflow.firmName", new FirmNameModifier());

        modifiers.put(PeriodCodeModifier.KEYWORD, new PeriodCodeModifier());
        modifiers.put(PeriodNameModifier.KEYWORD, new PeriodNameModifier());

        modifiers.put("@workflow.taskExecId", new TaskExecIdModifier());
        modifiers.put("@workflow.processExecId", new ProcessExecIdModifier());
        modifiers.put("@workflow.userId", new UserIdModifier());

        // Additional entries are added last, so an additional name equal to a built-in keyword
        // minus its '@' replaces that built-in modifier.
        for (Map.Entry<String, String> entry : additionnalModifiers.entrySet()) {
            // Runs of whitespace become one underscore and '@' is prefixed, so 'fund code' becomes
            // '@fund_code'.
            String key = "@" + entry.getKey().replaceAll("\\s+", "_");
            modifiers.put(key, new AdditionnalModifier(key, entry.getValue()));
        }
    }

    @Override
    public String modifyQuery(String query) {
        // HashMap order is unspecified. When one keyword is a prefix of another, or an inserted
        // value contains a keyword, the result depends on which modifier runs first.
        for (Map.Entry<String, Modifier> stringModifierEntry : modifiers.entrySet()) {
            String keyword = stringModifierEntry.getKey();
            Modifier modifier = stringModifierEntry.getValue();
            // Modifiers with nothing to replace are skipped, so they never touch frequencyMo or
            // db. For example, a query without @workflow.periodCode works with a null frequencyMo.
            if (query.contains(keyword)) {
                query = modifier.modify(query, beginDate, endDate, frequencyMo, dataProvider, db);
            }
        }

        return query;
    }

    /**
     * This modifier holds a caller-supplied name/value pair and literally replaces every
     * occurrence of the '@'-prefixed key with the value, ignoring dates and context.
     */
    private static class AdditionnalModifier implements Modifier {

        private final String keyword;
        private final String value;

        private AdditionnalModifier(String keyword, String value) {
            this.keyword = keyword;
            this.value = value;
        }

        /**
         * Calling equals on the boxed constant means a null treatment id gives false rather than
         * an exception.
         */
        @Override
        public boolean isSupportedByWorkflowTask(ManagedObject taskMo, ManagedObject processTemplateMo) {
            // additional variables are only offered to tasks of treatment 484
            return Integer.valueOf(484).equals(taskMo.get(WFTaskType.TREATMENT_ID));
        }

        @Override
        public String getVariableName() {
            return keyword;
        }

        @Override
        public String modify(String query, Date beginDate, Date endDate, ManagedObject frequencyMo, TaskFunctorTreatmentMoFactory.DataProvider dataProvider, Db db) {
            return query.replace(keyword, value);
        }

        @Override
        public String valuateQueryWithDefaultValues(String query) {
            // Default valuation puts a fixed run of question marks in place of the key.
            return query.replace(keyword, "?????");
        }
    }
}
