/*
 * Shows the outcome of an impact analysis and, once the user picks an option, commits the change,
 * purges impacted results and relaunches work. The constructor builds a display MoSet from the
 * result and dependency set plus cached treatment and workflow data, then builds one tab per
 * impacted entity type and, for screen and treatment changes only, a row of radio buttons. The
 * selected button sets caseSelected and recalculateValuationNow, which complete later reads. For
 * the two delete options complete commits, updates checked workflow executions, saves dependencies
 * and builds an XML purge sequence from the impact results, which it hands to the injected
 * SequenceLauncher.
 */
package com.brabetor.client.impact.impacttrigger;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.components.workflows.ProcessExecTreePanelBuilder;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.types.IATriggerDialogType;
import com.brabetor.client.impact.ImpactBatchWrapper;
import com.brabetor.client.impact.impacttrigger.composite.CompositeImpactTriggerSummaryProvider;
import com.brabetor.client.impact.impacttrigger.firm.FirmImpactTriggerSummaryProvider;
import com.brabetor.client.impact.impacttrigger.portfolio.PtfImpactSummaryTriggerTreeBuilder;
import com.brabetor.client.impact.impacttrigger.share.ShareImpactSummaryTreeBuilder;
import com.brabetor.client.utils.CommitFunctor;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisTriggerTagDataOperationContext;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.impact.ImpactAnalysisDependencyType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequenceXmlWriter;
import com.brabetor.treatments.SequencialTreatments;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * Holds two MoSets: resultAndDependencyMoSet is the caller's source data, while moSet is a
 * separate display set built in loadData, and the option checks below read moSet.
 */
public class ImpactAnalysisResultTriggerPanel extends AbstractJMoPanel {

    /**
     * Receives the XML purge sequence and the user id; the constructor takes one so callers choose
     * whether anything runs.
     */
    public static interface SequenceLauncher {

        /**
         * Ignores both arguments, so complete runs every step except the actual launch.
         */
        public static final SequenceLauncher NULL = (xml, userId) -> {
        };

        /**
         * Passes the sequence to the ProcessWrapperImpl singleton; any exception it throws
         * propagates out of complete.
         */
        public static final SequenceLauncher REAL = (xml, userId) -> {
                ProcessWrapperImpl.getInstance().launchTreatments(xml, userId);
            };

        public void launch(String xml, int userId) throws Exception;
    }

    /**
     * Radio-button choices held in caseSelected; only SAVE_AND_DELETE and SAVE_AND_DELETE_REC_NOW
     * lead complete to purge and launch.
     */
    private static final int CANCEL = 0;
    private static final int SAVE = 1;
    private static final int SAVE_AND_DELETE = 2;
    private static final int SAVE_AND_DELETE_REC_NOW = 3;

    private final MoAccess moAccess;
    /**
     * Source of the impact results and dependencies; complete updates and saves it, and
     * buildSequence reads its results.
     */
    private final MoSet resultAndDependencyMoSet;
    private final SequenceLauncher sequenceLauncher;
    /**
     * Chooses the radio-button labels, and only SCREEN_DATA_CHANGES and TREATMENT_CHANGES show
     * options at all (see comesFromScreen).
     */
    private final IATriggerDialogType.Mode changesMode;
    /**
     * Display set built by loadData; it is null until loadData runs, so loadData must come before
     * createLayout.
     */
    private MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    /**
     * Starts as CANCEL, so on a screen where no button has fired select, doCommit is false and
     * complete returns false.
     */
    private int caseSelected = CANCEL;
    private JMoEditorFactory editorFactory;
    /**
     * Read by buildSequence to decide whether to start the valuation recompute batch.
     */
    private boolean recalculateValuationNow = false;
    /**
     * Set only by createProcessSummaryHierarchy, which runs only when moSet holds process
     * executions; impactWorkflowStatus reads it under the same check.
     */
    private SelectedProcessExecFunctor selectedProcessExecs;

    /**
     * Package-private; the caller passes the launcher, so the panel itself does not decide whether
     * the sequence is really run.
     */
    ImpactAnalysisResultTriggerPanel(MoAccess moAccess, MoSet resultAndDependencyMoSet, SequenceLauncher sequenceLauncher, IATriggerDialogType.Mode changesMode) {
        this.moAccess = moAccess;
        this.resultAndDependencyMoSet = resultAndDependencyMoSet;
        this.sequenceLauncher = sequenceLauncher;
        this.changesMode = changesMode;
        this.selectionHandler = new MoSelectionHandler();
        // Order matters: createLayout reads moSet, which loadData fills.
        loadData();
        createLayout();
    }

    /**
     * True in any mode other than screen and treatment changes, and otherwise only when the chosen
     * option is not cancel.
     */
    boolean doCommit() {
        return !comesFromScreen() || caseSelected != CANCEL;
    }

    /**
     * Returns the commit functor's result, or false when cancelled. Outside screen and treatment
     * modes it only commits, with no purge or launch.
     */
    public boolean complete(CommitFunctor commitFunctor) throws Exception {
        if(!comesFromScreen()){
            return commitFunctor.launchCommit();
        }
        // From a screen, only the two delete options purge and launch anything. Save only commits,
        // and cancel returns false without calling the commit functor.
        if (caseSelected == SAVE) {
            return commitFunctor.launchCommit();
        }
        if (caseSelected == SAVE_AND_DELETE || caseSelected == SAVE_AND_DELETE_REC_NOW) {
            // The commit result is kept and returned at the end, but the steps below run whether
            // or not the commit succeeded.
            boolean commit = commitFunctor.launchCommit();
            // The workflow status update needs full AUDIT_WORKFLOW access and at least one process
            // execution in moSet.
            boolean hasWorkflowStatusRights = moAccess.isFullAccess(TechUnitRightType.AUDIT_WORKFLOW);
            if (hasWorkflowStatusRights && hasWorkflowImpacts()) {
                impactWorkflowStatus();
            }
            // Dependencies are updated and saved before the sequence is built, and buildSequence
            // also reads the dependency ids from the same set.
            ImpactAnalysisTriggerDependencyUtils.updateResultAndDependencies(resultAndDependencyMoSet, moAccess);
            ImpactAnalysisTriggerDependencyUtils.saveMosInDb(resultAndDependencyMoSet.getAll(ImpactAnalysisDependencyType.INSTANCE), moAccess);
            // A null sequence means no result produced a purge treatment, and then nothing is
            // launched.
            final String xmlSequence = buildSequence();
            if (xmlSequence != null) {
                sequenceLauncher.launch(xmlSequence, moAccess.getUserId());
            }
            return commit;
        }
        // Reached for CANCEL and for any other value that is not one of the save options.
        return false;
    }

    @Override
    protected void createLayout() {
        setLayout(new BorderLayout());
        final JTabbedPane impactResultPanel = createTabbedPanel();
        // The editor factory works on the display set moSet, not on the source set.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);
        impactResultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("ResultImpactDialog.title")));
        add(impactResultPanel, BorderLayout.CENTER);
        add(createOptionPanel(), BorderLayout.SOUTH);
    }

    private JPanel createOptionPanel() {
        // Outside screen and treatment modes an empty panel stands in, so no choice is offered and
        // caseSelected stays CANCEL.
        if (!comesFromScreen()) {
            return new JPanel();
        }

        // The visitor fills in resource keys for the mode; createRadioButtonPanel turns them into
        // text with ATRResource.
        final boolean isSaveAndDeleteOnly = hasSaveAndDeleteOnlyCase();
        final MessagesChangeModeVisitor changeModeVisitor = new MessagesChangeModeVisitor();
        changesMode.visit(changeModeVisitor);
        final String saveWithoutDelete = changeModeVisitor.getDontDeleteMessage();
        final String saveDelete = changeModeVisitor.getDeleteMessage();
        final String save = changeModeVisitor.getActionMessage();
        final String cancel = changeModeVisitor.getCancelMessage();

        return createRadioButtonPanel(isSaveAndDeleteOnly, saveWithoutDelete, saveDelete, save, cancel);
    }

    /**
     * Adds buttons in a fixed order: save-without-delete unless hidden, then either the two
     * recalculate buttons or one delete button, then cancel. With every button shown the positions
     * are 0 save, 1 recalculate later, 2 recalculate now, 3 cancel.
     */
    private JPanel createRadioButtonPanel(boolean saveAndDeleteOnly, String saveWithoutDelete, String saveDelete, String saveOrLaunch, String cancel) {
        final GUIGridRadioButtonPanelBuilder radioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(editorFactory);
        radioButtonBuilder.enableDisableAllSubComponents();
        // Hidden when any impact result has IMPACT_CASE set to TRUE, so the user must delete or
        // cancel.
        if (!saveAndDeleteOnly) {
            radioButtonBuilder.addRadioButton(ATRResource.getString(saveWithoutDelete), new CaseSelection(SAVE)).newRow();
        }
        // Both recalculate buttons share the action label and differ only in their suffix; both
        // map to a save-and-delete case.
        if (displayRelaunchMode()) {
            radioButtonBuilder.addRadioButton(ATRResource.getString(saveOrLaunch) + " " + ATRResource.getString("attrSummary.radio.andRecalculateValuationLater"), new CaseSelection(SAVE_AND_DELETE)).newRow()
                    .addRadioButton(ATRResource.getString(saveOrLaunch) + " " + ATRResource.getString("attrSummary.radio.andRecalculateValuationNow"), new CaseSelection(SAVE_AND_DELETE_REC_NOW)).newRow();
            // Recalculating now needs at least one pair of a launch right and impacts of the
            // matching kind. For example, full LAUNCH_GIPS_AUM access with a result of type 15 is
            // enough even if every other right is missing.
            boolean hasLaunchRights = ((moAccess.isFullAccess(TechUnitRightType.LAUNCH_TOTAL_RETURN) && hasTotalReturnImpacts())
                    || (moAccess.isFullAccess(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS) && hasGipsPortfolioReturnImpacts())
                    || (moAccess.isFullAccess(TechUnitRightType.LAUNCH_GIPS_CALCULATION) && hasGipsCompositeResultImpacts())
                    || (moAccess.isFullAccess(TechUnitRightType.LAUNCH_GIPS_AUM) && hasGipsFirmAUMImpacts()));
            if (!hasLaunchRights) {
                // getRadioButton takes the position of addition: "recalculate now" is the third
                // button, or the second when the save-without-delete button is not shown.
                final JRadioButton recalculateNowButton = radioButtonBuilder.getRadioButton(saveAndDeleteOnly ? 1 : 2);
                recalculateNowButton.setEnabled(false);
                recalculateNowButton.setToolTipText(Access.NONE.getFailedMessage("").toString());
            }

        } else {
            // Without relaunchable impacts a single delete option replaces the two recalculate
            // buttons.
            radioButtonBuilder.addRadioButton(ATRResource.getString(saveDelete), new CaseSelection(SAVE_AND_DELETE)).newRow();
        }
        // Cancel is always added last.
        return radioButtonBuilder
                .addRadioButton(ATRResource.getString(cancel), new CaseSelection(CANCEL)).newRow()
                .getPanel();
    }

    /**
     * Only these two modes show options and purge; for any other mode complete just commits.
     */
    private boolean comesFromScreen() {
        return IATriggerDialogType.Mode.SCREEN_DATA_CHANGES == changesMode || IATriggerDialogType.Mode.TREATMENT_CHANGES == changesMode;
    }

    /**
     * Counts only process executions in moSet, which come from the result and dependency MOs added
     * in loadData.
     */
    private boolean hasWorkflowImpacts() {
        final List<ManagedObject> impactResultMos = moSet.getAll(WFProcessExecType.INSTANCE);
        return !impactResultMos.isEmpty();
    }

    /**
     * Decides whether the two recalculate buttons appear and whether buildSequence tags data and
     * may start the recompute batch.
     */
    private boolean displayRelaunchMode() {
        return hasPreCalculationImpacts() || hasTotalReturnImpacts() || hasGipsImpacts() || hasBenchmarkValuationsImpacts();
    }

    /**
     * Each check below queries moSet for impact results whose RESULT_TYPE_ID equals one of the
     * given values; this one matches 8 or 9.
     */
    private boolean hasTotalReturnImpacts() {
        final List<ManagedObject> impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE, new OrFilter(
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 8),
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 9)
        ));
        return !impactResultMos.isEmpty();
    }

    /**
     * Matches result type ids 12, 19 or 17.
     */
    private boolean hasPreCalculationImpacts() {
        final List<ManagedObject> impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE, new OrFilter(
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 12),
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 19),
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 17))
        );
        return !impactResultMos.isEmpty();
    }

    /**
     * Matches result type id 16.
     */
    private boolean hasBenchmarkValuationsImpacts() {
        final List<ManagedObject> impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE,
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 16)
        );
        return !impactResultMos.isEmpty();
    }

    /**
     * True when any of the three checks below finds results of type 13, 14 or 15.
     */
    private boolean hasGipsImpacts() {
        return hasGipsPortfolioReturnImpacts() || hasGipsCompositeResultImpacts() || hasGipsFirmAUMImpacts();
    }

    private boolean hasGipsPortfolioReturnImpacts() {
        final List<ManagedObject> impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE,
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 13)
        );
        return !impactResultMos.isEmpty();
    }

    private boolean hasGipsCompositeResultImpacts() {
        final List<ManagedObject> impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE,
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 14)
        );
        return !impactResultMos.isEmpty();
    }

    private boolean hasGipsFirmAUMImpacts() {
        final List<ManagedObject> impactResultMos = moSet.getAll(ImpactTriggerResultType.INSTANCE,
                new MoFieldFilter(ImpactTriggerResultType.RESULT_TYPE_ID, 15)
        );
        return !impactResultMos.isEmpty();
    }

    /**
     * True when some impact result in moSet has the given ENTITY_TYPE_ID; createTabbedPanel uses
     * it to choose its tabs.
     */
    private boolean hasImpactsFor(Integer entityTypeId) {
        return moSet.hasObjects(ImpactTriggerResultType.INSTANCE, ImpactTriggerResultType.ENTITY_TYPE_ID, entityTypeId);
    }

    /**
     * Scans every result without stopping early; a null or FALSE IMPACT_CASE does not count, and
     * an empty set gives false.
     */
    private boolean hasSaveAndDeleteOnlyCase() {
        boolean isSaveAndDeleteOnly = false;
        final List<ManagedObject> impactMos = moSet.getAll(ImpactTriggerResultType.INSTANCE);
        for (ManagedObject impactMo : impactMos) {
            // Boolean.TRUE.equals keeps a null field value from throwing.
            if (Boolean.TRUE.equals(impactMo.get(ImpactTriggerResultType.IMPACT_CASE))) {
                isSaveAndDeleteOnly = true;
            }
        }
        return isSaveAndDeleteOnly;
    }

    /**
     * Tabs appear in a fixed order and only for entity type ids present among the results; with no
     * matching results the pane has no tabs.
     */
    private JTabbedPane createTabbedPanel() {

        // one tab per impacted entity type id
        final GuiTabbedPanelBuilder impactTabbedBuilder = GuiTabbedPanelBuilder.initHorizontal();
        // Id 11 gets a share tree, id 1 a portfolio tree, and the remaining ids generic summary
        // trees with a provider per type.
        if (hasImpactsFor(11)) {
            impactTabbedBuilder.add(moAccess.getDescriptionHandler().getName(PortfolioShareClassType.INSTANCE),
                    ShareImpactSummaryTreeBuilder.init(moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(1)) {
            impactTabbedBuilder.add(moAccess.getDescriptionHandler().getName(PortfolioType.INSTANCE),
                    PtfImpactSummaryTriggerTreeBuilder.init(moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(4)) {
            // The second argument is a resource key passed to the provider.
            final DefaultImpactTriggerSummaryProvider indexSummaryProvider = new DefaultImpactTriggerSummaryProvider(CompositeIndexType.INSTANCE, "action.indice-caract");
            impactTabbedBuilder.add(moAccess.getDescriptionHandler().getName(CompositeIndexType.INSTANCE),
                    ImpactTriggerSummaryTreeBuilder.init(indexSummaryProvider, moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(2)) {
            final DefaultImpactTriggerSummaryProvider bechmarkSummaryProvider = new DefaultImpactTriggerSummaryProvider(BenchmarkType.INSTANCE, "action.bench-caract");
            impactTabbedBuilder.add(moAccess.getDescriptionHandler().getName(BenchmarkType.INSTANCE),
                    ImpactTriggerSummaryTreeBuilder.init(bechmarkSummaryProvider, moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(60)) {
            impactTabbedBuilder.add(moAccess.getDescriptionHandler().getName(GipsCompositeType.INSTANCE),
                    ImpactTriggerSummaryTreeBuilder.init(new CompositeImpactTriggerSummaryProvider(), moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(58)) {
            impactTabbedBuilder.add(moAccess.getDescriptionHandler().getName(GipsFirmType.INSTANCE),
                    ImpactTriggerSummaryTreeBuilder.init(new FirmImpactTriggerSummaryProvider(), moSet, selectionHandler, moAccess).getTreePanel());
        }

        // The workflow tab is last and is the only place selectedProcessExecs is created.
        if (hasWorkflowImpacts()) {
            impactTabbedBuilder.add(moAccess.getDescriptionHandler().getName(WFProcessType.INSTANCE), createProcessSummaryHierarchy());
        }
        return impactTabbedBuilder.getPanel();
    }

    /**
     * Groups the entity ids of task executions under their process execution and hands that map to
     * the tree builder. For example, two tasks of one process with entity ids 5 and 5 give one
     * entry with [5].
     */
    private JComponent createProcessSummaryHierarchy() {
        final List<ManagedObject> taskExecMos = moSet.getAll(WFTaskExecType.INSTANCE);
        MultiValuesHashMap<ManagedObject, Integer> tmp = new MultiValuesHashMap<ManagedObject, Integer>();
        for (ManagedObject taskExecMo : taskExecMos) {
            final Integer processExecId = taskExecMo.get(WFTaskExecType.PROCESS_EXEC_ID);
            final Integer entityId = taskExecMo.get(WFTaskExecType.ENTITY_ID);
            // Tasks whose process execution is not in moSet are skipped, so they add no entry.
            final ManagedObject processExecMo = moSet.findMo(KeyBuilder.createSingle(WFProcessExecType.INSTANCE, processExecId));
            if (processExecMo == null) {
                continue;
            }
            // contains is called on the result directly, and the check keeps each entity id once
            // per process execution.
            final List<Integer> ptfIds = tmp.get(processExecMo);
            if (!ptfIds.contains(entityId)) {
                tmp.add(processExecMo, entityId);
            }
        }
        // The functor starts with every process execution checked; the tree changes it as the user
        // ticks boxes, and the field keeps it for impactWorkflowStatus.
        final SelectedProcessExecFunctor selectProcessExec = new SelectedProcessExecFunctor(moSet);
        selectedProcessExecs = selectProcessExec;
        return ProcessExecTreePanelBuilder.create(moSet, selectionHandler, moAccess.getDescriptionHandler(), false, MoFilter.ALL, tmp, ATRResource.getString("ptf.locking.date.notValidatedWorkflow"), selectProcessExec);
    }


    @Override
    protected void loadData() {
        // Combines the result and dependency MOs, the cached treatment definition and portfolio
        // configuration types with their Lg types, and every workflow template and process from a
        // query.
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(getResultAndDependencyMos())
                .addAll(moAccess.getFromCache(TreatmentDefinitionType.INSTANCE, TreatmentDefinitionLgType.INSTANCE,
                        TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(WFProcessTemplateType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFProcessTemplateLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(WFProcessType.INSTANCE).selectAll()))
                .getMoSet();
    }
    /**
     * Always false, since changes are applied through complete and its commit functor, not through
     * this panel.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Always false; saving goes through complete.
     */
    @Override
    public boolean commit() {
        return false;
    }

    /**
     * Returns the source set, not the display set built in loadData.
     */
    MoSet getMoSet() {
        return resultAndDependencyMoSet;
    }

    private void impactWorkflowStatus() {
        // Every checked process execution is set to status 6, and each of its task executions to
        // status 1.
        if (hasWorkflowImpacts()) {
            // impacted process executions get status 6, their tasks status 1
            final List<ManagedObject> workflowImpacts = selectedProcessExecs.processExecMos;
            for (ManagedObject processExecMo : workflowImpacts) {
                moSet.update(processExecMo.getKey(), WFProcessExecType.STATUS_ID, 6);
            }
            // Task executions are matched by the ids of the checked process executions, so tasks
            // of unchecked processes keep their status.
            final List<Integer> workflowImpactIds = MoUtils.getValues(workflowImpacts, WFProcessExecType.ID);
            final List<ManagedObject> taskExecMos = moSet.getAll(WFTaskExecType.INSTANCE);
            for (ManagedObject taskExecMo : taskExecMos) {
                if (workflowImpactIds.contains(taskExecMo.get(WFTaskExecType.PROCESS_EXEC_ID))) {
                    moSet.update(taskExecMo.getKey(), WFTaskExecType.STATUS_ID, 1);
                }
            }
        }
        // Persists the status changes made in moSet.
        moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * Returns the purge sequence as XML, or null when it holds no treatments. When recalculate
     * options are shown it also runs the tagging operation and may start the recompute batch, so
     * calling it has side effects even when it returns null.
     */
    private String buildSequence() throws Exception {
        final SequencialTreatments sequenceBuilder = SequenceBuilder.init(ATRResource.getString("ResultImpactDialog.title"));
        final MoList resultMos = resultAndDependencyMoSet.getAll(ImpactTriggerResultType.INSTANCE);
        // Sorts by the ManagedObject natural order, which sets the order of the purge treatments.
        Collections.sort(resultMos);
        for (ManagedObject resultMo : resultMos) {
            buildPurgeSequence(sequenceBuilder, resultMo);
        }
        // The check reads moSet while the results come from the source set, so the tagging runs
        // only when relaunchable impacts were shown.
        if (displayRelaunchMode() && comesFromScreen()) {
            final ImpactAnalysisTriggerTagDataOperationContext context
                    = ImpactAnalysisTriggerTagDataOperationContext.init(resultMos, resultAndDependencyMoSet.getAll(ImpactAnalysisDependencyType.INSTANCE).getUniqueValues(ImpactAnalysisDependencyType.ID),
                            new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            // Set by the "recalculate now" button; a failure to start the batch is shown in a
            // dialog and does not stop the sequence.
            if (recalculateValuationNow) {
                try {
                    ImpactBatchWrapper.getInstance().launchImpactRecomputeValuations(moAccess.getUserId());
                } catch (Exception e) {
                    ExceptionDialog.showException(e);
                }
            }
        }
        // Called after every treatment is added and before the sequence is built.
        sequenceBuilder.allowsWarning();
        final Sequence sequence = sequenceBuilder.get();
        // An empty sequence gives null so complete launches nothing.
        if (sequence.getOrderedTreatments().isEmpty()) {
            return null;
        }
        return SequenceXmlWriter.writeXML(sequence);
    }

    /**
     * The visitor picks a purge treatment from the result's RESULT_TYPE_ID; a type with no purge
     * gives ManagedObject.NULL and adds nothing.
     */
    private void buildPurgeSequence(SequencialTreatments sequenceBuilder, ManagedObject resultMo) {
        final Integer categoryId = resultMo.get(ImpactTriggerResultType.RESULT_TYPE_ID);
        final PurgeTriggerVisitor purgeVisitor = new PurgeTriggerVisitor(resultMo);
        TResultCursorType.visitResultType(categoryId, purgeVisitor);
        final ManagedObject purgeTreatmentMo = purgeVisitor.getPurgeTreatmentMo();
        if (!(ManagedObject.NULL).equals(purgeTreatmentMo)) {
            sequenceBuilder.addTreatment(purgeTreatmentMo);
        }
    }

    /**
     * Combines the MOs MoSetUtils.getAllMos returns for the result type with the impact results
     * that pass both ImpactIdIgnoredFilter and TotalReturnImpactResultFilter.
     */
    private List<ManagedObject> getResultAndDependencyMos() {
        final MoList impactResultMos = resultAndDependencyMoSet.getAll(ImpactTriggerResultType.INSTANCE, new AndFilter(
                new ImpactIdIgnoredFilter(),
                new TotalReturnImpactResultFilter()
        ));
        final List<ManagedObject> resultAndDependencyMos = MoSetUtils.getAllMos(resultAndDependencyMoSet, ImpactTriggerResultType.INSTANCE);
        resultAndDependencyMos.addAll(impactResultMos);
        return resultAndDependencyMos;
    }

    /**
     * Tracks which process executions are checked in the workflow tree, using a list compared with
     * equals.
     */
    private static class SelectedProcessExecFunctor implements MoCheckFunctor {
        private final List<ManagedObject> processExecMos = new ArrayList<ManagedObject>();

        /**
         * Starts with every process execution in the display set checked.
         */
        private SelectedProcessExecFunctor(MoSet moSet) {
            processExecMos.addAll(moSet.getAll(WFProcessExecType.INSTANCE));
        }

        /**
         * Every node can be toggled and no custom renderer is used.
         */
        @Override
        public boolean isChecked(ManagedObject managedObject) {
            return processExecMos.contains(managedObject);
        }

        @Override
        public boolean isEnable(ManagedObject managedObject) {
            return true;
        }

        /**
         * Unchecking removes the MO, so impactWorkflowStatus then leaves that execution and its
         * tasks unchanged.
         */
        @Override
        public void setChecked(ManagedObject managedObject, boolean isChecked) {
            if (isChecked) {
                processExecMos.add(managedObject);
            } else {
                processExecMos.remove(managedObject);
            }
        }

        @Override
        public CustomRenderer getCustomRenderer() {
            return CustomRenderer.NULL;
        }
    }

    /**
     * Ties a radio button to one case code and writes both panel fields the dialog reads.
     */
    private class CaseSelection implements GUIGridRadioButtonPanelBuilder.RadioSelection {

        private final int choice;

        /**
         * Building a selection also writes recalculateValuationNow. Cancel is built last, so the
         * flag is false until select runs.
         */
        private CaseSelection(int choice) {
            this.choice = choice;
            recalculateValuationNow = choice == SAVE_AND_DELETE_REC_NOW;
        }

        /**
         * Records the choice on each call and sets the recompute flag only for the "now" option.
         */
        @Override
        public void select(final boolean isSelected) {
            caseSelected = choice;
            recalculateValuationNow = choice == SAVE_AND_DELETE_REC_NOW;
        }
    }

    /**
     * Maps the change mode to four resource keys; each visit method sets all four, and a getter
     * returns null when no visit method ran.
     */
    private static class MessagesChangeModeVisitor implements IATriggerDialogType.ChangeModeVisitor {
        private String dontDeleteMessage;
        private String deleteMessage;
        private String actionMessage;
        private String cancelMessage;

        /**
         * Treatment changes use launch wording.
         */
        public void visitTreatmentChanges(){
            dontDeleteMessage = "attrSummary.radio.launchWithoutDelete";
            deleteMessage = "attrSummary.radio.launchAndDelete.withoutWorkflowTRAndGIPS";
            actionMessage = "attrSummary.radio.launch";
            cancelMessage = "attrSummary.radio.cancelLaunch";
        }

        /**
         * Screen data changes use save wording.
         */
        public void visitScreenDataChanges(){
            dontDeleteMessage = "attrSummary.radio.saveChangesWithoutDeleteAndRecalculate";
            deleteMessage = "attrSummary.radio.saveChangesAndDelete.withoutWorkflowTRAndGIPS";
            actionMessage = "attrSummary.radio.save";
            cancelMessage = "attrSummary.radio.cancel";

        }

        /**
         * Data-import wording; createOptionPanel shows no buttons in that mode.
         */
        public void visitDataImportDataChanges(){
            dontDeleteMessage = "attrSummary.radio.di.WithoutDeleteAndRecalculate";
            deleteMessage = "attrSummary.radio.Delete.withoutWorkflowTRAndGips";
            actionMessage = "attrSummary.radio.di.doActions";
            cancelMessage = "attrSummary.radio.di.cancel";
        }

        /**
         * These return keys, not text; the caller resolves them with ATRResource.
         */
        String getDeleteMessage() {
            return deleteMessage;
        }

        String getActionMessage() {
            return actionMessage;
        }

        String getCancelMessage() {
            return cancelMessage;
        }

        String getDontDeleteMessage() {
            return dontDeleteMessage;
        }
    }
}
