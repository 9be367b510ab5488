/*
 * Shows the impact results and impacted workflow executions behind a set of changes, and turns the
 * user's choice into follow-up work. The constructor runs loadData and then createLayout. loadData
 * builds one MoSet from the given results, cached reference data and queried workflow data, and
 * drops repeated impact results. createLayout builds one tree tab per impacted entity type and a
 * workflow tab, followed by nested radio buttons whose selection objects write into three choice
 * fields. The caller then calls doCommit and processSelectedActions, which reset workflow
 * statuses, build a treatment sequence from the same MoSet and pass its XML to the injected
 * SequenceLauncher.
 */
package com.brabetor.client.impact.impact;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.access.ProcessWrapperImpl;
import com.brabetor.client.components.workflows.ProcessExecTreePanelBuilder;
import com.brabetor.client.impact.ImpactBatchWrapper;
import com.brabetor.client.impact.impact.composite.CompositeImpactSummaryTreeBuilder;
import com.brabetor.client.impact.impact.firm.FirmImpactSummaryTreeBuilder;
import com.brabetor.client.impact.impact.portfolio.PtfImpactSummaryTreeBuilder;
import com.brabetor.client.impact.impact.share.ShareImpactSummaryTreeBuilder;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.MoCheckFunctor;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldExcludedFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisTagDataOperationContext;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.impact.TResultCursorType;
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
import com.brabetor.treatments.repository.WorkflowTreatmentType;
import com.brabetor.treatments.repository.utils.CalculDate;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Panel summarizing the impacts of changes on results, with one tab per impacted entity type
 * and one for impacted workflows, and letting the user choose how to handle these impacts.
 */
public class ImpactAnalysisResultPanel extends AbstractJMoPanel {

    /**
     * Top-level choices stored in caseSelected; CANCEL is also the starting value, so doCommit
     * stays false until a radio button writes another value.
     */
    private static final int CANCEL                 = 0;
    private static final int SAVE                   = 1;
    private static final int SAVE_AND_DELETE        = 2;

    /**
     * Sub-choice for impacted workflows; these values also serve as button indexes, because the
     * invalidate button is added first (index 0) and the relaunch button second (index 1).
     */
    private static final int WORKFLOW_INVALIDATE    = 0;
    private static final int WORKFLOW_RELAUNCH      = 1;

    /**
     * Sub-choice for total return or GIPS results; unlike the workflow constants these are not
     * button indexes, since the "later" button is added first and so sits at index 0.
     */
    private static final int TOTAL_RETURN_OR_GIPS_RECALCULATE_NOW   = 0;
    private static final int TOTAL_RETURN_OR_GIPS_RECALCULATE_LATER = 1;

    /**
     * Receives the generated sequence XML together with the user id; NULL drops it, and REAL hands
     * it to ProcessWrapperImpl to launch the treatments.
     */
    public interface SequenceLauncher {

        SequenceLauncher NULL = (xml, userId) -> {};

        SequenceLauncher REAL = (xml, userId) -> ProcessWrapperImpl.getInstance().launchTreatments(xml, userId);

        void launch(String xml, int userId) throws Exception;

    }

    private final MoAccess                       moAccess;
    /**
     * Impact result objects supplied by the caller; loadData copies them into moSet and then
     * empties this collection.
     */
    private final Collection<ManagedObject>      resultMos;
    /**
     * Called by processSelectedActions only when buildSequence returns a non-null XML string.
     */
    private final SequenceLauncher               sequenceLauncher;
    /**
     * Chooses the radio button labels through MessagesChangeModeVisitor and decides whether
     * relaunch, tagging and recompute options are offered.
     */
    private final ResultImpactDialog.Mode        changesMode;

    /**
     * Single object store shared by the tree builders, the editor factory and every has*Impacts
     * query; replaced by loadData.
     */
    private MoSet                                moSet;
    /**
     * Shared by every tab's tree and by the editor factory, so selection is common to all views.
     */
    private final MoSelectionHandler             selectionHandler;
    private int                                  caseSelected = CANCEL;
    private int                                  workflowCaseSelected = WORKFLOW_INVALIDATE;
    /**
     * Defaults to "later", so when the user never touches that sub-panel no recompute batch is
     * launched.
     */
    private int                                  totalReturnOrGipsCaseSelected = TOTAL_RETURN_OR_GIPS_RECALCULATE_LATER;
    /**
     * Assigned only when the workflow tab is built; holds the process executions still checked in
     * that tree.
     */
    private SelectedProcessExecFunctor           selectProcessExec;
    /**
     * Needed by every radio button builder, so it must exist before createOptionPanel runs.
     */
    private JMoEditorFactory                     editorFactory;

    /**
     * Package-private; expects non-null arguments, and resultMos must be a mutable collection
     * because loadData clears it.
     */
    ImpactAnalysisResultPanel(final MoAccess          moAccess,
                              final Collection<ManagedObject> resultMos,
                              final SequenceLauncher sequenceLauncher,
                              final ResultImpactDialog.Mode changesMode) {
        this.moAccess = moAccess;
        this.resultMos = resultMos;
        this.sequenceLauncher = sequenceLauncher;
        this.changesMode = changesMode;
        this.selectionHandler = new MoSelectionHandler();

        // loadData must run first because createLayout and every has*Impacts check read moSet.
        loadData();
        createLayout();
    }

    /**
     * True for both SAVE and SAVE_AND_DELETE; the caller is expected to commit its own changes
     * when this holds.
     */
    boolean doCommit() {
        return caseSelected != CANCEL;
    }

    /**
     * Does nothing for SAVE or CANCEL; for SAVE_AND_DELETE it may write workflow statuses before
     * building and launching the treatment sequence.
     */
    void processSelectedActions() throws Exception {
        if (caseSelected != SAVE_AND_DELETE) {
            return;
        }

        // Workflow statuses are only changed with audit rights and when workflows are impacted
        boolean hasWorkflowStatusRights = moAccess.isFullAccess(TechUnitRightType.AUDIT_WORKFLOW);
        if (hasWorkflowStatusRights && hasWorkflowImpacts()) {
            impactWorkflowStatus();
        }

        // buildSequence also runs the tagging operation and the optional recompute launch, so
        // these side effects happen even when it returns null.
        String xmlSequence = buildSequence();
        if (xmlSequence != null) {
            sequenceLauncher.launch(xmlSequence, moAccess.getUserId());
        }
    }

    /**
     * Adds the tabs and then the option panel; editorFactory is created between the two because
     * the option panel's radio builders read it.
     */
    @Override
    protected void createLayout() {
        this.setLayout(new BorderLayout());

        JTabbedPane impactResultPanel = createTabbedPanel();
        impactResultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("ResultImpactDialog.title")));

        this.editorFactory = new JMoEditorFactory(moSet, selectionHandler, moAccess.getDescriptionHandler(), false);

        this.add(impactResultPanel, BorderLayout.CENTER);

        this.add(createOptionPanel(), BorderLayout.SOUTH);
    }

    private JPanel createOptionPanel() {
        // An impact result flagged as impact case removes the "save without delete" option.
        boolean isSaveAndDeleteOnly                 = hasSaveAndDeleteOnlyCase();
        boolean hasWorkflowStatusRights             = moAccess.isFullAccess(TechUnitRightType.AUDIT_WORKFLOW);
        MessagesChangeModeVisitor changeModeVisitor = new MessagesChangeModeVisitor();
        // The visitor's getters return null until one of its visit methods has run, so this call
        // must come before they are read.
        changesMode.visit(changeModeVisitor);
        String saveWithoutDelete                    = changeModeVisitor.getDontDeleteMessage();
        String saveDelete                           = changeModeVisitor.getDeleteMessage();
        String save                                 = changeModeVisitor.getActionMessage();
        String cancel                               = changeModeVisitor.getCancelMessage();
        // The workflow sub-panel also needs audit rights, matching the condition
        // processSelectedActions uses before changing statuses.
        return createRadioButtonPanel(isSaveAndDeleteOnly,
                                      saveWithoutDelete,
                                      saveDelete,
                                      save,
                                      cancel,
                                      hasWorkflowStatusRights && hasWorkflowImpacts(),
                                      hasTotalReturnOrGipsImpacts(),
                                      hasOtherResultImpacts());
    }

    /**
     * Message arguments are resource keys, resolved here with ATRResource.getString; the radio
     * buttons appear in the order save, save-and-delete, cancel.
     */
    private JPanel createRadioButtonPanel(final boolean isSaveAndDeleteOnly,
                                          final String saveWithoutDelete,
                                          final String saveDelete,
                                          final String save,
                                          final String cancel,
                                          final boolean hasWorkflow,
                                          final boolean hasTotalReturnAndStatistics,
                                          final boolean hasOtherResultImpacts) {
        GUIGridRadioButtonPanelBuilder radioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(this.editorFactory);
        radioButtonBuilder.enableDisableAllSubComponents();

        // When any result is an impact case only the deleting and cancel options remain.
        if (!isSaveAndDeleteOnly) {
            radioButtonBuilder.addRadioButton(ATRResource.getString(saveWithoutDelete), new CaseSelection
                    (SAVE)).newRow();
        }

        // Without workflow or total return/GIPS impacts the delete choice is a plain radio button;
        // otherwise it carries a nested panel of sub-choices, and the other-results panel only
        // ever appears inside that nested panel.
        if (!hasWorkflow && !hasTotalReturnAndStatistics) {
            radioButtonBuilder.addRadioButton(ATRResource.getString(saveDelete), new CaseSelection(SAVE_AND_DELETE)).newRow();
        } else {
            JPanel panel = createRadioButtonPanelsForResults(hasWorkflow, hasTotalReturnAndStatistics, hasOtherResultImpacts);
            radioButtonBuilder.addRadioButton(ATRResource.getString(save), panel, new CaseSelection(SAVE_AND_DELETE), true).newRow();
        }

        return radioButtonBuilder.addRadioButton(ATRResource.getString(cancel), new CaseSelection(CANCEL)).newRow().getPanel();
    }

    /**
     * Stacks up to three sub-panels in a fixed order: workflow, total return/GIPS, other results.
     */
    private JPanel createRadioButtonPanelsForResults(boolean hasWorkflow,
                                                     boolean hasTotalReturnAndStatistics,
                                                     boolean hasOtherResultImpacts) {
        GUIGridPanelBuilder panelBuilder = GUIGridPanelBuilder.init();
        if (hasWorkflow) {
            panelBuilder.add(createWorkflowRadioButtonPanel());
        }
        if (hasTotalReturnAndStatistics) {
            panelBuilder.add(createTotalReturnOrGipsRadioButtonPanel());
        }
        if (hasOtherResultImpacts) {
            panelBuilder.add(createOtherResultsRadioButtonPanel());
        }
        return panelBuilder.getFilledPanel();
    }

    /**
     * Builds the invalidate/relaunch pair; invalidate is the default held by workflowCaseSelected.
     */
    private JPanel createWorkflowRadioButtonPanel() {
        GUIGridRadioButtonPanelBuilder radioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(this.editorFactory);

        boolean hasLaunchRights = moAccess.isFullAccess(TechUnitRightType.WORKFLOW_PROCESS_RUN);

        radioButtonBuilder.addRadioButton(ATRResource.getString("attrSummary.radio.saveChangesAndDelete.withWorkflow.invalidate"), new
                WorkflowCaseSelection(WORKFLOW_INVALIDATE)).newRow();

        // The same condition, missing run rights or changes coming from a treatment, drives both
        // the relaunch button's enable functor and its failed-access tooltip.
        boolean comesFromTreatment = ResultImpactDialog.Mode.TREATMENT_CHANGES == changesMode;
        radioButtonBuilder.setEnableFunctor(() -> !hasLaunchRights || comesFromTreatment).addRadioButton(ATRResource.getString(
                "attrSummary.radio.saveChangesAndDelete.withWorkflow.relaunch"), new WorkflowCaseSelection(
                WORKFLOW_RELAUNCH)).newRow();

        if (!hasLaunchRights || comesFromTreatment) {
            // WORKFLOW_RELAUNCH is used here as the button index 1, which holds only while the
            // relaunch button is added second.
            radioButtonBuilder.getRadioButton(WORKFLOW_RELAUNCH).setToolTipText(Access.NONE.getFailedMessage("").toString());
        }

        JPanel panel = radioButtonBuilder.getPanel();
        panel.setName("workflowRadioButtonPanel");
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Workflow")));
        return panel;
    }

    /**
     * Builds the later/now pair for total return or GIPS results; the later button is built first
     * and gets its own enable functor before the now button's functor is set.
     */
    private JPanel createTotalReturnOrGipsRadioButtonPanel() {
        GUIGridRadioButtonPanelBuilder radioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(this.editorFactory);

        boolean doesNotComeFromScreen = !comesFromScreen();
        // True when at least one launch right matches an impact of its kind; for example, holding
        // only LAUNCH_GIPS_AUM with a result of type id 15 present is enough.
        boolean hasLaunchRights =  (moAccess.isFullAccess(TechUnitRightType.LAUNCH_TOTAL_RETURN) && hasTotalReturnImpacts())
                                || (moAccess.isFullAccess(TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS) && hasGipsPortfolioReturnImpacts())
                                || (moAccess.isFullAccess(TechUnitRightType.LAUNCH_GIPS_CALCULATION) && hasGipsCompositeResultImpacts())
                                || (moAccess.isFullAccess(TechUnitRightType.LAUNCH_GIPS_AUM) && hasGipsFirmAUMImpacts());

        radioButtonBuilder.setEnableFunctor(() -> doesNotComeFromScreen).addRadioButton(ATRResource.getString(
                "attrSummary.radio.saveChangesAndRecalculateLater"), new TotalReturnOrGipsCaseSelection(
                TOTAL_RETURN_OR_GIPS_RECALCULATE_LATER)).newRow()
                                  .setEnableFunctor(() -> !hasLaunchRights || doesNotComeFromScreen)
                                  .addRadioButton(ATRResource.getString("attrSummary.radio.saveChangesAndRecalculateNow"), new TotalReturnOrGipsCaseSelection(TOTAL_RETURN_OR_GIPS_RECALCULATE_NOW));

        // Button indexes follow the order of addition: 0 is "later", 1 is "now"
        if (!hasLaunchRights) {
            radioButtonBuilder.getRadioButton(1).setToolTipText(Access.NONE.getFailedMessage("").toString());
        }
        // Outside screen changes both buttons get the actions-disabled tooltip, which replaces the
        // failed-access tooltip set just above on button 1.
        if (doesNotComeFromScreen) {
            String toolTipText = ATRResource.getString("ResultImpactDialog.actionsDisabled");
            radioButtonBuilder.getRadioButton(0).setToolTipText(toolTipText);
            radioButtonBuilder.getRadioButton(1).setToolTipText(toolTipText);
        }

        JPanel panel = radioButtonBuilder.getPanel();
        panel.setName("totalReturnRadioButtonPanel");
        String totalReturn;
        // The panel is only built when some total return or GIPS impact exists, so the final
        // branch covers the GIPS-only case.
        if (hasTotalReturnImpacts() && hasGipsImpacts()) {
            totalReturn = ATRResource.getString("totalReturnAndGips");
        } else if (hasTotalReturnImpacts()){
            totalReturn = ATRResource.getString("totalReturn");
        } else {
            totalReturn = ATRResource.getString("gipsResults");
        }
        panel.setBorder(BorderFactory.createTitledBorder(totalReturn));
        return panel;
    }

    /**
     * Only screen data changes lead to tagging the results and possibly launching the recompute
     * batch in buildSequence.
     */
    private boolean comesFromScreen() {
        return changesMode == ResultImpactDialog.Mode.SCREEN_DATA_CHANGES;
    }

    /**
     * A single radio button whose RadioSelection.NULL leaves every choice field unchanged when
     * selected.
     */
    private JPanel createOtherResultsRadioButtonPanel() {
        GUIGridRadioButtonPanelBuilder radioButtonBuilder = GUIGridRadioButtonPanelBuilder.init(this.editorFactory);

        radioButtonBuilder.addRadioButton(ATRResource.getString("attrSummary.radio.Delete.withoutWorkflowTRAndGips"),
                                          GUIGridRadioButtonPanelBuilder.RadioSelection.NULL).newRow();

        JPanel panel = radioButtonBuilder.getPanel();
        panel.setName("otherResultsRadioButtonPanel");
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("otherResults")));
        return panel;
    }

    /**
     * Any WFProcessExec object in moSet counts as a workflow impact.
     */
    private boolean hasWorkflowImpacts() {
        List impactResultMos = moSet.getAll(WFProcessExecType.INSTANCE);
        return !impactResultMos.isEmpty();
    }

    private boolean hasTotalReturnOrGipsImpacts() {
        return hasTotalReturnImpacts() || hasGipsImpacts();
    }

    /**
     * Looks for impact results whose result type id is 8, 9 or 12.
     */
    private boolean hasTotalReturnImpacts() {
        List impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new OrFilter(
                new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, 8),
                new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, 9),
                new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, 12)));
        return !impactResultMos.isEmpty();
    }

    /**
     * Combines result type ids 13, 14 and 15, each also checked on its own against its launch
     * right in createTotalReturnOrGipsRadioButtonPanel.
     */
    private boolean hasGipsImpacts() {
        return hasGipsPortfolioReturnImpacts() || hasGipsCompositeResultImpacts() || hasGipsFirmAUMImpacts();
    }

    private boolean hasGipsPortfolioReturnImpacts() {
        List impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, 13));
        return !impactResultMos.isEmpty();
    }

    private boolean hasGipsCompositeResultImpacts() {
        List impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, 14));
        return !impactResultMos.isEmpty();
    }

    private boolean hasGipsFirmAUMImpacts() {
        List impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new MoFieldFilter(ImpactResultType.RESULT_TYPE_ID, 15));
        return !impactResultMos.isEmpty();
    }

    /**
     * True when any impact result has a result type id outside the six handled by the total return
     * and GIPS checks; returns false when there are no impact results.
     */
    private boolean hasOtherResultImpacts() {
        List impactResultMos = moSet.getAll(
                ImpactResultType.INSTANCE,
                new AndFilter(
                        new MoFieldExcludedFilter(ImpactResultType.RESULT_TYPE_ID, 8),
                        new MoFieldExcludedFilter(ImpactResultType.RESULT_TYPE_ID, 9),
                        new MoFieldExcludedFilter(ImpactResultType.RESULT_TYPE_ID, 12),
                        new MoFieldExcludedFilter(ImpactResultType.RESULT_TYPE_ID, 13),
                        new MoFieldExcludedFilter(ImpactResultType.RESULT_TYPE_ID, 14),
                        new MoFieldExcludedFilter(ImpactResultType.RESULT_TYPE_ID, 15)
                )
        );
        return !impactResultMos.isEmpty();
    }

    /**
     * Checks whether any impact result has the given entity type id; createTabbedPanel uses it to
     * decide which tabs to add.
     */
    private boolean hasImpactsFor(final Integer entityTypeId) {
        return moSet.hasObjects(ImpactResultType.INSTANCE, ImpactResultType.ENTITY_TYPE_ID, entityTypeId);
    }

    private boolean hasSaveAndDeleteOnlyCase() {
        boolean isSaveAndDeleteOnly = false;
        // True as soon as one impact result is flagged as impact case
        List<ManagedObject> impactMos = moSet.getAll(ImpactResultType.INSTANCE);
        for (ManagedObject impactMo:impactMos) {
            // A null or FALSE flag leaves the result false, and an empty result list gives false.
            if (Boolean.TRUE.equals(impactMo.get(ImpactResultType.IMPACT_CASE))) {
                isSaveAndDeleteOnly = true;
            }
        }

        return isSaveAndDeleteOnly;
    }

    /**
     * Tabs are added in a fixed order for entity type ids 1, 11, 60 and 58, then workflows, each
     * titled with the description of the matching object type.
     */
    private JTabbedPane createTabbedPanel() {
        GuiTabbedPanelBuilder impactTabbedBuilder = GuiTabbedPanelBuilder.initHorizontal();

        if (hasImpactsFor(1)) {
            impactTabbedBuilder.add(
                    moAccess.getDescriptionHandler().getName(PortfolioType.INSTANCE),
                    PtfImpactSummaryTreeBuilder.init(moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(11)) {
            impactTabbedBuilder.add(
                    moAccess.getDescriptionHandler().getName(PortfolioShareClassType.INSTANCE),
                    ShareImpactSummaryTreeBuilder.init(moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(60)) {
            impactTabbedBuilder.add(
                    moAccess.getDescriptionHandler().getName(GipsCompositeType.INSTANCE),
                    CompositeImpactSummaryTreeBuilder.init(moSet, selectionHandler, moAccess).getTreePanel());
        }
        if (hasImpactsFor(58)) {
            impactTabbedBuilder.add(
                    moAccess.getDescriptionHandler().getName(GipsFirmType.INSTANCE),
                    FirmImpactSummaryTreeBuilder.init(moSet, selectionHandler, moAccess).getTreePanel());
        }

        if (hasWorkflowImpacts()) {
            impactTabbedBuilder.add(
                    moAccess.getDescriptionHandler().getName(WFProcessType.INSTANCE),
                    createProcessSummaryHierarchy());
        }

        return impactTabbedBuilder.getPanel();
    }


    /**
     * Builds the tree of impacted process executions, each one mapped to the ids of the entities
     * of its task executions. All process executions start checked.
     */
    private JComponent createProcessSummaryHierarchy() {
        List<ManagedObject> taskExecMos = moSet.getAll(WFTaskExecType.INSTANCE);
        // Maps each process execution object to the distinct entity ids of its task executions;
        // for example, two task executions of one process for entity 3 add 3 only once.
        MultiValuesHashMap<ManagedObject, Integer> tmp = new MultiValuesHashMap<>();
        for (ManagedObject taskExecMo : taskExecMos) {
            Integer processExecId = taskExecMo.get(WFTaskExecType.PROCESS_EXEC_ID);
            Integer entityId = taskExecMo.get(WFTaskExecType.ENTITY_ID);
            ManagedObject processExecMo = moSet.findMo(KeyBuilder.createSingle(WFProcessExecType.INSTANCE, processExecId));
            // Task executions whose process execution is not in moSet are left out of the tree.
            if (processExecMo == null) {
                continue;
            }
            List ptfIds = tmp.<Integer>get(processExecMo);
            if (!ptfIds.contains(entityId)) {
                tmp.add(processExecMo, entityId);
            }
        }
        // Created from every WFProcessExec in moSet and passed to the tree builder, which calls it
        // when the user toggles rows; buildSequence later reads its list.
        selectProcessExec = new SelectedProcessExecFunctor(moSet);
        return ProcessExecTreePanelBuilder.create(
                moSet,
                selectionHandler,
                moAccess.getDescriptionHandler(),
                false,
                MoFilter.ALL,
                tmp,
                ATRResource.getString("ptf.locking.date.notValidatedWorkflow"),
                selectProcessExec);
    }

    /**
     * Identity of an impact result used by loadData to spot repeats: two results with equal
     * entity, entity type, result type, calculation and modification dates are the same key.
     */
    private static class ImpactKey {
        private final Integer        entityId;
        private final Integer        entityTypeId;
        private final Integer        resultTypeId;
        private final Date           calculDate;
        private final Date           modificationDate;

        ImpactKey(final ManagedObject resultImpactMo) {
            entityId         = resultImpactMo.get(ImpactResultType.ENTITY_ID);
            entityTypeId     = resultImpactMo.get(ImpactResultType.ENTITY_TYPE_ID);
            resultTypeId     = resultImpactMo.get(ImpactResultType.RESULT_TYPE_ID);
            calculDate       = resultImpactMo.get(ImpactResultType.CALCUL_DATE);
            modificationDate = resultImpactMo.get(ImpactResultType.MODIFICATION_DATE);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ImpactKey)) {
                return false;
            }

            final ImpactKey otherKey = (ImpactKey)o;

            // Every field is dereferenced, so all five values must be non-null on impact results
            // of setting type 2, the only ones turned into keys.
            return entityId.equals(otherKey.entityId)
                   && entityTypeId.equals(otherKey.entityTypeId)
                   && resultTypeId.equals(otherKey.resultTypeId)
                   && calculDate.equals(otherKey.calculDate)
                   && modificationDate.equals(otherKey.modificationDate);
        }

        /**
         * Combines the same five fields as equals with the usual multiply-by-31 scheme, keeping
         * equal keys in the same hash bucket.
         */
        @Override
        public int hashCode() {
            int result = entityId.hashCode();
            result = 31 * result + entityTypeId.hashCode();
            result = 31 * result + resultTypeId.hashCode();
            result = 31 * result + calculDate.hashCode();
            result = 31 * result + modificationDate.hashCode();
            return result;
        }

    }

    @Override
    protected void loadData() {
        // Puts the given results, cached treatment definitions and portfolio configurations, and
        // all process templates and processes into one MoSet.
        this.moSet =
                MoSetBuilder.init(moAccess.getLocale())
                        .addAll(resultMos)
                        .addAll(moAccess.getFromCache(
                                TreatmentDefinitionType.INSTANCE,
                                TreatmentDefinitionLgType.INSTANCE,
                                TPortfConfigType.INSTANCE,
                                TPortfConfigLgType.INSTANCE))
                        .addAll(moAccess.runQueries(
                                moAccess.startQuery(WFProcessTemplateType.INSTANCE).selectAll(),
                                moAccess.startQuery(WFProcessTemplateLgType.INSTANCE).selectAll(),
                                moAccess.startQuery(WFProcessType.INSTANCE).selectAll()))
                        .getMoSet();

        final Set<ImpactKey> impactKeys = new HashSet<>();

        // Impact results of setting type 2 are kept only once per key
        final MoList impactResultMos = moSet.getAll(ImpactResultType.INSTANCE, new MoFilter() {
            @Override
            public boolean accept(final ManagedObject impactResultMo) {
                if (IntegerUtils.equals(
                        impactResultMo.get(ImpactResultType.SETTING_TYPE_ID), 2)) {
                    // Set.add returns false when an equal key is already present, so the filter
                    // rejects the later duplicates; results of any other setting type are always
                    // kept.
                    return impactKeys.add(new ImpactKey(impactResultMo));
                }

                return true;
            }
        });
        // Replaces the ImpactResult objects in moSet with the filtered list, leaving the other
        // object types untouched.
        moSet.reset(new ObjectType[]{ImpactResultType.INSTANCE}, impactResultMos);

        // The caller's collection is emptied here, so it must not be read after constructing this
        // panel.
        resultMos.clear(); // we don't need it anymore
    }

    /**
     * The panel reports no edits of its own; the user's decision is read through doCommit and
     * processSelectedActions.
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * Returns false without saving anything; changes are saved by impactWorkflowStatus via
     * applyChanges.
     */
    @Override
    public boolean commit() {
        return false;
    }


    /** Resets the status of the impacted process and task executions and saves the changes. */
    private void impactWorkflowStatus() {
        if (hasWorkflowImpacts()) {
            List<ManagedObject> workflowImpacts = moSet.getAll(WFProcessExecType.INSTANCE);
            for (ManagedObject processExecMo:workflowImpacts) {
                // Every process execution in moSet gets status 6, whether or not it is still
                // checked in the workflow tree.
                moSet.update(processExecMo.getKey(), WFProcessExecType.STATUS_ID, 6);
            }
            List<ManagedObject> taskExecMos = moSet.getAll(WFTaskExecType.INSTANCE);
            for (ManagedObject taskExecMo:taskExecMos) {
                // Likewise every task execution in moSet gets status 1.
                moSet.update(taskExecMo.getKey(), WFTaskExecType.STATUS_ID, 1);
            }
        }
        // Runs even when there were no workflow impacts, saving whatever changes moSet holds with
        // the default audit comment.
        moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * Build the sequence of treatments purging the impacted results and relaunching the selected workflows.
     * @return The generated treatments sequence XML, or null when there is no treatment to launch
     */
    private String buildSequence() throws Exception {
        SequencialTreatments sequenceBuilder = SequenceBuilder.init(ATRResource.getString("ResultImpactDialog.title"));
        MoList impactResultMos = moSet.getAll(ImpactResultType.INSTANCE);
        // Sorting first fixes the order in which purge treatments are added to the sequence.
        Collections.sort(impactResultMos);

        for (ManagedObject resultMo : impactResultMos) {
            Integer categoryId = resultMo.get(ImpactResultType.RESULT_TYPE_ID);
            PurgeVisitor purgeVisitor = new PurgeVisitor(resultMo, sequenceBuilder);
            // Dispatches on the result type id to PurgeVisitor, which is given the result and the
            // shared sequence builder.
            TResultCursorType.visitResultType(categoryId, purgeVisitor);
        }
        // The hasWorkflowImpacts check comes first, so selectProcessExec is only read when the
        // workflow tab, and with it the functor, was built.
        if (hasWorkflowImpacts() && !selectProcessExec.processExecMos.isEmpty()) {
            if (shouldRelaunchWorkflows()) {
                List<ManagedObject> processMos = new ArrayList<>(selectProcessExec.processExecMos);
                // Sorted by production date, so relaunch treatments are added earliest production
                // date first.
                processMos.sort(new MoFieldComparator(WFProcessExecType.PRODUCTION_DATE));

                // Sub processes whose parent process is relaunched are not relaunched explicitly
                List toBeStartedIds = MoUtils.getValues(processMos, WFProcessExecType.ID);
                for (ManagedObject processExec : processMos) {
                    Integer parentProcessExecId = processExec.get(WFProcessExecType.PARENT_EXEC_ID);
                    // Example: with checked executions 5 (no parent) and 9 (parent 5), only 5 is
                    // added; if 9's parent were 4 and 4 were unchecked, 9 would be added.
                    if (parentProcessExecId != null && toBeStartedIds.contains(parentProcessExecId)) {
                        continue;
                    }
                    // Each relaunch treatment carries the process instance id and the execution's
                    // production date.
                    sequenceBuilder.addTreatment(
                            WorkflowTreatmentType.initWorkflowProcess()
                                    .processId(processExec.get(WFProcessExecType.PROCESS_INSTANCE_ID))
                                    .productionDate(CalculDate.fromDate(processExec.get(WFProcessExecType.PRODUCTION_DATE)))
                                    .getTreatmentMo());
                }
            }
        }

        // Tagging runs over all impact results, with errors reported through a dialog owned by
        // this panel.
        if (hasTotalReturnOrGipsImpacts() && comesFromScreen()) {
            ImpactAnalysisTagDataOperationContext context =
                    ImpactAnalysisTagDataOperationContext.init(impactResultMos, new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            // The recompute batch is launched directly with the impact id from the tagging
            // context, not added to the sequence.
            if (shouldRecalculateTotalReturnOrGipsNow()) {
                ImpactBatchWrapper.getInstance().launchRecomputeAfterImpactAnalysisNow(context.getImpactId(), moAccess.getUserId());
            }
        }

        sequenceBuilder.allowsWarning();

        Sequence sequence = sequenceBuilder.get();
        // With no treatments there is nothing to launch, and processSelectedActions skips the
        // launcher when it gets null.
        if (sequence.getOrderedTreatments().isEmpty()) {
            return null;
        } else {
            return SequenceXmlWriter.writeXML(sequence);
        }
    }

    private boolean shouldRelaunchWorkflows() {
        return workflowCaseSelected == WORKFLOW_RELAUNCH;
    }

    private boolean shouldRecalculateTotalReturnOrGipsNow() {
        return totalReturnOrGipsCaseSelected == TOTAL_RETURN_OR_GIPS_RECALCULATE_NOW;
    }

    /**
     * Keeps the checked process executions in a list, so isChecked and setChecked rely on
     * ManagedObject equality.
     */
    private static class SelectedProcessExecFunctor implements MoCheckFunctor {

        private final List<ManagedObject> processExecMos = new ArrayList<>();


        private SelectedProcessExecFunctor(MoSet moSet) {
            processExecMos.addAll(moSet.getAll(WFProcessExecType.INSTANCE));
        }

        @Override
        public boolean isChecked(ManagedObject managedObject) {
            return processExecMos.contains(managedObject);
        }

        @Override
        public boolean isEnable(ManagedObject managedObject) {
            return true;
        }

        @Override
        public void setChecked(ManagedObject managedObject, boolean isChecked) {
            if (isChecked) {
                processExecMos.add(managedObject);
            } else {
                processExecMos.remove(managedObject);
            }
        }

        @Override
        public MoCheckFunctor.CustomRenderer getCustomRenderer() {
            return MoCheckFunctor.CustomRenderer.NULL;
        }

    }

    /**
     * Writes its fixed choice into caseSelected whenever select is called, ignoring isSelected, so
     * the last call wins.
     */
    private class CaseSelection implements GUIGridRadioButtonPanelBuilder.RadioSelection {

        private final int choice;
        private CaseSelection(int choice) {
            this.choice = choice;
        }

        public void select(boolean isSelected) {
            ImpactAnalysisResultPanel.this.caseSelected = choice;
        }

    }

    /**
     * Same pattern as CaseSelection, writing workflowCaseSelected.
     */
    private class WorkflowCaseSelection implements GUIGridRadioButtonPanelBuilder.RadioSelection {

        private final int choice;
        private WorkflowCaseSelection(int choice) {
            this.choice = choice;
        }

        public void select(boolean isSelected) {
            ImpactAnalysisResultPanel.this.workflowCaseSelected = choice;
        }

    }

    /**
     * Same pattern as CaseSelection, writing totalReturnOrGipsCaseSelected.
     */
    private class TotalReturnOrGipsCaseSelection implements GUIGridRadioButtonPanelBuilder.RadioSelection {

        private final int choice;
        private TotalReturnOrGipsCaseSelection(int choice) {
            this.choice = choice;
        }

        public void select(boolean isSelected) {
            ImpactAnalysisResultPanel.this.totalReturnOrGipsCaseSelected = choice;
        }

    }

    /**
     * Holds four resource keys chosen by the change mode; each visit method fills all four, so one
     * visit before the getters is enough.
     */
    private static class MessagesChangeModeVisitor implements ResultImpactDialog.ChangeModeVisitor {

        private String dontDeleteMessage;
        private String deleteMessage;
        private String actionMessage;
        private String cancelMessage;

        @Override
        public void visitTreatmentChanges() {
            dontDeleteMessage = "attrSummary.radio.launchWithoutDelete";
            deleteMessage = "attrSummary.radio.launchAndDelete.withoutWorkflowTRAndGIPS";
            actionMessage = "attrSummary.radio.launchAnd";
            cancelMessage = "attrSummary.radio.cancelLaunch";
        }

        @Override
        public void visitScreenDataChanges() {
            dontDeleteMessage = "attrSummary.radio.saveChangesWithoutDeleteAndRecalculate";
            deleteMessage = "attrSummary.radio.saveChangesAndDelete.withoutWorkflowTRAndGIPS";
            actionMessage = "attrSummary.radio.saveChangesAnd";
            cancelMessage = "attrSummary.radio.cancel";
        }

        /**
         * In data import mode the delete key is the same key used for the other-results radio
         * button.
         */
        @Override
        public void visitDataImportDataChanges() {
            dontDeleteMessage = "attrSummary.radio.di.WithoutDeleteAndRecalculate";
            deleteMessage = "attrSummary.radio.Delete.withoutWorkflowTRAndGips";
            actionMessage = "attrSummary.radio.di.doActions";
            cancelMessage = "attrSummary.radio.di.cancel";
        }

        /**
         * The getters return keys, not texts; createRadioButtonPanel resolves them.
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
